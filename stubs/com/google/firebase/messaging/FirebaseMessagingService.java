package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Firebase's messaging service (Firebase, a push service, is not rebuilt here).
 * Started, it calls onMessageReceived(RemoteMessage) with the message made from the intent's
 * extras, as an incoming push message does.
 */
public class FirebaseMessagingService extends Service {

	/** Called for each incoming message. */
	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent == null ? null : intent.getExtras();
		onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
