/*
 * Drives the whale app's login and connect flow under Robolectric, reaching widgets through view
 * bindings attached to the layout already inside each activity. Every step that hangs on
 * background work is gated by waitFor on something visible: the started ConnectionActivity intent,
 * then the area text leaving its loading placeholder, then the status reading connected together
 * with the IP text. Only the empty-user branch stops early, after passing the bare login screen to
 * Screen.show.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import net.ip12345.whalevpn.activity.ConnectionActivity;
import net.ip12345.whalevpn.activity.LoginActivity;
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding;
import net.ip12345.whalevpn.databinding.ActivityLoginBinding;
import net.ip12345.whalevpn.service.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVpnService;

import localserver.LocalServerTest;

/**
 * Starts the whale app as a user would (README): the login screen; with -Dlogin.user and
 * -Dlogin.password it logs in, presses connect, and shows the connection screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartWhale extends LocalServerTest {
	@Test
	public void start() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String user = System.getProperty("login.user", "");
		if (user.isEmpty()) {
			Screen.show(login, "target/whale-login.png");
			return;
		}
		// The first child of android.R.id.content is the layout the activity set, so bind() wraps
		// the views on screen rather than inflating new ones.
		ActivityLoginBinding form = ActivityLoginBinding.bind(((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0));
		form.usernameInput.setText(user);
		form.passwordInput.setText(System.getProperty("login.password", ""));
		form.loginButton.performClick();
		// A one-element array lets the lambda keep the intent it found, since a captured local
		// must be effectively final.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class, next[0]).setup().get();
		ActivityConnectionBinding views = ActivityConnectionBinding.bind(((ViewGroup) connection.findViewById(android.R.id.content)).getChildAt(0));
		// Waits until the selected-area text is no longer the placeholder "加载中..." ("Loading..."),
		// so connect is pressed only once that text has been filled in.
		waitFor(() -> !"加载中...".equals(views.tvSelectedArea.getText().toString()));
		// The VPN consent is given, as the user does on the system's dialog.
		ShadowVpnService.setPrepareResult(null);
		views.btnConnect.performClick();
		ServiceHost service = new ServiceHost();
		waitFor(() -> {
			// deliver() runs on each poll, inside the condition, so the status texts are rechecked
			// after every call; "已连接" means connected, and the IP text must also contain 203.
			service.deliver();
			return "已连接".equals(views.tvConnectionStatus.getText().toString())
					&& views.tvIpInfo.getText().toString().contains("203.");
		});
		Screen.show(connection, "target/whale-connection.png");
	}
}
