/*
 * Rectangular grid of flags indexed cells[x][y], starting at 1 by 1. Changing either dimension
 * reallocates the array, so every resize discards all set cells and leaves them false.
 */
package app.game;

public final class BoolGrid {

	public boolean[][] cells;
	private int width;
	private int height;

	public BoolGrid() {
		width = 1;
		height = 1;
		clear();
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int newWidth) {
		width = newWidth;
		clear();
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int newHeight) {
		height = newHeight;
		clear();
	}

	private void clear() {
		cells = new boolean[width][height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				cells[x][y] = false;
			}
		}
	}
}
