/*
 * Dialogue quest data whose lines, action ids and conditions start as empty Vectors; nextId links
 * to a further quest in a chain.
 */
package app.game;

import java.util.Vector;

public final class Quest {
   public String refusalId;
   public boolean asksQuestion;
   public boolean marked;
   public boolean repeatable;
   public String nextId;
   public Vector lines;
   public Vector actionIds;
   public Vector conditions;

   public Quest() {
      this.lines = new Vector();
      this.actionIds = new Vector();
      this.conditions = new Vector();
   }
}
