/*
 * Drives the emulated MIDlet from its splash screen to the title menu and checks the menu's three
 * labels after translation through GameDriver.text. It then calls startApp a second time, as a
 * resume would, and checks that the display still shows the same canvas and that the JVM holds
 * exactly one RepaintThread.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void aKeyTakesTheSplashToTheTitleMenuWithItsThreeTranslatedEntries() throws Exception {
		GameDriver game = GameDriver.get();
		assertTrue(game.current() instanceof SplashScreen);
		game.press(KeyCanvas.fireKey);
		game.frames(1);
		assertTrue(game.current() instanceof MainMenuScreen3);
		MainMenuScreen3 title = (MainMenuScreen3) game.current();
		assertEquals(3, title.items.size());
		String[] labels = { "Play", "Extras", "Quit" };
		for (int i = 0; i < 3; i++) {
			assertEquals(labels[i], GameDriver.text(((SpriteEntry) title.items.elementAt(i)).label));
		}
		((Tsin) game.midlet).startApp(); // a resume after a pause keeps the canvas and its one repaint thread
		assertSame(game.canvas, javax.microedition.lcdui.Display.getDisplay(game.midlet).getCurrent());
		int threads = 0;
		// Every live thread in the JVM is counted, so a second RepaintThread started by the extra
		// startApp would make the count two.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			threads += thread instanceof RepaintThread ? 1 : 0;
		}
		assertEquals(1, threads);
	}
}
