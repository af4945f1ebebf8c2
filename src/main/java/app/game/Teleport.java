/*
 * Moves the hero to a map and spawn point, then loads that map; configure reads the map name and
 * coordinates from keys "3", "4" and "5" and ignores others.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Teleport extends EmptyHolder implements Persistable {

    private String mapName;
    private int spawnX;
    private int spawnY;

    Teleport() {
    }

    public final void execute() {
        Entity hero = ResourceRegistry.getInstance().hero;
        hero.mapName = mapName;
        // The spawn point is shifted left 8 and up 10; spawn (100, 50) puts the hero at (92, 40).
        hero.x = spawnX - 8;
        hero.y = spawnY - 10;
        GameSession.getInstance().loadMap(mapName, true);
    }

    public final void configure(Hashtable values) {
        for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            if ("3".equals(key)) {
                mapName = (String) values.get(key);
            } else if ("4".equals(key)) {
                spawnX = Integer.parseInt((String) values.get(key));
            } else if ("5".equals(key)) {
                spawnY = Integer.parseInt((String) values.get(key));
            }
        }
    }

}
