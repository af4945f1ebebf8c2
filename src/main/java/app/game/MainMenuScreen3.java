/*
 * Main menu with three icon entries in a row, built by update from one image strip and translated
 * captions. keyPressed moves the highlight with wrap-around, or on confirm stores the entry's
 * number in selection. The next paint then throws a StateException instead of drawing: 2 gives
 * code 6, 3 gives code 5 and 4 gives code 17. update must run first, because it creates the
 * entries and, through setButtons, the cursor sprite that paintButtons draws.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenuScreen3 extends MenuScreen
        implements Paintable
{
    /**
     * Action of the chosen item, or -1 while nothing is chosen. paint acts on it.
     */
    private int selection;

    /**
     * Created in setButtons and drawn by paintButtons, so it is null until update has called
     * setButtons.
     */
    private Sprite cursorSprite;

    public MainMenuScreen3(int screenHeight, int screenWidth)
    {
        super(screenHeight, screenWidth);
    }

    protected final void setButtons(String title, boolean leftButton, boolean rightButton)
    {
        // The cursor sprite's frames are sized by the frame.menu.hauteur and frame.menu.largeur
        // properties.
        int menuHeight = Integer.parseInt(GameContext.getInstance().imageProperties
                                  .getProperty("frame.menu.hauteur"));
        int menuWidth = Integer.parseInt(GameContext.getInstance().imageProperties
                                  .getProperty("frame.menu.largeur"));
        cursorSprite = new Sprite(ImageCache.loadImage("/t.png", false), menuWidth, menuHeight);
        // Centred horizontally using super.screenWidth, which is the area width here.
        cursorSprite.setRefPixelPosition(super.screenWidth / 2 -
                                         cursorSprite.getWidth() / 2, 0);
        super.setButtons(title, leftButton, rightButton);
    }

    /**
     * The cursor sprite is painted under the buttons that the superclass draws.
     */
    protected final void paintButtons(Graphics g)
    {
        cursorSprite.paint(g);
        super.paintButtons(g);
    }

    public final void update()
    {
        // Clears any earlier choice so paint draws the menu rather than leaving at once.
        selection = -1;
        super.selectedIndex = 0;

        // Each entry gets its own Sprite over the same 32-by-32 image strip, fixed to one frame:
        // 0, 1 and 2 in turn.
        Sprite icon = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        icon.setFrameSequence(new int[] { 0 });

        TextBlock caption = new TextBlock(FontProvider.getTextFont(),
                                     16777215,
                                     super.screenHeight, super.screenWidth);
        caption.wrapText(GameContext.translate("menu.jouer"));

        // The numbers 3, 2 and 4 given to the entries match the cases that paint switches on.
        SpriteEntry entry = new SpriteEntry(icon, 3, caption);
        super.items.addElement(entry);
        icon = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        icon.setFrameSequence(new int[] { 1 });
        caption = new TextBlock(FontProvider.getTextFont(), 16777215,
                           super.screenHeight, super.screenWidth);
        caption.wrapText(GameContext.translate("extras"));
        entry = new SpriteEntry(icon, 2, caption);
        super.items.addElement(entry);
        icon = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        icon.setFrameSequence(new int[] { 2 });
        caption = new TextBlock(FontProvider.getTextFont(), 16777215,
                           super.screenHeight, super.screenWidth);
        caption.wrapText(GameContext.translate("menu.quitter"));
        entry = new SpriteEntry(icon, 4, caption);
        super.items.addElement(entry);
        // Called with the icon size, after all three entries exist.
        layoutItems(32, 32);
        // No title; the flags pass true for the left button and false for the right.
        setButtons(null, true, false);
        // Starts the menu music on every update call.
        GameContext.getInstance().musicPlayer.play("/c.midi");
    }

    public final void paint(Graphics g) throws StateException
    {
        // A confirmed choice leaves before any drawing. Codes 6 and 5 first empty the item list,
        // and code 17 leaves the list as it is.
        switch (selection) {
            case 2:
                clearItems();
                throw new StateException(6,
                                         new Hashtable());
            case 3:
                clearItems();
                throw new StateException(5,
                                         new Hashtable());
            case 4:
                throw new StateException(17,
                                         new Hashtable());
        }

        // Layer order: background, entries, highlight, cursor and buttons, then the selected
        // entry's label on top.
        fillBackground(g);
        paintItems(g);
        paintSelection(g);
        paintButtons(g);
        paintSelectedLabel(g);
    }

    public final void keyPressed(int key)
    {
        if (key == KeyCanvas.leftKey) {
            int index = super.selectedIndex;

            // Wraps to the last entry; with three entries, left from 0 gives 2.
            if (--index < 0) {
                index = super.items.size() - 1;
            }

            super.selectedIndex = index;
        } else if (key == KeyCanvas.rightKey) {
            int index = super.selectedIndex;

            // Wraps to the first entry; with three entries, right from 2 gives 0.
            if (++index >= super.items.size()) {
                index = 0;
            }

            super.selectedIndex = index;
        } else if (key == KeyCanvas.fireKey ||
                   key == KeyCanvas.softLeftKey ||
                   key == Canvas.KEY_NUM1) {
            // Fire, soft-left and the '1' key all confirm the highlighted entry.
            SpriteEntry item = getSelectedItem();
            selection = item.action;
        }
    }

    protected final int getAreaWidth()
    {
        return super.screenWidth;
    }

    protected final int getAreaHeight()
    {
        return super.screenHeight;
    }
}
