package net.ip12345.whalevpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import net.ip12345.whalevpn.service.Sk5VpnService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

import localserver.WhaleApi;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends WhaleTest {
	private final List<ServiceController<Sk5VpnService>> services = new ArrayList<>();

	@After
	public void stopServices() {
		for (ServiceController<Sk5VpnService> service : services) {
			service.destroy();
		}
		// As the server does once a device has been gone for a while.
		server.whale.sessions.values().forEach(session -> session.closed = true);
	}

	/**
	 * Starts the services the screen asked for, as the system would.
	 */
	private void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<Sk5VpnService> service = Robolectric.buildService(Sk5VpnService.class, intent).create().startCommand(0, services.size() + 1);
			services.add(service);
		}
	}

	private void connect() {
		// The user has given the VPN consent before.
		ShadowVpnService.setPrepareResult(null);
		waitFor(() -> !"加载中...".equals(text(views.tvSelectedArea)));
		views.btnConnect.performClick();
		waitFor(() -> {
			runStartedServices();
			return "已连接".equals(text(views.tvConnectionStatus));
		});
	}

	@Test
	public void connectingDecryptsTheCredentialAndShowsTheExitFromTheHeartbeat() {
		openConnection();
		connect();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(connection);
		WhaleApi.Session session = server.whale.sessions.get(prefs.getString("sk5_session_id", ""));
		assertEquals(session.username, prefs.getString("HOME_USERNAME", ""));
		assertTrue(prefs.getBoolean("ROOT_STATE", false));
		waitFor(() -> session.node.exitIp.equals(prefs.getString("sk5_exit_ip", "")));
		waitFor(() -> text(views.tvIpInfo).contains(session.node.exitIp));
	}

	@Test
	public void switchingPicksAnotherNodeAndDisconnectClosesTheSession() {
		openConnection();
		connect();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(connection);
		int first = prefs.getInt("sk5_node_id", 0);
		WhaleApi.Session firstSession = server.whale.sessions.get(prefs.getString("sk5_session_id", ""));
		views.btnConnect.performClick();
		waitFor(() -> {
			runStartedServices();
			return prefs.getInt("sk5_node_id", 0) != first && "已连接".equals(text(views.tvConnectionStatus));
		});
		assertNotEquals(first, prefs.getInt("sk5_node_id", 0));
		assertTrue(firstSession.closed);

		WhaleApi.Session second = server.whale.sessions.get(prefs.getString("sk5_session_id", ""));
		views.btnDisconnect.performClick();
		waitFor(() -> {
			runStartedServices();
			return second.closed && !prefs.getBoolean("ROOT_STATE", true);
		});
	}

	@Test
	public void aFailingLineFailsOverAndAccountMessagesEndTheAttempt() {
		openConnection();
		server.whale.nodes.forEach(node -> node.down = node.id == 1);
		connect();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(connection);
		assertNotEquals(1, prefs.getInt("sk5_node_id", 0));
		views.btnDisconnect.performClick();
		waitFor(() -> {
			runStartedServices();
			return !prefs.getBoolean("ROOT_STATE", true);
		});

		server.whale.users.get(WhaleApi.DEMO_USER).realNameRequired = true;
		views.btnConnect.performClick();
		waitFor(() -> shows(connection, "政策原因需实名才可使用，您还未实名，请先完成实名认证。")
				|| org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "政策原因需实名才可使用，您还未实名，请先完成实名认证。"));
		server.whale.users.get(WhaleApi.DEMO_USER).realNameRequired = false;

		server.whale.users.get(WhaleApi.DEMO_USER).deviceCount = 0;
		views.btnConnect.performClick();
		waitFor(() -> "您有设备占线中，请等待90秒后再试。".equals(text(views.tvIpInfo)));

		server.whale.users.get(WhaleApi.DEMO_USER).planExpireAt = null;
		views.btnConnect.performClick();
		waitFor(() -> "连接失败：请先购买套餐".equals(text(views.tvIpInfo)));
	}

	@Test
	public void leavingForTheAccountListWhileConnectedAsksAndDisconnects() {
		openConnection();
		connect();
		views.btnLogout.performClick();
		assertTrue(!connection.isFinishing());
		((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(connection::isFinishing);
		runStartedServices();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(connection);
		waitFor(() -> !prefs.getBoolean("ROOT_STATE", true));
	}
}
