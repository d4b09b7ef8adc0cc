/*
 * Offers a single choice among the values in the key_reconnect_retry string array, persisted under
 * the preference key of the same name with "3" as the default. Each row shows either the
 * limited_time string or the value formatted through s_second. A tap saves the new value
 * immediately and redraws the check icons.
 */
package com.dalvovan.jianguo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ItemSelectTextviewBinding;
import com.lt.app.ResHelper;
import com.lt.common.ConvertHelper;
import com.lt.common.StringUtils;
import com.xy.vpnsdk.xySetting;

public class AdapterDisconRetry extends BaseAdapter {

    private String[] mList;
    private String mSelect;

    public AdapterDisconRetry(Activity activity) {
        mList = activity.getResources().getStringArray(R.array.key_reconnect_retry);
        mSelect = xySetting.Instance().getPreference().getString("key_reconnect_retry", "3");
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.length;
    }

    public String getData(int position) {
        // Returns null past the end; getView skips blank entries, so such a recycled row keeps
        // whatever it last showed.
        return position < getCount() ? mList[position] : null;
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
            ItemSelectTextviewBinding binding =
                    ItemSelectTextviewBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            convertView = binding.getRoot();

            holder = new ViewHolder();
            holder.binding = binding;
            convertView.setTag(holder);

            binding.container.setOnClickListener(listener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.binding.container.setTag(position);
        String entity = getData(position);
        if (!StringUtils.isBlank(entity)) {
            ItemSelectTextviewBinding binding = holder.binding;
            // "-1" gets its own text instead of going through the s_second format.
            if("-1".equals(entity)){
                binding.tvContent.setText(R.string.limited_time);
            }else{
                binding.tvContent.setText(ResHelper.getString(R.string.s_second,entity));
            }
            // Compared case-insensitively against the stored string, so the stored value must
            // match an array entry for any row to be checked.
            if (entity.equalsIgnoreCase(mSelect)) {
                binding.ivCheck.setImageResource(R.drawable.img_selected);
            } else {
                binding.ivCheck.setImageResource(R.drawable.img_unselected);
            }
        }
        return convertView;
    }

    private View.OnClickListener listener = v -> {
        int position = ConvertHelper.Instance().getInt(v.getTag(), -1);
        if (position == -1) return;
        String entity = getData(position);
        // Null entries and taps on the current value are ignored, so the preference is written
        // only on a real change.
        if (entity != null && !entity.equalsIgnoreCase(mSelect)) {
            mSelect = entity;
            xySetting.Instance().getPreference().putString("key_reconnect_retry", entity);
            notifyDataSetChanged();
        }
    };

    static class ViewHolder {
        ItemSelectTextviewBinding binding;
    }
}
