/*
 * Collects draw calls made during a frame and replays them sorted by layer, then by the order they
 * were added. Sprites add bitmaps or text while Stage runs its draw pass; this queue's own draw
 * then paints everything gathered, and its next update empties it. That works only if it is drawn
 * after the sprites that fill it, which Game arranges by registering it at the lowest priority.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.DrawItem.Layer;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable;

import java.util.SortedSet;
import java.util.TreeSet;

public class DrawQueue implements Renderable {
 private static final DrawQueue instance = new DrawQueue() ;
 
 /**
  * A TreeSet treats comparator ties as duplicates and keeps only one; distinct serials keep items
  * of the same layer apart.
  */
 private SortedSet< DrawItem > items = new TreeSet< DrawItem >( new DrawOrder() ) ;
 
 private DrawQueue() {}
 
 private int size() {
  return items.size() ;
 }
 
 public static DrawQueue getInstance() {
  return instance ;
 }

 @Override
 public void clear() {
  items.clear() ;
 }

 @Override
 public void update( float delta ) {
  items.clear() ;
 }

 @Override
 public void draw( Canvas canvas ) {
  for ( DrawItem o : items )
   o.draw( canvas ) ;
 }
 
 public void addBitmap( Layer layer, Bitmap bitmap, float x, float y, Paint paint ) {
  // The serial is the item count before adding, so 0, 1, 2 and onward since the last clear, and
  // items of one layer keep the order they were added in.
  items.add( new PointBitmapItem( size(), layer, bitmap, x, y, paint ) ) ;
 }
 
 public void addBitmapRect( Layer layer, Bitmap bitmap, Rect src, RectF dst, Paint paint ) {
  items.add( new RectBitmapItem( size(), layer, bitmap, src, dst, paint ) ) ;
 }
 
 public void addText( Layer layer, String label, float x, float y, Paint paint ) {
  items.add( new TextItem( size(), layer, label, x, y, paint ) ) ;
 }
}
