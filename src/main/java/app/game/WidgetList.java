/*
 * Holds TextBlocks and their layout positions in two parallel Vectors that add keeps in step.
 * paint draws each block at its position, moved down by offsetY.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WidgetList
{
    private Vector widgets;

    private Vector positions;

    /**
     * Set on each paint to (0, offsetY).
     */
    public Position scroll;

    public WidgetList()
    {
        widgets = new Vector();
        positions = new Vector();
    }

    public final void add(TextBlock widget, Position position)
    {
        widgets.addElement(widget);
        positions.addElement(position);
    }

    public final void paint(Graphics g, int offsetX, int offsetY)
    {
        scroll = new Position(0, offsetY);

        for (int i = 0; i < widgets.size(); i++) {
            int posX = ((Position) positions.elementAt(i)).x;
            int posY = ((Position) positions.elementAt(i)).y;
            ((TextBlock) widgets.elementAt(i)).paint(g, posX, offsetY + posY);
        }
    }

    public final int getTotalHeight()
    {
        // The height is the last added entry's y plus its text height, so it is right when entries
        // are added from top to bottom. An empty list makes elementAt(-1) throw.
        return ((Position) positions.elementAt(positions.size() - 1)).y +
               ((TextBlock) widgets.elementAt(widgets.size() -
                                              1)).textHeight;
    }
}
