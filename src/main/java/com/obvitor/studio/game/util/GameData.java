package com.obvitor.studio.game.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

// The best score and the coin total, kept in the preferences so they outlast the program
public final class GameData {
   private static Preferences preferences() {
      return Gdx.app.getPreferences("hexstack");
   }

   public static int getBestScore() {
      // Zero when nothing is stored yet.
      return preferences().getInteger("bestScore", 0);
   }

   public static void setBestScore(int bestScore) {
      // Flushed at once so the value is kept even if the program ends right after.
      preferences().putInteger("bestScore", bestScore).flush();
   }

   public static int getTotalCoins() {
      return preferences().getInteger("totalCoins", 0);
   }

   public static void setTotalCoins(int totalCoins) {
      preferences().putInteger("totalCoins", totalCoins).flush();
   }
}
