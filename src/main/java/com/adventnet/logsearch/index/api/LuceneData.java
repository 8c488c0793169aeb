package com.adventnet.logsearch.index.api;

import java.util.List;

/*
* This interface will encapsulate Relational Data's Coloumn name and Values
*/
public  interface LuceneData  {

  /**
   * Returns the value stored for the named column.
   */
  public Object get(String fieldName);
  
  public List getFieldNames();
}
