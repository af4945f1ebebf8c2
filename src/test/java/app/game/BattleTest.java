/*
 * Drives the real battle screen through GameDriver key presses and frames, reading and setting its
 * private state by reflection. Each test starts a new game and opens a battle with code 10 and the
 * data a map or COMBAT action would give; duel then arranges a one-on-one board so that moves,
 * targets and turn order can be predicted. The turn queue is a Stack whose top is the sprite
 * acting now and whose element 0 is the last turn. loadDice reseeds the shared Random in
 * RandomUtil so that the next dice show a chosen face, which fixes hits, damage and criticals.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Battles through the real BattleScreen, opened as GameCanvas opens it after a new game.
 */
public class BattleTest {

	private GameDriver game;
	private BattleScreen battle;
	private BoardView board;
	private Stack queue;
	private GameSprite hero;
	private GameSprite foe;

	/**
	 * getDeclaredField looks only at the object's own class, so these helpers reach only fields
	 * declared there, not inherited ones.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void setField(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/**
	 * The monster key goes under "g" and the count under "h"; "f" is set true here, and the bandit
	 * test also opens a fight with it false.
	 */
	private static Hashtable fight(String monster, int count) {
		Hashtable data = new Hashtable();
		data.put("f", Boolean.TRUE);
		data.put("g", monster);
		data.put("h", new Integer(count));
		return data;
	}

	/** A new game on the map, then code 10 with the given data, as the map or a COMBAT throws it. */
	private void open(Hashtable data) throws Exception {
		newGame();
		enter(data);
	}

	/**
	 * Code 11 first shows the map screen, so the battle opened next has a screen to return to.
	 */
	private void newGame() throws Exception {
		game = GameDriver.get();
		game.newGame();
		game.show(11, new Hashtable());
	}

	/**
	 * After the battle opens, the fields used by the tests are cached: the board, the turn queue,
	 * the first ally (the hero) and the first enemy.
	 */
	private void enter(Hashtable data) throws Exception {
		game.show(10, data);
		battle = (BattleScreen) game.current();
		board = (BoardView) field(battle, "battle");
		queue = (Stack) field(battle, "turnQueue");
		hero = (GameSprite) board.allies.elementAt(0);
		foe = (GameSprite) board.enemies.elementAt(0);
	}

	/** A new game with Shen in the party, then a fight with the wolves given, past its intro. */
	private void fightWithShen(int wolves) throws Exception {
		// Setting inParty before the battle opens is what puts Shen on the board as the second
		// ally; the fire press ends the intro.
		newGame();
		((CharacterState) ResourceRegistry.getInstance().heroes.get("Shen")).inParty = true;
		enter(fight("Loup", wolves));
		game.press(KeyCanvas.fireKey);
	}

	/**
	 * One foe of the kind given, no obstacles, the hero at (3,4) and the foe at (3,3), the hero's
	 * turn on top of the foe's, and plenty of life and chi on both sides.
	 */
	private void duel(String monster) throws Exception {
		open(fight(monster, 1));
		game.press(KeyCanvas.fireKey); // ends the intro
		dismiss(); // the new round
		((Vector) field(board, "obstacles")).removeAllElements();
		setField(board, "occupied", new boolean[8][8]);
		Creature h = hero.entity;
		h.maxLife = h.life = 500;
		h.maxChi = h.chi = 500;
		foe.entity.maxLife = 500;
		foe.entity.maxChi = 500;
		foe.adjustLife(500);
		foe.adjustChi(500);
		place(hero, 3, 4);
		place(foe, 3, 3);
		// Pushing the foe and then the hero leaves the hero on top, so he acts first and the wolf
		// acts next.
		queue.removeAllElements();
		queue.push(foe);
		queue.push(hero);
		game.frames(1);
	}

	private static void place(GameSprite s, int x, int y) {
		s.gridX = x;
		s.gridY = y;
	}

	/** The result overlay's text, or null when none is shown. */
	private String overlay() throws Exception {
		HudScreen hud = (HudScreen) field(battle, "messageBox");
		if (!hud.isActive()) {
			return null;
		}
		return GameDriver.text(((DuelPanel) field(hud, "hud")).titleBox);
	}

	private DuelPanel panel() throws Exception {
		return (DuelPanel) field(field(battle, "messageBox"), "hud");
	}

	private void dismiss() throws Exception {
		// The assertion message lists the screen, flash frames, queue, state and message box flag,
		// so a failure shows why no overlay was up; the right key then closes the overlay.
		assertNotNull(game.current() + " " + field(battle, "flashFrames") + " " + queue + " " + field(battle, "state") + " " + field(field(battle, "messageBox"), "finished"), overlay());
		game.press(KeyCanvas.rightKey);
	}

	private DetailListScreen menu() throws Exception {
		return (DetailListScreen) field(battle, "actionMenu");
	}

	/** Opens the submenu of the digit key and chooses the entry with the label given. */
	private void choose(int digit, String label) throws Exception {
		// The digit opens the submenu. Entries are matched by their MenuNode name (the data key),
		// not their shown text, and reached by pressing down from the first one; a label that is
		// not in the list makes elementAt throw.
		game.press(digit);
		Vector items = (Vector) field(menu(), "items");
		int index = 0;
		while (!label.equals(((MenuNode) items.elementAt(index)).name)) {
			index++;
		}
		for (int i = 0; i < index; i++) {
			game.press(KeyCanvas.downKey);
		}
		game.press(KeyCanvas.fireKey);
	}

	/** Moves the target cursor from the actor to the sprite and confirms. */
	private void aim(GameSprite target) {
		// The cursor starts on the cell of the actor on top of the queue, so the horizontal
		// presses come first, then the vertical ones; for a target one cell up only one up press
		// is made.
		GameSprite actor = (GameSprite) queue.peek();
		for (int dx = target.gridX - actor.gridX; dx != 0; dx -= Integer.signum(dx)) {
			game.press(dx > 0 ? KeyCanvas.rightKey : KeyCanvas.leftKey);
		}
		for (int dy = target.gridY - actor.gridY; dy != 0; dy -= Integer.signum(dy)) {
			game.press(dy > 0 ? KeyCanvas.downKey : KeyCanvas.upKey);
		}
		game.press(KeyCanvas.fireKey);
	}

	private static void assertIn(int low, int high, int value) {
		assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
	}

	@Test
	public void anEncounterCellOpensTheBoardWithObstaclesHeroBelowAndOneToThreeMonstersAbove() throws Exception {
		newGame();
		MapLayers map = GameSession.getInstance().currentMap;
		// Cells are 16 pixels, so cell (8,8) lies under pixel (128,128); two frames let the map
		// notice it and open the battle.
		map.encounterTiles.setCell(8, 8, 1); // an encounter cell under the hero at (128,128)
		game.frames(2);
		assertTrue(game.current() instanceof BattleScreen);
		battle = (BattleScreen) game.current();
		board = (BoardView) field(battle, "battle");
		assertEquals("/a.midi", GameContext.getInstance().musicPlayer.trackName);
		assertNotNull(field(battle, "flashImage"));
		assertIn(90, 99, ((Integer) field(battle, "flashFrames")).intValue());
		assertEquals(3, ((Vector) field(board, "obstacles")).size());
		assertEquals(1, board.allies.size());
		// The hero is placed in the bottom rows and every monster in the top two, on a board with
		// three obstacles and one to three wolves.
		assertTrue(((GameSprite) board.allies.elementAt(0)).gridY >= 6);
		assertIn(1, 3, board.enemies.size());
		for (int i = 0; i < board.enemies.size(); i++) {
			GameSprite s = (GameSprite) board.enemies.elementAt(i);
			assertEquals("Wolf", s.entity.id);
			assertTrue(s.gridY <= 1);
		}
		game.press(KeyCanvas.upKey); // any key ends the intro
		assertEquals(0, ((Integer) field(battle, "flashFrames")).intValue());
	}

	@Test
	public void theBanditsCombatFightsHimAloneOrWithTheCopiesOrMapMonstersItAsksFor() throws Exception {
		newGame();
		StateException fight = GameDriver.run("combat.bandit");
		assertEquals(10, fight.errorCode);
		Hashtable data = fight.data;
		enter(data);
		assertEquals(1, board.enemies.size());
		assertEquals("Bandit chief", foe.entity.id);
		assertTrue(foe.gridY <= 1 && hero.gridY >= 6);
		// The fight's data keeps its follow-up dialogue under "i", and the battle holds that same
		// object.
		assertSame(data.get("i"), battle.pendingDialog);
		open(fight("Loup", 3));
		assertEquals(3, board.enemies.size());
		data = fight("Tigre", 2);
		data.put("f", Boolean.FALSE);
		// With "f" false the fight still has the count asked for, two tigers here.
		open(data);
		assertEquals(2, board.enemies.size());
		assertEquals("Tiger", foe.entity.id);
	}

	@Test
	public void eachRoundDealsTurnsByInitiativeRoundRobinAndResetsTheRoundStats() throws Exception {
		fightWithShen(2);
		String text = overlay();
		assertTrue(text.startsWith("New round\n1-"));
		// Shen holds his sabre at ESCRIME 2: two turns, the second after everyone's first.
		assertEquals(5, queue.size());
		assertEquals(5, ((Integer) field(battle, "turnCount")).intValue());
		// Walks from the top (turn 1) down to index 2: each turn's initiative is no greater than
		// the one under it, and the overlay lists it as "n-name"; index 0 is Shen's second turn.
		for (int i = queue.size() - 1; i > 1; i--) {
			GameSprite s = (GameSprite) queue.elementAt(i);
			assertTrue(s.initiative <= ((GameSprite) queue.elementAt(i - 1)).initiative);
			assertTrue(text.indexOf((queue.size() - i) + "-" + s.entity.id) > 0);
		}
		assertEquals("Shen", ((GameSprite) queue.elementAt(0)).entity.id);
		GameSprite shen = (GameSprite) board.allies.elementAt(1);
		assertEquals(3, shen.movesLeft); // two moves and DEPLACEMENT 1
		// Ye Chin: earth 1, water 1, Tunique 1, staff 1, BATON 1, air 1, ESQUIVE 1.
		assertEquals(3, hero.resistance);
		assertEquals(3, hero.power);
		assertEquals(2, hero.hitBonus);
		assertIn(3, 8, hero.passiveDefense);
		assertEquals(2, hero.movesLeft);
	}

	@Test
	public void theArrowsMoveTheHeroOneFreeCellPerMoveLeft() throws Exception {
		duel("Loup");
		// The hero at (3,4) cannot step onto the wolf at (3,3), so the press costs no move; down
		// and right then use both moves and end at (4,5).
		game.press(KeyCanvas.upKey); // the wolf stands there
		assertEquals(4, hero.gridY);
		game.press(KeyCanvas.downKey);
		game.press(KeyCanvas.rightKey);
		assertEquals(5, hero.gridY);
		assertEquals(4, hero.gridX);
		assertEquals(0, hero.movesLeft);
		game.press(KeyCanvas.leftKey); // no move left
		assertEquals(4, hero.gridX);
		assertSame(hero, queue.peek());
	}

	@Test
	public void theWeaponAttackGoesThroughTheTargetCursorAndEndsTheTurnOnAMonster() throws Exception {
		duel("Loup");
		game.press(KeyCanvas.softLeftKey);
		game.press(KeyCanvas.softRightKey); // cancels the cursor
		assertEquals(2, ((Integer) field(battle, "state")).intValue());
		// Key 1 reopens the target cursor on the hero's own cell, where fire does nothing and the
		// turn is kept.
		game.press(Canvas.KEY_NUM1);
		game.press(KeyCanvas.fireKey); // his own cell is out of reach: nothing happens
		assertSame(hero, queue.peek());
		assertNull(overlay());
		int life = foe.getLife();
		aim(foe);
		String text = overlay();
		assertTrue(text, text.startsWith("Walking staff : "));
		// The wolf loses life exactly when the overlay reports a hit or a critical hit, and either
		// way the wolf's turn follows.
		assertEquals(text.endsWith("Hit") || text.endsWith("Critical hit!"), foe.getLife() < life);
		assertSame(foe, queue.peek());
	}

	@Test
	public void fireOpensTheActionMenuWithNamesAndTheDigitsOpenTaosManoeuvresAndObjects() throws Exception {
		duel("Loup");
		game.press(KeyCanvas.fireKey);
		assertEquals(3, ((Integer) field(battle, "state")).intValue());
		Vector items = (Vector) field(menu(), "items");
		String[] shown = { "2 - Taos", "5 - Manoeuvres", "8 - Objects", "0 - Flee" };
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], GameDriver.text(((MenuNode) items.elementAt(i)).textBlock));
		}
		game.press(KeyCanvas.softRightKey);
		assertEquals(2, ((Integer) field(battle, "state")).intValue());
		int[] keys = { Canvas.KEY_NUM2, Canvas.KEY_NUM5, Canvas.KEY_NUM8 };
		String[] first = { "Invisible Shield (2)", "Precise Strike (2)", "Healing potion" };
		for (int i = 0; i < keys.length; i++) {
			game.press(keys[i]);
			items = (Vector) field(menu(), "items");
			boolean found = false;
			for (int j = 0; j < items.size(); j++) {
				found |= GameDriver.text(((MenuNode) items.elementAt(j)).textBlock).endsWith(first[i]);
			}
			assertTrue(first[i], found);
			// Key 3 closes each submenu without acting, so the hero is still on top at the end.
			game.press(Canvas.KEY_NUM3);
		}
		assertSame(hero, queue.peek());
	}

	@Test
	public void softRightOrThreeSkipsTheTurn() throws Exception {
		duel("Loup");
		game.press(KeyCanvas.softRightKey);
		assertNotNull(overlay());
		assertSame(foe, panel().leftSide); // the wolf's turn came
		assertFalse(queue.contains(hero));
		// The skipped turn is put back, with the wolf's under it, so that key 3 can be tried on a
		// fresh hero turn after the overlay closes.
		queue.push(foe);
		queue.push(hero);
		dismiss();
		game.press(Canvas.KEY_NUM3);
		assertFalse(queue.contains(hero));
	}

	@Test
	public void everyTaoWorksWhenChosenAndShowsItsPanel() throws Exception {
		duel("Loup");
		String[] taos = { "BOUCLIERINVISIBLE", "CORPSRENFORCE", "SOUFFLEDESTRUCTEUR", "OEILDUFAUCON", "SIXDIRECTIONS",
				"YINYANG", "DIXMILLEMAINS", "FOUDRESOUDAINE", "PATIENCECYGNE" };
		for (int i = 0; i < taos.length; i++) {
			hero.entity.taos.setValue(taos[i], 1);
		}
		// Columns: defence, resistance, power, hit bonus, moves left, queue size. For example the
		// first row gives BOUCLIERINVISIBLE +2 defence, and the seventh DIXMILLEMAINS one more
		// turn in the queue; YINYANG and the last two change none of these.
		int[][] gains = { { 2, 0, 0, 0, 0, 0 }, { 0, 1, 0, 0, 0, 0 }, { 0, 0, 1, 0, 0, 0 }, { 0, 0, 0, 1, 0, 0 },
				{ 0, 0, 0, 0, 1, 0 }, new int[6], { 0, 0, 0, 0, 0, 1 }, new int[6], new int[6] };
		for (int i = 0; i < taos.length; i++) {
			int[] before = { hero.passiveDefense, hero.resistance, hero.power, hero.hitBonus, hero.movesLeft, queue.size() };
			int chi = hero.getChi();
			ItemData tao = (ItemData) GameContext.getInstance().taos.get(taos[i]);
			// usedTao is cleared before each choice so that the check after it sees the tao just
			// chosen.
			hero.usedTao = null;
			choose(Canvas.KEY_NUM2, taos[i]);
			assertTrue(overlay().startsWith(tao.name));
			assertEquals(2, panel().rightSprites.size());
			assertEquals(chi - tao.chiCost, hero.getChi());
			assertEquals(taos[i], hero.usedTao);
			int[] after = { hero.passiveDefense, hero.resistance, hero.power, hero.hitBonus, hero.movesLeft, queue.size() };
			for (int j = 0; j < 6; j++) {
				assertEquals(taos[i], before[j] + gains[i][j], after[j]);
			}
			if (i == 6) {
				assertSame(hero, queue.elementAt(0)); // one more turn at the end
			} else if (i == 7) {
				// The new turn sits right under the top, so it is the next one taken.
				assertSame(hero, queue.elementAt(queue.size() - 2)); // that turn comes next
			} else if (i == 8) {
				assertSame(hero, queue.elementAt(0)); // one turn put back at the end
			}
			dismiss();
		}
	}

	@Test
	public void everyManoeuvreWorksWhenChosenAndShowsItsPanel() throws Exception {
		duel("Loup");
		String[][] sets = { { "BatonMarche", "COUPPRECIS", "REPOUSSER", "ASSOMMER" },
				{ "Masse", "COUPBRUTAL", "COUPMULTIPLE" }, { "Dague", "HARCELEMENT", "RECULER" } };
		String[] talents = { "BATON", "MASSEDARME", "POIGNARD" };
		Creature h = hero.entity;
		for (int i = 0; i < 3; i++) {
			// Level 3 in each weapon talent opens every manoeuvre of that weapon, as
			// listManoeuvres checks at the end of this class.
			h.earthElement.talents.setValue(talents[i], 3);
			for (int j = 1; j < sets[i].length; j++) {
				h.manoeuvres.addElement(sets[i][j]);
			}
		}
		for (int i = 0; i < 3; i++) {
			h.weaponKey = sets[i][0];
			for (int j = 1; j < sets[i].length; j++) {
				String m = sets[i][j];
				CombatParams cp = (CombatParams) GameContext.getInstance().manoeuvres.get(m);
				String text;
				int life;
				do {
					place(hero, 3, 4);
					place(foe, 3, 3);
					// With defence 0 every roll except a critical miss is expected to hurt, so
					// only critical misses are retried. Two wolf turns are queued so ASSOMMER has
					// more than one to remove.
					foe.passiveDefense = 0;
					queue.removeAllElements();
					queue.push(foe);
					queue.push(foe);
					queue.push(hero);
					if (overlay() != null) {
						dismiss();
					}
					life = foe.getLife();
					choose(Canvas.KEY_NUM5, m);
					aim(foe);
					text = overlay();
					assertTrue(text, text.startsWith(cp.name + " :"));
				} while (text.indexOf("Critical miss") >= 0);
				assertEquals(1, panel().leftSprites.size()); // the chi paid
				assertTrue(m, foe.getLife() < life);
				if (m.equals("REPOUSSER")) {
					// The wolf at row 3 is pushed back to the top row 0, and RECULER moves the
					// hero from row 4 to the bottom row 7.
					assertEquals(0, foe.gridY);
				} else if (m.equals("ASSOMMER")) {
					assertFalse(queue.contains(foe));
				} else if (m.equals("RECULER")) {
					assertEquals(7, hero.gridY);
				} else if (m.equals("HARCELEMENT")) {
					// Each blow adds a "\nLife " line: talent 3 plus 1 gives 4, or 3 when a
					// critical appears in the text.
					assertEquals(text.indexOf("Critical") > 0 ? 3 : 4, text.split("\nLife ").length - 1); // talent + 1 blows
				} else if (m.equals("COUPMULTIPLE")) {
					assertEquals(4, text.split("Wolf :").length - 1); // talent + 1 strikes
				}
			}
		}
	}

	@Test
	public void objectsWorkOnAnAllyOrAnEnemyByTheirTargetRule() throws Exception {
		duel("Loup");
		hero.entity.life = 20;
		choose(Canvas.KEY_NUM8, "Potion");
		// A target rule for friends turns aiming at the wolf into nothing, and the hero keeps his
		// turn.
		aim(foe); // a potion is for friends only
		assertNull(overlay());
		assertSame(hero, queue.peek());
		choose(Canvas.KEY_NUM8, "Potion");
		aim(hero);
		assertEquals("Healing potion", overlay());
		// From 20 life: the potion's 10 plus 10% of it for SOINS 1 gives 20 + 10 + 1 = 31.
		assertEquals(31, hero.getLife()); // 10, and 10% for SOINS 1
		assertEquals(3, hero.entity.usableObjects.size()); // one potion used up
		assertSame(foe, queue.peek());
		queue.push(hero);
		dismiss();
		foe.hitBonus = 5;
		foe.passiveDefense = 1;
		choose(Canvas.KEY_NUM8, "Poudre");
		aim(foe);
		assertEquals("Blinding powder", overlay());
		// The powder lowers the wolf's hit bonus from 5 to 3 and its defence from 1 to 0, and is
		// used up.
		assertEquals(3, foe.hitBonus);
		assertEquals(0, foe.passiveDefense);
		assertFalse(hero.entity.usableObjects.contains("Poudre"));
	}

	@Test
	public void monsterTurnsWalkAStarStepsThenUseTaosObjectsAndManoeuvresByTheirChances() throws Exception {
		duel("Loup");
		Creature wolf = foe.entity;
		place(foe, 3, 0);
		place(hero, 3, 7);
		foe.movesLeft = 2;
		queue.removeAllElements();
		queue.push(hero);
		queue.push(foe);
		game.frames(3); // two steps, then the turn ends with nothing in reach
		// The wolf starts 7 cells from the hero and two steps bring it to 5, measured as |x - 3| +
		// (7 - y).
		assertEquals(5, Math.abs(foe.gridX - 3) + 7 - foe.gridY);
		assertSame(hero, queue.peek());
		assertNull(overlay());
		// With objectChance 100 the wolf uses the firecracker from two cells away, taking the hero
		// from 500 to 492.
		place(foe, 3, 5); // two cells away: the firecracker reaches, the fangs do not
		wolf.objectChance = 100;
		wolf.usableObjects.addElement("Petard");
		queue.push(foe);
		game.frames(1);
		assertEquals("Firecracker", overlay());
		assertEquals(492, hero.getLife());
		place(foe, 3, 6);
		wolf.taoChance = 100;
		wolf.taos.setValue("SIXDIRECTIONS", 1);
		wolf.manoeuvreChance = 100;
		queue.push(foe);
		dismiss();
		assertTrue(overlay().startsWith("Six Directions")); // the tao's panel is seen
		dismiss();
		assertTrue(overlay().startsWith("Precise Strike : "));
		assertSame(foe, panel().leftSide);
		// A new CounterMap drops SIXDIRECTIONS, so PATIENCECYGNE is the only tao left to use;
		// usedTao is cleared for the same reason.
		wolf.taos = new CounterMap();
		wolf.taos.setValue("PATIENCECYGNE", 1);
		foe.usedTao = null;
		queue.push(foe);
		dismiss();
		assertTrue(overlay().startsWith("Patience of the Swan"));
		assertSame(hero, queue.peek()); // the wolf waits at the end, the hero keeps his turn
		assertSame(foe, queue.elementAt(0));
		dismiss();
		wolf.taos = new CounterMap();
		wolf.manoeuvreChance = 0;
		wolf.weaponKey = ""; // beside the hero without a weapon: no blow, and its turn ends
		queue.push(foe);
		game.frames(3);
		assertSame(hero, queue.peek());
		assertNull(overlay());
	}

	@Test
	public void monstersPickTheHeroTheNearestOrTheWeakestByTheirRule() throws Exception {
		fightWithShen(1);
		dismiss();
		GameSprite shen = (GameSprite) board.allies.elementAt(1);
		String[] rules = { "HEROS", "PLUSPROCHE", "PLUSFAIBLE" };
		GameSprite[] picks = { hero, shen, hero };
		for (int i = 0; i < rules.length; i++) {
			place(foe, 0, 0);
			place(shen, 0, 7);
			place(hero, 7, 7);
			// The wolf is at (0,0), Shen at (0,7) seven cells away and the hero at (7,7) fourteen
			// away; only in the third round is the hero the weakest.
			hero.entity.life = i == 2 ? 10 : 40; // the weakest is the farthest
			foe.entity.targetRule = rules[i];
			foe.target = null;
			foe.movesLeft = 2;
			queue.removeAllElements();
			queue.push(foe);
			game.frames(1);
			assertSame(rules[i], picks[i], foe.target);
		}
	}

	@Test
	public void victoryPaysXpAndGoldRaisesLifeOrChiShowsTheGagnePanelThenTheLootOrTheMap() throws Exception {
		// Runs twice: with loot chance 100 the drop opens the trade screen after the panel, with 0
		// the map comes back.
		for (int loot = 100; loot >= 0; loot -= 100) {
			open(fight("Loup", 2));
			game.press(KeyCanvas.fireKey);
			CharacterState h = ResourceRegistry.getInstance().hero;
			int gold = h.gold;
			int xp = h.xp;
			int life = h.maxLife;
			int chi = h.maxChi;
			((ExtendedState) foe.entity).lootChances.setValue("CrocLoup", loot);
			// Both wolves drop to no life; closing the round overlay then gives the victory with
			// 20 XP and 10 gold.
			foe.adjustLife(-100);
			((GameSprite) board.enemies.elementAt(1)).adjustLife(-100);
			dismiss(); // the new round
			String text = overlay();
			assertTrue(text, text.startsWith("Victory!\n") && text.indexOf("XP : 20\ngold : 10") > 0);
			assertEquals(gold + 10, h.gold);
			assertEquals(xp + 20, h.xp);
			// Exactly one of the two maxima rises, by 3.
			assertTrue(h.maxLife == life + 3 && h.maxChi == chi || h.maxLife == life && h.maxChi == chi + 3);
			dismiss();
			assertTrue((loot > 0 ? TradeScreen.class : GameplayScreen.class).isInstance(game.current()));
		}
	}

	@Test
	public void aScriptedFightWonOpensItsFollowUpDialogue() throws Exception {
		newGame();
		enter(GameDriver.run("combat.bandit").data);
		game.press(KeyCanvas.fireKey);
		foe.adjustLife(-1000);
		dismiss(); // the new round
		assertTrue(game.current() instanceof ProfileDialog);
		assertEquals("band.2", ((ProfileDialog) game.current()).questId);
		assertEquals(140, ResourceRegistry.getInstance().hero.gold);
	}

	@Test
	public void defeatShowsTheKillingBlowThenTheMortTextThenLoadsTheLastSave() throws Exception {
		duel("Loup");
		SaveManager.save();
		// Gold changed after the save shows whether the later load restores the saved 100.
		ResourceRegistry.getInstance().hero.gold = 7;
		hero.entity.life = 1;
		foe.hitBonus = 50;
		// manoeuvreChance 0 and hit bonus 50 make the wolf's turn a plain fang attack that hits
		// the hero at 1 life.
		foe.entity.manoeuvreChance = 0;
		queue.removeAllElements();
		queue.push(foe);
		loadDice(3, 7);
		game.frames(1);
		assertEquals(0, hero.getLife());
		game.frames(1);
		assertEquals("Fangs : Hit", overlay()); // the killing blow stays until a key
		dismiss();
		assertTrue(game.current() instanceof ScrollTextScreen);
		assertEquals("Ye Chin has fallen.\nThe last saved game will be loaded.", ((ScrollTextScreen) game.current()).text);
		// One frame still shows the text; the save is loaded on the frame after.
		game.frames(1);
		assertTrue(game.current() instanceof ScrollTextScreen); // the text is shown before the load
		game.frames(1);
		assertTrue(game.current() instanceof GameplayScreen);
		assertEquals(100, ResourceRegistry.getInstance().hero.gold);
	}

	@Test
	public void aFlightThatSucceedsReturnsToTheMapAndOneThatFailsCostsLife() throws Exception {
		for (int toucher = 1; toucher <= 2; toucher++) {
			duel("Loup");
			// With both dice showing 3 every roll is |3 - 3| + 1 = 1; a wolf hit bonus of 1 lets
			// the hero flee unhurt, and 2 makes the flight cost 6 life.
			foe.hitBonus = toucher; // against Ye Chin's water 1, with every roll 1
			foe.power = 5;
			hero.resistance = 0;
			loadDice(3, 7);
			game.press(Canvas.KEY_NUM0);
			assertEquals(toucher == 1 ? "You fled." : "You fled, but you were hurt.", overlay());
			assertEquals(toucher == 1 ? 500 : 494, hero.getLife());
			dismiss();
			assertTrue(game.current() instanceof GameplayScreen);
		}
	}

	/** Makes the next dice, as many as given, all show the face given, whatever they are rolled for. */
	private static void loadDice(int face, int dice) throws Exception {
		// Assumes each die is one call random.nextInt(6), as RandomUtil.nextBounded(6) makes it.
		Field f = RandomUtil.class.getDeclaredField("random");
		f.setAccessible(true);
		// Tries seeds 0, 1, 2 and so on until the first values of nextInt(6) are all face - 1;
		// setSeed then makes the shared Random repeat that sequence. For seven dice of one face
		// this takes about 6^7, some 280,000 seeds, on average.
		for (long seed = 0;; seed++) {
			Random r = new Random(seed);
			int i = 0;
			while (i < dice && r.nextInt(6) == face - 1) {
				i++;
			}
			if (i == dice) {
				((Random) f.get(null)).setSeed(seed);
				return;
			}
		}
	}

	@Test
	public void theWeaponHitsOnRollPlusToucherAgainstDefenceDealsPowerLessResistanceAndItsCriticalsPayChi()
			throws Exception {
		duel("Loup");
		Method attack = BattleScreen.class.getDeclaredMethod("resolveAttack", GameSprite.class, GameSprite.class);
		attack.setAccessible(true);
		// Dice showing 3 roll 1; two sixes are a critical success with a bonus of 1, two ones a failure.
		// Each case: face, defence, resistance, life lost, chi change. The hero has TOUCHER 2, PUISSANCE 6.
		int[][] cases = { { 3, 3, 3, 4, 0 }, { 3, 4, 3, 0, 0 }, { 3, 3, 20, 1, 0 }, { 6, 50, 3, 14, 1 }, { 1, 0, 3, 0, -2 } };
		String[] results = { "Hit", "Missed", "Hit", "Critical hit!", "Critical miss!" };
		for (int i = 0; i < cases.length; i++) {
			hero.hitBonus = 2;
			hero.power = 6;
			foe.passiveDefense = cases[i][1];
			foe.resistance = cases[i][2];
			hero.entity.chi = 100;
			foe.adjustLife(500);
			loadDice(cases[i][0], 7);
			attack.invoke(battle, hero, foe);
			assertEquals("Walking staff : " + results[i], overlay());
			assertEquals(results[i], cases[i][3], 500 - foe.getLife());
			assertEquals(results[i], cases[i][4], hero.getChi() - 100);
		}
	}

	@Test
	public void aPreciseStrikeAddsItsBonusToTheHitABrutalStrikeToTheDamageAndEachPanelShowsTheChiChange()
			throws Exception {
		duel("Loup");
		// Each case: face, defence, life lost, chi change; both have bonus 2, TOUCHER and PUISSANCE 0.
		// The Multiple Strike picks the wolf twice (weapon talent 1) and pays 4 chi, less 1 a critical.
		String[] moves = { "COUPPRECIS", "COUPBRUTAL", "COUPBRUTAL", "COUPBRUTAL", "COUPMULTIPLE" };
		int[][] cases = { { 3, 3, 1, -2 }, { 3, 3, 0, -3 }, { 3, 1, 3, -3 }, { 6, 50, 13, -2 }, { 6, 50, 22, -2 } };
		Vector targets = new Vector();
		targets.addElement(foe);
		for (int i = 0; i < cases.length; i++) {
			CombatParams cp = (CombatParams) GameContext.getInstance().manoeuvres.get(moves[i]);
			hero.hitBonus = 0;
			hero.power = 0;
			hero.entity.chi = 100;
			foe.resistance = 0;
			foe.passiveDefense = cases[i][1];
			foe.adjustLife(500);
			loadDice(cases[i][0], 8);
			// The manoeuvre runs without the screen; the returned panel's left chi box must show
			// the same chi change as the hero's chi.
			DuelPanel shown = ActionFactory.getAction(moves[i], queue, hero, foe, targets, board, cp).perform();
			assertEquals(moves[i] + i, cases[i][2], 500 - foe.getLife());
			assertEquals(moves[i] + i, cases[i][3], hero.getChi() - 100);
			assertEquals(moves[i] + i, "" + cases[i][3], GameDriver.text(shown.leftChiBox));
		}
	}

	@Test
	public void aFlightsCriticalSuccessRegainsChiAndItsCriticalFailureCostsLifeAndChi() throws Exception {
		duel("Loup");
		Method flee = BattleScreen.class.getDeclaredMethod("flee");
		flee.setAccessible(true);
		// Each case: face, the wolf's TOUCHER, life lost, chi change. Ye Chin has water 1, no FUITE.
		int[][] cases = { { 6, 50, 0, 1 }, { 1, -50, 6, -1 } };
		String[] texts = { "Critical success: you flee and regain chi.", "Critical failure: you could not flee!" };
		for (int i = 0; i < cases.length; i++) {
			foe.hitBonus = cases[i][1];
			foe.power = 5;
			hero.resistance = 0;
			hero.entity.life = 100;
			hero.entity.chi = 100;
			loadDice(cases[i][0], 7);
			flee.invoke(battle);
			assertEquals(texts[i], overlay());
			assertEquals(texts[i], cases[i][2], 100 - hero.getLife());
			assertEquals(texts[i], cases[i][3], hero.getChi() - 100);
		}
	}

	@Test(timeout = 20000)
	public void listManoeuvresGivesTheWeaponsManoeuvresUpToTheTalentLevel() throws Exception {
		newGame();
		CharacterState h = ResourceRegistry.getInstance().hero;
		String[] all = { "COUPPRECIS", "COUPBRUTAL", "HARCELEMENT", "COUPMULTIPLE", "REPOUSSER", "ASSOMMER", "RECULER" };
		h.manoeuvres.removeAllElements();
		for (int i = 0; i < all.length; i++) {
			h.manoeuvres.addElement(all[i]);
		}
		h.weaponKey = "Masse";
		// Each level adds the manoeuvres of the mace that need it, kept in the order of the hero's
		// own list; an empty weapon key opens none.
		String[] opened = { "[]", "[COUPBRUTAL]", "[COUPBRUTAL, ASSOMMER]", "[COUPBRUTAL, COUPMULTIPLE, ASSOMMER]" };
		for (int level = 0; level < 4; level++) {
			h.earthElement.talents.setValue("MASSEDARME", level);
			assertEquals(opened[level], h.listManoeuvres().toString());
		}
		h.weaponKey = "";
		assertTrue(h.listManoeuvres().isEmpty());
	}
}
