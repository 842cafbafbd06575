/*
 * Uses Robolectric to check that FluctPreferences.ensureUuid makes one UUID and keeps it across
 * instances. It also checks that, when another installed app already stores a fluctuuid in its
 * prefs file, that value is adopted instead of a new one being made.
 */
package jp.co.dorlero.android.fluct.jar.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.*;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FluctPreferencesTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * A new FluctPreferences on each call means a second call must read the stored value rather
	 * than an in-memory field.
	 */
	String ensure() {
		FluctPreferences p = new FluctPreferences(app);
		p.ensureUuid(app);
		return p.getUuid();
	}

	@Test
	public void makesOneUuidAndKeepsIt() {
		// a host app that targets Android 7 or later may not make world-readable files
		app.getApplicationInfo().targetSdkVersion = 24;
		String uuid = ensure();
		// Parsing and reprinting proves the value is a canonical UUID string.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertEquals(uuid, ensure());
	}

	@Test
	public void takesTheUuidOfAnotherApp() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		other.applicationInfo = new ApplicationInfo();
		// The other app's data directory is placed inside this app's storage, so the test can
		// write its prefs file.
		other.applicationInfo.dataDir = app.getDir("other", 0).getPath();
		other.applicationInfo.targetSdkVersion = 35;
		shadowOf(app.getPackageManager()).installPackage(other);
		File prefs = new File(other.applicationInfo.dataDir, "shared_prefs/com.other.app.fluct.xml");
		prefs.getParentFile().mkdirs();
		// The file is written by hand at shared_prefs/<package>.fluct.xml, the layout
		// SharedPreferences uses.
		Files.write(prefs.toPath(), "<map><string name='fluctuuid'>shared-id</string></map>".getBytes());
		// This app's own prefs start empty, so "shared-id" can only come from the other app's
		// file.
		assertEquals("", app.getSharedPreferences(app.getPackageName() + ".fluct", 0).getString("fluctuuid", ""));
		assertEquals("shared-id", ensure());
	}
}
