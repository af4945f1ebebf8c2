package app.game;

public final class GridKey {

	/**
	 * Equal when the name and both tile coordinates match; name must not be null.
	 */
	public final boolean equals(Object o) {
		if (o == null || !(o instanceof GridKey)) {
			return false;
		}
		GridKey gridkey = (GridKey) o;
		if (name.equals(gridkey.name)
				&& tileX == gridkey.tileX && tileY == gridkey.tileY) {
			return true;
		} else {
			return false;
		}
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
