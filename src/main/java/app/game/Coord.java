package app.game;

/**
 * A change shown by DuelPanel: its kind (which also picks its icon frame) and its amount.
 */
public final class Coord {
	public int kind;
	public int amount;

	public Coord(int kind, int amount) {
		this.kind = kind;
		this.amount = amount;
	}
}
