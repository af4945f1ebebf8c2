package app.game;

/**
 * Data record carrying a label, a description (the range grid) and count2 (the damage bonus).
 */
public final class ItemRecord extends DataRecord {
	public String rangeKey;
	public int damageBonus;
	public String talentKey;

	public ItemRecord() {
	}
}
