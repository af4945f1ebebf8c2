package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ProfileDialog extends BaseScreen implements GameScreen {
    private CursorList items;
    public Condition npc;
    private TextBlock yesButton;
    private int buttonWidth;
    public String questId;
    private boolean answered;
    private boolean confirmSelected;
    private boolean textRemains;
    private TextBlock noButton;
    private int buttonHeight;

    public ProfileDialog(final int screenHeight, final int screenWidth) {
        super(screenHeight, screenWidth);
        // buttonWidth comes from screenWidth and buttonHeight from screenHeight; e.g. screenHeight
        // 240 gives buttonHeight 76.
        this.buttonWidth = screenWidth - 4;
        this.buttonHeight = screenHeight / 3 - 4;
    }

    public final void update() {
        final Font textFont = FontProvider.getTextFont();
        final int textColor = 13421772;
        (this.yesButton = new TextBlock(textFont, textColor, this.buttonHeight, this.buttonWidth)).wrapText(GameContext.translate("dlg.oui"));
        (this.noButton = new TextBlock(textFont, textColor, this.buttonHeight, this.buttonWidth)).wrapText(GameContext.translate("dlg.non"));
        final QuestManager manager;
        final Quest quest = (manager = QuestManager.getInstance()).getQuest(this.questId);
        // Push the quest id only if absent so repeated updates don't stack the same quest twice.
        if (!manager.playedQuests.contains(this.questId)) {
            manager.playedQuests.push(this.questId);
        }
        this.items = new CursorList(quest);
        final PropertiesFile imageProperties;
        final int portraitHeight = Integer.parseInt((imageProperties = GameContext.getInstance().imageProperties).getProperty("frame.profil.hauteur"));
        final int portraitWidth = Integer.parseInt(imageProperties.getProperty("frame.profil.largeur"));
        String sheet;
        int frame;
        // Portraits are split over three sheets of nine frames; e.g. portraitFrame 12 uses /p2.png frame 3.
        if (this.npc.portraitFrame < 9) {
            sheet = "/p1.png";
            frame = this.npc.portraitFrame;
        }
        else if (this.npc.portraitFrame < 18) {
            sheet = "/p2.png";
            frame = this.npc.portraitFrame - 9;
        }
        else {
            sheet = "/p3.png";
            frame = this.npc.portraitFrame - 18;
        }
        final Sprite npcPortrait;
        (npcPortrait = new Sprite(ImageCache.loadImage(sheet, true), portraitWidth, portraitHeight)).setFrameSequence(new int[] { frame });
        final Sprite playerPortrait;
        (playerPortrait = new Sprite(ImageCache.loadImage("/p1.png", true), portraitWidth, portraitHeight)).setFrameSequence(new int[] { 0 });
        final TextBlock npcName;
        (npcName = new TextBlock(FontProvider.getTextFont(), textColor, this.screenHeight, this.screenWidth)).wrapText(this.npc.id);
        final TextBlock playerName;
        (playerName = new TextBlock(FontProvider.getTextFont(), textColor, this.screenHeight, this.screenWidth)).wrapText(ResourceRegistry.getInstance().hero.id);
        // Lines alternate between the NPC's side (0) and the other speaker's side (1)
        int npcTurn = 1;
        // The first line goes to side 0; every overflow block of a line keeps that line's
        // side.
        for (int i = 0; i < quest.lines.size(); ++i) {
            final String line = (String)quest.lines.elementAt(i);
            final TextBlock lineBlock;
            String overflow = (lineBlock = new TextBlock(textFont, textColor, this.buttonHeight - 4, this.buttonWidth - 2)).wrapText(line);
            if (npcTurn != 0) {
                this.items.addElement(new SpriteSlot(npcPortrait, lineBlock, 0, npcName));
            }
            else {
                this.items.addElement(new SpriteSlot(playerPortrait, lineBlock, 1, playerName));
            }
            // Text that did not fit is carried over into further blocks
            while (overflow != null) {
                final TextBlock nextBlock;
                overflow = (nextBlock = new TextBlock(textFont, textColor, this.buttonHeight - 4, this.buttonWidth - 2)).wrapText(overflow);
                if (npcTurn != 0) {
                    this.items.addElement(new SpriteSlot(npcPortrait, nextBlock, 0, npcName));
                }
                else {
                    this.items.addElement(new SpriteSlot(playerPortrait, nextBlock, 1, playerName));
                }
            }
            // Toggle only after all blocks of a line are added, so a wrapped line never switches
            // speaker midway.
            npcTurn = ((npcTurn == 0) ? 1 : 0);
        }
        // "Yes" starts highlighted and the prompt waits for a new fire press.
        this.confirmSelected = true;
        this.answered = false;
    }

    public final void paint(final Graphics graphics) {
        try {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            final SpriteSlot current;
            this.textRemains = ((current = this.items.current()) != null);
            // Side 0 puts the portrait top right and the box in the lower third (e.g. height 300
            // gives top 200); side 1 puts the portrait bottom left and the box at the top.
            if (this.textRemains) {
                final Sprite sprite = current.sprite;
                final TextBlock speakerName = current.speakerName;
                int top;
                if (current.side == 0) {
                    top = 2 * this.screenHeight / 3;
                    sprite.setPosition(this.screenWidth - sprite.getWidth(), 0);
                    sprite.paint(graphics);
                    speakerName.paint(graphics, 0, 0);
                }
                else {
                    top = 0;
                    sprite.setPosition(0, this.screenHeight - sprite.getHeight());
                    sprite.paint(graphics);
                    speakerName.paint(graphics, this.screenWidth - speakerName.textWidth, this.screenHeight - speakerName.textHeight);
                }
                graphics.setColor(13421772);
                graphics.drawRoundRect(2, top, this.buttonWidth, this.buttonHeight, 10, 10);
                final TextBlock lineBox;
                (lineBox = current.lineText).paint(graphics, 2 + this.buttonWidth / 2 - lineBox.textWidth / 2, top + this.buttonHeight / 2 - lineBox.textHeight / 2);
            }
            else {
                if (!this.items.quest.asksQuestion) {
                    this.completeQuest();
                    throw new StateException(11, new Hashtable());
                }
                // Set by a fire press in keyPressed, acted on at the next paint.
                if (this.answered) {
                    if (this.confirmSelected) {
                        this.completeQuest();
                    }
                    else {
                        // "No" raises state 9 with the NPC and the refusal id only when that id
                        // is non-blank; otherwise both answers end with state 11.
                        final Quest quest;
                        if (!StringUtil.isBlank((quest = this.items.quest).refusalId)) {
                            final Hashtable<String, Object> command;
                            (command = new Hashtable<String, Object>()).put("d", this.npc);
                            command.put("e", quest.refusalId);
                            throw new StateException(9, command);
                        }
                    }
                    throw new StateException(11, new Hashtable());
                }
                final int yesTop = this.screenHeight / 6;
                if (this.confirmSelected) {
                    // Green marks whichever answer is selected.
                    graphics.setColor(65280);
                }
                else {
                    graphics.setColor(13421772);
                }
                graphics.drawRoundRect(2, yesTop, this.buttonWidth, this.buttonHeight, 10, 10);
                this.yesButton.paint(graphics, 2 + this.buttonWidth / 2 - this.yesButton.textWidth / 2, yesTop + this.buttonHeight / 2 - this.yesButton.textHeight / 2);
                final int noTop = this.screenHeight / 2;
                if (this.confirmSelected) {
                    graphics.setColor(13421772);
                }
                else {
                    graphics.setColor(65280);
                }
                graphics.drawRoundRect(2, noTop, this.buttonWidth, this.buttonHeight, 10, 10);
                this.noButton.paint(graphics, 2 + this.buttonWidth / 2 - this.noButton.textWidth / 2, noTop + this.buttonHeight / 2 - this.noButton.textHeight / 2);
            }
        }
        catch (final Throwable thrown) {
            // StateException is checked and paint declares nothing, so every throwable is passed
            // on unchanged through this helper.
            throw sneakyThrow(thrown);
        }
    }

    private void completeQuest() throws StateException {
        final Quest quest;
        // The quest id is removed from the NPC only when the quest is not repeatable.
        if (!(quest = this.items.quest).repeatable) {
            this.npc.questIds.removeElement(this.questId);
        }
        Vector actionIds;
        // Each action id is expected to be a key in actions; its entry is executed in list order.
        for (int i = 0; i < (actionIds = quest.actionIds).size(); ++i) {
            ((Persistable)QuestManager.getInstance().actions.get(actionIds.elementAt(i).toString())).execute();
        }
    }

    public final void keyPressed(final int keyCode) {
        // While text remains, only fire does anything, stepping to the next block; up and down
        // toggle the answer otherwise.
        if (this.textRemains) {
            if (keyCode == KeyCanvas.fireKey) {
                this.items.advance();
            }
        }
        else if (keyCode == KeyCanvas.downKey || keyCode == KeyCanvas.upKey) {
            this.confirmSelected = !this.confirmSelected;
        }
        else if (keyCode == KeyCanvas.fireKey) {
            this.answered = true;
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
