/*
 * One-button message popup over the owner screen. It starts with the insufficient-xp text, which
 * setLabel replaces before each showing. Fire pops the commands, the left soft key first resets
 * owner.selected to 0, and the other keys do nothing.
 */
package app.game;

public final class MessageMenu extends SkillMenu {

	private TextBlock label;

	public MessageMenu(MainMenuScreen2 screen, int screenHeight, int screenWidth) {
		super(screen, screenHeight, screenWidth, GameContext.translate("ok"), null);
		label = new TextBlock(FontProvider.getTextFont(), 0xcccccc, screenHeight,
				screenWidth);
		label.wrapText(GameContext.translate("xp.insuffsant"));
	}

	public final TextBlock getPanelText() {
		return label;
	}

	protected final void onDown() {
	}

	protected final void onSoftRight() {
	}

	protected final void onSoftLeft() {
		owner.selected = 0;
		owner.popCommands();
	}

	protected final void onRight() {
	}

	protected final void onFire() {
		owner.popCommands();
	}

	protected final void onLeft() {
	}

	protected final void onUp() {
	}

	public final void setLabel(TextBlock textBlock) {
		label = textBlock;
	}
}
