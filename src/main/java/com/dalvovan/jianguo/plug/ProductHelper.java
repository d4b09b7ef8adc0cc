/*
 * Fetches the product list through the SDK's httpRequest and turns the reply into a callback. get
 * starts the request, and the reply comes back through sendMessage, which formats it and calls
 * either onSuccess or onError, never both.
 */
package com.dalvovan.jianguo.plug;

import android.os.Message;

import com.lt.listener.DataServiceListener;
import com.xy.vpnsdk.bean.ProductInfo;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.net.httpRequest;
import com.xy.vpnsdk.util.ComUtils;
import com.xy.vpnsdk.util.JsonHelper;

import java.util.List;

/**
 * Fetches the product list and hands it to the callback.
 */
public class ProductHelper implements DataServiceListener {
	public interface productCallBack {
		void onSuccess(List<ProductInfo> products);

		void onError(String errMsg);
	}

	private static final int Msg_Products = 10001;
	private final productCallBack callBack;
	/**
	 * Passes this object as the listener, so each reply comes back to sendMessage below.
	 */
	private final httpRequest request = new httpRequest(this);

	public ProductHelper(productCallBack callBack) {
		this.callBack = callBack;
	}

	public void get() {
		request.getFast(Msg_Products, "/api/getproducts", null);
	}

	@Override
	public void sendMessage(Message message) {
		RequestInfo info = ComUtils.formatRequest(message);
		// A failed reply and a reply whose data parses to null both end in onError with the
		// reply's error text.
		List<ProductInfo> products = info.isOk() ? JsonHelper.parseArray(info.data, ProductInfo.class) : null;
		if (products != null) {
			callBack.onSuccess(products);
		} else {
			callBack.onError(info.getErrorMsg());
		}
	}
}
