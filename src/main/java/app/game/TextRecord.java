package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Text document state persistence.
 */
public final class TextRecord extends EmptyHolder implements Persistable {

	private String name;

	/**
	 * Never returns normally. The state travels inside the StateException. It is saved under key
	 * "a" but restored from key "58".
	 */
	public final void saveState() throws StateException {
		Hashtable state;
		(state = new Hashtable()).put("a", this.name);
		state.put(Marker.marker, new Boolean(false));
		throw new StateException(0, state);  
	}

	/**
	 * Keys other than "58" are ignored. Without that key, name stays unchanged.
	 */
	public final void restoreState(Hashtable state) {
		Enumeration keys = state.keys();
		while (keys.hasMoreElements()) {
			String key;
			if ("58".equals(key = (String) keys.nextElement())) {
				this.name = (String) state.get(key);
			}
		}
	}
}
