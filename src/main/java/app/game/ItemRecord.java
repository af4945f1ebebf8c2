package app.game;

/**
 * Data record carrying a label, a description and a cost.
 */
public final class ItemRecord extends DataRecord {
	public String description;
	public int cost;
	public String label;

	public ItemRecord() {
	}
}
