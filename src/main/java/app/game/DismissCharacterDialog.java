package app.game;

/**
 Menu to confirm the dismissal of a character
 */
public final class DismissCharacterDialog extends SkillMenu {
   private TextBlock questionBox;

   public DismissCharacterDialog(CharacterSheetScreen sheet, int screenHeight, int screenWidth) {
      super(sheet, screenHeight, screenWidth, GameContext.translate("dlg.oui"), GameContext.translate("dlg.non"));
      StringBuffer questionText = new StringBuffer(GameContext.translate("renvoyer.perso.confirmation"));
      // The character id follows the translated prompt directly, then " ?".
      questionText.append(sheet.getCurrentMember().id);
      questionText.append(' ');
      questionText.append('?');
      this.questionBox = new TextBlock(FontProvider.getTextFont(), 13421772, screenHeight, screenWidth);
      this.questionBox.wrapText(questionText.toString());
   }

   protected final void onDown() {
   }

   protected final void onRight() {
   }

   /**
    * The right soft key means no and returns to the sheet.
    */
   protected final void onSoftRight() {
      super.owner.popCommands();
   }

   protected final void onLeft() {
   }

   protected final void onSoftLeft() {
      // The left soft key means yes. A companion is dismissed through the sheet's requestDismiss;
      // the hero himself cannot be dismissed and shows the menu (error) commands.
      if(super.owner.getCurrentMember() != ResourceRegistry.getInstance().hero) {
         ((CharacterSheetScreen)super.owner).requestDismiss();
      } else {
         super.owner.pushMenuCommands();
      }
   }

   protected final void onFire() {
   }

   protected final void onUp() {
   }

   public final TextBlock getPanelText() {
      return this.questionBox;
   }
}
