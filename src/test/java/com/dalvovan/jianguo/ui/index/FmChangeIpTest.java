/*
 * Checks the connect screen of ActIndex against the local server. open() logs in and builds the
 * activity, and text() reads a TextView by id. The tests connect and disconnect while comparing
 * tv_state with the string resources. They also send a user without a plan to FmMall through the
 * right button of the failure dialog, and make the server stall one connection to get a timeout
 * notice, an error report and then a successful connection.
 */
package com.dalvovan.jianguo.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dalvovan.jianguo.R;
import com.lt.app.ResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class FmChangeIpTest extends LocalServerTest {
	private ActIndex index;

	private String text(int id) {
		return ((TextView) index.findViewById(id)).getText().toString();
	}

	private void open(String mobile, String password) {
		login(mobile, password);
		index = Robolectric.buildActivity(ActIndex.class).setup().get();
	}

	@Test
	public void connectShowsTheServerThenDisconnects() {
		open(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		// The first picture shows the state, with no pause and resume in between.
		assertEquals(ResHelper.getString(R.string.not_connect), text(R.id.tv_state));
		waitFor(() -> text(R.id.tv_expire_time).startsWith("剩余时间"));
		tap(index.findViewById(R.id.tv_connect));
		waitFor(() -> ResHelper.getString(R.string.connected).equals(text(R.id.tv_state)));
		assertEquals("127.0.0.1", text(R.id.tv_ip_now));
		// The place shown must match the region of a VPN session on the server whose socket is
		// still open.
		assertTrue(server.jianguo.vpnSessions.values().stream()
				.anyMatch(session -> session.socket != null && !session.socket.isClosed() && session.region.equals(text(R.id.tv_place_now))));

		tap(index.findViewById(R.id.tv_disconnect));
		waitFor(() -> ResHelper.getString(R.string.not_connect).equals(text(R.id.tv_state)));
	}

	@Test
	public void aUserWithoutAPlanIsSentToTheMall() {
		// A user added with only a mobile and password has no plan, so connecting is refused.
		server.jianguo.addUser("13900000001", "abc123");
		open("13900000001", "abc123");
		tap(index.findViewById(R.id.tv_connect));
		waitFor(() -> shows(index, ResHelper.getString(R.string.vpn_get_auth_fail)));
		ShadowDialog.getLatestDialog().findViewById(R.id.view_right).performClick();
		assertTrue(index.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof FmMall);
	}

	@Test
	public void aStalledConnectionIsReportedAndTriedAgain() {
		open(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		// Setting vpnStalls to 1 stalls a single connection attempt, so the retry after the report
		// can succeed.
		server.jianguo.vpnStalls.set(1);
		tap(index.findViewById(R.id.tv_connect));
		waitFor(() -> ResHelper.getString(R.string.state_connecting).equals(text(R.id.tv_state)));
		// Ten seconds of looper time are idled, so the connect timeout fires without any real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(shows(index, ResHelper.getString(R.string.vpn_connect_timeout)));
		waitFor(() -> !server.jianguo.reports.isEmpty());
		assertTrue(server.jianguo.reports.get(0).startsWith("/api/reportconnecterror"));
		waitFor(() -> ResHelper.getString(R.string.connected).equals(text(R.id.tv_state)));
	}
}
