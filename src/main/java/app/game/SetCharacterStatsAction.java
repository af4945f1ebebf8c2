package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Action: overwrites an NPC's x/y/mapName attributes.
 */
public final class SetCharacterStatsAction extends EmptyHolder implements Persistable {
    private String npcKey;
    private String mapName;
    private int newX;
    private int newY;

    /**
     * The fields are written without any check. Values never configured are written too, as 0 for
     * the numbers and null for the map name.
     */
    public final void execute() {
        Entity npc = (Condition) ResourceRegistry.getInstance().npcs.get(this.npcKey);
        npc.x = this.newX;
        npc.y = this.newY;
        npc.mapName = this.mapName;
    }

    /**
     * Keys "20", "4", "5" and "3" carry the character key, x, y and map name, the same meanings
     * as in UpdateCharacterAction.
     */
    public final void configure(Hashtable saved) {
        Enumeration keys = saved.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if ("20".equals(key)) {
                this.npcKey = (String) saved.get(key);
            } else if ("4".equals(key)) {
                this.newX = Integer.parseInt((String) saved.get(key));
            } else if ("5".equals(key)) {
                this.newY = Integer.parseInt((String) saved.get(key));
            } else if ("3".equals(key)) {
                this.mapName = (String) saved.get(key);
            }
        }
    }
}
