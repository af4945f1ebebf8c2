package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Entry point. It shows the game canvas and starts a repaint thread on the first start; a resume
 * keeps them. Exiting saves only when a map is loaded.
 */
public class Tsin extends MIDlet {

	private GameCanvas gameCanvas;

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		GameSession gameSession = GameSession.getInstance();
		if (gameSession.currentMap != null) {
			ResourceRegistry resourceRegistry = ResourceRegistry.getInstance();
			// Saving is skipped when life is zero or less.
			if (resourceRegistry.hero.life > 0) {
				try {
					SaveManager.save();
				} catch (Exception e) {
					// If the first save fails, this frees cached images and requests collection,
					// then retries once. A second failure is only printed, and the music is
					// still stopped.
					ImageCache.clearCache();
					System.gc();
					try {
						SaveManager.save();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				GameContext gameContext = GameContext.getInstance();
				gameContext.musicPlayer.stop();
			}
		}
	}

	protected void pauseApp() {
	}

	protected final void startApp() {
		if (gameCanvas != null) {
			return;
		}
		gameCanvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(gameCanvas);
		RepaintThread repaintThread = new RepaintThread(gameCanvas);
		repaintThread.start();
	}
}
