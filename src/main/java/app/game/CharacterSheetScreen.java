/*
 * Builds a scrollable sheet for the current party member and turns dismissal or close requests
 * into screen changes. refreshEntries reads the member, the weapon and armor registries and the
 * GameContext text tables. It lays every row into details as a TextBlock at a fixed Position,
 * tracking the running y in posy. paint checks two flags before drawing and leaves through
 * StateException when either is set; otherwise it draws details shifted down by scrollOffset and
 * adds scroll arrows. refreshEntries must run before the first paint, because details is created
 * only there, and requestDismiss takes effect on the following paint.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable sheet for the current member, covering vital values, equipment, derived stats,
 * per-element talents and maneuvers. It is laid out once in refreshEntries and painted from
 * details.
 */
public final class CharacterSheetScreen extends ListScreen {

	/**
	 * Rebuilt from scratch by each refreshEntries call and null before the first one, yet paint
	 * dereferences it unconditionally.
	 */
	public WidgetList details;

	/**
	 * Vertical offset passed to details.paint; refreshEntries sets it to the title label's height
	 * so the rows start below the title.
	 */
	public int scrollOffset;

	/**
	 * Set by requestDismiss, cleared by refreshEntries, and read by paint, which restores and
	 * releases the member while it is true.
	 */
	private boolean dismissRequested;

	/**
	 * Arguments go to ListScreen in height-then-width order, the same order every TextBlock here
	 * receives them.
	 */
	public CharacterSheetScreen(final int screenHeight, final int screenWidth) {
		super(screenHeight, screenWidth);
	}

	/**
	 * Layout rule: posy is the top of the last row added, and each new row first advances it by
	 * the previous row's textHeight. Rows are centred with screenWidth / 2 - textWidth / 2.
	 */
	protected final void refreshEntries() {
		// The title is the member id, and the status line shows the member's xp as a decimal
		// string.
		setTitle(getCurrentMember().id);
		setStatus(Integer.toString(getCurrentMember().xp));
		// A fresh layout cancels any dismissal requested before it.
		dismissRequested = false;
		scrollOffset = titleLabel.textHeight;
		details = new WidgetList();
		// Shared colour for every row except life and chi, which get their own colours below.
		int textColor = 13421772;
		final TextBlock lifeText = new TextBlock(FontProvider.getTextFont(), 16711680, screenHeight, screenWidth);
		StringBuffer sb = new StringBuffer(GameContext.translate("crc.vie"));
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		sb.append(getCurrentMember().life);
		sb.append('/');
		sb.append(getCurrentMember().maxLife);
		lifeText.wrapText(sb.toString());
		// Life sits at the top-left corner, (0, 0) in details' own coordinates.
		Position pos = new Position(0, 0);
		details.add(lifeText, pos);
		final TextBlock chiText = new TextBlock(FontProvider.getTextFont(), 13311, screenHeight, screenWidth);
		sb = new StringBuffer(GameContext.translate("crc.chi"));
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		sb.append(getCurrentMember().chi);
		sb.append('/');
		sb.append(getCurrentMember().maxChi);
		chiText.wrapText(sb.toString());
		// Chi is right-aligned on the same row as life: with screenWidth 240 and a chi text 70 px
		// wide, it starts at x 170.
		pos = new Position(screenWidth - chiText.textWidth, pos.y);
		details.add(chiText, pos);
		// Either lookup may yield null, and each use below checks for that before reading a name
		// or a bonus.
		final ItemRecord weapon = (ItemRecord) UnitRegistry.getInstance().weapons
				.get(getCurrentMember().weaponKey);
		final Size armor = (Size) UnitRegistry.getInstance().armors
				.get(getCurrentMember().armorKey);
		// The next row starts chiText.textHeight below the shared first row; the life text's
		// height is not consulted.
		int posy = pos.y;
		posy += chiText.textHeight;
		TextBlock textBlock = new TextBlock(FontProvider.getTextFont(), textColor, screenHeight, screenWidth);
		sb = new StringBuffer(GameContext.translate("arme.equipee"));
		sb.append(' ');
		sb.append(':');
		// With a weapon, the label takes its own row and the weapon name is centred on the row
		// below. Without one, the label gets " -" appended and stays a single row.
		if (weapon != null) {
			textBlock.wrapText(sb.toString());
			pos = new Position(0, posy);
			details.add(textBlock, pos);
			posy += textBlock.textHeight;
			textBlock = new TextBlock(FontProvider.getTextFont(), textColor, screenHeight, screenWidth);
			textBlock.wrapText(new StringBuffer 
					(weapon.name).toString());
			pos = new Position(screenWidth / 2 - textBlock.textWidth / 2, posy);
			details.add(textBlock, pos);
		} else {
			sb.append(' ');
			sb.append('-');
			textBlock.wrapText(sb.toString());
			pos = new Position(0, posy);
			details.add(textBlock, pos);
		}
		// Advances past whichever block was added last: the centred name or the single label row.
		posy += textBlock.textHeight;
		// Derived-stat rows use the title font and are centred, so with screenWidth 240 a 100 px
		// wide text starts at x 70.
		TextBlock statText = new TextBlock(FontProvider.getTitleFont(), textColor, screenHeight, screenWidth);
		sb = new StringBuffer(GameContext.translate("mnvr.actions"));
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		// The value after the label is whatever getWeaponTalent returns, appended as it is.
		sb.append(getCurrentMember().getWeaponTalent());
		statText.wrapText(sb.toString());
		pos = new Position(screenWidth / 2 - statText.textWidth / 2, posy);
		details.add(statText, pos);
		posy += statText.textHeight;
		statText = new TextBlock(FontProvider.getTitleFont(), textColor, screenHeight, screenWidth);
		sb = new StringBuffer(GameContext.translate("crc.puissance"));
		// For example, earth 3 and water 2 with a weapon damageBonus of 4 shows 9.
		int power = getCurrentMember().earthElement.value + getCurrentMember().waterElement.value;
		if (weapon != null) {
			power += weapon.damageBonus;
		}
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		sb.append(power);
		statText.wrapText(sb.toString());
		pos = new Position(screenWidth / 2 - statText.textWidth / 2, posy);
		details.add(statText, pos);
		posy += statText.textHeight;
		textBlock = new TextBlock(FontProvider.getTextFont(), textColor, screenHeight, screenWidth);
		sb = new StringBuffer(GameContext.translate("armure.equipee"));
		sb.append(' ');
		sb.append(':');
		if (armor != null) {
			textBlock.wrapText(sb.toString());
			pos = new Position(0, posy);
			details.add(textBlock, pos);
			posy += textBlock.textHeight;
			textBlock = new TextBlock(FontProvider.getTextFont(), textColor, screenHeight, screenWidth);
			textBlock.wrapText(new StringBuffer(armor.name).toString());
			pos = new Position(screenWidth / 2 - textBlock.textWidth / 2, posy);
			details.add(textBlock, pos);
		} else {
			sb.append(' ');
			sb.append('-');
			textBlock.wrapText(sb.toString());
			pos = new Position(0, posy);
			details.add(textBlock, pos);
		}
		posy += textBlock.textHeight;
		statText = new TextBlock(FontProvider.getTitleFont(), textColor, screenHeight, screenWidth);
		sb = new StringBuffer(GameContext.translate("crc.defense.passive"));
		// talents.getValue is used as an int here, so the "ESQUIVE" entry is added to the air
		// value.
		int defense = getCurrentMember().airElement.value
				+ getCurrentMember().waterElement.talents.getValue("ESQUIVE");
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		sb.append(defense);
		statText.wrapText(sb.toString());
		pos = new Position(this.screenWidth / 2 - statText.textWidth / 2, posy);
		details.add(statText, pos);
		posy += statText.textHeight;
		statText = new TextBlock(FontProvider.getTitleFont(), textColor, screenHeight, screenWidth);
		sb = new StringBuffer(GameContext.translate("crc.resistance"));
		// Same base as the power line, but the armor adds its resistanceBonus instead of a weapon
		// bonus.
		defense = getCurrentMember().earthElement.value + getCurrentMember().waterElement.value;
		if (armor != null) {
			defense += armor.resistanceBonus;
		}
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		sb.append(defense);
		statText.wrapText(sb.toString());
		pos = new Position(this.screenWidth / 2 - statText.textWidth / 2, posy);
		details.add(statText, pos);
		posy += statText.textHeight;
		// Element sections follow in the fixed order water, fire, air, earth. Each has a header
		// row at x 0 with the element value, then one indented row per talent.
		textBlock = new TextBlock(FontProvider.getTextFont(), textColor, screenHeight, screenWidth);
		sb = new StringBuffer(GameContext.translate("eau"));
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		sb.append(getCurrentMember().waterElement.value);
		textBlock.wrapText(sb.toString());
		pos = new Position(0, posy);
		details.add(textBlock, pos);
		// Every talent key must have an entry in skillTexts. Its title is printed with the
		// value, indented by 10 px.
		Enumeration keys = getCurrentMember().waterElement.talents.getKeys();
		final Font font = FontProvider.getTitleFont();
		while (keys.hasMoreElements()) {
			// posy moves down by the previous row's height before each talent row, so it always
			// holds the top of the last row added.
			posy += textBlock.textHeight;
			final String key = keys.nextElement().toString();
			textBlock = new TextBlock(font, textColor, screenHeight, screenWidth);
			sb = new StringBuffer();
			sb.append('-');
			sb.append(' ');
			final String title = ((UnitTexts) GameContext.getInstance().skillTexts
					.get(key)).title;
			sb.append(title);
			sb.append(' ');
			sb.append(getCurrentMember().waterElement.talents.getValue(key));
			textBlock.wrapText(sb.toString());
			pos = new Position(10, posy);
			details.add(textBlock, pos);
		}
		// When an element has no talents, the loop never ran and textBlock is still the header, so
		// this advance uses the header's height.
		posy += textBlock.textHeight;
		textBlock = new TextBlock(FontProvider.getTextFont(), textColor, screenHeight, screenWidth);
		sb = new StringBuffer(GameContext.translate("feu"));
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		sb.append(getCurrentMember().fireElement.value);
		textBlock.wrapText(sb.toString());
		pos = new Position(0, posy);
		details.add(textBlock, pos);
		// Same pattern as water: each row shows the skillTexts title, then the value from
		// fireElement's talents, such as "- title 2".
		keys = getCurrentMember().fireElement.talents.getKeys();
		while (keys.hasMoreElements()) {
			posy += textBlock.textHeight;
			final String key = keys.nextElement().toString();
			textBlock = new TextBlock(font, textColor, screenHeight, screenWidth);
			sb = new StringBuffer();
			sb.append('-');
			sb.append(' ');
			final String title = ((UnitTexts) GameContext.getInstance().skillTexts
					.get(key)).title;
			sb.append(title);
			sb.append(' ');
			sb.append(getCurrentMember().fireElement.talents.getValue(key));
			textBlock.wrapText(sb.toString());
			pos = new Position(10, posy);
			details.add(textBlock, pos);
		}
		posy += textBlock.textHeight;
		textBlock = new TextBlock(FontProvider.getTextFont(), textColor, screenHeight, screenWidth);
		sb = new StringBuffer(GameContext.translate("air"));
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		sb.append(getCurrentMember().airElement.value);
		textBlock.wrapText(sb.toString());
		pos = new Position(0, posy);
		details.add(textBlock, pos);
		// Air talents repeat the pattern with airElement's talent table.
		keys = getCurrentMember().airElement.talents.getKeys();
		while (keys.hasMoreElements()) {
			posy += textBlock.textHeight;
			final String key = keys.nextElement().toString();
			textBlock = new TextBlock(font, textColor, screenHeight, screenWidth);
			sb = new StringBuffer();
			sb.append('-');
			sb.append(' ');
			final String title = ((UnitTexts) GameContext.getInstance().skillTexts
					.get(key)).title;
			sb.append(title);
			sb.append(' ');
			sb.append(getCurrentMember().airElement.talents.getValue(key));
			textBlock.wrapText(sb.toString());
			pos = new Position(10, posy);
			details.add(textBlock, pos);
		}
		posy += textBlock.textHeight;
		textBlock = new TextBlock(FontProvider.getTextFont(), textColor, screenHeight, screenWidth);
		sb = new StringBuffer(GameContext.translate("terre"));
		sb.append(' ');
		sb.append(':');
		sb.append(' ');
		sb.append(getCurrentMember().earthElement.value);
		textBlock.wrapText(sb.toString());
		pos = new Position(0, posy);
		details.add(textBlock, pos);
		// Earth talents come last; their keys are also what the manoeuvre groups iterate further
		// down.
		keys = getCurrentMember().earthElement.talents.getKeys();
		while (keys.hasMoreElements()) {
			posy += textBlock.textHeight;
			final String key = keys.nextElement().toString();
			textBlock = new TextBlock(font, textColor, screenHeight, screenWidth);
			sb = new StringBuffer();
			sb.append('-');
			sb.append(' ');
			final String title = ((UnitTexts) GameContext.getInstance().skillTexts
					.get(key)).title;
			sb.append(title);
			sb.append(' ');
			sb.append(getCurrentMember().earthElement.talents.getValue(key));
			textBlock.wrapText(sb.toString());
			pos = new Position(10, posy);
			details.add(textBlock, pos);
		}
		// The heading and its rows appear only when taos is not empty.
		if (!getCurrentMember().taos.isEmpty()) {
			// The tao heading starts one row below the last earth row, and each tao follows,
			// indented by 10 px, as its name and then its value.
			posy += textBlock.textHeight;
			pos = new Position(0, pos.y + textBlock.textHeight);
			textBlock = new TextBlock(FontProvider.getTextFont(), textColor, screenHeight, screenWidth);
			sb = new StringBuffer(GameContext.translate("taos"));
			sb.append(' ');
			sb.append(':');
			sb.append(' ');
			textBlock.wrapText(sb.toString());
			pos = new Position(0, posy);
			details.add(textBlock, pos);
			keys = getCurrentMember().taos.getKeys();
			while (keys.hasMoreElements()) {
				posy += textBlock.textHeight;
				final String key = keys.nextElement().toString();
				textBlock = new TextBlock(font, textColor, screenHeight, screenWidth);
				sb = new StringBuffer();
				sb.append('-');
				sb.append(' ');
				// Each taos key must map to an ItemData in GameContext's taos.
				final String name = ((ItemData) GameContext.getInstance().taos
						.get(key)).name;
				sb.append(name);
				sb.append(' ');
				sb.append(getCurrentMember().taos.getValue(key));
				textBlock.wrapText(sb.toString());
				pos = new Position(10, posy);
				details.add(textBlock, pos);
			}
		}
		// Groups are taken from earthElement's talent keys. A group is shown only when manoeuvres
		// holds at least one of its three keys.
		if (!getCurrentMember().manoeuvres.isEmpty()) {
			// The manoeuvre heading goes one row below the last row added, whether that was an
			// earth talent or a tao.
			posy += textBlock.textHeight;
			pos = new Position(0, pos.y + textBlock.textHeight);
			textBlock = new TextBlock(FontProvider.getTextFont(), textColor, screenHeight, screenWidth);
			sb = new StringBuffer(GameContext.translate("select.manoeuvre"));
			sb.append(' ');
			sb.append(':');
			sb.append(' ');
			textBlock.wrapText(sb.toString());
			pos = new Position(0, posy);
			details.add(textBlock, pos);
			keys = getCurrentMember().earthElement.talents.getKeys();
			final Vector memberManoeuvres = getCurrentMember().manoeuvres;
			final Hashtable maneuvers = GameContext.getInstance().manoeuvres;
			while (keys.hasMoreElements()) {
				// x resets to 10 for each group and changes only when the group's title row is
				// added.
				int x = 10;
				final String key = keys.nextElement().toString();
				final UnitTexts texts = (UnitTexts) GameContext
						.getInstance().skillTexts.get(key);
				final String firstKey = texts.level1Manoeuvre;
				final String secondKey = texts.level2Manoeuvre;
				final String thirdKey = texts.level3Manoeuvre;
				if (memberManoeuvres.contains(firstKey) || memberManoeuvres.contains(secondKey)
						|| memberManoeuvres.contains(thirdKey)) {
					// posy advances only for groups that are shown, so a skipped group leaves no
					// gap.
					posy += textBlock.textHeight;
					textBlock = new TextBlock(font, textColor, screenHeight, screenWidth);
					sb = new StringBuffer();
					sb.append('(');
					sb.append(texts.title);
					sb.append(')');
					textBlock.wrapText(sb.toString());
					pos = new Position(10, posy);
					details.add(textBlock, pos);
					// Entries are indented by half the title's width past its start: a 60 px title
					// gives x 40.
					x = 10 + textBlock.textWidth / 2;
				}
				// The three levels are checked independently. A member holding only the second
				// level gets a single row under the title, such as "- name (3)" for cost 3.
				if (memberManoeuvres.contains(firstKey)) {
					// Each matching key must map to a CombatParams in manoeuvres.
					final CombatParams first = (CombatParams) maneuvers
							.get(firstKey);
					posy += textBlock.textHeight;
					textBlock = new TextBlock(font, textColor, screenHeight, screenWidth);
					sb = new StringBuffer();
					sb.append('-');
					sb.append(' ');
					sb.append(first.name);
					sb.append(' ');
					sb.append('(');
					sb.append(first.cost);
					sb.append(')');
					textBlock.wrapText(sb.toString());
					pos = new Position(x, posy);
					details.add(textBlock, pos);
				}
				if (memberManoeuvres.contains(secondKey)) {
					final CombatParams second = (CombatParams) maneuvers
							.get(secondKey);
					posy += textBlock.textHeight;
					textBlock = new TextBlock(font, textColor, screenHeight, screenWidth);
					sb = new StringBuffer();
					sb.append('-');
					sb.append(' ');
					sb.append(second.name);
					sb.append(' ');
					sb.append('(');
					sb.append(second.cost);
					sb.append(')');
					textBlock.wrapText(sb.toString());
					pos = new Position(x, posy);
					details.add(textBlock, pos);
				}
				if (memberManoeuvres.contains(thirdKey)) {
					final CombatParams third = (CombatParams) maneuvers
							.get(thirdKey);
					posy += textBlock.textHeight;
					textBlock = new TextBlock(font, textColor, screenHeight, screenWidth);
					sb = new StringBuffer();
					sb.append('-');
					sb.append(' ');
					sb.append(third.name);
					sb.append(' ');
					sb.append('(');
					sb.append(third.cost);
					sb.append(')');
					textBlock.wrapText(sb.toString());
					pos = new Position(x, posy);
					details.add(textBlock, pos);
				}
			}
		}
		// All three command sets are rebuilt on each refresh with this screen as their owner, and
		// the normal set is made active.
		setNormalCommands(new MemberPanel(this, screenHeight, screenWidth));
		setBattleCommands(new DismissCharacterDialog(this, screenHeight,
				screenWidth));
		setMenuCommands(new CharacterErrorScreen(this, screenHeight, screenWidth));
		useNormalCommands();
	}

	public final void paint(final Graphics g) {
		try {
			// A close request takes precedence over a pending dismissal.
			if (isCloseRequested()) {
				throw new StateException(11, new Hashtable());
			}
			// The member is restored before the state change, so the next screen sees full life
			// and chi. A member that restoresNpc must have its npcKey in npcs, and that
			// Condition takes the member's npcMap, npcX and npcY.
			if (dismissRequested) {
				// These member changes happen before the exception is thrown, so they hold even
				// though this frame is never drawn.
				getCurrentMember().inParty = false;
				getCurrentMember().life = getCurrentMember().maxLife;
				getCurrentMember().chi = getCurrentMember().maxChi;
				if (getCurrentMember().restoresNpc) {
					final Condition condition = (Condition) ResourceRegistry.getInstance().npcs
							.get(getCurrentMember().npcKey);
					condition.mapName = getCurrentMember().npcMap;
					condition.x = getCurrentMember().npcX;
					condition.y = getCurrentMember().npcY;
				}
				throw new StateException(14, new Hashtable());
			}
			// Draw order matters: background first, then the rows offset by scrollOffset, then the
			// bars on top of whatever rows lie beneath them.
			paintBackground(g);
			details.paint(g, 0, scrollOffset);
			paintBars(g);
			// The down arrow needs both tests. With title height 20 and screenHeight 240, the
			// total must exceed 180, and total plus scroll.y must exceed 40; for example, a total
			// of 300 with scroll.y -250 gives 50.
			if (details.getTotalHeight() > screenHeight - titleLabel.textHeight * 3
					&& details.getTotalHeight() + details.scroll.y > titleLabel.textHeight << 1) {
				final int x1 = screenWidth - 10;
				final int y1 = screenHeight / 2 + 2;
				final int x2 = screenWidth - 5;
				final int y2 = screenHeight / 2 + 7;
				final int x3 = screenWidth;
				final int y3 = screenHeight / 2 + 2;
				// Points (screenWidth-10, screenHeight/2+2), (screenWidth-5, screenHeight/2+7) and
				// (screenWidth, screenHeight/2+2) form a downward arrow at the right edge. With
				// screenHeight 240 it spans y 122 to 127.
				g.fillTriangle(x1, y1, x2, y2, x3, y3);
			}
			// The up arrow shows while details.scroll.y is below the title height.
			if (details.scroll.y < titleLabel.textHeight) {
				final int upX1 = screenWidth - 10;
				final int upY1 = screenHeight / 2 - 2;
				final int upX2 = screenWidth - 5;
				final int upY2 = screenHeight / 2 - 8;
				final int upX3 = screenWidth;
				final int upY3 = screenHeight / 2 - 2;
				// Points (screenWidth-11, screenHeight/2-2), (screenWidth-5, screenHeight/2-8) and
				// (screenWidth, screenHeight/2-2) point upward. With screenHeight 240, the arrow
				// spans y 112 to 118, leaving a gap above the down arrow.
				g.fillTriangle(upX1 - 1, upY1, upX2, upY2, upX3,
						upY3);
			}
		} catch (final Throwable thrown) {
			// paint declares no checked exceptions, so StateException and every other Throwable
			// leave unchanged through sneakyThrow.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Makes the next paint restore the member and leave with StateException 14.
	 */
	public final void requestDismiss() {
		dismissRequested = true;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so thrown is rethrown as it is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
