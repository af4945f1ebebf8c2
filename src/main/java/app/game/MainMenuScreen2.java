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

    public Vector optionItems = new Vector();
    public Vector helpItems   = new Vector();
    public Vector shopItems   = new Vector();
    public Vector mainItems   = new Vector();

    public MainMenuScreen2(int width, int height) {
        super(width, height);
    }

    @Override
    protected final void refreshEntries() {
        setTitle(getCurrentMember().id);
        setStatus(Integer.toString(getCurrentMember().xp));

        // All panels are rebuilt on every refresh with this screen's size, so panels from an
        // earlier refresh are replaced.
        mainPanel = new CharacterMenu(this, this.width, this.height);
        setBattleCommands(new BoosterConfirmDialog(this, this.width, this.height));
        setMenuCommands(new MessageMenu(this, this.width, this.height));
        elementsPanel = new BoosterMenu(this, this.width, this.height);
        talentsPanel  = new BoosterMenu2(this, this.width, this.height);
        taosPanel     = new ShopScreen(this, this.width, this.height);

        // Must run after the panels are built, because on the first refresh mainPanel is still
        // null until it is built above.
        showMainPanel();
    }

    @Override
    public final void paint2(Graphics g) throws StateException {
        // Checked before any drawing, so nothing is painted on the frame that leaves this screen.
        if (isCloseRequested()) {
            throw new StateException(11, new Hashtable());
        }
        paintBackground(g);
        paintEntryList(g);
        paintTopBar(g);
    }

    public final void showMainPanel() {
        // This assigns the list itself rather than a copy, so later changes to mainItems show up
        // without calling this again.
        this.entries = mainItems;
        setActiveCommands(mainPanel);
    }

    public final void showOptionsPanel() {
        this.entries = optionItems;
        setActiveCommands(elementsPanel);
    }

    public final void showHelpPanel() {
        this.entries = helpItems;
        setActiveCommands(talentsPanel);
    }

    public final void showShopPanel() {
        this.entries = shopItems;
        setActiveCommands(taosPanel);
    }
}
