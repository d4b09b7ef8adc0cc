/*
 * An activity with no layout that lets the WeChat SDK parse the intent it was started with.
 * Through onResp it sends the response object on the app's notification center, under the text of
 * n_wx_pay_back as the key.
 */
package com.dalvovan.jianguo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.jgApp;
import com.lt.app.ResHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat returns the payment result here; it is handed on as the n_wx_pay_back notification.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new WxHelper(this).getApi().handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent.
		setIntent(intent);
		new WxHelper(this).getApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// The key comes from a string resource, so receivers must register under the same resolved
		// text.
		jgApp.getInstance().getNotificationCenter().sendNotification(ResHelper.getString(R.string.n_wx_pay_back), resp);
	}
}
