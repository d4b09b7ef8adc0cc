/*
 * Shows a single-choice list of the integer values in the change_auto_time resource array and
 * marks the current choice with a check icon. The initial choice is read from GlobalProvider. A
 * tap only changes the in-memory choice and redraws, and callers read the choice back through
 * getSelect.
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
import com.xy.vpnsdk.util.GlobalProvider;

public class AdapterChangeAuto extends BaseAdapter {

    private int[] mList;
    private int mSelect;

    public AdapterChangeAuto(Activity activity) {
        mList = activity.getResources().getIntArray(R.array.change_auto_time);
       int auto = GlobalProvider.getInt(activity, "key_change_auto",0);
       // A stored 0, which is also the default when the key is absent, becomes 60, so the row
       // whose value is 60 starts checked.
       this.mSelect = auto == 0 ? 60 : auto;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.length;
    }

    public int getData(int position) {
        // Returns 0 past the end; getView treats 0 as nothing to bind, so an array entry of 0
        // would leave its row unfilled.
        return position < getCount() ? mList[position] : 0;
    }

    public int getSelect(){
        return mSelect;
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
        // Tagged on every bind because recycled rows change position.
        holder.binding.container.setTag(position);
        int entity = getData(position);
        if (entity != 0) {
            ItemSelectTextviewBinding binding = holder.binding;
            binding.tvContent.setText(ResHelper.getString(R.string.time_s,entity));
            if (entity == mSelect ) {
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
        int entity = getData(position);
        // Tapping the value that is already selected is a no-op, so no redraw happens.
        if (entity != mSelect) {
            mSelect = entity;
            notifyDataSetChanged();
        }
    };

    static class ViewHolder {
        ItemSelectTextviewBinding binding;
    }
}
