/*
 * Latches a direction-change request until the next update, which toggles the player's direction
 * once. Several arm calls before one update still give a single toggle, and clear drops any
 * pending request.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import android.graphics.Canvas;

import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable;

public class Trigger implements Renderable {
 private boolean pending ;
 
 static {
  new Trigger() ;
 }
 
 @Override
 public void clear() {
  this.pending = false ;
 }
 
 public void arm() {
  pending = true ;
 }
 
 @Override
 public void update( float delta ) {
  if ( pending )
   Game.getInstance().getPlayer().toggleDirection() ;
  
  pending = false ;
 }
 
 @Override
 public void draw( Canvas canvas ) {
 }
}
