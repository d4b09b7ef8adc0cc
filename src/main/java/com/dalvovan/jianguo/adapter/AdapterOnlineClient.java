/*
 * Shows a paged list of online clients with each client's IP and last active time, accumulated
 * into an OnlineClientData the adapter owns. setData clears on page index 0 and otherwise appends,
 * copying the page's paging fields. getFriendlyTime turns a number of seconds into text using the
 * largest whole unit.
 */
package com.dalvovan.jianguo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvovan.jianguo.databinding.ItemOnlineClientBinding;
import com.lt.common.ListUtils;
import com.xy.vpnsdk.bean.OnlineClientData;

public class AdapterOnlineClient extends BaseAdapter {

    private OnlineClientData data;
    private final int Minute = 60; //一分钟的秒数
    private final int Hour = 60*Minute; //一小时的秒数
    private final int Day = 24*Hour; //一天的秒数

    public AdapterOnlineClient() {
        this.data = new OnlineClientData();
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(data.getData());
    }

    public OnlineClientData.OnlineClientInfo getItemData(int position) {
        return position < getCount() ? data.getData().get(position) : null;
    }

    public OnlineClientData getData() {
        return data;
    }

    public void setData(OnlineClientData newData) {
        if (newData == null) return;
        // Page 0 is a fresh load; e.g. page 0 of 10 items followed by page 1 of 10 leaves 20 rows.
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
            ItemOnlineClientBinding binding =
                    ItemOnlineClientBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            convertView = binding.getRoot();

            holder = new ViewHolder();
            holder.binding = binding;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions past the data are skipped, so a recycled row keeps its old text.
        OnlineClientData.OnlineClientInfo info = getItemData(position);
        if (info != null) {
            ItemOnlineClientBinding binding = holder.binding;
            binding.tvIp.setText(info.getIP());
            binding.tvTime.setText(info.getLastActiveTime());
        }
        return convertView;
    }

    static class ViewHolder {
        ItemOnlineClientBinding binding;
    }

    private View.OnClickListener listener = v -> {
    };

    /**
     * 根据秒数
     * @return 以最大单位表示的时间段，如"x天"、"x小时"
     */
    public String getFriendlyTime(long sec){
        // Zero and negative values both read as expired.
        if(sec <=0){
            return "已过期";
        } else if(sec < Minute){
            return String.format("%1$s秒",sec);
        } else if(sec < Hour){
            // Each unit is chosen by the first threshold the value falls below.
            return String.format("%1$s分钟",sec/Minute);
        } else if(sec < Day){
            // For example, 3700 is at least 3600 but below 86400, so it yields 3700 / 3600 = 1 and
            // the hour text; integer division drops the remaining 100 seconds.
            return String.format("%1$s小时",sec/Hour);
        } else{
            return String.format("%1$s天",sec/Day);
        }
    }
}
