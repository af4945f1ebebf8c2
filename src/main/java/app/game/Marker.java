package app.game;

/**
 * Holds one shared constant object, finishedKey.
 */
public final class Marker {

	public static final Object finishedKey = "o";

	public Marker() {
	}

}
