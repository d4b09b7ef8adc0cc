/*
 * Drives the order screen against the local server that the base class runs, for a product handed
 * in through DataHolder. It covers the device and month steppers and the price they give, the bill
 * the pay button creates, a bill marked paid on the server, a stopped server, WeChat chosen
 * without WeChat, and the product dialog. Each test starts logged in as the demo user with the
 * screen that open builds, and a test needing other input builds its own screens.
 */
package com.dalvovan.jianguo.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.contrarywind.view.WheelView;

import com.dalvovan.jianguo.R;
import com.lt.app.DataHolder;
import com.lt.app.ResHelper;
import com.xy.vpnsdk.bean.ProductInfo;
import com.xy.vpnsdk.bean.UserServiceData;
import com.xy.vpnsdk.util.JsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localserver.JianguoApi;
import localserver.LocalServer;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class ActProductTest extends LocalServerTest {
	private ActProduct product;

	@Before
	public void open() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		// The screen reads its product from DataHolder under ActProduct.KEY, so the product must
		// be stored before the activity is built; this one costs 30 for 30 days.
		DataHolder.Instance().setData(ActProduct.KEY, JsonHelper.parseObject(
				"{\"ProductID\":2,\"ProductName\":\"包月套餐\",\"Price\":30,\"Day\":30,\"DurUnit\":\"月\",\"IsMultiple\":1}", ProductInfo.class));
		product = Robolectric.buildActivity(ActProduct.class).setup().get();
		// Runs the main looper for 300 ms so the requests the screen starts on opening have
		// answered before a test taps anything.
		long settled = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > settled);
	}

	/**
	 * Reads the shown text of a TextView on the order screen; an id absent from the screen makes
	 * findViewById return null and getText throw.
	 */
	private String text(int id) {
		return ((TextView) product.findViewById(id)).getText().toString();
	}

	@Test
	public void countsAndMonthsSetThePriceAndAlipayAnswersUnpaid() {
		// Starting from 1 device and 1 month, one plus gives 2 devices, and plus, plus, minus
		// gives 2 months. The price is then 30 × 2 devices × 2 months = 120.00, and the
		// description is built from 2 and 60, which is 2 × the 30 days.
		tap(product.findViewById(R.id.iv_device_count_jia));
		tap(product.findViewById(R.id.iv_time_jia));
		tap(product.findViewById(R.id.iv_time_jia));
		tap(product.findViewById(R.id.iv_time_jian));
		assertEquals("2", text(R.id.tv_device_count));
		assertEquals("2月", text(R.id.tv_time));
		assertEquals("120.00", text(R.id.tv_money));
		assertEquals(ResHelper.getString(R.string.product_buy_des, 2, 60), text(R.id.tv_des));
		// Two taps down from 2 leave 1, not 0, so the count does not go below 1.
		tap(product.findViewById(R.id.iv_device_count_jian));
		tap(product.findViewById(R.id.iv_device_count_jian));
		assertEquals("1", text(R.id.tv_device_count));

		// Paying by Alipay reaches the local server, whose unpaid answer is shown after the
		// pay_error text; the new bill is priced 30 × 1 device × 2 months = 60.
		tap(product.findViewById(R.id.tv_pay));
		waitFor(() -> shows(product, ResHelper.getString(R.string.pay_error) + ":未支付"));
		java.util.List<JianguoApi.Bill> bills = server.jianguo.users.get(JianguoApi.DEMO_MOBILE).bills;
		assertEquals(60, bills.get(bills.size() - 1).price, 0.001);
	}

	@Test
	public void aBillPaidMeanwhileIsReportedAsPaid() {
		JianguoApi.User user = server.jianguo.users.get(JianguoApi.DEMO_MOBILE);
		int before = user.bills.size();
		// Uses performClick and a bare yield loop that never runs the main looper, so the screen
		// cannot act on any reply before the new server bill is marked paid. If no bill appears
		// within five seconds, get(before) throws and the test fails.
		product.findViewById(R.id.tv_pay).performClick();
		long deadline = System.currentTimeMillis() + 5000;
		while (user.bills.size() == before && System.currentTimeMillis() < deadline) {
			Thread.yield();
		}
		user.bills.get(before).paid = true;
		waitFor(() -> shows(product, ResHelper.getString(R.string.order_payed)));
	}

	@Test
	public void failedRepliesLeaveTheScreenWorking() throws Exception {
		// With the server stopped every request fails; the finally block starts a new server on
		// the same port, which the class's stopServer then stops.
		int port = server.getPort();
		server.stop();
		try {
			DataHolder.Instance().setData(ActProduct.KEY, JsonHelper.parseObject(
					"{\"ServiceID\":\"s1\",\"LineCount\":1,\"DefProductID\":2}", UserServiceData.UserServiceInfo.class));
			// A renewal handed in as a service rather than a product finds no product when the
			// product list cannot load, and the plus button must still not crash the screen.
			ActProduct renewal = Robolectric.buildActivity(ActProduct.class).setup().get();
			waitFor(() -> shows(renewal, ResHelper.getString(R.string.product_not_exist)));
			renewal.findViewById(R.id.iv_device_count_jia).performClick();

			DataHolder.Instance().setData(ActProduct.KEY, JsonHelper.parseObject(
					"{\"ProductID\":1,\"ProductName\":\"新用户体验\",\"Price\":1,\"Day\":1,\"DurUnit\":\"天\"}", ProductInfo.class));
			ActProduct trial = Robolectric.buildActivity(ActProduct.class).setup().get();
			long settled = System.currentTimeMillis() + 300;
			waitFor(() -> System.currentTimeMillis() > settled);
			// The message is checked right after the click, with no looper run and no server, so
			// this product is refused without any reply.
			trial.findViewById(R.id.tv_pay).performClick();
			assertTrue(shows(trial, "该套餐用户首次购买专享，请选择其他套餐购买"));
		} finally {
			server = new LocalServer(port);
		}
	}

	@Test
	public void weChatPayNeedsWeChat() {
		// With no WeChat app in the Robolectric environment, choosing WeChat and paying shows
		// wx_not_installed.
		tap(product.findViewById(R.id.view_pay_wx));
		tap(product.findViewById(R.id.tv_pay));
		assertTrue(shows(product, ResHelper.getString(R.string.wx_not_installed)));
	}

	@Test
	public void theProductDialogSwitchesTheProduct() {
		tap(product.findViewById(R.id.tv_change));
		// The dialog fills from the product list, so the test waits until its wheel exists; item 1
		// is current, and choosing item 2 switches the screen to a product priced 300.00.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView wheel = dialog.findViewById(R.id.wheel_view);
		assertEquals(1, wheel.getCurrentItem());
		wheel.setCurrentItem(2);
		tap(dialog.findViewById(R.id.view_sure));
		assertEquals("包年套餐", text(R.id.tv_product_name));
		assertEquals("300.00", text(R.id.tv_money));
	}
}
