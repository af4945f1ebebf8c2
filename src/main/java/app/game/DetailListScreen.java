package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Browses a tree of MenuNode lists, seven rows at a time, under a header with life and chi.
 * chosenItem is set when a leaf or backItem is picked.
 */
public final class DetailListScreen extends BaseScreen {

	public MenuNode rootItem;

	private Vector items;

	private int cursorIndex;

	public MenuNode chosenItem;

	public MenuNode backItem = new MenuNode();

	private LabelTab backButton;

	private TextBlock lifeLabel;

	private TextBlock chiLabel;

	public GameSprite player;

	public DetailListScreen(int screenHeight, int screenWidth) {
		super(screenHeight, screenWidth);
	}

	/**
	 * Must run before painting or key handling, with rootItem and player already set. It resets
	 * the cursor and the choice.
	 */
	public final void update() {
		cursorIndex = 0;
		chosenItem = null;
		items = rootItem.children;
		TextBlock backLabel = new TextBlock(
				FontProvider.getSmallFont(), 0xcccccc);
		backLabel.wrapText(GameContext.translate("menu.retour"));
		backButton = new LabelTab(backLabel, 2, super.screenHeight,
				screenWidth, backLabel.textHeight,
				backLabel.textWidth);
		// Gives "<label> : life/maxLife", for example " : 12/30" after the label.
		StringBuffer sb = new StringBuffer(
				GameContext.translate("crc.vie"));
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		sb.append(player.getLife());
		sb.append('/');
		sb.append(player.entity.maxLife);
		lifeLabel = new TextBlock(FontProvider
				.getSmallFont(), 0xff0000);
		lifeLabel.wrapText(sb.toString());
		sb = new StringBuffer(
				GameContext.translate("crc.chi"));
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		sb.append(player.getChi());
		sb.append('/');
		sb.append(player.entity.maxChi);
		chiLabel = new TextBlock(FontProvider
				.getSmallFont(), 0x33ff);
		chiLabel.wrapText(sb.toString());
	}

	public final void paint(Graphics graphics) {
		// Row pitch is one seventh of screenHeight, and boxes are 4 pixels shorter to leave gaps.
		// For example, screenHeight 140 gives 16-pixel boxes every 20 pixels.
		int itemHeight = super.screenHeight / 7;
		int boxWidth = 0;
		StringBuffer sb = null;
		for (int i = 0; i < this.items.size(); i++) {
			MenuNode item = (MenuNode) this.items
					.elementAt(i);
			TextBlock label = item.textBlock;
			// Labels are built once and cached on the node. Shortcut -99 means no prefix; shortcut
			// 2 puts "2 - " before the label.
			if (label == null) {
				int shortcut = item.shortcut;
				sb = new StringBuffer();
				if (shortcut != -99) {
					sb.append(shortcut);
					sb.append(' ');
					sb.append('-');
					sb.append(' ');
				}
				sb.append(item.text);
				label = new TextBlock(FontProvider.getTextFont(), 0xcccccc,
						this.screenHeight, this.screenWidth);
				label.wrapText(sb.toString());
				item.textBlock = label;
			}
			if (boxWidth < label.textWidth)
				boxWidth = label.textWidth;
		}
		boxWidth += 4;
		itemHeight -= 4;
		int centerX = this.screenWidth / 2 - boxWidth / 2;
		// seven visible rows, the cursor sits in the fourth
		for (int row = 0; row < 7; row++) {
			// With cursorIndex 0, rows 0 to 2 stay empty and row 3 shows item 0.
			int itemIndex = this.cursorIndex + row - 3;
			if (itemIndex >= 0 && itemIndex < this.items.size()) {
				int rowY = row * (itemHeight + 4) + 2;
				graphics.setColor(0x901e22);
				graphics.fillRoundRect(centerX, rowY, boxWidth,
						itemHeight, 10, 10);
				if (row == 3)
					graphics.setColor(0xff00);
				else
					graphics.setColor(0xcccccc);
				graphics.drawRoundRect(centerX, rowY, boxWidth,
						itemHeight, 10, 10);
				MenuNode item = (MenuNode) this.items
						.elementAt(itemIndex);
				TextBlock label = item.textBlock;
				label.paint(graphics, centerX + 2 + (boxWidth / 2)
						- label.textWidth / 2, rowY
						+ (itemHeight / 2)
						- label.textHeight / 2);
			}
		}

		graphics.setColor(0x901e22);
		graphics.fillRect(0, 0, this.screenWidth,
				this.lifeLabel.textHeight + 4);
		graphics.setColor(0xcccccc);
		graphics.drawLine(0, this.lifeLabel.textHeight + 4,
				this.screenWidth, this.lifeLabel.textHeight + 4);
		this.lifeLabel.paint(graphics, 2, 2);
		this.chiLabel.paint(graphics, this.screenWidth
				- this.chiLabel.textWidth - 2, 2);
		backButton.draw(graphics, 0, 0);
	}

	/**
	 * Enters the first child list whose name matches and that has children; otherwise nothing
	 * changes.
	 */
	public final void selectByName(String name) {
		for (int idx = 0; idx < items.size(); idx++) {
			MenuNode node = (MenuNode) items.elementAt(idx);
			if (name.equals(node.name) && node.children != null
					&& !node.children.isEmpty()) {
				items = node.children;
				cursorIndex = 0;
				break;
			}
		}
	}

	/**
	 * Opens the current item's children if it has any; otherwise the item becomes chosenItem.
	 */
	private void descendIntoChildren() {
		Vector children = null;
		boolean descended = false;
		if ((children = (this
				.getCurrentItem()).children) != null
				&& !children.isEmpty()) {
			this.items = children;
			this.cursorIndex = 0;
			descended = true;
		}
		if (descended) {
			return;
		} else {
			chosenItem = getCurrentItem();
			return;
		}
	}

	private MenuNode getCurrentItem() {
		return (MenuNode) items
				.elementAt(cursorIndex);
	}

	public final void keyPressed(int keyCode) {
		if (items == null) {
			return;
		}
		// Stays -1 for keys other than 0 to 9 (3 excluded). Key 3 picks backItem instead.
		int numericKey = -1;
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			numericKey = 0;
			break;
		case Canvas.KEY_NUM1:
			numericKey = 1;
			break;
		case Canvas.KEY_NUM2:
			numericKey = 2;
			break;
		case Canvas.KEY_NUM4:
			numericKey = 4;
			break;
		case Canvas.KEY_NUM5:
			numericKey = 5;
			break;
		case Canvas.KEY_NUM6:
			numericKey = 6;
			break;
		case Canvas.KEY_NUM7:
			numericKey = 7;
			break;
		case Canvas.KEY_NUM8:
			numericKey = 8;
			break;
		case Canvas.KEY_NUM9:
			numericKey = 9;
			break;
		case Canvas.KEY_STAR:
			// Star and pound move the cursor by seven, clamped to the first or last entry.
			if (cursorIndex - 7 > 0)
				cursorIndex = cursorIndex - 7;
			else
				cursorIndex = 0;
			break;
		case Canvas.KEY_POUND:
			if (cursorIndex + 7 < items.size())
				cursorIndex = cursorIndex + 7;
			else
				cursorIndex = items.size() - 1;
			break;
		case Canvas.KEY_NUM3:
			chosenItem = backItem;
			break;
		}

		// a number key jumps to the entry with that shortcut
		int targetIndex = -1;
		for (int j = 0; j < this.items.size() && targetIndex == -1; j++)
			if (((MenuNode) this.items.elementAt(j)).shortcut == numericKey)
				targetIndex = j;

		boolean descended = false;
		// A shortcut match moves the cursor there and enters or chooses it; direction keys are
		// then ignored.
		if (targetIndex != -1) {
			this.cursorIndex = targetIndex;
			this.descendIntoChildren();
			descended = true;
		}

		if (descended) {
			return;
		} else {
			if (keyCode == KeyCanvas.downKey) {
				if (cursorIndex < items.size() - 1) {
					cursorIndex++;
				}
			} else if (keyCode == KeyCanvas.upKey) {
				if (cursorIndex > 0) {
					cursorIndex--;
				}
			} else if (keyCode == KeyCanvas.leftKey) {
				MenuNode itemParent;
				// Left climbs one level, showing the grandparent's children with the cursor on the
				// parent. At the top level nothing happens.
				if ((itemParent = getCurrentItem().parent) != null) {
					MenuNode grandParent;
					if ((grandParent = itemParent.parent) != null) {
						if (!grandParent.children.isEmpty()) {
							items = grandParent.children;
							cursorIndex = items.indexOf(itemParent);
						}
					}
					return;
				}
			} else if (keyCode == KeyCanvas.rightKey)
				descendIntoChildren();
			else if (keyCode == KeyCanvas.fireKey)
				descendIntoChildren();
			else if (keyCode == KeyCanvas.softRightKey)
				chosenItem = backItem;
			return;
		}
	}
}
