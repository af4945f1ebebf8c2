package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Teleport extends EmptyHolder implements Persistable {

    private String mapName;
    private int spawnX;
    private int spawnY;

    Teleport() {
    }

    /**
     * Stores the target map and spawn point as the player position, then loads that map with flag
     * true.
     */
    public final void saveState() {
        Entity entity = ResourceRegistry.getInstance().resources;
        entity.name = mapName;
        // The spawn point is offset by (-8, -10). For example, spawn (100, 50) puts the player at
        // (92, 40).
        entity.cost = spawnX - 8;
        entity.turns = spawnY - 10;
        GameSession.getInstance().loadMap(mapName, true);
    }

    /**
     * Missing keys keep previous values. A non-numeric coordinate throws NumberFormatException.
     */
    public final void restoreState(Hashtable blob) {
        for (Enumeration keys = blob.keys(); keys.hasMoreElements();) {
            String k = (String) keys.nextElement();
            if ("3".equals(k)) {
                mapName = (String) blob.get(k);
            } else if ("4".equals(k)) {
                spawnX = Integer.parseInt((String) blob.get(k));
            } else if ("5".equals(k)) {
                spawnY = Integer.parseInt((String) blob.get(k));
            }
        }
    }

}
