/*
 * Storage back end for record stores: open or create, delete, persist whole, and report size
 * limit.
 */
package unnamed;

public interface RecordStoreManager
{
   RecordStore openRecordStore(String name, boolean createIfNecessary);

   void deleteRecordStore(String name)
      throws RecordStoreException;

   void saveRecordStore(RecordStoreImpl store)
      throws RecordStoreException;

   int getMaxSize(RecordStoreImpl store);
}
