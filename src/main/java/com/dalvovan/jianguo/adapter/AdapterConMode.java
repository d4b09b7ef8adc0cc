/*
 * Offers a single choice among the connection modes in the con_mode string array. The choice is
 * persisted under "key_con_mode" in xySetting's preferences, with "UDP" as the default. Tapping
 * another mode saves it at once, clears the saved area and redraws the check icons.
 */
package com.dalvovan.jianguo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ItemSelectTextviewBinding;
import com.lt.common.ConvertHelper;
import com.lt.common.StringUtils;
import com.xy.vpnsdk.xySetting;

public class AdapterConMode extends BaseAdapter {

    private String[] mList;
    private String mSelect;

    public AdapterConMode(Activity activity) {
        mList = activity.getResources().getStringArray(R.array.con_mode);
        // Matching against this value is case-insensitive, so a saved "udp" still checks a "UDP"
        // row.
        mSelect = xySetting.Instance().getPreference().getString("key_con_mode", "UDP");
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.length;
    }

    public String getData(int position) {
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
        // Re-tagged on each bind because recycled rows change position.
        holder.binding.container.setTag(position);
        String entity = getData(position);
        // Blank or missing entries skip binding, so such a recycled row keeps its previous text
        // and icon.
        if (!StringUtils.isBlank(entity)) {
            ItemSelectTextviewBinding binding = holder.binding;
            binding.tvContent.setText(entity);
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
        // Null entries and taps on the current mode are ignored, so neither the preference nor the
        // area is touched.
        if (entity != null && !entity.equalsIgnoreCase(mSelect)) {
            mSelect = entity;
            xySetting.Instance().getPreference().putString("key_con_mode", entity);
            // Switching modes resets the area to an empty province and city, so any region picked
            // under the previous mode is dropped.
            xySetting.Instance().setArea("","");
            notifyDataSetChanged();
        }
    };

    static class ViewHolder {
        ItemSelectTextviewBinding binding;
    }
}
