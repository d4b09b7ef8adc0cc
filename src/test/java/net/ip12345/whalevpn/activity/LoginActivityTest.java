/*
 * Robolectric tests of LoginActivity against the local server: a successful login, remembering the
 * account or the password, empty fields, the password toggle and privacy link, and a wrong
 * password. open() builds a fresh activity and binds its layout, so calling it a second time in a
 * test shows what the screen restores from login_prefs. A successful login is detected through the
 * next started activity, which must be ConnectionActivity carrying account and password extras.
 */
package net.ip12345.whalevpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import net.ip12345.whalevpn.R;
import net.ip12345.whalevpn.databinding.ActivityLoginBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServerTest;
import localserver.WhaleApi;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends LocalServerTest {
	private LoginActivity login;
	private ActivityLoginBinding views;

	private void open() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Binds the first child of the content view, the inflated login layout, so the tests can
		// reach its views.
		views = ActivityLoginBinding.bind(((android.view.ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void loginOpensTheFirstAccountAndRemembersIt() {
		open();
		views.usernameInput.setText(WhaleApi.DEMO_USER);
		views.passwordInput.setText(WhaleApi.DEMO_PASSWORD);
		views.rememberAccountCheck.setChecked(true);
		views.loginButton.performClick();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda pass the started intent out of the wait.
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(ConnectionActivity.class.getName(), next[0].getComponent().getClassName());
		// The extras must be exactly sk5-whale and sk5pass, and the stored login_token must equal
		// the server's token for the user.
		assertEquals("sk5-whale", next[0].getStringExtra("extra_account"));
		assertEquals("sk5pass", next[0].getStringExtra("extra_password"));
		assertEquals(server.whale.users.get(WhaleApi.DEMO_USER).token,
				login.getSharedPreferences("login_prefs", Activity.MODE_PRIVATE).getString("login_token", ""));

		// With only the account remembered, the reopened screen fills the username and leaves the
		// password empty.
		open();
		assertEquals(WhaleApi.DEMO_USER, views.usernameInput.getText().toString());
		assertEquals("", views.passwordInput.getText().toString());
	}

	@Test
	public void aRememberedPasswordIsKeptSealed() {
		open();
		views.usernameInput.setText(WhaleApi.DEMO_USER);
		views.passwordInput.setText(WhaleApi.DEMO_PASSWORD);
		views.rememberPasswordCheck.setChecked(true);
		views.loginButton.performClick();
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		String saved = login.getSharedPreferences("login_prefs", Activity.MODE_PRIVATE).getString("password", "");
		// The stored password must be non-empty and must not contain the plain text, yet reopening
		// fills it back in, so it is kept in a reversible sealed form.
		assertFalse(saved.isEmpty() || saved.contains(WhaleApi.DEMO_PASSWORD));

		open();
		assertEquals(WhaleApi.DEMO_PASSWORD, views.passwordInput.getText().toString());
	}

	@Test
	public void emptyFieldsAreRefusedAndTheToggleShowsThePassword() {
		open();
		views.loginButton.performClick();
		// The empty form is answered with a showing dialog that carries the expected text.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\u7490\ufe40\u5f7f\u7035\u55d9\u721c\u6d93\u5d88\u5158\u6d93\u8679\u2516"));
		ShadowDialog.getLatestDialog().dismiss();
		tap(views.btnTogglePassword);
		// After the toggle the field uses the visible-password input type.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, views.passwordInput.getInputType());
		tap(views.tvPrivacyPolicy);
		Intent privacy = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		// The privacy link is built on the local server's port.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/privacy.php", privacy.getDataString());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		open();
		views.usernameInput.setText(WhaleApi.DEMO_USER);
		views.passwordInput.setText("nope");
		views.loginButton.performClick();
		// The server's error text appears in a dialog and the screen stays open.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "用户名或密码错误"));
		assertFalse(login.isFinishing());
	}
}
