/*
 * Hashtable variant for callers that look up or remove keys without regard to case. Because put is
 * inherited, keys that differ only in case can coexist, and lookups then hit whichever one comes
 * first in key enumeration.
 */
package com.adventnet.appmanager.util;

import java.util.Enumeration;
import java.util.Hashtable;

// Hashtable whose get and remove match keys case-insensitively
class CIHashtable extends Hashtable {
    public CIHashtable(int initialCapacity, float loadFactor) {
       super(initialCapacity,loadFactor);
    }
    public CIHashtable(int initialCapacity) {
       super(initialCapacity);
    }
   public CIHashtable() {
   }
   public Object get(Object key) {
       Enumeration enums = this.keys();
       Object ob = null;
       // Scans every key linearly and matches on toString ignoring case, so a lookup costs time in
       // proportion to size. A null key throws NullPointerException here.
       String tmpStr = key.toString();
       while(enums.hasMoreElements()) {
           ob = enums.nextElement();
           if (tmpStr.equalsIgnoreCase(ob.toString()))
               return super.get(ob);      
        }
        return null;
   }
   public Object remove(Object key) {

       Enumeration _enum = this.keys();
       Object ob = null;
       String tmpStr = key.toString();
 
       while (_enum.hasMoreElements())
       {
           ob = _enum.nextElement();
           if (tmpStr.equalsIgnoreCase(ob.toString()))
           {
               Object o = super.remove(ob);
               return o;
           }
       }
       return null;
   }
}
