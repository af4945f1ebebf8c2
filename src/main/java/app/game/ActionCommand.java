package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Deducts the cost and applies the life/chi change named by statName to the
 * player and to the flagged characters.
 */
public final class ActionCommand extends EmptyHolder implements Persistable {

    private String statName;
    private int amount;
    private int cost;
    private String costMessage;
    private String characterKey;

    /**
     * Charges the cost, then applies the same change to the hero and to every
     * character returned for flag true. When the gold cannot cover the cost, it throws before
     * anything is changed.
     */
    public final void execute() throws StateException {
        ResourceRegistry registry = ResourceRegistry.getInstance();
        CharacterState hero = registry.hero;
        // An exact balance (gold equal to cost) is allowed and leaves 0. Code 9 uses the same
        // "d"/"e" payload shape that GameplayScreen builds for enemy triggers.
        if ((hero.gold - cost) < 0) {
            Hashtable payload = new Hashtable();
            payload.put("d", registry.npcs.get(characterKey));
            payload.put("e", costMessage);
            throw new StateException(9, payload);
        }
        hero.gold -= cost;
        // For a statName other than "VIE" or "CHI", the cost is still taken and no stat changes.
        if (statName.equals("VIE")) {
            hero.adjustLife(amount);
        } else if (statName.equals("CHI")) {
            hero.adjustChi(amount);
        }
        for (Enumeration e = registry.getHeroesByFlag(true).elements(); e.hasMoreElements();) {
            CharacterState member = (CharacterState) e.nextElement();
            if (statName.equals("VIE")) {
                member.adjustLife(amount);
            } else if (statName.equals("CHI")) {
                member.adjustChi(amount);
            }
        }
    }

    /**
     * Keys not listed are ignored and missing keys keep their previous values. A non-numeric amount
     * or cost throws NumberFormatException.
     */
    public final void configure(Hashtable values) {
        for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            String value = (String) values.get(key);
            if ("5A".equals(key)) {
                statName = value;
            } else if ("57".equals(key)) {
                amount = Integer.parseInt(value);
            } else if ("35".equals(key)) {
                cost = Integer.parseInt(value);
            } else if ("82".equals(key)) {
                costMessage = value;
            } else if ("20".equals(key)) {
                characterKey = value;
            }
        }
    }

}
