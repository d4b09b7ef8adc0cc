/*
 * Binds provinces as an accordion: each row shows a province name and hosts a nested list backed
 * by its own AdapterCity, refilled with that province's AreaInfo on every bind. A tap on a row's
 * container rewrites, in place, the isOpen flags of the AreaInfo objects given to setData, so that
 * afterwards at most one province is open, then redraws the whole list.
 */
package com.dalvovan.jianguo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;

import com.dalvovan.jianguo.databinding.ItemAreaBinding;
import com.lt.common.ConvertHelper;
import com.lt.common.ListUtils;
import com.lt.phone.ScreenHelper;
import com.xy.vpnsdk.bean.AreaInfo;

import java.util.List;

public class AdapterArea extends BaseAdapter {

    private List<AreaInfo> mList;
    private onAreaSelect mOnAreaSelect;

    public AdapterArea(onAreaSelect l) {
        this.mOnAreaSelect = l;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(mList);
    }

    public AreaInfo getData(int position) {
        return position < getCount() ? mList.get(position) : null;
    }

    public void setData(List<AreaInfo> list) {
        this.mList = list;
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
            ItemAreaBinding binding =
                    ItemAreaBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            convertView = binding.getRoot();

            holder = new ViewHolder();
            holder.binding = binding;
            convertView.setTag(holder);

            binding.container.setOnClickListener(listener);

            // Created once per inflated row and found again through getAdapter when the row is
            // recycled.
            AdapterCity mAdapter = new AdapterCity();
            binding.listView.setAdapter(mAdapter);
            binding.listView.setCacheColorHint(0);
            binding.listView.setDividerHeight(ScreenHelper.Instance().dip2px(0));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows move between positions, so the tag is refreshed on every bind or a tap
        // would toggle the wrong province.
        holder.binding.container.setTag(position);
        AreaInfo area = getData(position);
        if (area != null) {
            ItemAreaBinding binding = holder.binding;
            binding.tvProvince.setText(area.province);
            ((AdapterCity) binding.listView.getAdapter()).setData(area);
            if (area.isOpen) {
                binding.listView.setVisibility(View.VISIBLE);
                // fillAfter keeps the arrow at 90 degrees after the 500 ms turn; the closed branch
                // clears the animation, returning the arrow to its resting angle.
                viewRotate(binding.imgJt);
            } else {
                binding.imgJt.clearAnimation();
                binding.listView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private void viewRotate(View view) {
        RotateAnimation mAnimation = new RotateAnimation(
                0f, 90f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(500);    //设置动画执行的时间
        mAnimation.setRepeatCount(0);            //设置重复次数
        mAnimation.setFillAfter(true);
        mAnimation.setStartOffset(10);
        view.setAnimation(mAnimation);
    }

    private View.OnClickListener listener = v -> {
        // -1 is the fallback when the tag cannot be read as an int; such taps are ignored.
        int position = ConvertHelper.Instance().getInt(v.getTag(), -1);
        if (position == -1) return;
        for (int i = 0; i < getCount(); i++) {
            // Opens the tapped row only if it was closed and closes all others; e.g. with row 1
            // open, tapping 1 closes everything and tapping 2 leaves only row 2 open.
            mList.get(i).isOpen = !mList.get(i).isOpen && (i == position);
        }
        notifyDataSetChanged();
    };

    static class ViewHolder {
        ItemAreaBinding binding;
    }

    public interface onAreaSelect {
        void areaChange(String province, String city);
    }
}
