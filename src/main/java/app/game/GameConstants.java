/*
 * Holds six fixed arrays of upper-case identifier strings by category; the references are final,
 * but any code can still reassign their elements.
 */
package app.game;

/**
 * Static tables of identifier names.
 */
public final class GameConstants {
    public static final String[] statNames = {"DEPLACEMENT", "ARMURE", "ESQUIVE", "FUITE"};
    public static final String[] weaponNames = {"BATON", "MASSEDARME", "POIGNARD", "ARC", "ESCRIME", "HAST"};
    public static final String[] studyNames = {"INVESTIGATION", "MEDITATION"};
    public static final String[] tradeNames = {"COMMERCE", "INTIMIDATION", "SOINS"};
    public static final String[] tacticNames = {"CHAOTIQUE", "ORDONNE", "RANDOM"};
    public static final String[] targetNames = {"HEROS", "PLUSFAIBLE", "PLUSPROCHE", "RANDOM"};
}
