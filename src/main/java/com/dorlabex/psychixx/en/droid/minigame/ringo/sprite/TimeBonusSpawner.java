/*
 * Spawns time bonus drops at long intervals; a draw of 1 gives (1 + 9) * 1000 = 10000 before the
 * next.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

public class TimeBonusSpawner extends Spawner {
 @Override
 protected long getDelay() {
  return ( Game.getInstance().randomInt( 3 ) + 9 ) * 1000 ;
 }
 
 @Override
 protected Drop spawnDrop() {
  return new TimeBonusDrop() ;
 }

 @Override
 protected Spawner nextSpawner() {
  return new TimeBonusSpawner() ;
 }
}
