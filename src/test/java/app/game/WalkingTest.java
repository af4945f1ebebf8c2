package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Walking on the map (GameplayScreen): steps, the blocking layer, the camera and the NPCs. */
public class WalkingTest {

	private static CharacterState hero() {
		return ResourceRegistry.getInstance().hero;
	}

	private static int colourOf(String image) throws Exception {
		int[] rgb = new int[1];
		Image.createImage(image).getRGB(rgb, 0, 1, 8, 8, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void arrowsMoveTheHeroFourPixelsAFrameAndOnlyTheBlockingLayerStopsHim() throws Exception {
		GameDriver game = GameDriver.get();
		game.startOn("3x4", 128, 184);
		game.hold(KeyCanvas.rightKey, 3);
		assertEquals(140, hero().x);
		game.hold(KeyCanvas.rightKey, 10); // the rock at cells (10..11, 10..11) stops him flush against it
		assertEquals(144, hero().x);
		game.hold(KeyCanvas.leftKey, 40); // the wall of column 0
		assertEquals(16, hero().x);
		assertEquals(184, hero().y);

		hero().x = 200;
		hero().y = 128;
		game.hold(KeyCanvas.upKey, 40); // under the overlay cells (12..13, 4) up to the wall of row 0
		assertEquals(16, hero().y);
	}

	@Test
	public void theCameraFollowsTheHeroWithinTheMap() throws Exception {
		GameDriver game = GameDriver.get();
		int heroColour = colourOf("/h.png");
		game.startOn("3x4", 128, 128);
		assertEquals(heroColour, game.pixel(88 + 8, 110 + 8)); // centred: the camera at (40, 18)
		hero().x = 16;
		hero().y = 16;
		game.frames(1);
		assertEquals(heroColour, game.pixel(16 + 8, 16 + 8)); // clamped to (0, 0)
		hero().x = 224;
		hero().y = 224;
		game.frames(1);
		assertEquals(heroColour, game.pixel(144 + 8, 188 + 8)); // clamped to (256 - 176, 256 - 220)
	}

	@Test
	public void npcsStandWhereQinPnjPutsThem() throws Exception {
		GameDriver game = GameDriver.get();
		game.startOn("4x4", 128, 128);
		Field field = GameplayScreen.class.getDeclaredField("npcSprites");
		field.setAccessible(true);
		Vector npcs = (Vector) field.get(game.current());
		assertEquals(3, npcs.size());
		String seen = "|";
		for (int i = 0; i < 3; i++) {
			CharacterSprite npc = (CharacterSprite) npcs.elementAt(i);
			seen += npc.npc.id + " " + npc.getX() + "," + npc.getY() + "|";
		}
		assertTrue(seen, seen.indexOf("|Fang 64,48|") >= 0);
		assertTrue(seen, seen.indexOf("|Bandit chief 176,96|") >= 0);
		assertTrue(seen, seen.indexOf("|Shen 192,192|") >= 0);
		// on screen (camera at (40, 18)), Shen's frame is drawn at (152, 174)
		assertEquals(colourOf("/e.png"), game.pixel(152 + 8, 174 + 8));
	}

	@Test
	public void aTriggerCellFlushWithTheRightEdgeIsFoundAndCleared() throws Exception {
		GameDriver game = GameDriver.get();
		game.startOn("3x4", 236, 128);
		MapLayers map = GameSession.getInstance().currentMap;
		map.triggerTiles.setCell(15, 8, 1);
		// at x 240 the probes at x + 16 reach pixel 256, which MapLayers.toCell keeps in cell 15
		game.hold(KeyCanvas.rightKey, 1);
		assertEquals(0, map.triggerTiles.getCell(15, 8));
		assertEquals(236, hero().x);
		assertTrue(game.current() instanceof GameplayScreen);
	}
}
