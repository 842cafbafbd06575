/*
 * Falling item that, when caught, shrinks the player's heart temporarily and disappears; a player
 * already at the small size cannot catch it.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;

public class ScoreDrop extends Drop {
 @Override
 protected void onCatch( Player player ) {
  // Returning without removal leaves the drop falling, so it can still be caught later or missed
  // at the bottom.
  if ( player.getHeartSize() == HeartSize.SMALL )
   return ;
  
  player.shrinkTemporarily() ;
  Stage.getInstance().remove( this ) ;
 }
 
 @Override
 protected int getImageRes() {
  return R.drawable.ringod ;
 }
 
 @Override
 public double getBoundsWidth() {
  return 10 ;
 }
 
 @Override
 public double getBoundsHeight() {
  return 10 ;
 }
}
