package app.game;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.game.TiledLayer;

/**
 * Data store for the map and quest data.
 */
public final class GameSession {

	private static GameSession instance;
	public MapGraph worldMap;
	public MapLayers currentMap;
	public Stack visitedCells;

	private GameSession() {
		this.visitedCells = new Stack();
	}
	
	public static GameSession getInstance() {
		if (instance == null) {
			instance = new GameSession();
		}
		return instance;
	}
	
	public final String getMapToLeft() {
		return this.worldMap.mapLeftOf(this.currentMap.name);
	}
	
	public final String getMapToRight() {
		return this.worldMap.mapRightOf(this.currentMap.name);
	}
	
	public final String getMapAbove() {
		return this.worldMap.mapAbove(this.currentMap.name);
	}
	
	public final String getMapBelow() {
		return this.worldMap.mapBelow(this.currentMap.name);
	}

	public final void loadMap(String mapName, boolean scatter) {
		// A reload happens only for a different map name, so the same map keeps its layers and any
		// cell changes.
		if (currentMap == null || !mapName.equals(currentMap.name)) {
			currentMap = DataLoader.loadMap(mapName);
		}
		if (scatter) {
			MapLayers map = this.currentMap;
			TiledLayer encounters = map.encounterTiles;
			TiledLayer blocking = map.blockingTiles;
			// Every encounter cell is cleared before new ones are scattered.
			for (int col = 0 ; col < encounters.getColumns() ; ++col) {
				for (int row = 0 ; row < encounters.getRows() ; ++row) {
					encounters.setCell(col, row, 0);
				}
			}
			ListState settings = (ListState) this.worldMap.battleSettings.get(map.name);
			// The +1 keeps the first column and row out of the random choice.
			int x = RandomUtil.nextBounded(encounters.getColumns() - 2) + 1;
			int y = RandomUtil.nextBounded(encounters.getRows() - 2) + 1;
			// Places settings.encounterCellCount cells. The retry loop ends only when it finds a
			// blocking cell of 0, so the map needs such cells.
			for (int placed = 0 ; placed < settings.encounterCellCount ; ++placed) {
				// pick random interior cells until one is free on the blocking layer
				while (blocking != null && blocking.getCell(x, y) != 0) {
					x = RandomUtil.nextBounded(encounters.getColumns() - 2) + 1;
					y = RandomUtil.nextBounded(encounters.getRows() - 2) + 1;
				}
				encounters.setCell(x, y, 1);
				x = RandomUtil.nextBounded(encounters.getColumns() - 2) + 1;
				y = RandomUtil.nextBounded(encounters.getRows() - 2) + 1;
			}
		}
		MapLayers current = this.currentMap;
		TiledLayer triggers = current.triggerTiles;
		String regionName = current.name;
		Vector cells = this.worldMap.getTriggerCells(regionName);
		for (int k = 0 ; k < cells.size() ; ++k) {
			SelectionState cell = (SelectionState) cells.elementAt(k);
			int cellX = cell.tileX;
			int cellY = cell.tileY;
			GridKey key = new GridKey();
			key.tileX = cellX;
			key.tileY = cellY;
			key.name = regionName;
			// A repeatable cell is always marked. Otherwise a cell is marked only if it is not in
			// visitedCells, compared with GridKey.equals through Stack.contains.
			if (cell.repeatable || (this.visitedCells == null || !this.visitedCells.contains(key))) {
				triggers.setCell(cellX, cellY, 1);
			}
		}
		System.gc();
		// Every map load ends with a save.
		SaveManager.save();
	}
}
