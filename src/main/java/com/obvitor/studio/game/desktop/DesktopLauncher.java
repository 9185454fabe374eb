/*
 * Opens a 360 x 640 window, half the 720 x 1280 virtual screen, capped at 60 frames a second. A
 * first argument that is not a whole number makes Integer.parseInt throw before any window opens.
 */
package com.obvitor.studio.game.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.obvitor.studio.game.core.GameConfig;

// No argument: score mode. A whole number N: lives mode at level N.
public final class DesktopLauncher {
   public static void main(String[] args) {
      Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
      config.setTitle("Hex Stack");
      config.setWindowedMode(360, 640);
      config.setForegroundFPS(60);
      if (args.length > 0) {
         new Lwjgl3Application(new GameConfig(true, Integer.parseInt(args[0])), config);
      } else {
         new Lwjgl3Application(new GameConfig(false, 0), config);
      }
   }
}
