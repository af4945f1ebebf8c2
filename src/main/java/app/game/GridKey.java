/*
 * Value key of a name and tile coordinates; equals and hashCode use all three, so equal keys find
 * the same hash table entry.
 */
package app.game;

public final class GridKey {

	public final boolean equals(Object o) {
		if (o == null || !(o instanceof GridKey)) {
			return false;
		}
		GridKey other = (GridKey) o;
		return name.equals(other.name)
				&& tileX == other.tileX && tileY == other.tileY;
	}

	public final int hashCode() {
		return name.hashCode() + 31 * tileX + 961 * tileY;
	}

	public String name;
	public int tileX;
	public int tileY;

	public GridKey() {
		name = "";
		tileX = 0;
		tileY = 0;
	}
}
