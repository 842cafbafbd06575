/*
 * Danger drop that falls at the player's base limit instead of the growth limit and spreads its
 * start over a 90-wide band within the slot.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

public class FastDangerDrop extends DangerDrop {
 @Override
 protected float getFallSpeed() {
  return Game.getInstance().getPlayer().getBaseLimit() ;
 }
 
 @Override
 protected float randomStartX() {
  return 20 + Game.getInstance().nextSlot() * 90 + Game.getInstance().randomInt( 90 ) ;
 }
}
