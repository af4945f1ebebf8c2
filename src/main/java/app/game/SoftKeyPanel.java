package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Base class for a panel that fires events on soft key buttons.
 */
public abstract class SoftKeyPanel implements SoftKeyHolder {
	public int screenHeight;
	public int screenWidth;
	private TextBlock leftLabel;
	private TextBlock rightLabel;
	
	/**
	 * A label is made only for non-null text, so the getters return null otherwise. Both labels
	 * take the panel's screenHeight and screenWidth as their size limits.
	 */
	public SoftKeyPanel(int screenHeight, int screenWidth, String leftText, String rightText) {
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		Font font = FontProvider.getTextFont();
		if (leftText != null) {
			this.leftLabel = new TextBlock(font, 0xCCCCCC, this.screenHeight, this.screenWidth);
			this.leftLabel.wrapText(leftText);
		}
		if (rightText != null) {
			this.rightLabel = new TextBlock(font, 0xCCCCCC, this.screenHeight, this.screenWidth);
			this.rightLabel.wrapText(rightText);
		}
	}
	
	/**
	 * Checks run in this order and the first match wins, so a code configured for two actions goes
	 * to the soft key. The 1 and 3 keys also act as the soft keys. Codes that match nothing are
	 * ignored.
	 */
	public final void onKey(int keyCode) {
		if ((keyCode == KeyCanvas.softLeftKey) || (keyCode == Canvas.KEY_NUM1)) {
			this.onSoftLeft();
			return;
		}
		if ((keyCode == KeyCanvas.softRightKey) || (keyCode == Canvas.KEY_NUM3)) {
			this.onSoftRight();
			return;
		}
		if (keyCode == KeyCanvas.downKey) {
			this.onDown();
			return;
		}
		if (keyCode == KeyCanvas.upKey) {
			this.onUp();
			return;
		}
		if (keyCode == KeyCanvas.leftKey) {
			this.onLeft();
			return;
		}
		if (keyCode == KeyCanvas.rightKey) {
			this.onRight();
			return;
		}
		if (keyCode == KeyCanvas.fireKey) {
			this.onFire();
			return;
		}
	}
	
	/**
	 * Fire input.
	 */
	protected abstract void onFire();
	
	/**
	 * Right input.
	 */
	protected abstract void onRight();
	
	/**
	 * Left input.
	 */
	protected abstract void onLeft();

	/**
	 * Input up.
	 */
	protected abstract void onUp();
	
	/**
	 * Down input.
	 */
	protected abstract void onDown();
	
	/**
	 * Right soft key input.
	 */
	protected abstract void onSoftRight();
	
	/**
	 * Left soft key input.
	 */
	protected abstract void onSoftLeft();
	
	public TextBlock getLeftLabel() {
		return this.leftLabel;
	}
	
	public final TextBlock getRightLabel() {
		return this.rightLabel;
	}
	
	public abstract TextBlock getPanelText();
}
