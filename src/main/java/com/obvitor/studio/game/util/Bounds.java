package com.obvitor.studio.game.util;

// A point: the screen lower-left corner of a box, or a physics centre
public final class Bounds {
   /**
    * Mutable; which of the two it holds depends on the call that made it.
    */
   public float x;
   public float y;

   public Bounds(float x, float y) {
      this.x = x;
      this.y = y;
   }
}
