/*
 * Plays a given sound through Assets, for whoever holds this player.
 */
package com.obvitor.studio.game.actors;

import com.badlogic.gdx.audio.Sound;
import com.obvitor.studio.game.util.Assets;

public final class SoundPlayer {
   public void play(Sound sound) {
      Assets.playSound(sound);
   }
}
