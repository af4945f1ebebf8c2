package app.game;

/**
 * Panel that fires events on soft key buttons.
 */
public interface SoftKeyHolder {
	
	/**
	 * Implementations may return null for a label, as SoftKeyPanel does when it was given no text.
	 */
	public TextBlock getLeftLabel();
	
	public TextBlock getRightLabel();
	
	public TextBlock getPanelText();

	/**
	 * Key actions.
	 * @param keyCode The key code.
	 */
	public void onKey(int keyCode);
}
