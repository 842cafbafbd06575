package com.dorlabex.psychixx.en.droid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.AppServer;

/**
 * The start: runs the app as Android starts it, in Robolectric. MyApplication, then the launcher
 * activity that the manifest names, with READ_PHONE_STATE granted, ANDROID_ID set, Play services
 * installed and the app server stand-in running. Prints the URL that the WebView loaded and its
 * user agent, and saves the first screen to target/start-screen.png.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = Device.prepare();
		AppServer server = new AppServer();
		System.out.println("app server stand-in: " + server.start());

		try {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

			WebView webView = activity.findViewById(R.id.webView);
			System.out.println("launcher: " + launcher.getName());
			System.out.println("WebView URL: " + shadowOf(webView).getLastLoadedUrl());
			System.out.println("user agent: " + webView.getSettings().getUserAgentString());

			View screen = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			File file = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("first screen: " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
