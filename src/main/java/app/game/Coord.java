package app.game;

/**
 * Mutable column and row pair, used by DuelPanel as the kind of a change (and its icon frame)
 * and its amount.
 */
public final class Coord {
	public int column;
	public int row;

	public Coord(int column, int row) {
		this.column = column;
		this.row = row;
	}
}
