package app.game;

import java.util.Vector;

/**
 * A map's battle settings, kept in MapGraph.battleSettings under the map name.
 */
public final class ListState {
	/** Encounter cells scattered on the map ("1B"). */
	public int encounterCellCount;
	/** Obstacles on the battle board ("1C"). */
	public int obstacleCount;
	/** Keys of the monster groups met on the map. */
	public Vector monsterKeys = new Vector();
}
