package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Overlay drawn over the battle field: two strips of sprite icons in
 * opposite corners, rings around both sides, an optional centered title
 * and text bubbles next to each side.
 */
public final class HudScreen extends BaseScreen {
    /**
     * -100 means no key has been pressed since update(). Any key press ends the overlay.
     */
    private int lastKey;
    private DuelPanel hud;
    private int slideOffset;
    private int slideTarget;
    public boolean finished;

    public HudScreen(int screenHeight, int screenWidth) {
        super(screenHeight, screenWidth);
    }

    /**
     * Resets the overlay before it is shown.
     */
    public final void update () {
        // hud must be set through setHud() before this runs. The overlay lasts 40 frames, plus one
        // frame per pixel of title height.
        lastKey = -100;
        slideOffset = 0;
        slideTarget = 40;
        finished = false;
        if (hud.titleBox != null) {
            slideTarget += hud.titleBox.textHeight;
        }
    }
    
    /**
     * Render the overlay components onto the current frame :
     * <ul>
     *   <li>left sprite icons (top-left corner) ;</li>
     *   <li>right sprite icons (bottom-right corner) ;</li>
     *   <li>rings around both sides ;</li>
     *   <li>centered title banner ;</li>
     *   <li>bubbles next to each side, rising one pixel per frame.</li>
     * </ul>
     * Once a key was pressed or the bubbles have risen far enough,
     * nothing is drawn and <code>finished</code> is set to true.
     */
    public final void paint (Graphics g) {
        // Draws only until a key arrives or slideOffset reaches slideTarget. From then on nothing
        // is drawn and finished stays true.
        if ((lastKey == -100) && (slideOffset != slideTarget)) {
            int tx = 0;
            int ty = 0;
            final Vector leftSprites = hud.leftSprites;
            
            // The left strip box is n*24+8 by 32 px, with icons inset 4 px. Example: 3 icons give
            // an 80 x 32 box.
            int imgWidth = 24;
            int imgHeight = 24;
            int margin = 8;
            int padding = 4;
            
            if (!leftSprites.isEmpty()) {
                int roundX = tx;
                int roundY = ty;
                // Inside these blocks, width and height are the box size.
                int width = (leftSprites.size() * imgWidth) + margin;
                int height = imgHeight + margin;
                
                g.setColor(0x000000);
                g.fillRoundRect(roundX, roundY, width, height, 10, 10);
                g.setColor(0xFFFFFF);
                g.drawRoundRect(roundX, roundY, width, height, 10, 10);
                // Icons run to the right from the top-left corner
                int x = tx + (padding);
                int y = ty + (padding);
                for (int i = 0; i < leftSprites.size(); ++i) {
                    final Sprite sprite = ((Sprite)leftSprites.elementAt (i));
                    sprite.setPosition (x, y);
                    sprite.paint (g);
                    x += imgWidth;
                    
                }
            }
            
            // Here (tx, ty) is the bottom-right corner.
            tx = screenWidth;
            ty = screenHeight;
            final Vector rightSprites;
            if (!(rightSprites = hud.rightSprites).isEmpty()) {
                imgWidth = 24;
                imgHeight = 24;
                margin = 8;
                padding = 4;
                
                int width = margin + (rightSprites.size() * imgWidth);
                int height = imgHeight + margin;
                // The box ends 1 px short of the corner. The first icon is at (tx-28, ty-28), and
                // each next icon is 24 px further left.
                int roundX = tx - width - 1;
                int roundY = ty - height - 1;
                
                
                g.setColor(0x000000);
                g.fillRoundRect(roundX, roundY, width, height, 10, 10);
                g.setColor(0xFFFFFF);
                g.drawRoundRect(roundX, roundY, width, height, 10, 10);
                // Icons run to the left from the bottom-right corner
                tx -= (imgWidth+padding);
                ty -= (imgHeight+padding);
                for (int i = 0; i < rightSprites.size(); ++i) {
                    final Sprite sprite = ((Sprite)rightSprites.elementAt (i));
                    sprite.setPosition (tx, ty);
                    sprite.paint (g);
                    tx -= imgWidth;
                    
                }
            }
            
            if (hud.rightSide != null) {
            	paintRing(g, hud.rightSide, 0x901E22);
            }

            // A side shared by both fields is ringed only once.
            if (hud.leftSide != null && !hud.leftSide.equals(hud.rightSide)) {
            	paintRing(g, hud.leftSide, 0x901E22);
            }
            
                            
            final TextBlock title;
            if ((title = hud.titleBox) != null) {
                // The title is centred. Its box is 4 px wider than the text on each side and 8 px
                // taller.
                final int titleX = screenWidth/2 - title.textWidth/2;
                final int titleY = screenHeight/2 - title.textHeight/2;
                
                int titleMargin = 4;
                int titlePadding = 4;
                
                int roundX = titleX - titleMargin;
                int roundY = titleY - titleMargin;
                int boxWidth = title.textWidth + (2 * titleMargin);
                int boxHeight = title.textHeight + (2 *titlePadding);

                
                g.setColor (0x000000);
                g.fillRoundRect(roundX, roundY, boxWidth, boxHeight, 10, 10);
                g.setColor(0xFFFFFF);
                g.drawRoundRect(roundX, roundY, boxWidth, boxHeight, 10, 10);

                title.paint (g, titleX, titleY);
                
            }
            
            // Chi boxes go to the right of their sprite and life boxes to the left. A
            // null side or box is skipped.
            paintRightCallout(g, hud.leftSide, hud.leftChiBox);
            paintRightCallout(g, hud.rightSide, hud.rightChiBox);
            
            paintLeftCallout(g, hud.leftSide, hud.leftLifeBox);
            paintLeftCallout(g, hud.rightSide, hud.rightLifeBox);
            
            // Bubbles rise one pixel per frame through slideOffset.
            ++slideOffset;
        } else {
            finished = true;
        }
    }

    private void paintRightCallout(Graphics g, GameSprite side, TextBlock text) {
    	if (side != null && text != null) {
    		// The text starts at the sprite's right edge, with its bottom at the sprite's top,
    		// lifted by slideOffset. The ellipse extends 4 px beyond the text on every side.
    		int x = (side.getX() + side.getWidth());
    		int y = (side.getY() - text.textHeight) - slideOffset;
    		paintBubble(g, x - 4, y - 4, text.textWidth+4+4, text.textHeight+4+4);
	        text.paint (g, x, y);
    	}
	}
    
    private static void paintBubble(Graphics g, int x, int y, int width, int height) {
    	g.setColor(0xFFCC00);
        g.fillArc(x, y, width, height, 0, 360);
        g.setColor(0x000000);
        g.drawArc(x, y, width, height, 0, 360);
    }

	private void paintLeftCallout(Graphics g, GameSprite side, TextBlock text) {
		if (side != null && text != null) {
    		// The text ends at the sprite's left edge.
    		int x = side.getX() - text.textWidth;
    		int y = (side.getY() - text.textHeight) - slideOffset;
    		paintBubble(g, x - 4, y - 4, text.textWidth+4+4, text.textHeight+4+4);
	        text.paint (g, x, y);
    	}
	}
	
	private static void paintRing(Graphics g, GameSprite side, int color) {
        final int x = side.getX();
        final int y = side.getY();
        final int sw = side.getWidth();
        final int sh = side.getHeight();
        g.setColor (color);
        g.drawArc (x, y, sw, sh, 0, 360);
        // The second arc, 1 px up and left and 1 px larger, thickens the ring to two pixels.
        g.drawArc (x-1, y-1, sw+1, sh+1, 0, 360);
	}
	
    public final void keyPressed (int keyCode) {
        lastKey = keyCode;
    }
    
    public final void setHud(DuelPanel hud) {
    	this.hud = hud;
    }
}
