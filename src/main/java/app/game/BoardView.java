/*
 * Lays out an 8x8 battle board centred on the screen, scatters random obstacle sprites on distinct
 * cells, and draws the background, the inner grid lines and the obstacles. cellX/cellY and
 * toGridX/toGridY convert between grid cells and pixels using originX, originY and cellSize. The
 * occupied array records obstacles only, and the allies and enemies vectors hold units; together
 * they decide whether a cell is free, which cells a unit's weapon range reaches once blocked, and
 * which cells a path search must avoid. Other code fills allies and enemies, and placeRandomly
 * sets only grid coordinates.
 */
package app.game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Battle board: draws the tiled background, an 8x8 grid and random
 * obstacles; computes reachable cells blocked by obstacles and units, and
 * finds paths between units.
 */
public final class BoardView extends LayerManager {
    /**
     * Top-left pixel of the board. Because the board side is at most the shorter screen side,
     * neither origin is negative.
     */
    private int originX;
    private int originY;
    /**
     * Integer division drops the remainder. For example, a 240x320 screen gives cellSize 30, a
     * 240-pixel board, originX 0 and originY 40.
     */
    public int cellSize;

    /**
     * Indexed [col][row] and set only for obstacle cells; units are never recorded here.
     */
    private boolean[][] occupied;
    private Vector obstacles;

    /**
     * GameSprite elements that start empty and are filled by callers; isFree, unitAt and findPath
     * read gridX/gridY, while clearBlocked reads sprite pixel positions.
     */
    public Vector allies;
    public Vector enemies;

    public BoardView(int screenHeight, int screenWidth, MapLayers layers) {
        // Takes the shorter screen side so the square board fits both ways.
        int boardPx = screenWidth > screenHeight ? screenHeight : screenWidth;
        this.cellSize = boardPx / 8;

        this.occupied = new boolean[8][8];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                this.occupied[i][j] = false;
            }
        }

        // cellSize*8, which can be smaller than boardPx. For example, 250 gives cellSize 31 and a
        // 248-pixel board.
        int boardSize = this.cellSize << 3;
        this.originX = (screenWidth - boardSize) / 2;
        this.originY = (screenHeight - boardSize) / 2;

        // The background is appended first, so it becomes layer 0, which drawBoard paints by
        // index.
        TiledLayer background = (TiledLayer) layers.backLayers.getLayerAt(0);
        append(background);
        background.setPosition(
                (screenWidth - background.getWidth()) / 2,
                (screenHeight - background.getHeight()) / 2);

        this.obstacles = new Vector();
        MapGraph mapGraph = GameSession.getInstance().worldMap;
        ListState battleSettings = (ListState) mapGraph.battleSettings.get(layers.name);
        int numObstacles = battleSettings.obstacleCount;

        // The retry loop below needs obstacleCount to be at most 64 to find a free cell.
        for (int k = 0; k < numObstacles; k++) {
            int obstX = RandomUtil.nextBounded(8);
            int obstY = RandomUtil.nextBounded(8);
            // Draws again until an unoccupied cell turns up, so no two obstacles share a cell.
            while (this.occupied[obstX][obstY]) {
                obstX = RandomUtil.nextBounded(8);
                obstY = RandomUtil.nextBounded(8);
            }
            Image sheet = ImageCache.loadImage("/o.png", true);
            Sprite obst = new Sprite(sheet, 16, 16);
            // The bound is the number of 16-pixel frames across the sheet's width.
            int frame = RandomUtil.nextBounded(sheet.getWidth() / 16);
            obst.setFrameSequence(new int[]{frame});
            // Centres the sprite in its cell. With cellSize 30, originX 0 and column 2, the centre
            // is 75, so a 16-pixel sprite sits at x 67.
            int px = cellCenterX(obstX) - obst.getWidth() / 2;
            int py = cellCenterY(obstY) - obst.getHeight() / 2;
            obst.setPosition(px, py);
            this.obstacles.addElement(obst);
            this.occupied[obstX][obstY] = true;
        }

        this.allies = new Vector();
        this.enemies = new Vector();
    }

    /**
     * Paints layer 0 by itself rather than the whole manager, then the grid, then the obstacles.
     * The obstacles are never appended as layers, so this loop is what draws them.
     */
    public final void drawBoard(Graphics g) {
        Layer bg = this.getLayerAt(0);
        bg.paint(g);

        g.setColor(16777215);
        int boardPx = this.cellSize << 3;

        // Only the seven inner lines each way are drawn (i from 1 to 7), so the board has no outer
        // border.
        int i = 1;
        while (i < 8) {
            int lineX = this.originX + this.cellSize * i;
            g.drawLine(lineX, this.originY, lineX, this.originY + boardPx);
            i++;
        }
        int j = 1;
        while (j < 8) {
            int lineY = this.originY + this.cellSize * j;
            g.drawLine(this.originX, lineY, this.originX + boardPx, lineY);
            j++;
        }

        Enumeration obsEnum = this.obstacles.elements();
        while (obsEnum.hasMoreElements()) {
            Sprite obst = (Sprite) obsEnum.nextElement();
            obst.paint(g);
        }
    }

    public final int cellCenterX(int col) {
        return this.cellSize / 2 + this.cellX(col);
    }

    public final int cellCenterY(int row) {
        return this.cellSize / 2 + this.cellY(row);
    }

    public final int cellX(int col) {
        return this.originX + col * this.cellSize;
    }

    public final int cellY(int row) {
        return this.originY + row * this.cellSize;
    }

    /**
     * Occupied by any ally, any enemy or an obstacle means not free. col and row must lie in 0 to
     * 7 or the occupied lookup throws.
     */
    public final boolean isFree(int col, int row) {
        for (int i = 0; i < this.allies.size(); i++) {
            GameSprite ally = (GameSprite) this.allies.elementAt(i);
            if (col == ally.gridX && row == ally.gridY) {
                return false;
            }
        }
        for (int i = 0; i < this.enemies.size(); i++) {
            GameSprite enemy = (GameSprite) this.enemies.elementAt(i);
            if (col == enemy.gridX && row == enemy.gridY) {
                return false;
            }
        }
        return !this.occupied[col][row];
    }

    public final boolean[][] computeReach(GameSprite unit) {
        ItemRecord weapon = (ItemRecord)
                UnitRegistry.getInstance().weapons.get(unit.entity.weaponKey);
        // Reach comes from the weapon, so a unit without one reaches no cell.
        if (weapon == null) {
            return new boolean[8][8];
        }
        return computeReachFor(weapon.rangeKey, unit);
    }

    /**
     * Centres the range grid on the unit. With a 5x5 grid the centre is 2, so a unit at column 0
     * maps rangeX 2 to column 0, and rangeX 0 falls off the board and is skipped.
     */
    public final boolean[][] computeReachFor(String rangeName, GameSprite unit) {
        BoolGrid rangeGrid = (BoolGrid) GameContext.getInstance().rangeGrids.get(rangeName);
        boolean[][] result = new boolean[8][8];

        int i = 0;
        while (i < 8) {
            int j = 0;
            while (j < 8) {
                result[i][j] = false;
                j++;
            }
            i++;
        }

        int rangeW = rangeGrid.getWidth();
        int rangeH = rangeGrid.getHeight();
        int centerRX = rangeW / 2;
        int centerRY = rangeH / 2;
        int unitX = unit.gridX;
        int unitY = unit.gridY;
        boolean[][] rangeData = rangeGrid.cells;

        int rangeX = 0;
        while (rangeX < rangeW) {
            int rangeY = 0;
            while (rangeY < rangeH) {
                if (rangeData[rangeX][rangeY]) {
                    int cellX = unitX - centerRX + rangeX;
                    int cellY = unitY - centerRY + rangeY;
                    boolean inBounds = cellX >= 0 && cellX < 8
                            && cellY >= 0 && cellY < 8;
                    if (inBounds) {
                        result[cellX][cellY] = true;
                    }
                }
                rangeY++;
            }
            rangeX++;
        }

        // For obstacles allowEnd is true, so their own cells are cleared as well as the cells
        // behind them. Units keep their own cells reachable, so they can be targeted, but hide the
        // cells behind.
        clearBlocked(result, this.obstacles, true, unit);
        clearBlocked(result, this.allies, false, unit);
        clearBlocked(result, this.enemies, false, unit);
        return result;
    }

    /**
     * Casts a ray from each blocker's centre pixel, away from the unit, stepping (dirX, dirY)
     * pixels at a time until it leaves the board. It clears every reachable cell it crosses. The
     * direction is the grid offset, so a blocker two columns right and one row down steps (2,1).
     * Positions come from sprite pixels, not gridX/gridY.
     */
    private void clearBlocked(boolean[][] mask, Vector blockers, boolean allowEnd, GameSprite unit) {
        int unitPx = unit.getX() + unit.getWidth() / 2;
        int unitPy = unit.getY() + unit.getHeight() / 2;
        int unitCol = toGridX(unitPx);
        int unitRow = toGridY(unitPy);

        Enumeration blockEnum = blockers.elements();
        while (blockEnum.hasMoreElements()) {
            Sprite blocker = (Sprite) blockEnum.nextElement();
            if (blocker.equals(unit)) {
                continue;
            }
            int blkPx = blocker.getX() + blocker.getWidth() / 2;
            int blkPy = blocker.getY() + blocker.getHeight() / 2;
            int blkCol = toGridX(blkPx);
            int blkRow = toGridY(blkPy);

            int dirX = blkCol - unitCol;
            int dirY = blkRow - unitRow;
            int stepPx = blkPx + dirX;
            int stepPy = blkPy + dirY;
            int stepCol = toGridX(stepPx);
            int stepRow = toGridY(stepPy);

            while (stepCol != -1 && stepRow != -1) {
                // Points within the first two pixels of a cell's left or top edge are ignored, so
                // a ray that only grazes a cell border does not clear that cell.
                boolean insideCell = (stepPx - this.originX) % this.cellSize > 1
                        && (stepPy - this.originY) % this.cellSize > 1;
                if (insideCell && mask[stepCol][stepRow]) {
                    // The first steps still lie inside the blocker's own cell, and for units those
                    // cells stay set.
                    boolean isLast = (stepCol == blkCol && stepRow == blkRow);
                    if (!isLast || allowEnd) {
                        mask[stepCol][stepRow] = false;
                    }
                }
                stepPx += dirX;
                stepPy += dirY;
                stepCol = toGridX(stepPx);
                stepRow = toGridY(stepPy);
            }
        }
    }

    /**
     * Returns -1 off the board, which ends the ray loop. With originX 0 and cellSize 30, pixel 75
     * maps to 2 and pixel 240 maps to -1.
     */
    private int toGridX(int px) {
        int rel = px - this.originX;
        if (rel >= 0 && rel < this.cellSize << 3) {
            return rel / this.cellSize;
        }
        return -1;
    }

    private int toGridY(int py) {
        int rel = py - this.originY;
        if (rel >= 0 && rel < this.cellSize << 3) {
            return rel / this.cellSize;
        }
        return -1;
    }

    /**
     * Returns the first match in vector order, or null.
     */
    private static GameSprite findUnitAt(Vector units, int col, int row) {
        Enumeration enumeration = units.elements();
        while (enumeration.hasMoreElements()) {
            GameSprite unit = (GameSprite) enumeration.nextElement();
            if (col == unit.gridX && row == unit.gridY) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Enemies are searched before allies, so an enemy wins when both share a cell.
     */
    public final GameSprite unitAt(int col, int row) {
        GameSprite result = null;
        if ((result = findUnitAt(this.enemies, col, row)) == null) {
            return findUnitAt(this.allies, col, row);
        }
        return result;
    }

    /**
     * Blocks obstacle cells and every unit's cell except those of from and to, so the start and
     * goal stay open for PathFinder.
     */
    public final Vector findPath(GameSprite from, GameSprite to) {
        Position start = new Position(from.gridX, from.gridY);
        Position goal = new Position(to.gridX, to.gridY);

        boolean[][] blocked = new boolean[8][8];
        int col = 0;
        while (col < 8) {
            int row = 0;
            while (row < 8) {
                blocked[col][row] = this.occupied[col][row];
                row++;
            }
            col++;
        }

        int allyIndex = 0;
        while (allyIndex < this.allies.size()) {
            GameSprite ally = (GameSprite) this.allies.elementAt(allyIndex);
            if (!ally.equals(from) && !ally.equals(to)) {
                blocked[ally.gridX][ally.gridY] = true;
            }
            allyIndex++;
        }
        int enemyIndex = 0;
        while (enemyIndex < this.enemies.size()) {
            GameSprite enemy = (GameSprite) this.enemies.elementAt(enemyIndex);
            if (!enemy.equals(from) && !enemy.equals(to)) {
                blocked[enemy.gridX][enemy.gridY] = true;
            }
            enemyIndex++;
        }

        return PathFinder.findPath(start, goal, blocked, 8, 8);
    }

    /**
     * Units whose entity is a CharacterState go to rows 6 to 7 and all others to rows 0 to 1. Each
     * retries until isFree holds, so the chosen band needs a free cell. Only gridX and gridY are
     * set.
     */
    public final void placeRandomly(GameSprite unit) {
        int col = RandomUtil.nextBounded(8);
        int row = RandomUtil.nextBounded(2);

        if (!(unit.entity instanceof CharacterState)) {
            while (!this.isFree(col, row)) {
                col = RandomUtil.nextBounded(8);
                row = RandomUtil.nextBounded(2);
            }
        } else {
            while (!this.isFree(col, row + 6)) {
                col = RandomUtil.nextBounded(8);
                row = RandomUtil.nextBounded(2);
            }
            row += 6;
        }

        unit.gridX = col;
        unit.gridY = row;
    }
}
