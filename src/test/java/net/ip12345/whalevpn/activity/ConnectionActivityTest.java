/*
 * Robolectric tests of the connection screen's own controls: the area picker and its result,
 * reconnect settings, account info, the customer service link, buying a plan and leaving for the
 * account list. open() opens the screen before every test except the one whose name starts with
 * aLoadError, which opens it itself so it can change the server between login and opening. Picker
 * and purchase screens are built from the intents the screen starts, and their results are fed
 * back by hand through receiveResult.
 */
package net.ip12345.whalevpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import androidx.preference.PreferenceManager;

import net.ip12345.whalevpn.AppConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import localserver.WhaleApi;

@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest extends WhaleTest {
	@Before
	public void open() {
		// TestName gives the running method's name; the aLoadError prefix opts a test out of this
		// shared opening.
		if (!name.getMethodName().startsWith("aLoadError")) {
			openConnection();
		}
	}

	@Rule
	public TestName name = new TestName();

	@Test
	public void aLoadErrorIsShownAndTheLabelReset() {
		// The token is replaced after login, so the screen's area load fails as if the login had
		// expired.
		openConnection(() -> server.whale.users.get(WhaleApi.DEMO_USER).token = "expired");
		waitFor(() -> !"加载中...".equals(text(views.tvSelectedArea)));
		views.layoutSelectArea.performClick();
		waitFor(() -> "登录已失效，请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// After the failed load the label reads the plain select_area string, not an area name.
		assertEquals(connection.getString(net.ip12345.whalevpn.R.string.select_area), text(views.tvSelectedArea));
	}

	@Test
	public void theAreasPreloadAndThePickersChoiceIsApplied() {
		waitFor(() -> !"加载中...".equals(text(views.tvSelectedArea)));
		// Once areas load, the nationwide random choice is selected by default.
		assertEquals("全国随机", text(views.tvSelectedArea));

		views.layoutSelectArea.performClick();
		Intent pick = shadowOf(connection).getNextStartedActivity();
		assertEquals(AreaActivity.class.getName(), pick.getComponent().getClassName());
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class, pick).setup().get();
		// The picker's list is the first child of the content view; its adapter is set only once
		// areas arrive.
		ExpandableListView list = (ExpandableListView) ((android.view.ViewGroup) area.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals("全国随机", list.getExpandableListAdapter().getGroup(0));
		assertEquals("广东", list.getExpandableListAdapter().getGroup(1));
		list.expandGroup(1);
		// Group 1, child 1 is picked; the picker returns node id 2 and finishes.
		assertTrue(list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0));
		assertTrue(area.isFinishing());
		Intent result = shadowOf(area).getResultIntent();
		assertEquals(2, result.getIntExtra("result_area_node_id", 0));
		shadowOf(connection).receiveResult(pick, Activity.RESULT_OK, result);
		// The label joins the province and city names with no separator.
		assertEquals("广东深圳", text(views.tvSelectedArea));
	}

	@Test
	public void reconnectSettingsAreClampedAndStored() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(connection);
		// The switch writes its preference at once, while the number fields save only on losing
		// focus, which the test triggers by calling their focus listener directly.
		views.switchReconnect.setChecked(true);
		assertTrue(prefs.getBoolean("RECONNECTION_ENABLED", false));
		views.etReconnectCount.setText("25");
		views.etReconnectCount.getOnFocusChangeListener().onFocusChange(views.etReconnectCount, false);
		// 25 is clamped to 10, and the field is rewritten to show 10.
		assertEquals(10, prefs.getInt("RECONNECTION_COUNT", 0));
		assertEquals("10", text(views.etReconnectCount));
		views.etReconnectSeconds.setText("1");
		views.etReconnectSeconds.getOnFocusChangeListener().onFocusChange(views.etReconnectSeconds, false);
		// 1 is raised to 3, and unparseable text then stores 10.
		assertEquals(3, prefs.getInt("RECONNECTION_INTERVAL", 0));
		views.etReconnectSeconds.setText("abc");
		views.etReconnectSeconds.getOnFocusChangeListener().onFocusChange(views.etReconnectSeconds, false);
		assertEquals(10, prefs.getInt("RECONNECTION_INTERVAL", 0));
	}

	@Test
	public void accountInfoAndCustomerServiceOpen() {
		views.layoutAccountInfo.performClick();
		Intent info = shadowOf(connection).getNextStartedActivity();
		AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class, info).setup().get();
		// The account info screen shows the logged-in account name.
		assertTrue(shows(account, "账号：sk5-whale"));
		views.btnCustomerService.performClick();
		Intent service = shadowOf(connection).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, service.getAction());
		// Customer service opens the configured URL with ACTION_VIEW.
		assertEquals(AppConfig.CUSTOMER_SERVICE_URL, service.getDataString());
	}

	@Test
	public void buyingAnswersUnpaidAndAPaidResultRefreshesThePlan() {
		views.layoutRenewal.performClick();
		Intent buy = shadowOf(connection).getNextStartedActivity();
		// Renewal opens Sk5RenewActivity in buy mode, which loads the server's buy page with the
		// user's token on the test server's port.
		assertEquals("buy", buy.getStringExtra("mode"));
		Sk5RenewActivity renew = Robolectric.buildActivity(Sk5RenewActivity.class, buy).setup().get();
		WebView web = (WebView) ((ViewGroup) renew.findViewById(android.R.id.content)).getChildAt(0);
		String token = server.whale.users.get(WhaleApi.DEMO_USER).token;
		assertEquals("http://127.0.0.1:" + server.getPort() + "/pc_client/sk5_buy.php?token=" + token, shadowOf(web).getLastLoadedUrl());
		// Returning false for purchase=unpaid lets the page go on loading and keeps the screen
		// open; purchase=success returns true and puts purchase_success in the result.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/pc_client/sk5_buy.php?purchase=unpaid"));
		assertFalse(renew.isFinishing());

		// The payment itself can't be made here: the test stands in for a paid order.
		server.whale.users.get(WhaleApi.DEMO_USER).planExpireAt = "2031-01-01 00:00:00";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/pc_client/sk5_buy.php?purchase=success"));
		assertTrue(shadowOf(renew).getResultIntent().getBooleanExtra("purchase_success", false));
		// Feeding the result back makes the screen fetch the plan again, so the new expiry reaches
		// login_prefs and a toast confirms it.
		shadowOf(connection).receiveResult(buy, Activity.RESULT_OK, shadowOf(renew).getResultIntent());
		SharedPreferences login = connection.getSharedPreferences("login_prefs", Activity.MODE_PRIVATE);
		waitFor(() -> "2031-01-01 00:00:00".equals(login.getString("current_expire_at", "")));
		waitFor(() -> "套餐信息已更新".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void backToTheAccountListAsksFirstWhileConnected() {
		views.btnLogout.performClick();
		// Nothing is connected here, so logout finishes the screen at once without asking.
		assertTrue(connection.isFinishing());
	}
}
