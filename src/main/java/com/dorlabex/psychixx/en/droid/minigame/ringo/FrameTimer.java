/*
 * Paces a loop to 60-frame cycles of about one second and keeps timing figures. tick sleeps until
 * each frame's 16 ms slot and records the intervals, while sample keeps a rolling sum of recent
 * deltas. init must run before sample, since init creates the sample list.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo;

import android.os.SystemClock;

import java.util.LinkedList;

/**
 * フレームレートマネージャクラス
 *
 */
public class FrameTimer {
	private long lastSample;
	private long delta;
	private long total;
	private int sampleCount;
	private LinkedList<Long> samples;
	/**
	 * Static, so the last frame time is shared by every FrameTimer.
	 */
	private static long lastFrameTime;
	private int frameIndex;
	private long frameStart;
	private double average;
	private long[] history = new long[60];

	/**
	 * 初期化
	 */
	public void init(int sampleCount) {
		this.sampleCount = sampleCount;
		lastSample = 0;
		delta = 0;
		total = 0;
		samples = new LinkedList<Long>();
		for (int i = 0; i < sampleCount; i++)
			samples.add(0L);
	}

	/**
	 * フレームレート一定化のsleep時間計測
	 */
	public void tick() {
		long sleepTime = 0;

		// sleepTimeの計算 次のフレーム開始タイミングまでにsleepさせる時間を算出
		switch (frameIndex) {
		case 0: // 前回が1秒以上経ってたら即時、それ以外は60フレーム終わりタイミングまでsleep
			sleepTime = 0 == lastFrameTime ? 0 : frameStart + 1000
					- System.currentTimeMillis();
			break;
		default:
			// フレーム開始は60フレーム周期の開始タイミング+16msxframeIndex
			sleepTime = (frameStart + (frameIndex * 16))
					- System.currentTimeMillis();
		}

		if (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		long curTime = System.currentTimeMillis();

		if (0 == frameIndex) {
			frameStart = curTime;
		}

		history[frameIndex] = curTime - lastFrameTime;
		lastFrameTime = curTime;

		if (59 == frameIndex) {
			average = 0.0;
			for (int i = 0; i < history.length; i++) {
				average += history[i];
			}
			average /= history.length;
		}

		frameIndex = (frameIndex + 1) % 60;
	}

	/**
	 * サンプル
	 */
	public void sample() {
		long now = SystemClock.uptimeMillis();
		delta = now - lastSample;
		lastSample = now;

		total += delta;
		// The list starts with sampleCount zeros, so adding one delta and polling the oldest keeps
		// total equal to the sum of the last sampleCount deltas.
		samples.add(delta);
		total -= samples.poll();
	}
}
