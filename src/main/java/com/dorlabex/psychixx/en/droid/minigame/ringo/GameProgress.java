/*
 * Serializable snapshot of a player's points and remaining time, which GameActivity keeps in its
 * saved state across recreation.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo;

import com.dorlabex.psychixx.en.droid.minigame.ringo.sprite.Player;

import java.io.Serializable;

/**
 * ゲームの進捗を保持するクラス
 * 
 * 例えば、画面回転時にスコアや残り時間などを保持するのに利用する。
 */
public class GameProgress implements Serializable {
	private int points = 0;
	/**
	 * A fresh game starts with 0 points and 20000 ms, that is, 20 seconds.
	 */
	private long remainingMillis = 20000;

	/**
	 * 進捗状態を更新する。
	 */
	public void update(Player player) {
		// A null player leaves the previous values in place.
		if (player == null) return;

		remainingMillis = player.getRemainingMillis();
		points = player.getPoints();
	}

	/**
	 * 現在のポイントを取得する。
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * 現在の残り時間を取得する。
	 */
	public long getRemainingMillis() {
		return remainingMillis;
	}
}
