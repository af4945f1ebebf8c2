package app.game;

/**
 * The battle dice: two six-sided dice.
 */
public final class DiceRoller {

	private DiceRoller() {
	}

	private static int die() {
		return RandomUtil.nextBounded(6) + 1;
	}

	/**
	 * The gap between two dice plus one, 1 to 6, so that a roll never changes a stat by 0 (which
	 * refills it).
	 */
	public static int rollDifference() {
		return Math.abs(die() - die()) + 1;
	}

	/**
	 * A roll on the scale of rollDifference. Two sixes throw a critical success with a bonus roll,
	 * two ones a critical failure.
	 */
	public static int rollWithCritical() throws CombatException {
		int first = die();
		int second = die();
		if (first == second && first == 6) {
			throw new CombatException(true, rollDifference());
		}
		if (first == second && first == 1) {
			throw new CombatException(false, 0);
		}
		return Math.abs(first - second) + 1;
	}
}
