package app.game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen showing a vertical list of entries for one member of the party.
 * The party can be cycled through, and the active set of commands can be
 * swapped.
 * <p>
 * Subclasses implement <code>refreshEntries()</code> to fill the entries
 * of the current member.
 */
public abstract class ListScreen extends BaseScreen {
    /**
     * Index of the selected entry.
     */
    public int selected;
    /**
     * Entries are read as SkillEntry when they are painted or selected.
     */
    public Vector entries;
    private boolean closeRequested;
    /**
     * Index 0 is always the main character, followed by the flagged party members.
     */
    public Vector roster;

    private int rosterIndex;
    private SoftKeyHolder activeCommands;
    private SoftKeyHolder savedCommands;
    private SoftKeyHolder normalCommands;
    private SoftKeyHolder battleCommands;
    private SoftKeyHolder menuCommands;
    public TextBlock titleLabel;
    private TextBlock statusLabel;

    public ListScreen(int width, int height) {
        super(width, height);
        entries = new Vector();
        roster = new Vector();
    }

	/**
     * Resets the selection, rebuilds the party roster and fills the entries.
     */
	public final void update () {
        selected = 0;
        closeRequested = false;
        rosterIndex = 0;
        // The roster is rebuilt on every update, so members added since the last showing appear.
        roster.removeAllElements ();
        final ResourceRegistry r = ResourceRegistry.getInstance ();
        final CharacterState c = r.resources;
        roster.addElement (c);
        final Enumeration en = r.getResourcesByFlag (true).elements ();
        while (en.hasMoreElements ()) {
            roster.addElement (en.nextElement ());
        }
        refreshEntries ();
        System.gc ();
    }

    /**
     * Fills the entries for the current member.
     */
    protected abstract void refreshEntries();

	/**
	 * Change the title displayed in the top bar.
	 * @param s
	 *   The new title.
	 */
    protected final void setTitle (final String s) {
        titleLabel = new TextBlock (FontProvider.getTextFont(), 0xCCCCCC, width, height);
        titleLabel.wrapText (s);
    }

    /**
	 * Set the experience text shown at the right of the top bar.
	 * @param s
	 *   The text, followed by "xp".
	 */
    public final void setStatus (final String s) {
        StringBuffer buf = new StringBuffer(s);
        buf.append(' ');
        buf.append("xp");
        statusLabel = new TextBlock (FontProvider.getTextFont(), 0xCCCCCC, width, height);
        statusLabel.wrapText(buf.toString());
    }

    /**
     * Clears the screen to black.
     */
    public final void paintBackground (final javax.microedition.lcdui.Graphics g) {
        g.setColor (0x000000);
        g.fillRect (0, 0, height, width);
    }
    
    /**
     * Draw the title bar and the command bar at the bottom.
     * @param g
     *   The drawing context.
     */
    protected final void paintTopBar (final javax.microedition.lcdui.Graphics g) {
        // activeCommands, titleLabel and statusLabel must all be set before painting.
        final TextBlock bar = activeCommands.getPanel();
        final TextBlock left = activeCommands.getTopLabel();
        final TextBlock right = activeCommands.getBottomLabel();
        // The bar is laid out from the bottom: left label, 2 px line, command bar, 2 px line.
        // Example: with vertical extent 200, label 12 and bar 14, y is 188, f is 186, e is 172,
        // and the band runs from 170 to 200.
        final int y = width - ((left != null) ? left.textHeight : 0);
        final int f = y - 2;
        final int e = f - bar.textHeight;
        final int x2 = e-2;
        g.setColor (0x901E22);
        g.fillRect (0, 0, height, titleLabel.textHeight);
        g.fillRect (0, x2, height, bar.textHeight + ((left != null) ? left.textHeight : 0) + 4);
        g.setColor (0xCCCCCC);
        g.fillRect (0, titleLabel.textHeight, height, 2);
        g.fillRect (0, x2, height, 2);
        g.fillRect (0, f, height, 2);
        int i = 0;
        int j = height - statusLabel.textWidth;
        if (roster.size () > 1) {
            g.setColor (0xCCCCCC);
            final int l5 = titleLabel.textHeight;
            int x3 = l5/2;
            int y3 = l5/2;
            // Arguments are evaluated left to right. The first point uses i = 0, then i becomes
            // half the title height, which moves the title right of the arrow. x3 is likewise
            // reassigned to height - l5/2 while the right arrow is built, and the status text
            // moves left by the same amount.
            g.fillTriangle (i, l5/2, i = x3, 0, y3, l5);
            g.fillTriangle (height, l5/2, x3 = height-(l5/2), 0, x3, l5);
            j -= l5/2;
        }
        titleLabel.paint (g, i, 0);
        statusLabel.paint (g, j, 0);
        bar.paint (g, 0, e);
        if (left != null) {
            left.paint (g, 0, y);
        }
        if (right != null) {
            right.paint(g, height - right.textWidth, y);
        }
    }

    /**
     * Draw five rows of entries around the selected one, which is
     * framed in green.
     * @param g
     *   The drawing context.
     */
    protected final void paintEntryList (final javax.microedition.lcdui.Graphics g) {
        // There are five rows, each a fifth of the vertical extent. Row i shows entry selected + i
        // - 2, so the selection always sits in the middle row. Positions outside the list leave
        // their row blank. Example: with selected 0, rows 0 and 1 are empty.
        final int itemHeight = width / 5;
        int x = 0;
        int y = 0;
        final int offset = 3;

        for (int i = 0; i <5; i++) {
            int lines = (selected + i - offset) + 1;
            if (lines < 0 || lines >= entries.size ())
                continue;
            y = i * itemHeight;
            int rectX = x + 1;
            int rectY = y + 1;
            // These shadow the screen fields inside the loop, and width here is horizontal.
            int width = height - 2;
            int height = itemHeight - 2;
            
            //Draw Rounded Rect
            g.setColor(0x901E22);
            g.fillRoundRect(rectX, rectY, width, height, 10, 10);
            if (i == offset - 1) {
                g.setColor(0x00FF00);
            } else {
                g.setColor(0xCCCCCC);
            }
            g.drawRoundRect(rectX, rectY, width, height, 10, 10);
            final TextBlock ltb = ((SkillEntry)entries.elementAt(lines)).titleLabel;
            final int textX = rectX + width/2 - ltb.textWidth/2;
            final int textY = rectY + height/2 - ltb.textHeight/2;
            ltb.paint (g, textX, textY);
        }
    }

    /**
     * Returns null for an empty list. selected must be below entries.size().
     */
    public final SkillEntry getSelectedEntry() {
        if (entries.isEmpty ()) {
            return null;
        }
        return (SkillEntry)entries.elementAt (selected);
    }

    public final void keyPressed (final int k) {
        activeCommands.onKey (k);
    }

    /**
     * Wraps at both ends of the roster. Example: with 3 members, moving back from 0 gives 2.
     */
    public final void moveSelection(final boolean forward) {
        if (forward) {
            rosterIndex++;
            if (rosterIndex == roster.size ()) {
                rosterIndex = 0;
            }
        } else {
            rosterIndex--;
            if (rosterIndex < 0) {
                rosterIndex = roster.size () - 1;
            }
        }

        /* Reload entries for the new member */
        final CharacterState m;
        m = (CharacterState)roster.elementAt (rosterIndex);
        refreshEntries();
        // The index is looked up again after refreshEntries so that it follows member m.
        rosterIndex = roster.indexOf(m);
        selected = 0;
    }

    /**
     * Marks the screen as to be closed.
     */
    public final void requestClose () {
        closeRequested = true;
    }

    protected final boolean isCloseRequested () {
        return closeRequested;
    }

    public final CharacterState getCurrentMember () {
        return (CharacterState)roster.elementAt (rosterIndex);
    }

    public final void setActiveCommands (final SoftKeyHolder activeCommands) {
        this.activeCommands = activeCommands;
    }

    public final void setNormalCommands (final SoftKeyHolder normalCommands) {
        this.normalCommands = normalCommands;
    }

    public final void setBattleCommands (final SoftKeyHolder battleCommands) {
        this.battleCommands = battleCommands;
    }

	public final void setMenuCommands(SoftKeyHolder menuCommands) {
		this.menuCommands = menuCommands;
	}
	
	public final SoftKeyHolder getMenuCommands() {
		return this.menuCommands;
	}
	
    public final void useNormalCommands () {
        activeCommands = normalCommands;
    }

    /**
     * Only one level is saved. A second push without a pop overwrites the saved set, and
     * popCommands returns to whatever was active at the last push.
     */
    public final void pushBattleCommands () {
        savedCommands = activeCommands;
        activeCommands = battleCommands;
    }

    public final void pushMenuCommands() {
        savedCommands = activeCommands;
        activeCommands = menuCommands;
    }
    
    public final void popCommands () {
        activeCommands = savedCommands;
    }
}
