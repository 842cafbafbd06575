/*
 * Passes each refreshed Firebase instance ID token to DeviceRegistrar so that the server learns
 * the new token.
 */
package com.dorlabex.psychixx.en.droid.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = MyFirebaseInstanceIDService.class.getName();

    @Override
    public void onTokenRefresh() {
        String recentToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");
        // A null token means none is available yet, so nothing is sent.
        if (recentToken == null) return;
        DeviceRegistrar.register(recentToken);
    }
}
