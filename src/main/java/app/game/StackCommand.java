package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public final class StackCommand extends EmptyHolder implements Persistable {

	private String itemNames;
	private boolean merchantMode;

	public StackCommand() {
	}

	/**
	 * Always throws StateException with code 12: "k" holds merchantMode and "l" holds itemNames
	 * split at commas.
	 */
	public void execute() throws StateException {
		Stack names = StringUtil.splitCsv(itemNames);

		Hashtable data = new Hashtable();
		data.put("k", new Boolean(merchantMode));
		data.put("l", names);
		throw new StateException(12, data);
	}

	public void configure(Hashtable args) {
		for (Enumeration keys = args.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if ("7A".equals(key)) {
				itemNames = (String) args.get(key);
				continue;
			}
			// Any value other than exactly "true" leaves merchantMode false.
			if ("7B".equals(key))
				merchantMode = "true".equals(args.get(key));
		}

	}
}
