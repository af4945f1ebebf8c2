/*
 * Builds a MapLayers from TMX parse events. Each layer element creates a 16x16 TiledLayer over
 * "/TEXTURES.png" and files it by name, and the t elements that follow fill its cells in row-major
 * order. reset can add a filled back layer, and commit adds empty encounter and trigger layers
 * sized from the first back layer.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.game.TiledLayer;

/**
 * TMX map document parser.
 */
public final class TmxMapReader extends XmlParser2 {
	
	public MapLayers map;
	private TiledLayer currentLayer;
	private int cellIndex;
	
	public TmxMapReader(String mapName) {
		this.map = new MapLayers();
		this.map.name = mapName;
		this.cellIndex = 0;
		this.currentLayer = null;
	}
	
	public final boolean handleElement(String name, Hashtable attrs) {
		if ("tileset".equals(name)) {
			return true;
		}
		if ("image".equals(name)) {
			return true;
		}
		if ("layer".equals(name)) {
			String layerName = (String) attrs.get("name");
			// A layer with any name other than B, M, A or S is still filled cell by cell but is
			// kept in no map slot.
			TiledLayer layer = new TiledLayer(16, 16, ImageCache.loadImage("/TEXTURES.png", true), 16, 16);
			if ("B".equals(layerName)) {
				this.map.backLayers.append(layer);
			}
			else if (layerName.equals("M")) {
				this.map.frontLayers.append(layer);
			}
			else if (layerName.equals("A")) {
				this.map.overlayLayers.append(layer);
			}
			else if (layerName.equals("S")) {
				this.map.blockingTiles = layer;
			}
			this.currentLayer = layer;
			return true;
		}
		if ("data".equals(name)) {
			this.cellIndex = 0;
			return true;
		}
		if ("t".equals(name)) {
			TiledLayer layer = this.currentLayer;
			int columns = layer.getColumns();
			// With 16 columns, cell index 37 gives col 5 and row (37 - 5) / 16 = 2.
			int col = this.cellIndex % columns;
			int row = (this.cellIndex - col) / columns;
    		// The tile comes from attribute "g". A missing value makes parseInt throw
    		// NumberFormatException.
    		int tile = Integer.parseInt((String) attrs.get("g"));
    		layer.setCell(col, row, tile);
			++this.cellIndex;
			return true;
		}
		return true;
	}
	
	public final void reset() {
		// A name containing 'x', but not as its last character, gets an extra back layer
		// filled with tile 1.
		int separator = this.map.name.indexOf('x');
		if (separator != -1 && separator != this.map.name.length() - 1) {
			TiledLayer layer = new TiledLayer(16, 16, ImageCache.loadImage("/TEXTURES.png", true), 16, 16);
			layer.fillCells(0, 0, 16, 16, 1);
			this.map.backLayers.append(layer);
			this.currentLayer = layer;
		}
	}
	
	/**
	 * Needs at least one back layer. The encounter and trigger layers copy its size and cell size.
	 */
	public final void commit() {
		// getLayerAt(0) is the first back layer appended, which is the one reset adds when it adds
		// one.
		TiledLayer base = (TiledLayer) this.map.backLayers.getLayerAt(0);
		this.map.encounterTiles = new TiledLayer(base.getColumns(), base.getRows(), ImageCache.loadImage("/v.png", true), base.getCellWidth(), base.getCellHeight());
		this.map.triggerTiles = new TiledLayer(base.getColumns(), base.getRows(), ImageCache.loadImage("/v.png", true), base.getCellWidth(), base.getCellHeight());
	}
}
