/*
 * Carries a resource ID, seven long metric counters and a collection time, and converts them to
 * and from a java.util.Properties map. setProperties fills fields by removing matching keys from
 * the map passed in. getProperties writes the same keys onto the map from ApplnData, so one
 * object's output can be read back by another. getKey and getKeyName build the same tab-separated
 * key from the ID and the inherited getCollectionTime value.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

public class MySqlServerPerformance extends ApplnData
{
        private int   resourceID;
        /**
         * Each metric field starts at 0 and keeps that value until a setter or setProperties
         * assigns it; no field here is computed from another.
         */
        private long   ConnectionTime;
        private long RequestRate;
        private long  TotalRequests;
        private long BytesReceivedRate;
        private long TotalBytesReceived;
        private long BytesSendRate;
        private long TotalBytesSend;
        
        private long       collectionTime;
        public void setresourceID (int id){
                this.resourceID=id;
        }
        public int getresourceID ()
        {
                return resourceID;
        }
        public void setConnectionTime (long time) {
                this.ConnectionTime=time;
        }
        public long getConnectionTime() {
                return ConnectionTime;
        }
      
        public void setRequestRate (long mem) {
                this.RequestRate=mem;
        }
        public long getRequestRate() {
                return RequestRate;
        }
         public void setTotalRequests (long mem) {
                this.TotalRequests=mem;
        }
        public long getTotalRequests() {
                return TotalRequests;
        }
        public void setBytesReceivedRate (long mem) {
                this.BytesReceivedRate=mem;
        }
        public long getBytesReceivedRate() {
                return BytesReceivedRate;
        }
        public void setTotalBytesReceived (long mem) {
                this.TotalBytesReceived=mem;
        }
        public long getTotalBytesReceived() {
                return TotalBytesReceived;
        }
        public void setBytesSendRate (long mem) {
                this.BytesSendRate=mem;
        }
        public long getBytesSendRate() {
                return BytesSendRate;
        }
          public void setTotalBytesSend (long mem) {
                this.TotalBytesSend=mem;
        }
        public long getTotalBytesSend() {
                return TotalBytesSend;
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
                // Joins the ID and the inherited getCollectionTime result with a tab, so ID 7 with
                // time 1700 gives 7, a tab, then 1700; samples of one resource with equal times
                // therefore share a key.
                return getresourceID() + "\t" + getCollectionTime();
        }
        public String getKey()
        {
                return getresourceID() + "\t" + getCollectionTime();
        }
        
         /**
          * Each key is read with remove, so the caller's map loses every key consumed here and
          * keeps only the rest. An absent key leaves its field unchanged; a map holding only
          * REQUESTRATE=40 sets RequestRate to 40 and nothing else. Keys are case-sensitive,
          * including the mixed-case resourceID and collectionTime.
          */
         public void setProperties(Properties p) {
                String s = null;
                // The String cast throws ClassCastException for a non-String value, and parsing
                // throws NumberFormatException for text like 12a or a number outside the int
                // range. Fields assigned before the failing key stay changed, and later keys stay
                // in the map.
                if ((s = (String) p.remove("resourceID")) != null)      this.resourceID = Integer.parseInt(s);
                if ((s = (String) p.remove("CONNECTIONTIME")) != null) {
                        this.ConnectionTime = Long.parseLong(s);
                }
                if ((s = (String) p.remove("REQUESTRATE")) != null) {
                        this.RequestRate = Long.parseLong(s);
                }
                 if ((s = (String) p.remove("TOTALREQUESTS")) != null) {
                        this.TotalRequests = Long.parseLong(s);
                }
                 if ((s = (String) p.remove("BYTESRECEIVEDRATE")) != null) {
                        this.BytesReceivedRate = Long.parseLong(s);
                }
                 if ((s = (String) p.remove("TOTALBYTESRECEIVED")) != null) {
                        this.TotalBytesReceived = Long.parseLong(s);
                }
                  if ((s = (String) p.remove("BYTESSENDRATE")) != null) {
                        this.BytesSendRate = Long.parseLong(s);
                }
                    if ((s = (String) p.remove("TOTALBYTESSEND")) != null) {
                        this.TotalBytesSend = Long.parseLong(s);
                }
                 if ((s = (String) p.remove("collectionTime")) != null) {
                        this.collectionTime = Long.parseLong(s);
                }
        }
        /**
         * Adds to the map from ApplnData.getProperties, replacing any same-named entries. All nine
         * keys are written even when a field is still 0, as decimal text that setProperties parses
         * back to the same value. The order of the calls has no effect because Properties is a
         * hash table.
         */
        public Properties getProperties() {
                Properties p = super.getProperties();
                p.setProperty("resourceID",  String.valueOf(resourceID));
                p.setProperty("CONNECTIONTIME",String.valueOf(ConnectionTime));
                p.setProperty("TOTALBYTESRECEIVED",String.valueOf(TotalBytesReceived));
                p.setProperty("TOTALREQUESTS",String.valueOf(TotalRequests));
                p.setProperty("BYTESRECEIVEDRATE",String.valueOf(BytesReceivedRate));
                p.setProperty("REQUESTRATE",String.valueOf(RequestRate));
                p.setProperty("BYTESSENDRATE",String.valueOf(BytesSendRate));
                p.setProperty("TOTALBYTESSEND",String.valueOf(TotalBytesSend));
                p.setProperty("collectionTime",String.valueOf(collectionTime));
                return p;
        }
}
