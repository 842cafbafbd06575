/*
 * Spawns a DangerDrop and then a fresh DangerSpawner, so danger drops keep coming at the default
 * random delay.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

public class DangerSpawner extends Spawner {
 @Override
 protected Drop spawnDrop() {
  return new DangerDrop() ;
 }

 @Override
 protected Spawner nextSpawner() {
  return new DangerSpawner() ;
 }
}
