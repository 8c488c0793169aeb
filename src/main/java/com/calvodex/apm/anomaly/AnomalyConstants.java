/*
 * Holds shared anomaly-detection constants: the integer codes for the two algorithms that
 * AnomalyAlgorithmType switches on, training-data and profile limits, and the SQL for the
 * AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER table, with an enum naming the operations on it.
 */
package com.calvodex.apm.anomaly;

public final class AnomalyConstants {

    /**
     * These two codes must stay distinct, because they are switch cases and the lookup in
     * AnomalyAlgorithmType returns the first equal code.
     */
    public static final int MATRIXSKETCHING = 1;
    public static final int RPCA = 0;
    //Training data constants
    public static final int NUMBER_OF_DAYS_TO_TRAINDATA_CONF_MONITOR = 30;
    public static final int NUMBER_OF_HOURS_TO_TRAINDATA_PRECONF_MONITOR = 5;
    public static final int MINIMUM_NUMBER_OF_DATAPOINTS_TO_TRAINDATA = 7;

    public static final Integer ANOMALY_DETECTION_UPPER_CATEGORY = 1;
    public static final Integer ANOMALY_DETECTION_LOWER_CATEGORY = 0;
    public static final int TRAINING_DATA_LIMIT = 4029;
    public static final int THRESHOLD_PROFILE  = 1;
    public static final int ML_PROFILE  = 2;
    public static final int NO_THRESHOLD_PROFILE_ASSOCIATED = -1;

    //Queries
    public static final String ADDQUERY = "INSERT INTO AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER (ID,RESOURCEID,ATTRIBUTEID,MODELKEY,TYPE) VALUES (?,?,?,?,?)";
    public static final String GETQUERY = "SELECT ID,RESOURCEID,ATTRIBUTEID,MODELKEY FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=? AND ATTRIBUTEID=?";
    /**
     * GETQUERY matches a pair with AND, while this query and DELETEALLQUERY use OR, so they reach
     * every row for the resource or for the attribute.
     */
    public static final String GETALLQUERY = "SELECT ID,RESOURCEID,ATTRIBUTEID,MODELKEY FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=? OR ATTRIBUTEID=?";
    public static final String UPDATEQUERY="UPDATE AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER SET MODELKEY=? WHERE RESOURCEID=? AND ATTRIBUTEID=?";
    /**
     * Deleting one pair also filters on TYPE, which ADDQUERY stores as its fifth value; none of
     * the SELECT queries return it.
     */
    public static final String DELETEQUERY = "DELETE FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=? AND ATTRIBUTEID=? AND TYPE=?";
    public static final String DELETEALLQUERY = "DELETE FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=? OR ATTRIBUTEID=?";
    public static final String CACHEQUERY = "SELECT ID,RESOURCEID,ATTRIBUTEID,MODELKEY FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER";
    public enum OPERATIONS {
        ADD, DELETE, GET, UPDATE,GET_ALL,DELETE_ALL,CACHE_ALL
    }
}
