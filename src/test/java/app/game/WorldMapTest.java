package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** The world map (MapScreen), opened from a grid map. */
public class WorldMapTest {

	private static Object field(Object screen, String name) throws Exception {
		Field field = MapScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}

	@Test
	public void softRightOpensTheWorldMapOnTheCurrentCellTheArrowsPanItAndThreeCloses() throws Exception {
		GameDriver game = GameDriver.get();
		game.startOn("4x4", 128, 128);
		game.press(KeyCanvas.softRightKey);
		MapScreen map = (MapScreen) game.current();
		assertEquals(4, map.column);
		assertEquals(4, map.row);
		// /m.png cell (c, r) is centred at (8 + 16 (c - 1), 8 + 16 (r - 3)), here (56, 24); the
		// cursor is at the centre of the 176 x 220 screen
		Position view = (Position) field(map, "viewOffset");
		assertEquals(88 - 56, view.x);
		assertEquals(110 - 24, view.y);
		assertEquals(new Position(88, 110), field(map, "cursor"));
		// a ring on the cell of 3x4, where the people met first stand
		assertTrue(((Vector) field(map, "spots")).contains(new Position(40, 24)));

		game.hold(KeyCanvas.rightKey, 5);
		view = (Position) field(map, "viewOffset");
		assertEquals(88 - 56 - 10, view.x);
		game.press(51);
		assertTrue(game.current() instanceof GameplayScreen);
		assertEquals("4x4", GameSession.getInstance().currentMap.name);
	}

	@Test
	public void aMapWithoutAGridNameHasNoWorldMap() throws Exception {
		GameDriver game = GameDriver.get();
		game.startOn("maison", 112, 112);
		game.press(KeyCanvas.softRightKey);
		game.frames(1);
		assertTrue(game.current() instanceof GameplayScreen);
	}
}
