/*
 * Tests piece layout in three ways: each shape's physics bodies, mapped back to screen rectangles
 * and snapped to a cell grid, cover exactly that shape's cells with no cell covered twice; rows
 * from PieceFactory fill a 4 by 5 band exactly once per cell; and BlockLayout's centre and corner
 * conversions undo each other.
 */
package com.obvitor.studio.game.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.World;
import com.obvitor.studio.game.core.GameConfig;
import com.obvitor.studio.game.util.BlockLayout;
import com.obvitor.studio.game.util.Bounds;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PiecesTest {
   /**
    * A cell is one sixteenth of the screen height, and originX places a five-cell-wide band in the
    * horizontal middle of the screen.
    */
   private static final float cell = GameConfig.screenHeight / 16.0F;
   private static final float originX = (GameConfig.screenWidth - 5.0F * cell) / 2.0F;

   // Marks the cells (of the screen grid from originX, 0) a body covers; none may be marked twice
   private static void cover(boolean[][] covered, Body body, float width, float height) {
      if (body == null) {
         return;
      }
      Vector2 position = body.getPosition();
      Bounds bounds = BlockLayout.boundsOf(position.x, position.y, width, height);
      // Rounding snaps the corner to the nearest grid index, and the next two asserts fail if the
      // edge sits more than half a pixel off that grid line.
      int left = Math.round((bounds.x - originX) / cell);
      int bottom = Math.round(bounds.y / cell);
      assertEquals(left * cell, bounds.x - originX, 0.5F);
      assertEquals(bottom * cell, bounds.y, 0.5F);
      // The rounded size gives the span, so a body two cells tall with bottom 1 marks rows 1 and
      // 2.
      for (int r = bottom; r < bottom + Math.round(height / cell); r++) {
         for (int c = left; c < left + Math.round(width / cell); c++) {
            assertTrue(!covered[r][c], "cell covered twice");
            covered[r][c] = true;
         }
      }
   }

   @Test
   void everyShapeIsTheCellsOfItsBodies() {
      // The native Box2D library must be loaded before a World can be built.
      Box2D.init();
      World world = new World(new Vector2(0.0F, -10.0F), true);
      for (int shapeType = 0; shapeType < PieceFactory.shapes.length; shapeType++) {
         PieceBodies piece = new PieceBodies();
         piece.shapeType = shapeType;
         piece.spawnBodies(piece, world, 0.0F);
         boolean[][] covered = new boolean[5][5];
         cover(covered, piece.mainBody, piece.mainWidth, piece.mainHeight);
         cover(covered, piece.secondBody, piece.secondWidth, piece.secondHeight);
         cover(covered, piece.thirdBody, piece.thirdWidth, piece.thirdHeight);
         boolean[][] cells = PieceFactory.shapes[shapeType].cells;
         for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 5; c++) {
               // Shape rows are stored top first, so grid row r reads cells[length-1-r]; for a
               // two-row shape, r=0 reads cells[1], and cells past the shape's size must stay
               // uncovered.
               boolean filled = r < cells.length && c < cells[0].length && cells[cells.length - 1 - r][c];
               assertEquals(filled, covered[r][c], "shape " + shapeType + " cell " + r + "," + c);
            }
         }
         // Each piece's bodies are removed so that only one piece's bodies are in the shared world
         // at a time.
         piece.destroyBodies();
      }
   }

   @Test
   void rowsTileTheBandWithNoOverlapAndNoHole() {
      PieceFactory factory = new PieceFactory();
      // The row is rebuilt 200 times, so a layout fault that shows up in only some rows can still
      // fail the test.
      for (int n = 0; n < 200; n++) {
         // A count of 0 marks a hole and 2 or more an overlap.
         int[][] count = new int[4][5];
         for (PieceBodies piece : factory.createRow()) {
            boolean[][] cells = PieceFactory.shapes[piece.shapeType].cells;
            for (int i = 0; i < cells.length; i++) {
               for (int j = 0; j < cells[i].length; j++) {
                  if (cells[i][j]) {
                     // Same top-first flip, shifted by the piece's row and column.
                     count[piece.row + cells.length - 1 - i][piece.column + j]++;
                  }
               }
            }
         }
         for (int[] band : count) {
            for (int c : band) {
               assertEquals(1, c);
            }
         }
      }
   }

   @Test
   void screenAndPhysicsConversionsUndoEachOther() {
      Bounds centre = BlockLayout.centreOf(160.0F, -320.0F, 160.0F, 80.0F);
      assertEquals(-1.2F, centre.x, 1e-5F);
      assertEquals(-9.2F, centre.y, 1e-5F);
      Bounds corner = BlockLayout.boundsOf(centre.x, centre.y, 160.0F, 80.0F);
      assertEquals(160.0F, corner.x, 1e-3F);
      assertEquals(-320.0F, corner.y, 1e-3F);
   }
}
