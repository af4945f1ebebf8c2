/*
 * Shows a scrollable page of instruction text. update lays out four translated heading and
 * description pairs in a WidgetList. paint either draws that page under the menu bar or, after a
 * key, scrolls or leaves the screen. keyPressed only records the key, and paint reads it on its
 * next call. update must run before the first paint, because it creates the layout and sets the
 * starting offset. A scroll arrow appears at the bottom or top edge only while more text lies
 * beyond that edge.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class InstructionsScreen extends MenuScreen
        implements Paintable
{
    /**
     * Built anew on each update call; paint and both scroll limits read its total height.
     */
    private WidgetList layout;

    /**
     * Last key stored by keyPressed. The value -100 matches none of the keys paint tests, so paint
     * draws the page.
     */
    private int lastKey;

    /**
     * Vertical shift applied to the whole layout. It starts 10 below the frame.menu.hauteur value
     * and moves only in steps of 10.
     */
    private int scrollOffset;

    /**
     * Height comes before width, in the same order as the super constructor.
     */
    public InstructionsScreen(int screenHeight, int screenWidth)
    {
        super(screenHeight, screenWidth);
    }

    public final void update()
    {
        // Reset so the first paint after update draws the page instead of acting on an old key.
        lastKey = -100;
        // For example, a menu height of 30 gives 40, which is also the upper limit that scrolling
        // up returns to in paint.
        scrollOffset = 10 +
                       Integer.parseInt(GameContext.getInstance().imageProperties
                                        .getProperty("frame.menu.hauteur"));
        setButtons(GameContext.translate("instructions"), false, true);

        // Running top of the next block in layout coordinates, increased by each block's wrapped
        // height.
        int y = 0;
        layout = new WidgetList();

        // Each heading uses the header font at x 0. The description below it uses the text font,
        // is indented to x 5, and is followed by a 10-pixel gap before the next heading.
        TextBlock block = new TextBlock(FontProvider.getHeaderFont(),
                                     13421772,
                                     super.screenHeight,
                                     super.screenWidth - 5);

        String text = GameContext.translate(
                                               "inst.but");
        block.wrapText(text);
        Position position = new Position(0, 0);
        layout.add(block, position);
        // The description goes directly under its heading, so no gap is added here.
        y += block.textHeight;

        block = new TextBlock(FontProvider.getTextFont(),
                           13421772,
                           super.screenHeight,
                           super.screenWidth - 5);
        text = GameContext.translate(
                                  "inst.but.desc");
        block.wrapText(text);
        position = new Position(5, y);
        layout.add(block, position);
        y += block.textHeight + 10;

        block = new TextBlock(FontProvider.getHeaderFont(), 13421772,
                           super.screenHeight, super.screenWidth - 5);
        text = GameContext.translate(
                                  "inst.controls");
        block.wrapText(text);
        position = new Position(0, y);
        layout.add(block, position);
        y += block.textHeight;

        block = new TextBlock(FontProvider.getTextFont(), 13421772,
                           super.screenHeight, super.screenWidth - 5);
        text = GameContext.translate(
                                  "inst.controls.desc");
        block.wrapText(text);
        position = new Position(5, y);
        layout.add(block, position);
        y += block.textHeight + 10;

        block = new TextBlock(FontProvider.getHeaderFont(), 13421772,
                           super.screenHeight, super.screenWidth - 5);
        text = GameContext.translate(
                                  "inst.exp");
        block.wrapText(text);
        position = new Position(0, y);
        layout.add(block, position);
        y += block.textHeight;

        block = new TextBlock(FontProvider.getTextFont(), 13421772,
                           super.screenHeight, super.screenWidth - 5);
        text = GameContext.translate(
                                  "inst.exp.desc");
        block.wrapText(text);
        position = new Position(5, y);
        layout.add(block, position);
        y += block.textHeight + 10;

        block = new TextBlock(FontProvider.getHeaderFont(), 13421772,
                           super.screenHeight, super.screenWidth - 5);
        text = GameContext.translate(
                                  "inst.manuel");
        block.wrapText(text);
        position = new Position(0, y);
        layout.add(block, position);
        y += block.textHeight;

        block = new TextBlock(FontProvider.getTextFont(), 13421772,
                           super.screenHeight, super.screenWidth - 5);
        text = GameContext.translate(
                                  "inst.manuel.desc");
        block.wrapText(text);
        position = new Position(5, y);
        // Last block: y is not advanced because nothing follows, and getTotalHeight measures from
        // this entry.
        layout.add(block, position);
    }

    /**
     * A scroll key only moves scrollOffset and returns without drawing. Soft-right or the 3 key
     * leaves the screen through StateException code 6.
     */
    public final void paint(Graphics g) throws StateException
    {
        if (lastKey == KeyCanvas.downKey) {
            // Scrolling down stops once the content ends at the bottom edge; for example,
            // totalHeight 300 and screenHeight 240 stop at offset -60.
            if (layout.getTotalHeight() + scrollOffset > super.screenHeight) {
                scrollOffset -= 10;
            }
        } else if (lastKey == KeyCanvas.upKey) {
            // Scrolling up stops at the starting offset; for example, with a start of 40, offset
            // 20 goes to 30, then 40, and stops.
            if (scrollOffset < 10 +
                Integer.parseInt(GameContext.getInstance().imageProperties
                                 .getProperty("frame.menu.hauteur"))) {
                scrollOffset += 10;
            }
        } else if (lastKey == KeyCanvas.softRightKey ||
                   lastKey == Canvas.KEY_NUM3) {
            // Nothing is drawn for this key; the exception carries an empty Hashtable.
            throw new StateException(6, new Hashtable());
        } else {
            // Draw order matters: the text is painted first, then the black bar over the menu area
            // hides any lines scrolled beneath it, and the arrows and buttons go on top.
            fillBackground(g);
            layout.paint(g, 0, scrollOffset);
            g.setColor(0);
            g.fillRect(0, 0, super.screenWidth,
                        Integer.parseInt(GameContext.getInstance().imageProperties
                                         .getProperty("frame.menu.hauteur")));
            g.setColor(0);

            // Same test as the down-scroll limit, so the down arrow shows exactly while scrolling
            // down is still possible.
            if (layout.getTotalHeight() + scrollOffset > super.screenHeight) {
                g.setColor(0);
                g.fillRect(0, super.screenHeight - 10, super.screenWidth, 10);
                g.setColor(13421772);
                // Down-pointing triangle, 20 pixels wide and centred, inside the bottom 10-pixel
                // strip.
                g.fillTriangle(super.screenWidth / 2 - 10,
                                super.screenHeight - 10,
                                super.screenWidth / 2, super.screenHeight,
                                super.screenWidth / 2 + 10,
                                super.screenHeight - 10);
            }

            // Same test as the up-scroll limit, so the up arrow shows whenever the page has been
            // scrolled down.
            if (scrollOffset < 10 +
                Integer.parseInt(GameContext.getInstance().imageProperties
                                 .getProperty("frame.menu.hauteur"))) {
                g.setColor(0);
                g.fillRect(0,
                            Integer.parseInt(GameContext.getInstance().imageProperties
                                             .getProperty("frame.menu.hauteur")),
                            super.screenWidth, 10);
                g.setColor(13421772);
                // Up-pointing triangle with its tip on the menu bar's lower edge and its base 10
                // pixels below.
                g.fillTriangle(super.screenWidth / 2 - 10,
                                10 +
                                Integer.parseInt(GameContext.getInstance().imageProperties
                                                 .getProperty("frame.menu.hauteur")),
                                super.screenWidth / 2,
                                Integer.parseInt(GameContext.getInstance().imageProperties
                                                 .getProperty("frame.menu.hauteur")),
                                super.screenWidth / 2 + 10,
                                10 +
                                Integer.parseInt(GameContext.getInstance().imageProperties
                                                 .getProperty("frame.menu.hauteur")));
            }

            // Buttons are painted last so nothing covers them.
            paintButtons(g);
        }
    }

    /**
     * Only stores the key; its effect happens in the next paint.
     */
    public final void keyPressed(int key)
    {
        lastKey = key;
    }

    /**
     * Both area methods report the full screen size.
     */
    protected final int getAreaWidth()
    {
        return super.screenWidth;
    }

    protected final int getAreaHeight()
    {
        return super.screenHeight;
    }
}
