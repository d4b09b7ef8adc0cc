/*
 * Walks the app's screens by hand under Robolectric, which does not launch activities on its own.
 * Each activity is built from the intent its predecessor recorded as started, and each screen
 * reached is passed to Screen.show with a PNG path under target. The login.user property picks the
 * branch: empty stops at the login screen, otherwise the form is filled and submitted before the
 * main screen is shown.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.ui.ActSplash;
import com.dalvovan.jianguo.ui.index.ActIndex;
import com.dalvovan.jianguo.ui.user.ActLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import localserver.LocalServerTest;

/**
 * Starts the jianguo app as a user would (README): the splash, the main screen, the login when
 * nobody is logged in; with -Dlogin.user and -Dlogin.password it logs in and shows the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartJianguo extends LocalServerTest {
	@Test
	public void start() throws Exception {
		ActSplash splash = Robolectric.buildActivity(ActSplash.class).setup().get();
		Screen.show(splash, "target/jianguo-splash.png");
		// The splash starts its next activity from main-looper work, and idling two seconds of
		// Robolectric's clock runs any task posted with a delay of up to that length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<ActIndex> index = Robolectric.buildActivity(ActIndex.class, next).setup();
		// This is null when the index screen started nothing, and the code then skips the login
		// branch entirely.
		Intent login = shadowOf(index.get()).getNextStartedActivity();
		String user = System.getProperty("login.user", "");
		if (login != null) {
			ActLogin screen = Robolectric.buildActivity(ActLogin.class, login).setup().get();
			if (user.isEmpty()) {
				Screen.show(screen, "target/jianguo-login.png");
				return;
			}
			((EditText) screen.findViewById(R.id.et_phone)).setText(user);
			((EditText) screen.findViewById(R.id.et_key)).setText(System.getProperty("login.password", ""));
			screen.findViewById(R.id.bt_operate).performClick();
			waitFor(screen::isFinishing);
			// Replays the index's pause and resume callbacks after the login screen finishes.
			index.pause().resume();
		}
		// A fixed 1.5-second wall-clock wait, expressed as a deadline that the condition given to
		// waitFor compares against.
		long settled = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > settled);
		Screen.show(index.get(), "target/jianguo-index.png");
	}
}
