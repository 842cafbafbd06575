/*
 * Base for falling items: each registers itself with Stage when built, and when Stage activates
 * it, clear places it at a random x along the top with a downward speed. Every update moves it,
 * then passes it to onCatch if it overlaps the player, or to onMiss and removes it once it reaches
 * y 360.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;

public abstract class Drop extends Sprite {
 public Drop() {
  Stage.getInstance().add( this ) ;
 }
 
 @Override
 public void clear() {
  float speed = getFallSpeed() ;
  setPosition( randomStartX(), 0 ) ;
  setVelocity( 0, speed ) ;
 }
 
 protected float getFallSpeed() {
  return Game.getInstance().getPlayer().getGrowthLimit() ;
 }
 
 protected float randomStartX() {
  // Example: slot 1 and a random draw of 35 give 20 + 90 + 35 = 145.
  return 20 + Game.getInstance().nextSlot() * 90 + Game.getInstance().randomInt( 80 ) ;
 }
 
 @Override
 public double getBoundsWidth() {
  return 20 ;
 }
 
 @Override
 public double getBoundsHeight() {
  return 20 ;
 }
 
 @Override
 public void update( float delta ) {
  super.update( delta ) ;
  Player player = Game.getInstance().getPlayer() ;
  if ( Game.getInstance().getPlayer().getBounds().intersect( getBounds() ) ) {
   // Removal is left to onCatch, so a subclass that returns without removing stays on stage and is
   // caught again each frame it still overlaps.
   onCatch( player ) ; 
  } else {
   if ( getY() >= 360.0f ) {
    onMiss() ;
    Stage.getInstance().remove( this ) ; 
   }
  }
 }
 
 protected abstract void onCatch( Player player ) ;
 
 protected void onMiss() {}
}
