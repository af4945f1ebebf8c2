/*
 * Wraps a Writer and forwards each call, discarding any IOException so callers need no try/catch.
 * It also adds helpers for single chars, null-tolerant strings, a '>' tag end and lines ending in
 * '\n'.
 */
package app.game;

import java.io.IOException;
import java.io.Writer;

public final class QuietWriter extends Writer
{
    private Writer out;

    public QuietWriter(Writer out)
    {
        // Passing out to super makes it the lock object for this writer.
        super(out);
        this.out = out;
    }

    public final void close()
    {
        try {
            this.out.close();
        } catch (IOException e) {
        }
    }

    public final void flush()
    {
        try {
            this.out.flush();
        } catch (IOException e) {
        }
    }

    public final void write(int c)
    {
        try {
            this.out.write(c);
        } catch (IOException e) {
        }
    }

    public final void write(char[] buffer, int offset, int length)
    {
        try {
            this.out.write(buffer, offset, length);
        } catch (IOException e) {
        }
    }

    /**
     * Forwards the whole string through the offset-and-length form. A null string throws
     * NullPointerException here, which is why writeString first turns null into the text "null".
     */
    public final void write(String str)
    {
        try {
            this.out.write(str, 0, str.length());
        } catch (IOException e) {
        }
    }

    public final void writeChar(char c)
    {
        write(String.valueOf(c));
    }

    public final void writeString(String str)
    {
        if (str == null) {
            str = "null";
        }

        write(str);
    }

    public final void writeTagEnd()
    {
        writeChar('>');
        // The '\n' character goes through write(int).
        write('\n');
    }

    public final void writeLine(String line)
    {
        writeString(line);
        write('\n');
    }
}
