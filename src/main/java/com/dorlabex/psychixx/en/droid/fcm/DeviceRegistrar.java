/*
 * Sends the device's push token and the app's UUID to the app server as a form POST, off the main
 * thread. Each register call clears the pending ID and starts a background run of up to five
 * attempts with growing waits between them. If every attempt fails, the token stays in
 * pendingRegId, and resend() starts the same path again with it.
 */
package com.dorlabex.psychixx.en.droid.fcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlabex.psychixx.en.droid.MainActivity;
import com.dorlabex.psychixx.en.droid.misc.AppUtils;
import com.dorlabex.psychixx.en.droid.misc.MyApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class DeviceRegistrar {
    static final String TAG = DeviceRegistrar.class.getName();
    private static final Random random = new Random();
    /**
     * Shared between the background runnable and resend() with no locking; it is null whenever
     * nothing is waiting for a retry.
     */
    private static String pendingRegId;

    public static void register(final String regId) {
        // Cleared before the new attempt so that a later resend() only sees an ID whose own
        // attempts all failed.
        DeviceRegistrar.pendingRegId = null;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception or error from the attempts counts as failure here, so the ID is
                // kept instead of the task dying.
                if (tryRegister(MyApplication.getInstance(), regId)) return;
                // keep the ID so that resend() can retry later
                DeviceRegistrar.pendingRegId = regId;
            }
        });
    }

    private static boolean tryRegister(Context context, String regId) {
        try {
            return registerWithServer(context, regId);
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean registerWithServer(Context context, String regId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", regId);
        params.put("uuid", MainActivity.getUuid());

        // The first wait is 2000 to 2999 ms and doubles after each failed attempt; with 2500 the
        // waits are 2500, 5000, 10000 and 20000 ms, about 37.5 s before the fifth attempt.
        long backoff = random.nextInt(1000) + 2000;

        // up to 5 attempts
        for (int i = 1; i <= 5; i++) {
            try {
                sendPost(AppUtils.getAppServerUrl() + "r?_r=token_post_android_migrated", params);
                return true;
            } catch (IOException e) {
                Log.e(TAG, "Failed to register on attempt " + i, e);

                // The fifth failure ends the loop without sleeping, since no attempt follows it.
                if (i == 5) {
                    break;
                }

                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag and gives up at once, so the ID is kept for
                    // resend().
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        return false;
    }

    private static void sendPost(String url, Map<String, String> params) throws IOException {
        URL serverUrl;
        try {
            serverUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        byte[] bytes = body.getBytes();
        HttpURLConnection httpCon = null;
        try {
            httpCon = (HttpURLConnection) serverUrl.openConnection();
            httpCon.setDoOutput(true);
            httpCon.setUseCaches(false);
            // The body length is known in advance, so the request is streamed with that fixed
            // length.
            httpCon.setFixedLengthStreamingMode(bytes.length);
            httpCon.setRequestMethod("POST");
            httpCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = httpCon.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = httpCon.getResponseCode();
            // Only HTTP 200 counts as success; any other status becomes an IOException, which the
            // retry loop catches.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (httpCon != null) {
                httpCon.disconnect();
            }
        }
    }

    /**
     * Does nothing unless an earlier registration ran out of attempts; otherwise it starts a new
     * background run with the saved ID.
     */
    public static void resend() {
        if (DeviceRegistrar.pendingRegId == null) return;
        DeviceRegistrar.register(DeviceRegistrar.pendingRegId);
    }
}
