package app.game;

/**
 * Asks how many copies of the selected item to move, buy or sell. Up and down change the quantity,
 * never below 1; the left soft key or fire hands it to the transfer view, and the right soft key
 * cancels. The quantity starts again at 1 whenever the selected item differs from the last one
 * asked about.
 */
public final class DigitInputScreen extends BaseEntity {

   private TextBlock panel;
   private UnitInfoPanel item;
   private int quantity;

   public DigitInputScreen(TradeScreen screen, int screenHeight, int screenWidth) {
      super(screen, screenHeight, screenWidth, GameContext.translate("ok"), GameContext.translate("annuler"));
   }

   public final TextBlock getPanelText() {
      UnitInfoPanel selected = super.scene.getSelectedItem();
      if(this.panel == null || selected != this.item) {
         this.item = selected;
         this.setQuantity(1);
      }
      return this.panel;
   }

   /**
    * Keeps the requested quantity at 1 or more, then rebuilds the text with the copies held, e.g.
    * "potion : 2/5". A quantity above the copies held is refused as "erreur.quantite.incoherente"
    * when confirmed. The default view opens this one only with an item selected.
    */
   private void setQuantity(int requested) {
      int held = this.item.count;
      this.quantity = Math.max(1, requested);
      StringBuffer sb = new StringBuffer(this.item.record.name);
      sb.append(' ');
      sb.append(':');
      sb.append(' ');
      sb.append(this.quantity);
      sb.append('/');
      sb.append(held);
      this.panel = new TextBlock(FontProvider.getTextFont(), 13421772, super.screenHeight, super.screenWidth);
      this.panel.wrapText(sb.toString());
   }

   protected final void onUp() {
      this.getPanelText();
      this.setQuantity(this.quantity + 1);
   }

   protected final void onDown() {
      this.getPanelText();
      this.setQuantity(this.quantity - 1);
   }

   protected final void onFire() {
      this.getPanelText();
      // The next showing asks again from 1.
      this.panel = null;
      super.scene.showTransfer(this.quantity);
   }

   protected final void onSoftLeft() {
      this.onFire();
   }

   protected final void onSoftRight() {
      this.panel = null;
      super.scene.showDefault();
   }

   protected final void onLeft() {}

   protected final void onRight() {}
}
