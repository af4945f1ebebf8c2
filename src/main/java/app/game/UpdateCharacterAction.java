package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Action: if the hero is in the party, takes it out, optionally updates the map name
 * and position of an NPC, and may raise a dialogue for it.
 */
public final class UpdateCharacterAction extends EmptyHolder implements Persistable {
    private String heroKey;
    private String newMapName;
    private String dialogueId;
    private String npcKey;
    private int newX = -1;
    private int newY = -1;

    /**
     * Clearing inParty first makes a second call do nothing until the hero is in the party again.
     */
    public final void execute() throws StateException {
        ResourceRegistry registry = ResourceRegistry.getInstance();
        CharacterState hero = (CharacterState) registry.heroes.get(this.heroKey);
        if (hero.inParty) {
            hero.inParty = false;
            if (!StringUtil.isBlank(this.npcKey)) {
                Entity npc = (Condition) registry.npcs.get(this.npcKey);
                if (!StringUtil.isBlank(this.newMapName)) {
                    npc.mapName = this.newMapName;
                }
                // X and y are replaced only when both values were given. -1 means the value
                // was not set.
                if (this.newX != -1 && this.newY != -1) {
                    npc.x = this.newX;
                    npc.y = this.newY;
                }
                if (!StringUtil.isBlank(this.dialogueId)) {
                    // The changes above stay applied because code 9 is thrown only after them. The
                    // NPC goes under "d" and the dialogue id under "e".
                    Hashtable data = new Hashtable();
                    data.put("d", npc);
                    data.put("e", this.dialogueId);
                    throw new StateException(9, data);
                }
            }
        }
    }

    /**
     * Unknown keys are ignored. Keys "4" and "5" throw NumberFormatException if their values are
     * not integers.
     */
    public final void configure(Hashtable saved) {
        Enumeration keys = saved.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) saved.get(key);
            if ("2B".equals(key)) {
                this.heroKey = value;
            } else if ("3".equals(key)) {
                this.newMapName = value;
            } else if ("2D".equals(key)) {
                this.dialogueId = value;
            } else if ("20".equals(key)) {
                this.npcKey = value;
            } else if ("4".equals(key)) {
                this.newX = Integer.parseInt(value);
            } else if ("5".equals(key)) {
                this.newY = Integer.parseInt(value);
            }
        }
    }
}
