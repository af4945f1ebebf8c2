package app.game;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Base for fighting units. Holds stat fields plus four id lists (spells, skills, weapons,
 * artifacts), which addEntry fills by record type.
 */
public abstract class Creature extends Entity {

   public int maxHealth;
   public int maxEnergy;
   public int armor;
   public int power;
   public int agility;
   public int wisdom;
   public Stat waterElement = new Stat("EAU");
   public Stat earthElement = new Stat("TERRE");
   public Stat airElement = new Stat("AIR");
   public Stat fireElement = new Stat("FEU");
   public String description;
   public String displayName;
   public int health;
   public int energy;
   public int initiative;
   public String currentSkillKey;
   public String currentWeaponKey;
   public CounterMap stats;
   public Vector items = new Vector();
   public Vector spells = new Vector();
   public Vector skills = new Vector();
   public Vector weapons = new Vector();
   public Vector artifacts = new Vector();

   public Creature() {
      this.stats = new CounterMap();
   }

   /**
    * A negative amount subtracts with a floor of 0, and a positive amount adds up to maxHealth.
    * Exactly 0 restores full health rather than leaving it unchanged.
    */
   public final void adjustHealth(int amount) {
      if(amount < 0) {
         this.health = Math.max(this.health + amount, 0);
      } else if(amount == 0) {
         this.health = this.maxHealth;
      } else {
         this.health = Math.min(this.health + amount, this.maxHealth);
      }
   }

   /**
    * Same rule as adjustHealth: 0 refills energy to maxEnergy, so callers wanting no change must
    * not pass 0.
    */
   public final void adjustEnergy(int amount) {
      if(amount < 0) {
         this.energy = Math.max(this.energy + amount, 0);
      } else if(amount == 0) {
         this.energy = this.maxEnergy;
      } else {
         this.energy = Math.min(this.energy + amount, this.maxEnergy);
      }
   }

   /**
    * Filters items by the current skill's tag level. Level 1 matches the description key, 2 also
    * the category, and 3 also the icon. Without a current skill the result is empty.
    */
   public final Vector listTargets() {
      Vector targets = new Vector();
      ItemRecord skill;
      if((skill = (ItemRecord)UnitRegistry.getInstance().enemyUnits.get(this.currentSkillKey)) != null) {
         UnitTexts texts = (UnitTexts)GameContext.getInstance().descriptions.get(skill.label);
         String iconKey = texts.iconPath;
         String categoryKey = texts.category;
         String descriptionKey = texts.description;
         Enumeration entries = this.items.elements();

         while(entries.hasMoreElements()) {
            String entry = (String)entries.nextElement();
            switch(this.earthElement.tags.getValue(skill.label)) {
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
   public final int countReachable(String excludedId) {
      Stack distinct = new Stack();
      Stack all = this.collectAllIds();

      while(!all.isEmpty()) {
         String entryId;
         // The findUnit result is dereferenced directly, so every listed id must resolve to a
         // unit.
         if(!UnitRegistry.getInstance().findUnit(entryId = (String)all.pop()).enabled && !distinct.contains(entryId) && !entryId.equals(excludedId)) {
            distinct.push(entryId);
         }
      }

      return distinct.size();
   }

   /**
    * The range is the earth element's tag value for the current skill's label, or 0 when there is
    * no current skill.
    */
   public final int getAttackRange() {
      ItemRecord skill;
      return (skill = (ItemRecord)UnitRegistry.getInstance().enemyUnits.get(this.currentSkillKey)) != null?this.earthElement.tags.getValue(skill.label):0;
   }

   /**
    * Pushes spells, skills, weapons, then artifacts, so popping yields artifacts first.
    */
   public final Stack collectAllIds() {
      Stack ids = new Stack();

      int index;
      for(index = 0; index < this.spells.size(); ++index) {
         ids.push(this.spells.elementAt(index));
      }

      for(index = 0; index < this.skills.size(); ++index) {
         ids.push(this.skills.elementAt(index));
      }

      for(index = 0; index < this.weapons.size(); ++index) {
         ids.push(this.weapons.elementAt(index));
      }

      for(index = 0; index < this.artifacts.size(); ++index) {
         ids.push(this.artifacts.elementAt(index));
      }

      return ids;
   }

   /**
    * The record type picks the list: TextEntry for spells, ItemRecord for skills, Size for
    * weapons, anything else for artifacts. This must mirror addEntry.
    */
   public final boolean removeEntry(DataRecord record, String key) {
      if(record instanceof TextEntry) {
         return this.spells.removeElement(key);
      } else if(record instanceof ItemRecord) {
         boolean removed = this.skills.removeElement(key);
         // removeElement drops only the first copy, so the selection is cleared only when no copy
         // remains.
         if(key.equals(this.currentSkillKey) && !this.skills.contains(key)) {
            this.currentSkillKey = "";
         }

         return removed;
      } else if(record instanceof Size) {
         boolean removed = this.weapons.removeElement(key);
         if(key.equals(this.currentWeaponKey) && !this.weapons.contains(key)) {
            this.currentWeaponKey = "";
         }

         return removed;
      } else {
         return this.artifacts.removeElement(key);
      }
   }

   /**
    * Duplicates are allowed; each call appends another copy.
    */
   public final void addEntry(DataRecord record, String key) {
      if(record instanceof TextEntry) {
         this.spells.addElement(key);
      } else if(record instanceof ItemRecord) {
         this.skills.addElement(key);
      } else if(record instanceof Size) {
         this.weapons.addElement(key);
      } else {
         this.artifacts.addElement(key);
      }

   }
}
