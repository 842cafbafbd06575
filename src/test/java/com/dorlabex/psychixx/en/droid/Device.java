package com.dorlabex.psychixx.en.droid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The device as the app expects it, and the launcher start, for the start and the tests. */
public final class Device {

	private Device() {
	}

	/** READ_PHONE_STATE granted, ANDROID_ID set and Play services installed. */
	public static Application prepare() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a0b7d4e1c38");
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		return app;
	}

	/** Starts MainActivity as the launcher does, with extras from the given intent if any. */
	public static MainActivity startMain(Intent extras) {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (extras != null) launch.putExtras(extras);
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Runs the main looper until the condition holds, for work that background threads hand back. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.call()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
