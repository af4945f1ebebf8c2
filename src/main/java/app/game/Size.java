package app.game;

/**
 * Mutable width and height pair stored as a DataRecord.
 */
public final class Size extends DataRecord
{
    public int resistanceBonus;

    public int requiredArmor;
}
