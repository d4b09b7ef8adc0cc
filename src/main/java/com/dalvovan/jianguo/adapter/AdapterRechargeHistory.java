/*
 * Shows recharge bills as rows of bill ID, yuan price and product name. They come from one
 * BillHistoryData that gathers pages as they arrive. setData appends each page's bills and copies
 * its paging fields, and a page index of 0 first clears what is held, so a fresh load replaces old
 * rows. clearData empties the list on demand.
 */
package com.dalvovan.jianguo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ItemRechargeHistoryBinding;
import com.lt.app.ResHelper;
import com.lt.common.FormatHelper;
import com.lt.common.ListUtils;
import com.xy.vpnsdk.bean.BillHistoryData;

public class AdapterRechargeHistory extends BaseAdapter {
    /**
     * Starts non-null and is only changed in place, never replaced, so getData hands callers this
     * same object.
     */
    private BillHistoryData data = new BillHistoryData();

    @Override
    public int getCount() {
        return ListUtils.getSize(data.getData());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public BillHistoryData.BillHistoryInfo getItemData(int position) {
        // Positions at or past the end give null.
        if (position < getCount()) {
            return data.getData().get(position);
        }
        return null;
    }

    public BillHistoryData getData() {
        return data;
    }

    public void setData(BillHistoryData list) {
        // A null page is ignored with no refresh.
        if (list == null) return;
        // Example: pages 0, 1 and 2 arriving in order show the bills of all three; a later page 0
        // drops them and starts over.
        if (list.getPageIndex() == 0) this.data.clear();

        this.data.setPageIndex(list.getPageIndex());
        this.data.setPageSize(list.getPageSize());
        this.data.setTotalCount(list.getTotalCount());
        this.data.addData(list.getData());
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemRechargeHistoryBinding binding;
        View view;
        if (convertView == null) {
            binding = ItemRechargeHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            view = binding.getRoot();
            view.setTag(binding);
        } else {
            view = convertView;
            binding = (ItemRechargeHistoryBinding) convertView.getTag();
        }

        BillHistoryData.BillHistoryInfo item = getItemData(position);
        if (item != null) {
            binding.tvId.setText(item.BillID);
            // The price goes through formatCny and is then placed into the rmb string resource.
            String money = FormatHelper.Instance().formatCny(item.Price);
            binding.tvRechargeMoney.setText(ResHelper.getString(R.string.rmb, money));
            binding.tvName.setText(item.ProductName);
        }
        return view;
    }
}
