/*
 * Carries a resource ID, seven long counters, two float percentages and a collection time, and
 * converts them to and from a java.util.Properties map. setProperties consumes matching keys from
 * the caller's map into fields. getProperties writes the same eleven keys onto the map from
 * ApplnData, so the two form a round trip. getKey and getKeyName return one tab-separated key
 * built from the ID and the inherited getCollectionTime value.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

public class MySqlServerTuning extends ApplnData
{
        private int   resourceID;
        private long   OpenConnections;
        private long AbortedConnections;
        private long  TotalAbortedConnections;
        private long AbortedClients;
        private long TotalAbortedClients;
        private long ThreadsUsed;
        private long ThreadsInCache;
        private long       collectionTime;
        /**
         * connectionPct and openFilesUsedPercentage are floats, read with Float.parseFloat and
         * written with String.valueOf, so 12.5 travels as the text 12.5 and parses back to the
         * same float. The long metrics start at 0.
         */
        private float connectionPct;

        private float openFilesUsedPercentage;

        public void setresourceID (int id){
                this.resourceID=id;
        }
        public int getresourceID ()
        {
                return resourceID;
        }
        public void setOpenConnections (long time) {
                this.OpenConnections=time;
        }
        public long getOpenConnections() {
                return OpenConnections;
        }

        public void setAbortedConnections (long mem) {
                this.AbortedConnections=mem;
        }
        public long getAbortedConnections() {
                return AbortedConnections;
        }
         public void setTotalAbortedConnections (long mem) {
                this.TotalAbortedConnections=mem;
        }
        public long getTotalAbortedConnections() {
                return TotalAbortedConnections;
        }
        public void setAbortedClients (long mem) {
                this.AbortedClients=mem;
        }
        public long getAbortedClients() {
                return AbortedClients;
        }
        public void setTotalAbortedClients (long mem) {
                this.TotalAbortedClients=mem;
        }
        public long getTotalAbortedClients() {
                return TotalAbortedClients;
        }
          public void setThreadsUsed (long mem) {
                this.ThreadsUsed=mem;
        }
        public long getThreadsUsed() {
                return ThreadsUsed;
        }



        public void setThreadsInCache (long mem) {
                this.ThreadsInCache=mem;
        }
        public long getThreadsInCache() {
                return ThreadsInCache;
        }
        public void setcollectionTime (long time) {
                this.collectionTime=time;
        }
        public long getcollectionTime()
        {
                return collectionTime;
        }

        /**
         * Stores the value as given with no range check, so negative numbers or NaN are kept and
         * later written out unchanged.
         */
        public void setconnectionPct(float val)
        {
                this.connectionPct=val;
        }

        public float getconnectionPct()
        {
                return connectionPct;
        }

	public void setOpenFilesUsedPercentage(float openFilesUsedPercentage) {
		this.openFilesUsedPercentage=openFilesUsedPercentage;
        }

	public float getOpenFilesUsedPercentage() {
		return openFilesUsedPercentage;
        }

        public String getKeyName()
        {
                // Joins the ID and the inherited getCollectionTime result with a tab, so ID 3 with
                // time 500 gives 3, a tab, then 500. getKey below returns the identical string.
                return getresourceID() + "\t" + getCollectionTime();
        }
        public String getKey()
        {
                return getresourceID() + "\t" + getCollectionTime();
        }

          /**
           * Each key is taken with remove, so the caller's map keeps only entries this method did
           * not consume. A missing key leaves its field at its current value; a map with only
           * THREADSUSED=8 changes ThreadsUsed and nothing else. Key lookup is case-sensitive.
           */
          public void setProperties(Properties p) {
                 String s = null;
                // A non-String value fails the cast with ClassCastException, and malformed or
                // out-of-range text throws NumberFormatException. Fields set before that key keep
                // their new values, and later keys remain in the map.
                if ((s = (String) p.remove("resourceID")) != null)      this.resourceID = Integer.parseInt(s);
                if ((s = (String) p.remove("OPENCONNECTIONS")) != null) {
                        this.OpenConnections = Long.parseLong(s);
                 }
                if ((s = (String) p.remove("ABORTEDCONNECTIONS")) != null) {
                        this.AbortedConnections = Long.parseLong(s);
                 }
                 if ((s = (String) p.remove("TOTALABORTEDCONNECTIONS")) != null) {
                        this.TotalAbortedConnections = Long.parseLong(s);
                 }
                 if ((s = (String) p.remove("ABORTEDCLIENTS")) != null) {
                        this.AbortedClients = Long.parseLong(s);
                 }
                  if ((s = (String) p.remove("TOTALABORTEDCLIENTS")) != null) {
                        this.TotalAbortedClients = Long.parseLong(s);
                 }
                   if ((s = (String) p.remove("THREADSUSED")) != null) {
                        this.ThreadsUsed = Long.parseLong(s);
                }
                     if ((s = (String) p.remove("THREADSINCACHE")) != null) {
                        this.ThreadsInCache = Long.parseLong(s);
                }
                  if ((s = (String) p.remove("collectionTime")) != null) {
                        this.collectionTime = Long.parseLong(s);
                }
                // This key is lower camel case, unlike the upper-case keys around it, so a map
                // supplying CONNECTIONPCT leaves connectionPct unchanged.
                if ((s = (String) p.remove("connectionPct")) != null) {
                        this.connectionPct = Float.parseFloat(s);
                }
		if ((s = (String) p.remove("OPENFILESUSEDPERCENTAGE")) != null) {
			this.openFilesUsedPercentage = Float.parseFloat(s);
		}
        }
        /**
         * Adds to the map from ApplnData.getProperties, overwriting same-named entries. All eleven
         * keys are always written, zeros included, with the same spellings setProperties reads, so
         * feeding the result back restores every field. The call order does not matter in a
         * Properties map.
         */
        public Properties getProperties() {
                Properties p = super.getProperties();
                p.setProperty("resourceID",  String.valueOf(resourceID));
                p.setProperty("OPENCONNECTIONS",String.valueOf(OpenConnections));
                p.setProperty("TOTALABORTEDCLIENTS",String.valueOf(TotalAbortedClients));
                p.setProperty("TOTALABORTEDCONNECTIONS",String.valueOf(TotalAbortedConnections));
                p.setProperty("ABORTEDCLIENTS",String.valueOf(AbortedClients));
                p.setProperty("ABORTEDCONNECTIONS",String.valueOf(AbortedConnections));
                p.setProperty("THREADSUSED",String.valueOf(ThreadsUsed));
                p.setProperty("THREADSINCACHE",String.valueOf(ThreadsInCache));
                p.setProperty("collectionTime",String.valueOf(collectionTime));
                p.setProperty("connectionPct",String.valueOf(connectionPct));
		p.setProperty("OPENFILESUSEDPERCENTAGE",String.valueOf(openFilesUsedPercentage));
                return p;
        }
}
