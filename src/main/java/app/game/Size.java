package app.game;

/**
 * Mutable resistanceBonus and requiredArmor pair of an armour, stored as a DataRecord.
 */
public final class Size extends DataRecord
{
    public int resistanceBonus;

    public int requiredArmor;
}
