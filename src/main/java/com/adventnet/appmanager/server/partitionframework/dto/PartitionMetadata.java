/*
 * Describes how one table is partitioned: key column, type, interval, current range bounds, status
 * and data pattern, held as plain values with no checks between them. Only the table name and
 * partition key getters pass the stored value through AMSecurityUtil.matchTableNamePattern; the
 * other getters return values as stored.
 */
package com.adventnet.appmanager.server.partitionframework.dto;

import com.adventnet.appmanager.util.AMSecurityUtil;

public class PartitionMetadata {
    private String tableName;
    private String partitionKey;
    /**
     * AMPartitionHelper.getPartitionMetaData does not fill this, so it is null on objects built
     * there.
     */
    private String indexColumns;
    /**
     * Like dataPattern, this is left null by the helper's loader, even though that query selects
     * only rows whose type is 'RANGE' and whose pattern is 'TIMESERIES'.
     */
    private String partitionType;
    private long partitionInterval;
    /**
     * The helper fills the start and end from START_RANGE and END_RANGE; a SQL NULL in either
     * reads as 0 through ResultSet.getLong.
     */
    private long startRange;
    private long endRange;
    private String partitionStatus;
    private String dataPattern;


    public String getTableName() {
        return AMSecurityUtil.matchTableNamePattern(tableName);
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPartitionKey() {
        return AMSecurityUtil.matchTableNamePattern(partitionKey);
    }

    public void setPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
    }

    public String getIndexColumns() {
        return indexColumns;
    }

    public void setIndexColumns(String indexColumns) {
        this.indexColumns = indexColumns;
    }

    public String getPartitionType() {
        return partitionType;
    }

    public void setPartitionType(String partitionType) {
        this.partitionType = partitionType;
    }

    public long getPartitionInterval() {
        return partitionInterval;
    }

    public void setPartitionInterval(long partitionInterval) {
        this.partitionInterval = partitionInterval;
    }

    public long getStartRange() {
        return startRange;
    }

    public void setStartRange(long startRange) {
        this.startRange = startRange;
    }

    public long getEndRange() {
        return endRange;
    }

    public void setEndRange(long endRange) {
        this.endRange = endRange;
    }

    public String getPartitionStatus() {
        return partitionStatus;
    }

    public void setPartitionStatus(String partitionStatus) {
        this.partitionStatus = partitionStatus;
    }

    public String getDataPattern() {
        return dataPattern;
    }

    public void setDataPattern(String dataPattern) {
        this.dataPattern = dataPattern;
    }

}
