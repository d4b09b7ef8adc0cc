/*
 * Lists provinces as single text rows and keeps one selected province, matched by name in mSelect.
 * setData replaces the list and selects the first entry. Taps on a row's text go through the
 * shared listener into checkChanged. It ignores a repeat of the current choice, otherwise records
 * the new name, reports the index to the checked listener and refreshes the list. getView then
 * paints the chosen row blue and bold and every other row black on white. viewRotate attaches a
 * 90-degree turn to a view.
 */
package com.dalvovan.jianguo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ItemProvinceBinding;
import com.lt.app.ResHelper;
import com.lt.common.ConvertHelper;
import com.lt.common.ListUtils;
import com.lt.common.LogUtils;
import com.lt.common.StringUtils;
import com.xy.vpnsdk.bean.AreaInfo;
import com.xy.vpnsdk.l.OnItemCheckedListener;

import java.util.List;

public class AdapterProvince extends BaseAdapter {
    private List<AreaInfo> mList;
    /**
     * Holds the selected province's name rather than its index, and getView compares it against
     * each row's province text.
     */
    private String mSelect;
    /**
     * Called with the index of each new selection without a null check, so it has to be set before
     * setData gets a non-empty list.
     */
    OnItemCheckedListener mCheckedListener;

    public AdapterProvince(OnItemCheckedListener checkedListener) {
        mCheckedListener = checkedListener;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(mList);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    public AreaInfo getData(int position) {
        // Positions at or past the end give null.
        if (position < getCount()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setData(List<AreaInfo> list) {
        mList = list;
        // Clearing mSelect first makes every setData select the first province and report index 0.
        // An empty list has no first province, so it is only refreshed.
        mSelect = "";
        if (StringUtils.isEmpty(mSelect) && getCount() > 0) {
            checkChanged(0);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemProvinceBinding binding;
        // The click listener is attached once per inflated row; reused rows keep it and only get a
        // new position tag.
        if (convertView == null) {
            binding = ItemProvinceBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            view = binding.getRoot();
            view.setTag(binding);
            binding.tv.setOnClickListener(listener);
        } else {
            binding = (ItemProvinceBinding) convertView.getTag();
            view = convertView;
        }

        AreaInfo data = getData(position);
        if (data != null) {
            binding.tv.setText(data.province);
            binding.tv.setTag(position);

            // The match is by name, so two entries with the same province name would both show as
            // selected.
            if (StringUtils.Instance().equals(mSelect, data.province)) {
                binding.tv.setTextColor(ResHelper.Instance().getColor(R.color.blue_2));
                binding.tv.setBackgroundColor(ResHelper.Instance().getColor(R.color.blue_3));
                binding.tv.getPaint().setFakeBoldText(true);
            } else {
                binding.tv.setTextColor(ResHelper.Instance().getColor(R.color.font_black));
                binding.tv.setBackgroundColor(ResHelper.Instance().getColor(R.color.White));
                // Fake bold is set on the paint itself, so this branch has to clear it or a reused
                // row would stay bold.
                binding.tv.getPaint().setFakeBoldText(false);
            }
        }
        return view;
    }

    /**
     * Example: with [A, B] and A selected, tapping B sets mSelect to B, reports 1 and redraws;
     * tapping B again returns before any callback or refresh.
     */
    private void checkChanged(int index) {
        LogUtils.e("-----2");
        AreaInfo data = getData(index);
        if (data == null || StringUtils.Instance().equals(mSelect, data.province)) {
            return;
        }
        mSelect = data.province;
        // The listener runs after mSelect holds the new name and before the list is redrawn.
        mCheckedListener.onChecked(index);
        notifyDataSetChanged();
    }

    private View.OnClickListener listener = v -> {
        LogUtils.e("-----1");
        int index = ConvertHelper.Instance().getInt(v.getTag(), -1);
        // -1 is the fallback used when the tag does not convert to an int.
        if (index == -1) return;
        checkChanged(index);
    };

    /**
     * view旋转动画
     */
    private void viewRotate(View v) {
        // Turns from 0 to 90 degrees about the view's centre, at half its own width and height.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();//设置插值器
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(500);//设置动画持续周期
        rotateAnimation.setRepeatCount(0);//动画的重复次数
        // Keeps the view at 90 degrees once the 500 ms run ends, instead of snapping back.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10);//执行前的等待时间
        // setAnimation only attaches the animation for the view's next drawing; it does not start
        // it at once the way startAnimation would.
        v.setAnimation(rotateAnimation);
    }
}
