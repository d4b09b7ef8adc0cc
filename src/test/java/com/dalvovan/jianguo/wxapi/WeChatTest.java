/*
 * Checks the WeChat hooks. The manifest routes WeChat's refresh broadcast to exactly one receiver,
 * AppRegister, and a pay result handed to WXPayEntryActivity reaches an order screen that is
 * already open.
 */
package com.dalvovan.jianguo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.receiver.AppRegister;
import com.dalvovan.jianguo.ui.product.ActProduct;
import com.lt.app.DataHolder;
import com.lt.app.ResHelper;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xy.vpnsdk.bean.ProductInfo;
import com.xy.vpnsdk.util.JsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest extends LocalServerTest {
	@Test
	public void weChatsRefreshBroadcastReachesTheRegisterReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// The manifest must register exactly one receiver for this action, and it must be an
		// AppRegister.
		assertEquals(1, shadowOf(app).getReceiversForIntent(refresh).size());
		assertTrue(shadowOf(app).getReceiversForIntent(refresh).get(0) instanceof AppRegister);
		// Without WeChat on the device the SDK declines the registration quietly.
		new AppRegister().onReceive(app, refresh);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void thePayResultReachesTheOrderScreen() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		// The order screen must already be open to receive the result; its product is handed in
		// through DataHolder.
		DataHolder.Instance().setData(ActProduct.KEY, JsonHelper.parseObject("{\"ProductID\":2,\"ProductName\":\"x\",\"Price\":30,\"Day\":30,\"DurUnit\":\"月\",\"IsMultiple\":1}", ProductInfo.class));
		ActProduct product = Robolectric.buildActivity(ActProduct.class).setup().get();
		// errCode 0 is the SDK's success code; the response is packed into a Bundle, the form in
		// which it travels between apps.
		PayResp resp = new PayResp();
		resp.errCode = 0;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		// The extras mimic a message sent from WeChat, which the entry activity's SDK checks
		// before it handles the response; the content names this app's wx_app_id.
		String content = "weixin://sendresp?appid=" + ResHelper.getString(R.string.wx_app_id);
		Intent intent = new Intent(product, WXPayEntryActivity.class).putExtras(bundle)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", 1)
				.putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"))
				.putExtra("_wxapi_command_type", 5);
		Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
		// 900 ms of looper time lets the result travel to the order screen before the pay_success
		// text is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertTrue(shows(product, ResHelper.getString(R.string.pay_success)));
	}
}
