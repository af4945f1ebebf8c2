/*
 * Shows the main menu and drives its exits. update always builds a new-game entry, adds a load
 * entry only when the "rmspropheros" record loads, and resets the state. keyPressed moves the
 * selection or turns the chosen entry's action into state. paint acts on that state each call,
 * stepping a LoadingTask once per frame behind a progress bar and throwing StateException when
 * loading ends or the menu is left. Starting a new game while a save exists first shows a
 * confirmation text.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Main menu with a load entry, present only when a save record exists, and a new-game entry.
 * Screen changes are signalled by throwing StateException from paint.
 */
public final class MainMenuScreen extends MenuScreen implements GameScreen {

	/**
	 * Holds -1 while idle, an entry action (1 for new game, 2 for load), 0 to leave, or -100 while
	 * the confirmation is shown; only 0, 1 and 2 have cases in paint.
	 */
	private int state;

	private boolean confirming;

	private boolean hasSave;

	private TextBlock confirmText;

	private MusicPlayer audio;

	private TextBlock loadingText;

	/**
	 * Created on the first loading frame and cleared by update, so each load builds a new task.
	 */
	private LoadingTask progress;

	public MainMenuScreen(final int screenHeight, final int screenWidth) {
		super(screenHeight, screenWidth);
	}

	protected final int getAreaWidth() {
		return screenWidth;
	}

	protected final int getAreaHeight() {
		return screenHeight;
	}

	public final void update() {
		// -1 falls to the default branch of paint, so the menu is painted until a key sets
		// another state.
		state = -1;
		clearItems();
		selectedIndex = 0;
		confirming = false;
		// Without the record, only the new-game entry exists, at index 0.
		hasSave = RecordStorage.loadRecord("rmspropheros") != null;
		if (hasSave) {
			final Sprite loadSprite = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
			loadSprite.setFrameSequence(new int[] { 0 });
			final TextBlock loadLabel = new TextBlock(FontProvider.getTextFont(), 16777215, screenHeight, screenWidth);
			loadLabel.wrapText(GameContext.translate("menu.charger"));
			// keyPressed copies this action number into state: 2 loads, and the new-game entry
			// below uses 1.
			final SpriteEntry loadEntry = new SpriteEntry(loadSprite, 2, loadLabel);
			items.addElement(loadEntry);
		}
		final Sprite newSprite = new Sprite(ImageCache.loadImage("/i.png", true), 32, 32);
		newSprite.setFrameSequence(new int[] { 1 });
		final TextBlock newLabel = new TextBlock(FontProvider.getTextFont(), 16777215, screenHeight, screenWidth);
		newLabel.wrapText(GameContext.translate("menu.nouvelle"));
		final SpriteEntry newEntry = new SpriteEntry(newSprite, 1, newLabel);
		items.addElement(newEntry);
		audio = GameContext.getInstance().musicPlayer;
		layoutItems(32, 32);
		setButtons(GameContext.translate("menu.jouer"), true, true);
		if (hasSave) {
			confirmText = new TextBlock(FontProvider.getTextFont(), 16777215, screenHeight, screenWidth);
			confirmText.wrapText(GameContext.translate("confirmation.menu.princ"));
		}
		loadingText = new TextBlock(FontProvider.getBoldFont(), 16777215);
		loadingText.wrapText(GameContext.translate("chargement"));
		progress = null;
	}

	public final void paint(final Graphics g) throws StateException {
		switch (state) {
		case 2:
			if (progress == null) {
				progress = new LoadingTask(false);
			}
			// runStep is called once per paint. While it returns true the bar is drawn, and the
			// first false ends loading.
			if (progress.runStep()) {
				paintLoading(g);
			} else {
				audio.stop();
				throw new StateException(11, new Hashtable());
			}
			break;
		case 1:
			// A new game proceeds at once when there is no save, or after the confirmation has
			// been accepted.
			if (confirming || !hasSave) {
				if (progress == null) {
					progress = new LoadingTask(true);
				}
				if (progress.runStep()) {
					paintLoading(g);
				} else {
					System.gc();
					audio.stop();
					final Hashtable params = new Hashtable();
					params.put("a", GameContext.translate("texte.intro"));
					params.put(Marker.finishedKey, new Boolean(false));
					throw new StateException(0, params);
				}
			} else if (hasSave) {
				// a save exists: ask for confirmation first
				confirming = true;
				// -100 has no case, so paint falls to the default branch and shows confirmText; a
				// further fire key then sets state 1 with confirming true.
				state = -100;
			}
			break;
		case 0:
			clearItems();
			throw new StateException(3, new Hashtable());
		default:
			fillBackground(g);
			paintItems(g);
			paintSelection(g);
			if (confirming) {
				confirmText.paint(g, screenWidth / 2 - confirmText.textWidth / 2, screenHeight
						- confirmText.textHeight - getButtonHeight());
			} else {
				paintSelectedLabel(g);
			}
			paintButtons(g);
			break;
		}
	}

	private void paintLoading(final Graphics g) {
		fillBackground(g);
		g.setColor(9444898);
		g.drawRoundRect(3, screenHeight - 15 - 3, screenWidth - 6, 15, 6, 6);
		// The bar fills over 16 steps: with width 240 and step 8 it is 234 * 8 / 16 = 117 px
		// wide.
		g.fillRoundRect(3, screenHeight - 15 - 3, (screenWidth - 6) * progress.step / 16, 15, 6, 6);
		loadingText.paint(g, screenWidth / 2 - loadingText.textWidth / 2, 3);
	}

	public final void keyPressed(final int keyCode) {
		// Left and right wrap around: with two entries, left from index 0 goes to 1. While
		// confirming, they only cancel the prompt.
		if (keyCode == KeyCanvas.leftKey) {
			if (confirming) {
				confirming = false;
			} else {
				int index = selectedIndex;
				--index;
				if (index < 0) {
					index = items.size() - 1;
				}
				selectedIndex = index;
			}
		} else if (keyCode == KeyCanvas.rightKey) {
			if (confirming) {
				confirming = false;
			} else {
				int index = selectedIndex;
				++index;
				if (index >= items.size()) {
					index = 0;
				}
				selectedIndex = index;
			}
		} else if (keyCode == KeyCanvas.fireKey || keyCode == KeyCanvas.softLeftKey || keyCode == Canvas.KEY_NUM1) {
			if (confirming) {
				state = 1;
			} else {
				// The chosen entry's action becomes the state that paint acts on.
				state = getSelectedItem().action;
			}
		} else if (keyCode == KeyCanvas.softRightKey || keyCode == Canvas.KEY_NUM3) {
			if (confirming) {
				confirming = false;
				return;
			}
			state = 0;
		}
	}

}
