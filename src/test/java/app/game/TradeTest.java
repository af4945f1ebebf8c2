/*
 * Each test starts a new game through newGame, opens a TradeScreen by its code with show, and then
 * steers it only with key presses. The hero and Shen are read straight from their item lists, and
 * what the screen shows is read from its rows or, through reflection, from its private panel and
 * labels. Because newGame sets the hero fields and show sets the screen, those two calls have to
 * come before any helper that reads them.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The inventory (code 13), Fang's shop and the loot after a battle (code 12), on a new game of the
 * shipped world.
 */
public class TradeTest {

	/**
	 * The test sets these four fields itself; screen holds whatever the latest show opened.
	 */
	private GameDriver game;
	private CharacterState hero;
	private CharacterState shen;
	private TradeScreen screen;

	/**
	 * Shen is fetched whether or not he joins; only withShen runs the script that recruits him.
	 */
	private void newGame(boolean withShen) throws Exception {
		game = GameDriver.get();
		game.newGame();
		hero = ResourceRegistry.getInstance().hero;
		shen = (CharacterState) ResourceRegistry.getInstance().heroes.get("Shen");
		if (withShen) {
			GameDriver.run("recruter.shen");
		}
	}

	private void show(int code, Hashtable data) throws Exception {
		game.show(code, data);
		// If the code opens some other screen, this cast throws ClassCastException.
		screen = (TradeScreen) game.current();
	}

	private String panel() throws Exception {
		// The private field is looked up by its declared name, so renaming it in TradeScreen makes
		// this throw NoSuchFieldException.
		Field field = TradeScreen.class.getDeclaredField("activeView");
		field.setAccessible(true);
		return GameDriver.text(((SoftKeyHolder) field.get(screen)).getPanelText());
	}

	/**
	 * The name picks the label to read, for example titleLabel or creditsLabel.
	 */
	private String title(String name) throws Exception {
		Field field = TradeScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return GameDriver.text((TextBlock) field.get(screen));
	}

	private String rows() throws Exception {
		// Each row's text gets a '|' after it, so two rows give "A|B|" and an empty list gives "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < screen.items.size(); i++) {
			sb.append(GameDriver.text(((UnitInfoPanel) screen.items.elementAt(i)).detailBox)).append('|');
		}
		return sb.toString();
	}

	/**
	 * Presses up until the cursor reaches the first row, then down until the name matches, at most
	 * 12 times; an item further down than that fails the assertion.
	 */
	private void select(String name) {
		while (screen.selectedIndex > 0) {
			game.press(KeyCanvas.upKey);
		}
		for (int i = 0; i < 12 && !name.equals(screen.getSelectedItem().name); i++) {
			game.press(KeyCanvas.downKey);
		}
		assertEquals(name, screen.getSelectedItem().name);
	}

	/** Asks for a quantity of the selected item and takes it, right or left, to the n-th inventory. */
	private void move(int quantity, int key, int steps) {
		game.press(KeyCanvas.softLeftKey);
		// Up is pressed quantity - 1 times, which takes the quantity to 3 with two presses when it
		// starts at one.
		for (int i = 1; i < quantity; i++) {
			game.press(KeyCanvas.upKey);
		}
		game.press(KeyCanvas.fireKey);
		for (int i = 0; i < steps; i++) {
			game.press(key);
		}
		game.press(KeyCanvas.fireKey);
	}

	/**
	 * Matches with name.equals, so name must not be null, while null elements just count as no
	 * match.
	 */
	private static int count(Vector list, String name) {
		int n = 0;
		for (int i = 0; i < list.size(); i++) {
			n += name.equals(list.elementAt(i)) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theInventoryListsEachMembersItemsAndEquipsWithTheTalentChecks() throws Exception {
		newGame(true);
		hero.weapons.addElement("Sabre");
		hero.armors.addElement("Cuirasse");
		show(13, new Hashtable());
		assertEquals("Ye Chin", title("titleLabel"));
		assertEquals("70 gold", title("creditsLabel"));
		assertEquals("Healing potion (2)|Chi elixir|Blinding powder|Walking staff (equipped)|Sabre|"
				+ "Padded tunic (equipped)|Leather cuirass|Letter for Mei|", rows());
		String[][] cases = { { "Sabre", "This weapon needs the talent: Fencing" },
				{ "Cuirasse", "Your Armour talent is too low for this armour." },
				{ "Potion", "This item cannot be used here." }, { "Tunique", "Armour equipped" },
				{ "BatonMarche", "Weapon equipped" } };
		// With both keys cleared, the first three cases must leave them empty; from the fourth
		// case on, the tunic is equipped and the joined string is no longer empty.
		hero.weaponKey = hero.armorKey = "";
		for (int i = 0; i < cases.length; i++) {
			select(cases[i][0]);
			game.press(KeyCanvas.fireKey);
			// Wrapped panel text is turned into one line, with newlines becoming spaces and each
			// pair of spaces becoming one.
			assertEquals(cases[i][1], panel().replace('\n', ' ').replaceAll("  ", " "));
			game.press(KeyCanvas.fireKey);
			assertEquals(i < 3, (hero.weaponKey + hero.armorKey).length() == 0);
		}
		assertEquals("BatonMarche", hero.weaponKey);
		assertEquals("Tunique", hero.armorKey);
		game.press(KeyCanvas.rightKey);
		assertEquals("Shen", title("titleLabel"));
		assertEquals("Tiger balm|Sabre (equipped)|", rows());
		game.press(KeyCanvas.softRightKey);
		assertTrue(game.current() instanceof GameplayScreen);
	}

	@Test
	public void itemsMoveBetweenMembersButNotAQuestItemNorMoreThanHeld() throws Exception {
		newGame(true);
		show(13, new Hashtable());
		// Switches to Shen's inventory; moving his Sabre one step left gives it to the hero and
		// leaves Shen with nothing equipped.
		game.press(KeyCanvas.rightKey);
		select("Sabre");
		move(1, KeyCanvas.leftKey, 1);
		assertEquals("Ye Chin", title("titleLabel"));
		assertEquals(1, count(hero.weapons, "Sabre"));
		assertEquals(0, count(shen.weapons, "Sabre"));
		assertEquals("", shen.weaponKey);

		select("Potion");
		// Three potions are asked for but the hero holds two, so the move is refused and both
		// counts stay as they were.
		move(3, KeyCanvas.rightKey, 1);
		assertEquals("Wrong quantity.", panel());
		game.press(KeyCanvas.fireKey);
		assertEquals(2, count(hero.usableObjects, "Potion"));
		assertEquals(0, count(shen.usableObjects, "Potion"));

		game.press(KeyCanvas.leftKey);
		select("Lettre");
		move(1, KeyCanvas.rightKey, 1);
		assertEquals("A quest item cannot be given away.", panel());
		assertEquals(1, count(hero.otherObjects, "Lettre"));
	}

	@Test
	public void dropThrowsOneCopyAwayAfterAYes() throws Exception {
		newGame(false);
		show(13, new Hashtable());
		select("Potion");
		game.press(KeyCanvas.softLeftKey);
		game.press(KeyCanvas.fireKey);
		// The first softLeft, fire and softLeft ask whether to drop; softRight answers no, and a
		// second softLeft further down answers yes.
		game.press(KeyCanvas.softLeftKey);
		assertEquals("Drop ?", panel());
		game.press(KeyCanvas.softRightKey);
		assertEquals(2, count(hero.usableObjects, "Potion"));
		game.press(KeyCanvas.softLeftKey);
		game.press(KeyCanvas.fireKey);
		game.press(KeyCanvas.softLeftKey);
		game.press(KeyCanvas.softLeftKey);
		assertEquals(1, count(hero.usableObjects, "Potion"));
		// The first 26 characters cover two rows, "Healing potion|" (15) and "Chi elixir|" (11),
		// and the "(n)" suffix is gone now that one potion is left.
		assertEquals("Healing potion|Chi elixir|", rows().substring(0, 26));
	}

	@Test
	public void theMerchantBuysAndSellsOneAtPricesSetByCommerce() throws Exception {
		newGame(false);
		hero.fireElement.talents.setValue("COMMERCE", 2);
		show(12, GameDriver.run("marchand.fang").data);
		assertEquals("Merchant", title("titleLabel"));
		assertEquals("Healing potion (3)|Chi elixir|Tiger balm|Blinding powder|Firecracker|Dagger|Sabre|Mace|Bow|"
				+ "Leather cuirass|", rows());
		// Buying takes 20% off the price of 10 and selling gives half of it plus 20%.
		assertEquals("Healing potion : 8 gold", panel().substring(0, 23));
		game.press(KeyCanvas.fireKey);
		// The potion costs 8, so 100 gold becomes 92.
		assertEquals(92, hero.gold);
		assertEquals(3, count(hero.usableObjects, "Potion"));
		assertEquals("Healing potion (2)", rows().substring(0, 18));
		game.press(KeyCanvas.rightKey);
		select("Elixir");
		assertEquals("Chi elixir : 21 gold", panel().substring(0, 20));
		game.press(KeyCanvas.fireKey);
		// Selling the elixir at 21 takes 92 gold to 113.
		assertEquals(113, hero.gold);
		assertEquals("113 gold", title("creditsLabel"));
		assertEquals(0, count(hero.usableObjects, "Elixir"));
	}

	@Test
	public void theMerchantSellsAndBuysQuantitiesAndKeepsThePlayersPrices() throws Exception {
		newGame(true);
		hero.fireElement.talents.setValue("COMMERCE", 2);
		show(12, GameDriver.run("marchand.fang").data);
		move(2, KeyCanvas.rightKey, 2);
		assertEquals("Buy or sell ?", panel());
		game.press(KeyCanvas.softLeftKey);
		assertEquals("Shen", title("titleLabel"));
		// Two potions at 8 each, stepped two inventories to the right, go to Shen, so 70 gold
		// drops to 54.
		assertEquals(54, hero.gold);
		assertEquals(2, count(shen.usableObjects, "Potion"));

		game.press(KeyCanvas.leftKey);
		select("Potion");
		move(2, KeyCanvas.rightKey, 2);
		game.press(KeyCanvas.softLeftKey);
		assertEquals("Merchant", title("titleLabel"));
		// Selling the hero's two potions adds 14, so 54 becomes 68.
		assertEquals(68, hero.gold);
		assertEquals(0, count(hero.usableObjects, "Potion"));
		// The merchant's list is still priced with the hero's commerce after a sale.
		assertEquals("Healing potion (3)", rows().substring(0, 18));
		assertEquals("Healing potion : 8 gold", panel().substring(0, 23));
	}

	@Test
	public void theMerchantRefusesTooLittleGoldAWrongQuantityAFullInventoryAndAQuestItem() throws Exception {
		newGame(false);
		hero.gold = 50;
		// With Onguent, Petard, Dague, Arc and Masse the hero holds 10 kinds besides the letter.
		hero.usableObjects.addElement("Onguent");
		hero.usableObjects.addElement("Petard");
		hero.weapons.addElement("Dague");
		hero.weapons.addElement("Arc");
		hero.weapons.addElement("Masse");
		show(12, GameDriver.run("marchand.fang").data);
		select("Sabre");
		game.press(KeyCanvas.fireKey);
		assertEquals("The inventory is full.", panel());
		game.press(KeyCanvas.fireKey);
		// A kind already held still fits.
		select("Dague");
		game.press(KeyCanvas.fireKey);
		// The dagger costs 15, so 50 gold becomes 35.
		assertEquals(35, hero.gold);
		assertEquals(2, count(hero.weapons, "Dague"));

		// Taking Masse away frees a slot, so the next refusal comes from the price alone.
		hero.weapons.removeElement("Masse");
		select("Sabre");
		game.press(KeyCanvas.fireKey);
		assertEquals("Not enough gold.", panel());
		game.press(KeyCanvas.fireKey);
		select("Potion");
		// Four potions are asked for while two are held.
		move(4, KeyCanvas.rightKey, 1);
		game.press(KeyCanvas.softLeftKey);
		assertEquals("Wrong quantity.", panel());
		game.press(KeyCanvas.fireKey);
		assertEquals(35, hero.gold);
		assertEquals(2, count(hero.usableObjects, "Potion"));

		select("Lettre");
		game.press(KeyCanvas.fireKey);
		assertEquals("A quest item cannot be given away.", panel());
		game.press(KeyCanvas.fireKey);
		// The letter is refused both when bought outright and when moved one step left.
		move(1, KeyCanvas.leftKey, 1);
		game.press(KeyCanvas.softLeftKey);
		assertEquals("A quest item cannot be given away.", panel());
		assertEquals(1, count(hero.otherObjects, "Lettre"));
	}

	@Test
	public void theLootIsAllTakenByTheHero() throws Exception {
		newGame(false);
		Hashtable data = new Hashtable();
		Vector loot = new Vector();
		// The "2*" prefix shows as a count of 2 and gives two copies to the hero.
		loot.addElement("2*CrocLoup");
		loot.addElement("Jade");
		data.put("k", Boolean.FALSE);
		data.put("l", loot);
		show(12, data);
		assertEquals("Loot", title("titleLabel"));
		assertEquals("Wolf fang (2)|Jade pendant|", rows());
		// softRight closes the loot screen, and all of the loot ends up in the hero's other items.
		game.press(KeyCanvas.softRightKey);
		assertTrue(game.current() instanceof GameplayScreen);
		assertEquals(2, count(hero.otherObjects, "CrocLoup"));
		assertEquals(1, count(hero.otherObjects, "Jade"));
	}
}
