package localserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.os.Message;

import com.lt.app.DataHolder;
import com.xy.vpnsdk.bean.ServerInfo;
import com.xy.vpnsdk.net.httpRequest;
import com.xy.vpnsdk.util.ComUtils;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xySetting;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;

import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that talk to the local server: it runs, fresh, on the address of the
 * server.url setting for each test class.
 */
public abstract class LocalServerTest {
	protected static LocalServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new LocalServer(new URL(xySetting.getLookupUrl()).getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Replies still on their way land in the test that asked for them, not in the next one.
	 */
	@After
	public void settle() {
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * The VPN engine's state is static and outlives a test's screens: each test starts with none
	 * listening and no VPN, and with the settings and key store of its own fresh install.
	 */
	@Before
	public void resetVpn() throws ReflectiveOperationException {
		VPNLaunchHelper.stopOpenVpn();
		Field listeners = VpnStatus.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();
		// The SDK keeps the settings of the application it first saw, and DataHolder what screens
		// handed on; each test has its own.
		Field preference = xySetting.class.getDeclaredField("preference");
		preference.setAccessible(true);
		preference.set(xySetting.Instance(), null);
		Field held = DataHolder.class.getDeclaredField("data");
		held.setAccessible(true);
		((Map<?, ?>) held.get(DataHolder.Instance())).clear();
		MemoryKeyStore.install();
	}

	/**
	 * Logs the SDK in as the given user, as the login screen does: server lookup, then login.
	 */
	public static void login(String mobile, String password) {
		Message[] reply = new Message[1];
		httpRequest request = new httpRequest(message -> reply[0] = message);
		request.serverUser(1, mobile, null);
		waitFor(() -> reply[0] != null);
		xySetting.Instance().setServer(JsonHelper.parseObject(ComUtils.formatRequest(reply[0]).data, ServerInfo.class));
		reply[0] = null;
		Map<String, String> form = new HashMap<>();
		form.put("name", mobile);
		form.put("password", password);
		request.login(2, form);
		waitFor(() -> reply[0] != null);
	}

	/**
	 * Runs the main looper until the condition holds; fails after ten seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Taps the centre of the view where it shows on screen, as a finger does: the touch goes to
	 * the window, which hands it to whatever is drawn there. The view must be finger size (48dp
	 * high); one inside a scrolling list is scrolled into sight first.
	 */
	public static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("smaller than a finger", view.getHeight() >= Math.round(48 * view.getResources().getDisplayMetrics().density));
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Whether a view under root shows the text.
	 */
	public static boolean shows(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether the screen, or the dialog shown last, shows the text.
	 */
	public static boolean shows(Activity activity, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return shows(activity.getWindow().getDecorView(), text)
				|| dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
	}
}
