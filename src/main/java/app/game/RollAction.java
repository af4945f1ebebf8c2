package app.game;

public class RollAction extends CombatPhase
{
    /** The manoeuvre's bonus adds to the hit roll; RollCheckAction adds it to the damage instead. */
    protected int hitBonus()
    {
        return combatParams.bonus;
    }

    protected int damageBonus()
    {
        return 0;
    }

    /**
     * The chi cost is charged before the roll and stays charged on every outcome.
     */
    public final DuelPanel perform()
    {
        StringBuffer message = new StringBuffer(combatParams.name);
        message.append(' ');
        message.append(':');
        message.append(' ');

        // For example, cost 2 and weapon talent 3 cost 6 chi.
        int chiCost = -1 * combatParams.cost * this.attacker.entity.getWeaponTalent();
        this.attacker.adjustChi(chiCost);

        try {
            int roll = DiceRoller.rollWithCritical() + this.attacker.hitBonus +
                     hitBonus();
            int damage = 0;

            // Success when the roll reaches the defender's passiveDefense.
            if (roll >= defender.passiveDefense) {
                // Damage is at least 1. For example, rollDifference 2 + power 3 - resistance 8 =
                // -3, and min(-1, 3) keeps -1.
                damage = Math.min(-1,
                              -(DiceRoller.rollDifference() + damageBonus() +
                                this.attacker.power - defender.resistance));
                defender.adjustLife(damage);
                message.append(GameContext.translate("reussite"));

                return new DuelPanel(this.attacker, defender,
                                     message.toString(),
                                     new Coord[] {
                                         new Coord(1, chiCost)
                                     }, new Coord[] {
                        new Coord(0, damage)
                    });
            }

            message.append(GameContext.translate("echec"));

            return new DuelPanel(this.attacker, defender,
                                 message.toString(),
                                 new Coord[] { new Coord(1, chiCost) }, null);
        } catch (CombatException e) {
            // A CombatException replaces the normal result: successful ones become critical
            // successes, and the rest become critical failures.
            if (e.success) {
                int bonusRoll = e.bonusRoll;
                // The bonus roll is added to chi, and also to the damage below.
                this.attacker.adjustChi(bonusRoll);

                int criticalDamage = Math.min(-1,
                                  -(bonusRoll + 10 + damageBonus() + this.attacker.power -
                                    defender.resistance));
                defender.adjustLife(criticalDamage);
                message.append(GameContext.translate("reussite.critique"));

                return new DuelPanel(this.attacker, defender,
                                     message.toString(),
                                     new Coord[] {
                                         new Coord(9, bonusRoll + chiCost)
                                     },
                                     new Coord[] {
                        new Coord(0, criticalDamage)
                    });
            }

            // A critical failure costs an extra rolled amount of chi, reported together with
            // the base cost.
            int penalty = -1 * DiceRoller.rollDifference();
            this.attacker.adjustChi(penalty);
            message.append(GameContext.translate("echec.critique"));

            return new DuelPanel(this.attacker, defender,
                                 message.toString(),
                                 new Coord[] { new Coord(1, chiCost + penalty) }, null);
        }
    }
}
