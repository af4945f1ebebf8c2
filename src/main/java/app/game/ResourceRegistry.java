package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The world's live objects: the hero, the map NPCs, the monsters and the recruitable
 * heroes.
 */
public final class ResourceRegistry {

	private static ResourceRegistry instance;

	/** The hero. */
	public CharacterState hero = new CharacterState();
	/** Key to Condition, the map NPCs. */
	public Hashtable npcs = new Hashtable();
	/** Key to ExtendedState, the monsters. */
	public Hashtable monsters = new Hashtable();
	/** Key to CharacterState, the recruitable heroes. */
	public Hashtable heroes = new Hashtable();

	private ResourceRegistry() {
	}

	public static ResourceRegistry getInstance() {
		if (instance == null) {
			instance = new ResourceRegistry();
		}
		return instance;
	}

	/**
	 * The recruitable heroes whose inParty flag equals the given one, under their keys.
	 */
	public Hashtable getHeroesByFlag(boolean inParty) {
		Hashtable found = new Hashtable();
		for (Enumeration keys = heroes.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			CharacterState state = (CharacterState) heroes.get(key);
			if (state.inParty == inParty) {
				found.put(key, state);
			}
		}
		return found;
	}

	/**
	 * The NPCs that stand on the named map.
	 */
	public Vector findNpcsOnMap(String mapName) {
		Vector found = new Vector();
		for (Enumeration e = npcs.elements(); e.hasMoreElements();) {
			Condition npc = (Condition) e.nextElement();
			if (mapName.equals(npc.mapName)) {
				found.addElement(npc);
			}
		}
		return found;
	}

	public void reset() {
		hero = new CharacterState();
		npcs.clear();
		monsters.clear();
		heroes.clear();
	}
}
