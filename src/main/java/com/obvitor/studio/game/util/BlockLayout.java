package com.obvitor.studio.game.util;

import com.obvitor.studio.game.core.GameConfig;

// Physics units are pixels / 100 with the origin at the screen centre
public final class BlockLayout {
   public static float toScreenX(float x) {
      // For example, x 0 maps to 360 and x -3.6 to 0.
      return x * 100.0F + GameConfig.screenWidth / 2.0F;
   }

   public static float toScreenY(float y) {
      // For example, y 0 maps to 640 and y 6.4 to 1280.
      return y * 100.0F + GameConfig.screenHeight / 2.0F;
   }

   // The screen lower-left corner of a width x height box (screen pixels) centred on the physics
   // point (x, y)
   public static Bounds boundsOf(float x, float y, float width, float height) {
      // For example, boundsOf(0, 0, 100, 50) gives (310, 615).
      return new Bounds(toScreenX(x) - width / 2.0F, toScreenY(y) - height / 2.0F);
   }

   // The inverse of boundsOf: the physics centre of a width x height box whose screen lower-left
   // corner is (x, y)
   public static Bounds centreOf(float x, float y, float width, float height) {
      // For example, centreOf(310, 615, 100, 50) gives (0, 0).
      return new Bounds((x + width / 2.0F - GameConfig.screenWidth / 2.0F) / 100.0F, (y + height / 2.0F - GameConfig.screenHeight / 2.0F) / 100.0F);
   }
}
