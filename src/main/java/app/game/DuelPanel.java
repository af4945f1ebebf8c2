/*
 * Builds what is shown for one combat exchange: an optional wrapped title, one sprite per Coord on
 * each side, and life and chi text boxes filled from those Coords. Both sides go through the same
 * steps, and each Coord's kind picks both its sprite frame and which box, if any, its amount
 * fills.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.Sprite;

public final class DuelPanel {
   public GameSprite leftSide;
   public GameSprite rightSide;
   public TextBlock titleBox;
   public TextBlock leftLifeBox;
   public TextBlock leftChiBox;
   public TextBlock rightLifeBox;
   public TextBlock rightChiBox;
   public Vector leftSprites;
   public Vector rightSprites;

   /**
    * A null coord array leaves that side's sprite Vector empty. Sprites are added even when the
    * side's GameSprite is null, but the boxes are only built when it is non-null, so they stay
    * null in that case.
    */
   public DuelPanel(GameSprite leftSprite, GameSprite rightSprite, String title, Coord[] leftCoords, Coord[] rightCoords) {
      this.leftSide = leftSprite;
      this.rightSide = rightSprite;
      // A null title leaves titleBox null.
      if(title != null) {
         this.titleBox = new TextBlock(FontProvider.getTitleFont(), 16777215);
         this.titleBox.wrapText(title);
      }

      this.leftSprites = new Vector();
      Font font = FontProvider.getBoldFont();
      int color = 16711680;
      if(leftCoords != null) {
         for(int i = 0; i < leftCoords.length; ++i) {
            Coord coord = leftCoords[i];
            addSprite(this.leftSprites, coord);
            if(this.leftSide != null) {
               int kind = coord.kind;
               int amount = coord.amount;
               // Columns 0 and 8 fill the life box and 1 and 9 the chi box; other columns
               // only get a sprite. A later matching coordinate replaces the earlier box.
               switch(kind) {
               case 0:
               case 8:
                  this.leftLifeBox = new TextBlock(font, color);
                  this.leftLifeBox.wrapText(Integer.toString(amount));
                  break;
               case 1:
               case 9:
                  this.leftChiBox = new TextBlock(font, 13311);
                  this.leftChiBox.wrapText(Integer.toString(amount));
               }
            }
         }
      }

      // The right side repeats the left side's kind-to-box mapping and uses the same font and
      // colours.
      this.rightSprites = new Vector();
      if(rightCoords != null) {
         for(int i = 0; i < rightCoords.length; ++i) {
            Coord coord = rightCoords[i];
            addSprite(this.rightSprites, coord);
            if(this.rightSide != null) {
               int kind = coord.kind;
               int amount = coord.amount;
               switch(kind) {
               case 0:
               case 8:
                  this.rightLifeBox = new TextBlock(font, color);
                  this.rightLifeBox.wrapText(Integer.toString(amount));
                  break;
               case 1:
               case 9:
                  this.rightChiBox = new TextBlock(font, 13311);
                  this.rightChiBox.wrapText(Integer.toString(amount));
               }
            }
         }
      }

   }

   private static void addSprite(Vector spriteList, Coord coord) {
      // Each call loads the sheet again through ImageCache, passing true, and cuts it into 24 by
      // 24 frames.
      Sprite sprite = new Sprite(ImageCache.loadImage("/w.png", true), 24, 24);
      // The change's kind selects the single frame shown from the sheet.
      sprite.setFrameSequence(new int[]{coord.kind});
      spriteList.addElement(sprite);
   }
}
