package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;

public class ScoreDrop extends Drop {
 @Override
 protected void onCatch( Player player ) {
  // A SMALL player cannot catch this drop. It keeps falling and is removed on a miss.
  if ( player.getSize2() == HeartSize.SMALL )
   return ;
  
  player.shrinkTemporarily() ;
  Stage.getInstance().remove( this ) ;
 }
 
 @Override
 protected int getImageRes() {
  return R.drawable.ringod ;
 }
 
 @Override
 public double getWidth2() {
  return 10 ;
 }
 
 @Override
 public double getHeight2() {
  return 10 ;
 }
}
