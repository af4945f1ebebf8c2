package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen scrolling text display over a centered logo.
 * <p>
 * When {@code finished} is set, the paint after the one that first shows the
 * text clears the played quests and visited-cell cache, checks whether the save record exists, runs
 * {@link LoadingTask} until it is done and then throws
 * {@link StateException}.
 */
public final class ScrollTextScreen extends BaseScreen implements Paintable {

    public String text;
    public boolean finished;

    private TextBlock scrollText;
    private int textTopY;
    private Image logo;
    private int scrollCommand;
    private boolean shown;

    public ScrollTextScreen(int screenHeight, int screenWidth) {
        super(screenHeight, screenWidth);
    }

    @Override
    public final void update() {
        // Clears any pending key command so that a press from before this update is not applied.
        this.scrollCommand = -1;
        this.shown = false;
        this.scrollText = new TextBlock(FontProvider.getTextFont(), 16777215, 100000, this.screenWidth);
        this.scrollText.wrapText(this.text);

        // Taller text starts at the middle so it can be scrolled. Shorter text is centred, for
        // example height 320 and textHeight 100 give 160 - 50 = 110.
        if (this.scrollText.textHeight > this.screenHeight) {
            this.textTopY = this.screenHeight / 2;
        } else {
            this.textTopY = this.screenHeight / 2 - this.scrollText.textHeight / 2;
        }
        this.logo = ImageCache.loadImage("/q.png", false);
    }

    @Override
    public final void paint(Graphics g) {
        try {
            // The screen closes once the bottom of the text has scrolled above 0.
            if (textTopY + scrollText.textHeight < 0) {
                throw new StateException(11, new Hashtable());
            }

            // 0: scroll up, 1: scroll down, 2: close unless finished
            switch (scrollCommand) {
                // Each press moves the text 10 pixels on one paint, then the command is cleared.
                case 0: scrollCommand = -1; textTopY += 10; break;
                case 1: scrollCommand = -1; textTopY -= 10; break;
                case 2:
                    if (!finished) throw new StateException(11, new Hashtable());
                    break;
                default: break;
            }

            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.logo, this.screenWidth / 2 - logo.getWidth() / 2, this.screenHeight / 2 - logo.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            this.scrollText.paint(g, this.screenWidth / 2 - scrollText.textWidth / 2, textTopY);

            // The 10-pixel bars and arrows are drawn only when the text overflows. They cover the
            // text at both edges.
            if (this.scrollText.textHeight > this.screenHeight) {
                g.setColor(0);
                g.fillRect(0, this.screenHeight - 10, this.screenWidth, 10);
                g.fillRect(0, 0, this.screenWidth, 10);
                g.setColor(0xCCCCCC);
                g.fillTriangle(this.screenWidth / 2 - 10, this.screenHeight - 10, this.screenWidth / 2, this.screenHeight, this.screenWidth / 2 + 10, this.screenHeight - 10);
                g.fillTriangle(this.screenWidth / 2 - 10, 10, this.screenWidth / 2, 0, this.screenWidth / 2 + 10, 10);
            }

            if (finished && shown) {
                QuestManager.getInstance().playedQuests.removeAllElements();
                GameSession.getInstance().visitedCells.removeAllElements();
                System.gc();
                // A missing "rmspropheros" record forces a full load. The registry is reset before
                // any loading step runs.
                boolean force = RecordStorage.loadRecord("rmspropheros") == null;
                LoadingTask loader = new LoadingTask(force);
                if (force) {
                    ResourceRegistry.getInstance().reset();
                }
                // Loading runs to completion inside this paint call, so the frame blocks until it
                // is done.
                while (loader.runStep()) {
                    // continue loading
                }
                throw new StateException(11, new Hashtable());
            }
            shown = true;
        } catch (Throwable thrown) {
            // rethrow never returns. The throw keyword here lets the method compile without a
            // return value.
            throw rethrow(thrown);
        }
    }

    @Override
    public final void keyPressed(int code) {
        if (code == KeyCanvas.upKey) {
            if (scrollText.textHeight > this.screenHeight) {
                scrollCommand = 0;
            } else {
                // When the text fits, the up and down keys also request a close.
                scrollCommand = 2;
            }
        } else if (code == KeyCanvas.downKey) {
            if (scrollText.textHeight > this.screenHeight) {
                scrollCommand = 1;
            } else {
                scrollCommand = 2;
            }
        } else if (code != -100) {
            // Code -100 is ignored, and every other key requests a close.
            scrollCommand = 2;
        }
    }

    // Passes a checked exception through a method that does not declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
