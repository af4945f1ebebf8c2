/*
 * Handles a booster list panel: the up and down keys move the owner's selection within the bounds
 * of its entries, the left soft key hands the selected entry and current member to onChoose, and
 * the right soft key resets the selection before returning to the main panel.
 */
package app.game;

public final class BoosterMenu extends SkillMenu {
    public BoosterMenu(final MainMenuScreen2 screen, final int screenHeight, final int screenWidth) {
        super(screen, screenHeight, screenWidth, GameContext.translate("booster"), GameContext.translate("menu.retour"));
        this.rebuildElements();
    }

    @Override
    public final TextBlock getPanelText() {
        final SkillEntry skillEntry;
        TextBlock textBlock;
        // With nothing selected, an empty block sized to the screen is built, so callers always
        // receive a non-null TextBlock.
        if ((skillEntry = this.owner.getSelectedEntry()) == null) {
            (textBlock = new TextBlock(FontProvider.getTitleFont(), 13421772, this.screenHeight, this.screenWidth)).wrapText("");
        }
        else {
            textBlock = skillEntry.detailLabel;
        }
        return textBlock;
    }

    @Override
    protected final void onDown() {
        final ListScreen listScreen;
        final int selected;
        // The selection stops at the last index; with 4 entries it never passes 3.
        if ((selected = (listScreen = this.owner).selected) < listScreen.entries.size() - 1) {
            listScreen.selected = selected + 1;
        }
    }

    @Override
    protected final void onSoftRight() {
        this.owner.selected = 0;
        ((MainMenuScreen2)this.owner).showMainPanel();
    }

    @Override
    protected final void onSoftLeft() {
        this.onChoose(this.owner.getSelectedEntry(), this.owner.getCurrentMember());
    }

    @Override
    protected final void onRight() {
    }

    @Override
    protected final void onFire() {
    }

    @Override
    protected final void onLeft() {
    }

    @Override
    protected final void onUp() {
        final ListScreen listScreen;
        final int selected;
        // The selection stops at index 0, so it never goes negative.
        if ((selected = (listScreen = this.owner).selected) > 0) {
            listScreen.selected = selected - 1;
        }
    }
}
