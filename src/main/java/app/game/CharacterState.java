package app.game;

/**
 * Creature with player data. It starts disabled at level 0 with empty name2 and title.
 */
public final class CharacterState extends Creature {

	public boolean hidden;
	public boolean selected;
	public boolean enabled;
	public int level;
	public int experience;
	public String name2;
	public String title;
	public int gold;

	public CharacterState() {
		enabled = false;
		level = 0;
		experience = 0;
		name2 = "";
		title = "";
	}

}
