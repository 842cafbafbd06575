package com.dorlabex.psychixx.en.droid.misc;

import android.app.Application;

/**
 * アプリケーションクラス
 *
 * Holds the running application so that code without a Context of its own can reach resources.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
