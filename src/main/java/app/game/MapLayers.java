package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A map parsed from its .tmx file by TmxMapReader: 16 by 16 cells of 16 pixels. The back and
 * front layers are drawn under the characters, the overlay layers over the player. The blocking
 * layer (S) only blocks and is never drawn; the random-encounter and trigger marks
 * are found by collision and are not drawn either.
 */
public final class MapLayers {

	public String name;
	public LayerManager backLayers;
	public LayerManager frontLayers;
	public LayerManager overlayLayers;
	public TiledLayer blockingTiles;
	public TiledLayer encounterTiles;
	public TiledLayer triggerTiles;

	public MapLayers() {
		this.backLayers = new LayerManager();
		this.frontLayers = new LayerManager();
		this.overlayLayers = new LayerManager();
	}

	/**
	 * Draws the back layers, then the front layers, each from index 0 upward.
	 */
	public final void paintLayers(Graphics g) {
		paintLayer(g, this.backLayers);
		paintLayer(g, this.frontLayers);
	}

	/**
	 * Index 0 is drawn first, so the later layers cover it (LayerManager.paint draws the other
	 * way round).
	 */
	public static void paintLayer(Graphics g, LayerManager layers) {
		for (int i = 0 ; i < layers.getSize() ; ++i) {
			layers.getLayerAt(i).paint(g);
		}
	}

	/**
	 * A map without a blocking layer blocks nothing.
	 */
	public final boolean collidesWithWall(Sprite sprite) {
		return this.blockingTiles != null && sprite.collidesWith(this.blockingTiles, false);
	}

	/**
	 * Converts a pixel position to a cell index, for x or y, kept within the 16 cells so a
	 * sprite flush with the right or bottom edge still gives a valid cell.
	 */
	public final int toCell(int px) {
		return Math.max(0, Math.min(15, px / 16));
	}
}
