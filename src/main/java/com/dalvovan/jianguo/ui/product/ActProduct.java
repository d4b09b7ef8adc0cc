/*
 * Drives an order screen that either buys a new product or renews an existing service, depending
 * on what was stored in DataHolder under KEY. Clicks change the pay type, device count and time,
 * and each change recomputes the price shown. Paying sends productBill. The Msg_Bill reply leads
 * to an Ali or Wx order request, and that reply starts the matching payment SDK. Ali results
 * return as Msg_Pay_Result from a worker thread, and Wx results arrive through onWxPayBack. A
 * success broadcasts "n_pay_success" and finishes the screen.
 */
package com.dalvovan.jianguo.ui.product;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ActProductBinding;
import com.dalvovan.jianguo.jgApp;
import com.dalvovan.jianguo.plug.ProductHelper;
import com.dalvovan.jianguo.ui.BaseActivityMy;
import com.dalvovan.jianguo.view.DialogProduct;
import com.dalvovan.jianguo.wxapi.WxHelper;
import com.lt.app.DataHolder;
import com.lt.app.ResHelper;
import com.lt.common.ConvertHelper;
import com.lt.common.FormatHelper;
import com.lt.common.ListUtils;
import com.lt.common.StringUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xy.vpnsdk.bean.PayResult;
import com.xy.vpnsdk.bean.ProductInfo;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.bean.UserInfo;
import com.xy.vpnsdk.bean.UserServiceData;
import com.xy.vpnsdk.bean.WxPayInfo;
import com.xy.vpnsdk.l.OnDialogClickListener;
import com.xy.vpnsdk.util.AliPayUtils;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xySetting;

import java.util.List;

public class ActProduct extends BaseActivityMy {

    public final static String KEY = "ActProduct";

    /**
     * IDs above 10000 mark request replies that receiveMessage routes by ID. Msg_Pay_Result is 1,
     * so it takes the separate else branch.
     */
    private final int Msg_Pay_Result = 1;
    private final int Msg_Bill = 10001;
    private final int Msg_Ali = 10002;
    private final int Msg_Wx = 10003;
    private final int Msg_isbuy = 10004;
    private ActProductBinding binding;

    // 变量
    ImageView[] iv_checks;
    DialogProduct mDialogProduct;
    UserServiceData.UserServiceInfo mUserServiceInfo;//用户套餐不为空决定了续费，否则为购买新套餐

    /**
     * Starts at 1 and is never allowed below 1. It is forced to 1 for product ID 1, and on renewal
     * it is overwritten by the service's LineCount.
     */
    private int mDeviceCount = 1;
    private int mTime = 1;//续费送显示时间

    ProductInfo mProductInfo;

    /**
     * These values are mapped to iv_checks indices in changePayType: points uses 0, Wx uses 1 and
     * Ali uses 2.
     */
    private final int payTypePoint = 0;
    private final int payTypeAli = 1;
    private final int payTypeWx = 2;
    private int mPayType = payTypeAli;

    /**
     * Set only by handleisbuy. Because receiveMessage returns early on a null reply, this field is
     * either null or a non-null reply.
     */
    RequestInfo firstBuyReply;
    @Override
    protected void receiveMessage(Message msg) {
        // A null reply gets a toast and returns here, so none of the handle methods below is ever
        // called with null.
        if (msg.what > 10000) {
            RequestInfo result = (RequestInfo) msg.obj;
            Log.e("sssddd", String.valueOf(msg.obj));
            if (result == null) {
                showToast(R.string.bad_request);
                return;
            }
            switch (msg.what) {//msgID
                case Msg_Bill:
                    handleBill(result);
                    break;
                case Msg_Ali:
                    handleAli(result);
                    break;
                case Msg_Wx:
                    handleWx(result);
                    break;
                case Msg_isbuy:
                    handleisbuy(result);
                    break;
            }
        } else if (msg.what == Msg_Pay_Result) {
            // Also closes the progress dialog that was opened when paying started. A message whose
            // obj is not a PayResult is dropped without notice.
            closeAllDialog();
            if (msg.obj instanceof PayResult) {
                PayResult ret = (PayResult) msg.obj;
                if (ret.isSuccess()) {
                    showPaySuccess(R.string.pay_success);
                } else if (ret.isUserCancel()) {
                    showToast(R.string.pay_cancel);
                } else {
                    // Builds the error text as the pay-error string, a colon, then the SDK's
                    // result string.
                    String err = ResHelper.getString(R.string.pay_error) + ":" + ret.getResult();
                    showDialogTips(err);
                }
            }
        }
    }

    @Override
    protected View getLayoutView() {
        binding = ActProductBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }
    private void handleisbuy(RequestInfo result) {
        firstBuyReply=result;
    }
    @Override
    protected void init() {
        Object obj = DataHolder.Instance().getData(KEY);
        // This request goes out before the DataHolder check, so it is sent even when the screen
        // finishes at once. Its reply is kept in firstBuyReply and read when paying for product ID 1.
        getRequest().getFast(Msg_isbuy, "/api/isfirstbuy",null);
        if (obj == null) {
            showToast(R.string.error_app);
            finish();
            return;
        }

        // Anything that is not a ProductInfo is cast to UserServiceInfo. Any third type would
        // throw ClassCastException here.
        if (obj instanceof ProductInfo) {
            mProductInfo = (ProductInfo) obj;
        } else {
            mUserServiceInfo = (UserServiceData.UserServiceInfo) obj;
        }

        getTopBarHelper().setTitle(R.string.order_submit);

        UserInfo user = xySetting.Instance().getUser();
        if (user != null) {
            binding.tvUserAccount.setText(user.getCustomerName());
        }

        // The array order must match the indices that changePayType passes to setCheck.
        iv_checks = new ImageView[3];
        iv_checks[0] = binding.ivCheckPoints;
        iv_checks[1] = binding.ivCheckWx;
        iv_checks[2] = binding.ivCheckZfb;

        // In the renewal case mProductInfo is still null here, so updateView returns at once. The
        // screen fills in only after the product list arrives.
        changePayType(mPayType);
        updateView();


        // 增加网络请求
        mProductHelper = new ProductHelper(mProductCallBack);
        // Only renewals fetch products now. A new purchase already has its product from
        // DataHolder.
        if (mUserServiceInfo != null) {
            mProductHelper.get();
        }

        binding.tvPay.setOnClickListener(this::clickView);
        binding.tvChange.setOnClickListener(this::clickView);

        binding.ivDeviceCountJia.setOnClickListener(this::clickView);
        binding.ivDeviceCountJian.setOnClickListener(this::clickView);
        binding.ivTimeJia.setOnClickListener(this::clickView);
        binding.ivTimeJian.setOnClickListener(this::clickView);

        binding.viewPayPoints.setOnClickListener(this::clickView);
        binding.viewPayWx.setOnClickListener(this::clickView);
        binding.viewPayZfb.setOnClickListener(this::clickView);
    }

    /**
     * Every refresh reapplies product rules. Product ID 1 hides the device buttons. isMultiple
     * other than 1 resets mTime to 1 and hides the time row. The display calls at the end also
     * recompute the price. addNotification runs on each refresh, including every product switch.
     */
    private void updateView() {//刷新操作
        if (mProductInfo == null) return;
        if (mProductInfo.getProductID() == 1) {
            binding.ivDeviceCountJia.setVisibility(View.INVISIBLE);
            binding.ivDeviceCountJian.setVisibility(View.INVISIBLE);
        } else {
            binding.ivDeviceCountJia.setVisibility(View.VISIBLE);
            binding.ivDeviceCountJian.setVisibility(View.VISIBLE);
        }

        binding.tvPayPoints.setText(ResHelper.getString(R.string.pay_points, 0)); // TODO:0分
        binding.tvProductName.setText(mProductInfo.getProductName());

        if(mProductInfo.getIsMultiple()==1){ // 1 允许续费.

            binding.viewTime.setVisibility(View.VISIBLE);
            timeCount(0); // 设置显示初始值
        }else{
            mTime = 1;
            binding.viewTime.setVisibility(View.GONE);
        }

        // 如果存在当前线路数量。那么就使用
        if(mUserServiceInfo != null){
            // deviceCount(0) below is still allowed on renewal, because only nonzero changes are
            // refused for a service.
            mDeviceCount = mUserServiceInfo.LineCount;
        }

        deviceCount(0);
        addNotification(ResHelper.getString(R.string.n_wx_pay_back), "onWxPayBack");
    }

    private void changePayType(int payType) {    //选择了什么
        // The same pay type returns early, so the check icons are redrawn only when the selection
        // really changes.
        if (mPayType == payType) return;
        mPayType = payType;

        switch (mPayType) {
            case payTypePoint:
                setCheck(0);
                break;
            case payTypeAli:
                setCheck(2);
                break;
            case payTypeWx:
                setCheck(1);
                break;
        }
    }

    private void setCheck(int index) {
        for(int i=0; i < iv_checks.length; ++i){
            if(index == i){
                iv_checks[i].setImageResource(R.drawable.img_selected);
            }else{
                iv_checks[i].setImageResource(R.drawable.img_unselected);
            }
        }
    }

    private void clickView(View view) {
        switch (view.getId()) {
            case R.id.view_pay_points:
                changePayType(payTypePoint);
                break;
            case R.id.view_pay_wx:
                changePayType(payTypeWx);
                break;
            case R.id.view_pay_zfb:
                changePayType(payTypeAli);
                break;
            //终端数量加
            case R.id.iv_device_count_jia:
                // The buttons are hidden for product ID 1, but a click is still ignored here, as
                // it is before a renewal's product has loaded.
                if (mProductInfo == null || mProductInfo.getProductID() == 1) {
                    break;
                } else {
                    deviceCount(1);
                }
                break;
            //终端数量减
            case R.id.iv_device_count_jian:
                if (mProductInfo == null || mProductInfo.getProductID() == 1) {
                    break;
                } else {
                    deviceCount(-1);
                }
                break;

            case R.id.iv_time_jia:
                timeCount(1);
                break;
            case R.id.iv_time_jian:
                timeCount(-1);
                break;

            case R.id.tv_change:
                // If the product is still null, updateProduct auto-selects from the reply.
                // Otherwise the reply opens the product-choice dialog.
                if(mProductHelper == null){
                    mProductHelper = new ProductHelper(mProductCallBack);
                }
                mProductHelper.get();
                break;
            case R.id.tv_pay:
                // This covers a renewal tapped before the product list has loaded.
                if (mProductInfo == null) {
                    showMsg(R.string.do_not_worry);
                    break;
                }

                // The install check runs before the progress dialog opens, so a missing app leaves
                // no spinner behind.
                if (mPayType == payTypeWx) {
                    WxHelper wx = new WxHelper(this);
                    if (!wx.getApi().isWXAppInstalled()) {
                        showDialogTips(R.string.wx_not_installed);
                        break;
                    }
                }
                showProgressDialog();
                // Product ID 1 is billed only when the first-buy reply's data equals "1".
                // Otherwise, or without a reply that holds data, the exclusive-offer dialog is
                // shown.
                if(mProductInfo.getProductID()==1){
                    if(firstBuyReply != null && "1".equals(firstBuyReply.data)){
                        if (mUserServiceInfo != null) {
                            getRequest().productBill(Msg_Bill, mProductInfo.getProductID(), mPayType, mUserServiceInfo.LineCount, mTime, mUserServiceInfo.ServiceID);
                        } else {
                            getRequest().productBill(Msg_Bill, mProductInfo.getProductID(), mPayType, mDeviceCount, mTime, null);
                        }
                    }else{
                        showDialog("该套餐用户首次购买专享，请选择其他套餐购买","确定",null);

                    }
                }else{
                    // A renewal bills its own LineCount and ServiceID. A new purchase bills the
                    // chosen mDeviceCount with a null service ID.
                    if (mUserServiceInfo != null) {
                        getRequest().productBill(Msg_Bill, mProductInfo.getProductID(), mPayType, mUserServiceInfo.LineCount, mTime, mUserServiceInfo.ServiceID);
                    } else {
                        getRequest().productBill(Msg_Bill, mProductInfo.getProductID(), mPayType, mDeviceCount, mTime, null);
                    }
                }




                break;
        }
    }

    /**
     * Clamped to at least 1. For example, a count of 1 with type -1 becomes 0, then 1. Type 0 only
     * redraws and recomputes, which is why it passes the renewal check.
     */
    private void deviceCount(int type) { // 终端数量加减 type= +1 / 0 / -1
        if (mProductInfo == null) return;
        // 不可操作直接退出
        if((mUserServiceInfo != null) && (type != 0)){

            showMsg(R.string.service_bill_can_not_change_device_count);
            return;
        }

        mDeviceCount += type; // +1 / -1
        if (mDeviceCount < 1) mDeviceCount = 1;

        if (mProductInfo.getProductID() == 1) {
            // 试用
            mDeviceCount = 1;
            binding.tvDeviceCount.setText("1");
        } else {
            binding.tvDeviceCount.setText(String.valueOf(mDeviceCount));
        }

        countMoney();

    }

    /**
     * There is no upper limit, and the floor is 1. For example, mTime 1 with type -1 gives 0,
     * which is set back to 1. The label is the number followed by the product's duration unit.
     */
    private void timeCount(int type) { // type =+1/0/-1
        if (mProductInfo == null) return;
        mTime += type;
        if (mTime < 1) {
            mTime = 1;
        }
        binding.tvTime.setText(mTime + mProductInfo.getDurUnit());
        countMoney();
    }

    /**
     * Callers check mProductInfo for null first, so this method assumes it is set. Product ID 1
     * always shows 1. Other products show price × devices × time, so price 10 with 3 devices and
     * mTime 2 shows 60. The description's day count is mTime × getDay().
     */
    private void countMoney() {
        double sum = 0;

        if (mProductInfo.getProductID() == 1) {
            mDeviceCount = 1;
            sum = 1;
        } else {
            double price = mProductInfo.getPrice();
            sum = price * mDeviceCount * mTime;
        }

        // 实际上就是更新购买数量和时间数，和天数。
        binding.tvMoney.setText(FormatHelper.Instance().formatCny(sum));
        String des = ResHelper.getString(R.string.product_buy_des, mDeviceCount, mTime * mProductInfo.getDay());
        binding.tvDes.setText(des);
    }

    /**
     * The progress dialog closes first. Only Ali and Wx get a follow-up order request, so with the
     * points type nothing happens after a bill ID arrives.
     */
    private void handleBill(RequestInfo result) {
        closeAllDialog();
        if (result.isOk()) {
            String id = ConvertHelper.Instance().getStr(JsonHelper.get(result.data, "BillID"));
            if (StringUtils.isEmpty(id)) {
                showDialogTips(R.string.get_order_fail);
            } else {
                if (mPayType == payTypeAli) {
                    getRequest().productAliOrder(Msg_Ali, id);
                } else if (mPayType == payTypeWx) {
                    getRequest().productWxOrder(Msg_Wx, id);
                }
            }
        } else {
            showDialogTips(result.getErrorMsg());
        }
    }

    private void handleAli(RequestInfo result) {
        if (result.isOk()) {
            payAli(result.data);
        } else {
            // Status -20 is treated as an order that is already paid and shown as a success, which
            // also finishes the screen.
            if (result.status == -20) {
                // 已经支付，不需要再次支付
                showPaySuccess(R.string.order_payed);
            } else {
                showDialogTips(result.getErrorMsg());
            }
        }
    }

    private void payAli(String info) {
        log(info);
        final String pay_info = info;
        // AliPayUtils.pay runs on a new thread. Its PayResult comes back to the UI through
        // sendMessage as Msg_Pay_Result.
        Runnable payRunnable = () -> {
            PayResult result = AliPayUtils.pay(ActProduct.this, pay_info);
            Message msg = new Message();
            msg.what = Msg_Pay_Result;
            msg.obj = result;
            sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void handleWx(RequestInfo result) {
        if (result.isOk()) {
            // A null parse or a PayReq that fails checkArgs both fall through to the
            // get-order-fail tip. Only a sent request returns early.
            WxPayInfo wx = JsonHelper.parseObject(result.data, WxPayInfo.class);
            if (wx != null) {
                PayReq req = new PayReq();
                req.appId = wx.getAppid();
                req.partnerId = wx.getPartnerid();
                req.prepayId = wx.getPrepayid();
                req.packageValue = wx.getPackageValue();
                req.nonceStr = wx.getNoncestr();
                req.timeStamp = wx.getTimestamp();
                req.sign = wx.getSign();
                if (req.checkArgs()) {
                    IWXAPI api = WXAPIFactory.createWXAPI(this, null);

                    // 将该app注册到微信
                    api.registerApp(req.appId);
                    api.sendReq(req);
                    return;
                }
            }

            showDialogTips(R.string.get_order_fail);
        } else {
            if (result.status == -20) {
                // 已经支付，不需要再次支付
                showPaySuccess(R.string.order_payed);
            } else {
                showDialogTips(result.getErrorMsg());
            }
        }
    }

    /**
     * All three dialog exits do the same thing: broadcast "n_pay_success" so other screens can
     * react, then close this one.
     */
    private void showPaySuccess(Object msg) {
        showDialog(msg, R.string.sure, new OnDialogClickListener() {
            @Override
            public void onClose() {
                jgApp.getInstance().getNotificationCenter().sendNotification("n_pay_success", null);
                finish();
            }

            @Override
            public void onClickLeftButton() {
                jgApp.getInstance().getNotificationCenter().sendNotification("n_pay_success", null);
                finish();
            }

            @Override
            public void onClickRightButton() {
                jgApp.getInstance().getNotificationCenter().sendNotification("n_pay_success", null);
                finish();
            }
        });
    }


    /**
     * A null selection or the product already shown is ignored. Any other choice replaces the
     * product and refreshes, which recomputes the price with the current counts.
     */
    private DialogProduct.onProductSelect onProductSelect = (product) -> {
        if (product == null) return;
        if (mProductInfo != null && mProductInfo.getProductID() == product.getProductID()) return;

        mProductInfo = product;
        updateView();
    };

    private void updateProduct(List<ProductInfo> products, String errMsg) {
        // Posted to the UI thread so that ProductHelper callbacks can touch views. A null or empty
        // list, which is what onError passes, shows product-not-exist.
        runOnUiThread(() -> {
            if (!ListUtils.isEmpty(products)) {
                // 有结果
                if(mProductInfo == null){
                    // 默认选中第一个.
                    mProductInfo = products.get(0);

                    // 如果当前套餐ID存在。 更新套餐ID为当前
                    if(mUserServiceInfo != null){
                        // Picks the product whose ID equals the service's DefProductID. If none
                        // matches, the first product stays selected.
                        for(ProductInfo item : products){
                            if(item.getProductID() == mUserServiceInfo.DefProductID){
                                mProductInfo = item;
                                break;
                            }
                        }
                    }

                    // 重新刷新页面
                    updateView();
                }else{
                    // 处理界面切换逻辑.
                    if(mDialogProduct == null){
                        mDialogProduct = new DialogProduct(this, onProductSelect);
                    }
                    mDialogProduct.show(products, mProductInfo);
                }
            } else {
                // 无结果
                showDialogTips(R.string.product_not_exist);
            }

        });
    }

    private ProductHelper mProductHelper;
    private ProductHelper.productCallBack mProductCallBack = new ProductHelper.productCallBack() {
        @Override
        public void onSuccess(List<ProductInfo> products) {
            updateProduct(products, null);
        }

        @Override
        public void onError(String errMsg) {
            updateProduct(null, errMsg);
        }
    };

    public void onWxPayBack(Object msg) {//微信返回
        closeAllDialog();
        // 延时距离防止提示关闭被干扰
        Runnable delay = () -> {
            // msg must be a BaseResp, or this cast throws. Responses of other command types are
            // ignored. errCode 0 means success and -2 means cancel, and any other code is shown
            // with its errStr.
            BaseResp res = (BaseResp) msg;
            if (res.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                if (res.errCode == 0) {
                    showPaySuccess(R.string.pay_success);
                } else if (res.errCode == -2) {
                    showToast(R.string.pay_cancel);
                } else {
                    String err = ResHelper.getString(R.string.pay_error) + "Code:" + res.errCode +" Err:" + res.errStr;
                    showDialogTips(err);
                }
            }
        };

        Handler mHandler = new Handler();
        mHandler.postDelayed(delay, 800);
    }
}
