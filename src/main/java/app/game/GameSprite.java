package app.game;

import javax.microedition.lcdui.game.Sprite;

/**
 * Hold the state of a graphic sprite on the game board.
 */
public final class GameSprite extends Sprite {

	/** Character record associated with this sprite. */
	public Creature entity;

	public int initiative;
	public int movesLeft;
	public int gridX;
	public int gridY;
	public int passiveDefense;
	public int power;
	public String usedTao;
	public int resistance;
	public int hitBonus;
	public GameSprite target;
	private int life;
	private int chi;

	/**
	 * The frame is taken from entity.spriteFrame in the 16x16 sheet. A grid position of -1 means no
	 * cell has been set.
	 */
	public GameSprite(Creature entity) {
		super(ImageCache.loadImage("/c.png", true), 16, 16);
		setFrameSequence(new int[] {entity.spriteFrame});
		this.entity = entity;
		gridX = gridY = -1;
		// Only ExtendedState entities seed the stored copies. Other non-CharacterState entities
		// start at 0.
		if (this.entity instanceof ExtendedState) {
			this.life = this.entity.life;
			this.chi = this.entity.chi;
		}
	}

	/**
	 * A CharacterState reads its entity's life. Anything else reads the stored copy.
	 */
	public int getLife() {
		if (entity instanceof CharacterState) {
			return entity.life;
		}

		return life;
	}

	public int getChi() {
		if (entity instanceof CharacterState) {
			return entity.chi;
		}

		return chi;
	}

	public void adjustLife(int amount) {
		if (entity instanceof CharacterState) {
			entity.adjustLife(amount);
			return;
		}

		// Stays within 0 to maxLife. For example, 5 with amount -8 gives 0.
		if (amount < 0) {
			life = Math.max(life + amount, 0);
		} else {
			life = Math.min(life + amount, entity.maxLife);
		}
	}

	public void adjustChi(int amount) {
		if (entity instanceof CharacterState) {
			entity.adjustChi(amount);
			return;
		}

		if (amount < 0) {
			chi = Math.max(chi + amount, 0);
		} else {
			chi = Math.min(chi + amount, entity.maxChi);
		}
	}
}
