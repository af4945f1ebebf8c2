package app.game;

/**
 * Signals a critical roll; success selects critical success or failure.
 */
public final class CombatException extends Exception {
   public boolean success;
   public int bonusRoll;

   public CombatException(boolean success, int bonusRoll) {
      this.success = success;
      this.bonusRoll = bonusRoll;
   }
}
