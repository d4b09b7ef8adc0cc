/*
 * Registers a new number through the register screen and the local server. Sliding the bar brings
 * a picture code whose ticket answer is read from the server, then the SMS code, the passwords and
 * the agreement box follow. A number already taken is refused right after the slide.
 */
package com.dalvovan.jianguo.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dalvovan.jianguo.R;
import com.lt.app.ResHelper;
import com.lt.widget.view.VerifiSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class ActRegTest extends LocalServerTest {
	private ActReg reg;

	private void type(int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	/**
	 * Builds the screen, types the phone and drags the bar from x 5 to its full width. The bar is
	 * drawn once, as VerifiSeekBarTest does after its moves, and a height of at least 1 keeps
	 * Bitmap.createBitmap from rejecting a zero size.
	 */
	private void slide(String phone) {
		reg = Robolectric.buildActivity(ActReg.class).setup().get();
		type(R.id.et_phone, phone);
		VerifiSeekBar bar = reg.findViewById(R.id.vsb_code);
		long now = SystemClock.uptimeMillis();
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth(), 5, 0));
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void slidePictureCodeSmsCodeThenRegister() {
		String phone = "13700000000";
		slide(phone);
		// The slide brings up a dialog, and the test goes on once the latest dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		String[] ticket = new String[1];
		// The server keeps each ticket as an array of phone then code; the one-element array
		// carries the matching code out of the lambda.
		waitFor(() -> (ticket[0] = server.jianguo.tickets.values().stream().filter(t -> t[0].equals(phone)).map(t -> t[1]).findFirst().orElse(null)) != null);
		type(R.id.et_vc, ticket[0]);
		tap(reg.findViewById(R.id.tv_get_sms));
		waitFor(() -> server.jianguo.smsCodes.containsKey(phone));
		type(R.id.et_key, server.jianguo.smsCodes.get(phone));
		type(R.id.et_pwd, "pass123");
		type(R.id.et_pwd_c, "pass123");
		// Registering before the agreement box is ticked is stopped on the screen with the request
		// to agree.
		tap(reg.findViewById(R.id.bt_operate));
		assertTrue(shows(reg, "请先阅读并同意用户协议"));
		tap(reg.findViewById(R.id.view_check));
		tap(reg.findViewById(R.id.bt_operate));
		// A finishing screen means registration went through, and the server now holds the user
		// with the typed password.
		waitFor(reg::isFinishing);
		assertNotNull(server.jianguo.users.get(phone));
		assertEquals("pass123", server.jianguo.users.get(phone).password);
	}

	@Test
	public void aNumberThatIsTakenIsRefused() {
		slide(JianguoApi.DEMO_MOBILE);
		waitFor(() -> shows(reg, ResHelper.getString(R.string.mobile_exist)));
	}
}
