/*
 * Base for combat actions, which share a board, skill parameters, attacker, defender, target list
 * and turn stack. Each subclass builds its result as a DuelPanel in perform. The static helpers
 * turn relative grid positions into direction codes.
 */
package app.game;

import java.util.Stack;
import java.util.Vector;

public abstract class CombatPhase {
   protected BoardView battlefield;
   protected CombatParams combatParams;
   protected GameSprite attacker;
   protected GameSprite defender;
   protected Vector targets;
   protected Stack turnQueue;

   public abstract DuelPanel perform();

   /**
    * Returns 3 when to lies at a larger gridX, 2 at a smaller one and 0 in the same column; for
    * example, from x=1 to x=4 gives 3.
    */
   protected static int compareX(GameSprite from, GameSprite to) {
      int direction;
      if(from.gridX < to.gridX) {
         direction = 3;
      } else if(from.gridX > to.gridX) {
         direction = 2;
      } else {
         direction = 0;
      }

      return direction;
   }

   /**
    * Returns 1 when to.gridY is larger, 4 when it is smaller and 0 on the same row.
    */
   protected static int compareY(GameSprite from, GameSprite to) {
      int direction;
      if(from.gridY < to.gridY) {
         direction = 1;
      } else if(from.gridY > to.gridY) {
         direction = 4;
      } else {
         direction = 0;
      }

      return direction;
   }
}
