/*
 * Pause menu: update builds three icon entries and resets the state, and keyPressed moves the
 * selection or records an action in pendingAction. The next paint turns that action into a
 * StateException carrying a state code and a payload, or draws the menu when no action is pending.
 * update must run before the first paint, because pendingAction otherwise holds Java's default 0,
 * which paint treats as action 0.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Pause menu with three entries: characters, options, quit.
 */
public final class MainMenu extends MenuScreen implements GameScreen {
    /**
     * keyPressed sets this and the next paint consumes it. -1 means no action is pending.
     */
    private int pendingAction;

    /**
     * Does not build the entries; update does.
     */
    public MainMenu(int screenHeight, int screenWidth) {
        super(screenHeight, screenWidth);
    }

    protected final int getAreaWidth() {
        return this.screenWidth;
    }

    protected final int getAreaHeight() {
        return this.screenHeight;
    }

    /**
     * Clears pending input, rebuilds the three entries with actions 2, 5 and 3, and selects the
     * first entry.
     */
    public final void update() {
        this.pendingAction = -1;
        clearItems();
        this.selectedIndex = 0;

        Font menuFont = FontProvider.getTextFont();
        int height = this.screenHeight;
        int width = this.screenWidth;

        // Each entry gets its own 32x32 Sprite on /i.png, showing frames 1, 2 and 3.
        Sprite characterIcon = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        characterIcon.setFrameSequence(new int[]{1});
        TextBlock characterLabel = new TextBlock(menuFont, 16777215, height, width);
        characterLabel.wrapText(GameContext.translate("menu.personnages"));
        // Selecting an entry copies its action into pendingAction. paint acts on the values 0, 1,
        // 2, 3 and 5.
        this.items.addElement(new SpriteEntry(characterIcon, 2, characterLabel));

        Sprite optionsIcon = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        optionsIcon.setFrameSequence(new int[]{2});
        TextBlock optionsLabel = new TextBlock(menuFont, 16777215, height, width);
        optionsLabel.wrapText(GameContext.translate("menu.options"));
        this.items.addElement(new SpriteEntry(optionsIcon, 5, optionsLabel));

        Sprite quitIcon = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        quitIcon.setFrameSequence(new int[]{3});
        TextBlock quitLabel = new TextBlock(menuFont, 16777215, height, width);
        quitLabel.wrapText(GameContext.translate("menu.quitter"));
        this.items.addElement(new SpriteEntry(quitIcon, 3, quitLabel));

        layoutItems(32, 32);
        setButtons(GameContext.translate("pause"), true, true);
    }

    /**
     * Cases 0 to 3 reset pendingAction to -1 before throwing. Case 5 does not, so a later paint
     * throws the same transition again until update resets it.
     */
    public final void paint(Graphics g) throws StateException {
        switch (this.pendingAction) {
            case 0: {
                this.pendingAction = -1;
                throw new StateException(11, new Hashtable());
            }
            case 1: {
                this.pendingAction = -1;
                throw new StateException(13, new Hashtable());
            }
            case 2: {
                this.pendingAction = -1;
                throw new StateException(4, new Hashtable());
            }
            case 3: {
                this.pendingAction = -1;
                // Quitting also stops the music before the state changes.
                GameContext.getInstance().musicPlayer.stop();
                throw new StateException(17, new Hashtable());
            }
            case 5: {
                Hashtable transition = new Hashtable();
                transition.put("c", new Boolean(false));
                throw new StateException(2, transition);
            }
            // -1, or any value without a case, draws the menu instead.
            default: {
                fillBackground(g);
                paintItems(g);
                paintSelection(g);
                paintSelectedLabel(g);
                paintButtons(g);
                return;
            }
        }
    }

    /**
     * Left and right wrap around. With three entries, left from 0 goes to 2 and right from 2 goes
     * to 0.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == KeyCanvas.leftKey) {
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
        // The '1' key works here like fire.
        if (keyCode == KeyCanvas.fireKey
                || keyCode == KeyCanvas.softLeftKey
                || keyCode == Canvas.KEY_NUM1) {
            // Copies the selected entry's action (2, 5 or 3), which paint acts on next.
            this.pendingAction = getSelectedItem().action;
            return;
        }
        if (keyCode == KeyCanvas.softRightKey || keyCode == Canvas.KEY_NUM3) {
            // Soft-right or '3' requests action 0, which paint turns into state 11 whatever is
            // selected.
            this.pendingAction = 0;
        }
    }
}
