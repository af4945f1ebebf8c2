/*
 * Runs a turn-based battle on an 8x8 grid, advanced one frame at a time from paint. update()
 * builds a fresh board, fills the ally and enemy lists, places every unit at random and prepares
 * the tab and band labels. paint first shows a splash image, then checks for defeat and victory
 * and moves the round forward through turnQueue, a stack with one entry per action whose top is
 * the acting unit. Player units are driven through the state value (2 choose, 3 menu, 4 carry
 * out), and every other unit goes through playAiTurn. keyPressed only stores the key in
 * pendingKey, which the next paint consumes. The battle is left by throwing StateException with a
 * numeric code and a Hashtable payload, and rethrow lets that exception pass out of paint
 * unchanged.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Turn-based battle screen played on an 8x8 board.
 */
public final class BattleScreen extends BaseScreen implements Paintable {

    //-------------------------------------------------------------------------
    // State
    //-------------------------------------------------------------------------
    private int state;

    /**
     * The turn manager.
     */
    private Stack turnQueue = new Stack();
    /**
     * Board that holds the ally and enemy sprite lists and answers the grid questions used here:
     * reach, paths, free cells, the unit on a cell and cell geometry. update() replaces it with a
     * new instance for every battle.
     */
    private BoardView battle;

    /**
     * These only matter when forcedEnemy is set.
     */
    public boolean repeatForcedEnemy;
    /**
     * Total size of a forced encounter, counting forcedEnemy itself. For example, 3 gives the
     * forced unit plus two more.
     */
    public int forcedEnemyCount;
    /**
     * Monster key read by update(); when it is non-null it replaces the random encounter draw and
     * its unit is always first in the enemy list.
     */
    public String forcedEnemy;

    /**
     * Command menu painted in state 3. Its chosenItem decides whether paint goes on to state 4 or
     * goes back to state 2.
     */
    private DetailListScreen actionMenu;
    /**
     * Result overlay. While it is active, paint draws only the board and this overlay and does not
     * advance the battle, so each panel is seen before the next action.
     */
    private HudScreen messageBox;

    /**
     * Node carried out in state 4; only its name and value are read. The attack shortcut builds a
     * bare node named "select.attaque", so the menu is skipped and target selection starts at
     * once.
     */
    private MenuNode pendingMenu;

    /**
     * Target cursor cell used by selectTarget. A value of -1 in either coordinate means unset, and
     * the next selection then starts on the acting unit's own cell.
     */
    private int cursorX;
    private int cursorY;

    /**
     * Set once victory or flee is decided. Later frames skip the result checks and call
     * investigate as soon as the overlay is closed.
     */
    private boolean battleEnded;
    /**
     * Set only by flee; investigate then ends the battle with code 11 without rolling for loot.
     */
    private boolean fled;
    /**
     * victoryQuestId and pendingDialog matter only together. When both are non-null at victory,
     * paint throws code 9 with them under "e" and "d" in place of the rewards panel.
     */
    public String victoryQuestId;
    public Condition pendingDialog;

    //-------------------------------------------------------------------------
    // Scene Fields
    //-------------------------------------------------------------------------

    public Tsin midlet;

    /**
     * Keys treated as commands in state 2; paint treats any other key as a move attempt. Fire
     * opens the full menu, NUM1 or soft left attacks, NUM3 or soft right passes, NUM2, NUM5 and
     * NUM8 open a submenu, and NUM0 flees.
     */
    private static final int[] ACTION_KEYS = { Canvas.KEY_NUM0, Canvas.KEY_NUM1,
                                               Canvas.KEY_NUM2, Canvas.KEY_NUM3,
                                               Canvas.KEY_NUM5, Canvas.KEY_NUM8,
                                               KeyCanvas.softLeftKey,
                                               KeyCanvas.softRightKey,
                                               KeyCanvas.fireKey };

    /**
     * Frames left for the splash image. update() sets it to 100, and paint lowers it by one per
     * frame or drops it to zero on the first key.
     */
    private int flashFrames;
    /**
     * Last key from keyPressed, with -100 meaning none. paint sets it back to -100 after every
     * player-controlled frame and when the overlay closes, so a key acts on one frame only.
     */
    private int pendingKey;

    /**
     * Tabs: attack, pause and pass are drawn in state 2, and back is drawn in state 4. Each tab's
     * place on screen comes from the slot index given to its LabelTab.
     */
    private LabelTab attackPanel, pausePanel, passPanel, backPanel;
    /**
     * Top-bar labels: actionBand sits at the left before the round counter, and moveBand sits at
     * the right before the acting unit's moves count.
     */
    private TextBlock actionBand, moveBand;
    /**
     * Splash image shown centred by paint while flashFrames is above zero.
     */
    private Image flashImage;

    //-------------------------------------------------------------------------
    // Screen Creation & Initialization
    //-------------------------------------------------------------------------
    private int turnCount;

    /**
     * Creates a screen with the specified dimensions, height first.
     *
     * @param screenHeight The incoming height
     * @param screenWidth  The incoming width
     */
    public BattleScreen(final int screenHeight, final int screenWidth) {
        // Dimensions go height first, both to BaseScreen and to the two child screens.
        super(screenHeight, screenWidth);
        // The menu and overlay are created once and live as long as the screen. update() only
        // deactivates them, so they are reused from battle to battle.
        actionMenu = new DetailListScreen(screenHeight, screenWidth);
        messageBox = new HudScreen(screenHeight, screenWidth);
    }

    /**
     * Initializes a new battle.
     *
     */
    public final void update() {

        // Vibration runs only when sound settings allow it, for 500 milliseconds on the display of
        // midlet.
        SoundSettings settings = GameContext.getInstance().soundSettings;

        if (settings.vibrationEnabled) {

            Display.getDisplay(midlet).
                vibrate(500);
        }

        flashImage = ImageCache.loadImage(
                         "/d.png", false);

        MusicPlayer music = GameContext.getInstance().musicPlayer;

        // Stopping first makes the battle track replace whatever was playing before.
        music.stop();
        music.play("/a.midi");

        // Both child screens start inactive, so the first frame after the splash goes straight to
        // the result checks and then to startTurn.
        actionMenu.setActive(false);
        messageBox.setActive(false);

        // The splash lasts up to 100 frames. Any key cuts it short, because paint zeroes the count
        // as soon as pendingKey holds a key.
        flashFrames = 100;

        // -100 marks that no key is waiting, and -1 marks the target cursor as unset.
        pendingKey = -100;
        cursorX = -1;
        cursorY = -1;

        // Cleared here because the screen object is reused, so the previous battle's ending must
        // not carry over.
        battleEnded = false;
        fled = false;

        ResourceRegistry registry = ResourceRegistry.getInstance();
        // The new board is built from the current map. Its ally and enemy lists are filled below
        // before any unit is placed.
        battle = new BoardView(screenHeight, screenWidth, GameSession.getInstance().currentMap);

        // An empty queue makes the first paint after the splash call startTurn and deal a fresh
        // round.
        turnQueue.removeAllElements();

        final Vector allyUnits = battle.allies;

        // The hero comes first, then every hero in the party.
        allyUnits.addElement(new GameSprite(registry.hero));

        // Each character returned by getHeroesByFlag(true) gets its own sprite, in the order the
        // enumeration gives them.
        for (Enumeration e = registry.getHeroesByFlag(true).elements(); e.hasMoreElements();) {

            allyUnits.addElement(new GameSprite((CharacterState) e.nextElement()));
        }

        // Fixer les défenseurs

        GameSession game = GameSession.getInstance();
        String mapKey = game.currentMap.name;

        MapGraph world = game.worldMap;
        // Per-map settings are looked up by the current map's name. Their monsterKeys list feeds
        // both the random draw and the extra units of a non-repeating forced encounter.
        ListState battleSettings = (ListState) world.battleSettings.get(mapKey);

        Vector enemies = battle.enemies;

        // A random encounter draws nextBounded(3) + 1 units from the map's list. A unit that fights
        // alone replaces everything drawn so far and ends the draw.
        if (forcedEnemy == null) {

            Vector enemyKeys = battleSettings.monsterKeys;
            int enemyCount = RandomUtil.nextBounded(3) + 1;
            int keyCount = enemyKeys.size();

            for (int i = 0; i < enemyCount; i++) {

                // Each draw picks an index independently, so the same monster key can come up more
                // than once and give several sprites of one monster.
                String enemyKey = (String) enemyKeys.
                                elementAt(RandomUtil.nextBounded(keyCount));

                ExtendedState enemy = (ExtendedState) ResourceRegistry.getInstance().monsters.get(enemyKey);

                // Any fightsAlone unit ends the draw. For example, drawing A and then a solo unit
                // S leaves only [S]; drawing S first stops the draw at once.
                if (enemy.fightsAlone) {

                    enemies.removeAllElements();
                    enemies.addElement(new GameSprite(enemy));

                    break;
                } else {

                    enemies.addElement(new GameSprite(enemy));
                }
            }
        } else {

            // The forced unit is always added, whatever forcedEnemyCount is.
            ExtendedState enemy = (ExtendedState) ResourceRegistry.getInstance().monsters.get(forcedEnemy);
            enemies.addElement(new GameSprite(enemy));

            Vector enemyKeys = battleSettings.monsterKeys;
            int keyCount = enemyKeys.size();

            // A forced encounter is forcedEnemy plus forcedEnemyCount - 1 more units: copies of it
            // when repeatForcedEnemy is set, otherwise random units from the map. forcedEnemyCount
            // of 1 or less gives the forced unit alone.
            for (int i = 0; i < forcedEnemyCount - 1; i++) {

                if (repeatForcedEnemy) {

                    // Repeated copies share the same ExtendedState, but each one gets its own
                    // GameSprite.
                    enemies.addElement(new GameSprite(enemy));
                } else {

                    String enemyKey = (String) enemyKeys.
                                    elementAt(RandomUtil.nextBounded(keyCount));

                    enemy = (ExtendedState) ResourceRegistry.getInstance().monsters.get(enemyKey);
                    enemies.addElement(new GameSprite(enemy));
                }
            }
        }

        // Placement starts only after both lists are complete, allies first and then enemies, each
        // through placeRandomly.
        for (Enumeration e = allyUnits.elements(); e.hasMoreElements();) {

            battle.placeRandomly((GameSprite) e.nextElement());
        }

        for (Enumeration e = battle.enemies.elements();
                e.hasMoreElements();) {

            battle.placeRandomly((GameSprite) e.nextElement());
        }

        //-----------------------------------------------------------------------
        // Create the tabs
        //-----------------------------------------------------------------------
        TextBlock textTab;
        // Every tab and band label below uses the same small font and light grey colour.
        final int textColor = 0xcccccc;
        Font font = FontProvider.getSmallFont();

        textTab = new TextBlock(font, textColor);
        textTab.wrapText(GameContext.translate("select.attaque"));

        final TextBlock attackTab = textTab;

        textTab = new TextBlock(font, textColor);
        textTab.wrapText(GameContext.translate("pause").toUpperCase());

        final TextBlock pauseTab = textTab;

        textTab = new TextBlock(font, textColor);
        textTab.wrapText(GameContext.translate("select.rien"));

        final TextBlock passTab = textTab;

        // The three action tabs take the widest and tallest of their texts, so they all have the
        // same size whatever the translations are.
        int tabWidth = Math.max(Math.max(attackTab.textWidth,
                                              pauseTab.textWidth),
                                     passTab.textWidth);

        int tabHeight = Math.max(Math.max(attackTab.textHeight,
                                          pauseTab.textHeight),
                                 passTab.textHeight);

        // The second argument is the tab slot: 0 for attack, 1 for pause, 2 for pass.
        attackPanel = new LabelTab(attackTab,
                                   0,
                                   screenHeight,
                                   screenWidth, tabHeight, tabWidth);

        pausePanel = new LabelTab(pauseTab,
                                  1,
                                  screenHeight,
                                  screenWidth, tabHeight, tabWidth);

        passPanel = new LabelTab(passTab,
                                 2,
                                 screenHeight,
                                 screenWidth, tabHeight, tabWidth);

        //-----------------------------------------------------------------------
        // Back tab
        //-----------------------------------------------------------------------
        textTab = new TextBlock(FontProvider.
                                getSmallFont(), textColor);
        textTab.wrapText(GameContext.translate("menu.retour"));

        // The back tab uses slot 2, the pass tab's place, and is sized to its own text. State 4
        // draws it where state 2 draws the pass tab.
        backPanel = new LabelTab(textTab,
                                 2, screenHeight,
                                 screenWidth, textTab.textHeight, textTab.textWidth);

        // The band labels are built once per battle and only painted by paint.
        actionBand = new TextBlock(
            FontProvider.
            getSmallFont(), textColor);

        actionBand.wrapText(GameContext.translate("band.actions"));

        moveBand = new TextBlock(
            FontProvider.
            getSmallFont(), textColor);

        moveBand.wrapText(GameContext.translate("band.deplacements"));

        // Asks for a garbage collection after the battle's objects and labels have all been
        // created.
        System.gc();
    }

    /**
     * Every drawn frame starts by filling the whole screen black, so nothing from the last frame
     * stays behind.
     */
    private final void clearScreen(final Graphics painter) {

        painter.setColor(0, 0, 0);
        painter.fillRect(0, 0, screenWidth, screenHeight);
    }

    public final void paint(final Graphics painter) {
        try {
            // The splash covers every frame while flashFrames is non-zero; nothing else is checked
            // or drawn during it.
            if (flashFrames != 0) {

                // The frame that sees a key only ends the splash and draws nothing. pendingKey is
                // not cleared here.
                if (pendingKey != -100) {

                    flashFrames = 0;

                    return;
                }

                flashFrames--;
                clearScreen(painter);

                // Centred: the left edge is half the screen width minus half the image width, and
                // the top is worked out the same way.
                painter.drawImage(flashImage,
                                  screenWidth / 2 - flashImage.getWidth() / 2,
                                  screenHeight / 2 - flashImage.getHeight() / 2,
                                  Graphics.TOP | Graphics.LEFT);

                return;
            }

            // Waits while a result is shown, so the last blow's panel is seen first.
            if (!battleEnded && !messageBox.isActive()) {

                // checkDefeat throws when the battle is lost, so the victory check below runs only
                // while it passes.
                checkDefeat();

                boolean enemiesDefeated = true;
                Vector foes = battle.enemies;

                // The scan stops at the first living enemy. An empty enemy list counts as
                // defeated.
                for (int i = 0; i < foes.size() && enemiesDefeated; i++) {

                    GameSprite gs = (GameSprite) foes.elementAt(i);

                    if (gs.getLife() > 0) {

                        enemiesDefeated = false;
                    }
                }

                if (enemiesDefeated) {

                    // Fallen companions are restored and removed from the party before the
                    // rewards. Their sprites stay in battle.allies, so they still receive the
                    // experience below.
                    saveAllyState();

                    // Experience is the sum of enemy xp and gold the sum of enemy goldReward, over
                    // every enemy in the battle.
                    int experiencePoints = 0;
                    int goldPoints = 0;

                    for (int i = 0; i < foes.size(); i++) {

                        GameSprite gs = (GameSprite) foes.elementAt(i);

                        ExtendedState enemy = (ExtendedState) gs.entity;
                        experiencePoints += enemy.xp;
                        goldPoints += enemy.goldReward;
                    }

                    Vector allies = battle.allies;

                    for (int i = 0; i < allies.size(); i++) {

                        GameSprite gs = (GameSprite) allies.elementAt(i);
                        // Every ally sprite gets the full sum, not a share. For example, enemies
                        // worth 10 and 15 xp give each ally 25.
                        gs.entity.xp += experiencePoints;
                    }

                    //-----------------------------------------------------------------------
                    // Increment a random attribute
                    //-----------------------------------------------------------------------
                    CharacterState hero = ResourceRegistry.getInstance().hero;

                    for (int i = 0; i < allies.size(); i++) {

                        GameSprite gs = (GameSprite) allies.elementAt(i);
                        Creature creature = gs.entity;

                        // A coin flip picks one of two gains for each ally: max chi scaled by
                        // the air value, or max life scaled by the fire value.
                        boolean incChi = RandomUtil.nextBounded(2) == 0;

                        if (incChi) {

                            // statGain(25, 3) is (1 + 2) × 3 = 9. The caps below are 40 per
                            // air value for values 1 to 5; other values stay uncapped.
                            creature.maxChi += statGain(experiencePoints,
                                                               creature.airElement.
                                                               value);

                            // A maxChi already above the cap for its air value is lowered to the
                            // cap, even when the gain just added was small.
                            switch (creature.airElement.value) {

                            case 1:

                                if (creature.maxChi > 20 * 2) {

                                    creature.maxChi = 20 * 2;
                                }

                                break;

                            case 2:

                                if (creature.maxChi > 20 * 4) {

                                    creature.maxChi = 20 * 4;
                                }

                                break;

                            case 3:

                                if (creature.maxChi > 20 * 6) {

                                    creature.maxChi = 20 * 6;
                                }

                                break;

                            case 4:

                                if (creature.maxChi > 20 * 8) {

                                    creature.maxChi = 20 * 8;
                                }

                                break;

                            case 5:

                                if (creature.maxChi > 20 * 10) {

                                    creature.maxChi = 20 * 10;
                                }

                                break;
                            }
                        } else {

                            // Works like the chi branch but uses the fire value. With experience
                            // 25 and fire value 2, maxLife grows by (1 + 2) × 2 = 6.
                            creature.maxLife += statGain(experiencePoints,
                                                               creature.fireElement.
                                                               value);

                            // maxLife is capped at 60 per fire value for values 1 to 5; for
                            // example, fire 2 caps at 120. Any other fire value leaves maxLife
                            // uncapped.
                            switch (creature.fireElement.value) {
                            case 1:

                                if (creature.maxLife > 20 * 3) {

                                    creature.maxLife = 20 * 3;
                                }

                                break;

                            case 2:

                                if (creature.maxLife > 20 * 6) {

                                    creature.maxLife = 20 * 6;
                                }

                                break;

                            case 3:

                                if (creature.maxLife > 20 * 9) {

                                    creature.maxLife = 20 * 9;
                                }

                                break;

                            case 4:

                                if (creature.maxLife > 20 * 12) {

                                    creature.maxLife = 20 * 12;
                                }

                                break;

                            case 5:

                                if (creature.maxLife > 20 * 15) {

                                    creature.maxLife = 20 * 15;
                                }

                                break;
                            }
                        }
                    }

                    // Gold goes to the main hero only, while experience went to every ally sprite.
                    hero.gold += goldPoints;

                    // Code 9 is thrown after experience, stat gains and gold are applied, but
                    // before battleEnded is set and before any rewards panel is shown.
                    if (pendingDialog != null && victoryQuestId != null) {

                        Hashtable payload = new Hashtable();
                        payload.put("d", pendingDialog);
                        payload.put("e", victoryQuestId);

                        throw new StateException(9, payload);
                    }

                    // The rewards panel has three lines: the translated "gagne" text, then "xp :
                    // N", then "unite.credits : N", joined by StringUtil.joinLines.
                    StringBuffer xpText = new StringBuffer(
                        GameContext.translate("xp"));

                    xpText.append(' ');
                    xpText.append(':');
                    xpText.append(' ');
                    xpText.append(experiencePoints);

                    StringBuffer goldText = new StringBuffer(GameContext.
                        translate("unite.credits"));

                    goldText.append(' ');
                    goldText.append(':');
                    goldText.append(' ');
                    goldText.append(goldPoints);

                    String[] text = new String[3];
                    text[0] = GameContext.translate("gagne");
                    text[1] = xpText.toString();
                    text[2] = goldText.toString();

                    DuelPanel panel = new DuelPanel(null,
                                                 null,
                                                 StringUtil.joinLines(text),
                                                 null,
                                                 null);
                    // The overlay is shown first. Because battleEnded is now set, later frames
                    // skip these checks and call investigate once the overlay has closed.
                    showDialog(panel);
                    battleEnded = true;
                }
            }

            // The board and sprites are drawn on every frame after the splash, including frames
            // that then only show the overlay or a menu.
            clearScreen(painter);

            //-----------------------------------------------------------------------
            // Draw the battlefield
            //-----------------------------------------------------------------------
            battle.drawBoard(painter);
            // The red highlight on the acting unit is shown only while no overlay is open.
            drawCursor(painter, !messageBox.isActive());

            // Top bar: a dark red strip as tall as the band text plus 4 pixels, with a light grey
            // line along its lower edge.
            painter.setColor(0x901e22);
            painter.fillRect(0, 0, screenWidth, actionBand.textHeight + 4);
            painter.setColor(0xcccccc);
            painter.drawLine(0, actionBand.textHeight + 4, screenWidth,
                             actionBand.textHeight + 4);

            actionBand.paint(painter, 2, 2);

            StringBuffer progress = new StringBuffer();
            // Round progress is turnCount minus the actions left plus one, capped at turnCount.
            // For example, 6 actions dealt with 4 left shows 3/6, and an empty queue shows 6/6
            // instead of 7/6.
            progress.append(Math.min(turnCount - turnQueue.size() + 1, turnCount));
            progress.append('/');
            progress.append(turnCount);

            // The counter labels are rebuilt on every frame, because their numbers can change from
            // one frame to the next.
            TextBlock progressTab = new TextBlock(
                FontProvider.
                getSmallFont(), 0xcccccc);

            progressTab.wrapText(progress.toString());

            progressTab.paint(painter, actionBand.textWidth, 2);

            // Guarded because peek on an empty Stack throws EmptyStackException.
            if (!turnQueue.isEmpty()) {

                StringBuffer movesLeft = new StringBuffer();

                // movesLeft of the sprite on top is its count of moves left.
                movesLeft.append(((GameSprite) turnQueue.peek()).movesLeft);

                TextBlock movesTab = new TextBlock(
                    FontProvider.
                    getSmallFont(), 0xcccccc);

                movesTab.wrapText(movesLeft.toString());

                // The moves count sits 2 pixels from the right edge, and moveBand sits just to its
                // left.
                movesTab.paint(painter, screenWidth - movesTab.textWidth - 2, 2);

                moveBand.paint(painter,
                               screenWidth - moveBand.textWidth - movesTab.textWidth - 2, 2);
            }

            GameSprite player;

            if (messageBox.isActive()) {

                // While the overlay is active, nothing else happens this frame. Once it reports
                // finished it closes, and the pending key is dropped, so the key that closed it
                // does not also act.
                messageBox.paint(painter);

                if (messageBox.finished) {

                    messageBox.setActive(false);
                    pendingKey = -100;
                }

                return;
            } else if (battleEnded) {

                // investigate always throws, so the battle ends here once the final overlay has
                // closed.
                investigate();

                return;
            } else if (turnQueue.empty()) {

                // startTurn deals the round and opens the new-round panel. Setting state 2 makes
                // the first player-controlled actor begin at the choice step.
                startTurn();

                state = 2;

                return;
            } else {

                player = (GameSprite) turnQueue.peek();

                // A unit that has fallen since its turns were dealt loses them.
                if (player.getLife() == 0) {

                    // Only one entry is popped per frame; the fallen unit's other entries are
                    // dropped in the same way when they reach the top.
                    turnQueue.pop();

                    return;
                }

                // Keys drive only visible player characters. Hidden characters and monsters fall
                // through to playAiTurn.
                if (player.entity instanceof CharacterState &&
                        !((CharacterState) player.entity).hidden) {

                    switch (state) {
                    case 2:
                        // -100 is not in ACTION_KEYS, so a frame without a key takes the movement
                        // branch, which moves nothing.
                        boolean validAction = isActionKey(pendingKey);

                        if (validAction) {

                            // Fire opens the full menu. NUM2, NUM5 and NUM8 open it on the submenu
                            // whose shortcut in buildActionMenu is that digit.
                            if (pendingKey == KeyCanvas.fireKey) {

                                openMenu(buildActionMenu(player));
                            } else if (pendingKey == KeyCanvas.softLeftKey ||
                                       pendingKey == Canvas.KEY_NUM1) {

                                // The attack key does nothing for an actor without a weapon key,
                                // and the frame stays in state 2.
                                String weaponKey = player.entity.
                                                   weaponKey;

                                if (!StringUtil.isBlank(weaponKey)) {

                                    pendingMenu = new MenuNode();
                                    pendingMenu.name = "select.attaque";
                                    state = 4;
                                }
                            } else if (pendingKey == KeyCanvas.softRightKey ||
                                       pendingKey == Canvas.KEY_NUM3) {

                                // Passing spends only this one action; the unit's other queued
                                // actions remain.
                                cancelAction();
                            } else {

                                switch (pendingKey) {
                                case Canvas.KEY_NUM2:
                                    openMenu(buildActionMenu(player));

                                    actionMenu.selectByName("select.tao");

                                    break;

                                case Canvas.KEY_NUM5:
                                    openMenu(buildActionMenu(player));

                                    actionMenu.selectByName("select.manoeuvre");

                                    break;

                                case Canvas.KEY_NUM8:
                                    openMenu(buildActionMenu(player));

                                    actionMenu.selectByName("select.objet");

                                    break;

                                case Canvas.KEY_NUM0:
                                    // NUM0 flees at once, the same as the flee entry of the menu.
                                    flee();

                                    break;
                                }
                            }
                        } else {

                            // Keys outside ACTION_KEYS move the actor one cell, inside the 8x8
                            // board and onto free cells only. Each step spends one of movesLeft,
                            // and moving never ends the turn.
                            int xPos = player.gridX;
                            int yPos = player.gridY;
                            boolean movedPlayer = false;
                            int stepsLeft = player.movesLeft;

                            if (pendingKey == KeyCanvas.downKey) {

                                // A step must stay inside the 8x8 board, land on a cell isFree
                                // accepts, and have a move left. For example, at y 7 the down key
                                // does nothing.
                                if (yPos + 1 < 8 &&
                                        battle.isFree(xPos, yPos + 1)) {

                                    if (stepsLeft != 0) {

                                        yPos++;
                                        movedPlayer = true;
                                    }
                                }
                            } else if (pendingKey == KeyCanvas.upKey) {

                                if (yPos > 0 && battle.isFree(xPos,
                                                              yPos - 1)) {

                                    if (stepsLeft != 0) {

                                        yPos--;
                                        movedPlayer = true;
                                    }
                                }
                            } else if (pendingKey == KeyCanvas.leftKey) {

                                if (xPos > 0 && battle.isFree(xPos - 1,
                                                              yPos)) {

                                    if (stepsLeft != 0) {

                                        xPos--;
                                        movedPlayer = true;
                                    }
                                }
                            } else if (pendingKey == KeyCanvas.rightKey) {

                                if (xPos + 1 < 8 &&
                                        battle.isFree(xPos + 1, yPos)) {

                                    if (stepsLeft != 0) {

                                        xPos++;
                                        movedPlayer = true;
                                    }
                                }
                            }

                            if (movedPlayer) {

                                player.gridX = xPos;
                                player.gridY = yPos;

                                // One move is spent per successful step. With 0 moves left every
                                // step is refused, but the actor can still act.
                                player.movesLeft = stepsLeft - 1;
                            }
                        }

                        // Afficher les menus

                        attackPanel.draw(painter, 0, 0);
                        // The three action tabs are drawn on top of the board in every state 2
                        // frame.
                        pausePanel.draw(painter, 0, 0);
                        passPanel.draw(painter, 0, 0);

                        break;

                    case 3:
                        // The menu is painted first and then asked for a choice. A choice made
                        // this frame changes state straight away, so the next frame already acts
                        // on it.
                        actionMenu.paint(painter);

                        // Choosing backItem returns to state 2 without acting; any other choice
                        // is carried out in state 4.
                        if (actionMenu.chosenItem != null) {

                            // backItem is compared by reference, so only the menu's own back entry
                            // returns to state 2.
                            if (actionMenu.chosenItem == actionMenu.backItem) {

                                pendingMenu = null;
                                state = 2;
                            } else {

                                pendingMenu = actionMenu.chosenItem;
                                state = 4;
                            }
                        }

                        break;

                    case 4:
                        Object value;
                        // Fixed names are checked first. After them the node's value type decides:
                        // ItemData comes from the tao submenu, CombatParams from the manoeuvre
                        // submenu, and TextEntry from the object submenu.
                        String name = pendingMenu.name;

                        if (name.equals("select.attaque")) {

                            // Targeting runs over several frames. Each frame redraws the reach,
                            // moves the cursor with pendingKey, and returns a sprite only when
                            // fire is pressed on a reachable cell.
                            GameSprite attacker = (GameSprite) turnQueue.peek();
                            boolean[][] reach = battle.computeReach(attacker);

                            highlightTargets(painter, reach);

                            GameSprite target = selectTarget(painter, reach);

                            if (target != null &&
                                    !(target.entity instanceof CharacterState)) {

                                // The action is spent only on a living non-character target. Fire
                                // on an empty cell or on a character gets null or is skipped, and
                                // selectTarget has already put the screen back in state 2 with the
                                // action unspent.
                                resolveAttack(attacker, target);

                                turnQueue.pop();
                            }
                        } else if (name.equals("select.fuite")) {

                            flee();
                        } else if (name.equals("menu.retour")) {

                            state = 2;
                        } else if (name.equals("select.rien")) {

                            cancelAction();
                        } else if ((value = pendingMenu.value) instanceof ItemData) {

                            // applyItem sets state 2 itself and does not pop the queue, so the
                            // actor still has this action after using the tao.
                            applyItem(player, pendingMenu.name, (ItemData) value);
                        } else if (value instanceof CombatParams) {

                            final String skillName = pendingMenu.name;

                            final CombatParams params = (CombatParams) value;
                            final GameSprite attacker = (GameSprite) turnQueue.
                                peek();

                            boolean[][] reach = battle.computeReach(attacker);

                            highlightTargets(painter, reach);

                            final GameSprite defender = selectTarget(painter, reach);

                            if (defender != null && !(defender.entity instanceof CharacterState)) {

                                castSkill(attacker, defender, skillName, params);

                                turnQueue.pop();
                            }
                        } else if (value instanceof TextEntry) {

                            final String objectKey = pendingMenu.name;
                            final TextEntry entry = (TextEntry) value;
                            final GameSprite attacker = (GameSprite) turnQueue.
                                                        peek();

                            // Objects use the reach of their own rangeKey instead of the weapon
                            // reach used by attacks and techniques.
                            boolean[][] reach = battle.computeReachFor(entry.rangeKey, attacker);

                            highlightTargets(painter, reach);

                            final GameSprite defender = selectTarget(painter, reach);

                            if (defender != null) {

                                // Target rules: a blank rule affects anyone, CBL_AMI needs a
                                // character, CBL_ENNEMI needs a non-character, and any other rule
                                // affects nobody. A refused target leaves the action unspent and
                                // the screen back in state 2.
                                final String requirement = entry.targetRule;
                                boolean affected = false;

                                if (StringUtil.isBlank(requirement)) {

                                    affected = true;
                                } else if ("CBL_AMI".equals(requirement) &&
                                           defender.entity instanceof CharacterState) {

                                    affected = true;
                                } else if (!"CBL_ENNEMI".equals(requirement) ||
                                           defender.entity instanceof CharacterState) {

                                    affected = false;
                                } else {

                                    affected = true;
                                }

                                if (affected) {

                                    applyItemEffects(attacker, defender, entry, objectKey);

                                    turnQueue.pop();
                                }
                            }
                        }

                        // The cursor and sprites are drawn again on top of the reach highlight.
                        drawCursor(painter, true);

                        // Afficher le menu retour
                        backPanel.draw(painter, 0, 0);

                        break;
                    }

                    // The key is consumed after every player-controlled frame, and the return
                    // keeps playAiTurn from running for this actor.
                    pendingKey = -100;

                    return;
                }
            }

            // Reached for monsters and hidden characters. player is the queue top, already checked
            // to have life.
            playAiTurn(player);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Linear scan of ACTION_KEYS; returns true on the first match.
     */
    private static boolean isActionKey(int key) {

        for (int i = 0; i < ACTION_KEYS.length; i++) {

            if (key == ACTION_KEYS[i]) {

                return true;
            }
        }

        return false;
    }

    /**
     * AI turn for the sprite on top. It may use an item first, and it keeps its target until that
     * target has no life. If the target is in reach it attacks or uses a technique. Otherwise it
     * takes one step along the path per frame, and the turn ends only through useSkill or useItem.
     */
    private void playAiTurn(GameSprite player) {
        // tryUseItem does nothing once usedTao is set, so the AI uses at most one tao per round
        // however many frames its turn takes.
        tryUseItem(player);

        // PATIENCECYGNE may have moved this turn down the queue; it goes on when it is back on top.
        // After a tao the turn goes on once its panel is closed, so the panel is seen.
        if (turnQueue.peek() != player || messageBox.isActive()) {

            return;
        }

        // The target is kept from frame to frame, so the unit keeps walking toward it. A fallen
        // target, or none at all, makes chooseTarget pick again.
        if (player.target == null || player.target.getLife() == 0) {

            player.target = chooseTarget(player);
        }

        GameSprite target = player.target;

        if (target != null) {

            boolean[][] reach = battle.computeReach(player);

            // Reach is indexed [x][y], the same way highlightTargets reads it.
            if (reach[target.gridX][target.gridY]) {

                useSkill(player);

                return;
            } else {

                Vector path = battle.findPath(player, target);

                if (path == null || path.isEmpty()) {

                    // With no path, useItem acts instead and ends the turn.
                    useItem(player);

                    return;
                } else {

                    int stepsLeft = player.movesLeft;

                    // Out of moves, the unit falls back to useItem, which ends the turn.
                    if (stepsLeft == 0) {

                        useItem(player);
                    } else {

                        player.movesLeft = stepsLeft - 1;

                        // The path is searched again on every frame, so only its first step is
                        // ever taken. For example, three moves left reach at most three cells
                        // closer over three frames.
                        Position step = (Position) path.elementAt(0);
                        path.removeElementAt(0);

                        player.gridX = step.x;
                        player.gridY = step.y;
                    }

                    return;
                }
            }
        }
    }

    /**
     * The menu is set up for the acting unit at the top of the queue. update() runs after rootItem
     * and player are set, so it sees both.
     */
    private void openMenu(final MenuNode root) {
        actionMenu.rootItem = root;
        actionMenu.player = (GameSprite) turnQueue.peek();

        actionMenu.update();

        state = 3;
    }

    /**
     * Always leaves the screen by throwing StateException. Each loot key on each enemy is found
     * when a nextBounded(100) roll is below its value plus a bonus. The bonus is 5 per
     * INVESTIGATION talent on each ally's air element, plus 10 per YINYANG count for allies whose
     * usedTao is YINYANG. That usedTao only survives if the item was used this round. Example:
     * value 30 with bonus 15 finds the key on rolls below 45.
     */
    private void investigate() throws StateException {
        // Both codes end the battle. 11 carries an empty payload and is used after a flee or when
        // nothing is found; 12 carries the found keys under "l" and false under "k".
        if (fled) {

            throw new StateException(11, new Hashtable());
        }

        Vector discovered = new Vector();
        int yinYangBonus = 0;
        Vector allies = battle.allies;

        for (int i = 0; i < allies.size(); i++) {

            GameSprite gs = (GameSprite) allies.elementAt(i);

            String itemUsed = gs.usedTao;

            if (!StringUtil.isBlank(itemUsed)) {

                if ("YINYANG".equals(itemUsed)) {

                    Creature creat = gs.entity;

                    // The bonus uses the number of YINYANG held: 10 points for each one.
                    int count = creat.taos.getValue(itemUsed);
                    yinYangBonus += count * 10;
                }
            }

            // Every ally adds its INVESTIGATION bonus, alive or fallen.
            yinYangBonus += gs.entity.airElement.talents.getValue(
                "INVESTIGATION") * 5;
        }

        for (int i = 0; i < battle.enemies.size(); i++) {

            GameSprite enemy = (GameSprite) battle.enemies.elementAt(i);
            CounterMap lootChances = ((ExtendedState) enemy.entity).lootChances;

            if (!lootChances.isEmpty()) {

                // Each key is rolled on its own for each enemy, so two enemies with the same loot
                // key can each add it, and discovered can hold duplicates.
                for (Enumeration keys = lootChances.getKeys();
                        keys.hasMoreElements();) {

                    String key = (String) keys.nextElement();

                    int roll = RandomUtil.nextBounded(100);

                    if (roll < lootChances.getValue(key) + yinYangBonus) {

                        discovered.addElement(key);
                    }
                }
            }
        }

        if (discovered.isEmpty()) {

            throw new StateException(11, new Hashtable());
        } else {

            Hashtable payload = new Hashtable();
            payload.put("k", new Boolean(false));
            payload.put("l", discovered);

            throw new StateException(12, payload);
        }
    }

    /**
     * Companions other than the hero who end at zero life leave the party and are restored to full
     * chi and life. If restoresNpc is set, they also write npcX, npcY and npcMap back to the
     * Condition stored under their npcKey.
     */
    private void saveAllyState() {
        // Every ally sprite's entity is cast to CharacterState here, so only characters are
        // expected in battle.allies.
        ResourceRegistry registry = ResourceRegistry.getInstance();

        Vector allies = battle.allies;

        for (int i = 0; i < allies.size(); i++) {

            GameSprite sprite = (GameSprite) allies.elementAt(i);

            CharacterState companion = (CharacterState) sprite.entity;

            // The main hero, found by equals, is never removed from the party or restored here.
            if (companion.life == 0 && !registry.hero.equals(companion)) {

                companion.inParty = false;
                // Life and chi go back to their maximums at the same time as the companion leaves
                // the party.
                companion.life = companion.maxLife;
                companion.chi = companion.maxChi;

                if (companion.restoresNpc) {

                    Condition npc = (Condition) registry.npcs.get(companion.npcKey);

                    npc.mapName = companion.npcMap;
                    npc.x = companion.npcX;
                    npc.y = companion.npcY;
                }
            }
        }
    }

    /**
     * Integer division: the gain is (1 + amount / 10) × rate. Amount 14 with rate 2 gives (1 + 1)
     * × 2 = 4, and even amount 0 gives rate.
     */
    private static int statGain(int amount,
                                    int rate) {

        return (1 + amount / 10) * rate;
    }

    /**
     * Loss is decided only by the ally whose entity id equals the literal below. When that ally
     * has life it is not a loss, whatever the others have. If no ally carries that id, teamDead
     * stays true and the defeat is thrown.
     */
    private void checkDefeat() throws StateException {
        boolean teamDead = true;

        Vector allies = battle.allies;

        for (int i = 0; i < allies.size(); i++) {

            GameSprite ally = (GameSprite) allies.elementAt(i);

            // Allies are matched by entity id, not by reference to the hero object.
            if (ally.entity.id.equals("Ye Chin")) {

                // Only the first ally with that id counts, since the loop breaks right after it.
                teamDead = ally.getLife() <= 0;

                break;
            }
        }

        if (teamDead) {

            // Defeat payload: the translated "mort" line and the "chargement.derniere.partie" line
            // under "a", and true under Marker.finishedKey, thrown with code 0.
            StringBuffer msgBuf = new StringBuffer(GameContext.translate("mort"));

            msgBuf.append('\n');
            msgBuf.append(GameContext.translate("chargement.derniere.partie"));

            Hashtable payload = new Hashtable();
            payload.put("a", msgBuf.toString());
            payload.put(Marker.finishedKey, new Boolean(true));

            throw new StateException(0, payload);
        }
    }

    /**
     * Shows the panel in the result overlay.
     */
    private void showDialog(final DuelPanel panel) {
        // The panel is set and update() runs before the overlay is activated, so it is ready by
        // the next paint.
        messageBox.setHud(panel);

        messageBox.update();

        messageBox.setActive(true);
    }

    /**
     * A fallback that always ends the turn. It attacks the first listed opponent in reach. Failing
     * that, with a chance of objectChance percent, it uses the first consumable that finds a
     * fitting target.
     */
    private void useItem(GameSprite player) {
        Vector opponents = collectTargets(player);
        GameSprite targetEnemy = null;

        // D'abord les ennemis

        for (int i = 0; i < opponents.size() && targetEnemy == null; i++) {

            GameSprite gs = (GameSprite) opponents.elementAt(i);

            boolean[][] reach = battle.computeReach(player);

            // The first opponent in collectTargets order that is in reach is attacked, not the
            // nearest one.
            if (reach[gs.gridX][gs.gridY]) {

                targetEnemy = gs;
            }
        }

        if (targetEnemy != null) {

            resolveAttack(player, targetEnemy);
        } else {

            Creature creat = player.entity;
            Vector objects = creat.usableObjects;

            // Objects are tried only when the objectChance roll succeeds and the actor holds at
            // least one object.
            if (RandomUtil.nextBounded(100) < creat.objectChance &&
                    !objects.isEmpty()) {

                for (int i = 0; i < objects.size(); i++) {

                    String objectKey = (String) objects.elementAt(i);

                    // Consumables are looked up by key in UnitRegistry.usableObjects.
                    TextEntry entry = (TextEntry) UnitRegistry.getInstance().usableObjects.
                                      get(objectKey);

                    // Déterminer les gens qui sont à portée d'être affectés...

                    Vector friends = new Vector();
                    Vector allies = battle.allies;

                    for (int j = 0; j < allies.size(); j++) {

                        GameSprite gs = (GameSprite) allies.elementAt(j);

                        // Candidates are the living sprites not listed in opponents.
                        if (!opponents.contains(gs) && gs.getLife() != 0) {

                            friends.addElement(gs);
                        }
                    }

                    Vector enemies = battle.enemies;

                    for (int j = 0; j < enemies.size(); j++) {

                        GameSprite gs = (GameSprite) enemies.elementAt(j);

                        if (!opponents.contains(gs) && gs.getLife() != 0) {

                            friends.addElement(gs);
                        }
                    }

                    // Objects are tried in usableObjects order; the first one that finds a fitting
                    // target is used, and the rest are left.
                    GameSprite pick = chooseEffectTarget(player,
                                                         entry,
                                                         opponents, friends);

                    if (pick != null) {

                        applyItemEffects(player, pick, entry, objectKey);

                        break;
                    }
                }
            }
        }

        // Clearing the target makes the next turn choose again; the pop ends this action even when
        // nothing was done.
        player.target = null;

        turnQueue.pop();
    }

    /**
     * Returns the first candidate in reach for which any criterion moves the stat the wanted way.
     * That is up (1) for CBL_AMI candidates and down (-1) for CBL_ENNEMI ones, taken from
     * opponents. Any other requirement returns null.
     */
    private GameSprite chooseEffectTarget(GameSprite player,
                                          TextEntry entry,
                                          Vector opponents,
                                          Vector friends) {
        String requirement = entry.targetRule;
        Vector criteria = entry.effects;
        // The reach comes from the object's rangeKey, the same way paint computes it when a player
        // uses an object.
        boolean[][] reach = battle.computeReachFor(entry.rangeKey, player);

        if (requirement.equals("CBL_AMI")) {

            // Vérifier les amis

            for (int i = 0; i < friends.size(); i++) {

                GameSprite candidate = (GameSprite) friends.elementAt(i);

                if (reach[candidate.gridX][candidate.gridY]) {

                    // Vérifier si cela fonctionne

                    for (int j = 0; j < criteria.size(); j++) {

                        LabelledValue effect = (LabelledValue) criteria.
                                             elementAt(j);

                        // 1 means the effect would raise the stat, which is what a friendly target
                        // should gain.
                        if (evaluateCondition(candidate, effect) == 1) {

                            return candidate;
                        }
                    }
                }
            }
        } else if (requirement.equals("CBL_ENNEMI")) {

            // Vérifier les ennemis

            for (int i = 0; i < opponents.size(); i++) {

                GameSprite candidate = (GameSprite) opponents.elementAt(i);

                if (reach[candidate.gridX][candidate.gridY]) {

                    // Vérifier si cela fonctionne

                    for (int j = 0; j < criteria.size(); j++) {

                        LabelledValue effect = (LabelledValue) criteria.
                                             elementAt(j);

                        // -1 means the effect would lower the stat, which is what an opposing
                        // target should suffer.
                        if (evaluateCondition(candidate, effect) == -1) {

                            return candidate;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Checks whether applying effect to the named stat would change it. The ceiling is maxChi
     * for CHI, maxLife for VIE and 1000 for the other stats. Unknown names return 0, which
     * chooseEffectTarget never accepts.
     */
    private int evaluateCondition(GameSprite target,
                                  LabelledValue effect) {
        Creature creat = target.entity;

        int expected = effect.value;

        String stat = effect.label;

        if (stat.equals("CHI")) {

            // CHI and VIE are limited by the creature's maximums. The other stats only use the
            // 1000 ceiling against growth and the 0 floor against loss.
            return compareDirection(expected,
                                    target.getChi(), creat.maxChi);
        } else if ("DEFENSEPASSIVE".equals(stat)) {

            return compareDirection(expected,
                                    target.passiveDefense,
                                    1000);
        } else if ("NBACTIONS".equals(stat)) {

            // NBACTIONS is counted as how many times the target appears in turnQueue.
            return compareDirection(expected,
                                    countOccurrences(target),
                                    1000);
        } else if ("NBDEPLACEMENTS".equals(stat)) {

            return compareDirection(expected,
                                    target.movesLeft,
                                    1000);
        } else if ("PUISSANCE".equals(stat)) {

            return compareDirection(expected,
                                    target.power,
                                    1000);
        } else if ("RESISTANCE".equals(stat)) {

            return compareDirection(expected,
                                    target.resistance,
                                    1000);
        } else if ("VIE".equals(stat)) {

            return compareDirection(expected,
                                    target.getLife(), creat.maxLife);
        } else if ("TOUCHER".equals(stat)) {

            return compareDirection(expected,
                                    target.hitBonus, 1000);
        }

        return 0;
    }

    private static int compareDirection(int expected, int actual, int max) {
        // A positive expected value gives 1 while actual is below max, and a negative one gives -1
        // while actual is above 0. Otherwise the result is 0. For example, life 30 of 50 with +10
        // gives 1, while life 0 with -5 gives 0.
        if (actual < max && actual < actual + expected) {

            return 1;
        } else if (actual > 0 && actual > actual + expected) {

            return -1;
        }

        return 0;
    }

    /**
     * With a chance of manoeuvreChance percent, it picks the technique with the highest score that
     * chi can pay; score is cost × getWeaponTalent(), and ties keep the first one. Without a
     * technique it makes a plain weapon attack. Either way it clears the target and ends the turn.
     */
    private void useSkill(GameSprite player) {
        String bestSkillName = null;
        CombatParams bestSkill = null;

        Creature creat = player.entity;

        // Techniques are considered only when the manoeuvreChance roll succeeds; otherwise the
        // unit attacks plainly.
        if (RandomUtil.nextBounded(100) < creat.manoeuvreChance) {

            int chi = player.getChi();
            int weaponTalent = creat.getWeaponTalent();
            Hashtable manoeuvres = GameContext.getInstance().manoeuvres;
            // Starting at 0 means a technique must score above zero to be chosen. For example,
            // cost 3 with weapon talent 2 scores 6 and needs at least 6 chi.
            int bestScore = 0;

            Vector manoeuvreKeys = creat.listManoeuvres();

            for (int i = 0; i < manoeuvreKeys.size(); i++) {

                String key = (String) manoeuvreKeys.elementAt(i);

                // Blank entries in the technique list are skipped.
                if (StringUtil.isBlank(key)) {

                    continue;
                }

                CombatParams skill = (CombatParams) manoeuvres.get(key);

                int score = skill.cost * weaponTalent;

                if (score > bestScore && score <= chi) {

                    bestScore = score;

                    bestSkillName = key;
                    bestSkill = skill;
                }
            }
        }

        if (bestSkillName != null) {

            // Utiliser une technique

            castSkill(player, player.target, bestSkillName, bestSkill);
        } else {

            // Attaquer normalement

            resolveAttack(player, player.target);
        }

        player.target = null;

        turnQueue.pop();
    }

    /**
     * Allows at most one item per round. With a chance of taoChance percent, it uses the costliest
     * item that chi covers, where cost is chiCost × count held.
     */
    private void tryUseItem(GameSprite player) {
        String bestTaoKey = null;
        int bestScore = 0;

        Creature creat = player.entity;

        // usedTao is cleared to null by startTurn, so any item used this round blocks another one.
        if (player.usedTao == null) {

            if (RandomUtil.nextBounded(100) < creat.taoChance) {

                int chi = player.getChi();

                Hashtable taos = GameContext.getInstance().taos;

                ItemData bestTao = null;

                for (Enumeration keys = creat.taos.
                                      getKeys(); keys.hasMoreElements();) {

                    String key = (String) keys.nextElement();

                    ItemData tao = (ItemData) taos.get(key);

                    // The score is the same chi that applyItem will take. For example, chiCost 4
                    // with 2 held scores 8 and needs at least 8 chi.
                    int score = tao.chiCost * creat.taos.getValue(key);

                    if (score > bestScore && score <= chi) {

                        bestScore = score;

                        bestTaoKey = key;
                        bestTao = tao;
                    }
                }

                if (bestTaoKey != null) {

                    // Utiliser un objet

                    applyItem(player, bestTaoKey, bestTao);
                }
            }
        }
    }

    /**
     * The rules fall through in turn: HEROS, then PLUSPROCHE when no hero was found, then
     * PLUSFAIBLE when still none. Null comes back only when collectTargets is empty.
     */
    private GameSprite chooseTarget(GameSprite player) {
        Vector opponents = collectTargets(player);

        String targetRule = player.entity.targetRule;

        // A RANDOM rule is redrawn from targetNames until a name other than RANDOM comes up.
        while ("RANDOM".equals(targetRule)) {

            targetRule = GameConstants.targetNames[RandomUtil.nextBounded(
                         GameConstants.targetNames.length)];
        }

        GameSprite defender = null;

        // La règle HEROS

        if ("HEROS".equals(targetRule)) {

            CharacterState heroState = ResourceRegistry.getInstance().
                                       hero;

            for (int i = 0; i < opponents.size(); i++) {

                GameSprite candidate = (GameSprite) opponents.elementAt(i);

                // There is no break, so the last opponent that is the hero wins.
                if (candidate.entity.equals(heroState)) {

                    defender = candidate;
                }
            }
        }

        if (defender == null && "HEROS".equals(targetRule)) {

            targetRule = "PLUSPROCHE";
        }

        // La règle PLUSPROCHE

        if ("PLUSPROCHE".equals(targetRule)) {

            // The search starts at distance 16, and the largest Manhattan distance on an 8x8 board
            // is 14, so any opponent can be picked. Ties keep the earlier opponent.
            int bestDistance = 16;

            for (int i = 0; i < opponents.size(); i++) {

                GameSprite candidate = (GameSprite) opponents.elementAt(i);

                int distance = Math.abs(player.gridY - candidate.gridY) +
                               Math.abs(player.gridX - candidate.gridX);

                if (distance < bestDistance) {

                    bestDistance = distance;
                    defender = candidate;
                }
            }
        }

        // Any rule other than the three names also leaves defender null and ends up in PLUSFAIBLE.
        if (defender == null) {

            targetRule = "PLUSFAIBLE";
        }

        // Rechercher le plus faible

        if ("PLUSFAIBLE".equals(targetRule)) {

            for (int i = 0; i < opponents.size(); i++) {

                GameSprite candidate = (GameSprite) opponents.elementAt(i);

                if (defender == null) {

                    defender = candidate;
                } else if (defender.getLife() > candidate.getLife()) {

                    defender = candidate;
                }
            }
        }

        return defender;
    }

    /**
     * CHAOTIQUE lists every living sprite except the caller, and also leaves out monsters that
     * share its entity id. ORDONNE lists the living sprites of the other side. Any other tactic
     * gives an empty list.
     */
    private Vector collectTargets(GameSprite player) {
        Vector targets = new Vector();

        Creature creat = player.entity;

        String tactic = creat.tactic;

        // A RANDOM tactic is redrawn from tacticNames until a name other than RANDOM comes up, and
        // the result is used for this call only.
        while ("RANDOM".equals(tactic)) {

            tactic = GameConstants.tacticNames[RandomUtil.
                         nextBounded(GameConstants.tacticNames.length)];
        }

        Vector allies = battle.allies;
        Vector enemies = battle.enemies;

        if ("CHAOTIQUE".equals(tactic)) {

            // Ajouter les personnages, pas eux-mêmes

            for (int i = 0; i < allies.size(); i++) {

                GameSprite sprite = (GameSprite) allies.elementAt(i);

                // The caller is left out by equals; every other living ally, the caller's
                // companions included, is a target.
                if (!sprite.equals(player) && sprite.getLife() != 0) {

                    targets.addElement(sprite);
                }
            }

            // Ajouter les monstres, pas lui-même

            for (int i = 0; i < enemies.size(); i++) {

                GameSprite sprite = (GameSprite) enemies.elementAt(i);

                // Monsters are left out by entity id, so a chaotic monster skips every copy of its
                // own kind, itself included.
                if (!sprite.entity.id.equals(creat.id) &&
                        sprite.getLife() != 0) {

                    targets.addElement(sprite);
                }
            }
        } else if ("ORDONNE".equals(tactic)) {

            // Évaluer selon la polarité

            if (!(player.entity instanceof CharacterState)) {

                for (int i = 0; i < allies.size(); i++) {

                    GameSprite sprite = (GameSprite) allies.elementAt(i);

                    if (sprite.getLife() != 0) {

                        targets.addElement(sprite);
                    }
                }
            } else {

                for (int i = 0; i < enemies.size(); i++) {

                    GameSprite sprite = (GameSprite) enemies.elementAt(i);

                    if (sprite.getLife() != 0) {

                        targets.addElement(sprite);
                    }
                }
            }
        }

        return targets;
    }

    /**
     * Ends the battle whether the attempt succeeds or not, and fled makes investigate exit without
     * loot. The opposing roll uses the hit value (hitBonus) of a random enemy.
     */
    private void flee() throws StateException {
        fled = true;
        battleEnded = true;

        // The unit trying to flee is the one at the top of the queue.
        GameSprite player = (GameSprite) turnQueue.peek();
        Creature creat = player.entity;

        // The flee roll adds the water value, the FUITE talent and rollWithCritical, which may
        // throw CombatException on a critical.
        int fleeValue = creat.waterElement.talents.getValue("FUITE");

        Vector opponents = battle.enemies;

        GameSprite target = (GameSprite) opponents.elementAt(RandomUtil.
            nextBounded(opponents.size()));

        try {

            // The enemy must roll strictly higher; a tie lets the unit flee.
            int enemyRoll = target.hitBonus + DiceRoller.rollDifference();

            int fleeRoll = creat.waterElement.value + fleeValue +
                          DiceRoller.rollWithCritical();

            if (enemyRoll > fleeRoll) {

                int roll = DiceRoller.rollDifference();

                // The loss is the roll plus the enemy's power minus the fleer's resistance, always
                // at least 1. For example, roll 3, power 6, resistance 5 gives -4, while a total
                // below 1 still costs 1 life.
                int gain = Math.min(-1, -1 * (roll + target.power -
                                              player.resistance));

                player.adjustLife(gain);

                StringBuffer msg = new StringBuffer(GameContext.translate("echec.fuite"));

                Coord changes[] = new Coord[1];
                // Kind 0 is a life loss and kind 9 a chi gain, the same codes buildChange uses.
                changes[0] = new Coord(0, gain);

                DuelPanel panel = new DuelPanel(target, player,
                                             msg.toString(), null, changes);
                showDialog(panel);
            } else {

                StringBuffer msg = new StringBuffer(GameContext.translate("reussite.fuite"));

                DuelPanel panel = new DuelPanel(null, null, msg.toString(), null,
                                             null);
                showDialog(panel);
            }
        } catch (CombatException e) {

            Coord[] changes;
            DuelPanel panel;
            StringBuffer msg;

            // A critical failure lets the foe strike and costs chi; a critical success gains chi.
            if (!e.success) {

                int damage = DiceRoller.rollDifference();

                int gain = Math.min(-1, -1 * (damage + target.power -
                                              player.resistance));

                player.adjustLife(gain);

                changes = new Coord[2];
                changes[0] = new Coord(0, gain);

                // The chi loss equals the raw damage roll, without power or resistance.
                gain = -damage;
                player.adjustChi(gain);

                changes[1] = new Coord(1, gain);

                msg = new StringBuffer(GameContext.translate(
                                           "echec.critique.fuite"));

                panel = new DuelPanel(target, player,
                                   msg.toString(), null, changes);
                showDialog(panel);
            } else {

                int gain = DiceRoller.rollDifference();
                player.adjustChi(gain);

                changes = new Coord[1];
                changes[0] = new Coord(9, gain);

                msg = new StringBuffer(GameContext.translate(
                                           "reussite.critique.fuite"));

                panel = new DuelPanel(target, player,
                                   msg.toString(), null, changes);
                showDialog(panel);
            }
        }

        // Restores fallen companions; a flee that cost the hero all life still ends in defeat.
        saveAllyState();

        // checkDefeat may throw code 0 here. If it does not, battleEnded stays set and investigate
        // runs after the panel closes.
        checkDefeat();
    }

    private void cancelAction() {
        // Pops one action only; the unit's next action, or the next unit, comes up on the
        // following frame.
        turnQueue.pop();
        state = 2;
    }

    /**
     * Applies the effects in list order. It consumes the item from the actor's usableObjects and
     * shows the changes in reverse order, as popped from results.
     */
    private void applyItemEffects(GameSprite player,
                                  GameSprite opponent,
                                  TextEntry entry,
                                  String objectKey) {
        Vector effects = entry.effects;
        Stack results = new Stack();

        // Appliquer les effets un à un
        for (int i = 0; i < effects.size(); i++) {

            LabelledValue effect = (LabelledValue) effects.elementAt(i);

            // buildChange takes the effect, then the sprite it changes, then the user whose
            // talents scale CHI and VIE.
            Coord change = buildChange(effect, opponent, player);
            results.push(change);
        }

        // Vector.removeElement drops the first matching key only, so one copy of the object is
        // used up.
        player.entity.usableObjects.removeElement(objectKey);

        Coord[] changes = new Coord[results.size()];
        int i = 0;

        // Popping the stack lists the effects last first.
        while (!results.isEmpty()) {

            changes[i++] = (Coord) results.pop();
        }

        DuelPanel panel = new DuelPanel(player, opponent, entry.name, null, changes);

        showDialog(panel);
    }

    /**
     * Applies one effect to opponent and returns the display kind with the amount applied. CHI and
     * VIE add a bonus of (talent × 10)% of the base, using MEDITATION or SOINS. Because the bonus
     * is absolute, base 20 with talent 2 becomes 24, while base -20 becomes -16. DEFENSEPASSIVE,
     * NBDEPLACEMENTS, PUISSANCE, RESISTANCE and TOUCHER are clamped at 0.
     */
    private Coord buildChange(LabelledValue effect,
                                   GameSprite opponent,
                                   GameSprite player) {
        String stat = effect.label;
        int amount = effect.value;
        int kind = -1;

        // Calculer le montant
        if ("CHI".equals(stat)) {

            // Integer arithmetic: the bonus is |MEDITATION × 10 × amount / 100|. Talent 3 with
            // amount 15 gives 450 / 100 = 4, so 19 chi.
            int potency = Math.abs(player.entity.airElement.talents.getValue(
                                       "MEDITATION") * 10 * amount / 100);

            amount += potency;

            opponent.adjustChi(amount);

            if (amount < 0) {

                // Kinds come in pairs eight apart, the lower for a loss and the higher for a gain:
                // VIE 0/8, CHI 1/9, RESISTANCE 2/10, NBDEPLACEMENTS 3/11, DEFENSEPASSIVE 4/12,
                // PUISSANCE 5/13, NBACTIONS 6/14, TOUCHER 7/15. An amount of 0 counts as a gain,
                // and an unknown stat keeps -1.
                kind = 1;
            } else {

                kind = 9;
            }
        } else if ("DEFENSEPASSIVE".equals(stat)) {

            opponent.passiveDefense = Math.max(opponent.passiveDefense + amount, 0);

            if (amount < 0) {

                kind = 4;
            } else {

                kind = 12;
            }
        } else if ("NBACTIONS".equals(stat)) {

            if (amount < 0) {

                int matches = countOccurrences(opponent);
                // At most the queued count is removed. removeElement takes the lowest index each
                // time, which is the unit's last action in this round.
                int removals = Math.min(-amount, matches);

                for (int i = 0; i < removals; i++) {

                    turnQueue.removeElement(opponent);
                }

                kind = 6;
            } else {

                for (int i = 0; i < amount; i++) {

                    // Index 0 is the bottom of the stack, so the added actions come after
                    // everything already queued. For example, +2 gives two actions at the end of
                    // the round.
                    turnQueue.insertElementAt(opponent, 0);
                }

                kind = 14;
            }
        } else if ("NBDEPLACEMENTS".equals(stat)) {

            opponent.movesLeft = Math.max(opponent.movesLeft + amount, 0);

            if (amount < 0) {

                kind = 3;
            } else {

                kind = 11;
            }
        } else if ("PUISSANCE".equals(stat)) {

            opponent.power = Math.max(opponent.power + amount, 0);

            if (amount < 0) {

                kind = 5;
            } else {

                kind = 13;
            }
        } else if ("RESISTANCE".equals(stat)) {

            opponent.resistance = Math.max(opponent.resistance + amount, 0);

            if (amount < 0) {

                kind = 2;
            } else {

                kind = 10;
            }
        } else if ("VIE".equals(stat)) {

            int potency = Math.abs(player.entity.fireElement.talents.getValue(
                                       "SOINS") * 10 * amount / 100);

            amount += potency;

            opponent.adjustLife(amount);

            if (amount < 0) {

                kind = 0;
            } else {

                kind = 8;
            }
        } else if ("TOUCHER".equals(stat)) {

            opponent.hitBonus = Math.max(opponent.hitBonus + amount, 0);

            if (amount < 0) {

                kind = 7;
            } else {

                kind = 15;
            }
        }

        // CHI and VIE report the amount after the talent bonus. The clamped stats report the
        // requested amount, even when the 0 floor applied less.
        return new Coord(kind, amount);
    }

    private void castSkill(GameSprite player,
                           GameSprite targetEnemy,
                           String skillName,
                           CombatParams params) {
        // The technique gets the same opponent list the AI uses, worked out from the user's
        // tactic.
        Vector opponents = collectTargets(player);
        CombatPhase action = ActionFactory.getAction(skillName, turnQueue, player,
                                                     targetEnemy, opponents, battle, params);
        DuelPanel panel = action.perform();

        showDialog(panel);

        // A target killed by the technique loses all of its queued actions.
        if (targetEnemy.getLife() == 0) {

            removeFromQueue(targetEnemy);
        }
    }

    /**
     * A hit needs a roll plus the hit bonus (hitBonus) of at least the target's defense
     * (passiveDefense). Damage is power minus the target's resistance plus a roll, at least 1.
     * Example: power 8, resistance 5, roll 2 costs the target 5 life. A critical success also
     * gives the attacker chi. A critical failure costs the attacker rollDifference() + 1 chi.
     */
    private void resolveAttack(GameSprite player, GameSprite targetEnemy) {
        Creature creat = player.entity;
        UnitRegistry registry = UnitRegistry.getInstance();

        // The message starts with the weapon's name, so the attacker is expected to hold a weapon
        // key known to UnitRegistry.weapons.
        ItemRecord weapon = (ItemRecord) registry.weapons.
                            get(creat.weaponKey);

        StringBuffer message = new StringBuffer(weapon.name);
        message.append(' ');
        message.append(':');
        message.append(' ');

        DuelPanel panel;

        try {

            int playerTotal = DiceRoller.rollWithCritical() +
                              player.hitBonus;

            // Ties hit: a total equal to passiveDefense lands.
            if (playerTotal >= targetEnemy.passiveDefense) {

                int roll = DiceRoller.rollDifference();

                int amount = player.power - targetEnemy.resistance + roll;

                // The damage is turned into a negative life change of at least 1, even when
                // resistance outweighs power plus roll.
                amount = Math.min(-1, -amount);

                targetEnemy.adjustLife(amount);

                message.append(GameContext.translate("reussite"));

                Coord[] changes = new Coord[1];
                changes[0] = new Coord(0, amount);

                panel = new DuelPanel(player,
                                   targetEnemy, message.toString(), null, changes);

                showDialog(panel);
            } else {

                // Vous ratez la cible

                message.append(GameContext.translate("echec"));

                panel = new DuelPanel(player,
                                   targetEnemy, message.toString(), null, null);

                showDialog(panel);
            }
        } catch (CombatException e) {

            int gain;
            Coord[] changes;

            if (e.success) {

                gain = e.bonusRoll;

                player.adjustChi(gain);

                // A critical hit adds a flat 10 and the chi gain to the damage. For example,
                // bonusRoll 3, power 8, resistance 5 gives -(3 + 13) = -16 life.
                int damage = 10 + player.power - targetEnemy.resistance;

                int loss = Math.min(-1, -(gain + damage));

                targetEnemy.adjustLife(loss);

                message.append(GameContext.translate("reussite.critique"));

                changes = new Coord[1];
                changes[0] = new Coord(0, loss);

                panel = new DuelPanel(player,
                                   targetEnemy, message.toString(),
                                   new Coord[] { new Coord(
                                           9,
                                           gain) },
                                   changes);

                showDialog(panel);
            } else {

                // A critical miss always costs at least 1 chi: the negated roll minus one.
                gain = -1 * DiceRoller.rollDifference() - 1;

                changes = new Coord[1];

                changes[0] = new Coord(1, gain);

                player.adjustChi(gain);

                message.append(GameContext.translate("echec.critique"));

                // The chi loss goes in the fourth argument, beside the attacker, where the success
                // branch puts its chi gain; the target has no change.
                panel = new DuelPanel(player,
                                   targetEnemy, message.toString(), changes, null);

                showDialog(panel);
            }
        }

        // A killed target loses every queued action, so it does not act again this round.
        if (targetEnemy.getLife() == 0) {

            removeFromQueue(targetEnemy);
        }
    }

    private void removeFromQueue(final GameSprite opponent) {
        // The count is taken first, and then that many single removals are made, one for each of
        // the unit's entries.
        int matches = countOccurrences(opponent);

        for (int i = 0; i < matches; i++) {

            turnQueue.removeElement(opponent);
        }
    }

    private GameSprite selectTarget(final Graphics painter,
                                    final boolean[][] reach) {
        GameSprite actor = (GameSprite) turnQueue.peek();
        int xPos = actor.gridX;
        int yPos = actor.gridY;

        // An unset cursor starts on the actor's own cell when selection begins.
        if (cursorX == -1 || cursorY == -1) {

            cursorX = xPos;
            cursorY = yPos;
        }

        final int cursorColor = 0xffcc00;
        // The cursor is drawn before the key moves it, so a move shows on the next frame.
        fillCell(painter, cursorColor, cursorX, cursorY);

        if (pendingKey == KeyCanvas.upKey) {

            if (cursorY - 1 >= 0) {

                cursorY--;
            }
        } else if (pendingKey == KeyCanvas.downKey) {

            if (cursorY + 1 < 8) {

                cursorY++;
            }
        } else if (pendingKey == KeyCanvas.leftKey) {

            if (cursorX - 1 >= 0) {

                cursorX--;
            }
        } else if (pendingKey == KeyCanvas.rightKey) {

            if (cursorX + 1 < 8) {

                cursorX++;
            }
        } else if (pendingKey == KeyCanvas.fireKey) {

            // Fire on an unreachable cell does nothing, and selection goes on.
            if (reach[cursorX][cursorY]) {

                // State 2 is set before returning, so the caller only pops the action when it
                // accepts the target; otherwise the actor picks again with the action unspent.
                state = 2;

                GameSprite defender = battle.unitAt(cursorX, cursorY);

                cursorX = -1;
                cursorY = -1;

                // A fallen unit on the chosen cell counts as no target.
                if (defender != null && defender.getLife() == 0) {

                    defender = null;
                }

                return defender;
            }
        } else if (pendingKey == KeyCanvas.softRightKey ||
                   pendingKey == Canvas.KEY_NUM3) {

            // Cancel clears the cursor and returns to state 2 without spending the action.
            cursorX = -1;
            cursorY = -1;

            state = 2;
        }

        return null;
    }

    private void highlightTargets(Graphics painter, boolean[][] reach) {
        final int reachColor = 0x00ff00;

        // The reach array is read as 8 by 8, indexed [x][y].
        for (int x = 0; x < 8; x++) {

            for (int y = 0; y < 8; y++) {

                if (reach[x][y]) {

                    fillCell(painter, reachColor, x, y);
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    // Entity Behavior
    //-------------------------------------------------------------------------

    private void applyItem(GameSprite player,
                           String itemName,
                           ItemData item) {
        // The cost is the count held times item.chiCost, taken from chi. Setting usedTao blocks any
        // second item this round. FOUDRESOUDAINE moves up to amount of the actor's queued actions
        // to the top, and PATIENCECYGNE moves them to the bottom. DIXMILLEMAINS adds amount
        // actions at the bottom. YINYANG only leaves its name in usedTao, where investigate reads
        // it.
        Creature creat = player.entity;

        // The tao's strength is the number held. For example, 2 held with chiCost 5 costs 10 chi
        // and gives the effect with amount 2.
        int amount = creat.taos.getValue(itemName);
        int delta = -amount * item.chiCost;

        player.adjustChi(delta);

        // Stocker le nom de l'objet utilisé

        player.usedTao = itemName;

        int kind = -1;
        StringBuffer messageBuffer = new StringBuffer(item.name);

        if (itemName.equals("BOUCLIERINVISIBLE")) {

            // Defence gains one more than the number held, so a single tao gives +2.
            player.passiveDefense = player.passiveDefense + amount + 1;

            kind = 12;
        } else if (itemName.equals("CORPSRENFORCE")) {

            // Resistance grows by the number held times the water value. For example, 2 held with
            // water 3 gives +6.
            player.resistance += (amount * player.entity.waterElement.value);
            kind = 10;
        } else if (itemName.equals("DIXMILLEMAINS")) {

            for (int i = 0; i < amount; i++) {

                turnQueue.insertElementAt(player, 0);
            }

            kind = 14;
        } else if (itemName.equals("FOUDRESOUDAINE")) {

            // removeElement takes the lowest-index entries, the actor's last actions, and pushing
            // puts them on top, so the actor acts again at once.
            int matches = countOccurrences(player);
            int moved = Math.min(matches, amount);

            for (int i = 0; i < moved; i++) {

                turnQueue.removeElement(player);
            }

            for (int i = 0; i < moved; i++) {

                turnQueue.push(player);
            }

            kind = 16;

            // The panel text lists the new turn order after the tao name.
            appendTurnOrder(messageBuffer);
        } else if (itemName.equals("SOUFFLEDESTRUCTEUR")) {

            ItemRecord weaponData = (ItemRecord) UnitRegistry.getInstance().
                                    weapons.
                                    get(player.entity.weaponKey);

            // Without a known weapon, power grows by the number held instead of by the number
            // times the weapon's damage bonus.
            if (weaponData != null) {

                player.power += (amount * weaponData.damageBonus);
            } else {

                player.power += amount;
            }

            kind = 13;
        } else if (itemName.equals("PATIENCECYGNE")) {

            // Déplacer devant
            int matches = countOccurrences(player);
            int moved = Math.min(matches, amount);

            for (int i = 0; i < moved; i++) {

                turnQueue.removeElement(player);
            }

            for (int i = 0; i < moved; i++) {

                turnQueue.insertElementAt(player, 0);
            }

            // The entries go to the bottom, so playAiTurn's top check returns until the actor's
            // turn comes around again.
            state = 2;
            kind = 17;

            appendTurnOrder(messageBuffer);
        } else if (itemName.equals("OEILDUFAUCON")) {

            player.hitBonus += amount;

            kind = 15;
        } else if (itemName.equals("SIXDIRECTIONS")) {

            // Se déplacer plus loin

            player.movesLeft += amount;

            kind = 11;
        } else if (itemName.equals("YINYANG")) {

            // YINYANG changes no stat here; kind 13 only labels the panel.
            kind = 13;
        }

        Coord statChange = new Coord(kind, amount);
        // The second change shows the chi cost, using kind 1, the chi loss.
        Coord itemChange = new Coord(1, delta);

        DuelPanel panel = new DuelPanel(null, player,
                                     messageBuffer.toString(), null,
                                     new Coord[] { statChange, itemChange });

        showDialog(panel);

        state = 2;
    }

    private int countOccurrences(GameSprite sprite) {
        int total = 0;

        for (Enumeration e = turnQueue.
                              elements(); e.hasMoreElements();) {

            // Entries are matched with equals against the given sprite.
            if (sprite.equals(e.nextElement())) {

                total++;
            }
        }

        return total;
    }

    /**
     * Builds the command tree. Shortcuts 2, 5, 8 and 0 equal the number keys that open these
     * submenus in paint. Taos are offered only while usedTao is unset and only when chi
     * covers their cost. The flee entry is always present.
     */
    private static MenuNode buildActionMenu(GameSprite player) {
        Creature creat = player.entity;

        GameContext game = GameContext.getInstance();

        MenuNode root = new MenuNode();

        // The tao submenu appears only while no tao has been used this round and at least one tao
        // is affordable; otherwise it is left out.
        if (!creat.taos.isEmpty() && player.usedTao == null) {

            MenuNode submenu = new MenuNode();
            submenu.shortcut = 2;
            submenu.parent = root;
            submenu.name = "select.tao";

            submenu.text = GameContext.translate("select.tao");

            Enumeration keys = creat.taos.getKeys();

            int chi = player.getChi();

            boolean empty = true;

            while (keys.hasMoreElements()) {

                String key = (String) keys.nextElement();

                ItemData tao = (ItemData) game.taos.get(key);

                // The cost shown in brackets is the one applyItem takes: chiCost × count held. For
                // example, a tao with chiCost 4 held twice shows "(8)".
                int cost = tao.chiCost * creat.taos.getValue(key);

                if (cost <= chi) {

                    empty = false;

                    MenuNode child = new MenuNode();
                    child.name = key;
                    child.parent = submenu;
                    child.value = tao;

                    // Créer les champs clefs

                    StringBuffer text = new StringBuffer();
                    text.append(tao.name);
                    text.append(' ');
                    text.append('(');
                    text.append(cost);
                    text.append(')');

                    child.text = text.toString();

                    submenu.children.addElement(child);
                }
            }

            if (!empty) {

                root.children.addElement(submenu);
            }
        }

        // Créer les sous-menus d'attaque

        Vector names;

        // Techniques are offered only to a unit with a weapon key, and only those whose cost ×
        // weapon talent fits the current chi.
        if (!StringUtil.isBlank(creat.weaponKey)) {

            names = creat.listManoeuvres();

            if (!names.isEmpty()) {

                MenuNode submenu = new MenuNode();
                submenu.shortcut = 5;
                submenu.parent = root;
                submenu.name = "select.manoeuvre";

                submenu.text = GameContext.translate(
                                 "select.manoeuvre");

                boolean empty = true;

                for (Enumeration keys = names.elements();
                        keys.hasMoreElements();) {

                    String key = (String) keys.nextElement();
                    CombatParams params = (CombatParams) game.manoeuvres.
                                      get(key);

                    // The same figure that useSkill uses as its score.
                    int cost = params.cost * creat.getWeaponTalent();

                    if (cost <= player.getChi()) {

                        empty = false;

                        MenuNode child = new MenuNode();
                        child.name = key;
                        child.parent = submenu;
                        child.value = params;

                        // Créer les champs clefs

                        StringBuffer text = new StringBuffer();
                        text.append(params.name);
                        text.append(' ');
                        text.append('(');
                        text.append(cost);
                        text.append(')');

                        child.text = text.toString();

                        submenu.children.addElement(child);
                    }
                }

                if (!empty) {

                    root.children.addElement(submenu);
                }
            }
        }

        // Sous-menu objets

        names = creat.usableObjects;

        // The object submenu is added whenever the unit holds objects. Objects have no chi cost,
        // so every held object is listed.
        if (!names.isEmpty()) {

            MenuNode submenu = new MenuNode();
            submenu.shortcut = 8;
            submenu.parent = root;
            submenu.name = "select.objet";

            submenu.text = GameContext.translate("select.objet");

            root.children.addElement(submenu);

            UnitRegistry registry = UnitRegistry.getInstance();

            for (Enumeration keys = names.elements();
                    keys.hasMoreElements();) {

                String key = (String) keys.nextElement();
                TextEntry object = (TextEntry) registry.usableObjects.
                               get(key);

                MenuNode child = new MenuNode();
                child.name = key;
                child.parent = submenu;
                child.value = object;

                child.text = object.name;

                submenu.children.addElement(child);
            }
        }

        // Sous-menu Fuite

        MenuNode fleeEntry = new MenuNode();
        // Shortcut 0 matches the NUM0 key, which flees directly in state 2.
        fleeEntry.shortcut = 0;
        fleeEntry.parent = root;
        fleeEntry.name = "select.fuite";

        fleeEntry.text = GameContext.translate("select.fuite");

        root.children.addElement(fleeEntry);

        return root;
    }

    /**
     * Builds the queue for a new round. Only sprites with life take part. Each rolls initiative:
     * a roll, plus its fire element value, plus its INTIMIDATION talent. Units are then ordered by
     * how IntSorter.sort leaves those rolls. Each unit gets one action, or getWeaponTalent()
     * actions when it holds a weapon key. Actions are dealt round-robin, so a unit's extra actions
     * come only after every unit has had its first one.
     */
    private void startTurn() {
        Vector allies = battle.allies;
        Vector enemies = battle.enemies;

        int rolled = 0;
        // Sized for every unit, fallen ones included. Slots for units with zero life keep their
        // initial 0.
        int[] initiatives = new int[allies.size() + enemies.size()];

        Vector livingUnits = new Vector();

        for (Enumeration e = allies.elements();
                e.hasMoreElements();) {

            GameSprite gs = (GameSprite) e.nextElement();

            // Units with zero life roll no initiative and get no action this round.
            if (gs.getLife() != 0) {

                Stat fire = gs.entity.fireElement;

                int intimidation = fire.talents.getValue("INTIMIDATION");
                int roll = DiceRoller.rollDifference();

                // The copy in initiative is what the matching loop compares with the sorted values.
                int initiative = roll + fire.value + intimidation;
                initiatives[rolled++] = initiative;
                gs.initiative = initiative;

                livingUnits.addElement(gs);
            }
        }

        for (Enumeration e = enemies.elements();
                e.hasMoreElements();) {

            GameSprite gs = (GameSprite) e.nextElement();

            if (gs.getLife() != 0) {

                Stat fire = gs.entity.fireElement;

                int intimidation = fire.talents.getValue("INTIMIDATION");
                int roll = DiceRoller.rollDifference();

                int initiative = roll + fire.value + intimidation;
                initiatives[rolled++] = initiative;
                gs.initiative = initiative;

                livingUnits.addElement(gs);
            }
        }

        // Only the first rolled slots hold initiatives; any slots left for fallen units stay 0 and
        // are sorted with them.
        IntSorter.sort(initiatives);

        Vector turnOrder = new Vector();

        // Each sorted value picks the first unplaced unit with that initiative. A value that no
        // unplaced unit matches adds nothing.
        for (int i = 0; i < initiatives.length; i++) {

            int initiative = initiatives[i];

            for (Enumeration e = livingUnits.
                                  elements(); e.hasMoreElements();) {

                GameSprite gs = (GameSprite) e.nextElement();

                // The matched unit leaves livingUnits at once. Two units with equal initiative
                // each enter turnOrder once, in their order in livingUnits.
                if (gs.initiative == initiative) {

                    livingUnits.removeElement(gs);
                    turnOrder.addElement(gs);

                    break;
                }
            }
        }

        Vector actionStacks = new Vector();

        for (Enumeration e = turnOrder.elements();
                e.hasMoreElements();) {

            GameSprite gs = (GameSprite) e.nextElement();

            Creature creat = gs.entity;
            Stack actions = new Stack();

            String weaponKey = creat.weaponKey;

            // An unarmed unit gets one action. An armed one gets getWeaponTalent() actions, so a
            // talent of 0 gives it none this round.
            if (StringUtil.isBlank(weaponKey)) {

                actions.push(gs);
            } else {

                int weaponTalent = creat.getWeaponTalent();

                for (int i = 0; i < weaponTalent; i++) {

                    actions.push(gs);
                }
            }

            actionStacks.addElement(actions);
        }

        {

            int index = 0;

            // One action is dealt from each unit's stack in turn, skipping empty stacks, until
            // every stack is empty.
            while (!allStacksEmpty(actionStacks)) {

                // The index wraps back to the first unit after the last one.
                if (index == actionStacks.size()) {

                    index = 0;
                }

                // Inserting at index 0 puts each new action below those already queued, so the
                // first action dealt stays on top and is the first peek(). Example: A with weapon
                // talent 2 and B unarmed give stacks [A,A] and [B]. Dealing A, B, A makes A act
                // first, then B, then A again.
                Stack actions = (Stack) actionStacks.elementAt(index);

                if (!actions.empty()) {

                    GameSprite gs = (GameSprite) actions.pop();
                    turnQueue.insertElementAt(gs, 0);
                }

                index++;
            }
        }

        // Resets the per-round combat values on every queued entry, so a unit with several actions
        // is reset more than once. The fields follow the names in evaluateCondition: movesLeft is
        // NBDEPLACEMENTS, resistance is RESISTANCE, passiveDefense is DEFENSEPASSIVE, power is
        // PUISSANCE, hitBonus is TOUCHER.
        for (int i = 0; i < turnQueue.size(); i++) {

            GameSprite gs = (GameSprite) turnQueue.elementAt(i);
            Stat water = gs.entity.waterElement;
            Stat earth = gs.entity.earthElement;

            // Clearing usedTao allows one item use again this round. Both tryUseItem and
            // buildActionMenu skip items while usedTao is set.
            gs.usedTao = null;
            // Two moves plus the DEPLACEMENT talent; a talent of 1 gives three steps.
            gs.movesLeft = 2 + water.talents.getValue(
                            "DEPLACEMENT");

            // Resistance is earth plus water, plus the armour's resistanceBonus when armorKey
            // names a known armour.
            gs.resistance = earth.value + water.value;

            Size armor = (Size) UnitRegistry.getInstance().
                         armors.get(gs.entity.armorKey);

            if (armor != null) {

                gs.resistance += armor.resistanceBonus;
            }

            // Defence is rerolled for every entry of the same unit, so the roll drawn for its last
            // entry is the one that stays.
            gs.passiveDefense = gs.entity.airElement.value +
                      water.talents.getValue("ESQUIVE") +
                      DiceRoller.rollDifference();

            // Power is earth plus water, plus the weapon's damageBonus when weaponKey names a
            // known weapon.
            gs.power = earth.value + water.value;

            ItemRecord weaponData = (ItemRecord) UnitRegistry.getInstance().
                                    weapons.
                                    get(gs.entity.
                                        weaponKey);

            if (weaponData != null) {

                gs.power += weaponData.damageBonus;
            }

            // The hit bonus is the earth value plus the weapon talent.
            gs.hitBonus = earth.value + gs.entity.getWeaponTalent();
        }

        // The round panel is the translated "nouveau.tour" text followed by the turn order.
        StringBuffer message = new StringBuffer(GameContext.translate("nouveau.tour"));

        appendTurnOrder(message);

        DuelPanel panel = new DuelPanel(null, null,
                                     message.toString(), null, null);
        showDialog(panel);

        // Taken once the queue is full; paint derives its progress counter from it.
        turnCount = turnQueue.size();
    }

    private void appendTurnOrder(StringBuffer builder) {
        // Lists entries from the top of the stack down, numbered from 1. After the sixth entry it
        // adds "..." and stops, even when exactly six are queued.
        for (int i = 0; i < turnQueue.size(); i++) {

            builder.append('\n');
            builder.append(i + 1);
            builder.append('-');

            GameSprite gs = (GameSprite) turnQueue.
                            elementAt(turnQueue.size() - 1 - i);

            builder.append(gs.entity.id);

            if (i == 5) {

                builder.append('\n');
                builder.append("...");

                break;
            }
        }
    }

    /**
     * Returns false at the first stack that still holds an action.
     */
    private static boolean allStacksEmpty(Vector stacks) {
        boolean allEmpty = true;

        for (Enumeration e = stacks.
                              elements(); e.hasMoreElements();) {

            Stack stack = (Stack) e.nextElement();

            if (!stack.empty()) {

                allEmpty = false;

                break;
            }
        }

        return allEmpty;
    }

    private void drawCursor(Graphics painter,
                            boolean hover) {
        if (!turnQueue.empty()) {

            if (hover) {

                GameSprite actor = (GameSprite) turnQueue.peek();
                int xPos = actor.gridX;
                int yPos = actor.gridY;

                // The red highlight is skipped when the target cursor sits on the actor's cell, so
                // the yellow cursor stays visible.
                if (xPos != cursorX || yPos != cursorY) {

                    fillCell(painter, 0xff0000, xPos, yPos);
                }
            }
        }

        // Sprites are drawn after the highlights, so they appear on top of the coloured cells.
        drawSprites(painter, battle.allies);
        drawSprites(painter, battle.enemies);
    }

    private void drawSprites(Graphics painter,
                             Vector sprites) {
        int boxSize = battle.cellSize;

        for (Enumeration e = sprites.
                              elements(); e.hasMoreElements();) {

            GameSprite gs = (GameSprite) e.nextElement();

            // The sprite's top-left corner is placed so the sprite is centred in its cell.
            int xPos = battle.cellCenterX(gs.gridX) -
                       gs.getWidth() / 2;
            int yPos = battle.cellCenterY(gs.gridY) -
                       gs.getHeight() / 2;

            gs.setPosition(xPos, yPos);

            // A fallen unit's cell is blacked out with no bars, but the sprite is still painted
            // over it.
            if (gs.getLife() == 0) {

                fillCell(painter, 0x000000, gs.gridX,
                         gs.gridY);
            } else {

                Creature creat = gs.entity;
                int xBase = battle.cellX(gs.gridX);
                int yBase = battle.cellY(gs.gridY);

                int maxChi = creat.maxChi;
                int chi = gs.getChi();
                // maxChi and maxLife must be above zero. Bars scale to the cell size, e.g.
                // chi 15 of 30 in a 20-pixel cell gives 10 pixels.
                int barHeight = chi * boxSize / maxChi;

                int startY = yBase + boxSize - barHeight;

                final int chiColor = 0x0033FF;
                painter.setColor(chiColor);

                int barWidth = 3;
                // The chi bar runs up the right edge of the cell and the life bar up the left
                // edge, each 3 pixels wide and growing from the bottom.
                painter.fillRect(xBase + boxSize - barWidth, startY, barWidth,
                                 barHeight);

                int maxLife = creat.maxLife;
                int life = gs.getLife();
                int lifeBarHeight = life * boxSize / maxLife;

                painter.setColor(0xff0000);
                painter.fillRect(xBase, yBase + boxSize - lifeBarHeight, barWidth,
                                 lifeBarHeight);
            }

            gs.paint(painter);
        }
    }

    private void fillCell(Graphics painter,
                          int color,
                          int cellX,
                          int cellY) {
        painter.setColor(color);

        // Inset by one pixel on the top and left, so the cell's outer border stays visible around
        // the fill.
        painter.fillRect(battle.cellX(cellX) + 1,
                         battle.cellY(cellY) + 1,
                         battle.cellSize - 1,
                         battle.cellSize - 1);
    }

    //-------------------------------------------------------------------------
    // Commands
    //-------------------------------------------------------------------------

    /**
     * Records a key press and forwards it to the menus.
     *
     */
    public final void keyPressed(final int key) {

        // The key reaches both child screens whether or not they are active; paint reads
        // pendingKey on the next frame.
        pendingKey = key;

        actionMenu.keyPressed(key);
        messageBox.keyPressed(key);
    }

    /**
     * Enables or disables the screen; the music stops when disabled.
     *
     *
     * @param enable true for active, false for inactive
     */
    public final void setActive(final boolean enable) {

        if (!enable) {

            // Disabling always stops the music; enabling starts nothing here, since update()
            // starts the battle track.
            GameContext.getInstance().musicPlayer.stop();
        }

        super.setActive(enable);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t)
        throws T {

        // The cast to T is unchecked, so a checked exception leaves paint as it is, without being
        // wrapped.
        throw (T) t;
    }
}
