package app.game;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Grid of named cells. Each cell maps to an "x-y" key and back, so a neighbour is found by
 * offsetting the coordinates.
 */
public final class MapGraph {

    private Vector allCells;
    public Hashtable regions;
    public Hashtable neighbours;
    public Vector namedCells; // cells registered with the label flag
    private Hashtable keyToCell;
    private Hashtable cellToKey;

    public MapGraph() {
        keyToCell = new Hashtable();
        cellToKey = new Hashtable();
        neighbours = new Hashtable();
        regions = new Hashtable();
        namedCells = new Vector();
        allCells = new Vector();
    }

    /**
     * Registering the same cell again adds it to the lists a second time. The latest coordinates
     * win in the lookup maps.
     */
    public final void register(String cell, int gridX, int gridY, boolean hasLabel) {
        String key = cellKey(gridX, gridY);
        keyToCell.put(cell, key);
        cellToKey.put(key, cell);
        if (hasLabel) {
            namedCells.addElement(cell);
        }
        allCells.addElement(cell);
    }

    /**
     * For example, (3, -2) gives "3--2". offsetKey splits at the first '-', so only gridY may be
     * negative.
     */
    private static String cellKey(int gridX, int gridY) {
        StringBuffer sb = new StringBuffer();
        sb.append(gridX);
        sb.append('-');
        sb.append(gridY);
        return sb.toString();
    }

    private String offsetKey(String place, int dx, int dy) {
        int index = place.indexOf('-');
        int gridX = Integer.parseInt(place.substring(0, index)) + dx;
        int gridY = Integer.parseInt(place.substring(index + 1)) + dy;
        return cellKey(gridX, gridY);
    }

    /**
     * Returns null when no cell sits at the neighbour spot. An unregistered place throws
     * NullPointerException in offsetKey.
     */
    public final String leftOf(String place) {
        String key = (String) keyToCell.get(place);
        key = offsetKey(key, -1, 0);
        return (String) cellToKey.get(key);
    }

    public final String rightOf(String place) {
        String key = (String) keyToCell.get(place);
        key = offsetKey(key, 1, 0);
        return (String) cellToKey.get(key);
    }

    /**
     * y grows downward, so the cell above has y - 1.
     */
    public final String above(String place) {
        String key = (String) keyToCell.get(place);
        key = offsetKey(key, 0, -1);
        return (String) cellToKey.get(key);
    }

    public final String below(String place) {
        String key = (String) keyToCell.get(place);
        key = offsetKey(key, 0, 1);
        return (String) cellToKey.get(key);
    }

    /**
     * An unknown region gives a fresh empty Vector that is not stored, so adding to it registers
     * nothing.
     */
    public final Vector getRegionCells(String region) {
        Vector cells = (Vector) regions.get(region);
        if (cells == null) {
            cells = new Vector();
        }
        return cells;
    }

}
