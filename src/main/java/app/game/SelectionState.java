package app.game;

import java.util.Vector;

/**
 * A new selection is visible and empty, with index and count both zero.
 */
public final class SelectionState {
    public int index = 0;
    public Vector items;
    public int count;
    public boolean visible;

    public SelectionState() {
        this.items = new Vector();
        this.count = 0;
        this.visible = true;
    }
}
