/*
 * Drives LoginActivity with the demo credentials, waits for the intent it starts and builds
 * ConnectionActivity from that intent. controller, connection and views are left set for
 * subclasses, which read labels through text().
 */
package net.ip12345.whalevpn.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import net.ip12345.whalevpn.databinding.ActivityConnectionBinding;
import net.ip12345.whalevpn.databinding.ActivityLoginBinding;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import localserver.LocalServerTest;
import localserver.WhaleApi;

/**
 * Base of the whale screen tests: logs in as the user does and opens the connection screen it
 * leads to.
 */
public abstract class WhaleTest extends LocalServerTest {
	/**
	 * Set by openConnection and null until it has run.
	 */
	protected ActivityController<ConnectionActivity> controller;
	protected ConnectionActivity connection;
	protected ActivityConnectionBinding views;

	protected void openConnection() {
		openConnection(() -> {
		});
	}

	/**
	 * afterLogin runs between the login and the opening of the connection screen.
	 */
	protected void openConnection(Runnable afterLogin) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ActivityLoginBinding form = ActivityLoginBinding.bind(((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0));
		form.usernameInput.setText(WhaleApi.DEMO_USER);
		form.passwordInput.setText(WhaleApi.DEMO_PASSWORD);
		form.loginButton.performClick();
		Intent[] next = new Intent[1];
		// The one-element array carries the started intent out of the lambda; the wait ends once
		// login has started the next screen.
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		// Runs after login but before the connection screen is created, so server changes made
		// here are seen by the screen's first loads.
		afterLogin.run();
		controller = Robolectric.buildActivity(ConnectionActivity.class, next[0]).setup();
		connection = controller.get();
		// Binding the first content child gives typed access to the screen's views.
		views = ActivityConnectionBinding.bind(((ViewGroup) connection.findViewById(android.R.id.content)).getChildAt(0));
	}

	protected String text(android.widget.TextView view) {
		return view.getText().toString();
	}
}
