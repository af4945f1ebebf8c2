package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Action: shows a text (code 0).
 */
public final class TextRecord extends EmptyHolder implements Persistable {

	private String text;

	/**
	 * Never returns normally. The state travels inside the StateException. It is put under key
	 * "a" but configured from key "58".
	 */
	public final void execute() throws StateException {
		Hashtable state = new Hashtable();
		state.put("a", this.text);
		state.put(Marker.finishedKey, new Boolean(false));
		throw new StateException(0, state);  
	}

	/**
	 * Keys other than "58" are ignored. Without that key, text stays unchanged.
	 */
	public final void configure(Hashtable state) {
		Enumeration keys = state.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if ("58".equals(key)) {
				this.text = (String) state.get(key);
			}
		}
	}
}
