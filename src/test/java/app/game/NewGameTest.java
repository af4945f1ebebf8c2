/*
 * Tests the play menu shown by code 5. With no record in "rmspropheros" it offers only "New game".
 * Once SaveManager.save has written one, it lists "Continue" first and asks for confirmation
 * before starting over. The chosen new game loads one step per paint, then shows the intro
 * ScrollTextScreen, and a key press leads to the map.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The play menu (MainMenuScreen): a new game, and the confirmation asked when a save exists. */
public class NewGameTest {

	private static String label(MainMenuScreen menu, int index) throws Exception {
		return GameDriver.text(((SpriteEntry) menu.items.elementAt(index)).label);
	}

	@Test
	public void newGameLoadsWithASixteenStepBarThenShowsTheIntroAndAKeyLeadsToTheMap() throws Exception {
		GameDriver game = GameDriver.get();
		game.freshStart();
		// Deleting every record of "rmspropheros" is what makes the menu see no save; other record
		// stores are left as they are.
		RecordStore store = RecordStore.openRecordStore("rmspropheros", true);
		for (RecordEnumeration e = store.enumerateRecords(null, null, false); e.hasNextElement();) {
			store.deleteRecord(e.nextRecordId());
		}
		store.closeRecordStore();
		game.show(5, new Hashtable());
		MainMenuScreen menu = (MainMenuScreen) game.current();
		assertEquals(1, menu.items.size());
		assertEquals("New game", label(menu, 0));

		game.press(KeyCanvas.fireKey);
		// The fire press already painted twice, after the press and after the release. Each
		// further frame is one paint, so 16 loading steps plus the leaving paint give 17. At paint
		// 8 the bar is about 8/16 of 170 px, roughly 85 px from x 3. That makes x 40 filled and x
		// 130 still empty.
		int paints = 2;
		boolean halfBar = false;
		while (game.current() == menu) {
			game.frames(1);
			paints++;
			if (paints == 8) {
				// 8 steps done: the bar (3 px in, 170 px at most, colour 0x901e22) is half full
				halfBar = game.pixel(40, 210) == 0x901e22 && game.pixel(130, 210) != 0x901e22;
			}
		}
		assertTrue(halfBar);
		assertEquals(17, paints); // 16 loading steps, then the paint that leaves
		ScrollTextScreen intro = (ScrollTextScreen) game.current();
		assertEquals(GameContext.translate("texte.intro"), intro.text);
		assertFalse(intro.finished);

		game.frames(1);
		game.press(KeyCanvas.fireKey);
		assertTrue(game.current() instanceof GameplayScreen);
		CharacterState hero = ResourceRegistry.getInstance().hero;
		// A new game always starts Ye Chin on "3x4" at (128, 128) with 100 gold.
		assertEquals("Ye Chin", hero.id);
		assertEquals("3x4", GameSession.getInstance().currentMap.name);
		assertEquals(128, hero.x);
		assertEquals(128, hero.y);
		assertEquals(100, hero.gold);
	}

	@Test
	public void withASaveContinueComesFirstAndNewGameAsksConfirmationFirst() throws Exception {
		GameDriver game = GameDriver.get();
		game.newGame();
		SaveManager.save();
		game.show(5, new Hashtable());
		MainMenuScreen menu = (MainMenuScreen) game.current();
		assertEquals(2, menu.items.size());
		assertEquals("Continue", label(menu, 0));
		assertEquals("New game", label(menu, 1));

		Field confirming = MainMenuScreen.class.getDeclaredField("confirming");
		confirming.setAccessible(true);
		// Right selects "New game" at index 1, and fire asks for confirmation instead of loading.
		game.press(KeyCanvas.rightKey);
		game.press(KeyCanvas.fireKey);
		game.frames(5);
		assertTrue(confirming.getBoolean(menu));
		game.press(KeyCanvas.leftKey); // left cancels
		assertFalse(confirming.getBoolean(menu));
		assertEquals(1, menu.selectedIndex);

		// The cancel left the selection on 1, so the first fire asks again and the second
		// confirms. Twenty frames cover the 16 loading steps and the paint that leaves the menu.
		game.press(KeyCanvas.fireKey);
		game.press(KeyCanvas.fireKey); // confirmed: the new game loads
		game.frames(20);
		assertEquals(GameContext.translate("texte.intro"), ((ScrollTextScreen) game.current()).text);
	}
}
