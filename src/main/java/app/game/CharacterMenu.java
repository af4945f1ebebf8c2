package app.game;

import java.util.Vector;

/**
 * First page of the character menu: ELEMENTS, TALENTS and, unless the current member's stats
 * are empty, TAOS.
 */
public final class CharacterMenu extends SkillMenu {

	public CharacterMenu(MainMenuScreen2 owner, int width, int height) {
		super(owner, width, height, GameContext.translate("voir"), GameContext.translate("sortie"));
		// Reuses the owner's mainItems vector, cleared first so entries from a previous page do
		// not remain.
		Vector v = ((MainMenuScreen2) this.owner).mainItems;
		if (v != null)
			v.removeAllElements();
		SkillEntry re = new SkillEntry("ELEMENTS", -1, -1,
				GameContext.translate("elements"), column, row);
		re.updateDetail(-1, GameContext.translate("elements.description"));
		v.addElement(re);
		re = new SkillEntry("TALENTS", -1, -1,
				GameContext.translate("talents"), column, row);
		re.updateDetail(-1, GameContext.translate("talents.description"));
		v.addElement(re);
		if (!((Creature) this.owner.getCurrentMember()).stats.isEmpty()) {
			re = new SkillEntry("TAOS", -1, -1,
					GameContext.translate("taos"), column, row);
			re.updateDetail(-1, GameContext.translate("taos.description"));
			v.addElement(re);
		}
	}

	/**
	 * With no selected entry, an empty block the size of the column is returned.
	 */
	public final TextBlock getPanel() {
		SkillEntry re = owner.getSelectedEntry();
		if (re == null) {
			TextBlock tb = new TextBlock(FontProvider.getTitleFont(),
					0xCCcccc, column, row);
			tb.wrapText("");
			return tb;
		}
		return re.detailLabel;
	}

	protected final void onDown() {
		ListScreen list = (MainMenuScreen2) this.owner;
		// The cursor stops at the last entry; it does not wrap.
		if (list.selected < list.entries.size() - 1) {
			list.selected = list.selected + 1;
		}
	}

	protected final void onSoftRight() {
		((MainMenuScreen2) owner).requestClose();
	}

	/**
	 * Same as fire: opens the chosen sub-page with the owner's cursor reset to 0. Other names do
	 * nothing.
	 */
	protected final void onSoftLeft() {
		MainMenuScreen2 o = (MainMenuScreen2) owner;
		SkillEntry re = o.getSelectedEntry();
		if (re.name.equals("ELEMENTS")) {
			((ListScreen) owner).selected = 0;
			o.showOptionsPanel();
		} else if (re.name.equals("TALENTS")) {
			((ListScreen) owner).selected = 0;
			o.showHelpPanel();
		} else if (re.name.equals("TAOS")) {
			((ListScreen) owner).selected = 0;
			o.showShopPanel();
		}
	}

	protected final void onRight() {
		((MainMenuScreen2) owner).moveSelection(true);
	}

	protected final void onFire() {
		MainMenuScreen2 o = (MainMenuScreen2) owner;
		SkillEntry re = o.getSelectedEntry();
		if (re.name.equals("ELEMENTS")) {
			((ListScreen) owner).selected = 0;
			o.showOptionsPanel();
		} else if (re.name.equals("TALENTS")) {
			((ListScreen) owner).selected = 0;
			o.showHelpPanel();
		} else if (re.name.equals("TAOS")) {
			((ListScreen) owner).selected = 0;
			o.showShopPanel();
		}
	}

	protected final void onLeft() {
		((MainMenuScreen2) owner).moveSelection(false);
	}

	/**
	 * The cursor stops at the first entry; it does not wrap.
	 */
	protected final void onUp() {
		ListScreen list = (MainMenuScreen2) this.owner;
		if (list.selected > 0) {
			list.selected = list.selected - 1;
		}
	}

}
