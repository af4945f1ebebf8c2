package app.game;

import java.util.Vector;

/**
 * A usable object (qin.oba).
 */
public final class TextEntry extends DataRecord {
	/** The range grid key ("3F"). */
	public String label;
	/** The target rule: CBL_AMI, CBL_ENNEMI or blank ("55"). */
	public String description;
	/** The effects, LabelledValue. */
	public Vector items = new Vector();
}
