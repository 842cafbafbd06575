/*
 * Stage's record for one renderable: its priority and serial decide its place in the ordered sets,
 * and the dead flag marks it for removal at the end of a frame. EMPTY is returned for a renderable
 * that is not live, so marking it dead touches no live entry.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.stage;

import com.dorlabex.psychixx.en.droid.minigame.ringo.stage.Renderable.Priority;

public class Entry {
 public static final Entry EMPTY = new Entry() ;
 private int serial ;
 private Priority priority ;
 private Renderable renderable ;
 private boolean dead ;
 
 public void setPriority( Priority priority ) {
  this.priority = priority ;
 }
 
 public Priority getPriority() {
  return priority ;
 }
 
 public Renderable getRenderable() {
  return renderable ;
 }
 
 public boolean isDead() {
  return dead ;
 }
 
 public void setRenderable( Renderable renderable ) {
  this.renderable = renderable ;
 }
 
 public void setDead( boolean dead ) {
  this.dead = dead ;
 }

 public int getSerial() {
  return serial ;
 }

 public void setSerial( int serial ) {
  this.serial = serial ;
 }
}
