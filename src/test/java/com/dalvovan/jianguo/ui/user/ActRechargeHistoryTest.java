/*
 * Checks the bill history screen using bills added straight to the local server's demo user. It
 * covers paging through all bills, opening one bill's detail, and keeping the list to one service
 * when a service id is handed in.
 */
package com.dalvovan.jianguo.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.ui.fm.ActFm;
import com.dalvovan.jianguo.ui.fm.FmBillDetail;
import com.lt.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class ActRechargeHistoryTest extends LocalServerTest {
	/**
	 * Appends paid bills of price 30 to the demo user. Each id counts on from the current list
	 * size, so a user with 3 bills gets B2003 next, and a null serviceId ties the bill to no
	 * service.
	 */
	private static void addBills(int count, String serviceId) {
		JianguoApi.User user = server.jianguo.users.get(JianguoApi.DEMO_MOBILE);
		for (int i = 0; i < count; i++) {
			JianguoApi.Bill bill = new JianguoApi.Bill();
			bill.id = "B" + (2000 + user.bills.size());
			bill.productName = "包月套餐";
			bill.price = 30;
			bill.lineCount = 1;
			bill.serviceId = serviceId;
			bill.paid = true;
			user.bills.add(bill);
		}
	}

	@Test
	public void allBillsComePageByPageAndABillOpensItsDetail() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		addBills(24, null);
		ActRechargeHistory history = Robolectric.buildActivity(ActRechargeHistory.class).setup().get();
		PullToRefreshListView refresh = history.findViewById(R.id.refreshListView);
		ListView list = refresh.getRefreshableView();
		// The first page holds 20 rows. onScroll reporting rows 15 to 19 visible out of 20 reaches
		// the end and asks for the next page, after which the list holds every paid bill: the 24
		// added plus those the demo user already had.
		waitFor(() -> list.getAdapter().getCount() == 20);
		refresh.onScroll(list, 15, 5, 20);
		long paid = server.jianguo.users.get(JianguoApi.DEMO_MOBILE).bills.stream().filter(bill -> bill.paid).count();
		waitFor(() -> list.getAdapter().getCount() == paid);

		// Row 0 is the demo user's own bill B1001; its detail is a fragment hosted by ActFm and
		// named in the intent's fragment extra.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(history).getNextStartedActivity();
		assertEquals(FmBillDetail.class.getName(), intent.getStringExtra("fragment"));
		ActFm detail = Robolectric.buildActivity(ActFm.class, intent).setup().get();
		assertTrue(shows(detail, "B1001"));
		assertTrue(shows(detail, "¥60.00"));
		assertTrue(shows(detail, "账单详情"));
	}

	@Test
	public void oneServicesBillsOnly() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		addBills(2, "S9999");
		// With S1001 under KEY only that service's single bill is listed, not the two S9999 bills,
		// and the screen shows a different title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActRechargeHistory.class).putExtra(ActRechargeHistory.KEY, "S1001");
		ActRechargeHistory history = Robolectric.buildActivity(ActRechargeHistory.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.refreshListView)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(shows(history, "续费记录"));
	}
}
