/*
 * Drives the area picker against the local test server after a demo login. open() builds ActArea,
 * keeps its province and city lists, and waits until the province adapter has rows. Each test
 * picks a province by tapping the tv view of a visible row, picks a city with performItemClick and
 * confirms with tv_sure. It then reads the saved area back from xySetting, and in static mode also
 * the connect mode from xyOpenSdk. Other tests cover the refusal when no city is chosen and the
 * expanding AdapterArea row.
 */
package com.dalvovan.jianguo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.adapter.AdapterArea;
import com.dalvovan.jianguo.adapter.AdapterCity;
import com.dalvovan.jianguo.adapter.AdapterProvince;
import com.lt.app.ResHelper;
import com.xy.vpnsdk.xyOpenSdk;
import com.xy.vpnsdk.xySetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.JianguoApi;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class ActAreaTest extends LocalServerTest {
	private ActArea area;
	private ListView provinces;
	private ListView cities;

	@Before
	public void open() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		area = Robolectric.buildActivity(ActArea.class).setup().get();
		provinces = area.findViewById(R.id.lv_p);
		cities = area.findViewById(R.id.lv_c);
		// The positional taps and getChildAt calls that follow need at least one province row to
		// exist, so setup waits for the adapter to be filled.
		waitFor(() -> provinces.getAdapter().getCount() > 0);
	}

	private void pickProvince(int position) {
		// getChildAt indexes visible children, so this matches the adapter position only while the
		// first row is on screen.
		tap(provinces.getChildAt(position).findViewById(R.id.tv));
	}

	@Test
	public void nationwideRandomComesFirstAndACityIsSaved() {
		assertEquals("全国随机", ((AdapterProvince) provinces.getAdapter()).getData(0).province);
		assertEquals(3, provinces.getAdapter().getCount());
		pickProvince(1);
		AdapterCity adapter = (AdapterCity) cities.getAdapter();
		assertEquals(ResHelper.getString(R.string.province_random), adapter.getData(0));
		assertEquals("广州", adapter.getData(1));
		// Position 1 is the named city, just after the random-city entry at position 0 that was
		// checked above.
		cities.performItemClick(null, 1, 0);
		tap(area.findViewById(R.id.tv_sure));
		assertTrue(area.isFinishing());
		assertEquals("广东", xySetting.Instance().getAreaProvince());
		assertEquals("广州", xySetting.Instance().getAreaCity());
	}

	@Test
	public void staticModeLoadsItsAreasAndIsSavedOnConfirm() {
		tap(area.findViewById(R.id.tv_ip_static));
		waitFor(() -> "北京".equals(((AdapterProvince) provinces.getAdapter()).getData(1).province));
		pickProvince(2);
		cities.performItemClick(null, 0, 0);
		tap(area.findViewById(R.id.tv_sure));
		// Here city position 0 is picked, and the saved city comes out as an empty string while
		// the province is still stored.
		assertEquals(32, xyOpenSdk.getInstance().getConnectMode());
		assertEquals("上海", xySetting.Instance().getAreaProvince());
		assertEquals("", xySetting.Instance().getAreaCity());
	}

	@Test
	public void noCityChosenIsRefused() {
		pickProvince(1);
		tap(area.findViewById(R.id.tv_sure));
		assertFalse(area.isFinishing());
		assertTrue(shows(area, ResHelper.getString(R.string.no_area_selected)));
	}

	@Test
	public void anOpenedProvinceListsItsCitiesAndAnEmptyListLeavesNoRows() {
		// The ArrayList copy gives setData a mutable list, since List.of returns an immutable one;
		// the adapter holds a single row made from province entry 1.
		AdapterArea rows = new AdapterArea(null);
		rows.setData(new ArrayList<>(List.of(((AdapterProvince) provinces.getAdapter()).getData(1))));
		View row = rows.getView(0, null, provinces);
		row.findViewById(R.id.container).performClick();
		// The row is fetched again with the old view passed as convertView, so the state changed
		// by the click is bound onto the view before the nested list is checked.
		row = rows.getView(0, row, provinces);
		ListView nested = row.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, nested.getVisibility());
		assertEquals("广州", ((AdapterCity) nested.getAdapter()).getData(1));

		((AdapterProvince) provinces.getAdapter()).setData(new ArrayList<>());
		// Idling the main looper for 100 ms lets the list lay itself out again after setData,
		// before its children are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, provinces.getChildCount());
	}
}
