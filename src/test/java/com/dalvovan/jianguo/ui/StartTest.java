/*
 * Walks through app start. ActSplash must start ActIndex only after two seconds of main-looper
 * time. ActIndex, opened with that intent and no login, must then start ActLogin exactly once. The
 * controller's lifecycle calls then act out leaving and returning to the app, after which ActIndex
 * asks for a login again.
 */
package com.dalvovan.jianguo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvovan.jianguo.ui.index.ActIndex;
import com.dalvovan.jianguo.ui.user.ActLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends LocalServerTest {
	@Test
	public void splashLeadsToTheIndexWhichAsksForALogin() {
		ActSplash splash = Robolectric.buildActivity(ActSplash.class).setup().get();
		// Idling 1900 ms and then another 100 ms brackets the splash delay: nothing has started at
		// 1900 ms, and ActIndex has started by 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActIndex.class.getName(), next.getComponent().getClassName());

		ActivityController<ActIndex> controller = Robolectric.buildActivity(ActIndex.class, next).setup();
		ActIndex index = controller.get();
		assertEquals(ActLogin.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		// A second null shows that setup started the login screen only once.
		assertNull(shadowOf(index).getNextStartedActivity());

		// Back on the login screen leaves for the home screen; back in the app, it asks again.
		controller.pause().stop().restart().start().resume();
		assertEquals(ActLogin.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}
}
