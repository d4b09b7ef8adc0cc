/*
 * Checks ActAbout after a demo login: the version line, the about_us title and three links. The
 * agreement and privacy entries start ActWebView and leave their address in DataHolder under
 * ActWebView.webUrl. The official site opens outside the app through an ACTION_VIEW intent. All
 * three addresses are built under the logged-in server's /www path.
 */
package com.dalvovan.jianguo.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.ui.ActWebView;
import com.lt.app.DataHolder;
import com.lt.app.ResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class ActAboutTest extends LocalServerTest {
	@Test
	public void showsTheVersionAndOpensThePagesOfTheUsersServer() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		ActAbout about = Robolectric.buildActivity(ActAbout.class).setup().get();
		String www = "http://127.0.0.1:" + server.getPort() + "/www";
		assertEquals(ResHelper.getString(R.string.version_info, "1.0.0", "2020101611"), ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		assertTrue(shows(about, ResHelper.getString(R.string.about_us)));

		tap(about.findViewById(R.id.view_user_agreement));
		assertEquals(ActWebView.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		assertEquals(www + "/wap/protocol.html", DataHolder.Instance().getData(ActWebView.webUrl));
		tap(about.findViewById(R.id.view_user_private));
		// The started intent is taken off the queue, so the next check sees only the official-site
		// intent.
		shadowOf(about).getNextStartedActivity();
		assertEquals(www + "/wap/privacy-protocol.html", DataHolder.Instance().getData(ActWebView.webUrl));
		tap(about.findViewById(R.id.view_official_web));
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(www + "/user/index.html", site.getDataString());
	}
}
