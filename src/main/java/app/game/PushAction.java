package app.game;

/**
 * Push manoeuvre. On a hit it damages the defender and shoves it up to talent + 1 squares away from
 * the attacker.
 */
public final class PushAction extends CombatPhase {

   public final DuelPanel perform() {
      StringBuffer text = new StringBuffer(super.combatParams.name);
      text.append(' ');
      text.append(':');
      text.append(' ');
      int talent = super.attacker.entity.getWeaponTalent();
      // The chi cost scales with weapon talent. With cost 2 and talent 3 the attacker loses
      // 6, and talent 0 makes the action free.
      int cost = -1 * super.combatParams.cost * talent;
      super.attacker.adjustChi(cost);
      int roll = DiceRoller.rollDifference() + super.attacker.hitBonus + super.combatParams.bonus;
      if(roll >= super.defender.passiveDefense) {
         // Damage is always at least 1 point. This matters because adjustLife(0) would refill
         // a CharacterState defender to full life instead of doing nothing.
         int damage = Math.min(-1, -(DiceRoller.rollDifference() + super.attacker.power - super.defender.resistance));
         super.defender.adjustLife(damage);
         int directionX = CombatPhase.compareX(super.attacker, super.defender);
         int directionY = CombatPhase.compareY(super.attacker, super.defender);

         // moves the defender one square per step on the 8x8 board, only onto free squares
         for(int step = 0; step < talent + 1; ++step) {
            // Each axis is tried on its own, so a blocked square on one axis still lets the other
            // axis move. A blocked step is skipped, not retried.
            switch(directionX) {
            case 2:
               if(super.defender.gridX - 1 >= 0 && super.battlefield.isFree(super.defender.gridX - 1, super.defender.gridY)) {
                  super.defender.gridX = super.defender.gridX - 1;
               }
               break;
            case 3:
               if(super.defender.gridX + 1 < 8 && super.battlefield.isFree(super.defender.gridX + 1, super.defender.gridY)) {
                  super.defender.gridX = super.defender.gridX + 1;
               }
               break;
            default:
               break;
            }

            switch(directionY) {
            case 1:
               if(super.defender.gridY + 1 < 8 && super.battlefield.isFree(super.defender.gridX, super.defender.gridY + 1)) {
                  super.defender.gridY = super.defender.gridY + 1;
               }
               break;
            case 4:
               if(super.defender.gridY - 1 >= 0 && super.battlefield.isFree(super.defender.gridX, super.defender.gridY - 1)) {
                  super.defender.gridY = super.defender.gridY - 1;
               }
               break;
            default:
               break;
            }
         }

         text.append(GameContext.translate("reussite"));
         text.append('\n');
         text.append(GameContext.translate("mnvr.repousse.de"));
         text.append(' ');
         // Reports the full talent + 1 even when fewer squares were free.
         text.append(talent + 1);
         return new DuelPanel(super.attacker, super.defender, text.toString(), new Coord[]{new Coord(1, cost)}, new Coord[]{new Coord(0, damage)});
      }

      text.append(GameContext.translate("echec"));
      return new DuelPanel(super.attacker, super.defender, text.toString(), new Coord[]{new Coord(1, cost)}, null);
   }
}
