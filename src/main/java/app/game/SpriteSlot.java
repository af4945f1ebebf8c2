package app.game;

import javax.microedition.lcdui.game.Sprite;

public final class SpriteSlot {
   public Sprite sprite;
   public TextBlock nameBox;
   public TextBlock valueBox;
   public int frame;

   public SpriteSlot(Sprite fxSprite, TextBlock infoText, int width, TextBlock damageText) {
      this.sprite = fxSprite;
      this.nameBox = infoText;
      // The constructor's width argument is stored as frame.
      this.frame = width;
      this.valueBox = damageText;
   }
}
