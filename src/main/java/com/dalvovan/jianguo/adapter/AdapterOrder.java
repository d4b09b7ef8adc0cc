/*
 * Feeds a ListView with product rows, each showing one promotional image loaded from the server
 * host joined to the product's image path. The constructor reads the host and fixes the image
 * height once. getView reuses row views through the binding kept in their tag and stores each
 * row's position on its container. A shared click listener turns that position back into a product
 * for the caller's item listener. updateData swaps the whole list and redraws.
 */
package com.dalvovan.jianguo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.dalvovan.jianguo.databinding.ItemOrderBinding;
import com.dalvovan.jianguo.utils.GlideLoader;
import com.lt.common.ConvertHelper;
import com.lt.common.ListUtils;
import com.lt.common.LogUtils;
import com.lt.phone.ScreenHelper;
import com.lt.view.ViewHelper;
import com.xy.vpnsdk.bean.ProductInfo;
import com.xy.vpnsdk.bean.ServerInfo;
import com.xy.vpnsdk.l.OnItemClickListener;
import com.xy.vpnsdk.xySetting;

import java.util.List;

public class AdapterOrder extends BaseAdapter {
    /**
     * Image height in pixels, set to 270/750 of the screen width less a 20dp margin and applied
     * once to each newly inflated row.
     */
    private int itemHeight;

    private List<ProductInfo> mList;
    /**
     * Prefix put before every image path; it stays empty when the server from settings is null or
     * fails its check, so images then load from the bare path.
     */
    private String url = "";
    private Fragment mFragment;
    /**
     * Row clicks read the position that getView stores as the container's tag. A tag that converts
     * to -1, or a row past the end of a list that has shrunk since, is ignored.
     */
    private View.OnClickListener listener = v -> {
        int position = ConvertHelper.Instance().getInt(v.getTag(), -1);
        OnItemClickListener clickListener = this.itemClickListener;
        if (clickListener != null && position != -1 && getData(position) != null) {
            clickListener.onClickItem(getData(position), getData(position).getProductID());
        }
    };
    private OnItemClickListener itemClickListener;

    public AdapterOrder(Fragment fragment, OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        mFragment = fragment;
        ServerInfo info = xySetting.Instance().getServer();
        if (info != null && info.check()) {
            url = info.Host;
        }
        int w = ScreenHelper.getScreenWidth();
        w = w - ScreenHelper.Instance().dip2px(20.0F);
        // Integer arithmetic: if the screen is 1080px wide and 20dp comes to 60px, w is 1020 and
        // itemHeight is 1020 * 270 / 750 = 367.
        itemHeight = w * 270 / 750;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(mList);
    }

    @Override
    public Object getItem(int position) {
        // Callers read rows through getData; getItem and getItemId return fixed values for every
        // position.
        return null;
    }

    /**
     * Gives null for positions at or past the end, which lets the click listener and getView skip
     * rows that no longer exist.
     */
    public ProductInfo getData(int position) {
        return position < getCount() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemOrderBinding binding;
        View view;
        // The click listener, image size and corner radius are set only when a row is first
        // inflated; reused rows keep them, so only per-position data is bound below.
        if (convertView == null) {
            binding = ItemOrderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            view = binding.getRoot();
            binding.container.setOnClickListener(listener);
            ViewHelper.Instance().setViewSize(binding.ivProduct, 0, itemHeight);
            binding.ivProduct.setAllRadius(1);
            view.setTag(binding);
        } else {
            binding = (ItemOrderBinding) convertView.getTag();
            view = convertView;
        }
        ProductInfo bean = getData(position);
        if (bean != null) {
            // This tag is the value the shared click listener converts back into a position.
            binding.container.setTag(position);

            LogUtils.e(url + bean.getPromotionMImg());
            GlideLoader.load(mFragment, url + bean.getPromotionMImg(), binding.ivProduct, GlideLoader.options.centerCrop());
        }
        return view;
    }


    public void updateData(List<ProductInfo> beans) {
        // Keeps the caller's list reference without copying it, so later changes to that list show
        // on the next redraw.
        mList = beans;
        notifyDataSetChanged();
    }
}
