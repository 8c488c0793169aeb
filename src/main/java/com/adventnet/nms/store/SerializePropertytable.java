/*
 * Gives the spill-to-file map of SerializeHashtable a separate type; the public constructor only
 * passes the name through.
 */
package com.adventnet.nms.store;

public class SerializePropertytable extends SerializeHashtable
{
      private SerializePropertytable()
      {
            super();
      }

      public SerializePropertytable(String tableName)
      {
            super(tableName);
      }

}
