package app.game;

/**
 * The character sheet's "menu" commands: the message shown when the player tries to dismiss the
 * hero himself. Fire and the left soft key ("ok") bring back the sheet's normal commands; other
 * keys do nothing.
 */
public final class CharacterErrorScreen extends SkillMenu {

	private TextBlock label;

	public CharacterErrorScreen(CharacterSheetScreen sheet, int screenHeight, int screenWidth) {
		super(sheet, screenHeight, screenWidth, GameContext.translate("ok"), null);
		label = new TextBlock(FontProvider.getTextFont(), 0xcccccc, screenHeight,
				screenWidth);
		label.wrapText(GameContext.translate("action.impossible"));
	}

	public final TextBlock getPanelText() {
		return label;
	}

	/**
	 * pushMenuCommands replaced the single saved set with the dismiss dialog, so the normal set is
	 * restored directly rather than popped.
	 */
	protected final void onSoftLeft() {
		owner.useNormalCommands();
	}

	protected final void onFire() {
		owner.useNormalCommands();
	}

	protected final void onDown() {
	}

	protected final void onSoftRight() {
	}

	protected final void onRight() {
	}

	protected final void onLeft() {
	}

	protected final void onUp() {
	}
}
