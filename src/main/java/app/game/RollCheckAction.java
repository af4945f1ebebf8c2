package app.game;

/**
 * Brutal blow (COUPBRUTAL): one roll like RollAction, but the manoeuvre's range is added to the
 * damage instead of the hit roll. The chi cost is paid before the roll on every outcome.
 */
public final class RollCheckAction extends CombatPhase
{
    public final DuelPanel createPanel()
    {
        StringBuffer message = new StringBuffer(combatParams.name);
        message.append(' ');
        message.append(':');
        message.append(' ');

        // For example, power 2 and attack range 3 cost 6 chi.
        int energyCost = -1 * combatParams.power * this.attacker.entity.getAttackRange();
        this.attacker.moveY(energyCost);

        try {
            int roll = DiceRoller.rollWithCritical() + this.attacker.lives;

            if (roll >= defender.maxX) {
                // The range adds to the damage, which stays at least 1.
                int damage = Math.min(-1,
                              -(DiceRoller.rollDifference() + combatParams.range +
                                this.attacker.maxY - defender.speed));
                defender.moveX(damage);
                message.append(GameContext.translate("reussite"));

                return new DuelPanel(this.attacker, defender,
                                     message.toString(),
                                     new Coord[] { new Coord(1, energyCost) },
                                     new Coord[] { new Coord(0, damage) });
            }

            message.append(GameContext.translate("echec"));

            return new DuelPanel(this.attacker, defender,
                                 message.toString(),
                                 new Coord[] { new Coord(1, energyCost) }, null);
        } catch (CombatException e) {
            if (e.critical) {
                // A critical success gives the attacker chi and adds it, plus 10, to the damage.
                int bonusEnergy = e.damage;
                this.attacker.moveY(bonusEnergy);

                int criticalDamage = Math.min(-1,
                                  -(bonusEnergy + 10 + combatParams.range +
                                    this.attacker.maxY - defender.speed));
                defender.moveX(criticalDamage);
                message.append(GameContext.translate("reussite.critique"));

                return new DuelPanel(this.attacker, defender,
                                     message.toString(),
                                     new Coord[] { new Coord(9, bonusEnergy + energyCost) },
                                     new Coord[] { new Coord(0, criticalDamage) });
            }

            // A critical failure costs an extra rolled amount of chi, shown with the cost.
            int penalty = -1 * DiceRoller.rollDifference();
            this.attacker.moveY(penalty);
            message.append(GameContext.translate("echec.critique"));

            return new DuelPanel(this.attacker, defender,
                                 message.toString(),
                                 new Coord[] { new Coord(1, energyCost + penalty) }, null);
        }
    }
}
