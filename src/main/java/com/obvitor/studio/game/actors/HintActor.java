/*
 * Pulses the hint text while active is set. act turns the elapsed time into a scale between 0.92
 * and 1.08 that repeats about every 1.57 seconds, and draw centres the text horizontally at height
 * 900 at that scale.
 */
package com.obvitor.studio.game.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.obvitor.studio.game.core.GameConfig;
import com.obvitor.studio.game.util.Assets;

// The first game's hint, pulsing through scale until the first tap
public final class HintActor extends Actor {
   private static final String text = "Tap the blocks to bring the hexagon down";
   public float scale = 1.0F;
   public boolean active;
   private float time;

   @Override
   public void act(float delta) {
      if (this.active) {
         this.time += delta;
         this.scale = 1.0F + 0.08F * MathUtils.sin(this.time * 4.0F);
      }
   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      if (this.active) {
         float fontScale = Assets.font.getScaleX();
         // The font is shared through Assets, so its scale is multiplied here and put back after
         // drawing; otherwise every later text would grow with the pulse.
         Assets.font.getData().setScale(fontScale * this.scale);
         Assets.font.setColor(Color.BLACK);
         GameConfig.textLayout.setText(Assets.font, text);
         Assets.font.draw(batch, text, (GameConfig.screenWidth - GameConfig.textLayout.width) / 2.0F, 900.0F);
         Assets.font.getData().setScale(fontScale);
      }
   }
}
