/*
 * Runs the index through once instead of wrapping: on reaching the last index it stops and tells
 * its listener.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

public class FiniteTimer extends CyclicTimer {
 public static interface Listener {
  public void onFinished( FiniteTimer o ) ;
 }
 
 private Listener listener ;
 
 public FiniteTimer( int count, long interval, Listener listener ) {
  super( count, interval ) ;
  this.listener = listener ;
 }
 
 protected void advance() {
  if ( index == count - 1 ) {
   // Clearing the field marks the timer stopped without cancelling, since the Delay that led here
   // has just fired.
   timer = null ;
   if ( listener != null )
    listener.onFinished( this ) ;
  } else {
   super.advance() ;
  }
 }
 
 /**
  * Also drops the listener so onFinished can no longer be called.
  */
 public void cancel() {
  stop() ;
  listener = null ;
 }
}
