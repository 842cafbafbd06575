package com.dorlabex.psychixx.en.droid.misc;

import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Small helpers shared by the screens and the minigame.
 */
public final class AppUtils {

	private static final Random random = new Random();

	private AppUtils() {
	}

	/**
	 * The app server's address, ending with a slash. The system property app.server points it
	 * elsewhere.
	 */
	public static String getAppServerUrl() {
		return System.getProperty("app.server", "https://app.example/");
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * @return the SHA-1 of the UTF-8 bytes as 40 lower-case hex digits
	 */
	public static String sha1(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getString(int resId) {
		return MyApplication.getInstance().getString(resId);
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static long parseLongOrDefault(String s, long defaultValue) {
		if (isEmpty(s)) return defaultValue;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @return a random int from 0 to limit - 1
	 */
	public static int nextRandom(int limit) {
		return random.nextInt(limit);
	}
}
