/*
 * From a new game on "3x4", key 49 (MIDP's 1 key) opens the pause menu, whose three entries carry
 * the translated labels. Fire opens MainMenu2, right then fire opens options that are not from the
 * extras menu, and the right soft key returns to the same pause menu object each time. A last
 * right soft key goes back to the map.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu (MainMenu), opened from the map. */
public class PauseMenuTest {

	@Test
	public void oneOpensThePauseMenuWhoseEntriesLeadToTheCharactersAndTheOptionsAndBack() throws Exception {
		GameDriver game = GameDriver.get();
		game.startOn("3x4", 128, 128);
		game.press(49);
		MainMenu pause = (MainMenu) game.current();
		String[] keys = { "menu.personnages", "menu.options", "menu.quitter" };
		for (int i = 0; i < 3; i++) {
			assertEquals(GameContext.translate(keys[i]), GameDriver.text(((SpriteEntry) pause.items.elementAt(i)).label));
		}

		game.press(KeyCanvas.fireKey);
		assertTrue(game.current() instanceof MainMenu2);
		game.frames(1);
		game.press(KeyCanvas.softRightKey);
		assertEquals(pause, game.current());

		game.frames(1);
		game.press(KeyCanvas.rightKey);
		game.press(KeyCanvas.fireKey);
		OptionsScreen options = (OptionsScreen) game.current();
		assertFalse(options.openedFromExtras);
		game.frames(1);
		game.press(KeyCanvas.softRightKey);
		assertEquals(pause, game.current());

		game.frames(1);
		game.press(KeyCanvas.softRightKey);
		assertTrue(game.current() instanceof GameplayScreen);
		game.frames(2);
		assertTrue(game.current() instanceof GameplayScreen); // the menu key is not acted on again
		// The hero still at x 128 shows that none of the keys pressed in the menus moved him on
		// the map.
		assertEquals(128, ResourceRegistry.getInstance().hero.x);
	}
}
