package app.game;

import java.util.Hashtable;

/**
 * Makes the map-trigger actions of the task files: the type is attribute "26" of a "25" element,
 * and the values are its "27" children.
 */
public final class ActionFactory2 {

	private ActionFactory2() {
	}

	/**
	 * A new action of the given type, loaded from values. An unknown type throws
	 * IllegalArgumentException naming it.
	 */
	public static Persistable createAction(String type, Hashtable values) {
		Persistable action;
		if ("SOIGNER".equals(type)) {
			action = new ActionCommand();
		} else if ("COMBAT".equals(type)) {
			action = new AttackCommand();
		} else if ("EXPERIENCE".equals(type)) {
			action = new BonusApplier();
		} else if ("ECHANGE".equals(type)) {
			action = new EffectCommand();
		} else if ("ENTRAINEMENT".equals(type)) {
			action = new NullSaveStore();
		} else if ("DIALOGUE".equals(type)) {
			action = new QuestCheckAction();
		} else if ("PLACERPNJ".equals(type)) {
			action = new SetCharacterStatsAction();
		} else if ("APPRENDRE".equals(type)) {
			action = new SpendAction();
		} else if ("RECRUTER".equals(type)) {
			action = new SpendResourceAction();
		} else if ("MARCHAND".equals(type)) {
			action = new StackCommand();
		} else if ("TELEPORTER".equals(type)) {
			action = new Teleport();
		} else if ("TEXTE".equals(type)) {
			action = new TextRecord();
		} else if ("RENVOYER".equals(type)) {
			action = new UpdateCharacterAction();
		} else {
			throw new IllegalArgumentException(new StringBuffer().append("unknown action type: ").append(type).toString());
		}
		action.configure(values);
		return action;
	}
}
