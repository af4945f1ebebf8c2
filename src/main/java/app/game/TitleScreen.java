package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TitleScreen extends MenuScreen implements Paintable {

    private int pendingAction;

    public TitleScreen(int screenHeight, int screenWidth) {
        super(screenHeight, screenWidth);
    }

    /**
     * Rebuilds the menu. A pendingAction of -1 means no choice is pending, so paint draws normally
     * until a key sets it.
     */
    public final void update() {
        pendingAction = -1;
        selectedIndex = 0;

        // menu ITEM 1
        Sprite spriteInstructions = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        // Frame 0 of the icon sheet. The entry's action value 0 also becomes the pending action
        // when it is chosen.
        spriteInstructions.setFrameSequence(new int[]{0});
        TextBlock instructionsLabel = new TextBlock(FontProvider.getTextFont(), 0xffffff, screenHeight, screenWidth);
        instructionsLabel.wrapText(GameContext.translate("instructions"));
        SpriteEntry itemInstructions = new SpriteEntry(spriteInstructions, 0, instructionsLabel);
        this.items.addElement(itemInstructions);

        // menu ITEM 2
        Sprite spriteOptions = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        // Frame 1 is both the icon and the pending action, so this entry selects case 1 in paint.
        spriteOptions.setFrameSequence(new int[]{1});
        TextBlock optionsLabel = new TextBlock(FontProvider.getTextFont(), 0xffffff, screenHeight, screenWidth);
        optionsLabel.wrapText(GameContext.translate("menu.options"));
        SpriteEntry itemOptions = new SpriteEntry(spriteOptions, 1, optionsLabel);
        this.items.addElement(itemOptions);

        layoutItems(32, 32);
        setButtons(GameContext.translate("extras"), true, true);
    }

    /**
     * The choice made in keyPressed takes effect on the next paint. The items are cleared and
     * control leaves by throwing StateException with code 7, 2 (flag "c" true) or 3.
     */
    public final void paint(Graphics g) throws StateException {
        switch (pendingAction) {
            case 0: {
                clearItems();
                Hashtable command = new Hashtable();
                throw new StateException(7, command);
            }
            case 1: {
                clearItems();
                Hashtable command = new Hashtable();
                command.put("c", new Boolean(true));
                throw new StateException(2, command);
            }
            case 2: {
                clearItems();
                Hashtable command = new Hashtable();
                throw new StateException(3, command);
            }
            default:
                fillBackground(g);
                paintItems(g);
                paintSelection(g);
                paintButtons(g);
                paintSelectedLabel(g);
                return;
        }
    }

    public final void keyPressed(int key) {
        if (key == KeyCanvas.leftKey) {
            // Left and right wrap around. With two items, left from index 0 goes to 1 and right
            // from 1 goes to 0.
            int next = selectedIndex;
            next--;
            if (next < 0) {
                next = items.size() - 1;
            }
            selectedIndex = next;
        } else if (key == KeyCanvas.rightKey) {
            int next = selectedIndex;
            next++;
            if (next >= items.size()) {
                next = 0;
            }
            selectedIndex = next;
        } else if (key == KeyCanvas.fireKey || key == KeyCanvas.softLeftKey
                || key == Canvas.KEY_NUM1) {
            // The selected entry's action number picks the paint case, so actions and cases must
            // stay in step.
            pendingAction = getSelectedItem().action;
        } else if (key == KeyCanvas.softRightKey || key == Canvas.KEY_NUM3) {
            // These keys always lead to case 2, whatever is selected.
            pendingAction = 2;
        }
    }

    protected final int getAreaWidth() {
        return screenWidth;
    }

    protected final int getAreaHeight() {
        return screenHeight;
    }

}
