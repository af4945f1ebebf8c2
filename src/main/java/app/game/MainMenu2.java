package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Characters menu opened from the pause menu, with three entries: the character sheet, the
 * party's inventory and the training (booster) screen. Its back key returns to the pause menu.
 */
public final class MainMenu2 extends MenuScreen implements GameScreen {
    /**
     * keyPressed sets this to the state code to leave with, and the next paint consumes it. -1
     * means no action is pending.
     */
    private int pendingAction;

    public MainMenu2(int screenHeight, int screenWidth) {
        super(screenHeight, screenWidth);
    }

    protected final int getAreaWidth() {
        return this.screenWidth;
    }

    protected final int getAreaHeight() {
        return this.screenHeight;
    }

    public final void update() {
        this.pendingAction = -1;
        clearItems();
        this.selectedIndex = 0;

        Font menuFont = FontProvider.getTextFont();
        // Each entry's frame value is the state code it leaves with: 14 sheet, 13 inventory, 15
        // booster.
        Sprite sheetIcon = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        sheetIcon.setFrameSequence(new int[]{1});
        TextBlock sheetLabel = new TextBlock(menuFont, 16777215, this.screenHeight, this.screenWidth);
        sheetLabel.wrapText(GameContext.translate("menu.fiche"));
        this.items.addElement(new SpriteEntry(sheetIcon, 14, sheetLabel));

        Sprite inventoryIcon = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        inventoryIcon.setFrameSequence(new int[]{0});
        TextBlock inventoryLabel = new TextBlock(menuFont, 16777215, this.screenHeight, this.screenWidth);
        inventoryLabel.wrapText(GameContext.translate("menu.inventaire"));
        this.items.addElement(new SpriteEntry(inventoryIcon, 13, inventoryLabel));

        Sprite trainingIcon = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        trainingIcon.setFrameSequence(new int[]{2});
        TextBlock trainingLabel = new TextBlock(menuFont, 16777215, this.screenHeight, this.screenWidth);
        trainingLabel.wrapText(GameContext.translate("menu.entrainement"));
        this.items.addElement(new SpriteEntry(trainingIcon, 15, trainingLabel));

        layoutItems(32, 32);
        setButtons(GameContext.translate("menu.personnages"), true, true);
    }

    /**
     * A pending action leaves once, by throwing StateException with its code; otherwise the menu
     * is painted.
     */
    public final void paint(Graphics g) throws StateException {
        if (this.pendingAction != -1) {
            int code = this.pendingAction;
            this.pendingAction = -1;
            throw new StateException(code, new Hashtable());
        }
        fillBackground(g);
        paintItems(g);
        paintSelection(g);
        paintSelectedLabel(g);
        paintButtons(g);
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == KeyCanvas.leftKey) {
            // Left and right wrap at both ends, as in the pause menu.
            this.selectedIndex = this.selectedIndex - 1;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }
            return;
        }
        if (keyCode == KeyCanvas.rightKey) {
            this.selectedIndex = this.selectedIndex + 1;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = 0;
            }
            return;
        }
        // Key 1 chooses like fire, and key 3 goes back like the right soft key.
        if (keyCode == KeyCanvas.fireKey
                || keyCode == KeyCanvas.softLeftKey
                || keyCode == Canvas.KEY_NUM1) {
            this.pendingAction = getSelectedItem().action;
            return;
        }
        if (keyCode == KeyCanvas.softRightKey || keyCode == Canvas.KEY_NUM3) {
            this.pendingAction = 1;
        }
    }
}
