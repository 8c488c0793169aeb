/*
 * Holds one memory-health sample for a MySQL resource: key cache reads, read requests, hit rate,
 * blocks and buffer used, and query cache hits, inserts, not-cached count and hit rate, keyed by
 * resource ID and collection time. setProperties and getProperties convert between these fields
 * and a Properties map with upper-case keys.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

/**
 * Every counter and rate is stored as a long, so hit rates carry no fractional part.
 */
public class MySqlMemoryHealth extends ApplnData {

    private int resourceID;
    private long KeyReads;
    private long KeyReadRequests;
    private long KeyHitrate;
    private long KeyBlocksUsed;
    private long KeyBufferUsed;
    private long QcacheHits;
    private long QcacheInserts;
    private long QcacheNotCached;
    private long QueryCacheHitrate;
    private long collectionTime;

    public MySqlMemoryHealth() {
    }

    public void setresourceID(int id) {
        this.resourceID = id;
    }

    public int getresourceID() {
        return this.resourceID;
    }

    public void setKeyReads(long mem) {
        this.KeyReads = mem;
    }

    public long getKeyReads() {
        return KeyReads;
    }

    public void setKeyReadRequests(long mem) {
        this.KeyReadRequests = mem;
    }

    public long getKeyReadRequests() {
        return KeyReadRequests;
    }

    public void setKeyHitrate(long mem) {
        this.KeyHitrate = mem;
    }

    public long getKeyHitrate() {
        return KeyHitrate;
    }

    public void setKeyBlocksUsed(long mem) {
        this.KeyBlocksUsed = mem;
    }

    public long getKeyBlocksUsed() {
        return KeyBlocksUsed;
    }

    public void setKeyBufferUsed(long mem) {
        this.KeyBufferUsed = mem;
    }

    public long getKeyBufferUsed() {
        return KeyBufferUsed;
    }

    public void setQcacheHits(long mem) {
        this.QcacheHits = mem;
    }

    public long getQcacheHits() {
        return this.QcacheHits;
    }

    public void setQcacheInserts(long mem) {
        this.QcacheInserts = mem;
    }

    public long getQcacheInserts() {
        return this.QcacheInserts;
    }

    public void setQcacheNotCached(long mem) {
        this.QcacheNotCached = mem;
    }

    public long getQcacheNotCached() {
        return QcacheNotCached;
    }

    public void setQueryCacheHitrate(long mem) {
        this.QueryCacheHitrate = mem;
    }

    public long getQueryCacheHitrate() {
        return QueryCacheHitrate;
    }

    public void setcollectionTime(long time) {
        this.collectionTime = time;
    }

    public long getcollectionTime() {
        return this.collectionTime;
    }

    /**
     * getKeyName and getKey return the same string: the resource ID, a tab, then the inherited
     * getCollectionTime(), e.g. 101 and 5000 give "101\t5000".
     */
    public String getKeyName() {
        return (getresourceID() + "\t" + getCollectionTime());
    }

    public String getKey() {
        return (getresourceID() + "\t" + getCollectionTime());
    }

    @Override
    public void setProperties(Properties p) {
        String s = null;
        // Keys are removed from the caller's map as they are read, so unrecognized entries remain
        // for the caller, and absent keys keep the current field value.
        if ((s = (String) p.remove("resourceID")) != null) {
            // A non-numeric value throws NumberFormatException partway through, leaving earlier
            // fields already updated and their keys already removed.
            this.resourceID = Integer.parseInt(s);
        }
        if ((s = (String) p.remove("KEYREADS")) != null) {
            this.KeyReads = Long.parseLong(s);
        }
        if ((s = (String) p.remove("KEYREADREQUESTS")) != null) {
            this.KeyReadRequests = Long.parseLong(s);
        }
        if ((s = (String) p.remove("KEYHITRATE")) != null) {
            this.KeyHitrate = Long.parseLong(s);
        }
        if ((s = (String) p.remove("KEYBLOCKSUSED")) != null) {
            this.KeyBlocksUsed = Long.parseLong(s);
        }
        if ((s = (String) p.remove("KEYBUFFERUSED")) != null) {
            this.KeyBufferUsed = Long.parseLong(s);
        }
        if ((s = (String) p.remove("QCACHEHITS")) != null) {
            this.QcacheHits = Long.parseLong(s);
        }
        if ((s = (String) p.remove("QCACHEINSERTS")) != null) {
            this.QcacheInserts = Long.parseLong(s);
        }
        if ((s = (String) p.remove("QCACHENOTCACHED")) != null) {
            this.QcacheNotCached = Long.parseLong(s);
        }
        if ((s = (String) p.remove("QUERYCACHEHITRATE")) != null) {
            this.QueryCacheHitrate = Long.parseLong(s);
        }
        if ((s = (String) p.remove("collectionTime")) != null) {
            this.collectionTime = Long.parseLong(s);
        }
    }

    @Override
    public Properties getProperties() {
        // Adds these fields to the superclass map; every field is a number, so no value written
        // here is null.
        Properties p = super.getProperties();
        p.setProperty("resourceID", String.valueOf(resourceID));
        p.setProperty("KEYREADS", String.valueOf(KeyReads));
        p.setProperty("KEYREADREQUESTS", String.valueOf(KeyReadRequests));
        p.setProperty("KEYHITRATE", String.valueOf(KeyHitrate));
        p.setProperty("KEYBLOCKSUSED", String.valueOf(KeyBlocksUsed));
        p.setProperty("KEYBUFFERUSED", String.valueOf(KeyBufferUsed));
        p.setProperty("QCACHEHITS", String.valueOf(QcacheHits));
        p.setProperty("QCACHEINSERTS", String.valueOf(QcacheInserts));
        p.setProperty("QCACHENOTCACHED", String.valueOf(QcacheNotCached));
        p.setProperty("QUERYCACHEHITRATE", String.valueOf(QueryCacheHitrate));
        p.setProperty("collectionTime", String.valueOf(collectionTime));
        return p;
    }
}
