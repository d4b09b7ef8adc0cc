/*
 * Shows a paged list of the user's services, accumulated into one UserServiceData that the adapter
 * owns. setData treats page index 0 as a fresh load and clears first; otherwise it appends the new
 * page and copies its paging fields. Each row's renew-detail and renew views pass that row's
 * service to the onItemClick callbacks.
 */
package com.dalvovan.jianguo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ItemMyServiceBinding;
import com.dalvovan.jianguo.utils.CommonUtils;
import com.lt.common.ConvertHelper;
import com.lt.common.ListUtils;
import com.xy.vpnsdk.bean.UserServiceData;

public class AdapterMyService extends BaseAdapter {

    private UserServiceData data;
    private onItemClick mOnItemClick;

    public AdapterMyService(onItemClick mOnItemClick) {
        this.mOnItemClick = mOnItemClick;
        // Starts with an empty container so getCount and getItemData work before any page arrives.
        this.data = new UserServiceData();
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(data.getData());
    }

    public UserServiceData.UserServiceInfo getItemData(int position) {
        return position < getCount() ? data.getData().get(position) : null;
    }

    public UserServiceData getData() {
        // Returns the adapter's own container, which setData and clearData change in place.
        return data;
    }

    public void setData(UserServiceData newData) {
        // A null page is ignored and leaves the current rows unchanged.
        if (newData == null) return;
        // For example, page 0 with 10 items replaces the list with those 10, and a following page
        // 1 with 10 more makes 20.
        if (newData.getPageIndex() == 0) {
            data.clear();
        }
        data.setPageIndex(newData.getPageIndex());
        data.setPageSize(newData.getPageSize());
        data.setTotalCount(newData.getTotalCount());
        data.addData(newData.getData());
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            ItemMyServiceBinding binding =
                    ItemMyServiceBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            convertView = binding.getRoot();

            holder = new ViewHolder();
            holder.binding = binding;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserServiceData.UserServiceInfo info = getItemData(position);
        if (info != null) {
            ItemMyServiceBinding binding = holder.binding;
            binding.tvExpireTime.setText(info.ExpireTime);
            binding.tvId.setText(info.ServiceID);
            // LineCount goes through String.valueOf because setText with an int would be read as a
            // string resource id.
            binding.tvDeviceCount.setText(String.valueOf(info.LineCount));
            binding.tvName.setText(info.ServiceName);
            binding.tvSurplusTime.setText(CommonUtils.getFriendlyTime(info.RemainTime ));
            // Tags and listeners are set on every bind since recycled rows change position.
            binding.tvRenewDetail.setTag(position);
            binding.tvRenewDetail.setOnClickListener(listener);
            binding.tvRenew.setTag(position);
            binding.tvRenew.setOnClickListener(listener);
        }
        return convertView;
    }

    private View.OnClickListener listener = v -> {
        int position = ConvertHelper.Instance().getInt(v.getTag());
        // The position is checked again against the current data, since the list may have been
        // cleared or reloaded after the row was bound.
        UserServiceData.UserServiceInfo info = position < ListUtils.getSize(data.getData()) ? data.getData().get(position) : null;

        if (mOnItemClick != null && info != null) {
            // The clicked view's id chooses the callback; other ids do nothing.
            switch (v.getId()) {
                case R.id.tv_renew_detail://续费明细
                    mOnItemClick.clickDetail(info);
                    break;
                case R.id.tv_renew://续费
                    mOnItemClick.clickRenew(info);
                    break;
            }
        }
    };

    static class ViewHolder {
        ItemMyServiceBinding binding;
    }

    public interface onItemClick {
        void clickDetail(UserServiceData.UserServiceInfo info);

        void clickRenew(UserServiceData.UserServiceInfo info);
    }
}
