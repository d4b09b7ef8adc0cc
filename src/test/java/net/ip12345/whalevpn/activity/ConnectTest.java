/*
 * Robolectric tests of connecting, switching lines and disconnecting from the connection screen
 * against the local server's whale API. The screen only queues start intents, which ServiceHost
 * hands to the VPN service when deliver() is called, so each wait loop delivers before it checks
 * the screen or preferences. Results are read from the default shared preferences and from the
 * server's session map, whose sessions record their socket and whether they closed. The test that
 * changes server users or nodes sets them back before it returns.
 */
package net.ip12345.whalevpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import net.ip12345.whalevpn.service.ServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import localserver.WhaleApi;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends WhaleTest {
	/**
	 * One service host per test; stopServices destroys its service so nothing keeps running into
	 * the next test.
	 */
	private final ServiceHost services = new ServiceHost();

	@After
	public void stopServices() {
		services.destroy();
		// As the server does once a device has been gone for a while.
		server.whale.sessions.values().forEach(session -> session.closed = true);
	}

	private void connect() {
		// The user has given the VPN consent before.
		ShadowVpnService.setPrepareResult(null);
		// Waits until the area label has left the loading text, that is until areas have loaded,
		// before the connect button is clicked.
		waitFor(() -> !"加载中...".equals(text(views.tvSelectedArea)));
		views.btnConnect.performClick();
		// The click only queues a start intent; each poll delivers pending intents to the service,
		// then checks for the connected status text.
		waitFor(() -> {
			services.deliver();
			return "已连接".equals(text(views.tvConnectionStatus));
		});
	}

	@Test
	public void connectingDecryptsTheCredentialAndShowsTheExitFromTheHeartbeat() {
		openConnection();
		connect();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(connection);
		// The session id kept in preferences is the key into the server's session map, tying the
		// app's state to the server-side record.
		WhaleApi.Session session = server.whale.sessions.get(prefs.getString("sk5_session_id", ""));
		assertEquals(session.username, prefs.getString("HOME_USERNAME", ""));
		assertTrue(prefs.getBoolean("ROOT_STATE", false));
		// The exit IP is waited for rather than asserted, since it may be stored after the
		// connected status appears.
		waitFor(() -> session.node.exitIp.equals(prefs.getString("sk5_exit_ip", "")));
		waitFor(() -> text(views.tvIpInfo).contains(session.node.exitIp));
	}

	@Test
	public void switchingPicksAnotherNodeEachTimeAndDisconnectLeavesNoError() {
		openConnection();
		connect();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(connection);
		for (int i = 0; i < 5; i++) {
			// Each of the five rounds clicks connect while connected and expects a different node
			// id, the previous server session closed and no stored error message.
			int left = prefs.getInt("sk5_node_id", 0);
			WhaleApi.Session leftSession = server.whale.sessions.get(prefs.getString("sk5_session_id", ""));
			views.btnConnect.performClick();
			waitFor(() -> {
				services.deliver();
				return prefs.getInt("sk5_node_id", 0) != left && "已连接".equals(text(views.tvConnectionStatus));
			});
			assertTrue(leftSession.closed);
			assertEquals("", prefs.getString("ERROR_MESSAGE", ""));
		}

		WhaleApi.Session last = server.whale.sessions.get(prefs.getString("sk5_session_id", ""));
		views.btnDisconnect.performClick();
		waitFor(() -> {
			services.deliver();
			// The service counts as gone once it has stopped itself with its latest start id and
			// ServiceHost has destroyed it.
			return last.closed && !services.isRunning();
		});
		assertFalse(prefs.getBoolean("ROOT_STATE", true));
		assertEquals("", prefs.getString("ERROR_MESSAGE", ""));
		assertEquals("VPN 已断开", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusingLinesFailOverToAWorkingOneOnTheFirstConnect() {
		openConnection();
		// Sets the server's refusal counter to 2; after connecting it must be back at 0, so both
		// refusals were used up and a later line was tried.
		server.whale.socksRefusals.set(2);
		connect();
		assertEquals(0, server.whale.socksRefusals.get());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(connection);
		// A socket on the session shows the tunnel really reached the server.
		waitFor(() -> server.whale.sessions.get(prefs.getString("sk5_session_id", "")).socket != null);
	}

	@Test
	public void aFailingLineFailsOverAndAccountMessagesEndTheAttempt() {
		openConnection();
		// Only node 1 is marked down; the connect must still succeed, on a stored node id other
		// than 1.
		server.whale.nodes.forEach(node -> node.down = node.id == 1);
		connect();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(connection);
		assertNotEquals(1, prefs.getInt("sk5_node_id", 0));
		views.btnDisconnect.performClick();
		waitFor(() -> {
			services.deliver();
			return !prefs.getBoolean("ROOT_STATE", true);
		});

		// Each account check is switched on alone, its message awaited, then switched off before
		// the next, so one refusal doesn't hide another.
		server.whale.users.get(WhaleApi.DEMO_USER).realNameRequired = true;
		views.btnConnect.performClick();
		// The message may appear on the screen itself or in a dialog, so both places are checked.
		waitFor(() -> shows(connection, "政策原因需实名才可使用，您还未实名，请先完成实名认证。")
				|| org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "政策原因需实名才可使用，您还未实名，请先完成实名认证。"));
		server.whale.users.get(WhaleApi.DEMO_USER).realNameRequired = false;

		// A device count of 0 is answered with the device-busy message in the IP info label.
		server.whale.users.get(WhaleApi.DEMO_USER).deviceCount = 0;
		views.btnConnect.performClick();
		waitFor(() -> "您有设备占线中，请等待90秒后再试。".equals(text(views.tvIpInfo)));

		// The expiry is saved so it can be put back; null leaves the user without a plan.
		String plan = server.whale.users.get(WhaleApi.DEMO_USER).planExpireAt;
		server.whale.users.get(WhaleApi.DEMO_USER).planExpireAt = null;
		views.btnConnect.performClick();
		waitFor(() -> "连接失败：请先购买套餐".equals(text(views.tvIpInfo)));
		server.whale.users.get(WhaleApi.DEMO_USER).planExpireAt = plan;
		server.whale.users.get(WhaleApi.DEMO_USER).deviceCount = 1;
		// Clears the down flag set on node 1 at the start.
		server.whale.nodes.forEach(node -> node.down = false);
	}

	@Test
	public void leavingForTheAccountListWhileConnectedAsksAndDisconnects() {
		openConnection();
		connect();
		// While connected, logout opens a confirmation dialog instead of finishing at once; its
		// positive button finishes the screen and disconnects.
		views.btnLogout.performClick();
		assertTrue(!connection.isFinishing());
		((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(connection::isFinishing);
		// One delivery after finishing passes the disconnect intent to the service.
		services.deliver();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(connection);
		waitFor(() -> !prefs.getBoolean("ROOT_STATE", true));
	}
}
