package app.game;

/**
 * Plain holder for an item's name, description and chi cost.
 */
public final class ItemData {

   public String name;
   public String description;
   public int chiCost;
}
