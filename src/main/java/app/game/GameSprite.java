package app.game;

import javax.microedition.lcdui.game.Sprite;

/**
 * Hold the state of a graphic sprite on the game board.
 */
public final class GameSprite extends Sprite {

	/** Character record associated with this sprite. */
	public Creature entity;

	public int pixelX;
	public int pixelY;
	public int gridX;
	public int gridY;
	public int maxX;
	public int maxY;
	public String label;
	public int speed;
	public int lives;
	public GameSprite owner;
	private int storedX;
	private int storedY;

	/**
	 * The frame is taken from entity.initiative in the 16x16 sheet. A grid position of -1 means no
	 * cell has been set.
	 */
	public GameSprite(Creature entity) {
		super(ImageCache.loadImage("/c.png", true), 16, 16);
		setFrameSequence(new int[] {entity.initiative});
		this.entity = entity;
		gridX = gridY = -1;
		// Only ExtendedState entities seed the stored copies. Other non-CharacterState entities
		// start at 0.
		if (this.entity instanceof ExtendedState) {
			this.storedX = this.entity.energy;
			this.storedY = this.entity.health;
		}
	}

	/**
	 * A CharacterState reads its live energy. Anything else reads the stored copy.
	 */
	public int getCurrentX() {
		if (entity instanceof CharacterState) {
			return entity.energy;
		}

		return storedX;
	}

	public int getCurrentY() {
		if (entity instanceof CharacterState) {
			return entity.health;
		}

		return storedY;
	}

	public void moveX(int adj) {
		if (entity instanceof CharacterState) {
			entity.adjustEnergy(adj);
			return;
		}

		// Stays within 0 to maxEnergy. For example, 5 with adj -8 gives 0.
		if (adj < 0) {
			storedX = Math.max(storedX + adj, 0);
		} else {
			storedX = Math.min(storedX + adj, entity.maxEnergy);
		}
	}

	public void moveY(int adj) {
		if (entity instanceof CharacterState) {
			entity.adjustHealth(adj);
			return;
		}

		if (adj < 0) {
			storedY = Math.max(storedY + adj, 0);
		} else {
			storedY = Math.min(storedY + adj, entity.maxHealth);
		}
	}
}
