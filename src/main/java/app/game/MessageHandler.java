package app.game;

import java.util.Hashtable;

public final class MessageHandler extends XmlParser2 {

	private BoolGrid grid;

	/**
	 * Stores each element in a GameContext table keyed by attribute "36". Unknown tags are
	 * ignored, and this always returns true.
	 */
	public final boolean parseField(String s, Hashtable hashtable) {
		GameContext gameContext = GameContext.getInstance();
		if ("4c".equals(s)) {// Labels
			ItemData itemData = new ItemData();
			itemData.name = XmlParser2.decodeEntities((String) hashtable
					.get("9"));
			itemData.level = Integer.parseInt((String) hashtable.get("35"));
			itemData.description = XmlParser2.decodeEntities((String) hashtable
					.get("7C"));
			gameContext.labels.put(hashtable.get("36"), itemData);
		} else if ("4a".equals(s)) {// Options
			// Each "49" marks a cell in the grid of the latest "4a", so a "49" must follow its
			// "4a".
			grid = new BoolGrid();
			// Each setter reallocates and clears the cells, so cells are only marked after both
			// sizes are set.
			grid.setHeight(Integer.parseInt((String) hashtable.get("E")));
			grid.setWidth(Integer.parseInt((String) hashtable.get("D")));
			gameContext.options.put(hashtable.get("36"), grid);
		} else if ("49".equals(s)) {// Option
			int j = Integer.parseInt((String) hashtable.get("12"));
			int k = Integer.parseInt((String) hashtable.get("13"));
			// "12" indexes width and "13" indexes height. A value outside the grid throws.
			grid.cells[j][k] = true;
		} else if ("47".equals(s)) {// Messages
			CombatParams combatParams = new CombatParams();
			combatParams.name = XmlParser2.decodeEntities((String) hashtable
					.get("9"));
			combatParams.power = Integer
					.parseInt((String) hashtable.get("35"));
			combatParams.range = Integer
					.parseInt((String) hashtable.get("40"));
			gameContext.messages.put(hashtable.get("36"), combatParams);
		} else if ("45".equals(s)) {// Descriptions
			UnitTexts unitTexts = new UnitTexts();
			// These three are stored as read, while title and sound are entity-decoded.
			unitTexts.description = (String) hashtable.get("42");
			unitTexts.category = (String) hashtable.get("43");
			unitTexts.iconPath = (String) hashtable.get("44");
			unitTexts.title = XmlParser2.decodeEntities((String) hashtable
					.get("9"));
			unitTexts.sound = XmlParser2.decodeEntities((String) hashtable
					.get("7C"));
			gameContext.descriptions.put(hashtable.get("36"), unitTexts);
		} else if ("76".equals(s)) {// Translations
			gameContext.translations.put(hashtable.get("36"),
					XmlParser2.decodeEntities((String) hashtable.get("89")));
		}
		return true;
	}

	public final void reset() {
	}

	public final void commit() {
	}
}
