/*
 * Reads the display size and density once and keeps them in a shared instance. reset() forces the
 * next getInstance() to read them again.
 */
package com.dorlabex.psychixx.en.droid.misc;

import android.util.DisplayMetrics;

/**
 * The display's size in pixels and its density, read once until reset().
 */
public class ScreenMetrics {

	private static ScreenMetrics instance;

	private final int maxDimension;
	private final int minDimension;
	private final float density;

	private ScreenMetrics(DisplayMetrics metrics) {
		// Taking the larger and smaller side makes the values independent of orientation:
		// 1080x1920 and 1920x1080 both give max 1920 and min 1080.
		maxDimension = Math.max(metrics.widthPixels, metrics.heightPixels);
		minDimension = Math.min(metrics.widthPixels, metrics.heightPixels);
		density = metrics.density;
	}

	public static synchronized ScreenMetrics getInstance() {
		if (instance == null) {
			// The display is read through the application, so MyApplication must be created before
			// the first call.
			instance = new ScreenMetrics(MyApplication.getInstance().getResources().getDisplayMetrics());
		}
		return instance;
	}

	/** The next getInstance() reads the display again. */
	public static synchronized void reset() {
		instance = null;
	}

	public int getMaxDimension() {
		return maxDimension;
	}

	public int getMinDimension() {
		return minDimension;
	}

	/**
	 * Scales by density, e.g. 16 dp at density 2.0 gives 32 px; pxToDp divides by the same value.
	 */
	public float dpToPx(double dp) {
		return (float) (dp * density);
	}

	public double pxToDp(double px) {
		return px / density;
	}
}
