package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Base implementation for generic drawable widgets.
 */
public abstract class BaseScreen implements GameScreen
{
	protected int width;
	protected int height;
	private boolean visible;
	
	/**
	 * Every screen starts inactive.
	 */
	public BaseScreen(int width, int height) {
		this.width = width;
		this.height = height;
		this.visible = false;
	}
	
	public final boolean isActive() {
		return this.visible;
	}
	
	/**
	 * Requests garbage collection on every change, both when shown and when hidden.
	 */
	public void setActive(boolean active) {
		this.visible = active;
		System.gc();
	}

	public abstract void keyPressed(int keyCode);
	
	public abstract void paint2(Graphics g) throws StateException;
	
	public abstract void update();
}
