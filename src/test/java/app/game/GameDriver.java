package app.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the MIDlet in MicroEmulator's default device with the record stores in memory, as the
 * emulator's headless start does, and drives its real GameCanvas. The device's own repaints are
 * dropped, so that each frame is one paint of the canvas by the test into a screen image.
 */
final class GameDriver {

	private static GameDriver instance;

	final MIDlet midlet;
	final GameCanvas canvas;
	final Image screen;

	private GameDriver(MIDlet midlet, GameCanvas canvas) {
		this.midlet = midlet;
		this.canvas = canvas;
		this.screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
	}

	/** The running game, started once for the test JVM. */
	static synchronized GameDriver get() throws InterruptedException {
		if (instance == null) {
			Common emulator = new Common(new TestContext());
			emulator.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--appclassloader", "system",
					"app.game.Tsin" })), new DeviceEntry("Default device", null,
					"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			emulator.initMIDlet(true);
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			for (int i = 0; i < 100 && !(Display.getDisplay(midlet).getCurrent() instanceof GameCanvas); i++) {
				Thread.sleep(50);
			}
			instance = new GameDriver(midlet, (GameCanvas) Display.getDisplay(midlet).getCurrent());
			instance.frames(1);
		}
		return instance;
	}

	/** Paints the given number of frames. */
	void frames(int count) {
		for (int i = 0; i < count; i++) {
			canvas.paint(screen.getGraphics());
		}
	}

	/** Presses and releases a key, with a frame after each. */
	void press(int keyCode) {
		canvas.keyPressed(keyCode);
		frames(1);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/** Holds a key for the given number of frames, then releases it. */
	void hold(int keyCode, int count) {
		canvas.keyPressed(keyCode);
		frames(count);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/** The screen the canvas shows now. */
	GameScreen current() throws Exception {
		Field field = GameCanvas.class.getDeclaredField("currentScreen");
		field.setAccessible(true);
		return (GameScreen) field.get(canvas);
	}

	/** The colour (0xRRGGBB) of one pixel of the last painted frame. */
	int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/**
	 * Forgets the game held in memory, as a restart of the MIDlet does: the registry, the played
	 * quests, the visited cells and the loaded map. The record stores stay.
	 */
	void freshStart() {
		ResourceRegistry.getInstance().reset();
		QuestManager.getInstance().playedQuests.removeAllElements();
		GameSession.getInstance().visitedCells.removeAllElements();
		GameSession.getInstance().currentMap = null;
	}

	/** A fresh start and a new game loaded by every step of LoadingTask(true), as the play menu does. */
	void newGame() throws StateException {
		freshStart();
		LoadingTask task = new LoadingTask(true);
		while (task.runStep()) {
		}
	}

	/** A new game with the hero put at the given map pixel, then the map screen (code 11). */
	void startOn(String map, int x, int y) throws StateException {
		newGame();
		CharacterState hero = ResourceRegistry.getInstance().hero;
		hero.mapName = map;
		hero.x = x;
		hero.y = y;
		show(11, new java.util.Hashtable());
	}

	/** Runs one action of the task files as a dialogue or a trigger cell runs it; what it throws, or null. */
	static StateException run(String id) throws Exception {
		try {
			((Persistable) QuestManager.getInstance().actions.get(id)).execute();
		} catch (StateException e) {
			return e;
		}
		return null;
	}

	/** The lines a text block shows, joined by new lines. */
	static String text(TextBlock block) throws Exception {
		Field field = TextBlock.class.getDeclaredField("lines");
		field.setAccessible(true);
		java.util.Vector lines = (java.util.Vector) field.get(block);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			sb.append(i == 0 ? "" : "\n").append(lines.elementAt(i));
		}
		return sb.toString();
	}

	/** Makes the canvas show the given screen, as a StateException with that code does. */
	void show(int code, java.util.Hashtable data) {
		final StateException e = new StateException(code, data);
		GameScreen thrower = new GameScreen() {
			public void update() {
			}

			public void setActive(boolean active) {
			}

			public boolean isActive() {
				return true;
			}

			public void paint(javax.microedition.lcdui.Graphics g) throws StateException {
				throw e;
			}

			public void keyPressed(int keyCode) {
			}
		};
		setScreen(thrower);
		frames(2);
	}

	/** Makes the given screen the canvas's current one, as GameCanvas's constructor does with the splash. */
	void setScreen(GameScreen screen) {
		try {
			Field field = GameCanvas.class.getDeclaredField("currentScreen");
			field.setAccessible(true);
			// the screen shown now leaves as if it had thrown, so that it updates when shown again
			((GameScreen) field.get(canvas)).setActive(false);
			field.set(canvas, screen);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/** The headless context, whose display drops repaint requests. */
	private static final class TestContext implements EmulatorContext {
		private final DisplayComponent display = new DisplayComponent() {
			public void addDisplayRepaintListener(DisplayRepaintListener listener) {
			}

			public void removeDisplayRepaintListener(DisplayRepaintListener listener) {
			}

			public MutableImage getDisplayImage() {
				return null;
			}

			public void repaintRequest(int x, int y, int width, int height) {
			}
		};
		private final InputMethod inputMethod = new J2SEInputMethod();
		private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
		private final FontManager fontManager = new J2SEFontManager();

		public DisplayComponent getDisplayComponent() {
			return display;
		}

		public InputMethod getDeviceInputMethod() {
			return inputMethod;
		}

		public DeviceDisplay getDeviceDisplay() {
			return deviceDisplay;
		}

		public FontManager getDeviceFontManager() {
			return fontManager;
		}

		public InputStream getResourceAsStream(String name) {
			return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
		}

		public boolean platformRequest(String url) {
			return false;
		}
	}
}
