/*
 * Builds a list row: the constructor makes the title from prefix and level, and updateDetail makes
 * the detail text and the experience needed for the next level; until it runs, detailLabel is null
 * and kind and xpNeeded are 0. The threshold table depends on kind, and level -1 means the entry
 * has no level.
 */
package app.game;

/**
 * A list row: a label with the name and level, and a detail label
 * with the experience needed for the next level.
 */
public final class SkillEntry {
    public TextBlock titleLabel;
    public TextBlock detailLabel;
    public int kind;
    public String name;
    public int level;
    /**
     * The label size is kept so updateDetail can give the detail label the same box.
     */
    private int labelWidth;
    private int labelHeight;
    /**
     * -1 when there is no next level or no level at all.
     */
    public int xpNeeded;
    public final int element;
    
    public SkillEntry (String name, int level, int element, String prefix, int labelHeight, int labelWidth)  {
        this.name=name;
        this.level=level;
        this.element=element;
        this.labelHeight = labelHeight;
        this.labelWidth = labelWidth;
        this.titleLabel = new TextBlock (FontProvider.getTitleFont(), 0xCCCCCC, this.labelHeight, this.labelWidth);
        StringBuffer sb = new StringBuffer(prefix);
        // Level -1 leaves the prefix alone; otherwise prefix "Fire" with level 2 gives "Fire 2".
        if (level != -1) {
            sb.append (' ');
            sb.append (level);
        }
        titleLabel.wrapText (sb.toString());
    }

    /**
     * Each call replaces detailLabel and recomputes xpNeeded from the current level and the given
     * kind.
     */
    public final void updateDetail(int kind, String tooltip) {
        this.kind = kind;
        this.detailLabel = new TextBlock(FontProvider.getTitleFont(), 0xCCCCCC, this.labelHeight, this.labelWidth);
        StringBuffer sb = new StringBuffer(tooltip);
        if (this.level != -1) {
            // The requirement text goes on its own line below the tooltip: the number directly
            // followed by the two translated strings, with no spaces added here.
            sb.append('\n');
            // Kind 4 starts at level 0: levels 0, 1 and 2 need 20, 100 and 200, so level 1 gives
            // the tooltip, a newline, 100 and the translations. Any other level shows the
            // max-level text.
            if (this.kind == 4) {
                switch (this.level) {
                    case 0:
                        xpNeeded = 20;
                        sb.append(xpNeeded);
                        sb.append(GameContext.translate("xp"));
                        sb.append(GameContext.translate("xp.requis"));
                        break;
                    case 1:
                        xpNeeded = 100;
                        sb.append(xpNeeded);
                        sb.append(GameContext.translate("xp"));
                        sb.append(GameContext.translate("xp.requis"));
                        break;
                    case 2:
                        xpNeeded = 200;
                        sb.append(xpNeeded);
                        sb.append(GameContext.translate("xp"));
                        sb.append(GameContext.translate("xp.requis"));
                        break;
                    default:
                        xpNeeded = -1;
                        sb.append(GameContext.translate("niveau.max"));
                        break;
                }                
            } else if (this.kind == 5) {
                switch (this.level) {
                    case 1:
                        xpNeeded = 100;
                        sb.append(xpNeeded);
                        sb.append(GameContext.translate("xp"));
                        sb.append(GameContext.translate("xp.requis"));
                        break;
                    case 2:
                        xpNeeded = 200;
                        sb.append(xpNeeded);
                        sb.append(GameContext.translate("xp"));
                        sb.append(GameContext.translate("xp.requis"));
                        break;
                    default:
                        xpNeeded = -1;
                        sb.append(GameContext.translate("niveau.max"));
                        break;
                }                
            } else {
                switch (this.level) {
	                case 1:
	                    xpNeeded = 100;
	                    sb.append(xpNeeded);
	                    sb.append(GameContext.translate("xp"));
	                    sb.append(GameContext.translate("xp.requis"));
	                    break;
	                case 2:
	                    xpNeeded = 200;
                        sb.append(xpNeeded);
	                    sb.append(GameContext.translate("xp"));
	                    sb.append(GameContext.translate("xp.requis"));
	                    break;
	                case 3:
	                    xpNeeded = 500;
	                    sb.append(xpNeeded);
	                    sb.append(GameContext.translate("xp"));
	                    sb.append(GameContext.translate("xp.requis"));
	                    break;
	                case 4:
	                    xpNeeded = 1000;
	                    sb.append(xpNeeded);
	                    sb.append(GameContext.translate("xp"));
	                    sb.append(GameContext.translate("xp.requis"));
	                    break;
	                default:
	                    xpNeeded = -1;
                        sb.append(GameContext.translate("niveau.max"));
	                    break;
                }
            }
        } else {
            // Without a level the detail is the tooltip alone.
            xpNeeded = -1;
        }
        this.detailLabel.wrapText (sb.toString());
    }
}
