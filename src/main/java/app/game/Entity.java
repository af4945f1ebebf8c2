package app.game;

/**
 * Fields shared by creatures and conditions: id, mapName, x and y.
 */
public class Entity {

   public int x;
   public int y;
   public String id;
   public String mapName;
}
