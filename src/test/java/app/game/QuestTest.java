/*
 * Each test starts from a new game built by LoadingTask, so NPC positions, quest lists, played
 * quests and the hero are fresh. The talk helper places the hero 20 px below an NPC and holds up
 * for 4 frames so he walks into it. read then turns the ProfileDialog's pages with fire until its
 * CursorList has no current page. Actions can also be run directly with GameDriver.run, and one
 * that throws code 9 is shown through dialogueAfter. The checks cover the quest chosen by
 * conditions, dialogue text, and changes to gold, life, chi, the party and NPC positions.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * NPC dialogues, quests, trigger cells and every action kind of the task files, on the shipped
 * world as a new game's LoadingTask loads it.
 */
public class QuestTest {

	private GameDriver game;
	/**
	 * Fetched again in each setup, because a new game replaces the registry's hero object.
	 */
	private CharacterState hero;

	/** A new game as ScrollTextScreen starts one without a save, on the walking map. */
	@Before
	public void newGame() throws Exception {
		game = GameDriver.get();
		game.newGame();
		hero = ResourceRegistry.getInstance().hero;
		game.show(11, new Hashtable());
	}

	private static Condition npc(String key) {
		// NPCs are kept in the registry as Condition objects, which carry the map, position and
		// quest ids used below.
		return (Condition) ResourceRegistry.getInstance().npcs.get(key);
	}

	/** Puts the hero at (x, y) of the map and shows the walking map. */
	private void at(String map, int x, int y) throws Exception {
		hero.mapName = map;
		hero.x = x;
		hero.y = y;
		game.show(11, new Hashtable());
	}

	/** Walks up into the NPC from below it. */
	private ProfileDialog talk(String key) throws Exception {
		Condition c = npc(key);
		at(c.mapName, c.x, c.y + 20);
		game.hold(KeyCanvas.upKey, 4);
		return (ProfileDialog) game.current();
	}

	private static SpriteSlot page(ProfileDialog d) throws Exception {
		Field f = ProfileDialog.class.getDeclaredField("items");
		f.setAccessible(true);
		return ((CursorList) f.get(d)).current();
	}

	/** The dialogue's pages, turned with fire, each as "speaker: text". */
	private Vector read(ProfileDialog d) throws Exception {
		Vector pages = new Vector();
		// Each page is recorded before fire turns it, and a null page ends the loop. Whitespace
		// runs are collapsed, so line wrapping inside the text block does not change the compared
		// strings.
		for (SpriteSlot s; (s = page(d)) != null; game.press(KeyCanvas.fireKey)) {
			pages.addElement(GameDriver.text(s.speakerName) + ": " + GameDriver.text(s.lineText).replaceAll("\\s+", " "));
		}
		return pages;
	}

	/** The first page of the dialogue that the action's code 9 opens. */
	private String dialogueAfter(StateException e) throws Exception {
		// Only a StateException with code 9 opens a dialogue; its data is passed unchanged to
		// show.
		assertEquals(9, e.errorCode);
		game.show(9, e.data);
		ProfileDialog d = (ProfileDialog) game.current();
		return GameDriver.text(page(d).lineText).replaceAll("\\s+", " ");
	}

	@Test
	public void linsFirstLessonAlternatesSpeakersTurnsWithFireAndGivesExperience() throws Exception {
		ProfileDialog d = talk("pnj.lin");
		assertEquals("lin.1", d.questId);
		assertEquals(0, page(d).side);
		Vector pages = read(d);
		assertEquals("Master Lin: Welcome, Ye Chin. A student must first learn to watch.", pages.elementAt(0));
		assertEquals("Ye Chin: I am listening, Master.", pages.elementAt(1));
		// Lin's first lesson has three pages. It leaves the hero with 250 xp, drops lin.1 from
		// Lin's quest ids and records it as played.
		assertEquals(3, pages.size());
		game.frames(1);
		assertTrue(game.current() instanceof GameplayScreen);
		assertEquals(250, hero.xp);
		assertFalse(npc("pnj.lin").questIds.contains("lin.1"));
		assertTrue(QuestManager.getInstance().playedQuests.contains("lin.1"));
	}

	@Test
	public void linTeachesForTwentyGoldOnceTheFirstLessonIsHeardThenTrains() throws Exception {
		QuestManager quests = QuestManager.getInstance();
		read(talk("pnj.lin"));
		// lin.3 needs at least 20 gold and lin.1 already played: 19 gold fails, 20 passes, and
		// removing lin.1 from the played list fails again. Pushing it back restores the state for
		// the talk.
		hero.gold = 19;
		assertFalse(quests.meetsConditions("lin.3"));
		hero.gold = 20;
		assertTrue(quests.meetsConditions("lin.3"));
		quests.playedQuests.removeElement("lin.1");
		assertFalse(quests.meetsConditions("lin.3"));
		quests.playedQuests.push("lin.1");

		ProfileDialog d = talk("pnj.lin");
		assertEquals("lin.3", d.questId);
		read(d);
		// The lesson takes the whole 20 gold and teaches the OEILDUFAUCON tao at level 1 and the
		// REPOUSSER manoeuvre. After that, Lin offers lin.2, which opens MainMenuScreen2.
		assertEquals(0, hero.gold);
		assertEquals(1, hero.taos.getValue("OEILDUFAUCON"));
		assertTrue(hero.manoeuvres.contains("REPOUSSER"));

		d = talk("pnj.lin");
		assertEquals("lin.2", d.questId);
		read(d);
		assertTrue(game.current() instanceof MainMenuScreen2);

		hero.gold = 10;
		// Running the tao action with only 10 gold opens the refusal dialogue and leaves the gold
		// untouched.
		assertEquals("Come back with 20 gold.", dialogueAfter(GameDriver.run("tao.lin")));
		assertEquals(10, hero.gold);
	}

	@Test
	public void wuAsksYesOrNoAndHealsLifeAndChiForTenGold() throws Exception {
		hero.life = 5;
		hero.chi = 3;
		ProfileDialog d = talk("pnj.wu");
		read(d);
		// Down then fire picks Wu's second answer, which leads to wu.non and heals nothing.
		game.press(KeyCanvas.downKey);
		game.press(KeyCanvas.fireKey);
		assertEquals("wu.non", d.questId);
		assertEquals("Wu: As you wish. Come back when you are hurt.", read(d).elementAt(0));
		game.frames(1);
		assertTrue(game.current() instanceof GameplayScreen);
		assertEquals(5, hero.life);

		read(talk("pnj.wu"));
		game.press(KeyCanvas.fireKey);
		// The first answer heals to 40 life and 20 chi and costs 10 of the new game's 100 gold.
		assertEquals(40, hero.life);
		assertEquals(20, hero.chi);
		assertEquals(90, hero.gold);
		assertTrue(game.current() instanceof GameplayScreen);

		// With 9 gold, the yes answer leads to wu.pauvre, and neither life nor gold changes.
		hero.gold = 9;
		hero.life = 5;
		read(talk("pnj.wu"));
		game.press(KeyCanvas.fireKey);
		assertEquals("wu.pauvre", d.questId);
		assertEquals("Wu: You do not have 10 gold. Come back later.", read(d).elementAt(0));
		assertEquals(5, hero.life);
		assertEquals(9, hero.gold);
	}

	@Test
	public void theBanditChainLeadsToAFightThenHeMovesAwayAndGivesUp() throws Exception {
		ProfileDialog d = talk("pnj.bandit");
		assertEquals("band.1", d.questId);
		read(d);
		BattleScreen battle = (BattleScreen) game.current();
		// The bandit's dialogue starts a battle against exactly one ChefBandit, not repeated. The
		// battle keeps the NPC and band.2 to reopen the dialogue after a win.
		assertEquals("ChefBandit", battle.forcedEnemy);
		assertEquals(1, battle.forcedEnemyCount);
		assertFalse(battle.repeatForcedEnemy);
		assertEquals(npc("pnj.bandit"), battle.pendingDialog);
		assertEquals("band.2", battle.victoryQuestId);

		// The victory is stood in for by showing code 9 with the battle's pending dialogue under
		// "d" and its victory quest under "e".
		Hashtable won = new Hashtable();
		won.put("d", battle.pendingDialog);
		won.put("e", battle.victoryQuestId);
		game.show(9, won);
		read((ProfileDialog) game.current());
		// band.2 moves the bandit to (224, 32) on "4x4", where talking to him now gives band.3.
		assertEquals(224, npc("pnj.bandit").x);
		assertEquals(32, npc("pnj.bandit").y);
		assertEquals("4x4", npc("pnj.bandit").mapName);

		d = talk("pnj.bandit");
		assertEquals("band.3", d.questId);
		assertEquals("Bandit chief: Leave me alone. I have learnt my lesson.", read(d).elementAt(0));
	}

	@Test
	public void theAmbushCellRunsItsDialogueOnlyOnce() throws Exception {
		// From (128, 116) on "4x4", three frames up reach the ambush cell. Its band.1 dialogue
		// opens only the first time; the second visit leaves the map showing.
		at("4x4", 128, 116);
		game.hold(KeyCanvas.upKey, 3);
		assertEquals("band.1", ((ProfileDialog) game.current()).questId);
		at("4x4", 128, 116);
		game.hold(KeyCanvas.upKey, 3);
		assertTrue(game.current() instanceof GameplayScreen);
	}

	@Test
	public void theSignShowsItsText() throws Exception {
		// The same start on "3x4" reaches the sign, whose text opens in a ScrollTextScreen that
		// fire closes.
		at("3x4", 128, 116);
		game.hold(KeyCanvas.upKey, 3);
		ScrollTextScreen text = (ScrollTextScreen) game.current();
		assertTrue(text.text.startsWith("Village of Master Lin."));
		game.press(KeyCanvas.fireKey);
		assertTrue(game.current() instanceof GameplayScreen);
	}

	@Test
	public void fangOpensHisShop() throws Exception {
		read(talk("pnj.fang"));
		TradeScreen shop = (TradeScreen) game.current();
		// Fang's shop opens as a merchant trade, not as the hero's inventory alone.
		assertTrue(shop.merchantMode);
		assertFalse(shop.inventoryOnly);
	}

	@Test
	public void shenJoinsForThirtyGoldUnlessTooPoorOrThePartyIsFull() throws Exception {
		CharacterState shen = (CharacterState) ResourceRegistry.getInstance().heroes.get("Shen");
		hero.gold = 29;
		// With 29 gold Shen refuses and stays out of the party. With 100 he joins for 30, leaving
		// 70, and is moved to x 192 on "4x4". He is then no longer listed among that map's NPCs.
		Vector pages = read(talk("pnj.shen"));
		assertEquals("Shen: You cannot pay me 30 gold.", pages.lastElement());
		assertFalse(shen.inParty);

		hero.gold = 100;
		pages = read(talk("pnj.shen"));
		assertEquals("Shen: Let us go!", pages.lastElement());
		assertEquals(70, hero.gold);
		assertTrue(shen.inParty);
		assertEquals("4x4", shen.npcMap);
		assertEquals(192, shen.npcX);
		assertFalse(ResourceRegistry.getInstance().findNpcsOnMap("4x4").contains(npc("pnj.shen")));

		// A second party member is put in the heroes table, after which recruiting Shen again is
		// refused as a full party without touching the gold.
		CharacterState other = new CharacterState();
		other.inParty = true;
		ResourceRegistry.getInstance().heroes.put("Other", other);
		assertEquals("Your party is already full.", dialogueAfter(GameDriver.run("recruter.shen")));
		assertEquals(70, hero.gold);
	}

	@Test
	public void meiTakesTheLetterForPotionsAndGoldAndSendsHerSonHome() throws Exception {
		ProfileDialog d = talk("pnj.mei");
		assertEquals("mei.1", d.questId);
		read(d);
		// Mei takes the Lettre and gives 20 gold (100 to 120), and the hero ends with four Potion
		// entries among his usable objects.
		assertEquals(120, hero.gold);
		assertFalse(hero.otherObjects.contains("Lettre"));
		int potions = 0;
		for (int i = 0; i < hero.usableObjects.size(); i++) {
			potions += "Potion".equals(hero.usableObjects.elementAt(i)) ? 1 : 0;
		}
		assertEquals(4, potions);
		assertEquals("mei.2", talk("pnj.mei").questId);

		// Shen is recruited directly, which the new game's 100 gold allows. Mei then offers mei.3,
		// which removes Shen from the party and puts his NPC back in "maison" at x 160.
		GameDriver.run("recruter.shen");
		d = talk("pnj.mei");
		assertEquals("mei.3", d.questId);
		assertEquals("Shen: Yes, mother. Farewell, Ye Chin.", read(d).lastElement());
		assertFalse(((CharacterState) ResourceRegistry.getInstance().heroes.get("Shen")).inParty);
		assertEquals("maison", npc("pnj.shen").mapName);
		assertEquals(160, npc("pnj.shen").x);
	}
}
