/*
 * Counts an index round from 0 to count - 1, moving one step each time its Delay fires and then
 * arming a fresh Delay for the next interval. stop cancels and drops the Delay, which is also what
 * isStopped checks; restart rearms from index 0 only when stopped.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

public class CyclicTimer implements Tickable {
 protected Delay timer ;
 protected int count ;
 protected long interval ;
 protected int index ; 
 
 public CyclicTimer( int count, long interval ) {
  this.count = count ;
  this.interval = interval ;
  schedule() ;
 }
 
 protected void advance() {
  index ++ ;
  // With count 2 the index goes 0, 1, 0, 1; count must not be zero or the modulo throws.
  index %= count ;
  schedule() ;
 }
 
 @Override
 public void tick() {
  // A tick arriving after stop is ignored.
  if ( isStopped() )
   return ;
  
  advance() ;
 }
 
 public int getIndex() {
  return index ;
 }
 
 public boolean isStopped() {
  return timer == null ;
 }
 
 public void stop() {
  if ( timer == null )
   return ;
  
  timer.cancel() ;
  timer = null ;
 }
 
 public void restart() {
  if ( !isStopped() )
   return ;
  
  index = 0 ;
  schedule() ;
 }
 
 protected void schedule() {
  timer = new Delay() ;
  timer.setListener( this ) ;
  timer.setDuration( interval ) ;
 }
}
