package localserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xy.vpnsdk.xySetting;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.net.URL;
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
}
