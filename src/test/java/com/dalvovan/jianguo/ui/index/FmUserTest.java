/*
 * Checks the user tab of ActIndex, tab 3, after a demo login. started() taps a view and returns
 * the class name of the activity it started, with the fragment extra appended after a slash when
 * there is one, so ActFm entries name their page. The tests check the shown account, remaining
 * time and version, and where each entry leads. They also check that logging out through the
 * dialog's left button clears the login and opens ActLogin, and that the upgrade check offers a
 * download only once the server's latest version is set to a newer one.
 */
package com.dalvovan.jianguo.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.ui.fm.ActFm;
import com.dalvovan.jianguo.ui.info.ActAbout;
import com.dalvovan.jianguo.ui.set.ActSet;
import com.dalvovan.jianguo.ui.user.ActLogin;
import com.dalvovan.jianguo.ui.user.ActRechargeHistory;
import com.dalvovan.jianguo.ui.user.ActServices;
import com.dalvovan.jianguo.ui.user.ActUser;
import com.lt.app.ResHelper;
import com.xy.vpnsdk.xySetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class FmUserTest extends LocalServerTest {
	private ActIndex index;

	@Before
	public void open() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.changeAct(3);
	}

	private String started(int id) {
		tap(index.findViewById(id));
		Intent intent = shadowOf(index).getNextStartedActivity();
		// For example, tapping view_device yields ActFm's name followed by
		// "/com.dalvovan.jianguo.ui.fm.FmOnlineClient"; an intent without the extra gives just the
		// class name.
		return intent.getComponent().getClassName() + (intent.hasExtra("fragment") ? "/" + intent.getStringExtra("fragment") : "");
	}

	@Test
	public void showsTheUserAndOpensEveryEntry() {
		// The remaining-time text must begin with the 29-day figure expected for the demo account.
		waitFor(() -> ((TextView) index.findViewById(R.id.tv_time)).getText().toString().startsWith("剩余时间：29天"));
		assertEquals(JianguoApi.DEMO_MOBILE, ((TextView) index.findViewById(R.id.tv_user)).getText().toString());
		// version_info is formatted with a version name and a build code, and both must equal the
		// values given here.
		assertEquals(ResHelper.getString(R.string.version_info, "1.0.0", "2020101611"), ((TextView) index.findViewById(R.id.tv_version)).getText().toString());
		assertEquals(ActServices.class.getName(), started(R.id.view_my_service));
		assertEquals(ActServices.class.getName(), started(R.id.tv_renew));
		assertEquals(ActRechargeHistory.class.getName(), started(R.id.view_buy_history));
		assertEquals(ActUser.class.getName(), started(R.id.view_my));
		assertEquals(ActSet.class.getName(), started(R.id.view_set));
		assertEquals(ActAbout.class.getName(), started(R.id.view_about));
		assertEquals(ActFm.class.getName() + "/com.dalvovan.jianguo.ui.fm.FmOnlineClient", started(R.id.view_device));
		assertEquals(ActFm.class.getName() + "/com.dalvovan.jianguo.ui.fm.FmKefu", started(R.id.view_user_kefu));
		assertEquals(ActFm.class.getName() + "/com.dalvovan.jianguo.ui.fm.FmFeedback", started(R.id.view_user_feedback));
		// The system-message entry starts nothing and only shows the please_expect text.
		tap(index.findViewById(R.id.view_system_msg));
		assertTrue(shows(index, ResHelper.getString(R.string.please_expect)));
		// tv_recharge switches the tab to FmMall in place instead of starting an activity.
		tap(index.findViewById(R.id.tv_recharge));
		assertTrue(index.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof FmMall);
	}

	@Test
	public void logoutAfterConfirmingEndsTheSession() {
		tap(index.findViewById(R.id.view_logout));
		// view_left is the button that confirms the logout here.
		ShadowDialog.getLatestDialog().findViewById(R.id.view_left).performClick();
		assertFalse(xySetting.Instance().isLogin());
		assertEquals(ActLogin.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theUpgradeCheckOffersOnlyANewerVersion() {
		tap(index.findViewById(R.id.view_upgrade));
		// With the server's default latest version the check reports being up to date; after
		// latestVersion is set to 1.2.0 it offers that version.
		waitFor(() -> shows(index, "已是最新版本"));
		server.jianguo.latestVersion = "1.2.0";
		tap(index.findViewById(R.id.view_upgrade));
		waitFor(() -> shows(index, "发现新版本 1.2.0"));
		// The right button accepts the offer, which must start an ACTION_VIEW intent for an
		// address ending in /jianguo.apk.
		ShadowDialog.getLatestDialog().findViewById(R.id.view_right).performClick();
		Intent intent = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().endsWith("/jianguo.apk"));
	}
}
