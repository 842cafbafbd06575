package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (Firebase, a push service, is not rebuilt here):
 * getInstance() is the instance, getToken() this install's push token, made once and kept for the
 * process.
 */
public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private String token;

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public synchronized String getToken() {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		return token;
	}
}
