/*
 * Drives every renderable through a frame in priority order. add only queues an entry; frame first
 * activates queued entries by calling clear on each, then updates all live entries, draws them,
 * and finally drops those marked dead. Deferring both adding and removal keeps the live set
 * unchanged while it is iterated, so renderables may add or remove others from inside update, draw
 * or clear.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.stage;

import android.graphics.Canvas;

import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable.Priority;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class Stage {
 private static Stage instance = new Stage() ;
 private int counter ;
 private SortedSet< Entry > queued = new TreeSet< Entry >( new EntryOrder() ) ;
 private SortedSet< Entry > live = new TreeSet< Entry >( new EntryOrder() ) ;
 
 private Stage() {}
 
 private int nextSerial() {
  return ++ counter ;
 }
 
 public static Stage getInstance() {
  return instance ;
 }
 
 // moves queued entries to the live set, resetting each one first
 private void activatePending() {
  // Iterates a copy because a clear may call add; entries queued that way are not in added and
  // wait for the next activation.
  SortedSet< Entry > tmp = new TreeSet< Entry >( new EntryOrder() ) ;
  tmp.addAll( this.queued ) ;
  
  List< Entry > added = new ArrayList< Entry >() ;
  for ( Entry o : tmp ) {
   o.getRenderable().clear() ;
   added.add( o ) ;
  }
  
  this.live.addAll( added ) ;
  this.queued.removeAll( added ) ;
 }
 
 public void add( Renderable renderable ) {
  add( renderable, Priority.MID ) ;
 }
 
 public void remove( Renderable renderable ) {
  // Only live entries can be marked; a renderable still queued is not found and the mark lands on
  // EMPTY.
  findEntry( renderable ).setDead( true ) ; 
 }
 
 private void removeDead() {
  List< Entry > dead = new ArrayList< Entry >() ;
  for ( Entry o : this.live ) {
   if ( o.isDead() )
    dead.add( o ) ;
  }
  
  this.live.removeAll( dead ) ;
 }
 
 private Entry findEntry( Renderable renderable ) {
  for ( Entry o : this.live ) {
   if ( o.getRenderable() == renderable )
    return o ;
  }
  
  return Entry.EMPTY ;
 }
 
 public void add( Renderable renderable, Priority priority ) {
  int serial = nextSerial() ;
  Entry o = new Entry() ;
  o.setSerial( serial ) ;
  o.setPriority( priority ) ;
  o.setRenderable( renderable ) ;
  this.queued.add( o ) ;
 }
 
 private void updateAll( float delta ) {
  for ( Entry o : this.live )
   o.getRenderable().update( delta ) ;
 }
 
 private void drawAll( Canvas canvas ) {
  for ( Entry o : this.live )
   o.getRenderable().draw( canvas ) ;
 }
 
 public void frame( float delta, Canvas canvas ) {
  // Activation comes first so entries queued since the last frame are cleared and take part in
  // this frame's update and draw.
  activatePending() ;
  updateAll( delta ) ;
  drawAll( canvas ) ;
  // Removal runs last so entries marked during update or draw still finish this frame's passes.
  removeDead() ;
 }
 
 public void clear() {
  activatePending() ;
  for ( Entry o : this.live )
   remove( o.getRenderable() ) ;
  removeDead() ;
  // Serials restart from 1 after a clear, since nextSerial pre-increments.
  this.counter = 0 ;
 }
}
