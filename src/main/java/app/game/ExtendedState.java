package app.game;

/**
 * Creature with a visited flag, starting false, and an empty second counter map.
 */
public final class ExtendedState extends Creature {

	public boolean fightsAlone;
	public int goldReward;
	public CounterMap lootChances;

	public ExtendedState() {
		fightsAlone = false;
		lootChances = new CounterMap();
	}

}
