/*
 * Lists the choices inside one province. Row 0 is a province-wide random entry, or the literal
 * "全国随机" when the province itself is that entry, and the rows after it are the province's cities.
 * The selected row is highlighted. The selection is seeded by setData from the area saved in
 * xySetting, changed through Choice, and turned into a saved area by getSelect.
 */
package com.dalvovan.jianguo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ItemCityBinding;
import com.lt.app.ResHelper;
import com.lt.common.StringUtils;
import com.xy.vpnsdk.bean.AreaInfo;
import com.xy.vpnsdk.xySetting;

public class AdapterCity extends BaseAdapter {

    private AreaInfo mAreaInfo;
    private String mSelect;

    @Override
    public int getCount() {
        if (mAreaInfo == null) {
            return 0;
        } else {
            // There is one row when there are no cities or for the nationwide entry; otherwise one
            // extra row is added for the random entry, so three cities give four rows.
            if(mAreaInfo.citys == null || "全国随机".equals(mAreaInfo.province)){
                return 1;
            } else{
                return mAreaInfo.citys.length+1;
            }
        }
    }

    public String getData(int position) {
        if (position == 0) {
            return mAreaInfo != null && "全国随机".equals(mAreaInfo.province) ? "全国随机" : ResHelper.getString(R.string.province_random);
        } else {
            // Shifts past the random row, so position 1 maps to citys[0].
            position -= 1;
            return position < getCount() ? mAreaInfo.citys[position] : null;
        }
    }

    public void Choice(String data) {
        if (StringUtils.Instance().equals(data, mSelect)) return;
        mSelect = data;
        notifyDataSetChanged();
    }

    public void setData(AreaInfo data) {
        this.mAreaInfo = data;
        //如果是同一个省份，则解析保存的市
        if(data.province.equals(xySetting.Instance().getAreaProvince())){
            mSelect = xySetting.Instance().getAreaCity();
        } else {
            mSelect = "";
        }
        notifyDataSetChanged();
    }

    public String getSelect() {
        if (mAreaInfo == null) return null;
        if(StringUtils.isEmpty(mSelect)) return null;
        //是空，则表示随机
        if(mSelect.equals(ResHelper.getString(R.string.province_random))){
            mSelect = "";
        }
        // The nationwide entry clears the saved area and returns an empty string.
        if("全国随机".equals(mSelect)){
            xySetting.Instance().setArea("","");
            return "";
        }
       xySetting.Instance().setArea(mAreaInfo.province,mSelect);
        return mAreaInfo.province + mSelect;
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
            ItemCityBinding binding =
                    ItemCityBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            convertView = binding.getRoot();
            holder = new ViewHolder();
            holder.binding = binding;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String province = getData(position);
        if (!StringUtils.isBlank(province)) {
            ItemCityBinding binding = holder.binding;
            binding.tv.setText(province);
            if (StringUtils.Instance().equals(mSelect, province)) {
                binding.tv.setTextColor(ResHelper.Instance().getColor(R.color.blue_2));
                binding.tv.setBackgroundColor(ResHelper.Instance().getColor(R.color.blue_3));
                binding.tv.getPaint().setFakeBoldText(true);
            } else if ("全国随机".equals(province)) {
                mSelect = province;
                binding.tv.setTextColor(ResHelper.Instance().getColor(R.color.blue_2));
                binding.tv.setBackgroundColor(ResHelper.Instance().getColor(R.color.blue_3));
                binding.tv.getPaint().setFakeBoldText(true);
            } else {
                binding.tv.setTextColor(ResHelper.Instance().getColor(R.color.font_black));
                binding.tv.setBackgroundColor(ResHelper.Instance().getColor(R.color.White));
                binding.tv.getPaint().setFakeBoldText(false);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        ItemCityBinding binding;
    }
}
