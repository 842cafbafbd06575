package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's instance-id service (Firebase, a push service, is not rebuilt here).
 * Started, it calls onTokenRefresh(), as a token refresh does.
 */
public class FirebaseInstanceIdService extends Service {

	/** Called when this install's token is new. */
	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
