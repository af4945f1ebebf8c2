package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base for the menu panels. The rebuild methods and onChoose cast owner to MainMenuScreen2, so any
 * other owner type throws.
 */
public abstract class SkillMenu extends SoftKeyPanel implements SoftKeyHolder {

	protected ListScreen owner;

	public SkillMenu(ListScreen listScreen, int width, int height,
			String softKeyLeft, String softKeyRight) {
		super(width, height, softKeyLeft, softKeyRight);
		owner = listScreen;
	}

	/**
	 * Rebuilds the four element entries for the current member. The detail kinds are water 0, air
	 * 1, fire 2 and earth 3, matching skillIndex. They are appended as water, fire, air, earth.
	 */
	public final void rebuildSkills() {
		Vector optionItems = ((MainMenuScreen2) owner).optionItems;
		Creature creature = ((MainMenuScreen2) owner).getCurrentMember();
		optionItems.removeAllElements();
		SkillEntry skillEntry = new SkillEntry(creature.waterElement.name,
				creature.waterElement.value, -1, GameContext.translate("eau"),
				column, row);
		skillEntry.updateDetail(0, GameContext.translate("eau.description"));
		optionItems.addElement(skillEntry);
		SkillEntry skillEntry2 = new SkillEntry(creature.fireElement.name,
				creature.fireElement.value, -1, GameContext.translate("feu"),
				column, row);
		skillEntry2.updateDetail(2, GameContext.translate("feu.description"));
		optionItems.addElement(skillEntry2);
		SkillEntry skillEntry3 = new SkillEntry(creature.airElement.name,
				creature.airElement.value, -1, GameContext.translate("air"),
				column, row);
		skillEntry3.updateDetail(1, GameContext.translate("air.description"));
		optionItems.addElement(skillEntry3);
		SkillEntry skillEntry4 = new SkillEntry(creature.earthElement.name,
				creature.earthElement.value, -1, GameContext.translate("terre"),
				column, row);
		skillEntry4.updateDetail(3, GameContext.translate("terre.description"));
		optionItems.addElement(skillEntry4);
	}

	/**
	 * Adds one entry per description, in hashtable key order. The count is taken only if the key
	 * is in the element group that skillIndex picks. Otherwise id stays 0 and element stays -1.
	 */
	public final void rebuildItems() {
		Vector vector = ((MainMenuScreen2) owner).helpItems;
		Creature creature = ((MainMenuScreen2) owner).getCurrentMember();
		Hashtable hashtable = GameContext.getInstance().descriptions;
		Enumeration enumeration = hashtable.keys();
		vector.removeAllElements();
		while (enumeration.hasMoreElements()) {
			int id = 0;
			String descKey = enumeration.nextElement().toString();
			String displayText = ((UnitTexts) hashtable.get(descKey)).title;
			String soundPath = ((UnitTexts) hashtable.get(descKey)).sound;
			// element index of the entry, -1 when the creature does not own it
			int element = -1;
			// Groups: studyNames selects air (1), statNames water (0), tradeNames fire (2) and
			// weaponNames earth (3). A name in no group falls to default.
			switch (skillIndex(descKey)) {
			case 1:
				for (Enumeration enumeration5 = creature.airElement.tags
						.getKeys(); enumeration5.hasMoreElements();) {
					String s2 = enumeration5.nextElement().toString();
					if (s2.equals(descKey)) {
						id = creature.airElement.tags.getValue(descKey);
						element = 1;
						break;
					}
				}

				break;
			case 3:
				for (Enumeration enumeration3 = creature.earthElement.tags
						.getKeys(); enumeration3.hasMoreElements();) {
					String s4 = enumeration3.nextElement().toString();
					if (s4.equals(descKey)) {
						id = creature.earthElement.tags.getValue(descKey);
						element = 3;
						break;
					}
				}

				break;
			case 0:
				for (Enumeration enumeration4 = creature.waterElement.tags
						.getKeys(); enumeration4.hasMoreElements();) {
					String s5 = enumeration4.nextElement().toString();
					if (s5.equals(descKey)) {
						id = creature.waterElement.tags.getValue(descKey);
						element = 0;
						break;
					}
				}

				break;
			case 2:
				for (Enumeration enumeration2 = creature.fireElement.tags
						.getKeys(); enumeration2.hasMoreElements();) {
					String s3 = enumeration2.nextElement().toString();
					if (s3.equals(descKey)) {
						id = creature.fireElement.tags.getValue(descKey);
						element = 2;
						break;
					}
				}

				break;
			default:
				break;
			}
			SkillEntry skillEntry = new SkillEntry(descKey, id, element,
					displayText, column, row);
			skillEntry.updateDetail(4, soundPath);
			vector.addElement(skillEntry);
		}
	}

	/**
	 * Adds one entry per stat key. Every key needs a labels entry, or reading its name throws.
	 */
	public final void rebuildTrades() {
		Vector vector = ((MainMenuScreen2) owner).shopItems;
		Creature creature = ((MainMenuScreen2) owner).getCurrentMember();
		vector.removeAllElements();
		Enumeration enumeration = creature.stats.getKeys();
		while (enumeration.hasMoreElements()) {
			String s = enumeration.nextElement().toString();
			int j = creature.stats.getValue(s);
			ItemData itemData = (ItemData) GameContext.getInstance().labels
					.get(s);
			SkillEntry skillEntry = new SkillEntry(s, j, -1, itemData.name,
					column, row);
			skillEntry.updateDetail(5, itemData.description);
			vector.addElement(skillEntry);
		}

	}

	/**
	 * Lists are checked in a fixed order, so a name in several lists gets the first match. The
	 * result is -1 when none matches.
	 */
	public static int skillIndex(String s) {
		String studyNames[] = GameConstants.studyNames;
		String statNames[] = GameConstants.statNames;
		String tradeNames[] = GameConstants.tradeNames;
		String weaponNames[] = GameConstants.weaponNames;
		for (int i = 0; i < studyNames.length; i++) {
			if (studyNames[i].equals(s)) {
				return 1;
			}
		}

		for (int j = 0; j < statNames.length; j++) {
			if (statNames[j].equals(s)) {
				return 0;
			}
		}

		for (int k = 0; k < tradeNames.length; k++) {
			if (tradeNames[k].equals(s)) {
				return 2;
			}
		}

		for (int l = 0; l < weaponNames.length; l++) {
			if (weaponNames[l].equals(s)) {
				return 3;
			}
		}

		return -1;
	}

	/**
	 * An xpNeeded of -1 means the top level and shows a message. Enough xp opens the battle
	 * commands, except a kind 4 entry at level 2, which also needs its element at level 3.
	 */
	public final void onChoose(SkillEntry skillEntry,
			CharacterState characterState) {
		if (skillEntry.xpNeeded == -1) {
			StringBuffer stringbuffer = new StringBuffer(
					GameContext.translate("niveau.max.atteint"));
			TextBlock textBlock = new TextBlock(FontProvider.getTitleFont(),
					0xcccccc, column, row);
			textBlock.wrapText(stringbuffer.toString());
			((MessageMenu) ((MainMenuScreen2) owner).getMenuCommands())
					.setLabel(textBlock);
			((MainMenuScreen2) owner).pushMenuCommands();
			return;
		}
		// Experience equal to xpNeeded is enough.
		if (characterState.wisdom >= skillEntry.xpNeeded) {
			if (skillEntry.kind == 4 && skillEntry.level == 2) {
				// An index outside 0..3 leaves the switch and does nothing.
				switch (skillEntry.index) {
				case 0:
					if (characterState.waterElement.value < 3) {
						StringBuffer stringbuffer5 = new StringBuffer(
								GameContext.translate("eau"));
						// Builds "<element> 3" followed by the translated "xp.requis", where 3 is
						// the level tested above.
						stringbuffer5.append(' ');
						stringbuffer5.append('3');
						stringbuffer5.append(GameContext
								.translate("xp.requis"));
						TextBlock textBlock4 = new TextBlock(
								FontProvider.getTitleFont(), 0xcccccc, column,
								row);
						textBlock4.wrapText(stringbuffer5.toString());
						((MessageMenu) ((MainMenuScreen2) owner)
								.getMenuCommands()).setLabel(textBlock4);
						((MainMenuScreen2) owner).pushMenuCommands();
						return;
					} else {
						((MainMenuScreen2) owner).pushBattleCommands();
						return;
					}
				case 1:
					if (characterState.airElement.value < 3) {
						StringBuffer stringbuffer4 = new StringBuffer(
								GameContext.translate("air"));
						stringbuffer4.append(' ');
						stringbuffer4.append('3');
						stringbuffer4.append(GameContext
								.translate("xp.requis"));
						TextBlock textBlock3 = new TextBlock(
								FontProvider.getTitleFont(), 0xcccccc, column,
								row);
						textBlock3.wrapText(stringbuffer4.toString());
						((MessageMenu) ((MainMenuScreen2) owner)
								.getMenuCommands()).setLabel(textBlock3);
						((MainMenuScreen2) owner).pushMenuCommands();
						return;
					} else {
						((MainMenuScreen2) owner).pushBattleCommands();
						return;
					}
				case 2:
					if (characterState.fireElement.value < 3) {
						StringBuffer stringbuffer3 = new StringBuffer(
								GameContext.translate("feu"));
						stringbuffer3.append(' ');
						stringbuffer3.append('3');
						stringbuffer3.append(GameContext
								.translate("xp.requis"));
						TextBlock textBlock2 = new TextBlock(
								FontProvider.getTitleFont(), 0xcccccc, column,
								row);
						textBlock2.wrapText(stringbuffer3.toString());
						((MessageMenu) ((MainMenuScreen2) owner)
								.getMenuCommands()).setLabel(textBlock2);
						((MainMenuScreen2) owner).pushMenuCommands();
						return;
					} else {
						((MainMenuScreen2) owner).pushBattleCommands();
						return;
					}
				case 3:
					if (characterState.earthElement.value < 3) {
						StringBuffer stringbuffer2 = new StringBuffer(
								GameContext.translate("terre"));
						stringbuffer2.append(' ');
						stringbuffer2.append('3');
						stringbuffer2.append(GameContext
								.translate("xp.requis"));
						TextBlock textBlock1 = new TextBlock(
								FontProvider.getTitleFont(), 0xcccccc, column,
								row);
						textBlock1.wrapText(stringbuffer2.toString());
						((MessageMenu) ((MainMenuScreen2) owner)
								.getMenuCommands()).setLabel(textBlock1);
						((MainMenuScreen2) owner).pushMenuCommands();
						return;
					} else {
						((MainMenuScreen2) owner).pushBattleCommands();
						return;
					}
				}
			} else {
				((MainMenuScreen2) owner).pushBattleCommands();
				return;
			}
		} else {
			StringBuffer stringbuffer1 = new StringBuffer(
					GameContext.translate("xp.insuffsant"));
			TextBlock textBlock = new TextBlock(FontProvider.getTitleFont(),
					0xcccccc, column, row);
			textBlock.wrapText(stringbuffer1.toString());
			((MessageMenu) ((MainMenuScreen2) owner).getMenuCommands())
					.setLabel(textBlock);
			((MainMenuScreen2) owner).pushMenuCommands();
		}
	}
}
