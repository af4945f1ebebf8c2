/*
 * Sets the title and status from the current member, builds a fresh command menu for each of the
 * four panels on every refresh, and shows the main panel. The show methods then switch the
 * displayed entry list and active commands as a pair. Painting throws StateException instead of
 * drawing once a close is requested. The panel fields stay null until refreshEntries first runs.
 */
package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen for the current member with four switchable panels,
 * each paired with its own list of entries.
 */
public final class MainMenuScreen2 extends ListScreen {

    private SkillMenu mainPanel;
    private SkillMenu elementsPanel;
    private SkillMenu talentsPanel;
    private SkillMenu taosPanel;

    /**
     * The show methods assign these lists by reference, so later changes to a list appear in the
     * displayed entries.
     */
    public Vector elementItems = new Vector();
    public Vector talentItems   = new Vector();
    public Vector taoItems   = new Vector();
    public Vector mainItems   = new Vector();

    public MainMenuScreen2(int screenHeight, int screenWidth) {
        super(screenHeight, screenWidth);
    }

    @Override
    protected final void refreshEntries() {
        setTitle(getCurrentMember().id);
        setStatus(Integer.toString(getCurrentMember().xp));

        mainPanel = new CharacterMenu(this, this.screenHeight, this.screenWidth);
        // Battle and menu commands are set directly here and do not change when the panel
        // switches.
        setBattleCommands(new BoosterConfirmDialog(this, this.screenHeight, this.screenWidth));
        setMenuCommands(new MessageMenu(this, this.screenHeight, this.screenWidth));
        elementsPanel = new BoosterMenu(this, this.screenHeight, this.screenWidth);
        talentsPanel  = new BoosterMenu2(this, this.screenHeight, this.screenWidth);
        taosPanel     = new ShopScreen(this, this.screenHeight, this.screenWidth);

        // Must run after the panels are built, because on the first refresh mainPanel is still
        // null until it is built above.
        showMainPanel();
    }

    @Override
    public final void paint(Graphics g) throws StateException {
        if (isCloseRequested()) {
            throw new StateException(11, new Hashtable());
        }
        paintBackground(g);
        paintEntryList(g);
        paintBars(g);
    }

    /**
     * Each show method swaps the entry list and its matching commands together.
     */
    public final void showMainPanel() {
        this.entries = mainItems;
        setActiveCommands(mainPanel);
    }

    public final void showElementsPanel() {
        this.entries = elementItems;
        setActiveCommands(elementsPanel);
    }

    public final void showTalentsPanel() {
        this.entries = talentItems;
        setActiveCommands(talentsPanel);
    }

    public final void showTaosPanel() {
        this.entries = taoItems;
        setActiveCommands(taosPanel);
    }
}
