package app.game;

/**
 * Mutable column and row pair.
 */
public final class Coord {
	public int column;
	public int row;

	public Coord(int column, int row) {
		this.column = column;
		this.row = row;
	}
}
