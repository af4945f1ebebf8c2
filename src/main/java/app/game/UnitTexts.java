/*
 * Holds a unit's title, one manoeuvre string for each of three levels and a detail text.
 */
package app.game;

public final class UnitTexts {
   public String title;
   public String level1Manoeuvre;
   public String level2Manoeuvre;
   public String level3Manoeuvre;
   public String detailText;
}
