/*
 * Shows the product list, a promotion image and the first-purchase status, and opens the product
 * page on a tap. On each resume it asks ProductHelper for products, but only while the adapter is
 * empty, and fires two fast requests whose replies come back through receiveMessage. Product
 * results reach updateProduct through mProductCallBack, which applies them on the UI thread. The
 * /api/isfirstbuy reply is kept in firstBuyReply and read later by the item click listener.
 * requestProductList relies on mAdapter and mProductHelper, which init creates.
 */
package com.dalvovan.jianguo.ui.index;

import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.GlideApp;
import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.adapter.AdapterOrder;
import com.dalvovan.jianguo.databinding.ViewMallBinding;
import com.dalvovan.jianguo.plug.EmptyViewHelper;
import com.dalvovan.jianguo.plug.ProductHelper;
import com.dalvovan.jianguo.ui.BaseFragmentMy;
import com.dalvovan.jianguo.ui.product.ActProduct;
import com.dalvovan.jianguo.ui.user.ActServices;
import com.dalvovan.jianguo.utils.MyCustomTarget;
import com.lt.app.DataHolder;
import com.lt.app.ResHelper;
import com.lt.common.ListUtils;
import com.lt.common.StringUtils;
import com.lt.phone.ScreenHelper;
import com.xy.vpnsdk.bean.ProductAdInfo;
import com.xy.vpnsdk.bean.ProductInfo;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.bean.ServerInfo;
import com.xy.vpnsdk.l.OnItemClickListener;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xySetting;

import java.util.List;

public class FmMall extends BaseFragmentMy<ActIndex, ViewMallBinding> {

    /**
     * Both request ids are above 10000, so they pass the filter in receiveMessage.
     */
    private final int msg_ad = 10001;//商品广告
    private final int msg_isbuy = 10002;//是否已购

    AdapterOrder mAdapter;

    EmptyViewHelper mEmptyViewHelper;
    ProductHelper mProductHelper;
    /**
     * Latest /api/isfirstbuy reply, replaced on every resume; it stays null until the first reply
     * arrives.
     */
    RequestInfo firstBuyReply;

    /**
     * Null items are ignored. Tag 1 items open the product page only when the latest
     * /api/isfirstbuy reply data ends with "1". Any other ending, or no reply that holds data,
     * shows the first-purchase-only dialog instead. Other tags always open the product page.
     */
    private OnItemClickListener itemClickListener = (o, tag) -> {
        if (o != null) {
            if (tag == 1) {
                if (firstBuyReply != null && firstBuyReply.data != null && firstBuyReply.data.endsWith("1")) {
                    // The adapter's item is cast to ProductInfo and handed to ActProduct through
                    // DataHolder under the key "ActProduct".
                    ProductInfo productInfo = (ProductInfo) o;
                    DataHolder.Instance().setData("ActProduct", productInfo);
                    startAct(ActProduct.class);
                } else {
                    showDialog("该套餐用户首次购买专享，请选择其他套餐购买", "确定", null);
                }
            } else {
                ProductInfo productInfo = (ProductInfo) o;
                DataHolder.Instance().setData("ActProduct", productInfo);
                startAct(ActProduct.class);
            }
        }
    };

    private ProductHelper.productCallBack mProductCallBack = new ProductHelper.productCallBack() {
        @Override
        public void onSuccess(List<ProductInfo> productInfos) {
            // Success and error both go through updateProduct, so the list and empty-view handling
            // lives in one place.
            updateProduct(productInfos, null);
        }

        @Override
        public void onError(String errMsg) {
            updateProduct(null, errMsg);
        }
    };

    @Override
    protected View getLayoutView() {
        binding = ViewMallBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The product list is fetched only while nothing is shown, but the ad and first-buy status
        // are fetched on every resume.
        requestProductList();
        getRequest().getFast(msg_ad, "/api/getpromotion?productid=0", null);
        getRequest().getFast(msg_isbuy, "/api/isfirstbuy", null);
    }

    @Override
    protected void receiveMessage(Message msg) {
        // Only ids above 10000 are request replies; dispatch uses request.what, not msg.what.
        if (msg.what > 10000) {
            RequestInfo request = (RequestInfo) msg.obj;
            if (request == null) {
                showToast(R.string.bad_request);
                return;
            }

            switch (request.what) {
                case msg_ad:
                    handleAd(request);
                    break;
                case msg_isbuy:
                    handleisbuy(request);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void init() {
        binding.listView.setCacheColorHint(0);
        binding.listView.setDivider(new ColorDrawable(ResHelper.Instance().getColor(R.color.grey_2)));
        binding.listView.setSelector(new ColorDrawable(ResHelper.Instance().getColor(R.color.Transparent)));
        binding.listView.setDividerHeight(ScreenHelper.Instance().dip2px(2));

        // The adapter reports taps to itemClickListener, which makes the first-buy check.
        mAdapter = new AdapterOrder(this, itemClickListener);
        binding.listView.setAdapter(mAdapter);

        //商品列表
        mProductHelper = new ProductHelper(mProductCallBack);

        binding.tvRenewNow.setOnClickListener(v -> startAct(ActServices.class));
    }

    private void requestProductList() {
        // A non-empty adapter skips both the progress dialog and the fetch, so products load once
        // and are not refreshed.
        if (mAdapter.getCount() == 0) {
            showProgressDialog();
            mProductHelper.get();
        }
    }

    /**
     * Only stores the reply; it is checked when a tag 1 item is tapped.
     */
    private void handleisbuy(RequestInfo isbuy) {
        firstBuyReply = isbuy;

    }

    private void updateProduct(final List<ProductInfo> productWorlds, final String errMsg) {
        // The work is wrapped in a Runnable because the callback may arrive off the UI thread.
        Runnable runnable = () -> {
            // A fragment that is no longer visible drops the result, and any open progress dialog
            // is left to the next call.
            if (!isVisible())
                return;
            closeAllDialog();
            if (!StringUtils.isEmpty(errMsg))
                showMsg(errMsg);
            mAdapter.updateData(productWorlds);

            // An error with a null list hits every branch: the message, the empty-list tip and the
            // empty view.
            if (ListUtils.isEmpty(productWorlds))
                showDialogTips(R.string.empty_product_list);

            if (mAdapter.getCount() == 0)
                getEmptyViewHelper().add();
            else
                getEmptyViewHelper().remove();
        };
        // With no attached activity the result is dropped.
        if (getActivity() != null) getActivity().runOnUiThread(runnable);
    }

    private EmptyViewHelper getEmptyViewHelper() {
        // The helper is created once, on the first call made while an activity is attached, and
        // bound to the list view.
        if (mEmptyViewHelper == null && getActivity() != null) {
            mEmptyViewHelper = new EmptyViewHelper(this);
            mEmptyViewHelper.init(binding.listView);
        }
        return mEmptyViewHelper;
    }

    private void handleAd(RequestInfo data) {
        // Every failed check below (request not ok, invalid ad, no valid server) leaves show
        // false, which hides the image.
        boolean show = false;
        if (data.isOk()) {
            ProductAdInfo productAdInfo = JsonHelper.parseObject(data.data, ProductAdInfo.class);
            if (productAdInfo != null && productAdInfo.check()) {

                ServerInfo serverInfo = xySetting.Instance().getServer();
                if (serverInfo != null && serverInfo.check()) {
                    String imgHost = serverInfo.Host;
                    show = true;
                    binding.ivAd.setVisibility(View.VISIBLE);
                    // The image URL is the server Host followed by the slogan image path, so a
                    // host "h" and a path "/p.png" give "h/p.png".
                    GlideApp.with(this).load(imgHost + productAdInfo.getMSloganImg()).into(new MyCustomTarget(binding.ivAd));
                }
            }
        }
        if (!show) binding.ivAd.setVisibility(View.GONE);
    }
}
