/*
 * Fills GameContext tables from parsed XML elements: XmlParser calls handleElement once per
 * element line, and each recognised tag builds one entry keyed by its attribute 36. Range-grid
 * cells are set through the grid field, which holds the grid from the latest 4a element, so cell
 * elements must follow their grid. Unknown tags are ignored, every call returns true, and reset
 * and commit do nothing.
 */
package app.game;

import java.util.Hashtable;

public final class MessageHandler extends XmlParser2 {

	private BoolGrid grid;

	public final boolean handleElement(String tag, Hashtable attributes) {
		GameContext gameContext = GameContext.getInstance();
		if ("4c".equals(tag)) {// Taos
			ItemData itemData = new ItemData();
			itemData.name = XmlParser2.decodeEntities((String) attributes
					.get("9"));
			itemData.chiCost = Integer.parseInt((String) attributes.get("35"));
			itemData.description = XmlParser2.decodeEntities((String) attributes
					.get("7C"));
			gameContext.taos.put(attributes.get("36"), itemData);
		} else if ("4a".equals(tag)) {// Range grids
			grid = new BoolGrid();
			// Each setter reallocates cells, so the grid ends up width D by height E with every
			// cell false.
			grid.setHeight(Integer.parseInt((String) attributes.get("E")));
			grid.setWidth(Integer.parseInt((String) attributes.get("D")));
			gameContext.rangeGrids.put(attributes.get("36"), grid);
		} else if ("49".equals(tag)) {// Range grid cell
			int x = Integer.parseInt((String) attributes.get("12"));
			int y = Integer.parseInt((String) attributes.get("13"));
			// x must be below the grid's width and y below its height, or the array access throws
			// ArrayIndexOutOfBoundsException.
			grid.cells[x][y] = true;
		} else if ("47".equals(tag)) {// Manoeuvres
			CombatParams combatParams = new CombatParams();
			combatParams.name = XmlParser2.decodeEntities((String) attributes
					.get("9"));
			combatParams.cost = Integer
					.parseInt((String) attributes.get("35"));
			combatParams.bonus = Integer
					.parseInt((String) attributes.get("40"));
			gameContext.manoeuvres.put(attributes.get("36"), combatParams);
		} else if ("45".equals(tag)) {// Skill texts
			UnitTexts unitTexts = new UnitTexts();
			// These three are stored as read, while title and detailText are entity-decoded.
			unitTexts.level1Manoeuvre = (String) attributes.get("42");
			unitTexts.level2Manoeuvre = (String) attributes.get("43");
			unitTexts.level3Manoeuvre = (String) attributes.get("44");
			unitTexts.title = XmlParser2.decodeEntities((String) attributes
					.get("9"));
			unitTexts.detailText = XmlParser2.decodeEntities((String) attributes
					.get("7C"));
			gameContext.skillTexts.put(attributes.get("36"), unitTexts);
		} else if ("76".equals(tag)) {// Translations
			gameContext.translations.put(attributes.get("36"),
					XmlParser2.decodeEntities((String) attributes.get("89")));
		}
		return true;
	}

	public final void reset() {
	}

	public final void commit() {
	}
}
