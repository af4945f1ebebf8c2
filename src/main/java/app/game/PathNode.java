package app.game;

public final class PathNode {
   public PathNode previous;
   public Position terrain;
   public int column;
   public int row;

   /**
    * Equality compares only terrain; previous, column and row are ignored.
    */
   public final boolean equals(Object other) {
      boolean equal;
      if(other != null && other instanceof PathNode) {
         equal = this.terrain.equals(((PathNode)other).terrain);
      } else {
         equal = false;
      }

      return equal;
   }

   public final int hashCode() {
      return this.terrain.hashCode();
   }
}
