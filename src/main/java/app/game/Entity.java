package app.game;

/**
 * Fields shared by creatures and conditions: id, name, cost and turns.
 */
public class Entity {

   public int cost;
   public int turns;
   public String id;
   public String name;
}
