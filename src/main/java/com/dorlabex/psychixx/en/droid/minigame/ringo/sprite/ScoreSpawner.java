/*
 * Spawns ScoreDrops; the first spawner may use the short delay range, and every successor uses the
 * long one.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

public class ScoreSpawner extends Spawner {
 private final boolean fast ;
 
 public ScoreSpawner( boolean fast ) {
  this.fast = fast ;
 }
 
 @Override
 protected long getDelay() {
  int range = fast ? 3 : 10 ;
  // Example: a draw of 2 gives (2 + 1) * 1000 = 3000.
  return ( Game.getInstance().randomInt( range ) + 1 ) * 1000 ;
 }
 
 @Override
 protected Drop spawnDrop() {
  return new ScoreDrop() ;
 }

 @Override
 protected Spawner nextSpawner() {
  return new ScoreSpawner( false ) ;
 }
}
