package app.game;

/**
 * Yes/no question asked by the transfer view before items leave: in mode 0 yes throws one copy of
 * the saved item away, in mode 1 yes buys or sells the chosen quantity and reports any refusal.
 * No returns to the default view.
 */
public final class ConfirmDialog extends BaseEntity {

   private TextBlock question;

   public ConfirmDialog(TradeScreen screen, int screenHeight, int screenWidth) {
      super(screen, screenHeight, screenWidth, GameContext.translate("dlg.oui"), GameContext.translate("dlg.non"));
      StringBuffer sb = new StringBuffer(GameContext.translate(screen.mode == 1 ? "achat.vente" : "jetter"));
      sb.append(' ');
      sb.append('?');
      this.question = new TextBlock(FontProvider.getTextFont(), 13421772, screenHeight, screenWidth);
      this.question.wrapText(sb.toString());
   }

   public final TextBlock getPanelText() {
      return this.question;
   }

   protected final void onSoftLeft() {
      if(super.scene.mode == 1) {
         int result = super.scene.transferItems();
         if(result != -1) {
            super.scene.showMessage(result);
            return;
         }
      } else {
         super.scene.discardOne();
      }
      super.scene.showDefault();
   }

   protected final void onSoftRight() {
      super.scene.showDefault();
   }

   protected final void onDown() {}

   protected final void onUp() {}

   protected final void onLeft() {}

   protected final void onRight() {}

   protected final void onFire() {}
}
