/*
 * Callback interface for objects set as a Delay's listener, such as timers, spawners and popups.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

public interface Tickable {
 public void tick() ;
}
