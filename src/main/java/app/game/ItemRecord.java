package app.game;

/**
 * Data record carrying a talentKey, a rangeKey (the range grid) and damageBonus.
 */
public final class ItemRecord extends DataRecord {
	public String rangeKey;
	public int damageBonus;
	public String talentKey;

	public ItemRecord() {
	}
}
