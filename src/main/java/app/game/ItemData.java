package app.game;

/**
 * Plain holder for an item's name, description and level.
 */
public final class ItemData {

   public String name;
   public String description;
   public int chiCost;
}
