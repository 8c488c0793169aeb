/*
 * Carries a resource ID, four long lock counters and a collection time, and converts them to and
 * from a java.util.Properties map. setProperties consumes matching keys from the caller's map into
 * fields. getProperties writes the same six keys onto the map from ApplnData. getKey and
 * getKeyName share one tab-separated key built from the ID and the inherited getCollectionTime
 * value.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

public class MySqlTableLock extends ApplnData
{
        private int   resourceID;
        private long   ImmediateLocks;
        private long TotalImmediateLocks;
        private long LocksWait;
        private long TotalLocksWait;
        private long collectionTime;

        public void setresourceID (int id){
                this.resourceID=id;
        }
        public int getresourceID ()
        {
                return resourceID;
        }
        public void setImmediateLocks (long time) {
                this.ImmediateLocks=time;
        }
        public long getImmediateLocks() {
                return ImmediateLocks;
        }

        public void setTotalImmediateLocks (long mem) {
                this.TotalImmediateLocks=mem;
        }
        public long getTotalImmediateLocks() {
                return TotalImmediateLocks;
        }
         public void setLocksWait (long mem) {
                this.LocksWait=mem;
        }
        public long getLocksWait() {
                return LocksWait;
        }
        public void setTotalLocksWait (long mem) {
                this.TotalLocksWait=mem;
        }
        public long getTotalLocksWait() {
                return TotalLocksWait;
        }

        public void setcollectionTime (long time) {
                this.collectionTime=time;
        }
        public long getcollectionTime()
        {
                return collectionTime;
        }

        public String getKeyName()
        {
                // The ID and the inherited getCollectionTime result are joined by a tab, so ID 4
                // with time 900 yields 4, a tab, then 900, the same string getKey returns.
                return getresourceID() + "\t" + getCollectionTime();
        }
        public String getKey()
        {
                return getresourceID() + "\t" + getCollectionTime();
        }

         /**
          * Keys are removed as they are read, leaving the caller's map with only unconsumed
          * entries. An absent key keeps its field unchanged; a map with only LOCKSWAIT=2 sets
          * LocksWait to 2 and nothing else. Names must match exactly, including resourceID and
          * collectionTime.
          */
         public void setProperties(Properties p) {
                String s = null;
                // A non-String value throws ClassCastException, and non-numeric text throws
                // NumberFormatException; fields assigned before it stay changed.
                if ((s = (String) p.remove("resourceID")) != null)      this.resourceID = Integer.parseInt(s);
                 if ((s = (String) p.remove("IMMEDIATELOCKS")) != null) {
                        this.ImmediateLocks = Long.parseLong(s);
                 }
                 if ((s = (String) p.remove("TOTALIMMEDIATELOCKS")) != null) {
                        this.TotalImmediateLocks= Long.parseLong(s);
                 }
                  if ((s = (String) p.remove("LOCKSWAIT")) != null) {
                        this.LocksWait = Long.parseLong(s);
                 }
                  if ((s = (String) p.remove("TOTALLOCKSWAIT")) != null) {
                        this.TotalLocksWait= Long.parseLong(s);
                 }
                   if ((s = (String) p.remove("collectionTime")) != null) {
                        this.collectionTime= Long.parseLong(s);
                 }
        }
        /**
         * All six keys are written as decimal text, even when still 0, overwriting same-named
         * entries from the map ApplnData returns.
         */
        public Properties getProperties() {
                Properties p = super.getProperties();
                p.setProperty("resourceID",  String.valueOf(resourceID));
                p.setProperty("TOTALIMMEDIATELOCKS", String.valueOf(TotalImmediateLocks));
                p.setProperty("IMMEDIATELOCKS", String.valueOf(ImmediateLocks));
                p.setProperty("LOCKSWAIT", String.valueOf(LocksWait));
                p.setProperty("TOTALLOCKSWAIT", String.valueOf(TotalLocksWait));
                p.setProperty("collectionTime",String.valueOf(collectionTime));
                return p;
        }
}
