/*
 * Records one bitmap draw at a fixed point and keeps its arguments until DrawQueue replays it in
 * layer order. The bitmap's top-left corner lands at posX, posY in canvas pixels.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class PointBitmapItem implements DrawItem {
 private final int serial ;
 private final Layer layer ;
 private final Bitmap bitmap ;
 private final float posX ;
 private final float posY ;
 /**
  * Stored by reference, so changes made to this Paint before the queue draws will show in the
  * result.
  */
 private final Paint paint ;
 
 public PointBitmapItem( int serial, Layer layer, Bitmap bitmap, float posX, float posY, Paint paint ) {
  this.serial = serial ;
  this.layer = layer ;
  this.bitmap = bitmap ;
  this.posX = posX ;
  this.posY = posY ;
  this.paint = paint ;
 }

 @Override
 public void draw( Canvas canvas ) {
  canvas.drawBitmap( bitmap, posX, posY, paint ) ;
 }

 @Override
 public Layer getLayer() {
  return layer ;
 }

 @Override
 public int getSerial() {
  return serial ;
 }
}
