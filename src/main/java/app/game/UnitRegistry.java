package app.game;

import java.util.Hashtable;

public final class UnitRegistry {
   private static UnitRegistry instance;
   public Hashtable usableObjects = new Hashtable();
   public Hashtable weapons = new Hashtable();
   public Hashtable armors = new Hashtable();
   public Hashtable otherObjects = new Hashtable();

   private UnitRegistry() {
   }

   public static UnitRegistry getInstance() {
      if(instance == null) {
         instance = new UnitRegistry();
      }

      return instance;
   }

   /**
    * Looks in the player, enemy, ally and neutral tables in that order, and the first table
    * holding the name wins. Null means no table has it.
    */
   public final DataRecord findRecord(String name) {
      DataRecord unit;
      if((unit = (DataRecord)this.usableObjects.get(name)) == null) {
         unit = (DataRecord)this.weapons.get(name);
      }

      if(unit == null) {
         unit = (DataRecord)this.armors.get(name);
      }

      if(unit == null) {
         unit = (DataRecord)this.otherObjects.get(name);
      }

      return unit;
   }
}
