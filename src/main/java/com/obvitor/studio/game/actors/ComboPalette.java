package com.obvitor.studio.game.actors;

import com.badlogic.gdx.graphics.Color;

// The hexagon's outer (top) and inner (bottom) colours, one pair for each two combo counts
public final class ComboPalette {
   /**
    * Both arrays pair by index and must stay the same length; Assets sizes paletteTextures from
    * topColors.
    */
   public static Color[] topColors = new Color[]{Color.valueOf("4a3f8cff"), Color.valueOf("8c3f6aff"), Color.valueOf("3f8c7aff")};
   public static Color[] bottomColors = new Color[]{Color.valueOf("7d6fe0ff"), Color.valueOf("e06fa8ff"), Color.valueOf("6fe0c5ff")};
}
