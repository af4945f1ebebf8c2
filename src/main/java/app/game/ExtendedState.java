package app.game;

/**
 * Creature with a visited flag, starting false, and an empty second counter map.
 */
public final class ExtendedState extends Creature {

	public boolean visited;
	public int level;
	public CounterMap stats2;

	public ExtendedState() {
		visited = false;
		stats2 = new CounterMap();
	}

}
