package com.obvitor.studio.game.actors;

// A numbered mark rising with the rows: its screen height and the coins it is worth
public final class PendingMark {
   /**
    * Both fields start at zero; nothing here bounds them.
    */
   public float offset;
   public int value;
}
