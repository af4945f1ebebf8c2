package app.game;

import java.util.Vector;

/**
 * Multi-hit attack whose roll can also end in a critical success or failure, reported through
 * CombatException.
 */
public final class CriticalAction extends CombatPhase {

   public final DuelPanel perform() {
      StringBuffer text = new StringBuffer(super.combatParams.name);
      text.append(' ');
      text.append(':');
      text.append(' ');
      int talent = super.attacker.entity.getWeaponTalent();
      int cost = -1 * super.combatParams.cost * talent;
      // Chi is spent before the roll, so failed and critical attacks still pay the cost.
      super.attacker.adjustChi(cost);

      try {
         int roll = DiceRoller.rollWithCritical() + super.attacker.hitBonus + super.combatParams.bonus;
         if(roll >= super.defender.passiveDefense) {
            Vector hits = new Vector();
            int totalDamage = 0;

            // A normal success lands talent + 1 hits, each with its own damage roll of at least 1.
            for(int hit = 0; hit < talent + 1; ++hit) {
               int damage = Math.min(-1, -(DiceRoller.rollDifference() + super.attacker.power - super.defender.resistance));
               super.defender.adjustLife(damage);
               hits.addElement(new Integer(damage));
               totalDamage += damage;
            }

            text.append(GameContext.translate("reussite"));

            for(int line = 0; line < hits.size(); ++line) {
               text.append('\n');
               text.append(GameContext.translate("crc.vie"));
               text.append(' ');
               text.append(hits.elementAt(line));
            }

            return new DuelPanel(super.attacker, super.defender, text.toString(), new Coord[]{new Coord(1, cost)}, new Coord[]{new Coord(0, totalDamage)});
         }

         text.append(GameContext.translate("echec"));
         return new DuelPanel(super.attacker, super.defender, text.toString(), new Coord[]{new Coord(1, cost)}, null);
      } catch (CombatException e) {
         // the critical roll reports a critical success or failure through the exception
         if(e.success) {
            // A critical success first refunds criticalRoll chi, then adds criticalRoll plus 10
            // to each hit's damage.
            int criticalRoll = e.bonusRoll;
            super.attacker.adjustChi(criticalRoll);
            Vector hits = new Vector();
            int totalDamage = 0;

            // Critical hits land talent times, one fewer than a normal success.
            for(int hit = 0; hit < talent; ++hit) {
               int damage = Math.min(-1, -(criticalRoll + 10 + super.attacker.power - super.defender.resistance));
               super.defender.adjustLife(damage);
               hits.addElement(new Integer(damage));
               totalDamage += damage;
            }

            text.append(GameContext.translate("reussite.critique"));

            for(int line = 0; line < hits.size(); ++line) {
               text.append('\n');
               text.append(GameContext.translate("crc.vie"));
               text.append(' ');
               text.append(hits.elementAt(line));
            }

            // Reports the net chi change, criticalRoll plus the negative cost. For example,
            // roll 5 with cost -6 shows -1.
            return new DuelPanel(super.attacker, super.defender, text.toString(), new Coord[]{new Coord(9, criticalRoll + cost)}, new Coord[]{new Coord(0, totalDamage)});
         }

         // A critical failure takes an extra die difference of chi on top of the cost.
         int penalty = -1 * DiceRoller.rollDifference();
         super.attacker.adjustChi(penalty);
         text.append(GameContext.translate("echec.critique"));
         return new DuelPanel(super.attacker, super.defender, text.toString(), new Coord[]{new Coord(1, penalty + cost)}, null);
      }
   }
}
