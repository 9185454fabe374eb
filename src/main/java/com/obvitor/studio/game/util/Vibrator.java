package com.obvitor.studio.game.util;

import com.badlogic.gdx.Gdx;

public final class Vibrator {
   // A desktop has no vibrator: the backend ignores the call there
   public void vibrate(int milliseconds) {
      // The milliseconds go to the backend unchecked.
      Gdx.input.vibrate(milliseconds);
   }
}
