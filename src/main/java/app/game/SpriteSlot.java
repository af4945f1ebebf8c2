package app.game;

import javax.microedition.lcdui.game.Sprite;

public final class SpriteSlot {
   public Sprite sprite;
   public TextBlock nameBox;
   public TextBlock valueBox;
   public int frame;

   public SpriteSlot(Sprite portrait, TextBlock lineText, int side, TextBlock speakerName) {
      this.sprite = portrait;
      this.nameBox = lineText;
      // The speaker's side, 0 or 1, is stored as frame.
      this.frame = side;
      this.valueBox = speakerName;
   }
}
