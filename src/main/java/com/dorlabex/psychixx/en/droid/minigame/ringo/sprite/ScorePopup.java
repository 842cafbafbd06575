/*
 * Short-lived label that follows the player, showing the current heart icon with a point caption
 * above it. It registers itself with Stage; on activation it arms a 900 Delay whose tick removes
 * it. Each draw calls Sprite's draw, then queues the caption on a high layer so it sits above the
 * falling items.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.DrawItem.Layer;
import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.DrawQueue;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;
import com.dorlabex.psychixx.en.droid.misc.AppUtils;
import com.dorlabex.psychixx.en.droid.misc.ScreenMetrics;

public class ScorePopup extends Sprite implements Tickable {
 public ScorePopup() {
  Stage.getInstance().add( this ) ; 
 }
 
 private String buildLabel() {
  String result = "1" + AppUtils.getString( R.string.point ) ;
  // Example: a streak of 3 appends " x 3" to the point string, while a streak of 1 returns it
  // alone.
  int streak = player().getStreak() ;
  if ( streak == 1 )
   return result ;
  else
   return result + " x " + streak ;
 }
 
 private Player player() {
  return Game.getInstance().getPlayer() ;
 }
 
 @Override
 protected int getImageRes() {
  return player().getHeartSize().getIconRes() ;
 }

 @Override
 public void clear() {
  super.clear() ;
  Delay timer = new Delay() ;
  timer.setListener( this ) ;
  timer.setDuration( 900 ) ;
 }
 
 @Override
 public float getX() {
  return player().getX() ;
 }
 
 @Override
 public float getY() {
  return player().getY() ;
 }
 
 @Override
 public void tick() {
  Stage.getInstance().remove( this ) ;
 }
 
 @Override
 public void draw( Canvas canvas ) {
  super.draw( canvas ) ;
  float scale = player().getHeartSize().getScale() ;
  float imageWidth = player().getBitmap().getWidth() ;
  float imageHeight = player().getBitmap().getHeight() ;
  float centerX = ScreenMetrics.getInstance().dpToPx( player().getX() ) ;
  float centerY = ScreenMetrics.getInstance().dpToPx( player().getY() ) ;
  // Builds a box as wide as the player image that ends at the image's top edge and is 30 scaled dp
  // tall. Example: player at 100, 200 dp with 2 px per dp, a 64 px image and scale 1 give left
  // 168, right 232, bottom 368, top 308.
  float left = centerX - imageWidth / 2.0f ;
  float bottom = centerY - imageHeight / 2.0f ;
  float gap = ScreenMetrics.getInstance().dpToPx( 30.0f * scale ) ;
  float top = bottom - gap ; 
  float right = centerX + imageWidth / 2.0f ;
  
  RectF bounds = new RectF( left, top, right, bottom ) ;
  Paint paint = new Paint() ;
  float textSize = ScreenMetrics.getInstance().dpToPx( 20 * scale ) ;
  paint.setTextAlign( Paint.Align.CENTER ) ;
  paint.setTextSize( textSize ) ;
  paint.setColor( 0xff0000ff ) ;
  paint.setShadowLayer( 1, 1, 1, 0x88000000 ) ;
  drawLabel( Layer.VERY_HIGH, buildLabel(), bounds, paint ) ;
 }
 
 private void drawLabel( Layer layer, String label, RectF dst, Paint paint ) {
  Rect bounds = new Rect() ;
  paint.getTextBounds( label, 0, label.length(), bounds ) ;
  float centerX = dst.centerX() ;
  // Sets the baseline so the measured text height sits centred in dst; for that 60-tall box and
  // text 28 tall it lands at 368 - 16 = 352.
  float centerY = dst.bottom - ( dst.height() - bounds.height() ) / 2.0f ;
  DrawQueue.getInstance().addText( layer, label, centerX, centerY, paint ) ;
 }
}
