package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quit in the title menu: the credits scroll over the logo and their end ends the MIDlet. */
public class CreditsEndTest {

	@Test
	public void theCreditsScrollTheirTextsOverTheLogoAndTheirEndEndsTheMidlet() throws Exception {
		GameDriver game = GameDriver.get();
		game.press(KeyCanvas.fireKey);
		game.frames(1);
		game.press(KeyCanvas.leftKey);
		game.press(KeyCanvas.fireKey);
		CreditsScreen credits = (CreditsScreen) game.current();
		WidgetList layout = (WidgetList) MenusTest.field(credits, "layout");
		Vector blocks = (Vector) MenusTest.field(layout, "widgets");
		String[] keys = { "credits", "cre.titre.tkm2", "cre.nom.tkm1", "cre.nom.tkm2", "cre.titre.tkm3", "cre.nom.tkm3",
				"cre.titre.graph", "cre.nom.graph1", "cre.nom.graph2", "cre.titre.mus", "cre.nom.mus", "cre.titre.trad",
				"cre.nom.trad1" };
		for (int i = 0; i < keys.length; i++) {
			assertTrue(!GameContext.translate(keys[i]).equals(keys[i]));
			assertEquals(GameContext.translate(keys[i]), GameDriver.text((TextBlock) blocks.elementAt(i)));
		}
		// /l.png (120 x 60, centred) shows, and the first lines are drawn over it
		int logo = 0;
		int text = 0;
		for (int y = 80; y < 140; y++) {
			for (int x = 28; x < 148; x++) {
				logo += game.pixel(x, y) == 0xa01e22 ? 1 : 0;
				text += game.pixel(x, y) == 0xffffff ? 1 : 0;
			}
		}
		assertTrue(logo > 0 && text > 0);
		// the text starts at half the screen height (110) and leaves once it has all scrolled by
		int scrolled = 110 - ((Integer) MenusTest.field(credits, "scrollY")).intValue();
		game.frames(1);
		assertEquals(scrolled + 1, 110 - ((Integer) MenusTest.field(credits, "scrollY")).intValue());
		game.frames(layout.getTotalHeight() - scrolled - 2);
		assertNotNull(MIDletBridge.getMIDletContext(game.midlet));
		game.frames(1);
		assertNull(MIDletBridge.getMIDletContext(game.midlet));
	}
}
