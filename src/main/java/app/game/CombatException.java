package app.game;

/**
 * Signals a critical roll; critical selects success or failure.
 */
public final class CombatException extends Exception {
   public boolean critical;
   public int damage;

   public CombatException(boolean critical, int damage) {
      this.critical = critical;
      this.damage = damage;
   }
}
