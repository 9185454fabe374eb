package com.obvitor.studio.game.actors;

// The board draws the hexagon with palette entry count / 2; nothing changes the count
public final class ComboCounter {
   /**
    * A static field, so every board in the process shares this one count.
    */
   public static int count;
}
