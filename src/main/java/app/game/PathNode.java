/*
 * Search node that links back through previous and carries a step count and an estimate. Two nodes
 * at the same position count as equal, so Vector and Hashtable lookups treat them as one.
 */
package app.game;

public final class PathNode {
   public PathNode previous;
   public Position position;
   public int estimate;
   public int steps;

   /**
    * Equality compares only position; previous, estimate and steps are ignored.
    */
   public final boolean equals(Object other) {
      boolean equal;
      if(other != null && other instanceof PathNode) {
         equal = this.position.equals(((PathNode)other).position);
      } else {
         equal = false;
      }

      return equal;
   }

   /**
    * Uses the position's hash so that it agrees with equals.
    */
   public final int hashCode() {
      return this.position.hashCode();
   }
}
