package app.game;

import java.util.Vector;

public final class Condition extends Entity {

   public Vector questIds;
   public int portraitFrame;
   public int spriteFrame;


   public Condition() {
      this.questIds = new Vector();
   }

   /**
    * Only the first quest id is checked, and an empty list gives false.
    */
   public final boolean hasMarkedQuest() {
      return !this.questIds.isEmpty() && this.isMarkedQuest((String)this.questIds.elementAt(0));
   }

   /**
    * A quest with met conditions answers with its marked flag. Otherwise the check moves on to
    * nextId, until a blank id ends the chain with false.
    */
   private boolean isMarkedQuest(String key) {
      QuestManager manager = QuestManager.getInstance();
      Quest quest = manager.getQuest(key);
      if(manager.meetsConditions(key)) {
         return quest.marked;
      } else if(!StringUtil.isBlank(quest.nextId)) {
         // follows the chain of linked quests
         return this.isMarkedQuest(quest.nextId);
      } else {
         return false;
      }
   }
}
