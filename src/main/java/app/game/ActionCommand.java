package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Deducts the cost and applies the side-defined energy/health change to the
 * player and to the flagged characters.
 */
public final class ActionCommand extends EmptyHolder implements Persistable {

    private String side;
    private int slot;
    private int cost;
    private String hint;
    private String key;

    /**
     * Charges the cost, then applies the same change to the player resources and to every
     * character returned for flag true. When the gold cannot cover the cost, it throws before
     * anything is changed.
     */
    public final void saveState() throws StateException {
        ResourceRegistry registry = ResourceRegistry.getInstance();
        CharacterState resources = registry.resources;
        // An exact balance (gold equal to cost) is allowed and leaves 0. Code 9 uses the same
        // "d"/"e" payload shape that GameplayScreen builds for enemy triggers.
        if ((resources.gold - cost) < 0) {
            Hashtable payload = new Hashtable();
            payload.put("d", registry.itemsByName.get(key));
            payload.put("e", hint);
            throw new StateException(9, payload);
        }
        resources.gold -= cost;
        // For a side other than "VIE" or "CHI", the cost is still taken and no stat changes.
        if (side.equals("VIE")) {
            resources.adjustEnergy(slot);
        } else if (side.equals("CHI")) {
            resources.adjustHealth(slot);
        }
        for (Enumeration e = registry.getResourcesByFlag(true).elements(); e.hasMoreElements();) {
            CharacterState c = (CharacterState) e.nextElement();
            if (side.equals("VIE")) {
                c.adjustEnergy(slot);
            } else if (side.equals("CHI")) {
                c.adjustHealth(slot);
            }
        }
    }

    /**
     * Keys not listed are ignored and missing keys keep their previous values. A non-numeric slot
     * or cost throws NumberFormatException.
     */
    public final void restoreState(Hashtable blob) {
        for (Enumeration keys = blob.keys(); keys.hasMoreElements();) {
            String k = (String) keys.nextElement();
            String v = (String) blob.get(k);
            if ("5A".equals(k)) {
                side = v;
            } else if ("57".equals(k)) {
                slot = Integer.parseInt(v);
            } else if ("35".equals(k)) {
                cost = Integer.parseInt(v);
            } else if ("82".equals(k)) {
                hint = v;
            } else if ("20".equals(k)) {
                key = v;
            }
        }
    }

}
