package standin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for an ad or analytics tracking service, which is not rebuilt here: it logs, under the tag
 * TrackingService, each event that it is handed, and its install receiver logs the referrer.
 */
public class TrackingService {

	public static final String TAG = "TrackingService";

	private final String name;

	public TrackingService(String name) {
		this.name = name;
	}

	private void log(String event, Context context) {
		Log.i(TAG, name + " " + event + " " + context.getClass().getSimpleName());
	}

	public void onApplicationStart(Context context) {
		log("start", context);
	}

	public void onCreate(Bundle savedInstanceState, Activity activity) {
		log("create", activity);
	}

	public void onStart(Activity activity) {
		log("onStart", activity);
	}

	public void onResume(Activity activity) {
		log("onResume", activity);
	}

	public void onStop(Activity activity) {
		log("onStop", activity);
	}

	public BroadcastReceiver createInstallReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, name + " referrer " + intent.getStringExtra("referrer"));
			}
		};
	}
}
