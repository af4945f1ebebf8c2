/*
 * Base for screens that show a grid of 32-pixel sprite items, a framed selection, the selected
 * item's label, an optional title and ok and back tabs. Subclasses fill items, give the area size
 * through getAreaWidth and getAreaHeight, call setButtons, and paint with the helper methods.
 * selectedIndex must stay within items, since the selection helpers read that element directly.
 */
package app.game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class MenuScreen extends BaseScreen implements GameScreen {

	protected int selectedIndex;

	private int labelX;

	private int labelY;

	private TextBlock titleLabel;

	private LabelTab okButton;

	private LabelTab backButton;

	protected Vector items;

	public MenuScreen(int screenHeight, int screenWidth) {
		super(screenHeight, screenWidth);
		items = new Vector();
	}

	public final void fillBackground(Graphics graphics) {
		// fill the canvas area
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	protected final void layoutItems(int itemWidth, int itemHeight) {
		int size = items.size();
		Enumeration itemEnum = items.elements();
		int areaW = getAreaWidth();
		int areaH = getAreaHeight();
		int cols;
		int rows;
		int colGap;
		Vector positions = new Vector();
		int gap = 0;
		int left = 0;
		cols = size;
		int remainder = 0;
		// With no item, or no room for one 32-pixel item, the sprites stay where they are.
		if (areaH < 32 || areaW <= 32 || size == 0)
			return;
		else {
			// items are 32 pixels wide: drop columns until a row fits the area
			for (; cols << 5 >= areaW; cols--)
				;
			// Since areaW exceeds 32, the loop above stops at one column or more, so cols is never
			// zero here. When items do not fill whole rows, the grid is rebalanced if that gives
			// even rows: 6 items in 4 columns become 2 rows of 3. Otherwise the last row holds the
			// remainder: 5 items in 3 columns give a full row of 3 and a last row of 2.
			if (size % cols != 0) {
				if (size % (size / cols + 1) != 0) {
					remainder = size % cols;
					rows = size / cols + 1;
				} else {
					cols = size / (size / cols + 1);
					rows = size / cols;
				}
			} else
				rows = size / cols;
			// Vertical gaps are equal above, between and below the rows: 2 rows in a 100-pixel
			// area leave (100 - 64) / 3 = 12, so rows start at y 12 and 56.
			int rowGap = (areaH - (rows << 5)) / (rows + 1);
			if (remainder == 0) {
				for (int row = 1; row != rows + 1; row++) {
					// Horizontal gaps work the same way: 3 columns in 100 pixels give gaps of 1
					// and x values 1, 34 and 67.
					colGap = (areaW - (cols << 5)) / (cols + 1);
					for (int col = 1; col != cols + 1; col++)
						positions
								.addElement(new Position(left + col * colGap
										+ ((col - 1) << 5), gap + row * rowGap
										+ ((row - 1) << 5)));

				}

			} else {
				for (int row = 1; row != rows; row++) {
					colGap = (areaW - (cols << 5)) / (cols + 1);
					for (int col = 1; col != cols + 1; col++)
						positions
								.addElement(new Position(left + col * colGap
										+ ((col - 1) << 5), gap + row * rowGap
										+ ((row - 1) << 5)));

				}

				// the incomplete last row is spread on its own
				int lastGap = (areaW - (remainder << 5)) / (remainder + 1);
				for (int col = 1; col != remainder + 1; col++)
					positions
							.addElement(new Position(left + col * lastGap
									+ ((col - 1) << 5), gap + rows * rowGap
									+ ((rows - 1) << 5)));

			}
		}
		Enumeration posEnum = positions.elements();
		// One position was made per item, so both enumerations run out together.
		while (itemEnum.hasMoreElements()) {
			Position position = (Position) posEnum.nextElement();
			((SpriteEntry) itemEnum.nextElement()).sprite.setPosition(
					position.x, position.y);
		}
	}

	protected abstract int getAreaWidth();

	protected abstract int getAreaHeight();

	/**
	 * The title is optional. Both tabs use the larger label's width and height so they match.
	 */
	protected void setButtons(String title, boolean hasOk, boolean hasBack) {
		if (title != null) {
			titleLabel = new TextBlock(FontProvider.getBoldFont(), 0xffffff);
			titleLabel.wrapText(title);
		}
		Font smallFont = FontProvider.getSmallFont();
		TextBlock okLabel = new TextBlock(smallFont, 0xcccccc);
		okLabel.wrapText(GameContext.translate("ok"));
		TextBlock backLabel = new TextBlock(smallFont, 0xcccccc);
		backLabel.wrapText(GameContext.translate("menu.retour"));
		int maxHeight = Math.max(okLabel.textHeight, backLabel.textHeight);
		int maxWidth = Math.max(okLabel.textWidth, backLabel.textWidth);
		if (hasOk)
			okButton = new LabelTab(okLabel, 0, screenHeight, screenWidth, maxHeight, maxWidth);
		if (hasBack)
			backButton = new LabelTab(backLabel, 2, screenHeight, screenWidth, maxHeight, maxWidth);
	}

	/**
	 * Centres the selected label horizontally with its bottom one ok-tab height above the screen
	 * bottom; needs setButtons to have made okButton.
	 */
	protected final void paintSelectedLabel(Graphics graphics) {
		labelX = screenWidth / 2
				- getSelectedItem().label.textWidth / 2;
		labelY = screenHeight
				- getSelectedItem().label.textHeight
				- okButton.getHeight();
		getSelectedItem().label.paint(graphics, labelX, labelY);
	}

	protected void paintButtons(Graphics graphics) {
		if (titleLabel != null)
			titleLabel.paint(graphics, screenWidth / 2
					- titleLabel.textWidth / 2, 0);
		if (okButton != null)
			okButton.draw(graphics, 0, 0);
		if (backButton != null)
			backButton.draw(graphics, 0, 0);
	}

	protected final void paintSelection(Graphics graphics) {
		graphics.setColor(0x901e22);
		SpriteEntry spriteEntry = (SpriteEntry) items.elementAt(selectedIndex);
		int itemY = spriteEntry.sprite.getY();
		int itemWidth = spriteEntry.sprite.getWidth();
		int itemHeight = spriteEntry.sprite.getHeight();
		// The frame sits one pixel outside the sprite on every side.
		graphics.drawRoundRect(spriteEntry.sprite.getX() - 1,
				itemY - 1, itemWidth + 1, itemHeight + 1, 10, 10);
	}

	protected final void paintItems(Graphics g) {
		for (int i = 0; i < items.size(); i++) {
			((SpriteEntry) items.elementAt(i)).sprite.paint(g);
		}
	}

	protected final SpriteEntry getSelectedItem() {
		return (SpriteEntry) items.elementAt(selectedIndex);
	}

	protected final void clearItems() {
		items.removeAllElements();

	}

	protected final int getButtonHeight() {
		return okButton.getHeight();
	}
}
