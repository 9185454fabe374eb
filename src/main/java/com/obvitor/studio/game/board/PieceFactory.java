/*
 * Builds rows of pieces by tiling a 5 x 4 band of cells with shapes from a fixed table, choosing
 * at random among the shapes that fit at each step. Row 0 of the band is its bottom. Each piece
 * records its shape, the band row of its bottom cells, the band column of its grid's left edge, a
 * running index and a colour taken from that index.
 */
package com.obvitor.studio.game.board;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;

public final class PieceFactory {
   private static final int bandWidth = 5;
   private static final int bandHeight = 4;
   // One shape for each shapeType, matching the bodies PieceBodies.spawnBodies builds for it
   public static HexShape[] shapes = new HexShape[]{
      new HexShape("#"),
      new HexShape("##"),
      new HexShape("#", "#"),
      new HexShape("###"),
      new HexShape("#", "#", "#"),
      new HexShape("#.", "##"),
      new HexShape("##", "#."),
      new HexShape("##", ".#"),
      new HexShape(".#", "##"),
      new HexShape("##", "##"),
      new HexShape("#.", "#.", "##"),
      new HexShape("###", "#.."),
      new HexShape("##", ".#", ".#"),
      new HexShape("..#", "###"),
      new HexShape(".#", ".#", "##"),
      new HexShape("#..", "###"),
      new HexShape("##", "#.", "#."),
      new HexShape("###", "..#"),
      new HexShape("##.", ".##"),
      new HexShape(".##", "##."),
      new HexShape(".#", "##", "#."),
      new HexShape("#.", "##", ".#"),
      new HexShape("####"),
      new HexShape("#", "#", "#", "#"),
      new HexShape(".#.", "###"),
      new HexShape("#.", "##", "#."),
      new HexShape("###", ".#."),
      new HexShape(".#", "##", ".#"),
      new HexShape("#####"),
      new HexShape("#", "#", "#", "#", "#"),
      new HexShape("#..", "#..", "###"),
      new HexShape("###", "#..", "#.."),
      new HexShape("###", "..#", "..#"),
      new HexShape("..#", "..#", "###"),
      new HexShape("#.#", "###"),
      new HexShape("##", "#.", "##"),
      new HexShape("###", "#.#"),
      new HexShape("##", ".#", "##"),
      new HexShape(".##", ".#.", "##."),
      new HexShape("##.", ".#.", ".##"),
      new HexShape("#..", "###", "..#"),
      new HexShape("..#", "###", "#..")
   };
   /**
    * Counts pieces across all calls, so indices and colours carry on from one row to the next
    * instead of restarting.
    */
   private int pieceCount;

   // Fills the band 5 cells wide and 4 tall: the lowest, leftmost empty cell is taken each time by
   // a random shape that fits there, lowest row first. The single cell always fits, so no hole is
   // left.
   public ArrayList<PieceBodies> createRow() {
      boolean[][] filled = new boolean[bandHeight][bandWidth];
      ArrayList<PieceBodies> row = new ArrayList<>();
      ArrayList<Integer> fitting = new ArrayList<>();
      // Because the scan runs cell by cell, every cell in the rows below and every cell to the
      // left in the same row is already filled. A shape only has to be checked from here up and to
      // the right, although its upper cells may reach further left.
      for (int cell = 0; cell < bandWidth * bandHeight; cell++) {
         int cellRow = cell / bandWidth;
         int cellColumn = cell % bandWidth;
         if (filled[cellRow][cellColumn]) {
            continue;
         }

         fitting.clear();
         for (int shapeType = 0; shapeType < shapes.length; shapeType++) {
            if (place(shapes[shapeType], filled, cellRow, cellColumn, false)) {
               fitting.add(shapeType);
            }
         }

         PieceBodies piece = new PieceBodies();
         // MathUtils.random(n) includes n, so any fitting shape can be picked.
         piece.shapeType = fitting.get(MathUtils.random(fitting.size() - 1));
         piece.row = cellRow;
         piece.column = cellColumn - firstBottomCell(shapes[piece.shapeType]);
         piece.index = this.pieceCount++;
         piece.colorIndex = piece.index % HexStackBoard.stackColors.length;
         place(shapes[piece.shapeType], filled, cellRow, cellColumn, true);
         row.add(piece);
      }
      return row;
   }

   /**
    * The column of the leftmost filled cell in the shape's bottom row; for the rows "##." and
    * ".##" it is 1.
    */
   private static int firstBottomCell(HexShape shape) {
      boolean[] bottom = shape.cells[shape.cells.length - 1];
      int column = 0;
      while (!bottom[column]) {
         column++;
      }
      return column;
   }

   // Whether the shape fits with its lowest, leftmost cell on the given cell; fills it in when
   // fill is set
   private static boolean place(HexShape shape, boolean[][] filled, int cellRow, int cellColumn, boolean fill) {
      int height = shape.cells.length;
      int left = cellColumn - firstBottomCell(shape);
      for (int i = 0; i < height; i++) {
         for (int j = 0; j < shape.cells[i].length; j++) {
            if (shape.cells[i][j]) {
               // Shape rows count from the top and band rows from the bottom, so shape row i lands
               // height - 1 - i rows above the anchor. For example, "##." over ".##" anchored at
               // band row 0, column 2 gives left = 1 and fills (0,2), (0,3), (1,1) and (1,2).
               int r = cellRow + height - 1 - i;
               int c = left + j;
               // r never falls below the anchor row, but c goes negative when an upper row reaches
               // left of the band.
               if (r >= bandHeight || c < 0 || c >= bandWidth || filled[r][c]) {
                  return false;
               }
               if (fill) {
                  filled[r][c] = true;
               }
            }
         }
      }
      return true;
   }
}
