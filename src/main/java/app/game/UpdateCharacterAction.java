package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Action: if the state is enabled, disables it, optionally updates the name
 * and values of an entity, and may raise a dialog message for it.
 */
public final class UpdateCharacterAction extends EmptyHolder implements Persistable {
    private String stateKey;
    private String newName;
    private String dialogText;
    private String characterKey;
    private int newMin = -1;
    private int newMax = -1;

    /**
     * Clearing enabled first makes a second call do nothing until the state is enabled again.
     */
    public final void saveState() throws StateException {
        ResourceRegistry registry = ResourceRegistry.getInstance();
        CharacterState charState = (CharacterState) registry.resourceMap.get(this.stateKey);
        if (charState.enabled) {
            charState.enabled = false;
            if (!StringUtil.isBlank(this.characterKey)) {
                Entity entity = (Condition) registry.itemsByName.get(this.characterKey);
                if (!StringUtil.isBlank(this.newName)) {
                    entity.name = this.newName;
                }
                // Cost and turns are replaced only when both values were given. -1 means the value
                // was not set.
                if (this.newMin != -1 && this.newMax != -1) {
                    entity.cost = this.newMin;
                    entity.turns = this.newMax;
                }
                if (!StringUtil.isBlank(this.dialogText)) {
                    // The changes above stay applied because code 9 is thrown only after them. The
                    // entity goes under "d" and the text under "e".
                    Hashtable child = new Hashtable();
                    child.put("d", entity);
                    child.put("e", this.dialogText);
                    throw new StateException(9, child);
                }
            }
        }
    }

    /**
     * Unknown keys are ignored. Keys "4" and "5" throw NumberFormatException if their values are
     * not integers.
     */
    public final void restoreState(Hashtable saved) {
        Enumeration keys = saved.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) saved.get(key);
            if ("2B".equals(key)) {
                this.stateKey = value;
            } else if ("3".equals(key)) {
                this.newName = value;
            } else if ("2D".equals(key)) {
                this.dialogText = value;
            } else if ("20".equals(key)) {
                this.characterKey = value;
            } else if ("4".equals(key)) {
                this.newMin = Integer.parseInt(value);
            } else if ("5".equals(key)) {
                this.newMax = Integer.parseInt(value);
            }
        }
    }
}
