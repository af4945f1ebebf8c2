package app.game;

import java.util.Vector;

/**
 * A usable object (qin.oba).
 */
public final class TextEntry extends DataRecord {
	/** The range grid key ("3F"). */
	public String rangeKey;
	/** The target rule: CBL_AMI, CBL_ENNEMI or blank ("55"). */
	public String targetRule;
	/** The effects, LabelledValue. */
	public Vector effects = new Vector();
}
