/*
 * Robolectric test of registering from the login screen: it opens RegisterActivity from the
 * register button's intent, submits a wrong captcha and then the right one, and checks that the
 * new user reaches the server and that the login form is filled from the result.
 */
package net.ip12345.whalevpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import net.ip12345.whalevpn.databinding.ActivityLoginBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends LocalServerTest {
	@Test
	public void aNewAccountGoesBackToTheLoginFilledIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ActivityLoginBinding form = ActivityLoginBinding.bind(((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0));
		form.registerButton.performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
		// Waits until the server has issued a captcha and the image has been drawn.
		waitFor(() -> !server.whale.captchas.isEmpty() && register.captchaImage.getDrawable() != null);
		register.usernameInput.setText("newwhale");
		register.passwordInput.setText("secret99");
		register.captchaInput.setText("x");
		// The drawable from before the submit is kept to detect the new picture after the refusal.
		Object firstImage = register.captchaImage.getDrawable();
		register.registerButton.performClick();
		waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(register.isFinishing());

		// A refused code brings a new picture.
		waitFor(() -> register.captchaImage.getDrawable() != firstImage);
		// The first value in the server's captcha map is entered as the code.
		register.captchaInput.setText(server.whale.captchas.values().iterator().next());
		register.registerButton.performClick();
		waitFor(register::isFinishing);
		assertTrue(server.whale.users.containsKey("newwhale"));
		// The register result is handed to the login screen by hand, which fills both fields from
		// it.
		shadowOf(login).receiveResult(open, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertEquals("newwhale", form.usernameInput.getText().toString());
		assertEquals("secret99", form.passwordInput.getText().toString());
	}
}
