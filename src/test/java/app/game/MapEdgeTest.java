/*
 * Checks, on the shared GameDriver, that walking across a map edge swaps the current map, moves
 * the hero to the opposite side, marks encounter cells and writes the save. It also checks that
 * door cells move the hero between maps. Each test places the hero with startOn, so his map and
 * position come from the test itself. The emulator and the in-memory record stores still persist
 * for the whole JVM.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking off a map edge (GameplayScreen, GameSession, MapGraph), and through the doors. */
public class MapEdgeTest {

	/**
	 * The record stores that a save writes. Each is emptied before the crossing, so a non-empty
	 * record afterwards can only come from that crossing.
	 */
	private static final String[] RECORDS = { "rmspropheros", "rmspnj1", "rmspnj2", "rmspnj3", "rmsheross1",
			"rmsheross2", "rmsdlgjoues", "rmstchjoues", "rmsoptions" };

	@Test
	public void walkingOffAnEdgeLoadsTheNeighbourWithTheHeroOnTheOppositeSideScattersEncountersAndSaves()
			throws Exception {
		GameDriver game = GameDriver.get();
		game.startOn("3x4", 236, 128);
		for (int i = 0; i < RECORDS.length; i++) {
			// An empty byte array leaves each record at length 0, so the length > 0 checks below
			// only pass if the edge crossing saved every store.
			RecordStorage.saveRecord(RECORDS[i], new byte[0]);
		}
		CharacterState hero = ResourceRegistry.getInstance().hero;
		game.hold(KeyCanvas.rightKey, 2); // 240 is still inside, 244 crosses
		MapLayers map = GameSession.getInstance().currentMap;
		assertEquals("4x4", map.name);
		assertEquals("4x4", hero.mapName);
		// The hero enters the neighbour at x 0 with y kept at 128. Walking back left from 0 puts
		// him at 240 on "3x4", the last position still inside that map.
		assertEquals(0, hero.x);
		assertEquals(128, hero.y);
		int encounters = 0;
		// Scans the 16 x 16 cells of the new map. A value of 1 in the encounter layer marks an
		// encounter cell, and each such cell must hold 0 in the blocking layer, so encounters
		// never land on a blocked tile.
		for (int col = 0; col < 16; col++) {
			for (int row = 0; row < 16; row++) {
				if (map.encounterTiles.getCell(col, row) == 1) {
					encounters++;
					assertEquals(0, map.blockingTiles.getCell(col, row));
				}
			}
		}
		assertTrue(encounters >= 1 && encounters <= 4); // qin.mpg: 4 cells, picked at random
		for (int i = 0; i < RECORDS.length; i++) {
			assertTrue(RECORDS[i], RecordStorage.loadRecord(RECORDS[i]).length > 0);
		}
		// The hero's save record stores the map name, x and y as the string attributes "3", "4"
		// and "5".
		XmlWriter saved = DataLoader.loadXmlFromRecord("rmspropheros");
		assertEquals("4x4", saved.getAttribute("3"));
		assertEquals("0", saved.getAttribute("4"));
		assertEquals("128", saved.getAttribute("5"));

		game.hold(KeyCanvas.leftKey, 1);
		assertEquals("3x4", GameSession.getInstance().currentMap.name);
		assertEquals(240, hero.x);
		// The return crossing saves again, so the record follows the hero back to x 240.
		assertEquals("240", DataLoader.loadXmlFromRecord("rmspropheros").getAttribute("4"));
	}

	@Test
	public void theHouseIsReachedThroughItsDoorAndLeftThroughAnother() throws Exception {
		GameDriver game = GameDriver.get();
		// Door cells send the hero to fixed coordinates on the target map rather than where he
		// stepped on. Entering the house puts him at (112, 192), and the other door returns him to
		// (48, 80) on "3x4".
		game.startOn("3x4", 48, 84);
		CharacterState hero = ResourceRegistry.getInstance().hero;
		game.hold(KeyCanvas.upKey, 2); // onto the door cell (3, 4)
		assertEquals("maison", GameSession.getInstance().currentMap.name);
		assertEquals(112, hero.x);
		assertEquals(192, hero.y);
		game.hold(KeyCanvas.downKey, 6); // onto the door cell (7, 14)
		assertEquals("3x4", GameSession.getInstance().currentMap.name);
		assertEquals(48, hero.x);
		assertEquals(80, hero.y);
	}
}
