/*
 * One line of dialogue ready to draw: portrait sprite, wrapped line text, the speaker's name block
 * and the side of the screen the speaker is on.
 */
package app.game;

import javax.microedition.lcdui.game.Sprite;

public final class SpriteSlot {
   public Sprite sprite;
   public TextBlock lineText;
   public TextBlock speakerName;
   public int side;

   public SpriteSlot(Sprite portrait, TextBlock lineText, int side, TextBlock speakerName) {
      this.sprite = portrait;
      this.lineText = lineText;
      // The speaker's side, 0 or 1.
      this.side = side;
      this.speakerName = speakerName;
   }
}
