/*
 * Builds quests from parsed elements into the QuestManager's quest table. A 17 element starts a
 * quest, later 18, 25 and 62 elements add lines, action ids and conditions to it, and commit
 * stores the last one.
 */
package app.game;

import java.util.Hashtable;

public final class RecordParser extends XmlParser2 {

   private Quest pendingQuest;
   private String pendingKey;


   public final void commit() {
      // A quest whose 36 attribute was absent is never stored.
      if(this.pendingKey != null) {
         QuestManager.getInstance().quests.put(this.pendingKey, this.pendingQuest);
      }

   }

   public final void reset() {}

   public final boolean handleElement(String tag, Hashtable attributes) {
      if("17".equals(tag)) {
         // Storing the previous quest before replacing it keeps each one, and a repeated key
         // overwrites the earlier entry.
         if(this.pendingKey != null) {
            QuestManager.getInstance().quests.put(this.pendingKey, this.pendingQuest);
         }

         this.pendingQuest = new Quest();
         this.pendingQuest.repeatable = "true".equals(attributes.get("15"));
         this.pendingQuest.marked = "true".equals(attributes.get("87"));
         this.pendingQuest.asksQuestion = "true".equals(attributes.get("23"));
         this.pendingQuest.nextId = (String)attributes.get("64");
         this.pendingQuest.refusalId = (String)attributes.get("65");
         this.pendingKey = (String)attributes.get("36");
      } else if("18".equals(tag)) {
         // Child elements rely on a preceding 17 element having set pendingQuest.
         this.pendingQuest.lines.addElement(XmlParser2.decodeEntities((String)attributes.get("88")));
      } else if("25".equals(tag)) {
         this.pendingQuest.actionIds.addElement(XmlParser2.decodeEntities((String)attributes.get("36")));
      } else if("62".equals(tag)) {
         Modifier condition = new Modifier();
         condition.type = (String)attributes.get("26");
         condition.value = (String)attributes.get("16");
         // The 63 attribute must hold a decimal integer, or parseInt throws.
         condition.count = Integer.parseInt((String)attributes.get("63"));
         this.pendingQuest.conditions.addElement(condition);
      }

      return true;
   }
}
