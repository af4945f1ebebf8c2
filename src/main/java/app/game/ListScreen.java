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

    public ListScreen(int screenHeight, int screenWidth) {
        super(screenHeight, screenWidth);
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
        final ResourceRegistry registry = ResourceRegistry.getInstance ();
        final CharacterState hero = registry.hero;
        roster.addElement (hero);
        final Enumeration members = registry.getHeroesByFlag (true).elements ();
        while (members.hasMoreElements ()) {
            roster.addElement (members.nextElement ());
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
	 * @param title
	 *   The new title.
	 */
    protected final void setTitle (final String title) {
        titleLabel = new TextBlock (FontProvider.getTextFont(), 0xCCCCCC, screenHeight, screenWidth);
        titleLabel.wrapText (title);
    }

    /**
	 * Set the experience text shown at the right of the top bar.
	 * @param experience
	 *   The text, followed by "xp".
	 */
    public final void setStatus (final String experience) {
        StringBuffer buf = new StringBuffer(experience);
        buf.append(' ');
        buf.append("xp");
        statusLabel = new TextBlock (FontProvider.getTextFont(), 0xCCCCCC, screenHeight, screenWidth);
        statusLabel.wrapText(buf.toString());
    }

    /**
     * Clears the screen to black.
     */
    public final void paintBackground (final Graphics g) {
        g.setColor (0x000000);
        g.fillRect (0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Draw the title bar and the command bar at the bottom.
     * @param g
     *   The drawing context.
     */
    protected final void paintBars (final Graphics g) {
        // activeCommands, titleLabel and statusLabel must all be set before painting.
        final TextBlock bar = activeCommands.getPanelText();
        final TextBlock left = activeCommands.getLeftLabel();
        final TextBlock right = activeCommands.getRightLabel();
        // The bar is laid out from the bottom: left label, 2 px line, command bar, 2 px line.
        // Example: with vertical extent 200, label 12 and bar 14, labelY is 188, lowerLineY is 186,
        // barY is 172, and the band runs from 170 to 200.
        final int labelY = screenHeight - ((left != null) ? left.textHeight : 0);
        final int lowerLineY = labelY - 2;
        final int barY = lowerLineY - bar.textHeight;
        final int upperLineY = barY-2;
        g.setColor (0x901E22);
        g.fillRect (0, 0, screenWidth, titleLabel.textHeight);
        g.fillRect (0, upperLineY, screenWidth, bar.textHeight + ((left != null) ? left.textHeight : 0) + 4);
        g.setColor (0xCCCCCC);
        g.fillRect (0, titleLabel.textHeight, screenWidth, 2);
        g.fillRect (0, upperLineY, screenWidth, 2);
        g.fillRect (0, lowerLineY, screenWidth, 2);
        int titleX = 0;
        int statusX = screenWidth - statusLabel.textWidth;
        if (roster.size () > 1) {
            g.setColor (0xCCCCCC);
            final int titleHeight = titleLabel.textHeight;
            int arrowBaseX = titleHeight/2;
            int leftArrowBaseX = titleHeight/2;
            // Arguments are evaluated left to right. The first point uses titleX = 0, then titleX
            // becomes half the title height, which moves the title right of the arrow. arrowBaseX
            // is likewise reassigned to screenWidth - titleHeight/2 while the right arrow is built,
            // and the status text moves left by the same amount.
            g.fillTriangle (titleX, titleHeight/2, titleX = arrowBaseX, 0, leftArrowBaseX, titleHeight);
            g.fillTriangle (screenWidth, titleHeight/2, arrowBaseX = screenWidth-(titleHeight/2), 0, arrowBaseX, titleHeight);
            statusX -= titleHeight/2;
        }
        titleLabel.paint (g, titleX, 0);
        statusLabel.paint (g, statusX, 0);
        bar.paint (g, 0, barY);
        if (left != null) {
            left.paint (g, 0, labelY);
        }
        if (right != null) {
            right.paint(g, screenWidth - right.textWidth, labelY);
        }
    }

    /**
     * Draw five rows of entries around the selected one, which is
     * framed in green.
     * @param g
     *   The drawing context.
     */
    protected final void paintEntryList (final Graphics g) {
        // There are five rows, each a fifth of the vertical extent. Row i shows entry selected + i
        // - 2, so the selection always sits in the middle row. Positions outside the list leave
        // their row blank. Example: with selected 0, rows 0 and 1 are empty.
        final int itemHeight = screenHeight / 5;
        int x = 0;
        int y = 0;
        final int offset = 3;

        for (int i = 0; i <5; i++) {
            int entryIndex = (selected + i - offset) + 1;
            if (entryIndex < 0 || entryIndex >= entries.size ())
                continue;
            y = i * itemHeight;
            int rectX = x + 1;
            int rectY = y + 1;
            int boxWidth = screenWidth - 2;
            int boxHeight = itemHeight - 2;
            
            //Draw Rounded Rect
            g.setColor(0x901E22);
            g.fillRoundRect(rectX, rectY, boxWidth, boxHeight, 10, 10);
            if (i == offset - 1) {
                g.setColor(0x00FF00);
            } else {
                g.setColor(0xCCCCCC);
            }
            g.drawRoundRect(rectX, rectY, boxWidth, boxHeight, 10, 10);
            final TextBlock label = ((SkillEntry)entries.elementAt(entryIndex)).titleLabel;
            final int textX = rectX + boxWidth/2 - label.textWidth/2;
            final int textY = rectY + boxHeight/2 - label.textHeight/2;
            label.paint (g, textX, textY);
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

    public final void keyPressed (final int keyCode) {
        activeCommands.onKey (keyCode);
    }

    /**
     * Wraps at both ends of the roster. Example: with 3 members, moving back from 0 gives 2.
     */
    public final void cycleMember(final boolean forward) {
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
        final CharacterState member;
        member = (CharacterState)roster.elementAt (rosterIndex);
        refreshEntries();
        // The index is looked up again after refreshEntries so that it follows the member.
        rosterIndex = roster.indexOf(member);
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
