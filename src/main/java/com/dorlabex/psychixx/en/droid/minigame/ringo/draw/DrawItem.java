/*
 * Contract for one deferred draw call: the layer picks its stacking, the serial breaks ties within
 * a layer, and draw paints it.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.draw;

import android.graphics.Canvas;

public interface DrawItem {
 /**
  * DrawOrder paints later constants first, so VERY_LOW ends up underneath and EXTREMERY_HIGH on
  * top.
  */
 public static enum Layer {
  EXTREMERY_HIGH,
  VERY_HIGH,
  HIGH,
  MID,
  LOW,
  VERY_LOW,
 }
 
 public int getSerial() ;
 public void draw( Canvas canvas ) ;
 public Layer getLayer() ;
}
