package app.game;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Grid of named cells. Each cell maps to a "row-column" key and back, so a neighbour is found by
 * offsetting the coordinates.
 */
public final class MapGraph {

    private Vector allCells;
    public Hashtable triggerCells;
    public Hashtable battleSettings;
    public Vector namedCells; // cells registered with the label flag
    private Hashtable keysByCell;
    private Hashtable cellsByKey;

    public MapGraph() {
        keysByCell = new Hashtable();
        cellsByKey = new Hashtable();
        battleSettings = new Hashtable();
        triggerCells = new Hashtable();
        namedCells = new Vector();
        allCells = new Vector();
    }

    /**
     * Registering the same cell again adds it to the lists a second time. The latest coordinates
     * win in the lookup maps.
     */
    public final void register(String cell, int row, int column, boolean hasLabel) {
        String key = cellKey(row, column);
        keysByCell.put(cell, key);
        cellsByKey.put(key, cell);
        if (hasLabel) {
            namedCells.addElement(cell);
        }
        allCells.addElement(cell);
    }

    /**
     * For example, (3, -2) gives "3--2". offsetKey splits at the first '-', so only the column may
     * be negative.
     */
    private static String cellKey(int row, int column) {
        StringBuffer sb = new StringBuffer();
        sb.append(row);
        sb.append('-');
        sb.append(column);
        return sb.toString();
    }

    private String offsetKey(String place, int rowStep, int columnStep) {
        int index = place.indexOf('-');
        int row = Integer.parseInt(place.substring(0, index)) + rowStep;
        int column = Integer.parseInt(place.substring(index + 1)) + columnStep;
        return cellKey(row, column);
    }

    /**
     * Returns null when no cell sits at the neighbour spot. An unregistered place throws
     * NullPointerException in offsetKey.
     */
    public final String mapAbove(String place) {
        String key = (String) keysByCell.get(place);
        key = offsetKey(key, -1, 0);
        return (String) cellsByKey.get(key);
    }

    public final String mapBelow(String place) {
        String key = (String) keysByCell.get(place);
        key = offsetKey(key, 1, 0);
        return (String) cellsByKey.get(key);
    }

    /**
     * Steps one column back, so this is the cell to the left of place, since the first
     * coordinate registered is the row.
     */
    public final String mapLeftOf(String place) {
        String key = (String) keysByCell.get(place);
        key = offsetKey(key, 0, -1);
        return (String) cellsByKey.get(key);
    }

    public final String mapRightOf(String place) {
        String key = (String) keysByCell.get(place);
        key = offsetKey(key, 0, 1);
        return (String) cellsByKey.get(key);
    }

    /**
     * An unknown region gives a fresh empty Vector that is not stored, so adding to it registers
     * nothing.
     */
    public final Vector getTriggerCells(String region) {
        Vector cells = (Vector) triggerCells.get(region);
        if (cells == null) {
            cells = new Vector();
        }
        return cells;
    }

}
