package app.game;

/**
 * Attack skill data: cost is scaled by the attacker's weapon talent and bonus is added to the hit
 * roll.
 */
public final class CombatParams {
   public String name;
   public int cost;
   public int bonus;
}
