/*
 * Builds the screens' fonts on demand from two static sizes that initForWidth picks. size drives
 * the plain, bold title, underlined header and italic caption fonts, and largeSize only the bold
 * font. Each getter calls Font.getFont afresh, so a later initForWidth changes only fonts fetched
 * after it, not ones a screen already holds. Until initForWidth runs, the sizes are those of a
 * narrow screen.
 */
package app.game;

import javax.microedition.lcdui.Font;

/**
 * The fonts of the screens, sized once for the screen width.
 */
public final class FontProvider {

	private static int size = Font.SIZE_SMALL;
	private static int largeSize = Font.SIZE_MEDIUM;

	private FontProvider() {
	}

	/**
	 * Screens 240 pixels wide or more get the medium and large sizes.
	 */
	public static void initForWidth(int screenWidth) {
		if (screenWidth >= 240) {
			size = Font.SIZE_MEDIUM;
			largeSize = Font.SIZE_LARGE;
		} else {
			size = Font.SIZE_SMALL;
			largeSize = Font.SIZE_MEDIUM;
		}
	}

	public static Font getTextFont() {
		return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
	}

	public static Font getTitleFont() {
		return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
	}

	/**
	 * This font ignores the width setting.
	 */
	public static Font getSmallFont() {
		return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public static Font getBoldFont() {
		return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, largeSize);
	}

	public static Font getHeaderFont() {
		return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, size);
	}

	public static Font getCaptionFont() {
		return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, size);
	}
}
