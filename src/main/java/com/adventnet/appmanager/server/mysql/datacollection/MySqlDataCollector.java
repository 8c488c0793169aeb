package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class MySqlDataCollector implements ApplnDataCollectionInf{
	private static final String CLUSTER_ROLE_PRIMARY = "PRIMARY";
	private static final String CLUSTER_ROLE_REPLICA = "REPLICA";
	
	private static final String NODE_ROLE_PRIMARY = "PRIMARY";
	private static final String NODE_ROLE_SECONDARY = "SECONDARY";
	private ArrayList alreadycollected = new ArrayList();
	/**
	 * This map is static and shared by every collector instance, so entries put here by one
	 * collector are visible to all.
	 */
	public static HashMap<Integer,String> publicKeyRetrieval=new HashMap<Integer,String>();
	 AMThresholdApplier apply = new AMThresholdApplier();
	/**
	 * Initialization does nothing, so no setup from the XML name is done before collection.
	 */
	public void initialize(String xmlName){
		
	}
	
	/**
	 * This table is static and shared across instances, and Hashtable rejects null keys and
	 * values.
	 */
	static Hashtable conftable=new Hashtable(); 
	
	static Properties cacheblocksize = new Properties();
	/**
	 * Both inner maps share the same logical keys, so callers pick a map by version and then read
	 * columns by key without branching. A key added to one map must be added to the other, or
	 * lookups on the other version return null.
	 */
	private final static Map<String, Map<String, String>> MYSQLREPLSLAVECOLUMNNAMEBYVERSION = new HashMap<String, Map<String, String>>();
	static {

        // MySQL8 and above column names map for replication slave metrics
        Map<String, String> columnNamesForMySQL8AndAbove = new HashMap<String, String>();
	    // The two query entries hold whole SQL statements, not column names, so they share the map
	    // but are executed rather than read from a result row.
	    columnNamesForMySQL8AndAbove.put("MASTER_QUERY", "SHOW REPLICAS");
        columnNamesForMySQL8AndAbove.put("SLAVE_QUERY", "SHOW REPLICA STATUS");
        columnNamesForMySQL8AndAbove.put("SLAVE_IOSTATE", "Replica_IO_State");
        columnNamesForMySQL8AndAbove.put("MASTERHOST", "Source_Host");
        columnNamesForMySQL8AndAbove.put("MASTERPORT", "Source_Port");
        columnNamesForMySQL8AndAbove.put("MASTERUSER", "Source_User");
        columnNamesForMySQL8AndAbove.put("SLAVE_IORUNNING", "Replica_IO_Running");
        columnNamesForMySQL8AndAbove.put("SLAVE_SQLRUNNING", "Replica_SQL_Running");
        columnNamesForMySQL8AndAbove.put("SECBEHINDMASTER", "Seconds_Behind_Source");
        columnNamesForMySQL8AndAbove.put("LAST_ERRNO", "Last_Errno");
        columnNamesForMySQL8AndAbove.put("LAST_ERR", "Last_Error");
        columnNamesForMySQL8AndAbove.put("SOURCE_LOG_FILE", "Source_Log_File");
        columnNamesForMySQL8AndAbove.put("READ_SOURCE_LOG_POSITION", "Read_Source_Log_Pos");
        columnNamesForMySQL8AndAbove.put("CHANNEL_NAME", "Channel_Name");
        columnNamesForMySQL8AndAbove.put("SOURCE_SSL_ALLOWED", "Source_SSL_Allowed");
        columnNamesForMySQL8AndAbove.put("RELAY_LOG_FILE", "Relay_Log_File");
        columnNamesForMySQL8AndAbove.put("RELAY_SOURCE_LOG_FILE", "Relay_Master_Log_File");


        // MySQLBelow8 column names map for replication slave metrics
        Map<String, String> columnNamesForMySQLBelow8 = new HashMap<String, String>();
        columnNamesForMySQLBelow8.put("MASTER_QUERY", "SHOW SLAVE HOSTS");
        columnNamesForMySQLBelow8.put("SLAVE_QUERY", "SHOW SLAVE STATUS");
        columnNamesForMySQLBelow8.put("SLAVE_IOSTATE", "Slave_IO_State");
        columnNamesForMySQLBelow8.put("MASTERHOST", "Master_Host");
        columnNamesForMySQLBelow8.put("MASTERPORT", "Master_Port");
        columnNamesForMySQLBelow8.put("MASTERUSER", "Master_User");
        columnNamesForMySQLBelow8.put("SLAVE_IORUNNING", "Slave_IO_Running");
        columnNamesForMySQLBelow8.put("SLAVE_SQLRUNNING", "Slave_SQL_Running");
        columnNamesForMySQLBelow8.put("SECBEHINDMASTER", "Seconds_Behind_Master");
        columnNamesForMySQLBelow8.put("LAST_ERRNO", "Last_Errno");
        columnNamesForMySQLBelow8.put("LAST_ERR", "Last_Error");
        columnNamesForMySQLBelow8.put("SOURCE_LOG_FILE", "Master_Log_File");
        columnNamesForMySQLBelow8.put("READ_SOURCE_LOG_POSITION", "Read_Master_Log_Pos");
        // Below MySQL 8 this key maps to an empty column name, so any lookup of a channel column
        // must handle the empty value instead of reading a real column.
        columnNamesForMySQLBelow8.put("CHANNEL_NAME", "");
        columnNamesForMySQLBelow8.put("SOURCE_SSL_ALLOWED", "Master_SSL_Allowed");
        columnNamesForMySQLBelow8.put("RELAY_LOG_FILE", "Relay_Log_File");
        columnNamesForMySQLBelow8.put("RELAY_SOURCE_LOG_FILE", "Relay_Master_Log_File");

        // Putting the 'column names' Map into the 'Map<String, Map>'
        MYSQLREPLSLAVECOLUMNNAMEBYVERSION.put("MySQL8AndAbove", columnNamesForMySQL8AndAbove);
        // The outer keys are fixed strings; a caller asking for any other key gets null, not a
        // fallback map.
        MYSQLREPLSLAVECOLUMNNAMEBYVERSION.put("MySQLBelow8", columnNamesForMySQLBelow8);


    }

}
