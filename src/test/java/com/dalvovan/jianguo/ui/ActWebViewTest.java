/*
 * Exercises the in-app web screen and the help tab against the local test server. web() unwraps
 * the X5 view to the Android WebView beneath it, so Robolectric's ShadowWebView can report the
 * last loaded URL and return the chrome and web clients the screen installed. The first test feeds
 * those clients a progress value, a title and an .apk link by hand. The others check that the
 * screen finishes when it has no address and that the help tab loads help.html under the server's
 * /www path.
 */
package com.dalvovan.jianguo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.ui.index.ActIndex;
import com.dalvovan.jianguo.ui.index.FmHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class ActWebViewTest extends LocalServerTest {
	/**
	 * The system WebView the X5 view falls back to.
	 */
	private static WebView web(Activity activity) {
		return (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.tbsWebView)).getView();
	}

	@Test
	public void aPageLoadsShowsItsProgressAndTitleAndSendsApksOutside() throws Exception {
		String url = "http://127.0.0.1:" + server.getPort() + "/www/wap/protocol.html";
		// Confirms the server really serves the page before the screen gets the address, so a
		// later failure points at the screen rather than the server.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		// The ActWebView built next has only the default intent, so the address it loads must come
		// from what startAct left behind, not from its launch intent.
		ActWebView.startAct(Robolectric.buildActivity(Activity.class).setup().get(), null, url);
		ActWebView activity = Robolectric.buildActivity(ActWebView.class).setup().get();
		WebView web = web(activity);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(url, shadow.getLastLoadedUrl());

		// The progress bar must be visible at 40 and gone at 100.
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
		shadow.getWebChromeClient().onReceivedTitle(web, "用户协议");
		assertTrue(shows(activity, "用户协议"));

		// Returning true means the WebView does not load the .apk link itself; the screen instead
		// starts an ACTION_VIEW intent carrying the full URL, query included.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/a.apk?v=2"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/a.apk?v=2", intent.getDataString());
	}

	@Test
	public void withoutAnAddressTheScreenCloses() {
		ActWebView activity = Robolectric.buildActivity(ActWebView.class).setup().get();
		// No address was handed over through startAct in this test, so setup alone must make the
		// screen finish.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theHelpTabLoadsTheHelpPageOfTheUsersServer() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		ActIndex index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.changeAct(2);
		assertTrue(index.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof FmHelp);
		// The help address is built from the logged-in user's server, here the local server's host
		// and port.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/www/wap/help.html", shadowOf(web(index)).getLastLoadedUrl());
	}
}
