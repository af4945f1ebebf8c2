package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public final class StackCommand extends EmptyHolder implements Persistable {

	private String listKey;
	private boolean flagged;

	public StackCommand() {
	}

	/**
	 * Always throws StateException with code 12: "k" holds the flag and "l" holds listKey split at
	 * commas.
	 */
	public void saveState() throws StateException {
		Stack stuff = StringUtil.splitCsv(listKey);

		Hashtable data = new Hashtable();
		data.put("k", new Boolean(flagged));
		data.put("l", stuff);
		throw new StateException(12, data);
	}

	public void restoreState(Hashtable args) {
		for (Enumeration ten = args.keys(); ten.hasMoreElements();) {
			String key = (String) ten.nextElement();
			if ("7A".equals(key)) {
				listKey = (String) args.get(key);
				continue;
			}
			// Any value other than exactly "true" leaves flagged false.
			if ("7B".equals(key))
				flagged = "true".equals(args.get(key));
		}

	}
}
