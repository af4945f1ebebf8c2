package app.game;

import java.util.Hashtable;

/**
 * Shared game tables: the texts and tables read from qin.prm, the sound settings, the music
 * player and the image properties.
 */
public final class GameContext {

	private static GameContext instance;

	public SoundSettings soundSettings = new SoundSettings();
	public MusicPlayer musicPlayer = new MusicPlayer();
	public PropertiesFile imageProperties = new PropertiesFile("/imgprop");
	/** Key to UnitTexts ("45"). */
	public Hashtable skillTexts = new Hashtable();
	/** Key to ItemData ("4c", the taos). */
	public Hashtable taos = new Hashtable();
	/** Key to CombatParams ("47", the manoeuvres). */
	public Hashtable manoeuvres = new Hashtable();
	/** Key to BoolGrid ("4a", the range grids). */
	public Hashtable rangeGrids = new Hashtable();
	/** Key to text ("76"). */
	public Hashtable translations = new Hashtable();

	private GameContext() {
	}

	public static GameContext getInstance() {
		if (instance == null) {
			instance = new GameContext();
		}
		return instance;
	}

	/**
	 * Returns the text for a key, or the key itself when it has none.
	 */
	public static String translate(String key) {
		String text = (String) getInstance().translations.get(key);
		return text == null ? key : text;
	}
}
