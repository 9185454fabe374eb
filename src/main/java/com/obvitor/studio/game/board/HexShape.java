package com.obvitor.studio.game.board;

// The cell grid of one piece shape: cells[0] is the top row, true where a cell is filled
public final class HexShape {
   public boolean[][] cells;

   // Each string is one row, top row first, '#' for a filled cell
   public HexShape(String... rows) {
      // Needs at least one row, all as long as the first. A longer row throws; a shorter one
      // leaves its remaining cells empty.
      this.cells = new boolean[rows.length][rows[0].length()];
      for (int i = 0; i < rows.length; i++) {
         for (int j = 0; j < rows[i].length(); j++) {
            this.cells[i][j] = rows[i].charAt(j) == '#';
         }
      }
   }
}
