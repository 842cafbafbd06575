/*
 * Turns incoming Firebase data messages into a system notification that opens MainActivity with
 * the message's "url" extra. On Android O and later it posts through a channel whose ID encodes
 * the current vibrate and ringtone settings, and it first deletes every other channel. On older
 * versions it sets the sound, vibration and lights on the notification itself.
 */
package com.dorlabex.psychixx.en.droid.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorlabex.psychixx.en.droid.MainActivity;
import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.SettingActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getName();

    private boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());

        // Only messages with a data payload produce a notification; a notification-only payload is
        // just logged.
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
            // Either key may be missing, in which case a null url or text is passed on.
            String url = message.getData().get("url");
            String text = message.getData().get("text");
            showNotification(this, text, url);
        }

        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }
    }

    private void showNotification(Context context, String message, String url) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("url", url);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new one on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the newest url
        // wins when several notifications arrive.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager;

        // These defaults are only used in the pre-O branch; on O and later the channel decides
        // vibration and lights.
        int defaults;
        if (SettingActivity.isVibrateEnabled(context)) {
            defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else {
            defaults = Notification.DEFAULT_LIGHTS;
        }

        if (isOreoOrLater()) {
            Log.d(TAG, "processing above Build.VERSION_CODES.O");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = createChannel(context);
            // A channel keeps the vibration and sound it was made with, so other settings get their
            // own channel and the one made for earlier settings goes.
            for (NotificationChannel old : mNotificationManager.getNotificationChannels()) {
                if (!old.getId().equals(channel.getId())) mNotificationManager.deleteNotificationChannel(old.getId());
            }
            mNotificationManager.createNotificationChannel(channel);
            Notification.Builder builder = buildNotification(context, contentIntent, message, channel.getId());
            // The fixed ID 1 means each new notification replaces the previous one instead of
            // adding another.
            mNotificationManager.notify(1, builder.build());

        } else {
            Log.d(TAG, "processing below Build.VERSION_CODES.O");
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.ic_notification);
            mBuilder.setColor(0xffff00ff);
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setContentText(message);
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(SettingActivity.getRingtone(context));
            mBuilder.setDefaults(defaults);
            mBuilder.setContentIntent(contentIntent);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The pre-O path posts under ID 0, again replacing any earlier notification of its
            // own.
            notificationManager.notify(0, mBuilder.build());

        }

    }

    private Notification.Builder buildNotification(Context context, PendingIntent contentIntent, String message, String channelId) {
        // This constructor needs API 26, which is why it is only reached from the O-and-later
        // branch.
        Notification.Builder builder = new Notification.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setColor(0xffff00ff)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setContentIntent(contentIntent);

        return builder;
    }

    private NotificationChannel createChannel(Context context) {
        // A settings change gives a new ID, for example "general_id_true_" followed by the
        // ringtone Uri, so the new sound and vibration take effect on a fresh channel.
        String channelId = "general_id_" + SettingActivity.isVibrateEnabled(context) + "_" + SettingActivity.getRingtone(context);
        NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setLightColor(0xffff00ff);

        // Vibration pattern values in milliseconds, used only when the vibrate setting is on.
        long[] vibrationPattern = new long[]{1000, 3000, 2000, 3000};
        AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION);

        if (SettingActivity.isVibrateEnabled(context)) {
            Log.d(TAG, "vibration true");
            channel.enableVibration(true);
            channel.setVibrationPattern(vibrationPattern);
        }

        channel.setSound(SettingActivity.getRingtone(context), audioAttributes.build());
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        return channel;
    }
}
