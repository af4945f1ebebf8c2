package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quitting from the pause menu: a key in the credits saves the game and the emulator ends the MIDlet. */
public class CreditsTest {

	@Test
	public void aKeyInTheCreditsSavesTheOptionsSetInPlayAndTheEmulatorEndsTheMidlet() throws Exception {
		GameDriver game = GameDriver.get();
		// a new game: the in-memory record stores hold no save, so the play menu offers only "new"
		game.show(5, new Hashtable());
		game.press(KeyCanvas.fireKey);
		for (int i = 0; i < 100 && !(game.current() instanceof ScrollTextScreen); i++) {
			game.frames(1);
		}
		game.frames(1);
		game.press(KeyCanvas.fireKey);
		assertTrue(game.current() instanceof GameplayScreen);
		SoundSettings settings = GameContext.getInstance().statDefinitions;
		boolean vibration = settings.soundEnabled;
		// pause menu, options, vibration toggled, back to the pause menu, quit
		game.press(KeyCanvas.softLeftKey);
		game.press(KeyCanvas.rightKey);
		game.press(KeyCanvas.fireKey);
		game.press(KeyCanvas.rightKey);
		game.press(KeyCanvas.fireKey);
		game.press(51);
		assertTrue(game.current() instanceof MainMenu);
		game.press(KeyCanvas.leftKey);
		game.press(KeyCanvas.fireKey);
		assertTrue(game.current() instanceof CreditsScreen);
		// so far the record holds what the map load saved
		assertEquals(String.valueOf(vibration), DataLoader.loadXmlFromBytes("rmsoptions").getAttribute("6C"));
		assertNotNull(MIDletBridge.getMIDletContext(game.midlet));
		game.press(KeyCanvas.fireKey);
		assertNull(MIDletBridge.getMIDletContext(game.midlet));
		// the next start reads the record written by destroyApp
		settings.soundEnabled = vibration;
		DataLoader.loadOptions();
		assertEquals(!vibration, settings.soundEnabled);
	}
}
