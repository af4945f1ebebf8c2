package app.game;

import java.util.Vector;

/**
 * A new selection is visible and empty, with tileX and tileY both zero.
 */
public final class SelectionState {
    public int tileX = 0;
    public Vector actionIds;
    public int tileY;
    public boolean visible;

    public SelectionState() {
        this.actionIds = new Vector();
        this.tileY = 0;
        this.visible = true;
    }
}
