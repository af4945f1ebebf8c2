package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Action: overwrites an entity's cost/turns/name attributes.
 */
public final class SetCharacterStatsAction extends EmptyHolder implements Persistable {
    private String characterKey;
    private String displayName;
    private int newStat1;
    private int newStat2;

    /**
     * The fields are written without any check. Values never restored are written too, as 0 for
     * the numbers and null for the name.
     */
    public final void saveState() {
        Entity entity = (Condition) ResourceRegistry.getInstance().itemsByName.get(this.characterKey);
        entity.cost = this.newStat1;
        entity.turns = this.newStat2;
        entity.name = this.displayName;
    }

    /**
     * Keys "20", "4", "5" and "3" carry the character key, cost, turns and name, the same meanings
     * as in UpdateCharacterAction.
     */
    public final void restoreState(Hashtable saved) {
        Enumeration keys = saved.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if ("20".equals(key)) {
                this.characterKey = (String) saved.get(key);
            } else if ("4".equals(key)) {
                this.newStat1 = Integer.parseInt((String) saved.get(key));
            } else if ("5".equals(key)) {
                this.newStat2 = Integer.parseInt((String) saved.get(key));
            } else if ("3".equals(key)) {
                this.displayName = (String) saved.get(key);
            }
        }
    }
}
