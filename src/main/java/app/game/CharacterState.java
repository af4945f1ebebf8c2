package app.game;

/**
 * Creature with player data. It starts out of the party at npcX and npcY 0 with empty npcMap and npcKey.
 */
public final class CharacterState extends Creature {

	public boolean hidden;
	public boolean restoresNpc;
	public boolean inParty;
	public int npcX;
	public int npcY;
	public String npcMap;
	public String npcKey;
	public int gold;

	public CharacterState() {
		inParty = false;
		npcX = 0;
		npcY = 0;
		npcMap = "";
		npcKey = "";
	}

}
