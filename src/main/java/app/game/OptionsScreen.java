/*
 * Shows a two-entry options menu whose icons and ON/OFF labels mirror the music and vibration
 * flags in the shared sound settings. update resets selection and pending action, grabs the
 * settings object and builds the entries. keyPressed only records a requested action in
 * pendingAction. The next paint carries it out: it flips a flag and rebuilds the entries, or
 * throws StateException to leave. update must run before paint, since paint reads settings.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Two-entry options menu that writes musicEnabled and vibrationEnabled straight into the settings held
 * by GameContext.
 */
public final class OptionsScreen extends MenuScreen implements Paintable {
    /**
     * Assigned in update, and paint reads it without a null check, so update has to run first.
     */
    private SoundSettings settings;
    /**
     * -1 means nothing is pending, 0 and 1 are the entry actions, and 2 means leave. keyPressed
     * writes it and paint acts on it.
     */
    private int pendingAction;
    /**
     * Set from outside, and read only on toggling music on and on leaving.
     */
    public boolean openedFromExtras;

    public OptionsScreen(int screenHeight, int screenWidth) {
        super(screenHeight, screenWidth);
    }

    public final void update() {
        GameContext gameContext = GameContext.getInstance();
        // Clearing this stops a request left over from an earlier visit from firing on the first
        // paint.
        this.pendingAction = -1;
        this.selectedIndex = 0;
        this.settings = gameContext.soundSettings;
        // Frame 4 or 5 shows music on or off, and frame 6 or 7 vibration on or off. The frames must
        // follow the flags, and paint keeps them in step after each toggle.
        if (this.settings.musicEnabled) {
            if (this.settings.vibrationEnabled) {
                this.addToggleItems(4, 6);
            } else {
                this.addToggleItems(4, 7);
            }
        } else if (this.settings.vibrationEnabled) {
            this.addToggleItems(5, 6);
        } else {
            this.addToggleItems(5, 7);
        }
        // These are the same 32 by 32 sizes as each icon frame cut from the sprite sheet.
        this.layoutItems(32, 32);
        this.setButtons(GameContext.translate("menu.options"), true, true);
    }

    /**
     * Index 0 is the music entry and index 1 the vibration entry, whose text uses the menu.vibreur
     * key.
     */
    private void addToggleItems(int musicFrame, int vibrationFrame) {
        Font font = FontProvider.getTextFont();
        // This is 0xFFFFFF, white text.
        int color = 16777215;
        // Each entry gets its own Sprite, so changing one icon's frame leaves the other alone.
        Sprite sprite = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        sprite.setFrameSequence(new int[] { musicFrame });
        if (this.settings.musicEnabled) {
            TextBlock textBlock = new TextBlock(font, color);
            textBlock.wrapText(GameContext.translate("menu.musique") + " ON");
            // Action 0 goes into the entry, keyPressed copies it into pendingAction, and paint
            // case 0 then toggles music.
            this.items.addElement(new SpriteEntry(sprite, 0, textBlock));
        } else {
            TextBlock textBlock = new TextBlock(font, color);
            textBlock.wrapText(GameContext.translate("menu.musique") + " OFF");
            this.items.addElement(new SpriteEntry(sprite, 0, textBlock));
        }
        sprite = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
        sprite.setFrameSequence(new int[] { vibrationFrame });
        if (this.settings.vibrationEnabled) {
            TextBlock textBlock = new TextBlock(font, color);
            textBlock.wrapText(GameContext.translate("menu.vibreur") + " ON");
            this.items.addElement(new SpriteEntry(sprite, 1, textBlock));
        } else {
            TextBlock textBlock = new TextBlock(font, color);
            textBlock.wrapText(GameContext.translate("menu.vibreur") + " OFF");
            this.items.addElement(new SpriteEntry(sprite, 1, textBlock));
        }
    }

    public final void paint(Graphics graphics) throws StateException {
        switch (this.pendingAction) {
            case 0: {
                // Resetting first makes one key press cause exactly one toggle.
                this.pendingAction = -1;
                // Clearing first lets the rebuilt pair replace the old entries instead of being
                // appended after them. selectedIndex is kept, so the cursor stays on the toggled
                // entry.
                this.clearItems();
                if (this.settings.musicEnabled) {
                    // Music is stopped before the flag is cleared. Turning it on sets the flag
                    // first, then starts the track chosen by openedFromExtras.
                    GameContext.getInstance().musicPlayer.stop();
                    this.settings.musicEnabled = false;
                    if (this.settings.vibrationEnabled) {
                        this.addToggleItems(5, 6);
                    } else {
                        this.addToggleItems(5, 7);
                    }
                } else {
                    this.settings.musicEnabled = true;
                    if (this.openedFromExtras) {
                        GameContext.getInstance().musicPlayer.play("/c.midi");
                    } else {
                        GameContext.getInstance().musicPlayer.play("/b.midi");
                    }
                    if (this.settings.vibrationEnabled) {
                        this.addToggleItems(4, 6);
                    } else {
                        this.addToggleItems(4, 7);
                    }
                }
                this.layoutItems(32, 32);
                break;
            }
            // Only the flag and its icon change here, with no other call made.
            case 1: {
                this.pendingAction = -1;
                this.clearItems();
                if (this.settings.vibrationEnabled) {
                    this.settings.vibrationEnabled = false;
                    if (this.settings.musicEnabled) {
                        this.addToggleItems(4, 7);
                    } else {
                        this.addToggleItems(5, 7);
                    }
                } else {
                    this.settings.vibrationEnabled = true;
                    if (this.settings.musicEnabled) {
                        this.addToggleItems(4, 6);
                    } else {
                        this.addToggleItems(5, 6);
                    }
                }
                this.layoutItems(32, 32);
                break;
            }
            // Leaving throws state 6 or 1 depending on openedFromExtras.
            case 2: {
                // pendingAction is not reset here, because update resets it when the screen is
                // entered again.
                this.clearItems();
                if (this.openedFromExtras) {
                    throw new StateException(6, new Hashtable());
                }
                throw new StateException(1, new Hashtable());
            }
            // This covers -1 and any other unlisted value. A frame that handles an action draws
            // nothing, and drawing resumes on the next frame.
            default: {
                this.fillBackground(graphics);
                this.paintItems(graphics);
                this.paintSelection(graphics);
                this.paintSelectedLabel(graphics);
                this.paintButtons(graphics);
            }
        }
    }

    /**
     * The menu uses the whole screen.
     */
    protected final int getAreaWidth() {
        return this.screenWidth;
    }

    protected final int getAreaHeight() {
        return this.screenHeight;
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == KeyCanvas.leftKey) {
            // Moving left wraps around, so with two entries, left from index 0 goes to 1.
            this.selectedIndex = this.selectedIndex - 1 < 0 ? this.items.size() - 1 : this.selectedIndex - 1;
        } else if (keyCode == KeyCanvas.rightKey) {
            this.selectedIndex = this.selectedIndex + 1 >= this.items.size() ? 0 : this.selectedIndex + 1;
        } else if (keyCode == KeyCanvas.fireKey || keyCode == KeyCanvas.softLeftKey || keyCode == Canvas.KEY_NUM1) {
            // This takes the action stored on the selected entry, 0 or 1 as set in addToggleItems.
            this.pendingAction = this.getSelectedItem().action;
        } else if (keyCode == KeyCanvas.softRightKey || keyCode == Canvas.KEY_NUM3) {
            // The right soft key or 3 asks to leave, which paint carries out through case 2.
            this.pendingAction = 2;
        }
    }
}
