/*
 * Checks the settings screen against the SDK's stored settings. Options are chosen on the select
 * screen it starts with an optKey extra, the cache size is shown and then cleared, and a select
 * screen opened without an option is covered.
 */
package com.dalvovan.jianguo.ui.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovan.jianguo.R;
import com.lt.app.ResHelper;
import com.xy.vpnsdk.xySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class ActSetTest extends LocalServerTest {
	/**
	 * Taps the row at a child index of the shown list, which matches the adapter position only
	 * while the list is scrolled to the top.
	 */
	private static void pick(ActSetSelect select, int position) {
		ListView list = select.findViewById(R.id.listView);
		tap(list.getChildAt(position).findViewById(R.id.container));
	}

	@Test
	public void theOptionsAreChosenOnTheSelectScreenAndStored() {
		ActSet set = Robolectric.buildActivity(ActSet.class).setup().get();
		tap(set.findViewById(R.id.view_con_mode));
		// Robolectric only records the started intent, so the select screen is built from it by
		// hand.
		Intent mode = shadowOf(set).getNextStartedActivity();
		assertEquals("key_con_mode", mode.getStringExtra("optKey"));
		// An area is set before the connection mode is chosen, so the test can show that picking
		// row 1, stored as TCP, leaves the area empty.
		xySetting.Instance().setArea("广东", "广州");
		ActSetSelect select = Robolectric.buildActivity(ActSetSelect.class, mode).setup().get();
		assertTrue(shows(select, ResHelper.getString(R.string.con_mode)));
		pick(select, 1);
		// UDP is just the getString fallback, so TCP here can only have come from the pick.
		assertEquals("TCP", xySetting.Instance().getPreference().getString("key_con_mode", "UDP"));
		assertEquals("", xySetting.Instance().getArea());

		tap(set.findViewById(R.id.view_discon_retry));
		Intent retry = shadowOf(set).getNextStartedActivity();
		ActSetSelect retrySelect = Robolectric.buildActivity(ActSetSelect.class, retry).setup().get();
		// Row 0 of the reconnect option stores -1, and the select screen then shows the
		// limited_time text.
		pick(retrySelect, 0);
		assertEquals("-1", xySetting.Instance().getPreference().getString("key_reconnect_retry", "3"));
		assertTrue(shows(retrySelect, ResHelper.getString(R.string.limited_time)));
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		// An activity built without setup only lends its cache directory; the 2048 bytes written
		// there show as 2048 / 1024 = 2.0KB on the next screen.
		ActSet set = Robolectric.buildActivity(ActSet.class).get();
		try (FileOutputStream out = new FileOutputStream(new File(set.getCacheDir(), "page.bin"))) {
			out.write(new byte[2048]);
		}
		ActSet shown = Robolectric.buildActivity(ActSet.class).setup().get();
		assertEquals("2.0KB", ((TextView) shown.findViewById(R.id.tv_cache)).getText().toString());
		// Clearing empties the directory, and the label is updated at once to 0B.
		tap(shown.findViewById(R.id.view_clear_cache));
		assertEquals("0B", ((TextView) shown.findViewById(R.id.tv_cache)).getText().toString());
	}

	@Test
	public void theSelectScreenNeedsAnOption() {
		// Without the optKey extra the select screen finishes itself at once and toasts error_app.
		ActSetSelect select = Robolectric.buildActivity(ActSetSelect.class).setup().get();
		assertTrue(select.isFinishing());
		assertEquals(ResHelper.getString(R.string.error_app), ShadowToast.getTextOfLatestToast());
	}
}
