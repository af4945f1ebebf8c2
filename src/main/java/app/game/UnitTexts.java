package app.game;

/**
 * Plain holder of text fields; every field starts null.
 */
public final class UnitTexts {
   public String title;
   public String description;
   public String category;
   public String iconPath;
   public String sound;
}
