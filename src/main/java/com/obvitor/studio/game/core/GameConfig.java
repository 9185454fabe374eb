/*
 * Sets up and runs one game. create loads the assets, reads the saved best score and coin total
 * into the board's static fields, and builds the physics world with downward gravity and the stage
 * over a fit viewport. It then adds the board and its actors and starts the first game in the
 * constructor's mode. Each frame advances physics by one fixed step before the stage acts and
 * draws. showResult gives the hud a text and a callback that restarts the same mode and level.
 */
package com.obvitor.studio.game.core;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.obvitor.studio.game.actors.GameHud;
import com.obvitor.studio.game.actors.HintActor;
import com.obvitor.studio.game.actors.PointerActor;
import com.obvitor.studio.game.actors.SoundPlayer;
import com.obvitor.studio.game.board.HexStackBoard;
import com.obvitor.studio.game.board.PieceFactory;
import com.obvitor.studio.game.util.Assets;
import com.obvitor.studio.game.util.GameData;
import com.obvitor.studio.game.util.Vibrator;

// The game: a fixed 720 x 1280 virtual screen scaled into the window, the physics world and the
// board with its actors
public final class GameConfig extends ApplicationAdapter {
   public static final float screenWidth = 720.0F;
   public static final float screenHeight = 1280.0F;
   // PieceBodies counts 16 cells over boardSize and HexStackBoard over screenHeight: one cell size
   public static final float boardSize = screenHeight;
   /**
    * One layout is shared for measuring text, and each measurement overwrites it, so a width read
    * from it belongs to the last setText.
    */
   public static GlyphLayout textLayout = new GlyphLayout();
   public Vibrator vibrator;
   public World world;
   public Stage stage;
   public HexStackBoard board;
   public GameHud hud;
   private final boolean livesMode;
   private final int difficulty;

   public GameConfig(boolean livesMode, int difficulty) {
      this.livesMode = livesMode;
      this.difficulty = difficulty;
   }

   @Override
   public void create() {
      // Box2D's native code has to be loaded before the World below is built.
      Box2D.init();
      Assets.load();
      HexStackBoard.bestScore = GameData.getBestScore();
      HexStackBoard.totalCoins = GameData.getTotalCoins();
      this.world = new World(new Vector2(0.0F, -10.0F), true);
      this.stage = new Stage(new FitViewport(screenWidth, screenHeight));
      Gdx.input.setInputProcessor(this.stage);
      this.hud = new GameHud();
      PointerActor pointer = new PointerActor();
      HintActor hint = new HintActor();
      this.vibrator = new Vibrator();
      this.board = new HexStackBoard(new PieceFactory(), this.world, this, this.hud, pointer, new SoundPlayer(), hint);
      // The order of adding sets the order of drawing and of hits: the hud, added last, draws over
      // the rest and gets taps first.
      this.stage.addActor(this.board);
      this.stage.addActor(pointer);
      this.stage.addActor(hint);
      this.stage.addActor(this.hud);
      this.board.startGame(this.livesMode, this.difficulty, 0);
   }

   @Override
   public void resize(int width, int height) {
      this.stage.getViewport().update(width, height, true);
   }

   @Override
   public void render() {
      ScreenUtils.clear(0.78F, 0.84F, 0.9F, 1.0F);
      // The step is a fixed 1/60 s whatever the real frame time, with 6 velocity and 2 position
      // iterations.
      this.world.step(1.0F / 60.0F, 6, 2);
      this.stage.act();
      this.stage.draw();
   }

   // The result over the board: the score and the best, or the level and the stars earned. A tap
   // on it plays the same mode and level again.
   public void showResult(boolean livesMode, int difficulty, int starsEarned, boolean show) {
      if (show) {
         // Lives mode at level 4 with 2 stars shows "Level 4" over "Stars 2 / 3"; score mode shows
         // the current score over the best.
         String result = livesMode ? "Level " + difficulty + "\nStars " + starsEarned + " / 3" : "Score " + HexStackBoard.score + "\nBest " + HexStackBoard.bestScore;
         this.hud.showResult(result, () -> this.board.startGame(livesMode, difficulty, 0));
      }
   }
}
