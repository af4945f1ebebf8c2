/*
 * Switches the canvas to full screen and loads the device's key codes from the "/cnvprop"
 * properties into static fields. SoftKeyPanel compares incoming codes against these fields.
 * Because the fields are static, every instance shares them and each construction reloads them.
 */
package app.game;

import javax.microedition.lcdui.Canvas;

/**
 * Base class for a canvas supporting key actions.
 */
public abstract class KeyCanvas extends Canvas {
	
	public static int softRightKey;
	public static int softLeftKey;
	public static int leftKey;
	public static int rightKey;
	public static int upKey;
	public static int downKey;
	public static int fireKey;
	
	/**
	 * Each listed property must hold an integer. A missing or non-numeric value makes
	 * Integer.parseInt throw, and construction fails.
	 */
	public KeyCanvas() {
		this.setFullScreenMode(true);
		PropertiesFile properties = new PropertiesFile("/cnvprop");
		// the clear key code is parsed but not stored
		Integer.parseInt(properties.getProperty("keycode.soft.c"));
		KeyCanvas.softLeftKey = Integer.parseInt(properties.getProperty("keycode.soft.gauche"));
		KeyCanvas.softRightKey = Integer.parseInt(properties.getProperty("keycode.soft.droite"));
		KeyCanvas.leftKey = Integer.parseInt(properties.getProperty("keycode.dir.gauche"));
		KeyCanvas.rightKey = Integer.parseInt(properties.getProperty("keycode.dir.droite"));
		KeyCanvas.upKey = Integer.parseInt(properties.getProperty("keycode.dir.haut"));
		KeyCanvas.downKey = Integer.parseInt(properties.getProperty("keycode.dir.bas"));
		KeyCanvas.fireKey = Integer.parseInt(properties.getProperty("keycode.fire"));
	}
}
