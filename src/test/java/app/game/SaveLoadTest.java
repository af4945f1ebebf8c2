package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/** Saving (SaveManager, XmlWriter, RecordStorage) and continuing from the play menu (LoadingTask). */
public class SaveLoadTest {

	@Test
	public void continueBringsBackTheSavedMapPositionGoldPartyNpcsDialoguesSeenAndTriggerCellsUsed() throws Exception {
		GameDriver game = GameDriver.get();
		game.startOn("3x4", 128, 128);
		game.hold(KeyCanvas.upKey, 5); // onto the sign cell (8, 6), shown once only
		assertTrue(game.current() instanceof ScrollTextScreen);
		game.frames(1);
		game.press(KeyCanvas.fireKey);

		ResourceRegistry registry = ResourceRegistry.getInstance();
		CharacterState hero = registry.hero;
		hero.x = 200;
		hero.y = 150;
		hero.gold = 42;
		hero.taos.setValue("OEILDUFAUCON", 1);
		((CharacterState) registry.heroes.get("Shen")).inParty = true;
		Condition bandit = (Condition) registry.npcs.get("pnj.bandit");
		bandit.x = 224;
		bandit.y = 32;
		bandit.id = "Chef \"Hu\" & L\u00fc <3>"; // quotes, entities and a character above ASCII
		QuestManager.getInstance().playedQuests.push("band.2");
		SaveManager.save();
		javax.microedition.rms.RecordStore.deleteRecordStore("rmsoptions"); // refused while a save leaves it open

		game.freshStart();
		game.show(5, new Hashtable());
		game.press(KeyCanvas.fireKey); // menu.charger, listed first
		game.frames(20);
		assertTrue(game.current() instanceof GameplayScreen);
		hero = registry.hero;
		assertEquals("3x4", GameSession.getInstance().currentMap.name);
		assertEquals(200, hero.x);
		assertEquals(150, hero.y);
		assertEquals(42, hero.gold);
		assertEquals(1, hero.taos.getValue("OEILDUFAUCON"));
		assertTrue(((CharacterState) registry.heroes.get("Shen")).inParty);
		bandit = (Condition) registry.npcs.get("pnj.bandit");
		assertEquals("4x4", bandit.mapName);
		assertEquals(224, bandit.x);
		assertEquals(32, bandit.y);
		assertEquals("Chef \"Hu\" & L\u00fc <3>", bandit.id);
		assertTrue(QuestManager.getInstance().playedQuests.contains("band.2"));
		MapLayers map = GameSession.getInstance().currentMap;
		assertEquals(0, map.triggerTiles.getCell(8, 6)); // the sign, used, is not marked again
		assertEquals(1, map.triggerTiles.getCell(3, 4)); // the door, a visible cell, always is
	}
}
