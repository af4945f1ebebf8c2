package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Action: deducts a cost from the current resource state, enables a state,
 * optionally sets an effect on it, clears the entity's name and may raise a
 * dialog message.
 */
public final class SpendResourceAction extends EmptyHolder implements Persistable {
    private String characterKey;
    private String stateKey;
    private String limitMessage;
    private String finalMessage;
    private boolean hasEffect;
    private int effectValue;
    private int effectDuration;
    private String effectName;
    private int cost;
    private String costMessage;

    public final void saveState() throws StateException {
        ResourceRegistry registry = ResourceRegistry.getInstance();
        Entity entity = (Condition) registry.itemsByName.get(this.characterKey);

        int usedCount = registry.getResourcesByFlag(true).size();
        // The action is refused once two or more resources carry the flag: a count of 2 gives 2+1
        // = 3 >= 3.
        if (usedCount + 1 >= 3) {
            Hashtable child = new Hashtable();
            child.put("d", entity);
            child.put("e", this.limitMessage);
            throw new StateException(9, child);
        }

        CharacterState credits = registry.resources;
        int gold = credits.gold;
        // Both refusals happen before anything changes, so gold and states stay as they were.
        if (this.cost > gold) {
            Hashtable child = new Hashtable();
            child.put("d", entity);
            child.put("e", this.costMessage);
            throw new StateException(9, child);
        }

        // From here on, the changes are applied before the final message is thrown, so they
        // persist even though saveState may end in an exception.
        credits.gold = gold - this.cost;
        CharacterState charState = (CharacterState) registry.resourceMap.get(this.stateKey);
        charState.enabled = true;

        if (this.hasEffect) {
            charState.selected = true;
            charState.level = this.effectValue;
            charState.experience = this.effectDuration;
            charState.name2 = this.effectName;
            charState.title = this.characterKey;
        } else {
            charState.selected = false;
            charState.level = 0;
            charState.experience = 0;
            charState.name2 = "";
            charState.title = "";
        }

        // The entity's name is cleared whether or not an effect was set.
        entity.name = "";
        if (!StringUtil.isBlank(this.finalMessage)) {
            Hashtable child = new Hashtable();
            child.put("d", entity);
            child.put("e", this.finalMessage);
            throw new StateException(9, child);
        }
    }

    /**
     * Unknown keys are ignored. Keys "4", "5" and "35" throw NumberFormatException if their values
     * are not integers.
     */
    public final void restoreState(Hashtable saved) {
        Enumeration keys = saved.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) saved.get(key);
            if ("2B".equals(key)) {
                this.stateKey = value;
            } else if ("2C".equals(key)) {
                this.limitMessage = value;
            } else if ("2D".equals(key)) {
                this.finalMessage = value;
            } else if ("20".equals(key)) {
                this.characterKey = value;
            } else if ("81".equals(key)) {
                // Only the exact string "true" turns the effect on.
                this.hasEffect = "true".equals(value);
            } else if ("4".equals(key)) {
                this.effectValue = Integer.parseInt(value);
            } else if ("5".equals(key)) {
                this.effectDuration = Integer.parseInt(value);
            } else if ("3".equals(key)) {
                this.effectName = value;
            } else if ("35".equals(key)) {
                this.cost = Integer.parseInt(value);
            } else if ("82".equals(key)) {
                this.costMessage = value;
            }
        }
    }
}
