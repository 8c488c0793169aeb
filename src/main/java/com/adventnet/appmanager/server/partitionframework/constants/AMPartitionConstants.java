/*
 * Shared constants for the partition code: a week length in milliseconds, partition counts, and
 * enums whose names are stored and compared as strings.
 */
package com.adventnet.appmanager.server.partitionframework.constants;

public class AMPartitionConstants {


    /**
     * Equals 604,800,000.
     */
    public static final long WEEK_IN_MILLIS = 7L * 24 * 60 * 60 * 1000;
    public static final int NUMBER_OF_FUTURE_PARTITIONS_WEEK=3;
    public static final int NUMBER_OF_PAST_PARTITIONS_WEEK=6;

    public static enum PARTITION_STATUS{ NOT_INITIALIZED, INITIALIZED };
    public static enum SCHEMA_CREATION_STATUS{ YES,NO };
    public static enum PARTITION_DATA_PATTERN{ TIMESERIES,ID };
    public static enum PARTITION_TYPE{ RANGE };
    public static enum PARTITION_MIGRATION_STATUS{ COMPLETED,NOT_YET_MIGRATED };

}
