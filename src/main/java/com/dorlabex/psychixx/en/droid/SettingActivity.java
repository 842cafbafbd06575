/*
 * Shows the preference screen from R.xml.preference and offers static readers for the ringtone and
 * vibration values it stores in the default shared preferences; each lifecycle step is also
 * reported to TrackingDispatcher.
 */
package com.dorlabex.psychixx.en.droid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorlabex.psychixx.en.droid.trackings.TrackingDispatcher;

/**
 * 設定画面
 *
 */
public class SettingActivity extends PreferenceActivity  {

	/**
	 * 設定されている受信音取得
	 *
	 * @param context コンテキスト
	 * @return 着信音。設定されていない場合はnull
	 */
	public static Uri getRingtone(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String strRingtone = pref.getString(context.getString(R.string.pref_key_ringtone), null);

		// A missing or empty value gives null, so callers must handle having no ringtone.
		if (!TextUtils.isEmpty(strRingtone)) {
			return Uri.parse(strRingtone);
		}
		return null;
	}

	/**
	 * バイブレーション再生有無
	 *
	 * @param context コンテキスト
	 * @return バイブレーション再生をおこなう場合はtrue
	 */
	public static boolean isVibrateEnabled(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The default comes from a string resource; Boolean.valueOf gives true only for "true" in
		// any letter case, so any other text means off.
		return pref.getBoolean(context.getString(R.string.pref_key_vibrate), Boolean.valueOf(context.getString(R.string.pref_default_value_vibrate)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);

		TrackingDispatcher.getInstance().onCreate(savedInstanceState, this);
	}

	@Override
	protected void onResume() {
		// Tracked before super.onResume, in the same order as MovieActivity.
		TrackingDispatcher.getInstance().onResume(this);

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TrackingDispatcher.getInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TrackingDispatcher.getInstance().onStop(this);
	}
}
