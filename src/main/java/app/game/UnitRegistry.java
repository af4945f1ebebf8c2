package app.game;

import java.util.Hashtable;

public final class UnitRegistry {
   private static UnitRegistry instance;
   public Hashtable playerUnits = new Hashtable();
   public Hashtable enemyUnits = new Hashtable();
   public Hashtable allyUnits = new Hashtable();
   public Hashtable neutralUnits = new Hashtable();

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
   public final DataRecord findUnit(String name) {
      DataRecord unit;
      if((unit = (DataRecord)this.playerUnits.get(name)) == null) {
         unit = (DataRecord)this.enemyUnits.get(name);
      }

      if(unit == null) {
         unit = (DataRecord)this.allyUnits.get(name);
      }

      if(unit == null) {
         unit = (DataRecord)this.neutralUnits.get(name);
      }

      return unit;
   }
}
