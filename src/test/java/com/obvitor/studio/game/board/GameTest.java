/*
 * Runs the whole game on the headless backend and checks it through the board's fields, the
 * stage's actors and the saved preferences. Each test begins with the preferences file deleted, so
 * the best score and coin total start at zero. The tests step frames by hand and tap by firing
 * touch-down events at screen points. Longer games go through Headless.playUntil, which replays
 * seeded games with a player digging from the top until a condition holds. Private board fields
 * are read by reflection.
 */
package com.obvitor.studio.game.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.obvitor.studio.game.actors.HintActor;
import com.obvitor.studio.game.actors.PendingMark;
import com.obvitor.studio.game.actors.PointerActor;
import com.obvitor.studio.game.core.GameConfig;
import com.obvitor.studio.game.util.Assets;
import com.obvitor.studio.game.util.BlockLayout;
import com.obvitor.studio.game.util.GameData;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GameTest {
   @BeforeEach
   void freshPreferences() {
      Headless.clearPreferences();
   }

   /**
    * Returns the first stage actor of the given class and fails with the class name if there is
    * none.
    */
   private static <T extends Actor> T actor(GameConfig game, Class<T> type) {
      for (Actor actor : game.stage.getActors()) {
         if (type.isInstance(actor)) {
            return type.cast(actor);
         }
      }
      throw new AssertionError(type.getSimpleName());
   }

   private static int pieceCount(GameConfig game) {
      int count = 0;
      for (ArrayList<PieceBodies> row : game.board.stackedRows) {
         count += row.size();
      }
      return count;
   }

   // A piece of the top starting row, the last one a rebuild adds, on the screen
   private static PieceBodies topPiece(GameConfig game) {
      return game.board.stackedRows.getLast().get(0);
   }

   private static void tapOn(GameConfig game, PieceBodies piece) {
      // The tap lands on the centre of the piece's main body, converted from physics units to
      // screen pixels.
      Vector2 position = piece.mainBody.getPosition();
      Headless.tap(game, BlockLayout.toScreenX(position.x), BlockLayout.toScreenY(position.y));
   }

   @Test
   void scoreModeStartsWithThreeRowsUnderTheHexagon() throws Exception {
      GameConfig game = Headless.start(false, 0);
      Headless.frames(game, 2);
      assertEquals(3, game.board.stackedRows.size());
      float hexY = Headless.hex(game).getPosition().y;
      for (ArrayList<PieceBodies> row : game.board.stackedRows) {
         assertFalse(row.isEmpty());
         for (PieceBodies piece : row) {
            assertTrue(piece.mainBody.getPosition().y < hexY);
         }
      }
      assertTrue(actor(game, HintActor.class).active);
   }

   @Test
   void tapRemovesThePieceScoresAndHidesTheHintForGood() throws Exception {
      GameConfig game = Headless.start(false, 0);
      Headless.frames(game, 2);
      int pieces = pieceCount(game);
      // A tap at (20, 700) is expected to find no piece: nothing is removed, no score is given and
      // the hint stays.
      Headless.tap(game, 20.0F, 700.0F);
      Headless.frames(game, 1);
      assertEquals(pieces, pieceCount(game));
      assertEquals(0, HexStackBoard.score);
      assertTrue(actor(game, HintActor.class).active);

      PieceBodies piece = topPiece(game);
      tapOn(game, piece);
      Headless.frames(game, 1);
      // The tapped piece is gone one frame after the tap, with its main body cleared, and it is
      // worth 5 points.
      assertNull(piece.mainBody);
      assertEquals(pieces - 1, pieceCount(game));
      assertEquals(5, HexStackBoard.score);
      assertTrue(actor(game, PointerActor.class).pointerActive);
      assertFalse(actor(game, HintActor.class).active);

      // Starting a new game must not bring the hint back once a tap has hidden it.
      game.board.startGame(false, 0, 0);
      Headless.frames(game, 1);
      assertFalse(actor(game, HintActor.class).active);
   }

   @Test
   void hexagonLandingOnAPiecePlaysTheHitSound() throws Exception {
      GameConfig game = Headless.start(false, 0);
      AtomicInteger hits = new AtomicInteger();
      // The sound is replaced after start, because starting loads the assets and would overwrite
      // it.
      Assets.hitSound = Headless.counting(hits);
      Headless.frames(game, 60);
      assertTrue(hits.get() > 0);
   }

   @Test
   void newBestScorePlaysTheRecordOnceAndNotInTheFirstGame() throws Exception {
      AtomicInteger records = new AtomicInteger();
      GameConfig game = Headless.start(false, 0);
      Assets.scoreSound = Headless.counting(records);
      Headless.frames(game, 2);
      tapOn(game, topPiece(game));
      Headless.frames(game, 1);
      // In the first game the best score rises from 0 to 5 without the record sound. The second
      // game passes 5 with its second tap, reaching 10, and plays the sound exactly once.
      assertEquals(5, HexStackBoard.bestScore);
      assertEquals(0, records.get());

      game.board.startGame(false, 0, 0);
      Headless.frames(game, 2);
      for (int i = 0; i < 2; i++) {
         tapOn(game, topPiece(game));
         Headless.frames(game, 1);
      }
      assertEquals(10, HexStackBoard.bestScore);
      assertEquals(1, records.get());
      assertTrue((boolean)Headless.field(game.board, "recordBlinking"));
   }

   @Test
   void scrollingSpawnsRowsAndATakenMarkAddsItsCoins() throws Exception {
      GameConfig game = Headless.playUntil(false, 0, g -> HexStackBoard.totalCoins > 0);
      int rows = (int)Headless.field(game.board, "rowsSpawned");
      assertTrue(rows >= 2);
      // Marks follow the spawned rows: 2 rows give 1 + 2 / 2 = 2 marks, 3 rows also give 2, and 4
      // rows give 3. Taking the first mark adds 1 coin, and the next one waiting is worth 2.
      assertEquals(1 + rows / 2, Headless.field(game.board, "markCount"));
      assertEquals(1, HexStackBoard.totalCoins);
      LinkedList<?> marks = (LinkedList<?>)Headless.field(game.board, "queuedMarks");
      assertEquals(2, ((PendingMark)marks.getFirst()).value);
   }

   @Test
   void levelNumberStartsLivesModeWithAMarkEveryFewRows() throws Exception {
      GameConfig game = Headless.playUntil(true, 25, g -> {
         try {
            return (int)Headless.field(g.board, "rowsSpawned") >= 3;
         } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
         }
      });
      assertTrue((boolean)Headless.field(game.board, "livesMode"));
      // Level 25 in lives mode is expected to have placed 2 marks by the third spawned row.
      assertEquals(2, Headless.field(game.board, "markCount"));
   }

   @Test
   void marksSetTheStarsAndTheThirdWinsTheLevel() throws Exception {
      ArrayList<Integer> stars = new ArrayList<>();
      GameConfig game = Headless.playUntil(true, 0, g -> {
         try {
            int earned = (int)Headless.field(g.board, "starsEarned");
            if (earned > 0 && (stars.isEmpty() || stars.get(stars.size() - 1) != earned)) {
               stars.add(earned);
            }
            return g.board.gameEnding && earned == 3;
         } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
         }
      });
      assertEquals(java.util.List.of(1, 2, 3), stars);
      // A won level ends with endState 0, and its result shows 300 frames after the ending is
      // seen.
      assertEquals(0, Headless.field(game.board, "endState"));
      Headless.frames(game, 300);
      assertEquals("Level 0\nStars 3 / 3", game.hud.getResult());
   }

   @Test
   void hexagonOffTheScreenSavesShowsTheResultAndATapPlaysAgain() throws Exception {
      GameConfig game = Headless.playUntil(false, 0, g -> g.board.gameEnding && HexStackBoard.score > 0);
      int best = HexStackBoard.bestScore;
      // A game played until it ends with points scored is expected to end with endState 2, having
      // already saved the best score and coin total.
      assertEquals(2, Headless.field(game.board, "endState"));
      assertEquals(best, GameData.getBestScore());
      assertEquals(HexStackBoard.totalCoins, GameData.getTotalCoins());

      // Taps on the board are refused while the game is ending, so lastPiece is never set.
      tapOn(game, game.board.stackedRows.getLast().get(0));
      // The result appears on exactly the 300th frame: it is absent after 299 and shown after one
      // more.
      Headless.frames(game, 299);
      assertNull(game.board.lastPiece);
      assertNull(game.hud.getResult());
      Headless.frames(game, 1);
      assertEquals("Score " + HexStackBoard.score + "\nBest " + best, game.hud.getResult());

      // The screen centre hits the full-screen hud, which clears the result and restarts score
      // mode with three fresh rows.
      Headless.tap(game, 360.0F, 640.0F);
      Headless.frames(game, 1);
      assertNull(game.hud.getResult());
      assertFalse(game.board.gameEnding);
      assertEquals(0, HexStackBoard.score);
      assertEquals(3, game.board.stackedRows.stream().filter(row -> !row.isEmpty()).count());

      // Zeroing the static field and starting afresh shows that the best score is reloaded from
      // the saved preferences.
      HexStackBoard.bestScore = 0;
      Headless.start(false, 0);
      assertEquals(best, HexStackBoard.bestScore);
   }
}
