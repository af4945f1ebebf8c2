package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class ProfileDialog extends BaseScreen implements GameScreen {
    private CursorList items;
    public Condition profile;
    private TextBlock yesButton;
    private int buttonWidth;
    public String profilePath;
    private boolean finished;
    private boolean confirmSelected;
    private boolean hasSelection;
    private TextBlock noButton;
    private int buttonHeight;

    public ProfileDialog(final int width, final int height) {
        super(width, height);
        // buttonWidth comes from height and buttonHeight from width, matching paint2, which fills
        // height across and width down; e.g. width 240 gives buttonHeight 76.
        this.buttonWidth = height - 4;
        this.buttonHeight = width / 3 - 4;
    }

    public final void update() {
        final Font textFont = FontProvider.getTextFont();
        final int n = 13421772;
        (this.yesButton = new TextBlock(textFont, n, this.buttonHeight, this.buttonWidth)).wrapText(GameContext.translate("dlg.oui"));
        (this.noButton = new TextBlock(textFont, n, this.buttonHeight, this.buttonWidth)).wrapText(GameContext.translate("dlg.non"));
        final QuestManager instance;
        final Quest questById = (instance = QuestManager.getInstance()).getQuest(this.profilePath);
        final String profilePath = this.profilePath;
        final QuestManager questManager = instance;
        // Push the path only if absent so repeated updates don't stack the same quest twice.
        if (!instance.questStack.contains(profilePath)) {
            questManager.questStack.push(profilePath);
        }
        this.items = new CursorList(questById);
        final PropertiesFile imageProperties;
        final int int1 = Integer.parseInt((imageProperties = GameContext.getInstance().imageProperties).getProperty("frame.profil.hauteur"));
        final int int2 = Integer.parseInt(imageProperties.getProperty("frame.profil.largeur"));
        String s;
        int row;
        // Portraits are split over three sheets of nine frames; e.g. row 12 uses /p2.png frame 3.
        if (this.profile.row < 9) {
            s = "/p1.png";
            row = this.profile.row;
        }
        else if (this.profile.row < 18) {
            s = "/p2.png";
            row = this.profile.row - 9;
        }
        else {
            s = "/p3.png";
            row = this.profile.row - 18;
        }
        final Sprite sprite;
        (sprite = new Sprite(ImageCache.loadImage(s, true), int2, int1)).setFrameSequence(new int[] { row });
        final Sprite sprite2;
        (sprite2 = new Sprite(ImageCache.loadImage("/p1.png", true), int2, int1)).setFrameSequence(new int[] { 0 });
        final TextBlock textBlock;
        (textBlock = new TextBlock(FontProvider.getTextFont(), n, this.width, this.height)).wrapText(((Entity)this.profile).id);
        final TextBlock textBlock2;
        (textBlock2 = new TextBlock(FontProvider.getTextFont(), n, this.width, this.height)).wrapText(((Entity)ResourceRegistry.getInstance().resources).id);
        // Lines alternate between the profile's side (0) and the other speaker's side (1)
        int n2 = 1;
        // The first choice goes to side 0; every overflow block of a choice keeps that choice's
        // side.
        for (int i = 0; i < questById.choices.size(); ++i) {
            final String s2 = (String)questById.choices.elementAt(i);
            final TextBlock lineBlock;
            String wrapText = (lineBlock = new TextBlock(textFont, n, this.buttonHeight - 4, this.buttonWidth - 2)).wrapText(s2);
            if (n2 != 0) {
                this.items.addElement(new SpriteSlot(sprite, lineBlock, 0, textBlock));
            }
            else {
                this.items.addElement(new SpriteSlot(sprite2, lineBlock, 1, textBlock2));
            }
            // Text that did not fit is carried over into further blocks
            while (wrapText != null) {
                final TextBlock nextBlock;
                wrapText = (nextBlock = new TextBlock(textFont, n, this.buttonHeight - 4, this.buttonWidth - 2)).wrapText(wrapText);
                if (n2 != 0) {
                    this.items.addElement(new SpriteSlot(sprite, nextBlock, 0, textBlock));
                }
                else {
                    this.items.addElement(new SpriteSlot(sprite2, nextBlock, 1, textBlock2));
                }
            }
            // Toggle only after all blocks of a choice are added, so a wrapped line never switches
            // speaker midway.
            n2 = ((n2 == 0) ? 1 : 0);
        }
        // "Yes" starts highlighted and the prompt waits for a new fire press.
        this.confirmSelected = true;
        this.finished = false;
    }

    public final void paint2(final Graphics graphics) {
        try {
            final Graphics graphics2;
            (graphics2 = graphics).setColor(0, 0, 0);
            graphics2.fillRect(0, 0, this.height, this.width);
            final SpriteSlot current;
            this.hasSelection = ((current = this.items.current()) != null);
            // Side 0 puts the portrait top right and the box in the lower third (e.g. width 300
            // gives top 200); side 1 puts the portrait bottom left and the box at the top.
            if (this.hasSelection) {
                final Sprite sprite = current.sprite;
                final TextBlock textBlock = current.valueBox;
                int top;
                if (current.frame == 0) {
                    top = 2 * this.width / 3;
                    ((Layer)sprite).setPosition(this.height - ((Layer)sprite).getWidth(), 0);
                    sprite.paint(graphics);
                    textBlock.paint(graphics, 0, 0);
                }
                else {
                    top = 0;
                    ((Layer)sprite).setPosition(0, this.width - ((Layer)sprite).getHeight());
                    sprite.paint(graphics);
                    textBlock.paint(graphics, this.height - textBlock.textWidth, this.width - textBlock.textHeight);
                }
                graphics.setColor(13421772);
                graphics.drawRoundRect(2, top, this.buttonWidth, this.buttonHeight, 10, 10);
                final TextBlock nameBox;
                (nameBox = current.nameBox).paint(graphics, 2 + this.buttonWidth / 2 - nameBox.textWidth / 2, top + this.buttonHeight / 2 - nameBox.textHeight / 2);
            }
            else {
                if (!this.items.owner.hidden) {
                    this.commitProfile();
                    throw new StateException(11, new Hashtable());
                }
                // Set by a fire press in keyPressed, acted on at the next paint.
                if (this.finished) {
                    if (this.confirmSelected) {
                        this.commitProfile();
                    }
                    else {
                        // "No" raises state 9 with the profile and quest title only when the title
                        // is non-blank; otherwise both answers end with state 11.
                        final Quest owner;
                        if (!StringUtil.isBlank((owner = this.items.owner).title)) {
                            final Hashtable<String, Object> hashtable;
                            (hashtable = new Hashtable<String, Object>()).put("d", this.profile);
                            hashtable.put("e", owner.title);
                            throw new StateException(9, hashtable);
                        }
                    }
                    throw new StateException(11, new Hashtable());
                }
                final int n = 1 * this.width / 6;
                if (this.confirmSelected) {
                    // Green marks whichever answer is selected.
                    graphics.setColor(65280);
                }
                else {
                    graphics.setColor(13421772);
                }
                graphics.drawRoundRect(2, n, this.buttonWidth, this.buttonHeight, 10, 10);
                this.yesButton.paint(graphics, 2 + this.buttonWidth / 2 - this.yesButton.textWidth / 2, n + this.buttonHeight / 2 - this.yesButton.textHeight / 2);
                final int n2 = this.width / 2;
                if (this.confirmSelected) {
                    graphics.setColor(13421772);
                }
                else {
                    graphics.setColor(65280);
                }
                graphics.drawRoundRect(2, n2, this.buttonWidth, this.buttonHeight, 10, 10);
                this.noButton.paint(graphics, 2 + this.buttonWidth / 2 - this.noButton.textWidth / 2, n2 + this.buttonHeight / 2 - this.noButton.textHeight / 2);
            }
        }
        catch (final Throwable thrown) {
            // StateException is checked and paint2 declares nothing, so every throwable is passed
            // on unchanged through this helper.
            throw sneakyThrow(thrown);
        }
    }

    private void commitProfile() throws StateException {
        final Quest owner;
        // The trigger path is removed only when the quest is not oneShot.
        if (!(owner = this.items.owner).oneShot) {
            this.profile.triggerIds.removeElement(this.profilePath);
        }
        Vector effects;
        // Each effect id is expected to be a key in completed; its entry is saved in list order.
        for (int i = 0; i < (effects = owner.effects).size(); ++i) {
            final String string;
            ((Persistable)QuestManager.getInstance().completed.get(string = effects.elementAt(i).toString())).saveState();
        }
    }

    public final void keyPressed(final int n) {
        // While text remains, only fire does anything, stepping to the next block; up and down
        // toggle the answer otherwise.
        if (this.hasSelection) {
            if (n == KeyCanvas.fireKey) {
                this.items.advance();
            }
        }
        else if (n == KeyCanvas.downKey || n == KeyCanvas.upKey) {
            this.confirmSelected = !this.confirmSelected;
        }
        else if (n == KeyCanvas.fireKey) {
            this.finished = true;
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
