/*
 * Drives the slide-to-verify bar with raw touches and draws it into bitmaps. A drag past the end
 * followed by a release completes exactly once, while a release halfway snaps back without
 * completing. Native graphics mode makes the pixel colours read back real.
 */
package com.lt.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.lt.widget.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifiSeekBarTest {
	private static final int WIDTH = 600;
	private VerifiSeekBar bar;
	private int completed;

	/**
	 * The bar is measured and laid out at exactly 600 × 100 so touch x values map straight onto
	 * its width; the listener only counts completions.
	 */
	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		bar = new VerifiSeekBar(activity);
		parent.addView(bar);
		activity.setContentView(parent);
		bar.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, WIDTH, 100);
		bar.setOnSeekbarCompleListenner(new VerifiSeekBar.OnSeekbarCompleListenner() {
			@Override
			public void comple() {
				completed++;
			}

			@Override
			public void uncomple() {
			}
		});
	}

	/**
	 * Sends a touch at x, with y fixed at 10, straight to the bar rather than through the window.
	 */
	private void touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		bar.onTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	private Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, 100, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void dragToTheEndCompletesOnce() {
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 300);
		// At 300, halfway, nothing has completed. The next move to 650 is past the 600-pixel
		// width, and after the release at 600 and a draw there is exactly one completion, with
		// over set.
		draw();
		assertEquals(0, completed);
		touch(MotionEvent.ACTION_MOVE, WIDTH + 50);
		draw();
		touch(MotionEvent.ACTION_UP, WIDTH);
		draw();
		assertEquals(1, completed);
		assertTrue(bar.over);
	}

	@Test
	public void releaseBeforeTheEndSnapsBack() {
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 400);
		// With the finger at x 400 the track at x 200 is drawn green1; after the release the same
		// pixel is Light_gray, so the fill went back.
		int green = ContextCompat.getColor(bar.getContext(), R.color.green1);
		assertEquals(green, draw().getPixel(200, 15));
		touch(MotionEvent.ACTION_UP, 400);
		assertEquals(ContextCompat.getColor(bar.getContext(), R.color.Light_gray), draw().getPixel(200, 15));
		assertEquals(0, completed);
		assertFalse(bar.over);
	}
}
