/*
 * Checks the demo user's service list. Renewing a service opens the order screen with the
 * service's device count fixed, detail opens that service's bills, and a pay-success notification
 * reloads the list.
 */
package com.dalvovan.jianguo.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.jgApp;
import com.dalvovan.jianguo.ui.product.ActProduct;
import com.lt.app.ResHelper;
import com.lt.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class ActServicesTest extends LocalServerTest {
	private ActServices services;
	private ListView list;

	/**
	 * Each test starts logged in, with the list loaded and showing the demo user's one service.
	 */
	@Before
	public void open() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		services = Robolectric.buildActivity(ActServices.class).setup().get();
		list = ((PullToRefreshListView) services.findViewById(R.id.refreshListView)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void renewOpensTheOrderForTheServiceWhichKeepsItsDeviceCount() {
		// The order screen is built without the started intent, so what it shows comes from what
		// the renew tap left behind, not from extras. It keeps the service's 2 devices, refuses
		// plus with a message, and the price stays 60.00.
		tap(list.getChildAt(0).findViewById(R.id.tv_renew));
		assertEquals(ActProduct.class.getName(), shadowOf(services).getNextStartedActivity().getComponent().getClassName());
		ActProduct product = Robolectric.buildActivity(ActProduct.class).setup().get();
		waitFor(() -> "包月套餐".equals(((TextView) product.findViewById(R.id.tv_product_name)).getText().toString()));
		assertEquals("2", ((TextView) product.findViewById(R.id.tv_device_count)).getText().toString());
		tap(product.findViewById(R.id.iv_device_count_jia));
		assertTrue(shows(product, ResHelper.getString(R.string.service_bill_can_not_change_device_count)));
		assertEquals("60.00", ((TextView) product.findViewById(R.id.tv_money)).getText().toString());
	}

	@Test
	public void detailOpensTheServicesBillsAndAPaymentRefreshesTheList() {
		// The detail intent carries the service id S1001 under ActRechargeHistory.KEY.
		tap(list.getChildAt(0).findViewById(R.id.tv_renew_detail));
		Intent detail = shadowOf(services).getNextStartedActivity();
		assertEquals(ActRechargeHistory.class.getName(), detail.getComponent().getClassName());
		assertEquals("S1001", detail.getStringExtra(ActRechargeHistory.KEY));

		// A second service, expiring an hour from now in seconds since the epoch, is added on the
		// server before the notification, so the reload has two rows to show.
		JianguoApi.Service more = new JianguoApi.Service();
		more.id = "S1002";
		more.name = "包年套餐";
		more.lineCount = 1;
		more.expireAt = System.currentTimeMillis() / 1000 + 3600;
		server.jianguo.users.get(JianguoApi.DEMO_MOBILE).services.add(more);
		jgApp.getInstance().getNotificationCenter().sendNotification("n_pay_success", null);
		// The main looper is advanced 600 ms on its own clock, covering a delayed reload, before
		// the test waits for the two rows.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		waitFor(() -> list.getAdapter().getCount() == 2);
	}
}
