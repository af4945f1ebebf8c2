package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class CreditsScreen extends BaseScreen implements GameScreen {

	/**
	 * Starts at width/2 in update() and drops by one pixel on every paint2() call.
	 */
	private int scrollY;
	private WidgetList layout;
	private Image logo;
	private Tsin midlet;
	/**
	 * Holds -100 until a key arrives, so any key code except -100 ends the credits.
	 */
	private int stopAt;

	public CreditsScreen(int w, int h, Tsin m) {
		super(w, h);
		midlet = m;
	}

	/**
	 * Rebuilds the whole layout and resets the scroll and key state, so calling it again restarts
	 * the credits from the top.
	 */
	public void update() {
		Font font;
		int cy;

		// Horizontal centring uses height/2 and vertical positions use width/2, matching the fill
		// and logo placement in paint2().
		layout = new WidgetList();
		cy = 0;
		font = FontProvider.getHeaderFont();
		TextBlock score= new TextBlock(font, 0xFFFFFF, width, height);
		score.wrapText(new StringBuffer(GameContext.translate("credits")).toString());
		layout.add(score, new Position(height / 2 - score.textWidth / 2, cy));		
		// The last line of each section advances cy by twice its text height, leaving a blank line
		// before the next heading. With a height of 12, the next heading starts 24 pixels lower.
		cy = cy + (score.textHeight << 1);

		font = FontProvider.getCaptionFont();
		TextBlock message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.titre.tkm2")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.nom.tkm1")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.nom.tkm2")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + (message.textHeight << 1);

		font = FontProvider.getCaptionFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.titre.tkm3")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.nom.tkm3")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + (message.textHeight << 1);

		font = FontProvider.getCaptionFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.titre.graph")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.nom.graph1")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.nom.graph2")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + (message.textHeight << 1);

		font = FontProvider.getCaptionFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.titre.mus")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.nom.mus")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + (message.textHeight << 1);

		font = FontProvider.getCaptionFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.titre.trad")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + message.textHeight;

		font = FontProvider.getTextFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText(new StringBuffer(GameContext.translate("cre.nom.trad1")).toString());
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		cy = cy + (message.textHeight << 1);

		font = FontProvider.getTitleFont();
		message = new TextBlock(font, 0xffffff, width, height);
		message.wrapText("\u00A92008 All Rights Reserved");
		layout.add(message, new Position(height / 2 - message.textWidth / 2, cy));
		scrollY = width/2;
		logo= ImageCache.loadImage("/l.png", false);
		stopAt= -100;
	}
	 
	/**
	 * Each frame clears the screen, draws the logo centred and draws the text over it, then
	 * scrolls up one pixel.
	 */
	public void paint2 (Graphics g)
            {
                g.setColor(0x000000);
                g.fillRect(0, 0, height, width);
                g.drawImage(logo, height/2 - logo.getWidth()/2, width/2 - logo.getHeight()/2, g.TOP|g.LEFT);
		layout.paint(g, 0, scrollY);
		scrollY--;
		
		// leave once the whole text has scrolled by, or on any key press
		if ((layout.getTotalHeight() + scrollY == (width/2)) || (stopAt != -100)) {
			try {
				// Cleanup runs through destroyApp before notifyDestroyed tells the platform the
				// MIDlet has ended. A MIDletStateChangeException is only printed.
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void keyPressed(int keyCode) {
		stopAt = keyCode;
	}
	 

}
