/*
 * Opens ActFm pages after a demo login, choosing each page by putting a fragment class name in the
 * intent's fragment extra. The online-devices test registers a VPN session on the server and holds
 * a socket signed in with it, so the page sees one device in use. The feedback test checks that
 * empty text is refused and that sent text reaches the user's record. The customer-service test
 * checks the loaded address, the shown title and that the web view was laid out.
 */
package com.dalvovan.jianguo.ui.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovan.jianguo.R;
import com.lt.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class ActFmPagesTest extends LocalServerTest {
	@Before
	public void signIn() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
	}

	private static ActFm open(Class<?> page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActFm.class).putExtra("fragment", page.getName());
		return Robolectric.buildActivity(ActFm.class, intent).setup().get();
	}

	@Test
	public void onlineDevicesShowTheCountsAndTheList() throws Exception {
		JianguoApi.VpnSession session = new JianguoApi.VpnSession();
		session.vpsid = "V1";
		session.mobile = JianguoApi.DEMO_MOBILE;
		session.username = "u1";
		session.password = "p1";
		// The session is keyed by its vpsid; its username and password are the ones the socket
		// below sends.
		server.jianguo.vpnSessions.put(session.vpsid, session);
		try (Socket socket = new Socket("127.0.0.1", server.jianguo.vpnPort())) {
			OutputStream out = socket.getOutputStream();
			// The credentials go as two newline-ended lines, and the one-byte read blocks until
			// the server answers, before the page is opened.
			out.write("u1\np1\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			socket.getInputStream().read();
			// The page is opened inside the try block, so the socket, and with it the online
			// device, stays open while the counts are checked.
			ActFm page = open(FmOnlineClient.class);
			ListView list = ((PullToRefreshListView) page.findViewById(R.id.refreshListView)).getRefreshableView();
			waitFor(() -> list.getAdapter().getCount() == 1 && "1".equals(((TextView) page.findViewById(R.id.tv_device_use)).getText().toString()));
			// The device limit expected for the demo user is 2, shown beside the 1 in use.
			assertEquals("2", ((TextView) page.findViewById(R.id.tv_device_max)).getText().toString());
			assertTrue(shows(page, "在线设备"));
		}
	}

	@Test
	public void feedbackIsSentButNotWhenEmpty() {
		ActFm page = open(FmFeedback.class);
		tap(page.findViewById(R.id.bt_operate));
		assertTrue(shows(page, "请输入反馈内容"));
		((EditText) page.findViewById(R.id.et_des)).setText("连接很稳定");
		tap(page.findViewById(R.id.bt_operate));
		waitFor(page::isFinishing);
		assertEquals("连接很稳定", server.jianguo.users.get(JianguoApi.DEMO_MOBILE).feedback.get(0));
	}

	@Test
	public void customerServiceLoadsItsPage() {
		ActFm page = open(FmKefu.class);
		WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.tbsWebView)).getView();
		assertEquals("http://127.0.0.1:" + server.getPort() + "/www/wap/kefu.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(shows(page, "在线客服"));
		// The other tab's title must be absent, so this page shows its own title.
		assertFalse(shows(page, "帮助中心"));
		// A positive height shows the web view was given room in this page's layout.
		assertTrue(page.findViewById(R.id.tbsWebView).getHeight() > 0);
	}
}
