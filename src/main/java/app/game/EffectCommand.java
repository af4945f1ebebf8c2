/*
 * Applies a scripted change to the party: the hero's gold moves by goldDelta, then each key listed
 * in removedKeys is taken away, then each key in addedKeys is given to the hero. Keys come from
 * comma lists expanded by expandRepeats and are popped from a stack, so they are handled last
 * first; for "2*a,b" the order is b, a, a.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Changes gold by goldDelta, removes the removedKeys entries, then gives the addedKeys entries to
 * the held character.
 */
public final class EffectCommand extends EmptyHolder implements Persistable {

	private String removedKeys;
	private String addedKeys;
	private int goldDelta;

	public EffectCommand() {
	}

	public void execute() {
		ResourceRegistry resourceRegistry = ResourceRegistry.getInstance();
		Hashtable characterTable = resourceRegistry
				.getHeroesByFlag(true);
		UnitRegistry unitRegistry = UnitRegistry.getInstance();
		CharacterState character = resourceRegistry.hero;
		// Gold never drops below zero: 5 gold with goldDelta -8 gives 0.
		character.gold = Math.max(0, character.gold + goldDelta);
		Stack stack = StringUtil.splitCsv(removedKeys);
		stack = expandRepeats(stack);
		do {
			if (stack.isEmpty())
				break;
			String currentKey = (String) stack.pop();
			DataRecord record = unitRegistry.findRecord(currentKey);
			// When the hero lacks the entry, the first other hero from getHeroesByFlag(true) that
			// accepts the removal loses it; if none does, the key is skipped without notice.
			if (!character.removeEntry(record, currentKey)) {
				// try the other characters
				boolean found = false;
				for (Enumeration others = characterTable.elements(); others
						.hasMoreElements()
						&& !found;) {
					CharacterState other = (CharacterState) others
							.nextElement();
					if (other.removeEntry(record, currentKey))
						found = true;
				}

			}
		} while (true);
		stack = StringUtil.splitCsv(addedKeys);
		stack = expandRepeats(stack);
		do {
			if (stack.isEmpty())
				break;
			String currentKey = (String) stack.pop();
			DataRecord record = unitRegistry.findRecord(currentKey);
			character.addEntry(record, currentKey);
		} while (true);
	}

	// entries of the form "count*key" are pushed count times
	private static Stack expandRepeats(Stack source) {
		Stack result = new Stack();
		for (int i = 0; i < source.size(); i++) {
			String entry = (String) source.elementAt(i);
			int starIndex = entry.indexOf('*');
			String item;
			int repeatCount;
			if (starIndex == -1) {
				item = entry;
				repeatCount = 1;
			} else {
				item = entry.substring(starIndex + 1);
				try {
					repeatCount = Integer.parseInt(entry.substring(0,
							starIndex));
				} catch (NumberFormatException badnumber) {
					// A count that is not a number becomes 0, so "x*key" adds nothing.
					repeatCount = 0;
				}
			}
			for (int k = 0; k < repeatCount; k++)
				result.push(item);

		}

		return result;
	}

	public void configure(Hashtable args) {
		for (Enumeration keys = args.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			String value = (String) args.get(key);
			if ("78".equals(key)) {
				// A non-numeric value makes parseInt throw NumberFormatException out of configure.
				goldDelta = Integer.parseInt(value);
				continue;
			}
			if ("7A".equals(key)) {
				removedKeys = value;
				continue;
			}
			if ("8A".equals(key))
				addedKeys = value;
		}

	}
}
