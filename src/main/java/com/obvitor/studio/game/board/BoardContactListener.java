/*
 * Reacts only when a contact begins, so the hit sound plays once for each new touch rather than on
 * every physics step the touch lasts. The fixture tagged "HEX" is passed on along with the
 * contact.
 */
package com.obvitor.studio.game.board;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;

// Plays the hit sound when the hexagon comes to touch a piece
final class BoardContactListener implements ContactListener {
   private final HexStackBoard board;

   BoardContactListener(HexStackBoard board) {
      this.board = board;
   }

   @Override
   public void beginContact(Contact contact) {
      if ("HEX".equals(contact.getFixtureA().getUserData())) {
         HexStackBoard.playHitSound(this.board, contact.getFixtureA(), contact);
      } else if ("HEX".equals(contact.getFixtureB().getUserData())) {
         HexStackBoard.playHitSound(this.board, contact.getFixtureB(), contact);
      }
   }

   @Override
   public void endContact(Contact contact) {
   }

   @Override
   public void preSolve(Contact contact, Manifold oldManifold) {
   }

   @Override
   public void postSolve(Contact contact, ContactImpulse impulse) {
   }
}
