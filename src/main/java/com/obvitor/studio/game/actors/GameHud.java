/*
 * Draws the bursts every frame and, once showResult has been called, a dimmed full-screen panel
 * with the result in the big font above a smaller play-again line. The hud is the last actor on
 * the stage, so it draws over the others and is hit first. While its size is zero the stage's hit
 * test passes it by and taps reach the board. Showing a result gives it the full screen size, and
 * the next tap clears the result, shrinks it back and runs the stored callback.
 */
package com.obvitor.studio.game.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.obvitor.studio.game.core.GameConfig;
import com.obvitor.studio.game.util.Assets;

// The layer over the board: the bursts, and the result at the end of a game. While the result
// shows, the hud covers the screen and a tap on it plays again.
public final class GameHud extends Actor {
   private String result;
   private Runnable playAgain;

   public GameHud() {
      this.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            GameHud.this.result = null;
            // The size goes back to zero before the callback runs, so the next game's taps pass
            // through to the board again.
            GameHud.this.setSize(0.0F, 0.0F);
            GameHud.this.playAgain.run();
            return true;
         }
      });
   }

   public void showResult(String result, Runnable playAgain) {
      this.result = result;
      this.playAgain = playAgain;
      this.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
   }

   public String getResult() {
      return this.result;
   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      Assets.drawEffects(batch);
      if (this.result != null) {
         batch.setColor(0.0F, 0.0F, 0.0F, 0.6F);
         batch.draw(Assets.panelTexture, 0.0F, 0.0F, GameConfig.screenWidth, GameConfig.screenHeight);
         batch.setColor(Color.WHITE);
         Assets.scoreFont.setColor(Color.WHITE);
         Assets.scoreFont.draw(batch, this.result, 0.0F, GameConfig.screenHeight * 0.65F, GameConfig.screenWidth, Align.center, false);
         Assets.font.setColor(Color.WHITE);
         Assets.font.draw(batch, "Tap to play again", 0.0F, GameConfig.screenHeight * 0.35F, GameConfig.screenWidth, Align.center, false);
      }
   }
}
