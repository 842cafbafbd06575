/*
 * Sorts entries by ascending priority ordinal, so EXTREMERY_HIGH runs first, then by serial in the
 * order they were added.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.stage;

import java.util.Comparator;

public class EntryOrder implements Comparator< Entry > {
 @Override
 public int compare( Entry lhs, Entry rhs ) {
  // Two distinct entries with equal priority and serial throw instead of being merged, which a
  // TreeSet would otherwise do by dropping one.
  if ( lhs == rhs )
   return 0 ;
  
  // dominant by priority
  int result = lhs.getPriority().ordinal() - rhs.getPriority().ordinal() ;
  if ( result != 0 )
   return result ;
  
  // FIFO order for equal priorities
  long diff = lhs.getSerial() - rhs.getSerial() ;
  if ( diff > 0 )
   return 1 ;
  else if ( diff < 0 )
   return -1 ;
  else // FIFO violation
   throw new RuntimeException( "equals: " + lhs.getRenderable() + " | " + rhs.getRenderable() ) ;
 }
}
