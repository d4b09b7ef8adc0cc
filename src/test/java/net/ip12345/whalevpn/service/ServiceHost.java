package net.ip12345.whalevpn.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs Sk5VpnService as the system does: one instance receives every start intent, and it is
 * destroyed once it stops itself with the latest start id.
 */
public class ServiceHost {
	private ServiceController<Sk5VpnService> service;
	private int lastStartId;

	/**
	 * Delivers the start intents the app has sent since the last call.
	 */
	public void deliver() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			start(intent);
		}
		if (service != null && shadowOf(service.get()).getStopSelfId() == lastStartId) {
			destroy();
		}
	}

	public void start(Intent intent) {
		service = service == null ? Robolectric.buildService(Sk5VpnService.class, intent).create() : service.withIntent(intent);
		service.startCommand(0, ++lastStartId);
	}

	public boolean isRunning() {
		return service != null;
	}

	public void destroy() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}
}
