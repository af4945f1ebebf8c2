package app.game;

import javax.microedition.lcdui.game.Sprite;

/**
 * Pairs a sprite with a frame number and a text label.
 */
public final class SpriteEntry {

	public Sprite sprite;
	public int frame;
	public TextBlock label;

	public SpriteEntry(Sprite sprite2, int i, TextBlock textBlock) {
		sprite = sprite2;
		frame = i;
		label = textBlock;
	}
}
