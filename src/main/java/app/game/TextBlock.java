package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word-wraps a string into a list of lines that fit inside {@code maxWidth}
 * pixels, and can paint them at a given position.
 */
public final class TextBlock extends Marker2 {
    private Font font;
    private int color;
    private Vector lines;
    private int maxWidth;
    private int maxHeight;

    /** Width in pixels of the longest wrapped line after {@link #wrapText}. */
    public int textWidth;

    /** Total height in pixels of the wrapped text block after {@link #wrapText}. */
    public int textHeight;

    /**
     * The height limit comes first, as callers pass a screen's screenHeight, then its
     * screenWidth.
     */
    public TextBlock(Font font, int color, int maxHeight, int maxWidth) {
        this.font = font;
        this.color = color;
        this.lines = new Vector();
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Passing -1 for both limits turns off width wrapping and the height cut-off.
     */
    public TextBlock(Font font, int color) {
        this(font, color, -1, -1);
    }

    /**
     * Wraps the text into lines; returns the part that did not fit within
     * {@code maxHeight}, or null.
     */
    public final String wrapText(String text) {
        this.lines.removeAllElements();
        this.textWidth = 0;
        this.textHeight = 0;
        String overflow = null;

        int lineWidth = 0;
        int lineHeight = this.font.getHeight();
        StringBuffer line = new StringBuffer();
        Vector words = splitWords(text);

        int i = 0;
        while (i < words.size()) {
            String word = (String) words.elementAt(i);
            // A lone newline token forces a line break and is not itself appended.
            boolean forced = (word.length() == 1 && word.charAt(0) == '\n');
            int wordWidth = this.font.stringWidth(word);

            // Words are appended while they fit. With maxWidth -1 every word fits, so lines break
            // only at newlines.
            if ((this.maxWidth == -1 || lineWidth + wordWidth <= this.maxWidth) && !forced) {
                line.append(word);
                lineWidth += wordWidth;
                i++;
                continue;
            }

            this.lines.addElement(line.toString());
            line = forced ? new StringBuffer() : new StringBuffer(word);
            if (lineWidth > this.textWidth) {
                this.textWidth = lineWidth;
            }
            lineWidth = wordWidth;

            // This counts the line about to start. With lineHeight 12 and maxHeight 36, wrapping
            // stops after the third line because 3*12+12 = 48 > 36.
            boolean overflows = this.lines.size() * lineHeight + lineHeight > this.maxHeight;
            if (overflows && this.maxHeight != -1) {
                // The overflow starts at the word that forced the break and keeps its separators,
                // so a caller can wrap it into another block.
                overflow = joinRange(words, i, words.size());
                line = new StringBuffer();
                break;
            }
            i++;
        }

        if (line.length() != 0) {
            this.lines.addElement(line.toString());
            if (lineWidth > this.textWidth) {
                this.textWidth = lineWidth;
            }
        }
        this.textHeight = this.lines.size() * lineHeight;
        // When there is a single line, textWidth is that line's running width.
        if (this.lines.size() == 1) {
            this.textWidth = lineWidth;
        }
        return overflow;
    }

    /**
     * Spaces and newlines become their own tokens. This way widths include the spaces and
     * joinRange can rebuild the text. Adjacent separators produce empty words between them.
     */
    private static Vector splitWords(String text) {
        Vector result = new Vector();
        StringBuffer word = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ' || c == '\n') {
                result.addElement(word.toString());
                StringBuffer separator = new StringBuffer();
                separator.append(c);
                result.addElement(separator.toString());
                word = new StringBuffer();
            } else {
                word.append(c);
            }
        }
        if (word.length() != 0) {
            result.addElement(word.toString());
        }
        return result;
    }

    private static String joinRange(Vector words, int start, int end) {
        StringBuffer buf = new StringBuffer();
        int i = start;
        while (i < end && i < words.size()) {
            buf.append(words.elementAt(i));
            i++;
        }
        return buf.toString();
    }

    public final void paint(Graphics g, int x, int y) {
        g.setFont(this.font);
        g.setColor(this.color);
        int lineHeight = this.font.getHeight();
        for (int i = 0; i < this.lines.size(); i++) {
            // The anchor is TOP|LEFT, so y is the top of each line.
            g.drawString((String) this.lines.elementAt(i), x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
