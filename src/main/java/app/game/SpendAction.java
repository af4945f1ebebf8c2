/*
 * Buys a tao or a manoeuvre for the hero with gold, using type, argument and cost set by
 * configure. When gold is short, it opens the dialogue screen for the configured character with
 * costMessage as the quest id.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

public final class SpendAction extends EmptyHolder implements Persistable {
   private String type;
   private int cost;
   private String costMessage;
   private String characterKey;
   private String argument;

   /**
    * Subtracts cost from the player's gold, then either sets the tao to 1 (TAO) or adds a
    * manoeuvre. If gold would drop below zero, nothing changes and error code 9 requests the
    * dialogue screen.
    */
   public final void execute() throws StateException {
      ResourceRegistry registry = ResourceRegistry.getInstance();
      CharacterState player = registry.hero;
      int remaining;
      // Gold 30 and cost 50 give -20, so dialogue opens and gold stays 30; gold equal to the cost
      // gives 0 and the purchase goes through.
      if((remaining = player.gold - this.cost) < 0) {
         Hashtable data = new Hashtable();
         data.put("d", registry.npcs.get(this.characterKey));
         data.put("e", this.costMessage);
         throw new StateException(9, data);
      } else {
         player.gold = remaining;
         // A type other than TAO or MANOEUVRE still takes the gold but grants nothing.
         if(this.type.equals("TAO")) {
            player.taos.setValue(this.argument, 1);
         } else if(this.type.equals("MANOEUVRE")) {
            // addElement does not check for duplicates, so buying the same manoeuvre twice lists
            // it twice.
            player.manoeuvres.addElement(this.argument);
         }

      }
   }

   /**
    * Keys 61, 36, 35, 82 and 20 set type, argument, cost, message and character. Other keys are
    * ignored, and a non-numeric cost throws NumberFormatException.
    */
   public final void configure(Hashtable values) {
      Enumeration keys = values.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         String value = (String)values.get(key);
         if("61".equals(key)) {
            this.type = value;
         } else if("36".equals(key)) {
            this.argument = value;
         } else if("35".equals(key)) {
            this.cost = Integer.parseInt(value);
         } else if("82".equals(key)) {
            this.costMessage = value;
         } else if("20".equals(key)) {
            this.characterKey = value;
         }
      }

   }
}
