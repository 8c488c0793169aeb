/*
 * Holds one database-size sample for a MySQL resource: database name, table count, data size and
 * index size, keyed by resource ID and collection time. setProperties fills the fields from a
 * Properties map, and getProperties writes them back under the same upper-case keys on top of the
 * superclass properties.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

public class MySqlDBTuning extends ApplnData {

    private int resourceID;
    private String DBName;
    private long NoOfTables;
    private long DBSize;
    private long indexSize;
    private long collectionTime;

    public MySqlDBTuning() {
    }

    public void setresourceID(int id) {
        this.resourceID = id;
    }

    public int getresourceID() {
        return this.resourceID;
    }

    public void setDBName(String name) {
        this.DBName = name;
    }

    public String getDBName() {
        return DBName;
    }

    public void setNoOfTables(long time) {
        this.NoOfTables = time;
    }

    public long getNoOfTables() {
        return NoOfTables;
    }

    public void setDBSize(long mem) {
        this.DBSize = mem;
    }

    public long getDBSize() {
        return DBSize;
    }

    public void setIndexSize(long size) {
        this.indexSize = size;
    }

    public long getIndexSize() {
        return indexSize;
    }

    public void setcollectionTime(long time) {
        this.collectionTime = time;
    }

    public long getcollectionTime() {
        return this.collectionTime;
    }

    /**
     * Both keys join the resource ID and the inherited getCollectionTime() with a tab, e.g. 101
     * and 5000 give "101\t5000".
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
        // Each recognized key is removed from the caller's map as it is read, and a missing key
        // leaves its field unchanged; a non-numeric value throws NumberFormatException.
        if ((s = (String) p.remove("resourceID")) != null) {
            this.resourceID = Integer.parseInt(s);
        }
        if ((s = (String) p.remove("DBNAME")) != null) {
            this.DBName = s;
        }
        if ((s = (String) p.remove("NOOFTABLES")) != null) {
            this.NoOfTables = Long.parseLong(s);
        }
        if ((s = (String) p.remove("DBSIZE")) != null) {
            this.DBSize = Long.parseLong(s);
        }
        if ((s = (String) p.remove("INDEXSIZE")) != null) {
            this.indexSize = Long.parseLong(s);
        }
        if ((s = (String) p.remove("collectionTime")) != null) {
            this.collectionTime = Long.parseLong(s);
        }
    }

    @Override
    public Properties getProperties() {
        // Starts from the superclass map, so its entries are kept alongside these.
        Properties p = super.getProperties();
        p.setProperty("resourceID", String.valueOf(resourceID));
        p.setProperty("NOOFTABLES", String.valueOf(NoOfTables));
        p.setProperty("DBSIZE", String.valueOf(DBSize));
        p.setProperty("INDEXSIZE", String.valueOf(indexSize));
        // Properties rejects a null value, so DBName must be set before this is called.
        p.setProperty("DBNAME", DBName);
        p.setProperty("collectionTime", String.valueOf(collectionTime));
        return p;
    }
}
