package app.game;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Base for fighting units. Holds stat fields plus four id lists (usableObjects, weapons, armors,
 * otherObjects), which addEntry fills by record type.
 */
public abstract class Creature extends Entity {

   public int maxChi;
   public int maxLife;
   public int taoChance;
   public int objectChance;
   public int manoeuvreChance;
   public int xp;
   public Stat waterElement = new Stat("EAU");
   public Stat earthElement = new Stat("TERRE");
   public Stat airElement = new Stat("AIR");
   public Stat fireElement = new Stat("FEU");
   public String targetRule;
   public String tactic;
   public int chi;
   public int life;
   public int spriteFrame;
   public String weaponKey;
   public String armorKey;
   public CounterMap taos;
   public Vector manoeuvres = new Vector();
   public Vector usableObjects = new Vector();
   public Vector weapons = new Vector();
   public Vector armors = new Vector();
   public Vector otherObjects = new Vector();

   public Creature() {
      this.taos = new CounterMap();
   }

   /**
    * A negative amount subtracts with a floor of 0, and a positive amount adds up to maxChi.
    * Exactly 0 restores full chi rather than leaving it unchanged.
    */
   public final void adjustChi(int amount) {
      if(amount < 0) {
         this.chi = Math.max(this.chi + amount, 0);
      } else if(amount == 0) {
         this.chi = this.maxChi;
      } else {
         this.chi = Math.min(this.chi + amount, this.maxChi);
      }
   }

   /**
    * Same rule as adjustChi: 0 refills life to maxLife, so callers wanting no change must
    * not pass 0.
    */
   public final void adjustLife(int amount) {
      if(amount < 0) {
         this.life = Math.max(this.life + amount, 0);
      } else if(amount == 0) {
         this.life = this.maxLife;
      } else {
         this.life = Math.min(this.life + amount, this.maxLife);
      }
   }

   /**
    * Filters manoeuvres by the current weapon's talent level. Level 1 matches the level 1 key, 2 also
    * the level 2 key, and 3 also the level 3 key. Without a current weapon the result is empty.
    */
   public final Vector listManoeuvres() {
      Vector matches = new Vector();
      ItemRecord weapon;
      if((weapon = (ItemRecord)UnitRegistry.getInstance().weapons.get(this.weaponKey)) != null) {
         UnitTexts texts = (UnitTexts)GameContext.getInstance().skillTexts.get(weapon.talentKey);
         String level3Key = texts.level3Manoeuvre;
         String level2Key = texts.level2Manoeuvre;
         String level1Key = texts.level1Manoeuvre;
         Enumeration entries = this.manoeuvres.elements();

         while(entries.hasMoreElements()) {
            String entry = (String)entries.nextElement();
            switch(this.earthElement.talents.getValue(weapon.talentKey)) {
            case 1:
               if(entry.equals(level1Key)) {
                  matches.addElement(entry);
               }
               break;
            case 2:
               if(entry.equals(level1Key) || entry.equals(level2Key)) {
                  matches.addElement(entry);
               }
               break;
            case 3:
               if(entry.equals(level1Key) || entry.equals(level2Key) || entry.equals(level3Key)) {
                  matches.addElement(entry);
               }
            }
         }
      }

      return matches;
   }

   /**
    * Counts distinct ids across all four lists. Quest items and excludedId are skipped, and
    * duplicates count once.
    */
   public final int countDistinctObjects(String excludedId) {
      Stack distinct = new Stack();
      Stack all = this.collectAllIds();

      while(!all.isEmpty()) {
         String entryId;
         // The findRecord result is dereferenced directly, so every listed id must resolve to a
         // record.
         if(!UnitRegistry.getInstance().findRecord(entryId = (String)all.pop()).questItem && !distinct.contains(entryId) && !entryId.equals(excludedId)) {
            distinct.push(entryId);
         }
      }

      return distinct.size();
   }

   /**
    * The talent is the earth element's talent value for the current weapon's talentKey, or 0 when
    * there is no current weapon.
    */
   public final int getWeaponTalent() {
      ItemRecord weapon;
      return (weapon = (ItemRecord)UnitRegistry.getInstance().weapons.get(this.weaponKey)) != null?this.earthElement.talents.getValue(weapon.talentKey):0;
   }

   /**
    * Pushes usable objects, weapons, armors, then other objects, so popping yields other objects
    * first.
    */
   public final Stack collectAllIds() {
      Stack ids = new Stack();

      int index;
      for(index = 0; index < this.usableObjects.size(); ++index) {
         ids.push(this.usableObjects.elementAt(index));
      }

      for(index = 0; index < this.weapons.size(); ++index) {
         ids.push(this.weapons.elementAt(index));
      }

      for(index = 0; index < this.armors.size(); ++index) {
         ids.push(this.armors.elementAt(index));
      }

      for(index = 0; index < this.otherObjects.size(); ++index) {
         ids.push(this.otherObjects.elementAt(index));
      }

      return ids;
   }

   /**
    * The record type picks the list: TextEntry for usable objects, ItemRecord for weapons, Size
    * for armors, anything else for other objects. This must mirror addEntry.
    */
   public final boolean removeEntry(DataRecord record, String key) {
      if(record instanceof TextEntry) {
         return this.usableObjects.removeElement(key);
      } else if(record instanceof ItemRecord) {
         boolean removed = this.weapons.removeElement(key);
         // removeElement drops only the first copy, so the selection is cleared only when no copy
         // remains.
         if(key.equals(this.weaponKey) && !this.weapons.contains(key)) {
            this.weaponKey = "";
         }

         return removed;
      } else if(record instanceof Size) {
         boolean removed = this.armors.removeElement(key);
         if(key.equals(this.armorKey) && !this.armors.contains(key)) {
            this.armorKey = "";
         }

         return removed;
      } else {
         return this.otherObjects.removeElement(key);
      }
   }

   /**
    * Duplicates are allowed; each call appends another copy.
    */
   public final void addEntry(DataRecord record, String key) {
      if(record instanceof TextEntry) {
         this.usableObjects.addElement(key);
      } else if(record instanceof ItemRecord) {
         this.weapons.addElement(key);
      } else if(record instanceof Size) {
         this.armors.addElement(key);
      } else {
         this.otherObjects.addElement(key);
      }

   }
}
