/*
 * Singleton holding the quests by id, the stack of played quest ids and an actions table.
 * meetsConditions decides whether a quest is available from the hero, the party flag and played
 * dialogues.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 Provides the quests specified by the game-designer.
 <p>
 It handles the conditions to see if the player-character may get the quest.
 */
public final class QuestManager {
   private static QuestManager instance;
   /**
    * Ids on this stack are what DIALOGUEJOUE conditions look for.
    */
   public Stack playedQuests;
   public Hashtable quests;
   public Hashtable actions = new Hashtable();

   private QuestManager() {
      this.playedQuests = new Stack();
      this.quests = new Hashtable();
   }

   public static QuestManager getInstance() {
      if(instance == null) {
         instance = new QuestManager();
      }

      return instance;
   }

   public final Quest getQuest(String id) {
      return (Quest)this.quests.get(id);
   }

   /**
    * Every condition must pass, and an empty list passes. The loop stops at the first failure, and
    * an unknown condition type counts as not met.
    */
   public final boolean meetsConditions(String id) {
      boolean result = false;
      Quest quest = this.getQuest(id);
      if(quest.conditions.isEmpty()) {
         result = true;
      } else {
         boolean allMet = true;

         for(int i = 0; i < quest.conditions.size(); ++i) {
            boolean met = false;
            Modifier condition = (Modifier)quest.conditions.elementAt(i);
            ResourceRegistry registry = ResourceRegistry.getInstance();
            CharacterState player = registry.hero;
            String type = condition.type;
            String value = condition.value;
            // DIALOGUEJOUE: the value must already be on playedQuests.
            if("DIALOGUEJOUE".equals(type)) {
               if(this.playedQuests.contains(value)) {
                  met = true;
               }
            } else if("EQUIPIER".equals(type)) {
               // EQUIPIER: the value must be a key among the heroes that have the inParty flag set.
               if(registry.getHeroesByFlag(true).containsKey(value)) {
                  met = true;
               }
            } else if("POSSEDEOBJET".equals(type)) {
               // The hero is checked first, then each party member. A single character must hold
               // the full count, because counts are not added across characters: with a count of
               // 2, a hero with one copy and a member with one copy fail.
               if(holdsItems(condition.count, value, player)) {
                  met = true;
               } else {
                  Enumeration members = registry.getHeroesByFlag(true).elements();

                  while(members.hasMoreElements()) {
                     CharacterState member = (CharacterState)members.nextElement();
                     if(holdsItems(condition.count, value, member)) {
                        met = true;
                        break;
                     }
                  }
               }
            } else if("CREDITS".equals(type)) {
               // The value is parsed as an int; a non-numeric value throws NumberFormatException.
               met = player.gold >= Integer.parseInt(value);
            }

            if(!met) {
               allMet = false;
               break;
            }
         }

         result = allMet;
      }

      return result;
   }

   /**
    * Drains the stack returned by collectAllIds. A required count of 0 or less always passes.
    */
   private static boolean holdsItems(int required, String itemName, CharacterState owner) {
      int count = 0;
      Stack items = owner.collectAllIds();

      while(!items.empty()) {
         // Only exact name matches are counted.
         if(((String)items.pop()).equals(itemName)) {
            ++count;
         }
      }

      return count >= required;
   }

   /**
    * Gives the table size, then each quest id followed by a space, in Hashtable order.
    */
   public final String toString() {
      StringBuffer buffer = new StringBuffer("Taille : ");
      buffer.append(this.quests.size());
      buffer.append('\n');
      Enumeration keys = this.quests.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         buffer.append(key);
         buffer.append(' ');
      }

      return buffer.toString();
   }
}
