/*
 * Keeps one byte array per named record store. saveRecord replaces the stored record and
 * loadRecord reads it back, and either one creates an empty store on first use. Errors are printed
 * rather than thrown.
 */
package app.game;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {

   private RecordStorage() {}

   public static byte[] loadRecord(String name) {
      byte[] data = null;

      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);

         // Takes the first record enumerated, so an empty store or a store error gives null.
         while(records.hasNextElement() && data == null) {
            data = records.nextRecord();
         }

         records.destroy();
         store.closeRecordStore();
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

      return data;
   }

   /**
    * Adds one record holding data, then deletes the records there were before, so loadRecord
    * reads exactly this back, and a failed add leaves the last save in place.
    */
   public static void saveRecord(String name, byte[] data) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         // The enumeration is not kept updated, so it lists only the records present before the
         // add, and the loop below never deletes the new one.
         RecordEnumeration records = store.enumerateRecords(null, null, false);

         // data must not be null, since its length is read.
         store.addRecord(data, 0, data.length);

         while(records.hasNextElement()) {
            store.deleteRecord(records.nextRecordId());
         }

         records.destroy();
         store.closeRecordStore();
      } catch (RecordStoreNotOpenException e) {
         e.printStackTrace();
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
   }
}
