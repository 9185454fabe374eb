package com.obvitor.studio.game.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.obvitor.studio.game.core.GameConfig;
import com.obvitor.studio.game.util.BlockLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

// Starts the game as the launcher does, on the headless backend with a GL that accepts every call
final class Headless {
   static final String preferencesDirectory = ".hexstack-test-prefs/";

   static void clearPreferences() {
      // Removes the "hexstack" preferences file under the directory set below; a missing file is
      // simply left alone.
      new File(System.getProperty("user.home"), preferencesDirectory + "hexstack").delete();
   }

   static GameConfig start(boolean livesMode, int difficulty) throws InterruptedException {
      // Shader compile and link status read as success. Every other int query returns 1, booleans
      // false and the rest null.
      Gdx.gl = Gdx.gl20 = (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
         if ((method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv"))
               && ((int)args[1] == GL20.GL_COMPILE_STATUS || (int)args[1] == GL20.GL_LINK_STATUS)) {
            ((IntBuffer)args[2]).put(0, 1);
         }
         return method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null;
      });
      HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
      // A negative rate means no render loop runs.
      config.updatesPerSecond = -1;
      config.preferencesDirectory = preferencesDirectory;
      GameConfig game = new GameConfig(livesMode, difficulty);
      // With no updates the backend only runs create() on its thread; the test renders the frames
      new HeadlessApplication(game, config) {{
         this.mainLoopThread.join();
      }};
      return game;
   }

   static void frames(GameConfig game, int count) {
      for (int i = 0; i < count; i++) {
         game.render();
      }
   }

   // A touch down at a point of the 720 x 1280 screen, routed by the stage to the actor there
   static void tap(GameConfig game, float x, float y) {
      InputEvent event = new InputEvent();
      event.setType(InputEvent.Type.touchDown);
      event.setStageX(x);
      event.setStageY(y);
      game.stage.hit(x, y, true).fire(event);
   }

   static Body hex(GameConfig game) {
      Array<Body> bodies = new Array<>();
      game.world.getBodies(bodies);
      for (Body body : bodies) {
         for (Fixture fixture : body.getFixtureList()) {
            if ("HEX".equals(fixture.getUserData())) {
               return body;
            }
         }
      }
      return null;
   }

   // Plays as a player clearing the stack from the top: while the hexagon is still, every fifth
   // frame a tap on the piece whose top is highest on the screen. Stops when done, at the end of
   // the game, or after 8000 frames, and says whether done.
   static boolean dig(GameConfig game, BooleanSupplier done) {
      for (int i = 0; i < 8000 && !done.getAsBoolean(); i++) {
         if (game.board.gameEnding) {
            return false;
         }
         PieceBodies highest = null;
         float highestTop = 0.0F;
         for (ArrayList<PieceBodies> row : game.board.stackedRows) {
            for (PieceBodies piece : row) {
               float x = BlockLayout.toScreenX(piece.mainBody.getPosition().x);
               float top = top(piece.mainBody, piece.mainHeight);
               if (piece.secondBody != null) {
                  top = Math.max(top, top(piece.secondBody, piece.secondHeight));
               }
               if (piece.thirdBody != null) {
                  top = Math.max(top, top(piece.thirdBody, piece.thirdHeight));
               }
               // Only pieces centred within the screen's width, with their top below the screen
               // top, count.
               if (x > 0.0F && x < GameConfig.screenWidth && top < GameConfig.screenHeight && top > highestTop) {
                  highest = piece;
                  highestTop = top;
               }
            }
         }
         // Taps only every fifth frame, and only while the hexagon moves slower than 0.3 units a
         // second, 30 pixels.
         if (i % 5 == 0 && highest != null && hex(game).getLinearVelocity().len() < 0.3F) {
            Vector2 position = highest.mainBody.getPosition();
            tap(game, BlockLayout.toScreenX(position.x), BlockLayout.toScreenY(position.y));
         }
         game.render();
      }
      return done.getAsBoolean();
   }

   // A game, started afresh with seeds 1 to 10 for its rows, in which the digging player gets done
   static GameConfig playUntil(boolean livesMode, int difficulty, Predicate<GameConfig> done) throws InterruptedException {
      for (long seed = 1; seed <= 10; seed++) {
         // Seeding MathUtils.random makes each attempt's rows repeatable.
         MathUtils.random.setSeed(seed);
         // Each attempt starts from empty preferences.
         clearPreferences();
         GameConfig game = start(livesMode, difficulty);
         frames(game, 2);
         if (dig(game, () -> done.test(game))) {
            return game;
         }
      }
      throw new AssertionError("no game got there");
   }

   private static float top(Body body, float height) {
      return BlockLayout.toScreenY(body.getPosition().y) + height / 2.0F;
   }

   // A sound that counts its plays
   static Sound counting(AtomicInteger plays) {
      return (Sound)Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class}, (proxy, method, args) -> {
         if (method.getName().equals("play")) {
            plays.incrementAndGet();
         }
         // play() returns a sound id of 1; other methods return null.
         return method.getReturnType() == long.class ? 1L : null;
      });
   }

   static Object field(Object owner, String name) throws ReflectiveOperationException {
      // Only fields declared on the object's own class are found, not inherited ones.
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
   }
}
