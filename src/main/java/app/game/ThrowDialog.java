/*
 * Item move or trade dialog for a TradeScreen, with jetter and annuler soft keys. Left and right
 * cycle entries after saving the selection on the first press. Fire moves the items or asks for
 * confirmation, depending on the scene mode. The saved item, source and quantity are exposed so
 * the scene can read and reset them.
 */
package app.game;

public final class ThrowDialog extends BaseEntity {

   private TextBlock view;
   private UnitInfoPanel savedItem;
   private CharacterState savedSource;
   private int quantity;


   public ThrowDialog(TradeScreen screen, int screenHeight, int screenWidth) {
      super(screen, screenHeight, screenWidth, GameContext.translate("jetter"), GameContext.translate("annuler"));
      this.view = new TextBlock(FontProvider.getTextFont(), 13421772, screenHeight, screenWidth);
      // The prompt depends on the mode: mode 1 uses the achat.vente text, and every other mode
      // uses deplacer.objet.
      if(screen.mode == 1) {
         this.view.wrapText(GameContext.translate("achat.vente"));
      } else {
         this.view.wrapText(GameContext.translate("deplacer.objet"));
      }

   }

   public final TextBlock getPanelText() {
      return this.view;
   }

   protected final void onDown() {}

   /**
    * The right soft key always cancels back to the default view.
    */
   protected final void onSoftRight() {
      super.scene.showDefault();
   }

   protected final void onSoftLeft() {
      // Outside mode 0 the left soft key does nothing.
      if(super.scene.mode == 0) {
         super.scene.showConfirmation();
      }

   }

   protected final void onRight() {
      // Saves the selection only before the first move, so later moves keep the original. Setting
      // savedItem to null re-arms this.
      if(this.savedItem == null) {
         this.savedItem = super.scene.getSelectedItem();
         this.savedSource = super.scene.getCurrentEntry();
      }

      super.scene.cycleEntry(true);
   }

   protected final void onFire() {
      // Outside mode 1, fire moves the items. Any other result than -1 is a message code to
      // show; -1 returns to the default view.
      if(super.scene.mode != 1) {
         int messageCode = super.scene.moveItems();
         if(messageCode != -1) {
            super.scene.showMessage(messageCode);
         } else {
            super.scene.showDefault();
         }
      } else {
         super.scene.showConfirmation();
      }

   }

   /**
    * Mirrors onRight but cycles backwards, and it shares the same one-time save.
    */
   protected final void onLeft() {
      if(this.savedItem == null) {
         this.savedItem = super.scene.getSelectedItem();
         this.savedSource = super.scene.getCurrentEntry();
      }

      super.scene.cycleEntry(false);
   }

   protected final void onUp() {}

   public final UnitInfoPanel getSavedItem() {
      return this.savedItem;
   }

   public final CharacterState getSavedSource() {
      return this.savedSource;
   }

   public final void setSavedItem(UnitInfoPanel item) {
      this.savedItem = item;
   }

   public final void setSavedSource(CharacterState source) {
      this.savedSource = source;
   }

   public final int getQuantity() {
      return this.quantity;
   }

   public final void setQuantity(int quantity) {
      this.quantity = quantity;
   }
}
