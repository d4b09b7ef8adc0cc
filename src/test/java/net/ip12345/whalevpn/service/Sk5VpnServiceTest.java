/*
 * Robolectric tests that drive the VPN service directly with connect and disconnect actions,
 * without going through the screens. session() registers a server session on the first node and
 * writes the preferences that point the service at it, so it must run before any intent is sent.
 * Its argument becomes HOME_PASSWORD while the server session expects right, which lets one test
 * connect and the other be refused.
 */
package net.ip12345.whalevpn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServerTest;
import localserver.WhaleApi;

@RunWith(RobolectricTestRunner.class)
public class Sk5VpnServiceTest extends LocalServerTest {
	private SharedPreferences prefs;

	private WhaleApi.Session session(String password) {
		WhaleApi.Session session = new WhaleApi.Session();
		// The id is built from the password, giving session-right and session-wrong in the two
		// tests.
		session.id = "session-" + password;
		session.user = WhaleApi.DEMO_USER;
		session.clientId = "android-test";
		session.node = server.whale.nodes.get(0);
		session.username = "tester";
		session.password = "right";
		server.whale.sessions.put(session.id, session);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit()
				.putString("HOME_HOSTNAME", "127.0.0.1")
				.putString("SSL_PORT", String.valueOf(server.whale.nodePort(session.node)))
				.putString("HOME_USERNAME", "tester")
				.putString("HOME_PASSWORD", password)
				.putString("sk5_session_id", session.id)
				.putString("sk5_client_id", session.clientId)
				.commit();
		return session;
	}

	private final ServiceHost service = new ServiceHost();

	@After
	public void destroyService() {
		service.destroy();
	}

	private void send(String action) {
		// Calls ServiceHost.start directly, so the intent reaches the service at once without
		// deliver().
		service.start(new Intent(RuntimeEnvironment.getApplication(), Sk5VpnService.class).setAction(action));
	}

	@Test
	public void theSessionConnectsReportsItsExitAndClosesQuietlyOnDisconnect() {
		WhaleApi.Session session = session("right");
		send(Sk5VpnServiceKt.ACTION_VPN_CONNECT);
		// Connected means ROOT_STATE is true and the server session holds a socket.
		waitFor(() -> prefs.getBoolean("ROOT_STATE", false) && session.socket != null);
		waitFor(() -> session.node.exitIp.equals(prefs.getString("sk5_exit_ip", "")));
		// The location is stored as province and city separated by a space.
		assertEquals("广东 广州", prefs.getString("sk5_exit_location", ""));

		send(Sk5VpnServiceKt.ACTION_VPN_DISCONNECT);
		// Disconnect makes the service stop itself; deliver() then sees the stop id match the last
		// start id and destroys it.
		waitFor(() -> {
			service.deliver();
			return session.closed && !service.isRunning();
		});
		assertFalse(prefs.getBoolean("ROOT_STATE", true));
		assertEquals("", prefs.getString("ERROR_MESSAGE", ""));
	}

	@Test
	public void aRefusedSessionIsReportedAndRetriedAsSet() {
		session("wrong");
		// One reconnect left with a 1-second interval: the refused retry uses it up, bringing
		// RECONNECTION_LIFE to 0, and the service then stops.
		prefs.edit().putBoolean("RECONNECTION_ENABLED", true).putInt("RECONNECTION_LIFE", 1).putInt("RECONNECTION_INTERVAL", 1).commit();
		send(Sk5VpnServiceKt.ACTION_VPN_CONNECT);
		waitFor(() -> prefs.getInt("RECONNECTION_LIFE", 1) == 0);
		waitFor(() -> {
			service.deliver();
			return !service.isRunning();
		});
		// The refusal leaves the line authentication failure message.
		assertEquals("线路认证失败", prefs.getString("ERROR_MESSAGE", ""));
		// Never connected: the state stays unset, as a fresh install's is.
		assertFalse(prefs.contains("ROOT_STATE"));
	}
}
