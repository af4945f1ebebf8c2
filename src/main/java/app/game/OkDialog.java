/*
 * Dialog with a single ok soft key whose panel text is set from outside. Fire and the left soft
 * key both return the scene to its default view.
 */
package app.game;

public final class OkDialog extends BaseEntity {

   /**
    * Stays null until setPanel is called.
    */
   private TextBlock panel;

   public OkDialog(TradeScreen screen, int screenHeight, int screenWidth) {
      super(screen, screenHeight, screenWidth, GameContext.translate("ok"), null);
   }

   public final TextBlock getPanelText() {
      return this.panel;
   }

   public final void setPanel(TextBlock panel) {
      this.panel = panel;
   }

   protected final void onDown() {}

   protected final void onSoftRight() {}

   protected final void onSoftLeft() {
      super.scene.showDefault();
   }

   protected final void onRight() {}

   protected final void onFire() {
      super.scene.showDefault();
   }

   protected final void onLeft() {}

   protected final void onUp() {}
}
