/*
 * Records one text draw, keeping its arguments until DrawQueue replays it in layer order.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextItem implements DrawItem {
 private final int serial ;
 private final Layer layer ;
 private final String text ;
 private final float posX ;
 private final float posY ;
 private final Paint paint ;
 
 public TextItem( int serial, Layer layer, String text, float posX, float posY, Paint paint ) {
  this.serial = serial ;
  this.layer = layer ;
  this.text = text ;
  this.posX = posX ;
  this.posY = posY ;
  this.paint = paint ;
 }
 
 public int getSerial() {
  return serial ;
 }
 
 public Layer getLayer() {
  return layer ;
 }
 
 public void draw( Canvas canvas ) {
  // posY is the text baseline, and posX is read through the paint's alignment, so a CENTER-aligned
  // paint centres the text on posX.
  canvas.drawText( text, posX, posY, paint ) ;
 }
}
