/*
 * Contract for anything Stage runs: clear on activation, then update and draw each frame. Priority
 * constants listed earlier run earlier.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.stage;

import android.graphics.Canvas;

public interface Renderable {
 public static enum Priority {
  EXTREMERY_HIGH,
  VERY_HIGH,
  HIGH,
  MID,
  LOW,
  VERY_LOW,
 }
 
 public void clear() ;
 public void update( float delta ) ;
 public void draw( Canvas canvas ) ;
}
