/*
 * Covers session expiry. After a demo login, the server's session table is cleared so that
 * ActUser's next request fails. That failure must start ActLogin and clear the login flag in
 * xySetting. A second test posts an expiry status message straight to ActLogin and expects its
 * text to be shown without a new login screen being started.
 */
package com.dalvovan.jianguo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvovan.jianguo.ui.user.ActLogin;
import com.dalvovan.jianguo.ui.user.ActUser;
import com.xy.vpnsdk.xySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest extends LocalServerTest {
	@Test
	public void anExpiredSessionOpensTheLoginScreen() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		server.jianguo.sessions.clear();
		ActUser user = Robolectric.buildActivity(ActUser.class).setup().get();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, because a lambda can
		// only capture effectively final locals.
		waitFor(() -> (next[0] = shadowOf(user).getNextStartedActivity()) != null);
		assertEquals(ActLogin.class.getName(), next[0].getComponent().getClassName());
		assertFalse(xySetting.Instance().isLogin());
	}

	@Test
	public void theLoginScreenItselfIsNotSentToLogin() {
		ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
		login.sendMessage(android.os.Message.obtain(null, 10001, "{\"status\":-9,\"msg\":\"登录已过期\"}"));
		waitFor(() -> LocalServerTest.shows(login, "登录已过期"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
