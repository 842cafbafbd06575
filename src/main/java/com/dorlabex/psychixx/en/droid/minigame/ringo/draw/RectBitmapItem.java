/*
 * Records one bitmap draw that scales the src region of a bitmap into the dst rectangle, replayed
 * later by DrawQueue in layer order.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectBitmapItem implements DrawItem {
 private final int serial ;
 private final Layer layer ;
 private final Bitmap bitmap ;
 /**
  * src and dst are stored by reference, so altering those rectangles before the frame is drawn
  * changes what gets painted.
  */
 private final Rect src ;
 private final RectF dst ;
 private final Paint paint ;
 
 public RectBitmapItem( int serial, Layer layer, Bitmap bitmap, Rect src, RectF dst, Paint paint ) {
  this.serial = serial ;
  this.layer = layer ;
  this.bitmap = bitmap ;
  this.src = src ;
  this.dst = dst ;
  this.paint = paint ;
 }

 @Override
 public void draw( Canvas canvas ) {
  // A null src makes Canvas use the whole bitmap.
  canvas.drawBitmap( bitmap, src, dst, paint ) ;
 }

 @Override
 public Layer getLayer() {
  return layer ;
 }

 public int getSerial() {
  return serial ;
 }
}
