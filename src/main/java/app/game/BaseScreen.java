/*
 * Abstract screen base that keeps the size given at construction and an active flag that starts
 * false, leaving key handling, painting and per-frame updates to subclasses.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Base implementation for generic drawable widgets.
 */
public abstract class BaseScreen implements GameScreen
{
	protected int screenHeight;
	protected int screenWidth;
	private boolean active;
	
	/**
	 * Takes height before width.
	 */
	public BaseScreen(int screenHeight, int screenWidth) {
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.active = false;
	}
	
	public final boolean isActive() {
		return this.active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
		// Asks for a garbage collection on each activation change.
		System.gc();
	}

	public abstract void keyPressed(int keyCode);
	
	public abstract void paint(Graphics g) throws StateException;
	
	public abstract void update();
}
