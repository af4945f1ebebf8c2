package app.game;

/**
 * Default view of the trade screen: browses the inventories and acts on the selected item. Up and
 * down move the selection, left and right switch inventory, fire equips it (mode 0 and 2) or buys
 * or sells one (mode 1), the left soft key asks for a quantity to move, buy or sell, and the right
 * soft key leaves (mode 2 first gives every drop to the player).
 */
public final class InventoryItemMenu extends BaseEntity {

   private TextBlock emptyPanel;

   public InventoryItemMenu(TradeScreen screen, int screenHeight, int screenWidth) {
      super(screen, screenHeight, screenWidth,
            GameContext.translate(screen.mode == 1 ? "achat.vente" : "deplacer.objet"),
            GameContext.translate(screen.mode == 2 ? "ramasser.tout" : "sortie"));
      this.emptyPanel = new TextBlock(FontProvider.getTextFont(), 13421772, screenHeight, screenWidth);
      this.emptyPanel.wrapText("");
   }

   /**
    * The selected item's summary (name, price and description), or an empty block when the list
    * is empty.
    */
   public final TextBlock getPanelText() {
      UnitInfoPanel item = super.scene.getSelectedItem();
      return item == null ? this.emptyPanel : item.infoBox;
   }

   protected final void onDown() {
      if(super.scene.selectedIndex < super.scene.items.size() - 1) {
         ++super.scene.selectedIndex;
      }
   }

   protected final void onUp() {
      if(super.scene.selectedIndex > 0) {
         --super.scene.selectedIndex;
      }
   }

   protected final void onRight() {
      super.scene.cycleEntry(true);
   }

   protected final void onLeft() {
      super.scene.cycleEntry(false);
   }

   protected final void onFire() {
      if(super.scene.mode != 1) {
         super.scene.showMessage(super.scene.equipSelected());
      } else if(super.scene.getSelectedItem() == null) {
         super.scene.showMessage(9);
      } else {
         int result = super.scene.isMerchantSelected() ? super.scene.buyOne() : super.scene.sellOne();
         if(result != -1) {
            super.scene.showMessage(result);
         }
      }
   }

   protected final void onSoftLeft() {
      if(super.scene.getSelectedItem() == null) {
         super.scene.showMessage(9);
      } else {
         super.scene.showQuantityInput();
      }
   }

   protected final void onSoftRight() {
      if(super.scene.mode == 2) {
         super.scene.collectDrops();
      } else {
         super.scene.close();
      }
   }
}
