/*
 * Falling item that scores points when caught and resets the player's streak when it falls past
 * the bottom; Drop removes it after the miss.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;

public class DangerDrop extends Drop {
 @Override
 protected void onCatch( Player player ) {
  player.addPoints() ;
  Stage.getInstance().remove( this ) ;
 }
 
 @Override
 protected void onMiss() {
  Game.getInstance().getPlayer().resetStreak() ;
 }

 @Override
 protected int getImageRes() {
  return R.drawable.ringo ;
 }
}
