package app.game;

/**
 * Plain holder of name, info text, price and quest item flag.
 */
public class DataRecord extends Object {

	public String name;
	public String infoText;
	public int price;
	public boolean questItem;
}
