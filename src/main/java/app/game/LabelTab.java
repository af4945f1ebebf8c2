/*
 * Draws a label on a filled tab that sits just above a baseline, with a small slanted triangle at
 * one or both sides. The constructor works out every corner once from the alignment, baseline and
 * content size. draw adds an offset to each coordinate, so the tab can be moved without
 * recomputing them.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class LabelTab
{
    private TextBlock label;

    private int rectX;

    private int rectY;

    private int rectWidth;

    private int rectHeight;

    private int tipAx;

    private int tipAy;

    private int tipBx;

    private int tipBy;

    private int tipCx;

    private int tipCy;

    private int labelY;

    private int labelX;

    private int otherTipAx;

    private int otherTipAy;

    private int otherTipBx;

    private int otherTipBy;

    private int otherTipCx;

    private int otherTipCy;

    public LabelTab(TextBlock label, int align, int baseY, int areaWidth, int contentHeight,
                    int contentWidth)
    {
        this.label = label;
        // The rectangle's bottom edge lies on baseY; for example, baseY 100 and contentHeight 20
        // give rectY 78 and rectHeight 22.
        rectY = baseY - contentHeight - 2;
        rectWidth = contentWidth + 2;
        rectHeight = contentHeight + 2;
        // Both tips have their two lower corners on the baseline, and the upper corner A meets the
        // rectangle's top edge.
        tipBy = baseY;
        tipCy = baseY;
        otherTipBy = tipBy;
        otherTipCy = tipCy;
        // Centres the label vertically inside the rectangle.
        labelY = baseY - (rectHeight / 2) - (this.label.textHeight / 2);

        // align 0 puts the tab at the left edge with a tip to its right. align 1 centres it with
        // tips on both sides. align 2 puts it at the right edge with a tip to its left. For 0 and
        // 2 the second triangle copies the first, so draw always paints two. Any other value
        // leaves rectX, labelX and all tip x values at 0.
        switch (align) {
            case 0:
                rectX = 0;
                tipAx = rectWidth;
                tipAy = rectY;
                tipBx = rectWidth;
                // Each tip reaches 5 pixels beyond the rectangle at the baseline.
                tipCx = rectWidth + 5;
                otherTipAx = tipAx;
                otherTipAy = tipAy;
                otherTipBx = tipBx;
                otherTipCx = tipCx;
                labelX = rectWidth / 2 - this.label.textWidth / 2;
                break;
            case 1:
                rectX = areaWidth / 2 - contentWidth / 2 - 1;
                tipAx = rectX + rectWidth;
                tipAy = rectY;
                tipBx = rectX + rectWidth;
                tipCx = rectX + rectWidth + 5;
                otherTipAx = rectX;
                otherTipAy = rectY;
                otherTipBx = rectX;
                otherTipCx = rectX - 5;
                labelX = areaWidth / 2 - this.label.textWidth / 2;
                break;
            case 2:
                rectX = areaWidth - contentWidth - 2;
                tipAx = rectX;
                tipAy = rectY;
                tipBx = rectX;
                tipCx = rectX - 5;
                otherTipAx = tipAx;
                otherTipAy = tipAy;
                otherTipBx = tipBx;
                otherTipCx = tipCx;
                labelX = areaWidth - rectWidth / 2 - this.label.textWidth / 2;
        }
    }

    public final void draw(Graphics g, int offsetX, int offsetY)
    {
        // The fill is painted first, then the outline along the top edge and the two slanted tip
        // edges, and the label last so it sits on top.
        g.setColor(9444898);
        g.fillRect(rectX + offsetX, rectY + offsetY, rectWidth, rectHeight);
        g.fillTriangle(tipAx + offsetX, tipAy + offsetY, tipBx +
                        offsetX, tipBy + offsetY, tipCx + offsetX, tipCy + offsetY);
        g.fillTriangle(otherTipAx + offsetX,
                        otherTipAy + offsetY, otherTipBx + offsetX,
                        otherTipBy + offsetY, otherTipCx +
                        offsetX, otherTipCy + offsetY);
        g.setColor(13421772);
        g.drawLine(rectX + offsetX, rectY + offsetY,
                    rectX + rectWidth + offsetX, rectY + offsetY);
        g.drawLine(tipAx + offsetX, tipAy + offsetY, tipCx +
                    offsetX, tipCy + offsetY);
        g.drawLine(otherTipAx + offsetX,
                    otherTipAy + offsetY, otherTipCx + offsetX,
                    otherTipCy + offsetY);
        label.paint(g, labelX + offsetX, labelY + offsetY);
    }

    public final int getHeight()
    {
        return rectHeight;
    }
}
