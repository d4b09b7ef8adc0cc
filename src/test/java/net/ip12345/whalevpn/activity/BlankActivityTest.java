/*
 * Robolectric tests that open BlankActivity with each TYPE extra it handles and check the page,
 * title or saved file that results, and that a missing or unhandled type fails during setup.
 */
package net.ip12345.whalevpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.ip12345.whalevpn.R;
import net.ip12345.whalevpn.fragment.AppsFragment;
import net.ip12345.whalevpn.fragment.ProfilesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.LocalServerTest;

@RunWith(RobolectricTestRunner.class)
public class BlankActivityTest extends LocalServerTest {
	private static BlankActivity open(Intent intent) {
		BlankActivity activity = Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
		// setup() can return before the page fragment is attached, so this waits until the
		// R.id.blank container holds a fragment.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.blank) != null);
		return activity;
	}

	/**
	 * The page is chosen by the integer TYPE extra; these tests use 0, 1, 2 and 9.
	 */
	private static Intent type(int type) {
		return new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class).putExtra("TYPE", type);
	}

	@Test
	public void eachTypeShowsItsPage() {
		BlankActivity profiles = open(type(0));
		assertEquals("Profiles", profiles.getTitle().toString());
		assertTrue(profiles.getSupportFragmentManager().findFragmentById(R.id.blank) instanceof ProfilesFragment);

		BlankActivity apps = open(type(1));
		Fragment page = apps.getSupportFragmentManager().findFragmentById(R.id.blank);
		assertTrue(page instanceof AppsFragment);
		assertEquals("Allowed Apps", apps.getTitle().toString());

		// Type 2 takes the CERT text and a FILENAME; the test expects a file of that name under
		// the app's external files directory and its full path in the message on screen.
		BlankActivity cert = open(type(2).putExtra("CERT", "-----BEGIN CERTIFICATE-----").putExtra("FILENAME", "whale.crt"));
		File saved = new File(cert.getExternalFilesDir(null), "whale.crt");
		assertTrue(saved.exists());
		assertTrue(shows(cert, "证书已保存：" + saved.getAbsolutePath()));
	}

	@Test
	public void withoutExtrasItFailsFast() {
		// An intent without extras ends in NullPointerException, and the unhandled type 9 in
		// Kotlin's NotImplementedError, both thrown out of setup().
		assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(BlankActivity.class).setup());
		assertThrows(kotlin.NotImplementedError.class, () -> Robolectric.buildActivity(BlankActivity.class, type(9)).setup());
	}
}
