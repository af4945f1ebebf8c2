/*
 * Drives a new game through GameDriver key presses and checks the characters menu, the character
 * sheet and the booster by reading screen labels and private fields through reflection. Each test
 * calls newGame first, opens a screen by number with game.show, presses keys, then asserts on the
 * current screen, its panel text and the hero's state. The helpers join widget texts with '|' so
 * one assertion can check several adjacent lines in order. On the dialogs, soft left asks and a
 * second soft left says yes, while soft right says no or goes back.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The characters menu, the character sheet and the booster, reached as the pause menu reaches
 * them, on a new game of the shipped world.
 */
public class CharactersTest {

	/**
	 * Set by newGame, so every test must call it before anything else.
	 */
	private GameDriver game;
	private CharacterState hero;

	/**
	 * With withShen, runs the recruiting script and requires its "e" result to be "shen.ok", so
	 * tests that switch or dismiss members have a second one.
	 */
	private void newGame(boolean withShen) throws Exception {
		game = GameDriver.get();
		game.newGame();
		hero = ResourceRegistry.getInstance().hero;
		if (withShen) {
			assertEquals("shen.ok", GameDriver.run("recruter.shen").data.get("e"));
		}
	}

	/**
	 * Looks the field up on the class given rather than the runtime class, because
	 * getDeclaredField only sees fields declared on that exact class; this lets ListScreen fields
	 * be read from subclass screens.
	 */
	private static Object field(Object owner, Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The text of the panel that the screen's active commands show. */
	private static String panel(ListScreen screen) throws Exception {
		return GameDriver.text(((SoftKeyHolder) field(screen, ListScreen.class, "activeCommands")).getPanelText());
	}

	/**
	 * Every widget is cast to TextBlock, and each text is followed by '|', so a substring such as
	 * "Fire : 1|- Healing 1|" checks that two lines are adjacent.
	 */
	private static String sheet(CharacterSheetScreen screen) throws Exception {
		Vector widgets = (Vector) field(screen.details, WidgetList.class, "widgets");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < widgets.size(); i++) {
			sb.append(GameDriver.text((TextBlock) widgets.elementAt(i))).append('|');
		}
		return sb.toString();
	}

	private String rows(MainMenuScreen2 screen) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < screen.entries.size(); i++) {
			sb.append(GameDriver.text(((SkillEntry) screen.entries.elementAt(i)).titleLabel)).append('|');
		}
		return sb.toString();
	}

	private void selectRow(MainMenuScreen2 screen, String title) throws Exception {
		// Caps the search at 20 down presses so a missing row cannot loop forever; the assertion
		// below then fails. Matching is by prefix, so "Fire" finds "Fire 1".
		for (int i = 0; i < 20 && !GameDriver.text(screen.getSelectedEntry().titleLabel).startsWith(title); i++) {
			game.press(KeyCanvas.downKey);
		}
		assertTrue(GameDriver.text(screen.getSelectedEntry().titleLabel).startsWith(title));
	}

	/** Back to the booster's pages, down to the page given, then the row, raised with two yeses. */
	private void train(MainMenuScreen2 screen, int page, String row) throws Exception {
		// Soft right returns to the page list with Elements selected, so page counts down presses:
		// 1 reaches Talents and 2 reaches Taos.
		game.press(KeyCanvas.softRightKey);
		for (int i = 0; i < page; i++) {
			game.press(KeyCanvas.downKey);
		}
		game.press(KeyCanvas.fireKey);
		selectRow(screen, row);
		game.press(KeyCanvas.softLeftKey);
		game.press(KeyCanvas.softLeftKey);
	}

	@Test
	public void theCharactersMenuLeadsToTheSheetTheInventoryAndTheBoosterAndBackToThePauseMenu() throws Exception {
		newGame(false);
		// Parallel to screens: fire opens the sheet, right then fire the trade screen, left then
		// fire the booster, and soft right returns to the pause menu.
		int[][] ways = { { KeyCanvas.fireKey }, { KeyCanvas.rightKey, KeyCanvas.fireKey },
				{ KeyCanvas.leftKey, KeyCanvas.fireKey }, { KeyCanvas.softRightKey } };
		Class[] screens = { CharacterSheetScreen.class, TradeScreen.class, MainMenuScreen2.class, MainMenu.class };
		for (int i = 0; i < ways.length; i++) {
			// Reopening screen 4 on each round makes every way start from the characters menu.
			game.show(4, new Hashtable());
			assertTrue(game.current() instanceof MainMenu2);
			for (int j = 0; j < ways[i].length; j++) {
				game.press(ways[i][j]);
			}
			// One frame lets the screen switch take effect before its class is checked.
			game.frames(1);
			assertEquals(screens[i], game.current().getClass());
		}
	}

	@Test
	public void theSheetShowsTheHerosValuesScrollsAndSwitchesMemberThenCloses() throws Exception {
		newGame(true);
		game.show(14, new Hashtable());
		CharacterSheetScreen screen = (CharacterSheetScreen) game.current();
		// The first entry is the title; the rest must each appear somewhere in the joined sheet
		// text.
		String[] shown = { "Ye Chin", "Life : 40/40|Chi : 20/20|Weapon equipped :|Walking staff|Actions per turn : 1|"
				+ "Power : 3|Armour equipped :|Padded tunic|Passive defence : 2|Resistance : 3|Water : 1|",
				"Fire : 1|- Healing 1|Air : 1|- Meditation 1|Earth : 1|- Staff 1|Taos : |",
				"- Invisible Shield 1|", "Manoeuvres : |(Staff)|- Precise Strike (2)|" };
		assertEquals(shown[0], GameDriver.text(screen.titleLabel));
		for (int i = 1; i < shown.length; i++) {
			assertTrue(sheet(screen), sheet(screen).indexOf(shown[i]) != -1);
		}
		// Each down press scrolls by 10: two downs give top - 20, and one up gives top - 10.
		int top = screen.scrollOffset;
		game.press(KeyCanvas.downKey);
		game.press(KeyCanvas.downKey);
		assertEquals(top - 20, screen.scrollOffset);
		game.press(KeyCanvas.upKey);
		assertEquals(top - 10, screen.scrollOffset);

		game.press(KeyCanvas.rightKey);
		assertEquals("Shen", GameDriver.text(screen.titleLabel));
		assertTrue(sheet(screen).startsWith("Life : 45/45|Chi : 25/25|Weapon equipped :|Sabre|Actions per turn : 2|"));
		assertTrue(sheet(screen).indexOf("(Fencing)|- Harassment (3)|- Multiple Strike (4)|") != -1);
		game.press(KeyCanvas.leftKey);
		assertEquals("Ye Chin", GameDriver.text(screen.titleLabel));
		assertEquals("Party : 2/3", panel(screen));
		game.press(KeyCanvas.softRightKey);
		assertTrue(game.current() instanceof GameplayScreen);
	}

	@Test
	public void dismissingAskedYesOrNoSendsTheCompanionBackAndTheHeroIsRefused() throws Exception {
		newGame(true);
		game.show(14, new Hashtable());
		CharacterSheetScreen screen = (CharacterSheetScreen) game.current();
		CharacterState shen = (CharacterState) ResourceRegistry.getInstance().heroes.get("Shen");
		Condition npc = (Condition) ResourceRegistry.getInstance().npcs.get("pnj.shen");
		// Soft left asks about the shown member, and soft right answers no, leaving Shen in the
		// party.
		game.press(KeyCanvas.rightKey);
		game.press(KeyCanvas.softLeftKey);
		assertEquals("Dismiss Shen ?", panel(screen));
		game.press(KeyCanvas.softRightKey);
		assertEquals("Party : 2/3", panel(screen));
		assertTrue(shen.inParty);

		// Asking again and saying yes dismisses him; the frame lets the change apply before
		// inParty is checked.
		game.press(KeyCanvas.softLeftKey);
		game.press(KeyCanvas.softLeftKey);
		game.frames(1);
		assertFalse(shen.inParty);
		// The recruit's map and spot come back from npcMap, npcX and npcY.
		assertEquals("4x4", npc.mapName);
		// The roster shrinks to one, and the sheet falls back to the remaining member.
		assertEquals(1, screen.roster.size());
		assertEquals("Ye Chin", GameDriver.text(screen.titleLabel));

		// The hero's own dismissal is refused, and fire clears the message back to the party
		// count.
		game.press(KeyCanvas.softLeftKey);
		assertEquals("Dismiss Ye Chin ?", panel(screen));
		game.press(KeyCanvas.softLeftKey);
		assertEquals("This cannot be done.", panel(screen));
		game.press(KeyCanvas.fireKey);
		assertEquals("Party : 1/3", panel(screen));
		assertTrue(game.current() instanceof CharacterSheetScreen);
	}

	@Test
	public void theBoosterPagesRaiseAnElementATalentAndATaoAfterAYesSpendingXp() throws Exception {
		newGame(false);
		// Worked costs: Fire 1 to 2 takes 100 (450 to 350), Commerce 0 to 1 takes 20 (350 to 330),
		// and Yin and Yang 1 to 2 takes 100 (330 to 230).
		hero.xp = 450;
		game.show(15, new Hashtable());
		MainMenuScreen2 screen = (MainMenuScreen2) game.current();
		assertEquals("Elements|Talents|Taos|", rows(screen));
		game.press(KeyCanvas.fireKey);
		assertEquals("Water 1|Fire 1|Air 1|Earth 1|", rows(screen));
		// Fire is the second row: yes raises fire, not air, and refills life.
		selectRow(screen, "Fire");
		hero.life = 1;
		game.press(KeyCanvas.softLeftKey);
		assertEquals("Spend experience to train Ye Chin ?", panel(screen).replace('\n', ' '));
		game.press(KeyCanvas.softLeftKey);
		assertEquals(2, hero.fireElement.value);
		assertEquals(1, hero.airElement.value);
		assertEquals(hero.maxLife, hero.life);
		assertEquals(350, hero.xp);
		assertEquals("350 xp", GameDriver.text((TextBlock) field(screen, ListScreen.class, "statusLabel")));

		train(screen, 1, "Commerce 0");
		// The Commerce talent is stored under the fire element's talents.
		assertEquals(1, hero.fireElement.talents.getValue("COMMERCE"));
		assertEquals(330, hero.xp);

		train(screen, 2, "Yin and Yang 1");
		assertEquals(2, hero.taos.getValue("YINYANG"));
		assertEquals(230, hero.xp);
		// The row title is rebuilt after the raise.
		assertTrue(rows(screen).indexOf("Yin and Yang 2") != -1);
	}

	@Test
	public void theBoosterRefusesWithoutXpAtTheTopLevelAndATalentThreeBeforeItsElementThree() throws Exception {
		newGame(false);
		// Yin and Yang at 3 is the top level, and Armour at 2 cannot reach 3 while Water is still
		// 1.
		hero.xp = 250;
		hero.taos.setValue("YINYANG", 3);
		hero.waterElement.talents.setValue("ARMURE", 2);
		game.show(15, new Hashtable());
		MainMenuScreen2 screen = (MainMenuScreen2) game.current();
		// Each case gives the page, the row and either the expected refusal message or null for
		// the accept path.
		String[][] cases = { { "Taos", "Yin and Yang 3", "The highest level is reached." },
				{ "Talents", "Armour 2", "Water 3 required" }, { "Elements", "Water 1", null },
				{ "Elements", "Water 2", "Not enough experience." } };
		for (int i = 0; i < cases.length; i++) {
			// The soft right at the end of each round returns to the page list, so the next case
			// can select its page there.
			selectRow(screen, cases[i][0]);
			game.press(KeyCanvas.fireKey);
			selectRow(screen, cases[i][1]);
			game.press(KeyCanvas.softLeftKey);
			if (cases[i][2] == null) {
				// No spends nothing; yes then spends 100 of the 250 XP, too few for Water 3.
				game.press(KeyCanvas.softRightKey);
				assertEquals(250, hero.xp);
				selectRow(screen, cases[i][1]);
				game.press(KeyCanvas.softLeftKey);
				game.press(KeyCanvas.softLeftKey);
				assertEquals(150, hero.xp);
			} else {
				assertEquals(cases[i][2], panel(screen));
				// Fire dismisses the message without changing any value.
				game.press(KeyCanvas.fireKey);
			}
			game.press(KeyCanvas.softRightKey);
		}
		// Only the Water raise from 1 to 2 changed anything, for 100 XP.
		assertEquals(3, hero.taos.getValue("YINYANG"));
		assertEquals(2, hero.waterElement.talents.getValue("ARMURE"));
		assertEquals(2, hero.waterElement.value);
		assertEquals(150, hero.xp);
	}

	@Test
	public void leftAndRightSwitchTheBoostedMember() throws Exception {
		newGame(true);
		game.show(15, new Hashtable());
		MainMenuScreen2 screen = (MainMenuScreen2) game.current();
		game.press(KeyCanvas.rightKey);
		assertEquals("Shen", GameDriver.text(screen.titleLabel));
		// Shen starts with no XP, so the status label shows the switched member's own total.
		assertEquals("0 xp", GameDriver.text((TextBlock) field(screen, ListScreen.class, "statusLabel")));
		game.press(KeyCanvas.fireKey);
		assertEquals("Water 1|Fire 2|Air 1|Earth 2|", rows(screen));
		// Soft right goes back from the rows to the pages, where left switches the member again; a
		// further soft right closes the booster.
		game.press(KeyCanvas.softRightKey);
		game.press(KeyCanvas.leftKey);
		assertEquals("Ye Chin", GameDriver.text(screen.titleLabel));
		game.press(KeyCanvas.softRightKey);
		assertTrue(game.current() instanceof GameplayScreen);
	}
}
