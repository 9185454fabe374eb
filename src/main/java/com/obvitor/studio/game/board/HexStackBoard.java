/*
 * Runs a Box2D stacking game as a scene2d actor. It owns a player hex body, a static ground edge
 * and rows of pieces built by the piece factory. Each frame, act() scrolls every body upward while
 * the hex's bottom lies below the middle line, moving the ground back down and adding a row each
 * time the ground reaches the screen bottom. A piece handed in through lastPiece is scored, burst
 * and removed, and marks queued below the screen rise with the scroll to pay coins (and stars in
 * lives mode) when they reach the line. startGame must run before act, because act reads hexBody,
 * which only the rebuild triggered by startGame creates; once endGame runs, act only counts frames
 * towards the ending sounds and the result screen, while draw() renders bars, marks, pieces, the
 * hex and the HUD.
 */
package com.obvitor.studio.game.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.obvitor.studio.game.actors.ComboCounter;
import com.obvitor.studio.game.actors.ComboPalette;
import com.obvitor.studio.game.actors.GameHud;
import com.obvitor.studio.game.actors.HintActor;
import com.obvitor.studio.game.actors.PendingMark;
import com.obvitor.studio.game.actors.PointerActor;
import com.obvitor.studio.game.actors.SoundPlayer;
import com.obvitor.studio.game.core.GameConfig;
import com.obvitor.studio.game.util.Assets;
import com.obvitor.studio.game.util.BlockLayout;
import com.obvitor.studio.game.util.Bounds;
import com.obvitor.studio.game.util.GameData;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Gameplay state and rendering share one actor; score, bestScore and totalCoins are static, so
 * every instance reads and writes the same values.
 */
public final class HexStackBoard extends Actor {
   private static final String[] praiseMessages = new String[]{"Good !", "Great !", "Perfect !", "Amaizing !", "Unbelievable !"};
   /**
    * Piece tint palette of 38 colors; draw indexes it by piece.index modulo its length, while the
    * landing bursts index it directly by colorIndex.
    */
   public static Color[] stackColors = new Color[]{
      Color.valueOf("ffff61ff"),
      Color.valueOf("ffe81fff"),
      Color.valueOf("ffd973ff"),
      Color.valueOf("ffba51ff"),
      Color.valueOf("ffb46cff"),
      Color.valueOf("ff9758ff"),
      Color.valueOf("ffb28eff"),
      Color.valueOf("ff8f71ff"),
      Color.valueOf("ffa8a1ff"),
      Color.valueOf("ff788eff"),
      Color.valueOf("ff94bfff"),
      Color.valueOf("ff5d9aff"),
      Color.valueOf("ff83c8ff"),
      Color.valueOf("ff7ccdff"),
      Color.valueOf("ff96f0ff"),
      Color.valueOf("e576e4ff"),
      Color.valueOf("da8fffff"),
      Color.valueOf("c993ffff"),
      Color.valueOf("baa1ffff"),
      Color.valueOf("c8ccffff"),
      Color.valueOf("b0beffff"),
      Color.valueOf("9ac5ffff"),
      Color.valueOf("8cdfffff"),
      Color.valueOf("76f5ffff"),
      Color.valueOf("6cffffff"),
      Color.valueOf("56c7fcff"),
      Color.valueOf("73bdffff"),
      Color.valueOf("6a8fffff"),
      Color.valueOf("96adffff"),
      Color.valueOf("8989ffff"),
      Color.valueOf("9989ffff"),
      Color.valueOf("d2b9ffff"),
      Color.valueOf("b499ebff"),
      Color.valueOf("c4a7ddff"),
      Color.valueOf("ebd1d6ff"),
      Color.valueOf("ffebadff"),
      Color.valueOf("ffe0a0ff"),
      Color.valueOf("ecbe94ff")
   };
   /**
    * Incremented by queueMark and copied into each new mark as its value, so marks in one game
    * carry 1, 2, 3 and so on.
    */
   private int markCount;
   /**
    * Counts only rows added while scrolling, not the three starting rows; lives mode uses it to
    * space out marks.
    */
   private int rowsSpawned;
   /**
    * Selects the star HUD with no per-piece score (true) or the score HUD with best score and
    * buttons (false).
    */
   private boolean livesMode;
   private int difficulty;
   /**
    * Number of orange stars drawn in lives mode; a mark reaching the line overwrites it with that
    * mark's value.
    */
   private int starsEarned;
   /**
    * Reset to 0 by startGame; bestScore and totalCoins are not reset and are written to GameData
    * by endGame only when they exceed the stored values.
    */
   public static int score;
   public static int bestScore;
   public static int totalCoins;
   /**
    * Allows the new-record sound and blink only once per game; startGame sets it again.
    */
   private boolean recordPending;
   /**
    * Frame counter for the record blink; act stops the blink at 300, and draw flips the color on
    * multiples of 20.
    */
   private int recordEffectTicks;
   private boolean blinkOn = true;
   /**
    * Installed into the world on every rebuild.
    */
   private ContactListener contactListener = new BoardContactListener(this);
   private PieceFactory rowFactory;
   /**
    * act never assigns a piece here; it consumes whatever piece is set, scores it, destroys its
    * bodies and clears the field in the same frame.
    */
   PieceBodies lastPiece;
   private World physicsWorld;
   private GameConfig gameScreen;
   GameHud hud;
   private PointerActor pointerActor;
   private SoundPlayer sfxPlayer;
   HintActor hintActor;
   public static Color[] pieceColors = new Color[]{
      Color.WHITE,
      Color.valueOf("2fc2f8ff"),
      Color.valueOf("f958b5ff"),
      Color.valueOf("710944ff"),
      Color.valueOf("bd72fcff"),
      Color.valueOf("fcf258ff"),
      Color.valueOf("fcbd26ff"),
      Color.valueOf("97fb65ff"),
      Color.valueOf("ff6b64ff"),
      Color.valueOf("ff82acff"),
      Color.valueOf("b87ac3ff")
   };
   /**
    * Once true, act only advances endTimer and skips scrolling, spawning and super.act.
    */
   boolean gameEnding;
   private int endTimer;
   /**
    * Null after endGame; draw checks for null before drawing the hex.
    */
   private Body hexBody;
   /**
    * Created once per rebuild and then only moved, never recreated while scrolling.
    */
   private Body groundBody;
   private float starsStartX;
   /**
    * One sixteenth of the screen height, so the line at 8 cells is exactly mid-screen; with a 1280
    * px screen, cellSize is 80 and the line is at y 640.
    */
   private float cellSize;
   /**
    * Each shape's cells grid gives its drawn size: columns from cells[0].length and rows from
    * cells.length, each times cellSize.
    */
   private HexShape[] pieceShapes;
   private float boardWidth;
   private float barHeight;
   private float iconSize;
   /**
    * Fixed pixel heights for the HUD row and the score-mode buttons, independent of screen size.
    */
   float hudY;
   private float buttonY;
   /**
    * Rows in creation order; new rows are appended at the end, so older rows come first.
    */
   LinkedList<ArrayList<PieceBodies>> stackedRows;
   /**
    * Hex circumradius in pixels; hexSide is the same length in world units, dividing by 100 as
    * every pixel-to-world conversion in this file does.
    */
   float hexRadius;
   private float hexSide;
   /**
    * Each mark's offset is a screen y in pixels; marks are appended in order, so the first one is
    * always the highest.
    */
   private LinkedList<PendingMark> queuedMarks = new LinkedList<>();
   /**
    * Score mode queues a mark on every second scrolled row; this flag alternates on each spawn.
    */
   private boolean markNextRow = true;
   private boolean bounceActive = false;
   private float bounceScale = 1.0F;
   private boolean flashActive = false;
   private float flashAngle = 0.0F;
   private float flashY = 0.0F;
   /**
    * 0 means the third star was reached, 1 a lives-mode fall and 2 a score-mode fall; act picks
    * the ending sounds from it at frame 99.
    */
   private int endState = 0;
   private boolean recordBlinking = false;
   private boolean needsRebuild = false;
   /**
    * Semi-transparent tint for the bar that marks the scroll line.
    */
   private Color shadowColor = Color.valueOf("ff000055");

   // Returns the piece whose body bounds contain the given point, or null
   static PieceBodies findPieceAt(HexStackBoard board, float x, float y) {
      // Tests only each body's axis-aligned rectangle and ignores its angle. The edges are strict,
      // and the first piece found in row order wins. Bounds supplies only the corner; the extent
      // comes from the piece's own width and height fields.
      for (ArrayList<PieceBodies> row : board.stackedRows) {
         for (PieceBodies piece : row) {
            Vector2 position = piece.mainBody.getPosition();
            Bounds bounds = BlockLayout.boundsOf(position.x, position.y, piece.mainWidth, piece.mainHeight);
            if (x > bounds.x && x < bounds.x + piece.mainWidth && y > bounds.y && y < bounds.y + piece.mainHeight) {
               return piece;
            }
            if (piece.secondBody != null) {
               Vector2 secondPosition = piece.secondBody.getPosition();
               Bounds secondBounds = BlockLayout.boundsOf(secondPosition.x, secondPosition.y, piece.secondWidth, piece.secondHeight);
               if (x > secondBounds.x && x < secondBounds.x + piece.secondWidth && y > secondBounds.y && y < secondBounds.y + piece.secondHeight) {
                  return piece;
               }
            }
            if (piece.thirdBody != null) {
               Vector2 thirdPosition = piece.thirdBody.getPosition();
               Bounds thirdBounds = BlockLayout.boundsOf(thirdPosition.x, thirdPosition.y, piece.thirdWidth, piece.thirdHeight);
               if (x > thirdBounds.x && x < thirdBounds.x + piece.thirdWidth && y > thirdBounds.y && y < thirdBounds.y + piece.thirdHeight) {
                  return piece;
               }
            }
         }
      }
      return null;
   }

   // Plays the hit sound when the contact point lies below the lower part of the hex
   static void playHitSound(HexStackBoard board, Fixture fixture, Contact contact) {
      // Half of the hex half-height below the body centre: for hexRadius 80 px this is
      // sqrt(3)*80/4/100, about 0.346 world units below the centre.
      float edgeY = (float)(fixture.getBody().getPosition().y - Math.sqrt(3.0) * board.hexRadius / 4.0 / 100.0);
      // Only the first manifold point is compared.
      if (contact.getWorldManifold().getPoints()[0].y < edgeY) {
         System.out.println("play voice= ");
         Assets.playSound(Assets.hitSound);
      }
   }

   static HintActor clearHintActor(HexStackBoard board) {
      // Drops the board's reference to the hint actor; the return value is always null.
      board.hintActor = null;
      return null;
   }

   public HexStackBoard(PieceFactory rowFactory, World physicsWorld, GameConfig gameScreen, GameHud hud, PointerActor pointerActor, SoundPlayer sfxPlayer, HintActor hintActor) {
      this.rowFactory = rowFactory;
      this.physicsWorld = physicsWorld;
      this.gameScreen = gameScreen;
      this.hud = hud;
      this.pointerActor = pointerActor;
      this.sfxPlayer = sfxPlayer;
      this.hintActor = hintActor;
      // This centres the three 64 px star icons drawn 74 px apart. Their total span is 2*74 + 64 =
      // 212, and half of that is 106 = 10 + 96.
      this.starsStartX = GameConfig.screenWidth / 2.0F - 10.0F - 96.0F;
      // Derived layout sizes all scale from the screen, except iconSize, hudY and buttonY, which
      // are fixed pixels.
      this.cellSize = GameConfig.screenHeight / 16.0F;
      this.pieceShapes = PieceFactory.shapes;
      this.boardWidth = GameConfig.screenWidth;
      // Bar thickness keeps a 14-to-800 ratio with the screen width, so an 800 px wide screen gets
      // a 14 px bar.
      this.barHeight = this.boardWidth * 14.0F / 800.0F;
      this.iconSize = 45.0F;
      this.hudY = 1000.0F;
      this.buttonY = 1110.0F;
      this.stackedRows = new LinkedList<>();
      this.hexRadius = GameConfig.screenHeight / 14.0F;
      this.hexSide = this.hexRadius / 100.0F;
      this.setPosition(0.0F, 0.0F);
      this.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
      // The touch listener receives the board itself and works through its package-visible fields.
      this.addListener(new BoardTouchListener(this));
   }

   /**
    * Resets per-game state only; body creation is deferred to the next act through needsRebuild.
    * markCount starts at 0 so the mark queued by the rebuild has value 1, and markNextRow starts
    * false so in score mode the second scrolled row queues the next mark.
    */
   public final void startGame(boolean livesMode, int difficulty, int starsEarned) {
      this.livesMode = livesMode;
      this.difficulty = difficulty;
      this.starsEarned = starsEarned;
      score = 0;
      this.needsRebuild = true;
      this.gameEnding = false;
      this.markCount = 0;
      this.markNextRow = false;
      this.rowsSpawned = 0;
      this.queuedMarks.clear();
      this.recordPending = true;
      // The hint actor may already have been dropped by clearHintActor, in which case there is
      // nothing to reset.
      if (this.hintActor != null) {
         this.hintActor.scale = 1.0F;
         this.hintActor.active = true;
         this.hintActor.setVisible(true);
      }
   }

   @Override
   public final void act(float delta) {
      // The star icon grows by 0.05 a frame from 1.0 to 2.0, which takes 20 frames, then snaps
      // back to normal size.
      if (this.bounceActive) {
         this.bounceScale += 0.05F;
         if (this.bounceScale >= 2.0F) {
            this.bounceActive = false;
            this.bounceScale = 1.0F;
         }
      }

      // The flying icon climbs 6 px and turns 5 degrees per frame; it stops on the first frame
      // flashY exceeds 420, which is frame 71 (426 px), and then fires two effects just above the
      // HUD row.
      if (this.flashActive) {
         this.flashAngle += 5.0F;
         this.flashY += 6.0F;
         if (this.flashY > 420.0F) {
            this.flashActive = false;
            Assets.showEffect(this.hudY + 90.0F);
            Assets.showEffect(this.hudY + 90.0F);
         }
      }

      if (this.recordBlinking) {
         ++this.recordEffectTicks;
         if (this.recordEffectTicks >= 300) {
            this.recordBlinking = false;
         }
      }

      if (this.gameEnding) {
         ++this.endTimer;
         // endTimer counts from 0 as set by endGame, so the ending sounds play once on frame 99
         // and the result screen opens once on frame 300; later frames match neither test.
         if (this.endTimer == 99) {
            switch (this.endState) {
            case 0:
               Assets.prepareEnd();
               this.sfxPlayer.play(Assets.goodSound);
               break;
            case 1:
               this.sfxPlayer.play(Assets.missSound);
               Assets.playSound(Assets.failSound);
               break;
            case 2:
               this.sfxPlayer.play(Assets.missSound2);
               Assets.playSound(Assets.failSound);
               break;
            default:
               break;
            }
         }

         if (this.endTimer == 300) {
            this.gameScreen.showResult(this.livesMode, this.difficulty, this.starsEarned, true);
            // The vibrator is optional and is used only when one is present.
            if (this.gameScreen.vibrator != null) {
               this.gameScreen.vibrator.vibrate(1);
            }
         }
      } else {
         if (this.needsRebuild) {
            // Rebuild the world: ground edge, the player's hex and three starting rows
            for (ArrayList<PieceBodies> row : this.stackedRows) {
               for (PieceBodies piece : row) {
                  piece.destroyBodies();
               }
               row.clear();
            }

            Array<Body> bodies = new Array<>();
            this.physicsWorld.getBodies(bodies);
            for (Body body : bodies) {
               this.physicsWorld.destroyBody(body);
            }

            BodyDef groundDef = new BodyDef();
            groundDef.position.x = 0.0F;
            // The ground sits four cells below the screen bottom in centre-origin world units:
            // with a 1280 px screen and 80 px cells, (-640 - 320) / 100 gives -9.6.
            groundDef.position.y = (-GameConfig.screenHeight / 2.0F - 4.0F * this.cellSize) / 100.0F;
            groundDef.type = BodyType.StaticBody;
            this.groundBody = this.physicsWorld.createBody(groundDef);
            EdgeShape groundShape = new EdgeShape();
            // A horizontal edge spanning the full screen width, centred on x 0.
            groundShape.set(new Vector2(-GameConfig.screenWidth / 2.0F / 100.0F, 0.0F), new Vector2(GameConfig.screenWidth / 2.0F / 100.0F, 0.0F));
            FixtureDef groundFixture = new FixtureDef();
            groundFixture.shape = groundShape;
            // Box2D only lets two fixtures collide when each mask accepts the other's category.
            // The ground (category 8, mask 6) accepts categories 2 and 4, but the hex below has
            // mask 4, so the hex never touches the ground and only category-4 bodies can rest on
            // it.
            groundFixture.filter.categoryBits = 8;
            groundFixture.filter.maskBits = 6;
            this.groundBody.createFixture(groundFixture);
            groundShape.dispose();
            this.physicsWorld.setContactListener(this.contactListener);

            // Distance from the hex centre to its flat top or bottom edge, sqrt(3)/2 times the
            // side length.
            float halfHeight = (float)(Math.sqrt(3.0) * this.hexSide / 2.0);
            BodyDef hexDef = new BodyDef();
            hexDef.position.x = 0.0F;
            // cellSize*8 equals half the screen height, so the first term is 0 and the hex centre
            // starts at 7/6 of the half-height. Its bottom edge therefore sits one sixth of the
            // half-height above the middle line; with a 1280 px screen, hexSide is about 0.914 and
            // the centre is at about 0.924.
            hexDef.position.y = (this.cellSize * 8.0F - GameConfig.screenHeight / 2.0F) / 100.0F + 7.0F * halfHeight / 6.0F;
            hexDef.type = BodyType.DynamicBody;
            this.hexBody = this.physicsWorld.createBody(hexDef);
            PolygonShape hexShape = new PolygonShape();
            // The six corners of a flat-topped regular hexagon with circumradius hexSide, listed
            // counter-clockwise from the top-left.
            hexShape.set(new float[]{
               -this.hexSide / 2.0F, halfHeight,
               -this.hexSide, 0.0F,
               -this.hexSide / 2.0F, -halfHeight,
               this.hexSide / 2.0F, -halfHeight,
               this.hexSide, 0.0F,
               this.hexSide / 2.0F, halfHeight
            });
            FixtureDef hexFixture = new FixtureDef();
            hexFixture.shape = hexShape;
            hexFixture.friction = 1.0F;
            hexFixture.density = 1.0F;
            hexFixture.restitution = 0.0F;
            hexFixture.filter.categoryBits = 2;
            hexFixture.filter.maskBits = 4;
            // The user data string lets code holding a Fixture recognize the hex's fixture.
            this.hexBody.createFixture(hexFixture).setUserData("HEX");
            hexShape.dispose();

            // The offset argument steps by four cells: -4, 0 and +4 cells for i = 0, 1 and 2; rows
            // added while scrolling reuse the -4-cell value.
            for (int i = 0; i < 3; i++) {
               ArrayList<PieceBodies> row = this.rowFactory.createRow();
               for (PieceBodies piece : row) {
                  piece.spawnBodies(piece, this.physicsWorld, -this.cellSize * 4.0F + this.cellSize * 4.0F * i);
               }
               this.stackedRows.add(row);
            }

            // One mark is queued right away, so markCount starts counting marks from 1.
            this.queueMark();
            this.needsRebuild = false;
         }

         // Score mode adds 5 points per removed piece and points the pointer actor at the piece's
         // screen position; lives mode does neither.
         if (this.lastPiece != null) {
            Vector2 position = this.lastPiece.mainBody.getPosition();
            if (!this.livesMode) {
               score += 5;
               this.pointerActor.pointerX = BlockLayout.toScreenX(position.x);
               this.pointerActor.pointerY = BlockLayout.toScreenY(position.y);
               this.pointerActor.pointerOffset = 0.0F;
               this.pointerActor.pointerActive = true;
               this.pointerActor.setVisible(true);
            }

            // One burst per existing body, placed at that body's bottom edge in screen pixels
            // (centre y minus half its height); showQueuedBursts then displays them together.
            if (this.lastPiece.mainBody != null) {
               Vector2 bodyPosition = this.lastPiece.mainBody.getPosition();
               Assets.queueBurst(BlockLayout.toScreenX(bodyPosition.x), BlockLayout.toScreenY(bodyPosition.y) - this.lastPiece.mainHeight / 2.0F, stackColors[this.lastPiece.colorIndex]);
            }

            if (this.lastPiece.secondBody != null) {
               Vector2 bodyPosition = this.lastPiece.secondBody.getPosition();
               Assets.queueBurst(BlockLayout.toScreenX(bodyPosition.x), BlockLayout.toScreenY(bodyPosition.y) - this.lastPiece.secondHeight / 2.0F, stackColors[this.lastPiece.colorIndex]);
            }

            if (this.lastPiece.thirdBody != null) {
               Vector2 bodyPosition = this.lastPiece.thirdBody.getPosition();
               Assets.queueBurst(BlockLayout.toScreenX(bodyPosition.x), BlockLayout.toScreenY(bodyPosition.y) - this.lastPiece.thirdHeight / 2.0F, stackColors[this.lastPiece.colorIndex]);
            }

            Assets.showQueuedBursts();
            // bestScore follows score upward every time it is passed. The celebration fires at
            // most once per game, only in score mode, and not while the stored best is 0. For
            // example, with best 40 and scores 45 then 50, the effect plays at 45 and only the
            // number updates at 50.
            if (bestScore < score) {
               if (this.recordPending && !this.livesMode && bestScore != 0) {
                  Assets.playSound(Assets.scoreSound);
                  this.sfxPlayer.play(Assets.comboSound);
                  this.recordPending = false;
                  this.recordBlinking = true;
                  this.recordEffectTicks = 0;
               }

               bestScore = score;
            }

            this.lastPiece.destroyBodies();

            // Drop pieces without a body or below the board, restarting the scan after each removal
            removePieces:
            while (true) {
               for (ArrayList<PieceBodies> row : this.stackedRows) {
                  for (PieceBodies piece : row) {
                     if (piece.mainBody == null) {
                        row.remove(piece);
                        continue removePieces;
                     }

                     // The cutoff is five cells below the screen bottom, one cell below where the
                     // ground is reset; with a 1280 px screen and 80 px cells, that is -10.4.
                     if (piece.mainBody.getPosition().y < (-GameConfig.screenHeight / 2.0F - 5.0F * this.cellSize) / 100.0F) {
                        piece.destroyBodies();
                        row.remove(piece);
                        continue removePieces;
                     }
                  }
               }
               break;
            }

            // The same restart pattern removes rows left empty after piece removal.
            removeRows:
            while (true) {
               for (ArrayList<PieceBodies> row : this.stackedRows) {
                  if (row.isEmpty()) {
                     this.stackedRows.remove(row);
                     continue removeRows;
                  }
               }
               break;
            }

            this.lastPiece = null;
            System.out.println("AllFoundResults size=" + this.stackedRows.size());
         }

         Vector2 hexPosition = this.hexBody.getPosition();
         // Screen y of the hex's lowest point: centre y minus half the hex height, sqrt(3)/2 times
         // hexRadius.
         float hexBottom = (float)(BlockLayout.toScreenY(hexPosition.y) - Math.sqrt(3.0) * this.hexRadius / 2.0);
         if (hexBottom < 0.0F) {
            // endState is set after endGame returns; endGame does not read it, and act uses it at
            // frame 99.
            this.endGame();
            if (this.livesMode) {
               this.endState = 1;
            } else {
               this.endState = 2;
            }
         } else {
            // Each frame everything moves up by 0.02 world units, which is 2 px at the 100
            // px-per-unit scale and matches the 2 px the marks rise below. setTransform moves
            // bodies directly and keeps their angles, so pieces keep their places relative to one
            // another and to the hex.
            if (hexBottom < this.cellSize * 8.0F) {
               // Scroll everything up while the hex is below the line
               for (ArrayList<PieceBodies> row : this.stackedRows) {
                  for (PieceBodies piece : row) {
                     if (piece.mainBody != null) {
                        Vector2 bodyPosition = piece.mainBody.getPosition();
                        piece.mainBody.setTransform(bodyPosition.x, bodyPosition.y + 0.02F, piece.mainBody.getAngle());
                     }

                     if (piece.secondBody != null) {
                        Vector2 bodyPosition = piece.secondBody.getPosition();
                        piece.secondBody.setTransform(bodyPosition.x, bodyPosition.y + 0.02F, piece.secondBody.getAngle());
                     }

                     if (piece.thirdBody != null) {
                        Vector2 bodyPosition = piece.thirdBody.getPosition();
                        piece.thirdBody.setTransform(bodyPosition.x, bodyPosition.y + 0.02F, piece.thirdBody.getAngle());
                     }
                  }
               }

               this.hexBody.setTransform(hexPosition.x, hexPosition.y + 0.02F, this.hexBody.getAngle());
               Vector2 groundPosition = this.groundBody.getPosition();
               // The ground rises with the rest until it reaches the screen bottom, after four
               // cells of travel. With 80 px cells that takes 320 / 2 = 160 scrolling frames,
               // after which it jumps back and a new row spawns, keeping rows four cells apart.
               if (groundPosition.y >= -GameConfig.screenHeight / 2.0F / 100.0F) {
                  // Ground reached the screen bottom: move it back down and add a new row
                  this.groundBody.setTransform(groundPosition.x, (-GameConfig.screenHeight / 2.0F - 4.0F * this.cellSize) / 100.0F, 0.0F);
                  ArrayList<PieceBodies> row = this.rowFactory.createRow();
                  for (PieceBodies piece : row) {
                     piece.spawnBodies(piece, this.physicsWorld, -this.cellSize * 4.0F);
                  }

                  this.stackedRows.add(row);
                  ++this.rowsSpawned;
                  if (this.livesMode) {
                     // Integer division spaces marks by difficulty: 0 to 9 queues on every row, 10
                     // to 19 on every second row, and 25 on every third.
                     int interval = this.difficulty / 10 + 1;
                     if (this.rowsSpawned % interval == 0) {
                        this.queueMark();
                     }
                  } else {
                     if (this.markNextRow) {
                        this.queueMark();
                     }

                     this.markNextRow = !this.markNextRow;
                  }
               } else {
                  this.groundBody.setTransform(groundPosition.x, groundPosition.y + 0.02F, 0.0F);
               }

               // Marks only rise while the screen is scrolling.
               for (PendingMark mark : this.queuedMarks) {
                  mark.offset += 2.0F;
               }

               // Only the oldest mark is checked, so at most one mark is paid per frame. A mark
               // starts four cells below the screen and must rise twelve cells to reach the line:
               // with 80 px cells, 960 px, or 480 scrolling frames.
               if (!this.queuedMarks.isEmpty()) {
                  PendingMark first = this.queuedMarks.getFirst();
                  if (first.offset >= this.cellSize * 8.0F) {
                     if (this.livesMode) {
                        // In lives mode a mark's value overwrites starsEarned. Reaching value 3 ends
                        // the game with endState 0, and act() uses that state to play the good
                        // ending sounds.
                        this.starsEarned = first.value;
                        this.bounceActive = true;
                        if (first.value == 3) {
                           this.endGame();
                           this.endState = 0;
                        }
                     }

                     // Coins grow by the mark's value in both modes, so successive marks pay 1, 2,
                     // 3 and so on.
                     totalCoins += first.value;
                     this.queuedMarks.removeFirst();
                     Assets.playSound(Assets.landSound);
                     this.flashActive = true;
                     this.flashAngle = 0.0F;
                     this.flashY = 0.0F;
                  }
               }
            }

            // Reached only while the game is not ending and the hex is still on screen, so actions
            // added to this actor stop once an end is detected.
            super.act(delta);
         }
      }
   }

   private void endGame() {
      // Destroys only the hex and the ground; pieces keep their bodies. Nulling hexBody makes draw
      // skip the hex.
      this.gameEnding = true;
      this.endTimer = 0;
      this.physicsWorld.destroyBody(this.hexBody);
      this.hexBody = null;
      this.physicsWorld.destroyBody(this.groundBody);
      this.groundBody = null;
      Assets.playSound(Assets.endSound);
      // The best score is persisted only in score mode; coins are persisted in either mode, and
      // each only when it exceeds the stored value.
      if (!this.livesMode && GameData.getBestScore() < bestScore) {
         GameData.setBestScore(bestScore);
      }

      if (GameData.getTotalCoins() < totalCoins) {
         GameData.setTotalCoins(totalCoins);
      }
   }

   /**
    * markCount is the number of marks queued so far. Each new mark carries the next value and
    * starts four cells below the screen.
    */
   private void queueMark() {
      ++this.markCount;
      PendingMark mark = new PendingMark();
      // The offset is in screen pixels, so each mark starts four cells below the bottom edge and
      // moves only through act.
      mark.offset = -4.0F * this.cellSize;
      mark.value = this.markCount;
      this.queuedMarks.addLast(mark);
   }

   /**
    * Layers are painted in order: the scroll-line bar, marks, pieces, the hex, the HUD, then the
    * flying icon on top.
    */
   @Override
   public final void draw(Batch batch, float parentAlpha) {
      super.draw(batch, parentAlpha);
      batch.setColor(this.shadowColor);
      // The translucent bar lies on the 8-cell scroll line that act keeps the hex above.
      batch.draw(Assets.barTexture, 0.0F, 8.0F * this.cellSize, this.boardWidth, this.barHeight);
      Assets.font.setColor(Color.BLACK);
      // Each mark draws a white bar centred 6 px below its offset, with an orange icon and its
      // value centred at x 50 in black text.
      for (PendingMark mark : this.queuedMarks) {
         batch.setColor(Color.WHITE);
         batch.draw(Assets.barTexture, 0.0F, mark.offset - this.barHeight / 2.0F - 6.0F, this.boardWidth, this.barHeight);
         batch.setColor(Color.ORANGE);
         batch.draw(Assets.iconTexture, 24.0F, mark.offset - this.iconSize - 14.0F, this.iconSize, this.iconSize);
         String markText = String.valueOf(mark.value);
         GameConfig.textLayout.setText(Assets.font, markText);
         Assets.font.draw(batch, markText, 50.0F - GameConfig.textLayout.width / 2.0F, mark.offset + 32.0F);
      }

      for (ArrayList<PieceBodies> row : this.stackedRows) {
         for (PieceBodies piece : row) {
            if (piece.mainBody != null) {
               Vector2 position = piece.mainBody.getPosition();
               // The texture size comes from the shape's cell grid, while mainWidth and mainHeight
               // describe the physics body; the cases below differ in how they shift and pivot the
               // texture between the two.
               float width = this.cellSize * this.pieceShapes[piece.shapeType].cells[0].length;
               float height = this.cellSize * this.pieceShapes[piece.shapeType].cells.length;
               Bounds bounds = BlockLayout.boundsOf(position.x, position.y, width, height);
               // The color cycles through the palette: with 38 colors, piece index 40 gets color
               // 2.
               batch.setColor(stackColors[piece.index % stackColors.length]);
               // Box2D angles are in radians and Batch.draw takes degrees, hence toDegrees. Shape
               // types not listed fall to default and are not drawn.
               switch (piece.shapeType) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
               case 9:
               case 22:
               case 23:
               case 28:
               case 29:
                  batch.draw(Assets.pieceTextures[piece.shapeType], bounds.x, bounds.y, width / 2.0F, height / 2.0F, width, height, 1.0F, 1.0F, (float)Math.toDegrees(piece.mainBody.getAngle()));
                  break;
               case 5:
               case 6:
               case 8:
               case 10:
               case 11:
               case 13:
               case 14:
               case 15:
               case 16:
               case 19:
               case 20:
               case 24:
               case 25:
               case 30:
               case 31:
               case 33:
               case 34:
               case 35:
               case 36:
               case 37:
               case 38:
               case 41: {
                  // Shifts the texture by half the gap between the grid size and the body size,
                  // and pivots it at the body's centre.
                  float offsetX = (width - piece.mainWidth) / 2.0F;
                  float offsetY = (height - piece.mainHeight) / 2.0F;
                  batch.draw(Assets.pieceTextures[piece.shapeType], offsetX + bounds.x, bounds.y + offsetY, piece.mainWidth / 2.0F, piece.mainHeight / 2.0F, width, height, 1.0F, 1.0F, (float)Math.toDegrees(piece.mainBody.getAngle()));
                  break;
               }
               case 7:
               case 12:
               case 17:
               case 18:
               case 21:
               case 32:
               case 39:
               case 40: {
                  // Shifts the texture left by half the gap and puts the pivot's x at width minus
                  // half the body width.
                  float offsetX = (width - piece.mainWidth) / 2.0F;
                  float offsetY = (height - piece.mainHeight) / 2.0F;
                  batch.draw(Assets.pieceTextures[piece.shapeType], bounds.x - offsetX, bounds.y + offsetY, width - piece.mainWidth / 2.0F, piece.mainHeight / 2.0F, width, height, 1.0F, 1.0F, (float)Math.toDegrees(piece.mainBody.getAngle()));
                  break;
               }
               case 26: {
                  // Shifts vertically only; the pivot is at the grid's horizontal centre and the
                  // body's vertical centre.
                  float offsetY = (height - piece.mainHeight) / 2.0F;
                  batch.draw(Assets.pieceTextures[piece.shapeType], bounds.x, bounds.y + offsetY, width / 2.0F, piece.mainHeight / 2.0F, width, height, 1.0F, 1.0F, (float)Math.toDegrees(piece.mainBody.getAngle()));
                  break;
               }
               case 27: {
                  // Shifts right by half the body width and pivots at that half-width and the
                  // grid's mid-height.
                  float offsetX = piece.mainWidth / 2.0F;
                  batch.draw(Assets.pieceTextures[piece.shapeType], offsetX + bounds.x, bounds.y, piece.mainWidth / 2.0F, height / 2.0F, width, height, 1.0F, 1.0F, (float)Math.toDegrees(piece.mainBody.getAngle()));
                  break;
               }
               default:
                  break;
               }
            }
         }
      }

      if (this.hexBody != null) {
         Vector2 position = this.hexBody.getPosition();
         // Flat-topped hex size in pixels: two radii wide and sqrt(3) radii tall, with the inner
         // layer scaled to 65% and centred.
         float width = this.hexRadius * 2.0F;
         float height = (float)(this.hexRadius * Math.sqrt(3.0));
         Bounds bounds = BlockLayout.boundsOf(position.x, position.y, width, height);
         float innerWidth = width * 0.65F;
         float innerHeight = height * 0.65F;
         float innerOffsetX = (width - innerWidth) / 2.0F;
         float innerOffsetY = (height - innerHeight) / 2.0F;
         // Two combo counts share each palette index. Even counts draw two tinted hex layers from
         // topColors and bottomColors; odd counts use topColors in reverse with a palette texture
         // inside. For example, count 4 takes the even branch at index 2, and count 5 takes a
         // reversed top color at length - 3.
         int paletteIndex = ComboCounter.count / 2;
         if (ComboCounter.count % 2 == 0) {
            batch.setColor(ComboPalette.topColors[paletteIndex]);
            batch.draw(Assets.hexTexture, bounds.x, bounds.y - 2.0F, width / 2.0F, height / 2.0F, width, height, 1.0F, 1.0F, (float)Math.toDegrees(this.hexBody.getAngle()));
            batch.setColor(ComboPalette.bottomColors[paletteIndex]);
            batch.draw(Assets.hexTexture, bounds.x + innerOffsetX, bounds.y + innerOffsetY - 2.0F, innerWidth / 2.0F, innerHeight / 2.0F, innerWidth, innerHeight, 1.0F, 1.0F, (float)Math.toDegrees(this.hexBody.getAngle()));
            batch.setColor(Color.WHITE);
         } else if (Assets.extraTexture != null && ComboCounter.count == 1) {
            batch.setColor(Color.WHITE);
            batch.draw(Assets.paletteTextures[ComboCounter.count / 2], bounds.x + innerOffsetX, bounds.y + innerOffsetY - 2.0F, innerWidth / 2.0F, innerHeight / 2.0F, innerWidth, innerHeight, 1.0F, 1.0F, (float)Math.toDegrees(this.hexBody.getAngle()));
            batch.setColor(ComboPalette.topColors[ComboPalette.topColors.length - 1 - paletteIndex]);
            batch.draw(Assets.altTexture, bounds.x, bounds.y - 2.0F, width / 2.0F, height / 2.0F, width, height, 1.0F, 1.0F, (float)Math.toDegrees(this.hexBody.getAngle()));
         } else {
            batch.setColor(ComboPalette.topColors[ComboPalette.topColors.length - 1 - paletteIndex]);
            batch.draw(Assets.hexTexture, bounds.x, bounds.y - 2.0F, width / 2.0F, height / 2.0F, width, height, 1.0F, 1.0F, (float)Math.toDegrees(this.hexBody.getAngle()));
            batch.setColor(Color.WHITE);
            batch.draw(Assets.paletteTextures[ComboCounter.count / 2], bounds.x + innerOffsetX, bounds.y + innerOffsetY - 2.0F, innerWidth / 2.0F, innerHeight / 2.0F, innerWidth, innerHeight, 1.0F, 1.0F, (float)Math.toDegrees(this.hexBody.getAngle()));
         }
      }

      if (this.livesMode) {
         // The first starsEarned stars are orange and the rest gray.
         for (int i = 0; i < 3; i++) {
            if (i < this.starsEarned) {
               batch.setColor(Color.ORANGE);
            } else {
               batch.setColor(Color.GRAY);
            }

            float iconY;
            // The middle star icon sits 30 px higher than the other two.
            if (i == 1) {
               iconY = this.hudY + 30.0F;
            } else {
               iconY = this.hudY;
            }

            // Only the newest star bounces; the 32 px origin is the centre of the 64 px icon, so
            // it scales in place.
            if (this.bounceActive && this.starsEarned - 1 == i) {
               batch.draw(Assets.iconTexture, i * 74.0F + this.starsStartX, iconY, 32.0F, 32.0F, 64.0F, 64.0F, this.bounceScale, this.bounceScale, 0.0F);
            } else {
               batch.draw(Assets.iconTexture, i * 74.0F + this.starsStartX, iconY, 32.0F, 32.0F, 64.0F, 64.0F, 1.0F, 1.0F, 0.0F);
            }
         }
      } else {
         // The score blinks between black and orange after a new record
         if (this.recordBlinking) {
            if (this.blinkOn) {
               Assets.scoreFont.setColor(Color.BLACK);
               // The color flips each time the tick count is a multiple of 20, giving roughly
               // 20-frame phases until act stops the blink at 300 ticks.
               if (this.recordEffectTicks % 20 == 0) {
                  this.blinkOn = false;
               }
            } else {
               Assets.scoreFont.setColor(Color.ORANGE);
               if (this.recordEffectTicks % 20 == 0) {
                  this.blinkOn = true;
               }
            }
         } else {
            Assets.scoreFont.setColor(Color.BLACK);
         }

         String scoreText = String.valueOf(score);
         GameConfig.textLayout.setText(Assets.scoreFont, scoreText);
         // BitmapFont draws from the top of the text, so adding the layout height puts the text's
         // bottom on hudY. The current score is drawn right of centre; the best score is
         // right-aligned left of centre using its measured width, with a 2 px line between them.
         Assets.scoreFont.draw(batch, scoreText, GameConfig.screenWidth / 2.0F + 6.0F, this.hudY + GameConfig.textLayout.height);
         batch.setColor(Color.BLACK);
         batch.draw(Assets.lineTexture, GameConfig.screenWidth / 2.0F - 2.0F, this.hudY, 2.0F, 160.0F);
         String bestText = String.valueOf(bestScore);
         GameConfig.textLayout.setText(Assets.scoreFont, bestText);
         Assets.scoreFont.draw(batch, bestText, GameConfig.screenWidth / 2.0F - GameConfig.textLayout.width - 6.0F, this.hudY + GameConfig.textLayout.height);
         // Resets the font to black so the blink color does not carry into other text.
         Assets.scoreFont.setColor(Color.BLACK);
         // Two 175 px buttons that meet at the screen centre.
         batch.draw(Assets.leftButtonTexture, GameConfig.screenWidth / 2.0F - 175.0F, this.buttonY, 175.0F, 50.0F);
         batch.draw(Assets.rightButtonTexture, GameConfig.screenWidth / 2.0F, this.buttonY, 175.0F, 50.0F);
      }

      batch.setColor(Color.WHITE);
      // The coin panel and coin icon are drawn in both modes, with the total centred in the 90 px
      // panel.
      batch.draw(Assets.panelTexture, 24.0F, this.hudY, 90.0F, 140.0F);
      String coinsText = String.valueOf(totalCoins);
      Assets.font.setColor(Color.WHITE);
      GameConfig.textLayout.setText(Assets.font, coinsText);
      Assets.font.draw(batch, coinsText, 24.0F + (90.0F - GameConfig.textLayout.width) / 2.0F, this.hudY + 110.0F);
      batch.draw(Assets.coinTexture, GameConfig.screenWidth - 24.0F - 70.0F, this.hudY, 70.0F, 70.0F);
      if (this.flashActive) {
         batch.setColor(Color.ORANGE);
         // The flying icon starts just below the scroll line and climbs by flashY, which act
         // advances.
         float baseY = this.cellSize * 8.0F - this.iconSize - 10.0F;
         // The icon is drawn rotated by flashAngle degrees. Its origin equals iconSize, so it turns
         // about its top-right corner.
         batch.draw(Assets.iconTexture, 30.0F, this.flashY + baseY, this.iconSize, this.iconSize, this.iconSize, this.iconSize, 1.0F, 1.0F, this.flashAngle);
      }
   }
}
