/*
 * Key handling for the character sheet's member panel: left and right cycle the shown member, up
 * and down shift the sheet's scrollOffset by 10, the left soft key swaps in the battle commands
 * and the right soft key asks the owner to close.
 */
package app.game;

public final class MemberPanel extends SkillMenu {
	private TextBlock countLabel;
	
	public MemberPanel(CharacterSheetScreen owner, int screenHeight, int screenWidth) {
		super(owner, screenHeight, screenWidth, GameContext.translate("renvoyer"), 
				GameContext.translate("sortie"));
		final StringBuffer sb = new StringBuffer (GameContext.translate("effectif"));
        sb.append (' ');
        sb.append (':');
        sb.append (' ');
        // The roster size is read only here, so later roster changes don't alter the text; two
        // members give a label ending in ": 2/3".
        sb.append (this.owner.roster.size ());
        sb.append ('/');
        sb.append (3);
        countLabel = new TextBlock (FontProvider.getTitleFont(), 0xCCCCCC, screenHeight, screenWidth);
        countLabel.wrapText (sb.toString());
	}

	public final TextBlock getPanelText() {
        return countLabel;
    }
	
	/**
	 * Each press lowers scrollOffset by 10 only while both details checks hold. onUp raises it by
	 * 10 while the details scroll.y is under 20.
	 */
	protected final void onDown() {
		// The owner must be a CharacterSheetScreen or the cast throws.
		final CharacterSheetScreen sheet = (CharacterSheetScreen)this.owner;
		if (sheet.details.getTotalHeight() > (screenHeight-60) && (sheet.details.getTotalHeight() + sheet.details.scroll.y) > 40) {
            sheet.scrollOffset -= 10;
        }
    }

    protected final void onFire() {
    }

    protected final void onRight() {
    	owner.cycleMember(true);
    }

    protected final void onLeft() {
    	owner.cycleMember(false);
    }

    protected final void onUp() {
    	CharacterSheetScreen sheet = (CharacterSheetScreen)this.owner;
    	if (sheet.details.scroll.y < 20) {
            sheet.scrollOffset += 10;
        }
    }

    protected final void onSoftRight() {
    	owner.requestClose();
    }

    protected final void onSoftLeft() {
        owner.pushBattleCommands();
    }
}
