package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {

	private Image logo;
	private TextBlock copyrightLabel;
	private int timer;

	public SplashScreen(int screenHeight, int screenWidth) {
		super(screenHeight, screenWidth);
	}

	public final void update() {
		logo = ImageCache.loadImage("/l.png", false);
		copyrightLabel = new TextBlock(FontProvider.getTitleFont(), 0xffffff,
				screenHeight, screenWidth);
		copyrightLabel.wrapText("\251" + "2008 All Rights Reserved");
		timer = 500;
	}

	public final void paint(Graphics g) {
		try {
			// update must have run before the first paint, or logo is null.
			if (timer == 0) {
				throw new StateException(3, new Hashtable());
			}
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(logo, screenWidth / 2 - logo.getWidth() / 2, screenHeight / 2
					- logo.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			copyrightLabel.paint(g, 0, screenHeight - copyrightLabel.textHeight);
			timer--;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final void keyPressed(int keyCode) {
		if (keyCode != -100) {
			timer = 0;
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
