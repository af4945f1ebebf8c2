package app.game;

/**
 * Plain holder of key, value, count and enabled flag.
 */
public class DataRecord extends Object {

	public String key;
	public String value;
	public int count;
	public boolean enabled;
}
