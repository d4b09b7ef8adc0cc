/*
 * Checks the product list in the mall tab of ActIndex. row() scrolls the list to a position and
 * idles the looper before taking the child, because getChildAt only counts laid-out children from
 * the first visible one. Tapping row 0 must show the first-buy refusal text and start nothing,
 * while row 1 starts ActProduct with product 2 in DataHolder. The second test stops the server and
 * resumes the activity so that the refreshed replies fail and the promotion image hides, and row 0
 * must still be refused.
 */
package com.dalvovan.jianguo.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.ui.product.ActProduct;
import com.lt.app.DataHolder;
import com.xy.vpnsdk.bean.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import localserver.JianguoApi;
import localserver.LocalServer;
import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class FmMallTest extends LocalServerTest {
	/**
	 * The list's row at the position, scrolled into sight as a user scrolls to it.
	 */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Subtracting the first visible position turns an adapter position into a child index; for
		// example, position 2 with row 1 at the top is child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void productsAndPromotionShowAndTheFirstBuyProductIsKeptForNewUsers() {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		ActIndex index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.changeAct(1);
		ListView list = index.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 3 && index.findViewById(R.id.iv_ad).getVisibility() == View.VISIBLE);
		// After the list and image appear, 500 ms of wall-clock time pass before any row is
		// tapped.
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled);

		tap(row(list, 0).findViewById(R.id.container));
		assertTrue(shows(index, "该套餐用户首次购买专享，请选择其他套餐购买"));
		assertNull(shadowOf(index).getNextStartedActivity());

		tap(row(list, 1).findViewById(R.id.container));
		assertEquals(ActProduct.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, ((ProductInfo) DataHolder.Instance().getData(ActProduct.KEY)).getProductID());
	}

	@Test
	public void aFailedFirstBuyReplyStillKeepsTheFirstBuyProduct() throws Exception {
		login(JianguoApi.DEMO_MOBILE, JianguoApi.DEMO_PASSWORD);
		ActivityController<ActIndex> controller = Robolectric.buildActivity(ActIndex.class).setup();
		ActIndex index = controller.get();
		index.changeAct(1);
		ListView list = index.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 3 && index.findViewById(R.id.iv_ad).getVisibility() == View.VISIBLE);
		int port = server.getPort();
		server.stop();
		try {
			// Pausing and resuming makes the screen ask the stopped server again, and the image
			// must then turn GONE.
			controller.pause().resume();
			waitFor(() -> index.findViewById(R.id.iv_ad).getVisibility() == View.GONE);
			long settled = System.currentTimeMillis() + 500;
			waitFor(() -> System.currentTimeMillis() > settled);
			tap(row(list, 0).findViewById(R.id.container));
			assertTrue(shows(index, "该套餐用户首次购买专享，请选择其他套餐购买"));
		} finally {
			// A new server is started on the same port in finally, so the code that runs
			// afterwards still finds a server there.
			server = new LocalServer(port);
		}
	}
}
