/*
 * Finds a four-way route across an 8x8 grid with A*. findPath grows an open list of PathNode
 * candidates, extractLowest takes the one with the lowest steps plus estimate, and buildPath
 * follows the previous links back from the goal once it is reached. blocked is indexed as
 * blocked[x][y], and the returned route leaves out both endpoints.
 */
package app.game;

import java.util.Vector;

public final class PathFinder {

   private PathFinder() {}

   // A* search on the 8x8 board; returns the squares between start and goal, or null when unreachable.
   public static Vector findPath(Position start, Position goal, boolean[][] blocked, int width, int height) {
      Vector open = new Vector();
      Vector closed = new Vector();
      PathNode startNode = new PathNode();
      startNode.position = start;
      // steps holds the steps taken from the start and estimate the Manhattan estimate to the goal.
      // Their sum orders the open list.
      startNode.steps = 0;
      startNode.estimate = manhattanDistance(start, goal);
      open.addElement(startNode);

      while(!open.isEmpty()) {
         PathNode current;
         if((current = extractLowest(open)).position.equals(goal)) {
            Vector path = new Vector();
            Vector chain = buildPath(current);

            // buildPath lists the nodes from goal back to start, so walking it from the end gives
            // the route in travel order. Position.equals decides both the goal test above and
            // which endpoints are dropped here.
            for(int index = chain.size() - 1; index >= 0; --index) {
               Position step;
               if(!(step = ((PathNode)chain.elementAt(index)).position).equals(start) && !step.equals(goal)) {
                  path.addElement(step);
               }
            }

            return path;
         }

         Vector neighbours = new Vector();
         PathNode neighbour;
         Position position;
         // Neighbours are generated left, up, right, then down, and the 0 and 7 checks keep them
         // on the 8x8 board.
         if((position = current.position).x != 0) {
            neighbour = new PathNode();
            neighbour.position = new Position(position.x - 1, position.y);
            neighbour.previous = current;
            neighbour.steps = current.steps + 1;
            neighbours.addElement(neighbour);
         }

         if(position.y != 0) {
            neighbour = new PathNode();
            neighbour.position = new Position(position.x, position.y - 1);
            neighbour.previous = current;
            neighbour.steps = current.steps + 1;
            neighbours.addElement(neighbour);
         }

         if(position.x != 7) {
            neighbour = new PathNode();
            neighbour.position = new Position(position.x + 1, position.y);
            neighbour.previous = current;
            neighbour.steps = current.steps + 1;
            neighbours.addElement(neighbour);
         }

         if(position.y != 7) {
            neighbour = new PathNode();
            neighbour.position = new Position(position.x, position.y + 1);
            neighbour.previous = current;
            neighbour.steps = current.steps + 1;
            neighbours.addElement(neighbour);
         }

         for(int index = 0; index < neighbours.size(); ++index) {
            PathNode candidate = (PathNode)neighbours.elementAt(index);
            int cost = current.steps + 1;
            // A neighbour is queued only when its square isn't blocked and it is either absent
            // from both lists or its steps are below cost.
            if(!blocked[candidate.position.x][candidate.position.y] && (!open.contains(candidate) && !closed.contains(candidate) || candidate.steps < cost)) {
               candidate.steps = cost;
               candidate.estimate = manhattanDistance(candidate.position, goal);
               // A re-queued node leaves closed, and one already open moves to the front, where it
               // wins score ties in extractLowest.
               if(closed.contains(candidate)) {
                  closed.removeElement(candidate);
               }

               if(open.contains(candidate)) {
                  open.removeElement(candidate);
                  open.insertElementAt(candidate, 0);
               } else {
                  open.addElement(candidate);
               }
            }
         }

         // extractLowest already took current out of open, so after this it sits only in closed.
         closed.addElement(current);
      }

      // The open list ran out before the goal was taken from it.
      return null;
   }

   /**
    * For example, (1,2) to (4,0) gives 2 + 3 = 5.
    */
   private static int manhattanDistance(Position from, Position to) {
      return Math.abs(from.y - to.y) + Math.abs(from.x - to.x);
   }

   /**
    * Linear scan for the lowest steps + estimate, where the earliest node wins ties. Returns null
    * for an empty vector.
    */
   private static PathNode extractLowest(Vector nodes) {
      PathNode best = null;
      int bestScore = -1;
      if(!nodes.isEmpty()) {
         best = (PathNode)nodes.elementAt(0);
         bestScore = best.steps + best.estimate;
      }

      // At index 0 the first node is compared with itself, which changes nothing.
      for(int index = 0; index < nodes.size(); ++index) {
         PathNode node;
         int score;
         if((score = (node = (PathNode)nodes.elementAt(index)).steps + node.estimate) < bestScore) {
            bestScore = score;
            best = node;
         }
      }

      nodes.removeElement(best);
      return best;
   }

   private static Vector buildPath(PathNode last) {
      Vector chain = new Vector();

      PathNode node;
      // Stops after the start node, whose previous link is never set and so stays null.
      for(node = last; node != null; node = node.previous) {
         chain.addElement(node);
      }

      return chain;
   }
}
