package app.game;

import java.util.Vector;

/**
 * Resolves one attack against the reachable targets and builds the report panel.
 */
public final class AttackPhase extends CombatPhase {
   public final DuelPanel perform() {
      StringBuffer report;
      (report = new StringBuffer(this.combatParams.name)).append(' ');
      report.append(':');
      Vector reachable = this.getReachableTargets();
      int talent = this.attacker.entity.getWeaponTalent();
      // The cost is skill cost times the attacker's weapon talent, negated and passed to adjustChi;
      // e.g. cost 2 and talent 3 give -6. Each critical adds its chi change, so the panel shows the
      // total.
      int cost = -1 * this.combatParams.cost * talent;
      this.attacker.adjustChi(cost);
      Vector lines = new Vector();

      for(int i = 0; i < reachable.size(); ++i) {
         GameSprite target = (GameSprite)reachable.elementAt(i);

         try {
            // A hit needs the roll plus hitBonus plus the skill bonus to reach the target's
            // passiveDefense. A critical roll arrives as CombatException instead of a number.
            if((DiceRoller.rollWithCritical() + this.attacker.hitBonus + this.combatParams.bonus) >= target.passiveDefense) {
               // Damage is always at least 1 point: roll 2, power 5 and resistance 10 give
               // min(3, -1) = -1.
               int damage = Math.min(-(DiceRoller.rollDifference() + this.attacker.power - target.resistance), -1);
               target.adjustLife(damage);

               StringBuffer line = new StringBuffer(target.entity.id);
               line.append(' ');
               line.append(':');
               line.append(' ');
               line.append(GameContext.translate("reussite"));
               lines.addElement(line.toString());
               StringBuffer lifeLine = new StringBuffer(GameContext.translate("crc.vie"));
               lifeLine.append(' ');
               lifeLine.append(damage);
               lines.addElement(lifeLine.toString());
            } else {
               StringBuffer line;
               (line = new StringBuffer(target.entity.id)).append(' ');
               line.append(':');
               line.append(' ');
               line.append(GameContext.translate("echec"));
               lines.addElement(line.toString());
            }
         } catch (CombatException e) {
            // A critical roll is reported through CombatException.
            if(e.success) {
               // A critical success first passes the bonus to the attacker's adjustChi, then deals
               // bonus plus 10 plus power minus resistance, again at least 1 point.
               int bonus = e.bonusRoll;
               this.attacker.adjustChi(bonus);
               cost += bonus;
               int damage = Math.min(-1, -(bonus + 10 + this.attacker.power - target.resistance));
               target.adjustLife(damage);

               StringBuffer line = new StringBuffer(target.entity.id);
               line.append(' ');
               line.append(':');
               line.append(' ');
               line.append(GameContext.translate("reussite.critique"));
               lines.addElement(line.toString());
               StringBuffer lifeLine = new StringBuffer(GameContext.translate("crc.vie"));
               lifeLine.append(' ');
               lifeLine.append(damage);
               lines.addElement(lifeLine.toString());
            } else {
               // A critical failure costs the attacker a rolled penalty and deals no damage.
               int penalty = -1 * DiceRoller.rollDifference();
               this.attacker.adjustChi(penalty);
               cost += penalty;
               StringBuffer line;
               (line = new StringBuffer(target.entity.id)).append(' ');
               line.append(':');
               line.append(' ');
               line.append(GameContext.translate("echec.critique"));
               lines.addElement(line.toString());
            }
         }
      }

      for(int i = 0; i < lines.size(); ++i) {
         report.append('\n');
         report.append(lines.elementAt(i));
      }

      return new DuelPanel(this.attacker, this.defender, report.toString(), new Coord[]{new Coord(1, cost)}, null);
   }

   /**
    * Checks weapon talent + 1 entries and cycles through targets by index modulo its size, so a
    * short list repeats targets and one target can be hit more than once. An empty target list
    * throws ArithmeticException.
    */
   private Vector getReachableTargets() {
      Vector reachable = new Vector();
      int count = this.attacker.entity.getWeaponTalent() + 1;
      boolean[][] reach = this.battlefield.computeReach(this.attacker);

      for(int i = 0; i < count; ++i) {
         GameSprite target;
         if(reach[(target = (GameSprite)this.targets.elementAt(i % this.targets.size())).gridX][target.gridY]) {
            reachable.addElement(target);
         }
      }

      return reachable;
   }
}
