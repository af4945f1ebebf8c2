package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * When run, always ends by throwing StateException with code 10. The key to the stored unit is the
 * source name.
 */
public final class AttackCommand extends EmptyHolder implements Persistable {

	private String sourceName;
	private String targetName;
	private int slot;
	private boolean forced;
	private String extra;

	public AttackCommand() {
	}

	public void saveState() throws StateException {
		Condition unit = null;
		if (!StringUtil.isBlank(sourceName)) {
			unit = (Condition) ResourceRegistry.getInstance().itemsByName.get(sourceName);
		}
		// Without a known source unit or extra, only f, g and h are sent. Receivers must allow i
		// and j to be absent.
		if (unit == null || extra == null) {
			Hashtable data1 = new Hashtable();
			data1.put("f", new Boolean(forced));
			data1.put("g", targetName);
			data1.put("h", new Integer(slot));
			throw new StateException(10, data1);
		}
		// The music is stopped only on the full path.
		GameContext.getInstance().musicPlayer.stop();
		Hashtable data = new Hashtable();
		data.put("f", new Boolean(forced));
		data.put("g", targetName);
		data.put("h", new Integer(slot));

		data.put("i", unit);

		data.put("j", extra);
		throw new StateException(10, data);
	}

	public void restoreState(Hashtable args) {
		for (Enumeration ten = args.keys(); ten.hasMoreElements();) {
			String key = (String) ten.nextElement();
			if ("1B".equals(key)) {
				// "1B" must be a decimal integer, or parseInt throws NumberFormatException.
				slot = Integer.parseInt((String) args.get(key));
				continue;
			}
			if ("2F".equals(key)) {
				targetName = (String) args.get(key);
				continue;
			}
			if ("30".equals(key)) {
				forced = "true".equals(args.get(key));
				continue;
			}
			if ("20".equals(key)) {
				sourceName = (String) args.get(key);
				continue;
			}
			if ("22".equals(key))
				extra = (String) args.get(key);
		}

	}
}
