package app.game;

/**
 * Creature with a fightsAlone flag, starting false, and an empty lootChances map.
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
