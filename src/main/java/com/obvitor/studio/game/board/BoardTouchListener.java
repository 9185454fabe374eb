package com.obvitor.studio.game.board;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

// A tap on a piece hands it to the board, which removes it on its next act(). The first such tap
// hides the hint for good.
final class BoardTouchListener extends InputListener {
   private final HexStackBoard board;

   BoardTouchListener(HexStackBoard board) {
      this.board = board;
   }

   @Override
   public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
      // Once the game is ending, taps are declined and no piece is handed over.
      if (this.board.gameEnding) {
         return false;
      }

      PieceBodies piece = HexStackBoard.findPieceAt(this.board, x, y);
      if (piece != null) {
         // Only the last tap before the board's act counts; an earlier one in the same frame is
         // overwritten.
         this.board.lastPiece = piece;
         // The hint is cleared after the first tap on a piece, so this runs once.
         if (this.board.hintActor != null) {
            this.board.hintActor.active = false;
            this.board.hintActor.setVisible(false);
            HexStackBoard.clearHintActor(this.board);
         }
      }
      return true;
   }
}
