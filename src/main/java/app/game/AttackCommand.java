package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * When run, always ends by throwing StateException with code 10. The key to the stored character is
 * characterKey.
 */
public final class AttackCommand extends EmptyHolder implements Persistable {

	private String characterKey;
	private String enemyKey;
	private int enemyCount;
	private boolean repeatEnemy;
	private String victoryQuestId;

	public AttackCommand() {
	}

	public void execute() throws StateException {
		Condition character = null;
		if (!StringUtil.isBlank(characterKey)) {
			character = (Condition) ResourceRegistry.getInstance().npcs.get(characterKey);
		}
		// Without a known character or victoryQuestId, only f, g and h are sent. Receivers must allow i
		// and j to be absent.
		if (character == null || victoryQuestId == null) {
			Hashtable data = new Hashtable();
			data.put("f", new Boolean(repeatEnemy));
			data.put("g", enemyKey);
			data.put("h", new Integer(enemyCount));
			throw new StateException(10, data);
		}
		// The music is stopped only on the full path.
		GameContext.getInstance().musicPlayer.stop();
		Hashtable data = new Hashtable();
		data.put("f", new Boolean(repeatEnemy));
		data.put("g", enemyKey);
		data.put("h", new Integer(enemyCount));

		data.put("i", character);

		data.put("j", victoryQuestId);
		throw new StateException(10, data);
	}

	public void configure(Hashtable args) {
		for (Enumeration keys = args.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if ("1B".equals(key)) {
				// "1B" must be a decimal integer, or parseInt throws NumberFormatException.
				enemyCount = Integer.parseInt((String) args.get(key));
				continue;
			}
			if ("2F".equals(key)) {
				enemyKey = (String) args.get(key);
				continue;
			}
			if ("30".equals(key)) {
				repeatEnemy = "true".equals(args.get(key));
				continue;
			}
			if ("20".equals(key)) {
				characterKey = (String) args.get(key);
				continue;
			}
			if ("22".equals(key))
				victoryQuestId = (String) args.get(key);
		}

	}
}
