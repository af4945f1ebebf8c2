package app.game;

/**
 * Signals a critical roll; critical selects success or failure.
 */
public final class CombatException extends Exception {
   public boolean success;
   public int bonusRoll;

   public CombatException(boolean critical, int damage) {
      this.success = critical;
      this.bonusRoll = damage;
   }
}
