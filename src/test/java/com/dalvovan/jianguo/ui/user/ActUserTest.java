/*
 * Checks the account screen of the logged-in demo user: the VIP level, phone, registration date
 * and a connection count of 2, plus the two change links.
 */
package com.dalvovan.jianguo.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.ui.fm.FmResetPwd;
import com.lt.app.ResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class ActUserTest extends LocalServerTest {
	@Test
	public void showsTheAccountAndOpensThePasswordReset() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		ActUser user = Robolectric.buildActivity(ActUser.class).setup().get();
		// The account loads from the server, so the test waits for the VIP text; the registration
		// date in the local server's data is today.
		waitFor(() -> ResHelper.getString(R.string.vip_user).equals(((TextView) user.findViewById(R.id.tv_vip_level)).getText().toString()));
		assertEquals(JianguoApi.DEMO_MOBILE, ((TextView) user.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals(LocalDate.now().toString(), ((TextView) user.findViewById(R.id.tv_reg_time)).getText().toString());
		assertEquals("2", ((TextView) user.findViewById(R.id.tv_max_con)).getText().toString());
		tap(user.findViewById(R.id.tv_change_pwd));
		// Password reset is a fragment in ActFm, named by the fragment extra; the other change
		// link shows the building text.
		assertEquals(FmResetPwd.class.getName(), shadowOf(user).getNextStartedActivity().getStringExtra("fragment"));
		tap(user.findViewById(R.id.tv_change));
		assertTrue(shows(user, ResHelper.getString(R.string.building)));
	}
}
