/*
 * Maps string keys to int counters, held as Integer objects in a Hashtable. A missing key reads as
 * 0, so a stored 0 and an absent key look the same to callers.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

public class CounterMap {

    // Définition de l'attribut privé valeurs initialisé
    // comme instance de Hashtable
    private Hashtable valeurs = new Hashtable();

    /**
     modifieur de valeur
     */
    public final void setValue(String key, int value) {
        // Replaces any earlier value for the key; a null key makes Hashtable throw
        // NullPointerException.
        this.valeurs.put(key, new Integer(value));
    }

    public final int getValue(String key) {
        Integer value = (Integer) this.valeurs.get(key);
        return value == null ? 0 : value.intValue();
    }

    public final Enumeration getKeys() {
        return this.valeurs.keys();
    }

    public final boolean isEmpty() {
        return this.valeurs.isEmpty();
    }

}
