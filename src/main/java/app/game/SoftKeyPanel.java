package app.game;

import javax.microedition.lcdui.Font;

/**
 * Base class for a panel that fires events on soft key buttons.
 */
public abstract class SoftKeyPanel implements SoftKeyHolder {
	public int column;
	public int row;
	private TextBlock topLabel;
	private TextBlock bottomLabel;
	
	/**
	 * A label is made only for non-null text, so the getters return null otherwise. Both labels
	 * start at the panel's column and row.
	 */
	public SoftKeyPanel(int column, int row, String topText, String bottomText) {
		this.column = column;
		this.row = row;
		Font font = FontProvider.getTextFont();
		if (topText != null) {
			this.topLabel = new TextBlock(font, 0xCCCCCC, this.column, this.row);
			this.topLabel.wrapText(topText);
		}
		if (bottomText != null) {
			this.bottomLabel = new TextBlock(font, 0xCCCCCC, this.column, this.row);
			this.bottomLabel.wrapText(bottomText);
		}
	}
	
	/**
	 * Checks run in this order and the first match wins, so a code configured for two actions goes
	 * to the soft key. Codes 49 and 51 also act as the soft keys. Codes that match nothing are
	 * ignored.
	 */
	public final void onKey(int keyCode) {
		if ((keyCode == KeyCanvas.softLeftKey) || (keyCode == 49)) {
			this.onSoftLeft();
			return;
		}
		if ((keyCode == KeyCanvas.softRightKey) || (keyCode == 51)) {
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
	
	public TextBlock getTopLabel() {
		return this.topLabel;
	}
	
	public final TextBlock getBottomLabel() {
		return this.bottomLabel;
	}
	
	public abstract TextBlock getPanel();
}
