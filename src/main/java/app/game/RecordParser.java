package app.game;

import java.util.Hashtable;

/**
 * Builds Quest objects from parsed tags and stores each in QuestManager under its key attribute.
 */
public final class RecordParser extends XmlParser2 {

   private Quest pendingEntry;
   private String pendingKey;


   public final void commit() {
      if(this.pendingKey != null) {
         QuestManager.getInstance().quests.put(this.pendingKey, this.pendingEntry);
      }

   }

   public final void reset() {}

   public final boolean parseField(String tag, Hashtable attributes) {
      if("17".equals(tag)) {
         // A new "17" tag flushes the previous quest. commit flushes the last one, since no
         // closing tag is handled.
         if(this.pendingKey != null) {
            QuestManager.getInstance().quests.put(this.pendingKey, this.pendingEntry);
         }

         this.pendingEntry = new Quest();
         this.pendingEntry.oneShot = "true".equals(attributes.get("15"));
         this.pendingEntry.seen = "true".equals(attributes.get("87"));
         this.pendingEntry.hidden = "true".equals(attributes.get("23"));
         this.pendingEntry.nextId = (String)attributes.get("64");
         this.pendingEntry.title = (String)attributes.get("65");
         this.pendingKey = (String)attributes.get("36");
      } else if("18".equals(tag)) {
         // Tags "18", "25" and "62" add to the pending quest, so they must follow a "17" tag.
         this.pendingEntry.choices.addElement(XmlParser2.decodeEntities((String)attributes.get("88")));
      } else if("25".equals(tag)) {
         this.pendingEntry.effects.addElement(XmlParser2.decodeEntities((String)attributes.get("36")));
      } else if("62".equals(tag)) {
         Modifier modifier;
         (modifier = new Modifier()).key = (String)attributes.get("26");
         modifier.value = (String)attributes.get("16");
         // parseInt throws on a missing or non-numeric count, and the Modifier default of 1 is
         // always overwritten here.
         modifier.count = Integer.parseInt((String)attributes.get("63"));
         this.pendingEntry.conditions.addElement(modifier);
      }

      return true;
   }
}
