/*
 * Booster menu built on SkillMenu with a translated title and back label. Up and down move the
 * owner's selection one step, clamped to its entry list. Soft-left applies the selected entry to
 * the current member. Soft-right resets the selection and returns to the main panel. Fire, left
 * and right do nothing.
 */
package app.game;

/**
 * Variant of {@link SkillMenu} for boosters.
 */
public final class BoosterMenu2 extends SkillMenu {

	/**
	 * Constructs a booster menu.
	 *
	 * @param parent the parent menu
	 */
	public BoosterMenu2(MainMenuScreen2 parent, int screenHeight, int screenWidth) {
		super(parent, screenHeight, screenWidth,
			GameContext.translate("booster"),
			GameContext.translate("menu.retour"));
		rebuildTalents();
	}

	public TextBlock getPanelText() {
		SkillEntry entry = owner.getSelectedEntry();
		// With nothing selected, an empty title-font block is returned, so the panel shows blank
		// text rather than a null.
		if (entry == null) {
			TextBlock title = new TextBlock(FontProvider.getTitleFont(),
				0xCCCCCC, screenHeight, screenWidth);
			title.wrapText("");
			return title;
		}
		return entry.detailLabel;
	}

	protected void onDown() {
		MainMenuScreen2 view = (MainMenuScreen2) owner;
		// The selection stays below the entry count. With 4 entries it stops at index 3.
		if (view.selected < view.entries.size() - 1) {
			view.selected += 1;
		}
	}

	protected void onUp() {
		MainMenuScreen2 view = (MainMenuScreen2) owner;
		if (view.selected > 0) {
			view.selected -= 1;
		}
	}

	protected void onFire() {
	}

	protected void onLeft() {
	}

	protected void onRight() {
	}

	protected void onSoftLeft() {
		onChoose(
			owner.getSelectedEntry(),
			owner.getCurrentMember());
	}

	protected void onSoftRight() {
		// The selection is reset before showing the main panel, so the next visit starts at the
		// first entry.
		owner.selected = 0;
		((MainMenuScreen2) owner).showMainPanel();
	}
}
