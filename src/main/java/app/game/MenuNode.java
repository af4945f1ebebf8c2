package app.game;

import java.util.Vector;

/**
 * Tree node holding a name, a text, a value, a parent and its children.
 */
public final class MenuNode {
    public String name;
    public String text;
    public Object value;
    public MenuNode parent;
    public Vector children = new Vector();
    /**
     * Nodes start at shortcut -99 unless one is assigned.
     */
    public int shortcut = -99;
    public TextBlock textBlock;
}
