package app.game;

/**
 * Dialog for throwing or moving an item. The text shown depends on the screen mode: mode 1 uses
 * the achat.vente text.
 */
public final class ThrowDialog extends BaseEntity {

   private TextBlock view;
   private UnitInfoPanel savedTarget;
   private CharacterState savedPosition;
   private int selectedIndex;


   public ThrowDialog(TradeScreen screen, int width, int height) {
      super(screen, width, height, GameContext.translate("jetter"), GameContext.translate("annuler"));
      this.view = new TextBlock(FontProvider.getTextFont(), 13421772, width, height);
      if(screen.mode == 1) {
         this.view.wrapText(GameContext.translate("achat.vente"));
      } else {
         this.view.wrapText(GameContext.translate("deplacer.objet"));
      }

   }

   public final TextBlock getPanel() {
      return this.view;
   }

   protected final void onDown() {}

   protected final void onSoftRight() {
      super.scene.showDefault();
   }

   protected final void onSoftLeft() {
      // The left soft key acts only in mode 0 and does nothing otherwise.
      if(super.scene.mode == 0) {
         super.scene.showStats();
      }

   }

   protected final void onRight() {
      // Saves the selection only before the first move, so later moves keep the original. Setting
      // savedTarget to null re-arms this.
      if(this.savedTarget == null) {
         this.savedTarget = super.scene.getSelectedItem();
         this.savedPosition = super.scene.getCurrentEntry();
      }

      super.scene.moveSelection(true);
   }

   protected final void onFire() {
      // Outside mode 1, fire confirms a quantity. A result of -1 means nothing was confirmed and
      // returns to the default view.
      if(super.scene.mode != 1) {
         int quantity = super.scene.confirmQuantity();
         if(quantity != -1) {
            super.scene.showMessage(quantity);
         } else {
            super.scene.showDefault();
         }
      } else {
         super.scene.showStats();
      }

   }

   protected final void onLeft() {
      if(this.savedTarget == null) {
         this.savedTarget = super.scene.getSelectedItem();
         this.savedPosition = super.scene.getCurrentEntry();
      }

      super.scene.moveSelection(false);
   }

   protected final void onUp() {}

   public final UnitInfoPanel getSavedTarget() {
      return this.savedTarget;
   }

   public final CharacterState getSavedPosition() {
      return this.savedPosition;
   }

   public final void setSavedTarget(UnitInfoPanel target) {
      this.savedTarget = target;
   }

   public final void setSavedPosition(CharacterState position) {
      this.savedPosition = position;
   }

   public final int getSelectedIndex() {
      return this.selectedIndex;
   }

   public final void setSelectedIndex(int index) {
      this.selectedIndex = index;
   }
}
