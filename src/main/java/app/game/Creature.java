package app.game;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Base for fighting units. Holds stat fields plus four id lists (spells, skills, weapons,
 * artifacts), which addEntry fills by record type.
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
    * A negative amount subtracts with a floor of 0, and a positive amount adds up to maxHealth.
    * Exactly 0 restores full health rather than leaving it unchanged.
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
    * Same rule as adjustHealth: 0 refills energy to maxEnergy, so callers wanting no change must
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
    * Filters items by the current skill's tag level. Level 1 matches the description key, 2 also
    * the category, and 3 also the icon. Without a current skill the result is empty.
    */
   public final Vector listManoeuvres() {
      Vector targets = new Vector();
      ItemRecord skill;
      if((skill = (ItemRecord)UnitRegistry.getInstance().weapons.get(this.weaponKey)) != null) {
         UnitTexts texts = (UnitTexts)GameContext.getInstance().skillTexts.get(skill.talentKey);
         String iconKey = texts.level3Manoeuvre;
         String categoryKey = texts.level2Manoeuvre;
         String descriptionKey = texts.level1Manoeuvre;
         Enumeration entries = this.manoeuvres.elements();

         while(entries.hasMoreElements()) {
            String entry = (String)entries.nextElement();
            switch(this.earthElement.talents.getValue(skill.talentKey)) {
            case 1:
               if(entry.equals(descriptionKey)) {
                  targets.addElement(entry);
               }
               break;
            case 2:
               if(entry.equals(descriptionKey) || entry.equals(categoryKey)) {
                  targets.addElement(entry);
               }
               break;
            case 3:
               if(entry.equals(descriptionKey) || entry.equals(categoryKey) || entry.equals(iconKey)) {
                  targets.addElement(entry);
               }
            }
         }
      }

      return targets;
   }

   /**
    * Counts distinct ids across all four lists. Enabled (quest) units and excludedId are skipped, and
    * duplicates count once.
    */
   public final int countDistinctObjects(String excludedId) {
      Stack distinct = new Stack();
      Stack all = this.collectAllIds();

      while(!all.isEmpty()) {
         String entryId;
         // The findUnit result is dereferenced directly, so every listed id must resolve to a
         // unit.
         if(!UnitRegistry.getInstance().findRecord(entryId = (String)all.pop()).questItem && !distinct.contains(entryId) && !entryId.equals(excludedId)) {
            distinct.push(entryId);
         }
      }

      return distinct.size();
   }

   /**
    * The range is the earth element's tag value for the current skill's label, or 0 when there is
    * no current skill.
    */
   public final int getWeaponTalent() {
      ItemRecord skill;
      return (skill = (ItemRecord)UnitRegistry.getInstance().weapons.get(this.weaponKey)) != null?this.earthElement.talents.getValue(skill.talentKey):0;
   }

   /**
    * Pushes spells, skills, weapons, then artifacts, so popping yields artifacts first.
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
    * The record type picks the list: TextEntry for spells, ItemRecord for skills, Size for
    * weapons, anything else for artifacts. This must mirror addEntry.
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
