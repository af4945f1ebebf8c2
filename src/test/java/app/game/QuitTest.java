package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quitting from the pause menu: the credits, then the exit with a save (its own JVM: the MIDlet ends). */
public class QuitTest {

	@Test
	public void quitShowsTheCreditsThenAKeySavesTheGameAndTheOptionsAndEndsTheMidlet() throws Exception {
		GameDriver game = GameDriver.get();
		game.startOn("4x4", 100, 120);
		ResourceRegistry.getInstance().hero.gold = 77;
		SoundSettings settings = GameContext.getInstance().soundSettings;
		boolean vibration = !settings.vibrationEnabled; // changed in play, after the map load saved
		settings.vibrationEnabled = vibration;
		game.press(KeyCanvas.softLeftKey);
		game.press(KeyCanvas.leftKey); // wraps to the last entry, menu.quitter
		game.press(KeyCanvas.fireKey);
		assertTrue(game.current() instanceof CreditsScreen);
		game.frames(1);
		assertNotNull(MIDletBridge.getMIDletContext(game.midlet));
		game.press(KeyCanvas.fireKey);
		assertNull(MIDletBridge.getMIDletContext(game.midlet));

		XmlWriter saved = DataLoader.loadXmlFromRecord("rmspropheros");
		assertEquals("4x4", saved.getAttribute("3"));
		assertEquals("100", saved.getAttribute("4"));
		assertEquals("120", saved.getAttribute("5"));
		assertEquals("77", saved.getAttribute("78"));
		settings.vibrationEnabled = !vibration;
		DataLoader.loadOptions();
		assertEquals(vibration, settings.vibrationEnabled);
	}
}
