package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase push message (Firebase is not rebuilt here), made from a Bundle: "from" is
 * the sender, "notification" the notification's body, every other string the data.
 */
public class RemoteMessage {

	/** The message's notification part. */
	public static class Notification {
		private final String body;

		Notification(String body) {
			this.body = body;
		}

		/** The body. */
		public String getBody() {
			return body;
		}
	}

	private final Bundle extras;

	public RemoteMessage(Bundle extras) {
		this.extras = extras;
	}

	/** The data payload. */
	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<String, String>();
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof String && !key.equals("from") && !key.equals("notification")) {
				data.put(key, (String) value);
			}
		}
		return data;
	}

	/** The sender. */
	public String getFrom() {
		return extras.getString("from");
	}

	/** The notification, or null. */
	public Notification getNotification() {
		String body = extras.getString("notification");
		return body == null ? null : new Notification(body);
	}
}
