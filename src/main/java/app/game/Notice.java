/*
 * A GameError subtype adding no state, built with or without a message.
 */
package app.game;

public final class Notice extends GameError {

	public Notice() {
	}

	public Notice(String message) {
		super(message);
	}
}
