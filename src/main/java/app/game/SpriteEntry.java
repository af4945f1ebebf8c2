package app.game;

import javax.microedition.lcdui.game.Sprite;

/**
 * Pairs a sprite with an action code and a text label.
 */
public final class SpriteEntry {

	public Sprite sprite;
	public int action;
	public TextBlock label;

	public SpriteEntry(Sprite sprite, int action, TextBlock label) {
		this.sprite = sprite;
		this.action = action;
		this.label = label;
	}
}
