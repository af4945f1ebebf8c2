/*
 * Shows a scrolling credits screen and then ends the MIDlet. update() builds a list of centred,
 * translated text blocks and resets the scroll offset, the logo and the key flag, so it must run
 * before paint(). Each paint() draws a black background, a centred logo and the text list, then
 * moves the text up one pixel. The MIDlet is destroyed once the text has scrolled far enough, or
 * after any key press.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class CreditsScreen extends BaseScreen implements GameScreen {

	/**
	 * Starts at screenHeight/2 in update() and drops by one pixel on every paint() call.
	 */
	private int scrollY;
	private WidgetList layout;
	private Image logo;
	private Tsin midlet;
	/**
	 * The value -100 means no key has been pressed since update().
	 */
	private int lastKey;

	public CreditsScreen(int screenHeight, int screenWidth, Tsin midlet) {
		super(screenHeight, screenWidth);
		this.midlet = midlet;
	}

	/**
	 * Each call builds a fresh layout, so translations are re-read and scrolling starts over.
	 */
	public void update() {
		Font font;
		int y;

		// Horizontal centring uses screenWidth/2 and vertical positions use screenHeight/2,
		// matching the fill and logo placement in paint().
		layout = new WidgetList();
		y = 0;
		font = FontProvider.getHeaderFont();
		TextBlock title= new TextBlock(font, 0xFFFFFF, screenHeight, screenWidth);
		title.wrapText(GameContext.translate("credits"));
		// The block is centred horizontally. With a screen width of 176 and a text width of 60, x
		// is 88 - 30 = 58.
		layout.add(title, new Position(screenWidth / 2 - title.textWidth / 2, y));		
		// The last line of each section advances y by twice its text height, leaving a blank line
		// before the next heading. With a height of 12, the next heading starts 24 pixels lower.
		y = y + (title.textHeight << 1);

		font = FontProvider.getCaptionFont();
		TextBlock message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.titre.tkm2"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		// Lines inside a section advance by one text height only, so names sit directly under
		// their heading.
		y = y + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.nom.tkm1"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		y = y + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.nom.tkm2"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		y = y + (message.textHeight << 1);

		font = FontProvider.getCaptionFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.titre.tkm3"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		y = y + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.nom.tkm3"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		y = y + (message.textHeight << 1);

		font = FontProvider.getCaptionFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.titre.graph"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		y = y + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.nom.graph1"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		y = y + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.nom.graph2"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		y = y + (message.textHeight << 1);

		font = FontProvider.getCaptionFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.titre.mus"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		y = y + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.nom.mus"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		y = y + (message.textHeight << 1);

		font = FontProvider.getCaptionFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.titre.trad"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		y = y + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText(GameContext.translate("cre.nom.trad1"));
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		y = y + (message.textHeight << 1);

		font = FontProvider.getTitleFont();
		message = new TextBlock(font, 0xffffff, screenHeight, screenWidth);
		message.wrapText("\u00A92008 All Rights Reserved");
		layout.add(message, new Position(screenWidth / 2 - message.textWidth / 2, y));
		// Starting at half the screen height places the first line at the vertical middle, over
		// the logo.
		scrollY = screenHeight/2;
		logo= ImageCache.loadImage("/l.png", false);
		// Clearing the key flag here means a key pressed before update() does not end the new run.
		lastKey= -100;
	}
	 
	public void paint (Graphics g)
            {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // The logo is drawn before the text, so the scrolling credits appear on top of it.
                g.drawImage(logo, screenWidth/2 - logo.getWidth()/2, screenHeight/2 - logo.getHeight()/2, Graphics.TOP|Graphics.LEFT);
		layout.paint(g, 0, scrollY);
		// The offset drops only after painting, so the first frame shows the text at its starting
		// position.
		scrollY--;
		
		// leave once the whole text has scrolled by, or on any key press
		if ((layout.getTotalHeight() + scrollY == (screenHeight/2)) || (lastKey != -100)) {
			try {
				// destroyApp(true) runs first and notifyDestroyed() follows. If destroyApp throws,
				// the stack trace is printed and notifyDestroyed() is skipped.
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void keyPressed(int keyCode) {
		// Any key code is stored. The exit itself happens on the next paint() call.
		lastKey = keyCode;
	}
	 

}
