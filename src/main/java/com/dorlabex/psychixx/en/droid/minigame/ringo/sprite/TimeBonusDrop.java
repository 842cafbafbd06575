/*
 * Falling item that adds time when caught and blinks a label above itself while falling. The label
 * text and paint are built once, when the class loads, and shared by every instance.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.DrawItem.Layer;
import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.DrawQueue;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;
import com.dorlabex.psychixx.en.droid.misc.AppUtils;
import com.dorlabex.psychixx.en.droid.misc.ScreenMetrics;

public class TimeBonusDrop extends Drop {
 private static final String label = AppUtils.getString( R.string.sec_up ) ;
 private static final Paint paint = new Paint() ;
 static {
  paint.setColor( Color.RED ) ;
  paint.setTextSize( ScreenMetrics.getInstance().dpToPx( 14.0 ) ) ;
  paint.setTextAlign( Paint.Align.CENTER ) ;
  paint.setShadowLayer( 2.0f, 2.0f, 2.0f, 0xffffff00 ) ;
 }
 /**
  * Alternates its index between 0 and 1 every 300, so the label below shows on every other
  * interval.
  */
 private CyclicTimer timer = new CyclicTimer( 2, 300 ) ;
 
 @Override
 protected void onCatch( Player player ) {
  player.addTime() ;
  Stage.getInstance().remove( this ) ;
 }
 
 @Override
 protected int getImageRes() {
  return R.drawable.ringob ;
 }
 
 @Override
 public void draw( Canvas canvas ) {
  super.draw( canvas ) ;
  if ( timer.getIndex() == 0 )
   return ;
  
  float x = ScreenMetrics.getInstance().dpToPx( getX() ) ;
  // Places the text 25 dp above the drop's position, converted to pixels like the x.
  float y = ScreenMetrics.getInstance().dpToPx( getY() - 25 ) ;
  DrawQueue.getInstance().addText( Layer.MID, label, x, y, paint ) ;
 }
}
