/*
 * A skill-menu screen whose up and down keys move the selection stored in its MainMenuScreen2
 * owner. The panel shows the selected entry's detail text. The left soft key passes the entry and
 * current member to onChoose.
 */
package app.game;

public final class ShopScreen extends SkillMenu {

    /**
     * Moves up through the MainMenuScreen2 entries and stops at 0 without wrapping. The owner must
     * be a MainMenuScreen2 or the cast throws.
     */
    protected final void onUp() {
        MainMenuScreen2 main = (MainMenuScreen2) owner;
        int index = main.selected;
        if (index > 0) {
            main.selected = index - 1;
        }
    }

    protected final void onFire() {
    }

    protected final void onDown() {
        MainMenuScreen2 main = (MainMenuScreen2) owner;
        int index = main.selected;
        // Stops at the last index without wrapping; with three entries, index 2 stays 2.
        if (index < main.entries.size() - 1) {
            main.selected = index + 1;
        }
    }

    public ShopScreen(MainMenuScreen2 main, int screenHeight, int screenWidth) {
        super(main, screenHeight, screenWidth,
                GameContext.translate("booster"),
                GameContext.translate("menu.retour"));
        rebuildTaos();
    }

    public final TextBlock getPanelText() {
        TextBlock panel = null;
        SkillEntry entry = owner.getSelectedEntry();
        // With nothing selected, an empty title-font block is returned, so callers still get a
        // non-null panel.
        if (entry == null) {
            panel = new TextBlock(FontProvider.getTitleFont(), 0xcccccc, screenHeight, screenWidth);
            panel.wrapText("");
        } else {
            panel = entry.detailLabel;
        }
        return panel;
    }

    protected final void onSoftRight() {
        // The selection resets to the first entry before the main panel is shown.
        owner.selected = 0;
        ((MainMenuScreen2) owner).showMainPanel();
    }

    protected final void onLeft() {
    }

    protected final void onRight() {
    }

    protected final void onSoftLeft() {
        SkillEntry entry = owner.getSelectedEntry();
        CharacterState member = owner.getCurrentMember();
        // With no selected entry the key does nothing.
        if (entry != null) {
            onChoose(entry, member);
        }
    }

}
