package app.game;

/**
 * Two wrapped text blocks for a traded object: a summary fixed at construction and a detail line rebuilt on
 * each showDetails call.
 */
public final class UnitInfoPanel {
   public DataRecord record;
   public String name;
   public int price;
   public int count;
   public boolean questItem;
   private int screenHeight;
   private int screenWidth;
   public TextBlock infoBox;
   public TextBlock detailBox;

   public UnitInfoPanel(DataRecord record, String name, int price, int screenHeight, int screenWidth) {
      this.record = record;
      this.name = name;
      this.price = price;
      // The quest item flag is copied once from the record's.
      this.questItem = record.questItem;
      this.count = 1;
      this.screenHeight = screenHeight;
      this.screenWidth = screenWidth;
      this.infoBox = new TextBlock(FontProvider.getTitleFont(), 13421772, this.screenHeight, this.screenWidth);
      StringBuffer sb = new StringBuffer(this.record.name);
      sb.append(' ');
      sb.append(':');
      sb.append(' ');
      sb.append(this.price);
      sb.append(' ');
      sb.append(GameContext.translate("unite.credits"));
      sb.append('\n');
      sb.append(this.record.infoText);
      this.infoBox.wrapText(sb.toString());
   }

   /**
    * Replaces detailBox on every call; the count suffix shows only when count is not 1, e.g. count
    * 3 gives "name (3)".
    */
   public final void showDetails(boolean equipped) {
      this.detailBox = new TextBlock(FontProvider.getTitleFont(), 13421772, this.screenHeight, this.screenWidth);
      StringBuffer sb = new StringBuffer(this.record.name);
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
