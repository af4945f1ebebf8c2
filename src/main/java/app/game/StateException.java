/*
 * Carries an integer code and a data table; the no-argument form leaves the code -1 and data null.
 */
package app.game;

import java.util.Hashtable;

public final class StateException extends Exception {
	public int errorCode;
	public Hashtable data;

	public StateException(int errorCode, Hashtable data) {
		this.errorCode = -1;
		this.errorCode = errorCode;
		this.data = data;
	}

	public StateException() {
		errorCode = -1;
	}
}
