package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Top-down map screen. Each paint moves the player, scrolls a 256x256 map, resolves wall,
 * encounter, trigger and NPC hits, and switches maps at the edges. Control leaves by throwing
 * StateException.
 */
public final class GameplayScreen extends BaseScreen implements Paintable {

    private CharacterSprite player;
    private Vector npcSprites; // one CharacterSprite per NPC
    private int moveDir; // -100 is no move
    private LabelTab hud;
    private LabelTab mapHud;

    public GameplayScreen(int screenHeight, int screenWidth) {
        super(screenHeight, screenWidth);
    }

    /**
     * Rebuilds everything from the registry. triggerCell calls it again, so changes made by
     * actions, such as a new map name, take effect.
     */
    public final void update() {
        moveDir = -100;

        hud = null;
        mapHud = null;

        Entity entity = ResourceRegistry.getInstance().hero;
        String mapName = entity.mapName;

        player = new CharacterSprite(ImageCache.loadImage("/h.png", true), true, false);
        player.entity = entity;
        // The entity's x and y are the player's position in map pixels.
        player.setPosition(entity.x, entity.y);

        loadNpcs(mapName);

        GameSession session = GameSession.getInstance();
        session.loadMap(mapName, false);

        // reset the first map layer to the origin
        MapLayers ml = session.currentMap;
        Layer firstLayer = ml.backLayers.getLayerAt(0);
        firstLayer.setPosition(0, 0);

        // create the hud labels
        TextBlock hudBlock = new TextBlock(FontProvider.getSmallFont(), 0xcccccc, screenHeight, screenWidth);
        hudBlock.wrapText(GameContext.translate("pause").toUpperCase());

        TextBlock mapBlock = null;
        // The map tab appears only for names of the form "<int>x<int>", such as "3x4". A part that
        // parses to -1 counts as a failure, so "-1x5" gets no tab.
        int index = mapName.indexOf('x');
        if (index != -1 && index != (mapName.length() - 1)) {
            String xPart = mapName.substring(0, index);
            String yPart = mapName.substring(index + 1);
            int sx = -1;
            int sy = -1;
            try {
                sx = Integer.parseInt(xPart);
                sy = Integer.parseInt(yPart);
            } catch (NumberFormatException ignore) {
            }
            if (sx != -1 && sy != -1) {
                mapBlock = new TextBlock(FontProvider.getSmallFont(), 0xcccccc, screenHeight, screenWidth);
                mapBlock.wrapText(GameContext.translate("map"));
            }
        }
        int hudWidth = hudBlock.textWidth;
        int hudHeight = hudBlock.textHeight;
        if (mapBlock != null) {
            // Both tabs take the larger size so they line up.
            hudWidth = Math.max(mapBlock.textWidth, hudBlock.textWidth);
            hudHeight = Math.max(mapBlock.textHeight, hudBlock.textHeight);
        }
        hud = new LabelTab(hudBlock, 0, screenHeight, screenWidth, hudHeight, hudWidth);
        if (mapBlock != null) {
            mapHud = new LabelTab(mapBlock, 2, screenHeight, screenWidth, hudHeight, hudWidth);
        }

        MusicPlayer music = GameContext.getInstance().musicPlayer;
        // The track is restarted only when another one is playing, so calling update again does
        // not restart it.
        if (!"/b.midi".equals(music.trackName)) {
            music.stop();
            music.play("/b.midi");
        }
    }

    /**
     * The sprites come from the NPCs on this map. Each NPC's x and y give the position and its
     * spriteFrame gives the frame.
     */
    private void loadNpcs(String mapName) {
        npcSprites = new Vector();

        ResourceRegistry registry = ResourceRegistry.getInstance();
        Vector npcs = registry.findNpcsOnMap(mapName);
        for (Enumeration e = npcs.elements(); e.hasMoreElements();) {
            Condition npc = (Condition) e.nextElement();
            CharacterSprite sprite = new CharacterSprite(ImageCache.loadImage("/e.png", true), false, npc.hasMarkedQuest());
            sprite.setFrameSequence(new int[]{npc.spriteFrame});
            sprite.npc = npc;
            sprite.setPosition(npc.x, npc.y);
            npcSprites.addElement(sprite);
        }
    }

    /**
     * The camera is computed from the position before this frame's move. The edge check runs last,
     * on the sprite position set in this frame.
     */
    public final void paint(Graphics g) throws StateException {
        // CLEAR SCREEN
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // SCROLL MAP
        int px = player.entity.x;
        int py = player.entity.y;

        // move the camera as the player position changes
        int tx = px - (screenWidth / 2);
        int ty = py - (screenHeight / 2);

        // Centres the camera on the player, clamped to the map. With width 176 and px 200, tx is
        // 112 and maxx is 80, so x is 80. If the screen is wider than the map, maxx is negative
        // and x = maxx / 2 centres the map.
        int mw = 256;
        int mh = 256;
        int maxx = mw - screenWidth;
        int maxy = mh - screenHeight;
        int x;
        if (screenWidth > mw) {
            x = maxx / 2;
        } else {
            if (tx < 0) {
                x = 0;
            } else if (tx > maxx) {
                x = maxx;
            } else {
                x = tx;
            }
        }
        int y;
        if (screenHeight > mh) {
            y = maxy / 2;
        } else {
            if (ty < 0) {
                y = 0;
            } else if (ty > maxy) {
                y = maxy;
            } else {
                y = ty;
            }
        }

        // Everything after this point draws in map coordinates. The HUD gets x and y to undo the
        // shift.
        g.translate(-x, -y);

        // MOVE PLAYER
        int speed = 4;
        Entity entity = player.entity;
        // moveDir persists between paints, so the player keeps moving 4 px per frame until -100
        // arrives or a collision resets it.
        if (moveDir == KeyCanvas.rightKey) {
            entity.x += speed;
            player.setStance(3);
        } else if (moveDir == KeyCanvas.leftKey) {
            entity.x -= speed;
            player.setStance(2);
        } else if (moveDir == KeyCanvas.upKey) {
            entity.y -= speed;
            player.setStance(4);
        } else if (moveDir == KeyCanvas.downKey) {
            entity.y += speed;
            player.setStance(1);
        }
        player.setPosition(entity.x, entity.y);
        player.nextFrame();

        // PAINT MAP AND NPCS
        MapLayers ml = GameSession.getInstance().currentMap;
        ml.paintLayers(g);
        paintNpcs(g);

        // SHOW SYSTEM MENU
        if (moveDir == KeyCanvas.softLeftKey || moveDir == Canvas.KEY_NUM1) {
            // Reset before throwing so the menu does not reopen on return.
            moveDir = -100;
            throw new StateException(1, new Hashtable());
        }

        // SHOW MAP
        if (mapHud != null) {
            // Works only when the map name is a grid name. The parsed numbers travel as "m" and
            // "n" with code 16.
            if (moveDir == KeyCanvas.softRightKey || moveDir == Canvas.KEY_NUM3) {
                moveDir = -100;
                String mapName = ml.name;
                int index = mapName.indexOf('x');
                if (index != -1 && index != (mapName.length() - 1)) {
                    String xPart = mapName.substring(0, index);
                    String yPart = mapName.substring(index + 1);
                    int sx = -1;
                    int sy = -1;
                    try {
                        sx = Integer.parseInt(xPart);
                        sy = Integer.parseInt(yPart);
                    } catch (NumberFormatException ignore) {
                    }
                    if (sx != -1 && sy != -1) {
                        Hashtable command = new Hashtable();
                        command.put("m", new Integer(sx));
                        command.put("n", new Integer(sy));
                        throw new StateException(16, command);
                    }
                }
            }
        }

        // CHECK NPC COLLISION
        CharacterSprite npcCollided = collidingNpc();

        // CHECK COLLISION WITH MAP
        if (!ml.collidesWithWall(player) && npcCollided == null) {
            // An encounter-tile hit clears the marked cells under the player, stops the music and
            // throws code 10.
            if (player.collidesWith(ml.encounterTiles, false)) {
                clearCollisions(ml.encounterTiles, false);

                moveDir = -100;
                player.stand(); // reset back to stationary

                // stop the music
                MusicPlayer music = GameContext.getInstance().musicPlayer;
                music.stop();

                Hashtable command = new Hashtable();
                throw new StateException(10, command);
            }
            if (player.collidesWith(ml.triggerTiles, false)) {
                // find the collided cell square
                String selectedEntry = "";
                // Six points are probed in a fixed order: top, middle and bottom on the left and
                // right edges. The first cell equal to 1 wins.
                entity = ResourceRegistry.getInstance().hero;
                int posX = entity.x;
                int posY = entity.y;
                int pw = player.getWidth();
                int ph = player.getHeight();
                int tileX;
                int tileY;

                TiledLayer triggerLayer = ml.triggerTiles;
                tileX = ml.toCell(posX);
                tileY = ml.toCell(posY);
                if (triggerLayer.getCell(tileX, tileY) == 1) {
                    selectedEntry = "" + tileX + "," + tileY;
                } else {
                    tileX = ml.toCell(posX + pw);
                    tileY = ml.toCell(posY);
                    if (triggerLayer.getCell(tileX, tileY) == 1) {
                        selectedEntry = "" + tileX + "," + tileY;
                    } else {
                        tileX = ml.toCell(posX);
                        tileY = ml.toCell(posY + (ph / 2));
                        if (triggerLayer.getCell(tileX, tileY) == 1) {
                            selectedEntry = "" + tileX + "," + tileY;
                        } else {
                            tileX = ml.toCell(posX + pw);
                            tileY = ml.toCell(posY + (ph / 2));
                            if (triggerLayer.getCell(tileX, tileY) == 1) {
                                selectedEntry = "" + tileX + "," + tileY;
                            } else {
                                tileX = ml.toCell(posX);
                                tileY = ml.toCell(posY + ph);
                                if (triggerLayer.getCell(tileX, tileY) == 1) {
                                    selectedEntry = "" + tileX + "," + tileY;
                                } else {
                                    tileX = ml.toCell(posX + pw);
                                    tileY = ml.toCell(posY + ph);
                                    if (triggerLayer.getCell(tileX, tileY) == 1) {
                                        selectedEntry = "" + tileX + "," + tileY;
                                    }
                                }
                            }
                        }
                    }
                }

                // Trigger cells are cleared before the actions run, so the same cell does not fire
                // again on the next frame.
                clearCollisions(ml.triggerTiles, true);

                // The player is put back at the pre-move position before the actions run.
                placePlayer(g, px, py);
                triggerCell(selectedEntry);
                // the triggered actions may have loaded another map
                ml = GameSession.getInstance().currentMap;
            }
        } else {
            // the player can't move, put it back to its previous position
            placePlayer(g, px, py);
            paintNpcs(g); // redraw the NPCs over the map

            // Only the first colliding NPC in list order is handled. Each quest id is checked,
            // then its chain of parents, and the first one whose conditions are met throws code 9.
            if (npcCollided != null) {
                Condition cond = npcCollided.npc;
                Vector questIds = cond.questIds;

                // verify all quests
                QuestManager manager = QuestManager.getInstance();
                for (int i = 0; i < questIds.size(); i++) {
                    String questId = (String) questIds.elementAt(i);
                    if (manager.meetsConditions(questId)) {
                        Hashtable command = new Hashtable();
                        command.put("d", cond);
                        command.put("e", questId);
                        throw new StateException(9, command);
                    }
                    // parents too
                    for (Quest q = manager.getQuest(questId); !StringUtil.isBlank(q.nextId); q = manager.getQuest(q.nextId)) {
                        // The walk stops at a blank parent. getQuest must return a quest for every
                        // id in the chain.
                        if (manager.meetsConditions(q.nextId)) {
                            Hashtable command = new Hashtable();
                            command.put("d", cond);
                            command.put("e", q.nextId);
                            throw new StateException(9, command);
                        }
                    } // end for

                } // end for
            } // end if collided
        }

        // PAINT PLAYER
        player.paint(g);

        // PAINT LAYERS THAT ARE ON TOP TO HIDE THE PLAYER BEHIND THEM
        // or items to make it look like the player is walking behind them
        MapLayers.paintLayer(g, ml.overlayLayers);

        // Bubbles are drawn after the overlay so overlay layers do not hide them.
        paintNpcBubbles(g);

        // PAINT HUD
        hud.draw(g, x, y);
        if (mapHud != null) {
            mapHud.draw(g, x, y);
        }


        // CHECK WALKING OUTSIDE THE MAP
        String newMapName = null;
        // At most one edge is handled per frame, with left checked first. Only the crossed axis is
        // reset, so the player enters the new map at the same height or column.
        int playerX = player.getX();
        int playerY = player.getY();
        int playerWidth = player.getWidth();
        int playerHeight = player.getHeight();
        GameSession session = GameSession.getInstance();
        entity = player.entity;
        if (playerX < 0) { // walked to left
            MapGraph worldMap = session.worldMap;
            worldMap.namedCells.contains(session.getMapToLeft());
            newMapName = session.getMapToLeft();

            // Places the player flush with the right edge. For example, a 16 px wide sprite gets x
            // = 240.
            entity.x = mw - playerWidth;
        } else if ((playerX + playerWidth) > mw) { // walked to right
            MapGraph worldMap = session.worldMap;
            worldMap.namedCells.contains(session.getMapToRight());
            newMapName = session.getMapToRight();

            entity.x = 0;
        } else if (playerY < 0) { // walked to top
            MapGraph worldMap = session.worldMap;
            worldMap.namedCells.contains(session.getMapAbove());
            newMapName = session.getMapAbove();

            entity.y = mh - playerHeight;
        } else if ((playerY + playerHeight) > mh) { // walked to bottom
            MapGraph worldMap = session.worldMap;
            worldMap.namedCells.contains(session.getMapBelow());
            newMapName = session.getMapBelow();

            entity.y = 0;
        }
        // The name is stored so a later update reloads this map, and the NPC sprites are rebuilt for
        // it.
        if (newMapName != null) {
            entity.mapName = newMapName;
            session.loadMap(newMapName, true);
            loadNpcs(newMapName);
        }
    }

    /**
     * Must probe the same six points as the trigger lookup in paint.
     */
    private void clearCollisions(TiledLayer layer, boolean isTriggerLayer) {
        // find the collided cell square
        int tileX;
        int tileY;
        Entity entity = player.entity;
        int posX = entity.x;
        int posY = entity.y;
        MapLayers ml = GameSession.getInstance().currentMap;

        tileX = ml.toCell(posX);
        tileY = ml.toCell(posY);
        clearTile(layer, isTriggerLayer, tileX, tileY);

        tileX = ml.toCell(posX + player.getWidth());
        tileY = ml.toCell(posY);
        clearTile(layer, isTriggerLayer, tileX, tileY);

        tileX = ml.toCell(posX);
        tileY = ml.toCell(posY + (player.getHeight() / 2));
        clearTile(layer, isTriggerLayer, tileX, tileY);

        tileX = ml.toCell(posX + player.getWidth());
        tileY = ml.toCell(posY + (player.getHeight() / 2));
        clearTile(layer, isTriggerLayer, tileX, tileY);

        tileX = ml.toCell(posX);
        tileY = ml.toCell(posY + (player.getHeight()));
        clearTile(layer, isTriggerLayer, tileX, tileY);

        tileX = ml.toCell(posX + player.getWidth());
        tileY = ml.toCell(posY + (player.getHeight()));
        clearTile(layer, isTriggerLayer, tileX, tileY);
    }

    /**
     * Only cells equal to 1 are cleared. For triggers, each matching trigger cell that is not
     * repeatable pushes one entry onto visitedCells.
     */
    private void clearTile(TiledLayer layer, boolean isTriggerLayer, int tx, int ty) {
        if (layer.getCell(tx, ty) == 1) {
            layer.setCell(tx, ty, 0);

            if (isTriggerLayer) { // record the cell if it is not repeatable
                GameSession session = GameSession.getInstance();
                String mapName = session.currentMap.name;
                Vector cells = session.worldMap.getTriggerCells(mapName);
                for (int i = 0; i < cells.size(); i++) {
                    SelectionState cell = (SelectionState) cells.elementAt(i);
                    if (cell.tileX == tx && cell.tileY == ty) {
                        if (!cell.repeatable) {
                            GridKey visited = new GridKey();
                            visited.name = mapName;
                            visited.tileX = tx;
                            visited.tileY = ty;
                            session.visitedCells.push(visited);
                        }
                    }
                }
            }
        }
    }

    private CharacterSprite collidingNpc() {
        for (int i = 0; i < npcSprites.size(); i++) {
            CharacterSprite sprite = (CharacterSprite) npcSprites.elementAt(i);
            if (player.collidesWith(sprite, false)) {
                return sprite;
            }
        }
        return null;
    }

    private void paintNpcs(Graphics g) {
        for (int i = 0; i < npcSprites.size(); i++) {
            CharacterSprite sprite = (CharacterSprite) npcSprites.elementAt(i);

            // The sprites are repositioned from their NPCs on every paint, so NPC moves show at
            // once.
            sprite.setPosition(sprite.npc.x, sprite.npc.y);
            sprite.paint(g);
        }
    }

    private void paintNpcBubbles(Graphics g) {
        for (int i = 0; i < npcSprites.size(); i++) {
            CharacterSprite sprite = (CharacterSprite) npcSprites.elementAt(i);

            if (sprite.bubble == null) {
                continue;
            }

            // Centres the bubble over the NPC and raises it by the bubble width. For example,
            // NPC x 100 and width 16 with an 8 px bubble gives hx 104 and hy y - 8.
            int hx = sprite.getX() + (sprite.getWidth() / 2) - (sprite.bubble.getWidth() / 2);
            int hy = sprite.getY() - sprite.bubble.getWidth();
            sprite.bubble.setPosition(hx, hy);
            sprite.bubble.paint(g);
            sprite.bubble.nextFrame();
        }

    }

    /**
     * Restores the saved position, stops movement and repaints the map over the frame drawn so
     * far.
     */
    private void placePlayer(Graphics g, int px, int py) {
        Entity entity = player.entity;
        entity.x = px;
        entity.y = py;
        moveDir = -100;

        // repaint the map layers
        MapLayers ml = GameSession.getInstance().currentMap;
        ml.paintLayers(g);
    }

    /**
     * Every key, menu keys included, is stored and acted on at the next paint. -100 also returns
     * the player to standing.
     */
    public final void keyPressed(int key) {
        moveDir = key;
        if (key == -100) {
            player.stand();
        }
    }

    /**
     * Expects "x,y" as built in paint. Every action listed for the matching trigger cell is looked
     * up in actions and run in order. A StateException from one action skips the rest.
     */
    private void triggerCell(String cellKey) throws StateException {
        GameSession session = GameSession.getInstance();
        MapLayers ml = session.currentMap;
        int index = cellKey.indexOf(",");
        int x = Integer.parseInt(cellKey.substring(0, index));
        int y = Integer.parseInt(cellKey.substring(index + 1));

        Vector cells = session.worldMap.getTriggerCells(ml.name);
        for (int i = 0; i < cells.size(); i++) {
            SelectionState cell = (SelectionState) cells.elementAt(i);
            if ((cell.tileX == x) && (cell.tileY == y)) {
                for (int j = 0; j < cell.actionIds.size(); j++) {
                    String actionId = cell.actionIds.elementAt(j).toString();

                    Persistable action = (Persistable) QuestManager.getInstance().actions.get(actionId);
                    action.execute();
                }
                // Runs once per matching entry, after all of its actions, so the screen reflects
                // any new map or position.
                update();
            }
        }

    }

}
