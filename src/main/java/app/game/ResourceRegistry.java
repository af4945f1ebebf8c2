package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The world's live objects: the hero, the map NPCs, the monster groups and the recruitable
 * heroes.
 */
public final class ResourceRegistry {

	private static ResourceRegistry instance;

	/** The hero. */
	public CharacterState resources = new CharacterState();
	/** Key to Condition, the map NPCs. */
	public Hashtable itemsByName = new Hashtable();
	/** Key to ExtendedState, the monsters. */
	public Hashtable groups = new Hashtable();
	/** Key to CharacterState, the recruitable heroes. */
	public Hashtable resourceMap = new Hashtable();

	private ResourceRegistry() {
	}

	public static ResourceRegistry getInstance() {
		if (instance == null) {
			instance = new ResourceRegistry();
		}
		return instance;
	}

	/**
	 * The recruitable heroes whose enabled flag equals the given one, under their keys.
	 */
	public Hashtable getResourcesByFlag(boolean enabled) {
		Hashtable found = new Hashtable();
		for (Enumeration keys = resourceMap.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			CharacterState state = (CharacterState) resourceMap.get(key);
			if (state.inParty == enabled) {
				found.put(key, state);
			}
		}
		return found;
	}

	/**
	 * The NPCs that stand on the named map.
	 */
	public Vector findItemsByKind(String mapName) {
		Vector found = new Vector();
		for (Enumeration e = itemsByName.elements(); e.hasMoreElements();) {
			Condition condition = (Condition) e.nextElement();
			if (mapName.equals(condition.mapName)) {
				found.addElement(condition);
			}
		}
		return found;
	}

	public void reset() {
		resources = new CharacterState();
		itemsByName.clear();
		groups.clear();
		resourceMap.clear();
	}
}
