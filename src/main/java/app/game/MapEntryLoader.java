/*
 * Builds quest actions while XML is parsed: a "25" element starts an action with its type and key,
 * and each following "27" element adds a decoded value under its "36" name. An action is stored
 * when the next "25" begins, and commit stores the last one.
 */
package app.game;

import java.util.Hashtable;

/**
 * Each "25" element becomes an action stored in the quest manager's actions table under its "36"
 * key.
 */
public final class MapEntryLoader extends XmlParser2 {

	private String actionType;
	private String actionKey;
	private Hashtable values;

	public MapEntryLoader() {
		actionType = null;
		actionKey = null;
	}

	public final void commit() {
		if (actionKey != null)
			QuestManager.getInstance().actions.put(actionKey,
					ActionFactory2.createAction(actionType, values));
	}

	public final void reset() {
	}

	public final boolean handleElement(String elementName, Hashtable attrs) {
		if ("25".equals(elementName)) {
			if (actionKey != null)
				QuestManager.getInstance().actions.put(actionKey,
						ActionFactory2.createAction(actionType, values));
			actionType = (String) attrs.get("26");
			actionKey = (String) attrs.get("36");
			values = new Hashtable();
		} else if ("27".equals(elementName)) {
			values.put(attrs.get("36"),
					XmlParser2.decodeEntities((String) attrs.get("16")));
		}
		return true;
	}
}
