/*
 * Utility methods for SQL Server monitoring that work against the monitoring database and the
 * monitored server. CheckandinsertAMMO finds or creates the managed-object row for a child
 * resource such as a database, data file or job, and links it to its parent;
 * checkAndInsertDataFileORLogFileMO calls it through a caller-owned Hashtable that caches the IDs.
 * The aplthreshold and aplStringThreshold methods pass a value to an AMThresholdApplier only when
 * its attribute ID is in the caller's enabled list. Other methods delete child alerts, read the
 * latest performance snapshot, check availability and compute file growth percentages into a map.
 * Many methods log exceptions instead of throwing them.
 */
package com.adventnet.appmanager.mssql.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.ExecuteQueryAction;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class MSSQLServerUtil {

    /**
     * One or more letters, digits, '#', '$', '_' or '-', and nothing else;
     * matchSQLDistributionDBNamePattern tests values against it.
     */
    public static final String SQL_DISTRIBUTIONDBNAME_REGEX = "^[0-9a-zA-Z#$_-]+$";
    
    /**
     * The sixteen columns and sixteen placeholders are bound by position, so a column added here
     * needs its own '?' and a matching bind at every call site.
     */
    public static final String AM_MSSQL_DATAFILE_DETAILS_INSERT = "insert into AM_MSSQL_DATAFILE_DETAILS (RESOURCEID,FILE_NAME,DATAFILESIZE,DATAFILEUSEDSIZE,DATAFILEUSEDPER,DATAFILEFREESIZE,DATAFILEFREEPER,DATAFILEGROWTHPERC,GROWTHRATE,MAXSIZE,STATUS,COLLECTIONTIME, "
                    + " DATAFILEAVAILABLESPACE, DATAFILETOTALDBSPACE, DATAFILEDISKFREE, DATAFILEDISKUSED) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    
    /**
     * Same positional layout as the data file insert, with sixteen columns and sixteen
     * placeholders, using the LOG_ column names.
     */
    public static final String AM_MSSQL_LOGFILE_DETAILS_INSERT = "insert into AM_MSSQL_LOGFILE_DETAILS (RESOURCEID,LOG_FILE_NAME,LOGFILESIZE,LOGFILEUSEDSIZE,LOGFILEUSEDPER,"
                    + "LOGFILEFREESIZE,LOGFILEFREEPER,LOGFILEGROWTHPERC,LOG_GROWTHRATE,LOG_MAXSIZE,LOG_STATUS,COLLECTIONTIME , "
                    +" LOGFILEAVAILABLESPACE, LOGFILETOTALDBSPACE, LOGFILEDISKFREE, LOGFILEDISKUSED) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    
    /**
     * Nineteen columns matched by nineteen placeholders in the same order; STATUS and STATUS1 are
     * separate columns.
     */
    public static final String AM_MSSQL_DATABASEDETAILS_INSERT = "insert into AM_MSSQL_DATABASEDETAILS (RESOURCEID,DATAFILESSIZE,TRANSACTIONSPERMIN,TOTALTRANSACTIONS," +
    		"REPLICATIONTRANSACTIONPERMIN,TOTALREPLICATIONTRANSACTION,ACTIVETRANSACTIONS,LOGCACHEHITRATIO,LOGFILESSIZE,LOGFILEUSEDSIZE,LOGFULSHESPERMIN," +
    		"TOTALLOGFLUSHES,LOGFLUSHWAITSPERMIN,TOTALLOGFLUSHWAITS,LOGFLUSHWAITTIME,LOGUSEDPERCENT,STATUS,STATUS1,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    
    /**
     * Eighteen placeholders; AUTOSHRINK, AUTOCREATESTATS and AUTOUPDATESTATS are wrapped in CAST(?
     * AS bit), so the database converts the bound value to a bit.
     */
    public static final String AM_MSSQL_DATABASEDETAILS_EXT_INSERT = "INSERT INTO AM_MSSQL_DATABASEDETAILS_EXT (RESOURCEID,BULKCPYROWSPERMIN,TOTALBULKCPYROWS,BULKCPYTPUTPERMIN,TOTALBULKCPYTPUT,BKUPRSTTPUTPERMIN,TOTALBKUPRSTTPUT,LOGCHEREADSPERMIN,TOTALLOGCHEREADS,"
    +"CREATIONDATE,DBMODE,COMPATIBILITYLEVEL,AUTOSHRINK,PAGEVERIFY,AUTOCREATESTATS,AUTOUPDATESTATS,COLLECTIONTIME,DBDCENABLED) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,CAST(? AS bit),?,CAST(? AS bit),CAST(? AS bit),?,?)";

  /**
   * Used as the managed-object TYPE for data files; checkAndInsertDataFileORLogFileMO treats any
   * type other than LOG_FILE as a data file.
   */
  public static final String DATA_FILE = "Data file";
  
  /**
   * Compared case-insensitively in checkAndInsertDataFileORLogFileMO to choose the ".ldf"
   * extension.
   */
  public static final String LOG_FILE = "Log file";

	/**
	 * Runs the configured action once for each severity row mapped to this resource and attribute
	 * pair; if there are no rows, nothing runs, and any error is logged.
	 */
	public static void executeAction(int resID, int attID, String message) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT SEVERITY FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=" + resID
					+ " and ATTRIBUTE=" + attID);

			while (rs.next()) {
				AMActionExecuter.executeAction(resID, attID, rs.getInt("SEVERITY"),
						message);
			}
		} catch (Exception e) {
			AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::executeAction()::", e);
		} finally {
			// Runs in finally so the statement is released even when an action throws.
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Replaces every non-overlapping occurrence of find, scanning left to right; returns null if
	 * any argument is null.
	 */
	public static String findReplace(String str, String find, String replace) {
		if (str == null || find == null || replace == null) {
			return null;
		}
		String des = new String();
		// Each pass keeps the text before the match, appends replace and continues after the
		// match, so replacement text is never rescanned. Example: "aaa" with find "aa" and replace
		// "b" gives "ba".
		while (str.indexOf(find) != -1) {
			des = des + str.substring(0, str.indexOf(find));
			des = des + replace;
			str = str.substring(str.indexOf(find) + find.length());
		}
		des = des + str;
		return des;
	}

	/**
	 * Returns the RESOURCEID of the first row matching both name and type. Otherwise it creates
	 * the object, adds its attributes and parent-child mapping and returns the new ID. The result
	 * is -1 if the lookup fails, or the new ID if a later step fails.
	 */
	public static int CheckandinsertAMMO(String moname, String type, String displayname, int dependantid) {
		ResultSet rs = null;
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		int id = -1;
		PreparedStatement preparedStatement = null;
		try {
			// For these five types, when the monitoring database is not mssql, backslashes are
			// doubled before lookup and creation. For example, HOST\INST is stored and searched as
			// HOST\\INST.
			if ((type.equalsIgnoreCase("MSSQL-Jobs") || type.equalsIgnoreCase("MSSQL-Publication")
					|| type.equalsIgnoreCase("MSSQL-Subscription") || type.equalsIgnoreCase("MSSQL-Replication-Agent")
					|| "MSSQL-AvailabilityReplica".equalsIgnoreCase(type))
					&& !DBQueryUtil.getDBType().equals("mssql")) {
				moname = findReplace(moname, "\\", "\\\\");
			}

			String checkquery = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject where (AM_ManagedObject.RESOURCENAME = ? and AM_ManagedObject.TYPE = ?)";

			// On the admin server, only rows whose RESOURCEID is below EnterpriseUtil.RANGE count
			// as a match. An existing row at or above that value leads to a new object.
			if (EnterpriseUtil.isAdminServer()) {
				checkquery = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME = ? and AM_ManagedObject.TYPE = ? and AM_ManagedObject.RESOURCEID < "
						+ EnterpriseUtil.RANGE;
			}
			preparedStatement = AMConnectionPool.getPreparedStatement(checkquery);
			preparedStatement.setString(1, moname);
			preparedStatement.setString(2, type);
			rs = AMConnectionPool.executeQuery(preparedStatement);
			if (rs.next()) {
				id = rs.getInt("RESOURCEID");
			} else {
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(moname);
				ammo.setType(type);
				ammo.setDISPLAYNAME(displayname);
				ammo.setDESCRIPTION(type + " for MS SQL Server is added");
				// The new ID is read back from ammo once create returns, and every later step
				// depends on it.
				dao.create(ammo);
				id = ammo.getRESOURCEID();

				// DataBase objects get the interdependent attributes for "MSSQL-DB-server"; all
				// other types use the default overload.
				if (type.equals("DataBase")) {
					attributesAdder.addInterDependentAttributes(id, false, "MSSQL-DB-server");
				} else {
					attributesAdder.addInterDependentAttributes(id);
				}

				// The parent-child link is written before the database-specific steps and the
				// dependent attributes, which run in that order.
				DBUtil.insertParentChildMapper(dependantid, id);

				// Only for new databases: records the parent link in AM_DATABASES, builds a
				// message from the database and parent display names, and runs the actions mapped
				// to attribute 8009 on the parent resource.
				if (type.equals("DataBase")) {
					AMConnectionPool
							.executeUpdateStmt("insert into AM_DATABASES (PARENTID, DATABASEID) values (" + dependantid
									+ "," + id + ")");
					String actionMsg = FormatUtil.getString(
							"am.webclient.mssql.dbdetails.actions.newdbmsg",
							new String[]{displayname, DBUtil.getDisplaynameforResourceID(String.valueOf(dependantid))});
					executeAction(dependantid, 8009, actionMsg);

					AMLog.logMsSQLMonitorDebug(
							new StringBuilder("MSSQL[").append(dependantid).append("]::CheckandinsertAMMO()::MO is created for newly added SQL database-->").append(id)
									.append("|").append(moname).append(", Message").append(actionMsg));
				}

				// Added last, for both database and non-database types, linking the parent's
				// attributes to the new child.
				attributesAdder.addDependentAttributes(dependantid, id);
			}
		} catch (Exception e) {
			AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::CheckandinsertAMMO()::", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStatement);
		}
		return id;
	}

	/**
	 * Opens a connection to the monitored server and returns the distinct names of the listed
	 * databases that have at least one row in sysprocesses. Names are split on commas without
	 * trimming, so "a, b" passes " b". The list is empty if no connection is obtained or on error.
	 */
	public static ArrayList getActiveDBListFromSQL(int resourceid, String dbNames) {
		Connection conn = null;
		PreparedStatement prepStmt = null;
		ResultSet rst = null;
		ArrayList sysdatabasesList = new ArrayList();

		try {
			conn = ExecuteQueryAction.getDbConnection(resourceid, null);

			if (conn != null) {
				// One DB_ID(?) per name, joined by commas. For example, "master,tempdb" becomes
				// "DB_ID(?),DB_ID(?)", which keeps the placeholder count equal to the bind loop
				// below.
				StringBuilder dbName_placeholder = new StringBuilder();
                String[] dbName = dbNames.split(",");
                for (int i = 0; i < dbName.length; i++) {
                    if (i == dbName.length - 1) {
                        dbName_placeholder.append("DB_ID(?)");
                    } else {
                        dbName_placeholder.append("DB_ID(?)").append(",");
                    }
                }
				String lockedDBsQry = "SELECT DISTINCT DB_NAME(dbid) as name FROM sysprocesses WHERE dbid in ("
						+ dbName_placeholder.toString() + ")";
				prepStmt = conn.prepareStatement(lockedDBsQry);
				 // JDBC parameters are 1-based, so name i binds to i + 1 in the same order as the
				 // placeholders.
				 for (int i = 0; i < dbName.length; i++) {
			            prepStmt.setString(i + 1, dbName[i]);
			        }
				rst = prepStmt.executeQuery();
				while (rst.next()) {
					sysdatabasesList.add(rst.getString("name"));
				}
			}
		} catch (Exception e) {
			AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::getActiveDBListFromSQL()::", e);
		} finally {
			// Each close has its own try so a failure in one still lets the others run; this
			// method opened the connection and closes it here.
			try {
				if (rst != null) {
					rst.close();
					rst = null;
				}
			} catch (Exception e) {
				AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::getActiveDBListFromSQL()::", e);
			}
			try {
				if (prepStmt != null) {
					prepStmt.close();
					prepStmt = null;
				}
			} catch (Exception e) {
				AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::getActiveDBListFromSQL()::", e);
			}
			try {
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::getActiveDBListFromSQL()::", e);
			}
		}
		return sysdatabasesList;
	}

	/**
	 * attrs holds attribute IDs as strings, so the ID is converted with String.valueOf before the
	 * contains check; an Integer entry would never match.
	 */
	public static void aplStringThreshold(int resourceID, int attributeID, 
			String valueForValidation, long dataCollectionTime, String textToAppend,
			ArrayList attrs, AMThresholdApplier apply) {
		try {
			if (attrs.contains(String.valueOf(attributeID))) {
				apply.applyPatternMatcher(resourceID, attributeID, 
						valueForValidation, dataCollectionTime, textToAppend);
			}
		} catch (Exception e) {
			AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::aplStringThreshold()::", e);
		}
	}
    
    /**
     * Attribute IDs for which a negative value means the rate could not be computed, so no
     * threshold is applied; the set cannot be changed at runtime.
     */
    private static final Set<Integer> RATE_ATTRIBUTES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(3105, 3106, 3107, 3111, 3112, 3113, 3114, 3115, 3116, 3123, 3124, 3139,
                    3118, 3119, 3120, 3121, 3122, 3125, 3126, 3127,
                    3800, 3801, 3802, 3803, 3804, 3805, 3806, 3807, 3808,
                    3132, 3133, 3135, 3136,
                    3809, 3810, 3811, 3812, 71052, 71055)));

    /**
     * True only when both conditions hold. For example, 3105 with -1 gives true, 3105 with 0 gives
     * false, and an ID outside the set with -1 gives false.
     */
    private static boolean isRateNotAvailable(int attributeID, double valueForValidation) {
        return valueForValidation < 0 && RATE_ATTRIBUTES.contains(attributeID);
    }

    /**
     * The rate check runs before and outside the try, so a skipped value never reaches the attrs
     * check or the applier.
     */
    public static void aplthreshold(int resourceID, int attributeID, 
                                    double valueForValidation, long dataCollectionTime, ArrayList attrs, AMThresholdApplier apply) {
        if (isRateNotAvailable(attributeID, valueForValidation)) {
            return;
        }
        try {
            if (attrs.contains(String.valueOf(attributeID))) {
                apply.applyThreshold(resourceID, attributeID, 
                        valueForValidation, dataCollectionTime);
            }
        } catch (Exception e) {
            AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::aplthreshold()::", e);
        }
    }

    /**
     * The long value is widened to double for the rate check. displayname and type are passed
     * through to the applier.
     */
    public static void aplthreshold(int resourceID, int attributeID, 
                                    long valueForValidation, long dataCollectionTime, String displayname, String type, 
                                    ArrayList attrs, AMThresholdApplier apply) {
        if (isRateNotAvailable(attributeID, valueForValidation)) {
            return;
        }
        try {
            if (attrs.contains(String.valueOf(attributeID))) {
                apply.applyThreshold(resourceID, attributeID, 
                        valueForValidation, dataCollectionTime, displayname, type);
            }
        } catch (Exception e) {
            AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::aplthreshold()::", e);
        }
    }

    /**
     * Passes both a truncated long and the original double. For example, 12.7 is sent as 12 and
     * 12.7, and -0.5 as 0 (unless the rate check skipped it).
     */
    public static void aplthreshold(int resourceID, int attributeID, 
                                    double valueForValidation, long dataCollectionTime, String displayname, String type, 
                                    ArrayList attrs, AMThresholdApplier apply) {
        if (isRateNotAvailable(attributeID, valueForValidation)) {
            return;
        }
        try {
            if (attrs.contains(String.valueOf(attributeID))) {
                apply.applyThreshold(resourceID, attributeID, 
                        (long) valueForValidation, valueForValidation, dataCollectionTime, displayname, type);
            }
        } catch (Exception e) {
            AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::aplthreshold()::", e);
        }
    }

    /**
     * Collects the IDs of the intermediate parents that own children of resType, then deletes
     * those children's alerts. For availability databases the IDs come from DBQueryUtil by way of
     * MSSQL-AvailabilityReplica.
     */
    public static void deleteAlertsforChildResource(int parentID, String resType, List<String> attributesList) {
        Vector<String> parentIDsList = new Vector<String>();
        if ("MSSQL-AvailabilityDataBase".equals(resType)) {
            parentIDsList.addAll(DBQueryUtil.getThirdLevelMOResourceIDs(parentID, "MSSQL-AvailabilityReplica"));
        } else {
            // PCM1 maps parentID to a middle resource and PCM2 maps that middle resource to a
            // child whose type is resType. For a chain G → P → C, the query returns the P IDs.
            String query = "SELECT PCM2.PARENTID FROM AM_PARENTCHILDMAPPER PCM1 INNER JOIN AM_PARENTCHILDMAPPER PCM2 " +
                    "ON PCM1.CHILDID = PCM2.PARENTID INNER JOIN AM_ManagedObject MO ON PCM2.CHILDID = MO.RESOURCEID " +
                    "WHERE PCM1.PARENTID=" + parentID + " and MO.TYPE='" + resType + "'";
            parentIDsList.addAll(DBQueryUtil.getVectorResponseForQuery(query));
        }
        deleteAlertsForResource(parentIDsList, resType, attributesList);
    }

    /**
     * Deletes alerts for every distinct entity raised on children of the given parents that have
     * type resType. A non-empty attributesList narrows this to those alert categories. An empty
     * parent list returns before any query, because an IN list with no items cannot be built. A
     * non-numeric ID is caught and logged, and nothing is deleted.
     */
    public static void deleteAlertsForResource(Vector<String> parentIDs, String resType, List<String> attributesList) {

            ResultSet rs = null;
            String query = null;
            PreparedStatement ps = null;
            // One running index covers every bind, so the type, then the parent IDs, then the
            // categories must follow the placeholder order in the query.
            int psIdx = 1;
        try {
            if(parentIDs.isEmpty()){
            	return;
            }
            // With an empty attributes list there is no CATEGORY filter, so all alerts of the
            // matching children are removed.
            if (!attributesList.isEmpty()) {
                query = "SELECT distinct ENTITY FROM AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO ON MO.RESOURCEID=PCM.CHILDID inner join Alert a on a.SOURCE=PCM.CHILDID " +
                        " WHERE MO.TYPE=? and PCM.PARENTID " + DBQueryUtil.getInPreparedStmt(parentIDs.size()) + " and a.CATEGORY " + DBQueryUtil.getInPreparedStmt(attributesList.size());
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(psIdx++, resType);
                for (int i = 0; i < parentIDs.size(); i++) {
                    ps.setLong(psIdx++, Long.parseLong(parentIDs.get(i)));
                }
                for (int i = 0; i < attributesList.size(); i++) {
                    ps.setString(psIdx++, attributesList.get(i));
                }
            } else {
                query = "SELECT distinct ENTITY FROM AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO ON MO.RESOURCEID=PCM.CHILDID inner join Alert a on a.SOURCE=PCM.CHILDID where MO.TYPE=? and PCM.PARENTID " + DBQueryUtil.getInPreparedStmt(parentIDs.size());
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(psIdx++, resType);
                for (int i = 0; i < parentIDs.size(); i++) {
                    ps.setLong(psIdx++, Long.parseLong(parentIDs.get(i)));
                }
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                FaultUtil.deleteAlertsForEntity(rs.getString("ENTITY"));
            }
        } catch(Exception e) {
            AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::deleteAlertsForResource()::", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }


    /**
     * Returns the latest general, cache and response-time values for a server as strings. Any key
     * not filled keeps "-".
     */
    public Properties getPerformance(int resid) {
        long maxtime = 0;
        Properties p = new Properties();
        ResultSet rs = null;
        ResultSet rs2 = null;

        p.setProperty("CONNECTIONTIME", "-");
        p.setProperty("CONNECTIONS", "-");
        p.setProperty("LOGINSPERMIN", "-");
        p.setProperty("LOGOUTSPERMIN", "-");
        p.setProperty("CACHEHITRATIO", "-");
        p.setProperty("CACHECOUNT", "-");
        p.setProperty("CACHEPAGES", "-");
        p.setProperty("CACHEUSEDPERMIN", "-");
        String maxtimequery = "select max(COLLECTIONTIME) from AM_MSSQLGENERALDETAILS where RESOURCEID=" + resid;
        try {
            rs2 = AMConnectionPool.executeQueryStmt(maxtimequery);
            if (rs2.next()) {
                maxtime = rs2.getLong(1);
            }
            // MAX over no rows is SQL NULL, and getLong then returns 0, so a server with no data
            // returns the "-" defaults.
            if (maxtime == 0) {
                return p;
            }
            // The outer joins keep the general row even when the cache or response-time row for
            // that time is missing. Those columns then read as SQL NULL, which getLong and
            // getDouble turn into "0" or "0.0" rather than "-".
            String dataquery = "select  AM_MSSQLGENERALDETAILS.CONNECTIONS , AM_MSSQLGENERALDETAILS.LOGINSPERMIN , AM_MSSQLGENERALDETAILS.LOGOUTSPERMIN  , AM_MSSQLCACHEDETAILS.CACHEHITRATIO , AM_MSSQLCACHEDETAILS.CACHECOUNT , AM_MSSQLCACHEDETAILS.CACHEPAGES , AM_MSSQLCACHEDETAILS.CACHEUSEDPERMIN  , AM_ManagedObjectData.RESPONSETIME  from  AM_MSSQLGENERALDETAILS left outer join AM_MSSQLCACHEDETAILS on AM_MSSQLCACHEDETAILS.RESOURCEID=AM_MSSQLGENERALDETAILS.RESOURCEID and AM_MSSQLCACHEDETAILS.COLLECTIONTIME=AM_MSSQLGENERALDETAILS.COLLECTIONTIME left outer join AM_ManagedObjectData on AM_ManagedObjectData.RESID=AM_MSSQLGENERALDETAILS.RESOURCEID and AM_ManagedObjectData.COLLECTIONTIME=AM_MSSQLGENERALDETAILS.COLLECTIONTIME where AM_MSSQLGENERALDETAILS.RESOURCEID=" + resid + " and AM_MSSQLGENERALDETAILS.COLLECTIONTIME=" + maxtime;
            rs = AMConnectionPool.executeQueryStmt(dataquery);

            // Only the first row is read.
            if (rs.next()) {
                p.setProperty("CONNECTIONTIME", String.valueOf(rs.getLong("RESPONSETIME")));
                p.setProperty("CONNECTIONS", String.valueOf(rs.getLong("CONNECTIONS")));
                p.setProperty("LOGINSPERMIN", String.valueOf(rs.getDouble("LOGINSPERMIN")));
                p.setProperty("LOGOUTSPERMIN", String.valueOf(rs.getDouble("LOGOUTSPERMIN")));
                p.setProperty("CACHEHITRATIO", String.valueOf(rs.getDouble("CACHEHITRATIO")));
                p.setProperty("CACHECOUNT", String.valueOf(rs.getLong("CACHECOUNT")));
                p.setProperty("CACHEPAGES", String.valueOf(rs.getLong("CACHEPAGES")));
                p.setProperty("CACHEUSEDPERMIN", String.valueOf(rs.getDouble("CACHEUSEDPERMIN")));

            }
        } catch (Exception e) {
            AMLog.logMsSQLMonitorError("MSSQL[" + resid + "]::getPerformance(): Problem in fetching the data for Performance", e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closeResultSet(rs2);
        }

        return p;
    }

	/**
	 * Returns value unchanged when it matches SQL_DISTRIBUTIONDBNAME_REGEX; otherwise, or on an
	 * exception, it logs the value and returns null. For example, "distribution_1" passes and
	 * "dist db" does not.
	 */
	public static String matchSQLDistributionDBNamePattern(String value) {
		try {
			boolean isMatch = SecurityUtil.isValidPattern(value,SQL_DISTRIBUTIONDBNAME_REGEX);
			if (isMatch) {
				return value;
			}
		} catch (Exception e) {
			AMLog.logMsSQLMonitorError("MSSQL::MSSQLServerUtil::matchSQLDistributionDBNamePattern()::", e);
		}
		AMLog.logMsSQLMonitorDebug("MSSQLServerUtil.matchSQLDistributionDBNamePattern Not Matches! : Value:[" + value + "], Regex:[" + SQL_DISTRIBUTIONDBNAME_REGEX + "]");
		return null;
	}
	
	/**
	 * Chooses between applying 0 with a status message to attribute 3151 and applying a plain
	 * value, then runs RCA on 3150 for the database in both cases.
	 */
	public static void applyThresholdforDatabseAvailbility(int dbid, int dcEnabled, String databaseStatus, String dbname, long collectionTime, boolean isSQLServerUp) {
		AMThresholdApplier apply = new AMThresholdApplier();
		Boolean applythesholdForDBAvailability = DBUtil.getGlobalConfigValueasBoolean("am.mssql.disable.databaseavailability.alert");
		Boolean markDatabasesDownWhenDBServerDown = DBUtil.getGlobalConfigValueasBoolean("markDatabasesDownWhenDBServerDown");
		boolean applyThreshold = false;
		// When am.mssql.disable.databaseavailability.alert is true, applyThreshold stays false and
		// the plain-value branch below runs.
		if (!applythesholdForDBAvailability) {
			// The first case needs the server down, markDatabasesDownWhenDBServerDown true and
			// dcEnabled not 2. Otherwise a status of OFFLINE or SUSPECT, in any case, with
			// dcEnabled not 2 also applies. A down server with the flag false still reaches the
			// status check.
			if (!isSQLServerUp && markDatabasesDownWhenDBServerDown && dcEnabled != 2) {
				applyThreshold = true;
			} else if (dcEnabled != 2 && (("OFFLINE".equalsIgnoreCase(databaseStatus) || "SUSPECT".equalsIgnoreCase(databaseStatus)))) {
				applyThreshold = true;
			}
		}
		// With the server up, the status is wrapped in a localized message that includes the
		// database name; when it is down, the raw status is used.
		databaseStatus = isSQLServerUp ? FormatUtil.getString("am.webclient.mssql.dbdetails.dbstatus.update.message", new String[]{dbname, databaseStatus}) : databaseStatus;
		if (applyThreshold) {
			apply.applyThreshold(dbid, 3151, 0L, collectionTime, databaseStatus);
			new AMRCAnalyser().applyRCA(dbid, 3150, collectionTime);
		} else {
			// The value is 1, or -1 when dcEnabled is 2.
			int clearValue = 1;
			if(dcEnabled == 2){
				clearValue = -1;
			}
			apply.applyThreshold(dbid, 3151, clearValue, collectionTime);
			new AMRCAnalyser().applyRCA(dbid, 3150, collectionTime);
		}
	}
	
	
	/**
	 * Works out how large a data file can grow and writes four formatted strings to the map: space
	 * left, total reachable size, used percent and available percent. When no capacity can be
	 * found, it writes Integer -1 for all four instead.
	 */
	public static void getDataDbGrowthDetails(double maxSize, boolean isGrowthEnabled, long availableDiskSpace, long totalDiskSpace, double totalFileSize, double currentFileSize, HashMap<String, Comparable> datafileDetailsMap, String dataFileName)
	{
		DecimalFormat df = null;
		try
		{
			df = MSSQLUtil.setDecimalFormat();
			AMLog.logMsSQLMonitorInfo("MSSQLServerUtil : getDbGrowthDetails checking maxSize dbId "+ dataFileName+"availableDiskSpace "+availableDiskSpace+" totalDiskSpace "+totalDiskSpace);
			double availableDbSpace = 0;
			double totalDbSpace = 0;
			// Only computed when growth is enabled and the disk total is positive; otherwise
			// totalDbSpace stays 0.
			if(isGrowthEnabled && totalDiskSpace > 0)
			{				
				// Unlimited growth: capacity is the allocated size plus free disk. For example,
				// with total 100, current 60 and free 400, available is 440, total is 500, used is
				// 12% and available is 88%.
				if(maxSize == -1) //unlimited
				{
					availableDbSpace = availableDiskSpace + (totalFileSize - currentFileSize);
					totalDbSpace = totalFileSize + availableDiskSpace;
				}
				else if( maxSize >= totalFileSize &&  ( (maxSize - totalFileSize) < availableDiskSpace ) ) //maxsize is greater or equal to the totalfilesize
				{
					availableDbSpace = maxSize - currentFileSize;
					totalDbSpace = maxSize;
				}
				else if (( maxSize - totalFileSize) > availableDiskSpace )
				{
					availableDbSpace = availableDiskSpace + (totalFileSize - currentFileSize);
					totalDbSpace = totalFileSize + availableDiskSpace;
				}	
			}
			// Both percentages share totalDbSpace as the denominator, and in each branch they add
			// up to 100.
			if(totalDbSpace > 0)
			{
				double used  =  ((currentFileSize/totalDbSpace))*100;
				double available = (availableDbSpace/totalDbSpace ) * 100;
				datafileDetailsMap.put("availableDbSpace", df.format(availableDbSpace));
				datafileDetailsMap.put("totalDbSpace", df.format(totalDbSpace));
				datafileDetailsMap.put("dbDiskUsed", df.format(used));
				datafileDetailsMap.put("dbDiskAvailable", df.format(available));				
			}
			else
			{
				// Stored as Integer -1, not a formatted string, so readers must handle both value
				// types.
				datafileDetailsMap.put("availableDbSpace",-1);
				datafileDetailsMap.put("totalDbSpace", -1);
				datafileDetailsMap.put("dbDiskUsed", -1);
				datafileDetailsMap.put("dbDiskAvailable", -1);	
			}
			AMLog.logMsSQLMonitorInfo("MSSQLServerUtil : getDataDbGrowthDetails checking dbId"+ dataFileName+" maxSize "+ maxSize+" isGrowthEnabled "+isGrowthEnabled+" availableDiskSpace "+availableDiskSpace+" totalDiskSpace "+totalDiskSpace+" totalFileSize "+ totalFileSize + " currentFileSize "+currentFileSize+" used "+datafileDetailsMap.get("dbDiskUsed")+" available "+datafileDetailsMap.get("dbDiskAvailable"));
		}catch(Exception e)
		{
			e.getStackTrace();
			AMLog.logMsSQLMonitorDebug("MSSQLServerUtil : getDbGrowthDetails Exception details "+e.getMessage());
		}
	}
	/**
	 * Same calculation as the data-file version but without an unlimited branch. A maxSize of -1
	 * makes fileRemainingSpace negative, so with non-negative free disk neither branch matches and
	 * the -1 values are stored.
	 */
	public static void getLogDbGrowthDetails(double maxSize, boolean isGrowthEnabled, long availableDiskSpace, long totalDiskSpace, double totalFileSize, double currentFileSize, HashMap<String, Comparable> datafileDetailsMap, String logFileName)
	{
		DecimalFormat df = null;
		try
		{
			df = MSSQLUtil.setDecimalFormat();
			AMLog.logMsSQLMonitorInfo("MSSQLServerUtil : getDbGrowthDetails checking maxSize log filename  "+ logFileName+" availableDiskSpace "+availableDiskSpace+" totalDiskSpace "+totalDiskSpace);
			double availableDbSpace = 0;
			double totalDbSpace = 0;
			// The cast truncates. For example, 250.9 - 100 gives 150.
			long fileRemainingSpace = (long) (maxSize - totalFileSize);
			
			if(isGrowthEnabled && totalDiskSpace > 0)
			{				
				if(maxSize >= totalFileSize &&  ( (maxSize - totalFileSize) < availableDiskSpace ) ) //maxsize is greater or equal to the totalfilesize
				{
					availableDbSpace = maxSize - currentFileSize;
					totalDbSpace = maxSize;
				}
				else if( fileRemainingSpace > availableDiskSpace )
				{
					availableDbSpace = availableDiskSpace + (totalFileSize - currentFileSize);
					totalDbSpace = totalFileSize + availableDiskSpace;
				}	
			}
			if(totalDbSpace > 0)
			{
				double used  =  ((currentFileSize/totalDbSpace))*100;
				double available = (availableDbSpace/totalDbSpace ) * 100;
				datafileDetailsMap.put("availableDbSpace", df.format(availableDbSpace));
				datafileDetailsMap.put("totalDbSpace", df.format(totalDbSpace));
				datafileDetailsMap.put("dbDiskUsed", df.format(used));
				datafileDetailsMap.put("dbDiskAvailable", df.format(available));				
			}
			else
			{
				datafileDetailsMap.put("availableDbSpace",-1);
				datafileDetailsMap.put("totalDbSpace", -1);
				datafileDetailsMap.put("dbDiskUsed", -1);
				datafileDetailsMap.put("dbDiskAvailable", -1);	
			}
			AMLog.logMsSQLMonitorInfo("MSSQLServerUtil : getDataDbGrowthDetails checking log filename "+ logFileName+" maxSize "+ maxSize+" isGrowthEnabled "+isGrowthEnabled+" availableDiskSpace "+availableDiskSpace+" totalDiskSpace "+totalDiskSpace+" totalFileSize "+ totalFileSize + " currentFileSize "+currentFileSize+" used "+datafileDetailsMap.get("dbDiskUsed")+" available "+datafileDetailsMap.get("dbDiskAvailable"));
		}catch(Exception e)
		{
			e.getStackTrace();
			AMLog.logMsSQLMonitorDebug("MSSQLServerUtil :  getDbGrowthDetails Exception details "+e.getMessage());
		}
	}
	/**
	 * Resolves the resource ID for a database file and updates databaseFilesInAPM in place. The
	 * cache maps "database#name" keys to ID strings under two forms, the path-based name and the
	 * logical name plus extension. Returns fileID as an Integer and the fileName that was used.
	 */
	public static HashMap checkAndInsertDataFileORLogFileMO(Hashtable databaseFilesInAPM, String databaseName, String fileNameFromPath,
			                          String logicalFileName, ArrayList dataFilesInSQLServer, int dbID, String dataType)
	{
		int fileID = -1;
		String fileName = fileNameFromPath; 
		// ".mdf" unless dataType equals LOG_FILE, ignoring case, which gives ".ldf".
		String fileNameExtension = ".mdf";
		HashMap fileDetails = new HashMap();
		
		if(dataType.equalsIgnoreCase(MSSQLServerUtil.LOG_FILE))
		{
			fileNameExtension = ".ldf";
		}
		
		// For example, database "sales", path name "s1.mdf" and logical name "sales_data" give
		// "sales#s1.mdf" and "sales#sales_data.mdf".
		String fileResNameWithPathname  = databaseName+"#"+fileNameFromPath;
		String fileResNameWithlogicalName  = databaseName+"#"+logicalFileName+fileNameExtension;
		
		// Neither form is known, so the object is found or created under the path key and its ID
		// is cached under that key.
		if (( !databaseFilesInAPM.containsKey(fileResNameWithPathname) ) && ( !databaseFilesInAPM.containsKey(fileResNameWithlogicalName) ))
		{
			fileID = CheckandinsertAMMO(fileResNameWithPathname, dataType, fileNameFromPath, dbID);
			databaseFilesInAPM.put(fileResNameWithPathname, String.valueOf(fileID));
		}
		else if( databaseFilesInAPM.containsKey(fileResNameWithlogicalName) )							    	
		{
		    // The cached string is parsed here with no catch, so a non-numeric value throws out of
		    // this method.
		    fileID = Integer.valueOf((String)databaseFilesInAPM.get(fileResNameWithlogicalName));
		    fileName = logicalFileName+fileNameExtension;
		}
		else if(databaseFilesInAPM.containsKey(fileResNameWithPathname))
		{	
			// When the path key is not in dataFilesInSQLServer, the cached ID is reused. Otherwise
			// the file is found or created under the logical key, cached, and reported by its
			// logical name.
			if(!dataFilesInSQLServer.contains(fileResNameWithPathname))
			{
				fileID = Integer.valueOf((String)databaseFilesInAPM.get(fileResNameWithPathname));				
			}
			else
			{
				fileID = CheckandinsertAMMO(fileResNameWithlogicalName, dataType, logicalFileName+fileNameExtension, dbID);
				databaseFilesInAPM.put(fileResNameWithlogicalName, String.valueOf(fileID));
				fileName = logicalFileName+fileNameExtension;
			}
		}
		
		// fileID is -1 when CheckandinsertAMMO could not resolve an ID.
		fileDetails.put("fileID", fileID);
		fileDetails.put("fileName", fileName);		
		
		return fileDetails;
	}
      
}
