/*
 * Draws an orange "+5" centred on pointerX that climbs from pointerY while pointerActive is set.
 * The climb counts frames, not time: three pixels per act, so after 30 acts the offset reaches 90
 * and the actor switches itself off and hides.
 */
package com.obvitor.studio.game.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.obvitor.studio.game.core.GameConfig;
import com.obvitor.studio.game.util.Assets;

// The "+5" that rises from a removed piece in score mode
public final class PointerActor extends Actor {
   public float pointerX;
   public float pointerY;
   public float pointerOffset;
   public boolean pointerActive;

   public PointerActor() {
      this.setVisible(false);
   }

   @Override
   public void act(float delta) {
      if (this.pointerActive) {
         this.pointerOffset += 3.0F;
         if (this.pointerOffset >= 90.0F) {
            this.pointerActive = false;
            this.setVisible(false);
         }
      }
   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      if (this.pointerActive) {
         Assets.font.setColor(Color.ORANGE);
         // The shared layout measures the text so that it can be centred on pointerX.
         GameConfig.textLayout.setText(Assets.font, "+5");
         Assets.font.draw(batch, "+5", this.pointerX - GameConfig.textLayout.width / 2.0F, this.pointerY + this.pointerOffset);
      }
   }
}
