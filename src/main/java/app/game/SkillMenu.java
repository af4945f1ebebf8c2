/*
 * Base menu for a member screen that rebuilds its element, talent and tao entry lists from the
 * current member and decides what choosing an entry does. Each rebuild clears the owner's list
 * before refilling it, so repeated calls never accumulate entries. The owner must be a
 * MainMenuScreen2, since every method casts to it. elementIndex maps a talent name to an element
 * by searching four name tables, and onChoose either opens a message through the owner's
 * MessageMenu or pushes battle commands, depending on the entry's xp cost, kind and level and on
 * the member's element value.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class SkillMenu extends SoftKeyPanel implements SoftKeyHolder {

	protected ListScreen owner;

	public SkillMenu(ListScreen listScreen, int screenHeight, int screenWidth,
			String softKeyLeft, String softKeyRight) {
		super(screenHeight, screenWidth, softKeyLeft, softKeyRight);
		owner = listScreen;
	}

	/**
	 * Rebuilds the four element entries for the current member. The detail kinds are water 0, air
	 * 1, fire 2 and earth 3, matching elementIndex. They are appended as water, fire, air, earth.
	 */
	public final void rebuildElements() {
		Vector elementItems = ((MainMenuScreen2) owner).elementItems;
		Creature creature = ((MainMenuScreen2) owner).getCurrentMember();
		elementItems.removeAllElements();
		SkillEntry water = new SkillEntry(creature.waterElement.name,
				creature.waterElement.value, -1, GameContext.translate("eau"),
				screenHeight, screenWidth);
		water.updateDetail(0, GameContext.translate("eau.description"));
		elementItems.addElement(water);
		SkillEntry fire = new SkillEntry(creature.fireElement.name,
				creature.fireElement.value, -1, GameContext.translate("feu"),
				screenHeight, screenWidth);
		fire.updateDetail(2, GameContext.translate("feu.description"));
		elementItems.addElement(fire);
		SkillEntry air = new SkillEntry(creature.airElement.name,
				creature.airElement.value, -1, GameContext.translate("air"),
				screenHeight, screenWidth);
		air.updateDetail(1, GameContext.translate("air.description"));
		elementItems.addElement(air);
		SkillEntry earth = new SkillEntry(creature.earthElement.name,
				creature.earthElement.value, -1, GameContext.translate("terre"),
				screenHeight, screenWidth);
		earth.updateDetail(3, GameContext.translate("terre.description"));
		elementItems.addElement(earth);
	}

	/**
	 * Adds one entry per skill text, in hashtable key order. The count is taken only if the key
	 * is in the element group that elementIndex picks. Otherwise level stays 0 and element stays -1.
	 */
	public final void rebuildTalents() {
		Vector talentItems = ((MainMenuScreen2) owner).talentItems;
		Creature creature = ((MainMenuScreen2) owner).getCurrentMember();
		Hashtable skillTexts = GameContext.getInstance().skillTexts;
		// Hashtable key order is unspecified, so the order of the talent list can change whenever
		// skillTexts changes.
		Enumeration descKeys = skillTexts.keys();
		talentItems.removeAllElements();
		while (descKeys.hasMoreElements()) {
			int level = 0;
			String descKey = descKeys.nextElement().toString();
			String displayText = ((UnitTexts) skillTexts.get(descKey)).title;
			String tooltip = ((UnitTexts) skillTexts.get(descKey)).detailText;
			// element index of the entry, -1 when the creature does not own it
			int element = -1;
			switch (elementIndex(descKey)) {
			case 1:
				// Linear scan of the member's talent keys: the first equal key supplies the level,
				// its break leaves only the for loop, and the break after it leaves the switch.
				for (Enumeration keys = creature.airElement.talents
						.getKeys(); keys.hasMoreElements();) {
					String key = keys.nextElement().toString();
					if (key.equals(descKey)) {
						level = creature.airElement.talents.getValue(descKey);
						element = 1;
						break;
					}
				}

				break;
			case 3:
				for (Enumeration keys = creature.earthElement.talents
						.getKeys(); keys.hasMoreElements();) {
					String key = keys.nextElement().toString();
					if (key.equals(descKey)) {
						level = creature.earthElement.talents.getValue(descKey);
						element = 3;
						break;
					}
				}

				break;
			case 0:
				for (Enumeration keys = creature.waterElement.talents
						.getKeys(); keys.hasMoreElements();) {
					String key = keys.nextElement().toString();
					if (key.equals(descKey)) {
						level = creature.waterElement.talents.getValue(descKey);
						element = 0;
						break;
					}
				}

				break;
			case 2:
				for (Enumeration keys = creature.fireElement.talents
						.getKeys(); keys.hasMoreElements();) {
					String key = keys.nextElement().toString();
					if (key.equals(descKey)) {
						level = creature.fireElement.talents.getValue(descKey);
						element = 2;
						break;
					}
				}

				break;
			default:
				break;
			}
			// Every skill text gets an entry even when the member lacks that talent, so the list
			// always has as many entries as skillTexts.
			SkillEntry skillEntry = new SkillEntry(descKey, level, element,
					displayText, screenHeight, screenWidth);
			// 4 is the detail value given to talents here, and 4 is also the kind that onChoose
			// checks for its element-value rule.
			skillEntry.updateDetail(4, tooltip);
			talentItems.addElement(skillEntry);
		}
	}

	/**
	 * Adds one entry per tao key. Every key needs a taos entry, or reading its name throws.
	 */
	public final void rebuildTaos() {
		Vector taoItems = ((MainMenuScreen2) owner).taoItems;
		Creature creature = ((MainMenuScreen2) owner).getCurrentMember();
		taoItems.removeAllElements();
		// Walks the member's own taos, so only owned taos are listed, each with its stored level;
		// the detail value 5 marks these entries.
		Enumeration taoKeys = creature.taos.getKeys();
		while (taoKeys.hasMoreElements()) {
			String taoKey = taoKeys.nextElement().toString();
			int level = creature.taos.getValue(taoKey);
			ItemData itemData = (ItemData) GameContext.getInstance().taos
					.get(taoKey);
			SkillEntry skillEntry = new SkillEntry(taoKey, level, -1, itemData.name,
					screenHeight, screenWidth);
			skillEntry.updateDetail(5, itemData.description);
			taoItems.addElement(skillEntry);
		}

	}

	/**
	 * Returns 1 for study names, 0 for stat names, 2 for trade names and 3 for weapon names,
	 * checked in that order, so a name found in more than one table takes the first match, and -1
	 * when none match. These are the element indices that rebuildTalents uses: 0 water, 1 air, 2
	 * fire and 3 earth.
	 */
	public static int elementIndex(String name) {
		String studyNames[] = GameConstants.studyNames;
		String statNames[] = GameConstants.statNames;
		String tradeNames[] = GameConstants.tradeNames;
		String weaponNames[] = GameConstants.weaponNames;
		for (int i = 0; i < studyNames.length; i++) {
			if (studyNames[i].equals(name)) {
				return 1;
			}
		}

		for (int j = 0; j < statNames.length; j++) {
			if (statNames[j].equals(name)) {
				return 0;
			}
		}

		for (int k = 0; k < tradeNames.length; k++) {
			if (tradeNames[k].equals(name)) {
				return 2;
			}
		}

		for (int l = 0; l < weaponNames.length; l++) {
			if (weaponNames[l].equals(name)) {
				return 3;
			}
		}

		return -1;
	}

	/**
	 * Decision order: xpNeeded -1 shows the max-level message; otherwise an xp shortfall shows the
	 * insufficient-xp message; otherwise an entry of kind 4 and level 2 also needs its element
	 * value to be at least 3, and anything else pushes battle commands straight away. Messages are
	 * shown by replacing the MessageMenu label and pushing menu commands, so getMenuCommands must
	 * return a MessageMenu.
	 */
	public final void onChoose(SkillEntry skillEntry,
			CharacterState characterState) {
		if (skillEntry.xpNeeded == -1) {
			StringBuffer message = new StringBuffer(
					GameContext.translate("niveau.max.atteint"));
			TextBlock textBlock = new TextBlock(FontProvider.getTitleFont(),
					0xcccccc, screenHeight, screenWidth);
			textBlock.wrapText(message.toString());
			((MessageMenu) ((MainMenuScreen2) owner).getMenuCommands())
					.setLabel(textBlock);
			((MainMenuScreen2) owner).pushMenuCommands();
			return;
		}
		// Equal values pass: xp 10 against xpNeeded 10 goes on to the kind check.
		if (characterState.xp >= skillEntry.xpNeeded) {
			if (skillEntry.kind == 4 && skillEntry.level == 2) {
				// An element outside 0..3 leaves the switch and does nothing.
				switch (skillEntry.element) {
				case 0:
					// Example: a water value of 2 builds translate("eau"), a space, the character
					// 3 and translate("xp.requis") into one message and shows it, while a value of
					// 3 or more pushes battle commands.
					if (characterState.waterElement.value < 3) {
						StringBuffer message = new StringBuffer(
								GameContext.translate("eau"));
						message.append(' ');
						message.append('3');
						message.append(GameContext
								.translate("xp.requis"));
						TextBlock textBlock = new TextBlock(
								FontProvider.getTitleFont(), 0xcccccc, screenHeight,
								screenWidth);
						textBlock.wrapText(message.toString());
						((MessageMenu) ((MainMenuScreen2) owner)
								.getMenuCommands()).setLabel(textBlock);
						((MainMenuScreen2) owner).pushMenuCommands();
						return;
					} else {
						((MainMenuScreen2) owner).pushBattleCommands();
						return;
					}
				case 1:
					if (characterState.airElement.value < 3) {
						StringBuffer message = new StringBuffer(
								GameContext.translate("air"));
						message.append(' ');
						message.append('3');
						message.append(GameContext
								.translate("xp.requis"));
						TextBlock textBlock = new TextBlock(
								FontProvider.getTitleFont(), 0xcccccc, screenHeight,
								screenWidth);
						textBlock.wrapText(message.toString());
						((MessageMenu) ((MainMenuScreen2) owner)
								.getMenuCommands()).setLabel(textBlock);
						((MainMenuScreen2) owner).pushMenuCommands();
						return;
					} else {
						((MainMenuScreen2) owner).pushBattleCommands();
						return;
					}
				case 2:
					if (characterState.fireElement.value < 3) {
						StringBuffer message = new StringBuffer(
								GameContext.translate("feu"));
						message.append(' ');
						message.append('3');
						message.append(GameContext
								.translate("xp.requis"));
						TextBlock textBlock = new TextBlock(
								FontProvider.getTitleFont(), 0xcccccc, screenHeight,
								screenWidth);
						textBlock.wrapText(message.toString());
						((MessageMenu) ((MainMenuScreen2) owner)
								.getMenuCommands()).setLabel(textBlock);
						((MainMenuScreen2) owner).pushMenuCommands();
						return;
					} else {
						((MainMenuScreen2) owner).pushBattleCommands();
						return;
					}
				case 3:
					if (characterState.earthElement.value < 3) {
						StringBuffer message = new StringBuffer(
								GameContext.translate("terre"));
						message.append(' ');
						message.append('3');
						message.append(GameContext
								.translate("xp.requis"));
						TextBlock textBlock = new TextBlock(
								FontProvider.getTitleFont(), 0xcccccc, screenHeight,
								screenWidth);
						textBlock.wrapText(message.toString());
						((MessageMenu) ((MainMenuScreen2) owner)
								.getMenuCommands()).setLabel(textBlock);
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
			// Same display path as the max-level case but with the insufficient-xp text, which is
			// also the text MessageMenu holds from its constructor.
			StringBuffer message = new StringBuffer(
					GameContext.translate("xp.insuffsant"));
			TextBlock textBlock = new TextBlock(FontProvider.getTitleFont(),
					0xcccccc, screenHeight, screenWidth);
			textBlock.wrapText(message.toString());
			((MessageMenu) ((MainMenuScreen2) owner).getMenuCommands())
					.setLabel(textBlock);
			((MainMenuScreen2) owner).pushMenuCommands();
		}
	}
}
