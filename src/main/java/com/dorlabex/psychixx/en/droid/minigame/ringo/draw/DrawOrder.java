/*
 * Orders draw items so higher-ordinal layers come first and, within one layer, lower serials come
 * first.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.draw;

import java.util.Comparator;

public class DrawOrder implements Comparator< DrawItem > {
 @Override
 public int compare( DrawItem lhs, DrawItem rhs ) {
  // dominantly by layer
  int result = rhs.getLayer().ordinal() - lhs.getLayer().ordinal() ;
  // Example: lhs VERY_LOW (5) against rhs HIGH (2) gives 2 - 5 = -3, so the VERY_LOW item sorts
  // earlier and is painted beneath.
  if ( result != 0 )
   return result ;
  
  // FIFO order for equal layers
  long diff = lhs.getSerial() - rhs.getSerial() ;
  if ( diff > 0 )
   return 1 ;
  else if ( diff < 0 )
   return -1 ;
  else
   return 0 ;
 }
}
