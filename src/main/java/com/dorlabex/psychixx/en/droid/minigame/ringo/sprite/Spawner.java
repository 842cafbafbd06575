/*
 * Delay that, when it fires, spawns a drop and creates its successor spawner, keeping a chain of
 * spawns going; subclasses choose the drop, the successor and the delay.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

public abstract class Spawner extends Delay implements Tickable {
 @Override
 public void clear() {
  super.clear() ;
  // The duration is chosen afresh on each activation; a draw of 2 gives (2 + 1) * 1000 = 3000.
  setDuration( getDelay() ) ;
  setListener( this ) ;
 }
 
 @Override
 public void tick() {
  spawnDrop() ;
  nextSpawner() ;
 }
 
 protected long getDelay() {
  return ( Game.getInstance().randomInt( 4 ) + 1 ) * 1000 ;
 }
 
 protected abstract Drop spawnDrop() ;
 protected abstract Spawner nextSpawner() ;
}
