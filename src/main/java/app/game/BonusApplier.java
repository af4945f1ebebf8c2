/*
 * Holds one experience bonus parsed by configure and adds it in execute to the hero and to each
 * member returned by getHeroesByFlag(true); until configure finds the key the bonus is zero, and
 * each execute call adds it again.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Adds the value read from key "74" to the main character and to
 * every party member.
 */
public final class BonusApplier extends EmptyHolder implements Persistable {
    private int xpBonus;

    public final void execute () {
        ResourceRegistry.getInstance().hero.xp += xpBonus;
        final Enumeration partyMembers = ResourceRegistry.getInstance().getHeroesByFlag (true).elements ();
        while (partyMembers.hasMoreElements ()) {
            ((CharacterState)partyMembers.nextElement()).xp += xpBonus;
        }
    }

    public final void configure (final Hashtable values) {
        final Enumeration keys = values.keys ();
        while (keys.hasMoreElements ()) {
            final String key = (String)keys.nextElement ();
            if ("74".equals (key)) {
                // A value that is not a whole number makes parseInt throw, leaving the earlier
                // bonus in place.
                xpBonus = Integer.parseInt ((String)values.get (key));
            }
        }
    }
}
