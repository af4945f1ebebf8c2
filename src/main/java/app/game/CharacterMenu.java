/*
 * Fills the owner's main list with the top-level character sections and drives that list from the
 * keypad. Up and down move the owner's selected index within bounds, and left and right switch
 * party member through cycleMember. The right soft key closes the screen, and fire or the left
 * soft key open the panel for the selected section.
 */
package app.game;

import java.util.Vector;

/**
 * First page of the character menu: ELEMENTS, TALENTS and, unless the current member's taos
 * are empty, TAOS.
 */
public final class CharacterMenu extends SkillMenu {

	public CharacterMenu(MainMenuScreen2 owner, int screenHeight, int screenWidth) {
		super(owner, screenHeight, screenWidth, GameContext.translate("voir"), GameContext.translate("sortie"));
		// The owner's list is cleared before filling, so building this menu again does not stack
		// duplicate entries.
		Vector mainItems = ((MainMenuScreen2) this.owner).mainItems;
		if (mainItems != null)
			mainItems.removeAllElements();
		SkillEntry entry = new SkillEntry("ELEMENTS", -1, -1,
				GameContext.translate("elements"), screenHeight, screenWidth);
		entry.updateDetail(-1, GameContext.translate("elements.description"));
		mainItems.addElement(entry);
		entry = new SkillEntry("TALENTS", -1, -1,
				GameContext.translate("talents"), screenHeight, screenWidth);
		entry.updateDetail(-1, GameContext.translate("talents.description"));
		mainItems.addElement(entry);
		if (!this.owner.getCurrentMember().taos.isEmpty()) {
			entry = new SkillEntry("TAOS", -1, -1,
					GameContext.translate("taos"), screenHeight, screenWidth);
			entry.updateDetail(-1, GameContext.translate("taos.description"));
			mainItems.addElement(entry);
		}
	}

	/**
	 * With no selected entry, an empty block the size of the screen is returned.
	 */
	public final TextBlock getPanelText() {
		SkillEntry entry = owner.getSelectedEntry();
		if (entry == null) {
			TextBlock panel = new TextBlock(FontProvider.getTitleFont(),
					0xCCcccc, screenHeight, screenWidth);
			panel.wrapText("");
			return panel;
		}
		// The entry's own detailLabel is returned, filled by updateDetail when the entry was
		// built.
		return entry.detailLabel;
	}

	protected final void onDown() {
		ListScreen list = this.owner;
		// Stops at the last entry without wrapping; onUp likewise stops at 0.
		if (list.selected < list.entries.size() - 1) {
			list.selected = list.selected + 1;
		}
	}

	protected final void onSoftRight() {
		owner.requestClose();
	}

	protected final void onSoftLeft() {
		MainMenuScreen2 screen = (MainMenuScreen2) owner;
		SkillEntry entry = screen.getSelectedEntry();
		if (entry.name.equals("ELEMENTS")) {
			// The index is reset before the panel switch so the next list opens on its first row;
			// names other than the three do nothing.
			owner.selected = 0;
			screen.showElementsPanel();
		} else if (entry.name.equals("TALENTS")) {
			owner.selected = 0;
			screen.showTalentsPanel();
		} else if (entry.name.equals("TAOS")) {
			owner.selected = 0;
			screen.showTaosPanel();
		}
	}

	protected final void onRight() {
		owner.cycleMember(true);
	}

	protected final void onFire() {
		MainMenuScreen2 screen = (MainMenuScreen2) owner;
		SkillEntry entry = screen.getSelectedEntry();
		// Same dispatch as onSoftLeft, so both keys open the selected section.
		if (entry.name.equals("ELEMENTS")) {
			owner.selected = 0;
			screen.showElementsPanel();
		} else if (entry.name.equals("TALENTS")) {
			owner.selected = 0;
			screen.showTalentsPanel();
		} else if (entry.name.equals("TAOS")) {
			owner.selected = 0;
			screen.showTaosPanel();
		}
	}

	protected final void onLeft() {
		owner.cycleMember(false);
	}

	protected final void onUp() {
		ListScreen list = this.owner;
		if (list.selected > 0) {
			list.selected = list.selected - 1;
		}
	}

}
