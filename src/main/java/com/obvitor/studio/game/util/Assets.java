/*
 * Keeps every texture, font and sound in a static field that load fills, so load must run once the
 * backend is up and before anything draws or plays. Bursts pass through two lists. queueBurst
 * stores a burst, and showQueuedBursts moves every queued one onto the screen list at once.
 * drawEffects draws and ages the shown bursts on each call and drops a burst after 30 calls.
 */
package com.obvitor.studio.game.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.obvitor.studio.game.actors.ComboPalette;
import com.obvitor.studio.game.board.HexStackBoard;
import com.obvitor.studio.game.board.PieceFactory;
import com.obvitor.studio.game.core.GameConfig;

import java.util.ArrayList;
import java.util.Arrays;

// The game's textures, fonts and sounds, and the short bursts drawn over the board. The art and
// sounds are placeholders: one blank white image stands for every texture region and one short
// silent WAV for every sound.
public final class Assets {
   /**
    * The number of draws a burst stays on screen; it is also the divisor that fades the burst out.
    */
   private static final int burstFrames = 30;
   public static TextureRegion barTexture;
   public static TextureRegion iconTexture;
   public static TextureRegion hexTexture;
   public static TextureRegion extraTexture;
   public static TextureRegion altTexture;
   public static TextureRegion lineTexture;
   public static TextureRegion leftButtonTexture;
   public static TextureRegion rightButtonTexture;
   public static TextureRegion panelTexture;
   public static TextureRegion coinTexture;
   public static TextureRegion[] pieceTextures;
   public static TextureRegion[] paletteTextures;
   public static BitmapFont font;
   public static BitmapFont scoreFont;
   public static Sound hitSound;
   public static Sound goodSound;
   public static Sound missSound;
   public static Sound missSound2;
   public static Sound failSound;
   public static Sound endSound;
   public static Sound landSound;
   public static Sound scoreSound;
   public static Sound comboSound;
   private static ArrayList<Burst> queuedBursts = new ArrayList<>();
   private static ArrayList<Burst> shownBursts = new ArrayList<>();

   private static final class Burst {
      float x;
      float y;
      Color color;
      int age;
   }

   public static void load() {
      TextureRegion blank = new TextureRegion(new Texture(Gdx.files.classpath("blank.png")));
      barTexture = blank;
      iconTexture = blank;
      hexTexture = blank;
      altTexture = blank;
      lineTexture = blank;
      leftButtonTexture = blank;
      rightButtonTexture = blank;
      panelTexture = blank;
      coinTexture = blank;
      // One region for each shape and each palette entry, sized from those tables so that any
      // index valid there is valid here.
      pieceTextures = new TextureRegion[PieceFactory.shapes.length];
      Arrays.fill(pieceTextures, blank);
      paletteTextures = new TextureRegion[ComboPalette.topColors.length];
      Arrays.fill(paletteTextures, blank);
      font = new BitmapFont();
      // Scales of 2 and 4 over the default font; the larger font is used for the score and the
      // result text.
      font.getData().setScale(2.0F);
      scoreFont = new BitmapFont();
      scoreFont.getData().setScale(4.0F);
      Sound silent = Gdx.audio.newSound(Gdx.files.classpath("silent.wav"));
      hitSound = silent;
      goodSound = silent;
      missSound = silent;
      missSound2 = silent;
      failSound = silent;
      endSound = silent;
      landSound = silent;
      scoreSound = silent;
      comboSound = silent;
   }

   public static void playSound(Sound sound) {
      sound.play();
   }

   // Queues a burst in the given colour; showQueuedBursts puts the queued ones on screen
   public static void queueBurst(float x, float y, Color color) {
      Burst burst = new Burst();
      burst.x = x;
      burst.y = y;
      burst.color = color;
      queuedBursts.add(burst);
   }

   public static void showQueuedBursts() {
      // Queued bursts wait off screen until this call, so queuing several and then calling this
      // once makes them all start on the same frame.
      shownBursts.addAll(queuedBursts);
      queuedBursts.clear();
   }

   // A burst at the coin panel
   public static void showEffect(float y) {
      queueBurst(69.0F, y, Color.ORANGE);
      showQueuedBursts();
   }

   // A few bursts across the screen for a won level
   public static void prepareEnd() {
      for (int i = 0; i < 5; i++) {
         // Heights fall in the upper two thirds of the screen, from about 427 to 1280, and each
         // burst gets a random stack colour.
         queueBurst(MathUtils.random(GameConfig.screenWidth), MathUtils.random(GameConfig.screenHeight / 3.0F, GameConfig.screenHeight), HexStackBoard.stackColors[MathUtils.random(HexStackBoard.stackColors.length - 1)]);
      }
      showQueuedBursts();
   }

   // Each burst is eight squares flying apart and fading; one call is one frame
   public static void drawEffects(Batch batch) {
      // Walking backwards lets a finished burst be removed by index without skipping the next one.
      for (int i = shownBursts.size() - 1; i >= 0; i--) {
         Burst burst = shownBursts.get(i);
         // At age 10 the squares sit 40 pixels out at alpha 1 - 10/30, about 0.67. At the last
         // drawn age, 29, they sit 116 pixels out at alpha 1/30.
         float spread = burst.age * 4.0F;
         batch.setColor(burst.color.r, burst.color.g, burst.color.b, 1.0F - (float)burst.age / burstFrames);
         for (int j = 0; j < 8; j++) {
            float angle = j * 45.0F;
            // Each square is 16 x 16 and is shifted by 8 so that it is centred on its point of the
            // circle.
            batch.draw(barTexture, burst.x + MathUtils.cosDeg(angle) * spread - 8.0F, burst.y + MathUtils.sinDeg(angle) * spread - 8.0F, 16.0F, 16.0F);
         }
         // Ageing happens during drawing, so a burst lasts 30 draws rather than a fixed time.
         if (++burst.age >= burstFrames) {
            shownBursts.remove(i);
         }
      }
      // The batch keeps the last colour set, so it is put back to white for whatever draws next.
      batch.setColor(Color.WHITE);
   }
}
