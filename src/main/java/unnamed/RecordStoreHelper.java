/*
 * Keeps string key/value pairs in the RMS record store named by storeName, and tags each pair with
 * AppState.uid. Each record holds three writeUTF strings in this order: key, value and uid.
 * saveEntry adds a record only when findValue finds none for the same key and uid. findValue
 * returns the first match, and loadAll returns the raw bytes of every record. deleteEntry removes
 * the first record whose value matches, whatever its key or uid. Each method opens and closes the
 * store itself.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
   private static String storeName = "order";

   public static void saveEntry(String key, String value) {
      // An existing value for this key and uid is kept; saveEntry never overwrites one.
      if(findValue(key) != null) {
         return;
      }

      try {
         // The create flag is true here, so the first save creates the store; the other methods
         // open it without creating it.
         RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);

         dos.writeUTF(key);
         dos.writeUTF(value);
         dos.writeUTF(AppState.uid);

         byte[] data = baos.toByteArray();
         recordStore.addRecord(data, 0, data.length);

         dos.close();
         baos.close();
         recordStore.closeRecordStore();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public static byte[][] loadAll() {
      byte[][] out = null;

      try {
         // If the store does not exist, the open throws and the empty catch makes this method
         // return null, not an empty array. An exception after the array is allocated returns it
         // with trailing null entries.
         RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
         RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
         int count = enumeration.numRecords();
         out = new byte[enumeration.numRecords()][];

         for(int i = 0; i < count; ++i) {
            out[i] = enumeration.nextRecord();
         }

         enumeration.destroy();
         recordStore.closeRecordStore();
      } catch(Exception e) {
      }

      return out;
   }

   public static String findValue(String key) {
      String value = null;

      try {
         // A missing store or an unreadable record ends the search with null.
         RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
         RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

         while(enumeration.hasNextElement()) {
            byte[] data = enumeration.nextRecord();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            String recordKey = dis.readUTF();
            String recordValue = dis.readUTF();
            String owner = dis.readUTF();

            dis.close();
            bais.close();
            // Both key and uid must match, so records saved under another uid are never returned.
            if(recordKey.equals(key) && owner.equals(AppState.uid)) {
               value = recordValue;
               break;
            }
         }

         enumeration.destroy();
         recordStore.closeRecordStore();
      } catch(Exception e) {
      }

      return value;
   }

   public static void deleteEntry(String value) {
      try {
         RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
         RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

         while(enumeration.hasNextElement()) {
            // The record id is taken first and the data then fetched by id, because the id is
            // needed for deleteRecord.
            int recordId = enumeration.nextRecordId();
            System.out.println("id: " + recordId);
            byte[] data = recordStore.getRecord(recordId);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            dis.readUTF();
            // Only the second field, the value, is compared; the key and uid are read only to
            // consume them.
            String recordValue = dis.readUTF();

            dis.readUTF();
            dis.close();
            bais.close();
            if(recordValue.equals(value)) {
               // The loop stops after the first deletion, so only one record goes even when
               // several share the value.
               recordStore.deleteRecord(recordId);
               break;
            }
         }

         enumeration.destroy();
         recordStore.closeRecordStore();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }
}
