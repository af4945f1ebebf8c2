package app.game;

import javax.microedition.lcdui.Canvas;

/**
 * Requests a canvas repaint about every 50 ms, roughly 20 times a second, and never stops, even
 * when interrupted.
 */
public final class RepaintThread extends Thread {

	private GameCanvas gameCanvas;

	private int frameDelay;

	public RepaintThread(GameCanvas gameCanvas) {
		this.gameCanvas = gameCanvas;
		frameDelay = 50;
		// 10 is Thread.MAX_PRIORITY.
		setPriority(10);
	}

	public final void run() {
		do {
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			((Canvas) gameCanvas).repaint();
		} while (true);
	}
}
