/*
 * Runs the password-reset page inside ActFm against the local server. open() types the phone
 * number and taps v_code. The test then waits for the latest dialog to close, reads the code the
 * server stored in its tickets, asks for an SMS code and types it in along with a new password. A
 * mismatched confirmation must be refused before the matching one changes the stored password. An
 * unregistered number is refused with the mobile_not_exist text.
 */
package com.dalvovan.jianguo.ui.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dalvovan.jianguo.R;
import com.lt.app.ResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class FmResetPwdTest extends LocalServerTest {
	private ActFm page;

	private void type(int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private void open(String phone) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActFm.class).putExtra("fragment", FmResetPwd.class.getName());
		page = Robolectric.buildActivity(ActFm.class, intent).setup().get();
		type(R.id.et_phone, phone);
		tap(page.findViewById(R.id.v_code));
	}

	@Test
	public void aRegisteredNumberGetsANewPassword() {
		open(JianguoApi.DEMO_MOBILE);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		String[] code = new String[1];
		// Each ticket value is an array whose second element is the code typed into et_vc; the
		// first ticket found is used.
		waitFor(() -> (code[0] = server.jianguo.tickets.values().stream().map(t -> t[1]).findFirst().orElse(null)) != null);
		type(R.id.et_vc, code[0]);
		tap(page.findViewById(R.id.tv_get_sms));
		waitFor(() -> server.jianguo.smsCodes.containsKey(JianguoApi.DEMO_MOBILE));
		type(R.id.et_key, server.jianguo.smsCodes.get(JianguoApi.DEMO_MOBILE));
		type(R.id.et_pwd, "new1234");
		// The confirmation differs by one character, so the first submit must be refused and leave
		// the page open.
		type(R.id.et_pwd_c, "new1235");
		tap(page.findViewById(R.id.bt_operate));
		assertTrue(shows(page, "两次输入的密码不一致"));
		type(R.id.et_pwd_c, "new1234");
		tap(page.findViewById(R.id.bt_operate));
		waitFor(page::isFinishing);
		assertEquals("new1234", server.jianguo.users.get(JianguoApi.DEMO_MOBILE).password);
	}

	@Test
	public void anUnknownNumberIsRefused() {
		open("13900000009");
		waitFor(() -> shows(page, ResHelper.getString(R.string.mobile_not_exist)));
	}
}
