/*
 * Drives the real menu screens on the shared GameDriver, reading private state through field and
 * checking painted pixels against the colours of the images. Screens are entered with setScreen or
 * with show and a screen code: 3 is the title menu, 6 the extras menu, 7 the instructions and 2
 * the options. The key codes 49 and 51 are MIDP's 1 and 3 keys. The canvas lives for the whole
 * JVM, so a test ending in the title menu presses fire once more to leave it.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** The splash, the title menu, the extras menu, the instructions and the options. */
public class MenusTest {

	/**
	 * getDeclaredField looks only at the owner's own class, so a field inherited from a superclass
	 * throws NoSuchFieldException here instead of being found.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Builds the one-entry data a screen code is shown with. For the options, "c" set to TRUE
	 * makes them go back to the extras menu, and FALSE to the pause menu, as the two options tests
	 * assert.
	 */
	static Hashtable data(String key, Object value) {
		Hashtable data = new Hashtable();
		data.put(key, value);
		return data;
	}

	@Test
	public void theSplashShowsTheLogoAndCopyrightUntilItsCountEndsInTheTitleMenu() throws Exception {
		GameDriver game = GameDriver.get();
		// SplashScreen takes the height before the width.
		game.setScreen(new SplashScreen(game.canvas.getHeight(), game.canvas.getWidth()));
		game.frames(1);
		assertEquals(0xa01e22, game.pixel(88, 110)); // /l.png in the middle of the 176 x 220 screen
		assertEquals("\u00a92008 All Rights Reserved", GameDriver.text((TextBlock) field(game.current(), "copyrightLabel")));
		// After 1 + 499 = 500 paints the splash still shows. The 501st paint leaves it for the
		// title menu.
		game.frames(499);
		assertTrue(game.current() instanceof SplashScreen);
		game.frames(1);
		assertTrue(game.current() instanceof MainMenuScreen3);
		game.frames(1);
		game.press(KeyCanvas.fireKey); // leaves the title menu by its play entry, which clears its entries
	}

	@Test
	public void theTitleMenuWrapsAroundAndOpensThePlayAndExtrasMenus() throws Exception {
		GameDriver game = GameDriver.get();
		game.show(3, new Hashtable());
		MainMenuScreen3 title = (MainMenuScreen3) game.current();
		// The banner's colour at the top centre, with black (0) beside it at (10, 10), shows the
		// banner is drawn only in the middle.
		assertEquals(0x901e22, game.pixel(88, 10)); // the /t.png banner, 128 x 20 at the top centre
		assertEquals(0, game.pixel(10, 10));
		// Left from entry 0 wraps round to index 2, the last of the three entries, and right from
		// 2 wraps back to 0.
		game.press(KeyCanvas.leftKey);
		assertEquals(2, title.selectedIndex);
		game.press(KeyCanvas.rightKey);
		assertEquals(0, title.selectedIndex);
		game.press(KeyCanvas.fireKey);
		assertTrue(game.current() instanceof MainMenuScreen);
		// The track name is cleared so the next check proves that returning to the title menu
		// starts "/c.midi" again.
		GameContext.getInstance().musicPlayer.trackName = null;
		game.press(KeyCanvas.softRightKey);
		assertSame(title, game.current());
		assertEquals("/c.midi", GameContext.getInstance().musicPlayer.trackName);
		assertEquals(3, title.items.size());
		game.press(KeyCanvas.rightKey);
		// Key 49 acts on the selected entry 1, which opens the extras menu (TitleScreen).
		game.press(49);
		assertTrue(game.current() instanceof TitleScreen);
	}

	@Test
	public void theExtrasMenuOpensTheInstructionsAndTheOptionsAndGoesBackToTheTitleMenu() throws Exception {
		GameDriver game = GameDriver.get();
		game.show(6, new Hashtable());
		game.press(KeyCanvas.fireKey);
		assertTrue(game.current() instanceof InstructionsScreen);
		// Key 51 leaves the instructions for the extras menu, whose entry 1 the left soft key then
		// opens as the options.
		game.press(51);
		TitleScreen extras = (TitleScreen) game.current();
		game.press(KeyCanvas.leftKey);
		assertEquals(1, extras.selectedIndex);
		game.press(KeyCanvas.softLeftKey);
		assertTrue(((OptionsScreen) game.current()).openedFromExtras);
		game.press(KeyCanvas.softRightKey);
		assertSame(extras, game.current());
		game.press(51);
		assertTrue(game.current() instanceof MainMenuScreen3);
		game.frames(1);
		game.press(KeyCanvas.fireKey); // leaves the title menu by its play entry, which clears its entries
	}

	/** True when the scroll arrow's triangle fills the row y across the middle of the screen. */
	static boolean arrow(GameDriver game, int y) {
		// Every pixel from x 84 to 92 on the row must be the arrow's grey for the arrow to count
		// as drawn.
		for (int x = 84; x <= 92; x++) {
			if (game.pixel(x, y) != 0xcccccc) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void theInstructionsShowTheirTextsAndScrollWithArrowsOnlyWhileThereIsMore() throws Exception {
		GameDriver game = GameDriver.get();
		game.show(7, new Hashtable());
		InstructionsScreen instructions = (InstructionsScreen) game.current();
		Vector blocks = (Vector) field(field(instructions, "layout"), "widgets");
		String[] keys = { "inst.but", "inst.but.desc", "inst.controls", "inst.controls.desc", "inst.exp", "inst.exp.desc",
				"inst.manuel", "inst.manuel.desc" };
		for (int i = 0; i < keys.length; i++) {
			String text = GameContext.translate(keys[i]);
			assertFalse(text.equals(keys[i]));
			assertEquals(text, GameDriver.text((TextBlock) blocks.elementAt(i)).replace("\n", ""));
		}
		// the up arrow sits under the 20 px menu band, the down arrow in the bottom 10 px
		assertFalse(arrow(game, 27));
		assertTrue(arrow(game, 212));
		game.press(KeyCanvas.downKey);
		// The offset starts at 30, and each press moves it by 10: down lowers it (30 to 20), up
		// raises it. Down stops once the offset plus the layout height is at most 220. Up stops
		// back at 30, and only then does the up arrow disappear.
		assertEquals(20, field(instructions, "scrollOffset"));
		assertTrue(arrow(game, 27));
		game.hold(KeyCanvas.downKey, 100);
		int end = ((Integer) field(instructions, "scrollOffset")).intValue();
		assertTrue(end + ((WidgetList) field(instructions, "layout")).getTotalHeight() <= 220);
		assertTrue(arrow(game, 27));
		assertFalse(arrow(game, 212));
		game.press(KeyCanvas.upKey);
		assertEquals(end + 10, field(instructions, "scrollOffset"));
		game.hold(KeyCanvas.upKey, 100);
		assertEquals(30, field(instructions, "scrollOffset"));
		assertFalse(arrow(game, 27));
		assertTrue(arrow(game, 212));
		game.press(KeyCanvas.softRightKey);
		assertTrue(game.current() instanceof TitleScreen);
	}

	/** Checks an options entry's label and the /i.png frame of its icon. */
	static void assertEntry(OptionsScreen options, int index, String label, int frame) throws Exception {
		SpriteEntry entry = (SpriteEntry) options.items.elementAt(index);
		assertEquals(label, GameDriver.text(entry.label));
		// Sprite.getFrame returns a position in the frame sequence, so the private sequence array
		// maps it to the /i.png frame actually shown.
		Field sequence = Sprite.class.getDeclaredField("sequence");
		sequence.setAccessible(true);
		assertEquals(frame, ((int[]) sequence.get(entry.sprite))[entry.sprite.getFrame()]);
	}

	@Test
	public void theOptionsToggleTheMusicAndTheVibrationWithTheirLabelsAndIcons() throws Exception {
		GameDriver game = GameDriver.get();
		game.show(2, data("c", Boolean.TRUE));
		OptionsScreen options = (OptionsScreen) game.current();
		SoundSettings settings = GameContext.getInstance().soundSettings;
		// The settings are shared by every test, so the test starts from their current values; two
		// toggles bring each setting back to where it began.
		boolean music = settings.musicEnabled;
		boolean vibration = settings.vibrationEnabled;
		GameContext.getInstance().musicPlayer.trackName = null;
		for (int i = 0; i < 2; i++) {
			game.press(KeyCanvas.fireKey);
			music = !music;
			assertEquals(music, settings.musicEnabled);
			assertEntry(options, 0, music ? "Music ON" : "Music OFF", music ? 4 : 5);
			assertEntry(options, 1, vibration ? "Vibration ON" : "Vibration OFF", vibration ? 6 : 7);
		}
		// Whatever the start value, one of the two toggles turned music on, and that started the
		// title track.
		assertEquals("/c.midi", GameContext.getInstance().musicPlayer.trackName);
		game.press(KeyCanvas.rightKey);
		for (int i = 0; i < 2; i++) {
			// In the options, key 49 toggles the selected entry, here the vibration entry reached
			// by pressing right.
			game.press(49);
			vibration = !vibration;
			assertEquals(vibration, settings.vibrationEnabled);
			assertEntry(options, 1, vibration ? "Vibration ON" : "Vibration OFF", vibration ? 6 : 7);
			assertEntry(options, 0, music ? "Music ON" : "Music OFF", music ? 4 : 5);
		}
		game.press(51);
		assertTrue(game.current() instanceof TitleScreen);
	}

	@Test
	public void optionsOpenedFromThePauseMenuTurnTheMapMusicOnAndGoBackToThePauseMenu() throws Exception {
		GameDriver game = GameDriver.get();
		// With "c" false the options belong to the pause menu. One of the two fire toggles turns
		// music on and starts the map track "/b.midi", and the right soft key goes back to
		// MainMenu.
		game.show(2, data("c", Boolean.FALSE));
		GameContext.getInstance().musicPlayer.trackName = null;
		game.press(KeyCanvas.fireKey);
		game.press(KeyCanvas.fireKey);
		assertEquals("/b.midi", GameContext.getInstance().musicPlayer.trackName);
		game.press(KeyCanvas.softRightKey);
		assertTrue(game.current() instanceof MainMenu);
	}
}
