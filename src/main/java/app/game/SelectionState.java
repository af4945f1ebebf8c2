package app.game;

import java.util.Vector;

/**
 * A new selection is repeatable and empty, with tileX and tileY both zero.
 */
public final class SelectionState {
    public int tileX = 0;
    public Vector actionIds;
    public int tileY;
    public boolean repeatable;

    public SelectionState() {
        this.actionIds = new Vector();
        this.tileY = 0;
        this.repeatable = true;
    }
}
