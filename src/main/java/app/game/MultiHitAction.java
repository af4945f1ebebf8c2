package app.game;

import java.util.Enumeration;

/**
 * On a hit, removes up to talent copies of the defender from the shared turn queue, then deals
 * damage.
 */
public final class MultiHitAction extends CombatPhase {

   public final DuelPanel perform() {
      StringBuffer text = new StringBuffer(super.combatParams.name);
      text.append(' ');
      text.append(':');
      text.append(' ');
      int talent = super.attacker.entity.getWeaponTalent();
      int cost = -1 * super.combatParams.cost * talent;
      super.attacker.adjustChi(cost);
      int roll = DiceRoller.rollDifference() + super.attacker.hitBonus + super.combatParams.bonus;
      if(roll >= super.defender.passiveDefense) {
         // Capped by the copies present. For example, talent 3 with 2 occurrences removes 2.
         int removed = Math.min(talent, this.countOccurrences(super.defender));

         for(int index = 0; index < removed; ++index) {
            super.turnQueue.removeElement(super.defender);
         }

         text.append(GameContext.translate("reussite"));
         int damage = Math.min(-1, -(DiceRoller.rollDifference() + super.attacker.power - super.defender.resistance));
         super.defender.adjustLife(damage);
         // Coord(6, talent) reports the full talent even when fewer entries were removed.
         return new DuelPanel(super.attacker, super.defender, text.toString(), new Coord[]{new Coord(1, cost)}, new Coord[]{new Coord(6, talent), new Coord(0, damage)});
      }

      text.append(GameContext.translate("echec"));
      return new DuelPanel(super.attacker, super.defender, text.toString(), new Coord[]{new Coord(1, cost)}, null);
   }

   /**
    * Counts with equals, the same comparison removeElement uses.
    */
   private int countOccurrences(GameSprite defender) {
      Enumeration entries = super.turnQueue.elements();
      int count = 0;

      while(entries.hasMoreElements()) {
         if(defender.equals(entries.nextElement())) {
            ++count;
         }
      }

      return count;
   }
}
