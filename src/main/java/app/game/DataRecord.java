package app.game;

/**
 * Plain holder of key, value, count and enabled flag.
 */
public class DataRecord extends Object {

	public String name;
	public String infoText;
	public int price;
	public boolean questItem;
}
