package app.game;

import java.util.Vector;

public final class Quest {
   public String title;
   public boolean hidden;
   public boolean seen;
   public boolean oneShot;
   public String nextId;
   public Vector choices;
   public Vector effects;
   public Vector conditions;

   /**
    * The lists start empty, never null; the other fields stay null or false.
    */
   public Quest() {
      this.choices = new Vector();
      this.effects = new Vector();
      this.conditions = new Vector();
   }
}
