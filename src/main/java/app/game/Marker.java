package app.game;

/**
 * Holds one shared constant object, marker.
 */
public final class Marker {

	public static final Object marker = "o";

	public Marker() {
	}

}
