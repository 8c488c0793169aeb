package com.adventnet.nms.store;

/**
 * Same file-backed storage as SerializeHashtable, holding a Vector for each key; DBVectortable
 * uses it when it is not backed by the database.
 */
public class SerializeVectortable extends SerializeHashtable
{
      public SerializeVectortable(String tableName)
      {
            super(tableName);
      }

      /** Removes one value from the Vector of the key; a key left with no value is removed. */
      public synchronized void remove(String key, String oldval)
      {
            java.util.Vector v = (java.util.Vector) get(key);
            if(v == null)
                  return;
            // Removes only the first value equal to oldval; duplicates stay.
            v.removeElement(oldval);
            // An emptied Vector removes the key; otherwise the changed Vector is put again under
            // it.
            if(v.isEmpty())
                  remove(key);
            else
                  put(key, v);
      }
}
