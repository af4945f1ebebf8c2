package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Action: deducts a cost from the hero, puts a state in the party,
 * optionally sets the map and position its character returns to, clears the
 * entity's map name and may raise a dialog message.
 */
public final class SpendResourceAction extends EmptyHolder implements Persistable {
    private String characterKey;
    private String stateKey;
    private String limitMessage;
    private String finalMessage;
    private boolean returnsToMap;
    private int returnX;
    private int returnY;
    private String returnMap;
    private int cost;
    private String costMessage;

    public final void execute() throws StateException {
        ResourceRegistry registry = ResourceRegistry.getInstance();
        Entity entity = (Condition) registry.npcs.get(this.characterKey);

        int usedCount = registry.getHeroesByFlag(true).size();
        // The action is refused once two or more heroes are in the party: a count of 2 gives 2+1
        // = 3 >= 3.
        if (usedCount + 1 >= 3) {
            Hashtable payload = new Hashtable();
            payload.put("d", entity);
            payload.put("e", this.limitMessage);
            throw new StateException(9, payload);
        }

        CharacterState player = registry.hero;
        int gold = player.gold;
        // Both refusals happen before anything changes, so gold and states stay as they were.
        if (this.cost > gold) {
            Hashtable payload = new Hashtable();
            payload.put("d", entity);
            payload.put("e", this.costMessage);
            throw new StateException(9, payload);
        }

        // From here on, the changes are applied before the final message is thrown, so they
        // persist even though execute may end in an exception.
        player.gold = gold - this.cost;
        CharacterState member = (CharacterState) registry.heroes.get(this.stateKey);
        member.inParty = true;

        if (this.returnsToMap) {
            member.restoresNpc = true;
            member.npcX = this.returnX;
            member.npcY = this.returnY;
            member.npcMap = this.returnMap;
            member.npcKey = this.characterKey;
        } else {
            member.restoresNpc = false;
            member.npcX = 0;
            member.npcY = 0;
            member.npcMap = "";
            member.npcKey = "";
        }

        // The entity's map name is cleared whether or not a return place was set.
        entity.mapName = "";
        if (!StringUtil.isBlank(this.finalMessage)) {
            Hashtable payload = new Hashtable();
            payload.put("d", entity);
            payload.put("e", this.finalMessage);
            throw new StateException(9, payload);
        }
    }

    /**
     * Unknown keys are ignored. Keys "4", "5" and "35" throw NumberFormatException if their values
     * are not integers.
     */
    public final void configure(Hashtable saved) {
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
                // Only the exact string "true" turns returnsToMap on.
                this.returnsToMap = "true".equals(value);
            } else if ("4".equals(key)) {
                this.returnX = Integer.parseInt(value);
            } else if ("5".equals(key)) {
                this.returnY = Integer.parseInt(value);
            } else if ("3".equals(key)) {
                this.returnMap = value;
            } else if ("35".equals(key)) {
                this.cost = Integer.parseInt(value);
            } else if ("82".equals(key)) {
                this.costMessage = value;
            }
        }
    }
}
