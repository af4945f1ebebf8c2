package app.game;

/**
 * Attack skill data: power scales the attacker's cost and range is added to the hit roll.
 */
public final class CombatParams {
   public String name;
   public int cost;
   public int bonus;
}
