/*
 * Decodes drawable resources into bitmaps and hands back the same Bitmap on later requests for
 * that id, holding them in one process-wide instance keyed by resource id.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.draw;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.dorlabex.psychixx.en.droid.misc.MyApplication;

public class BitmapCache {
 private static final BitmapCache instance = new BitmapCache() ;
 private SparseArray<Bitmap> cache = new SparseArray<Bitmap>() ;
 
 private BitmapCache() {}
 
 public static BitmapCache getInstance() {
  return instance ;
 }
 
 /**
  * Uses the application's resources, so decoding works without any activity being open.
  */
 private Bitmap decodeBitmap( int resId ) {
  Resources resources = MyApplication.getInstance().getResources() ;
  BitmapFactory.Options opts = new BitmapFactory.Options() ;
  opts.inPurgeable = true ;
  return BitmapFactory.decodeResource( resources, resId, opts ) ;
 }
 
 /**
  * Returns the stored bitmap or decodes and stores it; a null decode result is stored too, but get
  * then yields null, so the next call decodes again.
  */
 public Bitmap getBitmap( int resId ) {
  Bitmap dst = cache.get( resId ) ;
  if ( dst != null )
   return dst ;
  
  dst = decodeBitmap( resId ) ;
  cache.put( resId, dst ) ;
  return dst ;
 }
}
