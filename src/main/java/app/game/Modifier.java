/*
 * Holds a typed condition value and a count that starts at 1.
 */
package app.game;

public final class Modifier {

   public String type;
   public int count;
   public String value;


   public Modifier() {
      this.count = 1;
   }
}
