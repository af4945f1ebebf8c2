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
    * Looks in the usable object, weapon, armor and other object tables in that order, and the
    * first table holding the name wins. Null means no table has it.
    */
   public final DataRecord findRecord(String name) {
      DataRecord record;
      if((record = (DataRecord)this.usableObjects.get(name)) == null) {
         record = (DataRecord)this.weapons.get(name);
      }

      if(record == null) {
         record = (DataRecord)this.armors.get(name);
      }

      if(record == null) {
         record = (DataRecord)this.otherObjects.get(name);
      }

      return record;
   }
}
