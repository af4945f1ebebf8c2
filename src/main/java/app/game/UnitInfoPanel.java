package app.game;

/**
 * Two wrapped text blocks for a unit: a summary fixed at construction and a detail line rebuilt on
 * each showDetails call.
 */
public final class UnitInfoPanel {
   public DataRecord unit;
   public String name;
   public int price;
   public int count;
   public boolean questItem;
   private int width;
   private int height;
   public TextBlock infoBox;
   public TextBlock detailBox;

   public UnitInfoPanel(DataRecord unit, String name, int credits, int width, int height) {
      this.unit = unit;
      this.name = name;
      this.price = credits;
      // Team membership is copied once from the unit's enabled flag.
      this.questItem = unit.questItem;
      this.count = 1;
      this.width = width;
      this.height = height;
      this.infoBox = new TextBlock(FontProvider.getTitleFont(), 13421772, this.width, this.height);
      StringBuffer sb = new StringBuffer(this.unit.name);
      sb.append(' ');
      sb.append(':');
      sb.append(' ');
      sb.append(this.price);
      sb.append(' ');
      sb.append(GameContext.translate("unite.credits"));
      sb.append('\n');
      sb.append(this.unit.infoText);
      this.infoBox.wrapText(sb.toString());
   }

   /**
    * Replaces detailBox on every call; the level suffix shows only when level is not 1, e.g. level
    * 3 gives "key (3)".
    */
   public final void showDetails(boolean equipped) {
      this.detailBox = new TextBlock(FontProvider.getTitleFont(), 13421772, this.width, this.height);
      StringBuffer sb = new StringBuffer(this.unit.name);
      if(equipped) {
         sb.append(' ');
         sb.append(GameContext.translate("objet.equipe"));
      }

      if(this.count != 1) {
         sb.append(' ');
         sb.append('(');
         sb.append(this.count);
         sb.append(')');
      }

      this.detailBox.wrapText(sb.toString());
   }
}
