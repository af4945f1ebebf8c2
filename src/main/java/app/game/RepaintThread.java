/*
 * Requests a canvas repaint about every 50 ms forever at maximum priority; an interrupt just
 * prints a trace and the loop goes on.
 */
package app.game;

public final class RepaintThread extends Thread {

	private GameCanvas gameCanvas;

	private int frameDelay;

	public RepaintThread(GameCanvas gameCanvas) {
		this.gameCanvas = gameCanvas;
		frameDelay = 50;
		setPriority(Thread.MAX_PRIORITY);
	}

	public final void run() {
		do {
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gameCanvas.repaint();
		} while (true);
	}
}
