/*
 * Sets up one round and gives sprites shared access to the player, the trigger and random choices.
 * When Stage activates it, clear publishes it as the instance and queues the draw queue, trigger,
 * player, backdrop, three spawners and an initial fast danger drop; these join the live set on a
 * later activation. Their priorities make the trigger update before the player and the draw queue
 * run after every sprite.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import android.graphics.Canvas;

import com.dorlabex.psychixx.en.droid.minigame.ringo.GameActivity;
import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.DrawQueue;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable.Priority;
import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Stage;
import com.dorlabex.psychixx.en.droid.misc.AppUtils;

public class Game implements Renderable {
 private static Game instance ;
 private final Trigger trigger = new Trigger() ;
 private final Player player = new Player() ;
 private int lastSlot = -1 ; 
 
 /**
  * Null until clear has run on a Game.
  */
 public static Game getInstance() {
  return instance ;
 }
 
 private void bindActivity() {
  GameActivity activity = GameActivity.getInstance() ;
  if ( activity == null )
   return ;
  
  player.setFacingRight( activity.isTurnRight() ) ;
 }
 
 public int randomInt( int limit ) {
  return AppUtils.nextRandom( limit ) ;
 }
 
 public void updateScore() {
  GameActivity activity = GameActivity.getInstance() ;
  if ( activity == null )
   return ;
  
  activity.finishWithScore( player.getPoints() ) ;
 }
 
 // picks one of three slots, never the same one twice in a row
 public int nextSlot() {
  // Example: after slot 2, a draw of 2 is retried and a following 0 is returned and remembered;
  // the first call accepts any draw because lastSlot starts at -1.
  while ( true ) {
   int next = randomInt( 3 ) ;
   if ( next != lastSlot ) {
    lastSlot = next ;
    return next ;
   }
  }
 }
 
 public Trigger getTrigger() {
  return trigger ;
 }
 
 public Player getPlayer() {
  return player ;
 }
 
 @Override
 public void clear() {
  instance = this ;
  
  Stage.getInstance().add( DrawQueue.getInstance(), Priority.VERY_LOW ) ;
  Stage.getInstance().add( trigger, Priority.VERY_HIGH ) ;
  Stage.getInstance().add( player, Priority.HIGH ) ;
  
  Stage.getInstance().add( new Backdrop() ) ;
  // Takes the facing direction from the activity when one exists; otherwise the player keeps its
  // default.
  bindActivity() ;
  new DangerSpawner() ;
  new TimeBonusSpawner() ;
  // true gives only this first score spawner the short delay range; its successors use the long
  // one.
  new ScoreSpawner( true ) ;
  new FastDangerDrop() ;
 }
 
 @Override
 public void update( float delta ) {
 }
 
 @Override
 public void draw( Canvas canvas ) {
 }
}
