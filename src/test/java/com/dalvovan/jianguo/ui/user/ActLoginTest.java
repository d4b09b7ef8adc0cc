/*
 * Drives the login screen against the local server. A good login finishes the screen and keeps the
 * session, the button waits for both fields, and a bad password is refused either by the screen
 * itself or by the server.
 */
package com.dalvovan.jianguo.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvovan.jianguo.R;
import com.lt.app.ResHelper;
import com.xy.vpnsdk.bean.UserSave;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.Button;
import android.widget.EditText;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class ActLoginTest extends LocalServerTest {
	private ActLogin login;

	/**
	 * Builds a fresh login screen on each call and fills both fields, replacing the login field.
	 */
	private void type(String phone, String password) {
		login = Robolectric.buildActivity(ActLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_key)).setText(password);
	}

	@Test
	public void loginKeepsTheSessionAndRemembersThePassword() {
		type(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		tap(login.findViewById(R.id.bt_operate));
		// The stored user entry names the user but does not contain the password text, yet a new
		// login screen fills the password back in, so the password is kept somewhere other than as
		// plain text in that entry.
		waitFor(login::isFinishing);
		assertTrue(xySetting.Instance().isLogin());
		String saved = xySetting.Instance().getPreference().getString("key_save_user");
		assertEquals(JianguoApi.DEMO_MOBILE, JsonHelper.parseObject(saved, UserSave.class).username);
		assertFalse(saved.contains(JianguoApi.DEMO_PASSWORD));

		ActLogin again = Robolectric.buildActivity(ActLogin.class).setup().get();
		assertEquals(JianguoApi.DEMO_PASSWORD, ((EditText) again.findViewById(R.id.et_key)).getText().toString());
	}

	@Test
	public void theButtonWaitsForBothFieldsAndABadPasswordIsRefused() {
		// The button stays disabled while the password is empty, and any text enables it, even
		// text with a space.
		type(JianguoApi.DEMO_MOBILE, "");
		assertFalse(login.findViewById(R.id.bt_operate).isEnabled());
		((EditText) login.findViewById(R.id.et_key)).setText("a b");
		Button button = login.findViewById(R.id.bt_operate);
		assertTrue(button.isEnabled());
		// The pwd_hint refusal is checked at once, with no waiting and no login, so the screen
		// rejects this password itself.
		button.performClick();
		assertTrue(shows(login, ResHelper.getString(R.string.pwd_hint)));
		assertFalse(xySetting.Instance().isLogin());
	}

	@Test
	public void theServersRefusalIsShown() {
		type(JianguoApi.DEMO_MOBILE, "wrong123");
		tap(login.findViewById(R.id.bt_operate));
		// The server's refusal text is shown and the screen stays open, still logged out.
		waitFor(() -> shows(login, "用户名或密码错误"));
		assertFalse(login.isFinishing());
		assertFalse(xySetting.Instance().isLogin());
	}
}
