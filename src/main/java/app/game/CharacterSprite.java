package app.game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A character walking on the map, in 16x16 frames. The player (/h.png) has two walking frames per
 * direction in one row: down 0-1, left 2-3, right 4-5, up 6-7. An NPC (/e.png) shows the frame its
 * caller sets and may carry an animated bubble (/v.png, 8x8 frames) drawn over it.
 */
public final class CharacterSprite extends Sprite {

	public Entity entity;
	public Condition npc;
	public Sprite bubble;
	/**
	 * 1 down, 2 left, 3 right, 4 up; 0 for an NPC.
	 */
	private int stance;

	public CharacterSprite(Image image, boolean isPlayer, boolean hasBubble) {
		super(image, 16, 16);
		if (isPlayer) {
			setStance(1);
		}
		if (hasBubble) {
			this.bubble = new Sprite(ImageCache.loadImage("/v.png", true), 8, 8);
		}
	}

	/**
	 * Called on every paint while moving: the walking frames are set only when the direction
	 * changes, so nextFrame() keeps stepping through them.
	 */
	public final void setStance(int newStance) {
		if (newStance != this.stance) {
			this.stance = newStance;
			int first = (newStance - 1) * 2;
			setFrameSequence(new int[] {first, first + 1});
		}
	}

	/**
	 * Shows the standing frame, the first of the current direction.
	 */
	public final void stand() {
		setFrame(0);
	}
}
