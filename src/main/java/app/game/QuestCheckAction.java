/*
 * Opens dialogue for the first quest whose conditions pass, starting at questId and following
 * nextId links. The request is a StateException with code 9 carrying the NPC under d and the quest
 * id under e. When no quest passes, execute returns normally and nothing changes.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

public final class QuestCheckAction extends EmptyHolder implements Persistable {
   private String npcKey;
   private String questId;

   public final void execute() throws StateException {
      ResourceRegistry registry = ResourceRegistry.getInstance();
      Condition npc = (Condition)registry.npcs.get(this.npcKey);
      QuestManager manager = QuestManager.getInstance();
      if(manager.meetsConditions(this.questId)) {
         Hashtable data = new Hashtable();
         data.put("d", npc);
         data.put("e", this.questId);
         throw new StateException(9, data);
      } else {
         // The walk stops when nextId is null or empty; for example, if A fails and A.nextId B
         // passes, the dialogue opens with B.
         for(String nextId = manager.getQuest(this.questId).nextId; !StringUtil.isBlank(nextId); nextId = manager.getQuest(nextId).nextId) {
            if(manager.meetsConditions(nextId)) {
               Hashtable data = new Hashtable();
               data.put("d", npc);
               data.put("e", nextId);
               throw new StateException(9, data);
            }
         }

      }
   }

   /**
    * Key 20 holds the NPC key and 2E the quest id. Other keys are ignored, and a missing key
    * leaves its field null.
    */
   public final void configure(Hashtable values) {
      Enumeration keys = values.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         if("20".equals(key)) {
            this.npcKey = (String)values.get(key);
         } else if("2E".equals(key)) {
            this.questId = (String)values.get(key);
         }
      }

   }
}
