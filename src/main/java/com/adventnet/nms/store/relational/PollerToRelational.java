/*
 * Stores poller objects and time-series poll results in a relational database through a
 * PollToRelationalAPI, and reads scheduled items and stored results back. The constructor creates
 * the stats tables for the current date and registers each SQL statement under an id. It also
 * tries to build one RelationalObject for each class of the "polldb" module. Later calls fetch a
 * pooled statement wrapper by that id, bind it, execute it and return it in a finally block.
 * Scheduling works on the TIMEVAL column: rows in a time window are read, then their TIMEVAL is
 * pushed forward so the next window skips them. Stats table names are a base name plus the
 * currentdate suffix, which createTableResetPreparedStatement sets and saveData reads; keys of
 * non-PolledData objects are kept in memory and in the ObjectTypes table so getObject can find
 * their class.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.Collector;
import com.adventnet.nms.poll.CommonMgrInterface;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.Poller;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 *  This class is to store the Polleddata objects and the statsdata
 *  and some other objects in the database.
 */

public class PollerToRelational implements CommonMgrInterface {

	/**
	 * Gateway for all database work here: statement pooling, queries and updates, plus the relapi
	 * handle given to the relational objects and the key map.
	 */
	public PollToRelationalAPI commonRel = null;
	/**
	 * Default table pattern, where '%' marks the place of the date suffix; getData with a date
	 * range overwrites it with the caller's table name on every call.
	 */
	String statsDataTableName = "STATSDATA%";
	private long pdCount = 0;
        /**
         * Lock object for getScheduledObjects, so the window select, the TIMEVAL shift and the
         * grouping run as one unit for each instance.
         */
        private Integer syncInt = new Integer(1);
	/**
	 * Wrapped around every column alias in the SQL built here, including the statements prepared
	 * once in the constructor, so changing it changes the quoting of all of them.
	 */
	private static String quot = "";
	/**
	 * Maps a tab-separated object key to its short class name; addObject and deleteObject keep it
	 * in step with the ObjectTypes table.
	 */
	NameToClassName objectType;
	
	/**
	 * Date suffix of the current stats tables: month, day and year joined by underscores, with no
	 * leading zeros.
	 */
	private String currentdate = null;

	// Prepared statememt
	private static int idForPreparedStatementForLastValueUpdate;
	/**
	 * Ids of the statements prepared in the constructor; being static, they are shared by every
	 * instance, and each new instance overwrites them with its own ids.
	 */
	private static int idForUpdateLastScheduledTimeSmt;
	private static int idForTimevalUpdate;
	private static int idForPreparedStatementForMinRange;
	private static int idForPreparedStatementForMin;
	private static int idForStatementForTimeValRev;
	private static int idForPreparedStatementForStatus;
	private static int idForPsForUpdatingPDTimeVal;
	private static int idForPreparedStatementForAddKey;
	private static int idForPreparedStatementForDeleteKey;

	/**
	 * Looked up by table name to get the create text, after its first '>', for '%' tables that are
	 * neither s_ nor l_ tables.
	 */
	private Hashtable createSchemas = new Hashtable();
	/**
	 * Stats table names from the poll manager; entries 0 and 1 are taken to be STATSDATA% and
	 * STRINGDATA%, and later names may carry an s_ (string data) or l_ (numeric data) prefix.
	 */
	private static Vector alltablesvect;
	/**
	 * Set when a create statement fails, which is logged as a warm start of the server.
	 */
	private boolean tableAlreadyExists = false;
	/**
	 * Database name from commonRel; getMinElement and formProperties compare it with TIMESTEN and
	 * Oracle.
	 */
	private String database = null;

	// default number of days upto which we keep the data
	static int noOfDays = 7;

	/**
	 * TIMEVAL of the last PolledData built by the latest getScheduledObjects call; the rows come
	 * ordered by TIMEVAL, so this is the largest value among the rows kept.
	 */
	private long lastPdTime = 0;

	/**
	 * Static value, so all instances share one retention setting.
	 */
	public int getCleanOldLogsNumberOfDays() {
		return noOfDays;
	}

	/**
	 * A value of zero or less is ignored and the previous count is kept.
	 */
	public void setCleanOldLogsNumberOfDays(int days) {
		if (days > 0) {
			noOfDays = days;
		}
	}

	/**
	 * Short class name to its initialised RelationalObject; add, get, update and delete all
	 * dispatch through this table.
	 */
	Hashtable relobjects = new Hashtable(15);
	/**
	 * Short class name to full class name, which getObject needs to create an empty instance by
	 * reflection.
	 */
	Hashtable fullClassNames = new Hashtable(15);

	/**
	 * Order matters: commonRel must exist before the table names are read, and alltablesvect must
	 * be loaded before createStatsDataTable loops over it. createStatsDataTable still runs when
	 * the try block fails, because its own errors are only logged.
	 */
	public PollerToRelational() {
		try {
			commonRel = new PollToRelationalAPI(true);
			database = commonRel.getDatabaseName();
			alltablesvect = getStatsTableNames();
                        // Prepare the helper for storing the complex nested object keys
                        objectType = new NameToClassName("DBPOLL",null);
		} catch (Exception e) {

			// The error is logged, not rethrown, so construction carries on without the table
			// names or the key map.
			NmsLogMgr.POLLERR.fail("Exception getting the name of the stats tables", e);
		}

		// Creates today's tables and sets currentdate before any saveData call can build a table
		// name.
		createStatsDataTable();

		// idForPreparedStatementForAddKey
		StringBuffer qBuff = new StringBuffer();
		// Binds two values, the key and the class name; NameToClassName.storeKey fills them.
		qBuff.append("insert into ").append("ObjectTypes values (?,?)");
		String q = qBuff.toString();
		idForPreparedStatementForAddKey = commonRel.getPreparedStatementID(q);

		// Delete from the object keys table
		qBuff = new StringBuffer();
		// Removes one key row, matched on the objkey column alias.
		qBuff.append("delete from ").append("ObjectTypes").append(" where (")
				.append(quot).append(RelationalUtil.getAlias("objkey")).append(
						quot).append(" = ").append("? ").append(")");

		q = qBuff.toString();
		idForPreparedStatementForDeleteKey = commonRel.getPreparedStatementID(q);

		// updating the snmp attributes for the fetched object in the run time
		qBuff = new StringBuffer();
		// Eleven placeholders: seven values to set, then name, agent, oid and ownerName to pick
		// the row; updateLastValues binds them in exactly this order.
		qBuff.append("update ").append("PolledData").append(" set ").append(quot)
				.append(RelationalUtil.getAlias("lastCounterValue")).append(
						quot).append(" = ").append("?").append(" , ").append(quot).append(
						RelationalUtil.getAlias("lastTimeValue")).append(quot)
				.append(" = ").append("?").append(" , ").append(quot).append(
						RelationalUtil.getAlias("statsDataTableName")).append(quot).append(" = ").append(
						"?, ").append(quot).append(RelationalUtil.getAlias("numericType")).append(
						quot).append(" = ").append("?").append(" , ").append(quot)
				.append(RelationalUtil.getAlias("failureCount")).append(quot).append(" = ")
				.append("?").append(" , ").append(quot).append(
						RelationalUtil.getAlias("previousSeverity")).append(quot).append(" = ").append(
						"?").append(" , ").append(quot).append(
						RelationalUtil.getAlias("currentSaveCount")).append(quot).append(" = ").append(
						"? ").append(" where (").append(quot).append(
						RelationalUtil.getAlias("name")).append(quot).append(
						"=").append(" ?").append(" AND ").append(quot).append(
						RelationalUtil.getAlias("agent")).append(quot).append(
						"=").append(" ?").append(" AND ").append(quot).append(
						RelationalUtil.getAlias("oid")).append(quot).append(
						"=").append(" ?").append(" AND ").append(quot).append(
						RelationalUtil.getAlias("ownerName")).append(quot).append(
						"=").append(" ?").append(")");
		q = qBuff.toString();
		idForPreparedStatementForLastValueUpdate = commonRel
				.getPreparedStatementID(q);

		// updating the time value of all the polled data
		qBuff = new StringBuffer();
		// Moves the TIMEVAL of active rows in the window (?, ?] to TIMEVAL + lag + period*1000,
		// with period in seconds. Example: TIMEVAL 10000, lag 200 and period 60 give 10000 + 200 +
		// 60000 = 70200.
		qBuff.append("update ").append("PolledData").append(" set ").append(quot)
				.append(RelationalUtil.getAlias("timeVal")).append(quot).append(
						" = (").append(quot).append(RelationalUtil.getAlias("timeVal")).append(quot)
				.append(" + ").append("?").append(" + ").append(quot).append(
						RelationalUtil.getAlias("period")).append(quot).append("*1000) where (TIMEVAL>?")
				.append(" AND TIMEVAL<=?").append(") AND ").append(quot).append(
						RelationalUtil.getAlias("active")).append(quot).append(
						"='true'");
		q = qBuff.toString();
		idForTimevalUpdate = commonRel.getPreparedStatementID(q);

		// to get the minimum value of th time in the db
		qBuff = new StringBuffer();
		// Smallest TIMEVAL later than the bound time among active rows; getMinElement reads it.
		qBuff.append("select min(TIMEVAL) from PolledData where (TIMEVAL>?)")
				.append(" AND ").append(quot).append(
						RelationalUtil.getAlias("active")).append(quot).append(
						"='true'");
		q = qBuff.toString();
		idForPreparedStatementForMin = commonRel.getPreparedStatementID(q);

		// to get the polled datas within the range of time
		qBuff = new StringBuffer();
		// Active rows in the same (?, ?] window that the shift above uses, in TIMEVAL order, so
		// getScheduledObjects reads exactly the rows it then moves.
		qBuff.append(
				"select * from PolledData where (TIMEVAL>? AND TIMEVAL<=?")
				.append(") AND ").append(quot).append(
						RelationalUtil.getAlias("active")).append(quot).append(
						"='true' order by TIMEVAL");
		q = qBuff.toString();
		idForPreparedStatementForMinRange = commonRel.getPreparedStatementID(q);

		// to update the time value
		qBuff = new StringBuffer();
		// Has no where clause, so reduceTimeVal shifts every row, active or not.
		qBuff.append("update ").append("PolledData").append(" set ").append(quot)
				.append(RelationalUtil.getAlias("timeVal")).append(quot).append(
						" = ").append(quot).append(RelationalUtil.getAlias("timeVal")).append(quot)
				.append(" - ").append("? ");
		q = qBuff.toString();
		idForStatementForTimeValRev = commonRel.getPreparedStatementID(q);

		// Sets active, timeVal and dnsName for the row that matches the four-part key;
		// updateStatus binds it.
		qBuff = new StringBuffer();
		qBuff.append("update ").append("PolledData").append(" set ").append(quot)
				.append(RelationalUtil.getAlias("active")).append(quot).append(" = ").append("?").append(
						" , ").append(quot).append(RelationalUtil.getAlias("timeVal")).append(quot)
				.append(" = ").append("?").append(", ").append(quot).append(
						RelationalUtil.getAlias("dnsName")).append(quot).append(
						" = ").append("?").append(" where ( ").append(quot).append(
						RelationalUtil.getAlias("name")).append(quot).append(
						"=").append(" ?").append(" AND ").append(quot).append(
						RelationalUtil.getAlias("agent")).append(quot).append(
						"=").append(" ?").append(" AND ").append(quot).append(
						RelationalUtil.getAlias("oid")).append(quot).append(
						"=").append(" ?").append(" AND ").append(quot).append(
						RelationalUtil.getAlias("ownerName")).append(quot).append(
						"=").append(" ?").append(")");
		q = qBuff.toString();
		idForPreparedStatementForStatus = commonRel.getPreparedStatementID(q);

		// Sets only timeVal for the row that matches the four-part key; updateTimeValForPd binds
		// it.
		qBuff = new StringBuffer();
		qBuff.append("update ").append("PolledData").append(" set ").append(quot)
				.append(RelationalUtil.getAlias("timeVal")).append(quot).append(
						" = ").append("?").append(" ").append(" where (")
				.append(quot).append(RelationalUtil.getAlias("name")).append(quot)
				.append("=").append(" ?").append(" AND ").append(quot).append(
						RelationalUtil.getAlias("agent")).append(quot).append(
						"=").append(" ?").append(" AND ").append(quot).append(
						RelationalUtil.getAlias("oid")).append(quot).append(
						"=").append(" ?").append(" AND ").append(quot).append(
						RelationalUtil.getAlias("ownerName")).append(quot).append(
						"=").append(" ?").append(")");
		q = qBuff.toString();
		idForPsForUpdatingPDTimeVal = commonRel.getPreparedStatementID(q);
		// Each class name goes through initForClass; if the list is null, the lookup tables stay
		// empty and add, update and delete throw a not-found exception.
		Vector relClasses = RelationalUtil.getClassnamesBelongingToModule("polldb");
		// Initialize all the RelationalObject classes and put them in
		// a lookup table for a quick access
		// also put the full class names in another table for anti lookup.
		if (relClasses != null) {
			for (int c = 0; c < relClasses.size(); c++) {
				// Get Relational Object name
				String className = (String) relClasses.elementAt(c);
				initForClass(className);
			}
		}

	}

	// doubles the single quotes so that the value can be put in a quoted SQL literal
	private static String escapeQuotes(String value) {
		// Null passes through, and the calling StringBuffer then appends it as the text "null".
		if (value == null) {
			return null;
		}
		// Example: it's becomes it''s, which a quoted SQL literal reads back as it's.
		return value.replace("'", "''");
	}

	// store
	public void saveData(long time, String val, long pid, String inst,
			String stm, String insertStmtStringSuffix)
			throws NmsStorageException {


		// the table name is split here
		if (stm.indexOf('%') > -1) {
			// The '%' is taken to be the last character: it is dropped and the current date suffix
			// is put in its place, so STATSDATA% becomes STATSDATA followed by currentdate.
			stm = stm.substring(0, stm.length() - 1);
			stm = stm + currentdate;
		}
		StringBuffer insertStatement = new StringBuffer();
		// When a suffix is given, the text after its first '>' follows the table name; with no
		// '>', indexOf returns -1, so the whole suffix is appended.
		if (insertStmtStringSuffix != null) {
			// append the "into" at the start of the suffix for the insert
			// statement
			String suffix = insertStmtStringSuffix.substring(insertStmtStringSuffix
					.indexOf('>') + 1);
			insertStatement.append("insert into ").append(stm).append(suffix);
		} else {
			insertStatement.append("insert into ").append(stm).append(" ");

			// The id and the time go in as bare numbers, while the instance and the value are
			// quoted, with inner quotes doubled.
			String dataPart = new StringBuffer().append("(POLLID,INSTANCE,TTIME,VALUE) values(").append(
					pid).append(",'").append(escapeQuotes(inst)).append("',").append(time).append(
					",'").append(escapeQuotes(val)).append("'").append(")").toString();
			insertStatement.append(dataPart);
		}

		// inserts the values into the database
		try {
			// Any failure of the insert, including a missing table, reaches the caller as
			// NmsStorageException.
			commonRel.executeUpdateStmt(insertStatement.toString());
		} catch (Exception e) {
			throw new NmsStorageException(e.getMessage(), e);
		}
	}

	// store
	public void saveData(long time, long val, long pid, String inst,
			String stm, String insertStmtStringSuffix)
			throws NmsStorageException {

		// the table name is split here
		if (stm.indexOf('%') > -1) {
			// Same '%' rule as the string overload: the last character is swapped for currentdate.
			stm = stm.substring(0, stm.length() - 1);
			stm = stm + currentdate;
		}
		StringBuffer insertStatement = new StringBuffer();
		if (insertStmtStringSuffix != null) {
			// append the "into" at the start of the suffix for the insert
			// statement
			String suffix = insertStmtStringSuffix.substring(insertStmtStringSuffix
					.indexOf('>') + 1);
			insertStatement.append("insert into ").append(stm).append(suffix);
		} else {
			insertStatement.append("insert into ").append(stm).append(" ");
			// The numeric form writes column VAL, not VALUE, and puts the value in unquoted.
			String dataPart = new StringBuffer().append("(POLLID,INSTANCE,TTIME,VAL) values(").append(
					pid).append(",'").append(escapeQuotes(inst)).append("',").append(time).append(
					",").append(val).append(")").toString();
			insertStatement.append(dataPart);
		}

		// inserts the values into the database
		try {
			commonRel.executeUpdateStmt(insertStatement.toString());
		} catch (Exception e) {
			throw new NmsStorageException(e.getMessage(), e);
		}
	}

	/* It gives the list of all the objects which are to be polled now */
	public Vector getScheduledObjects(long time, int pollingInterval, int flag)
			throws NmsStorageException, UserTransactionException {
		PreparedStatementWrapper psWrapper = null;
		ResultSet rs = null;
		try {
			// A failure to get the statement becomes UserTransactionException before any lock is
			// taken.
			psWrapper = commonRel.fetchPreparedStatement(idForPreparedStatementForMinRange);
		} catch (TransactionException ex) {
			System.err.println(ex);
			ex.printStackTrace();
			throw new UserTransactionException(ex.getMessage(), ex);
		}
		PreparedStatement ps = psWrapper.getPreparedStatement();
		Vector result = null;

		// The lock covers the select and the TIMEVAL shift, so two callers on the same instance
		// cannot both read one window before it is moved. reduceTimeVal and getData lock the
		// instance itself, not this object.
		synchronized (syncInt)
		{
			if (ps != null) {
				try {
					ps.setLong(1, time);
					// The window is (time, time + pollingInterval]; for example, time 1000 and
					// interval 500 select rows with 1000 < TIMEVAL <= 1500.
					ps.setLong(2, time + pollingInterval);
					rs = commonRel.executeQuery(ps);
					result = formProperties(rs);
				} catch (SQLException se) {
					throw new NmsStorageException(se.getMessage(), se);
				} finally {
					// The result set is closed and the statement returned before
					// updateTimeValForPDs takes a second pooled statement.
					close(rs);
					commonRel.returnPreparedStatement(psWrapper);
				}
				// Runs only after a successful read; if formProperties throws, the exception
				// leaves before this line and no row is moved.
				updateTimeValForPDs(time, pollingInterval);
			}
			// formProperties returns null when the window has no rows.
			if (result == null) {
				return new Vector();
			}

			Vector pollableArray = new Vector();
			Hashtable agentPollPeriodMap = new Hashtable();

			for (int i = 0; i < result.size(); i++) {
				Properties pollprops = (Properties) result.elementAt(i);
				// Rows without a name, agent or oid produce no PolledData.
				if (pollprops != null && pollprops.getProperty("name") != null) {
					if (pollprops.getProperty("agent") != null) {
						if (pollprops.getProperty("oid") != null) {
							PolledData pd = new PolledData();
							pd.setName(pollprops.getProperty("name"));
							pd.setAgent(pollprops.getProperty("agent"));
							pd.setOid(pollprops.getProperty("oid"));
							if (pollprops.getProperty("ownerName") != null) {
								// The text NULL stands for no owner in the table, so the owner is
								// left unset.
								if (!pollprops.getProperty("ownerName").equals("NULL")) {
									pd.setOwnerName(pollprops.getProperty("ownerName"));
								}
							}
							// The id column may come back with a decimal point.
							setIdForPoll(pd, pollprops.getProperty("id"));
							pd.setProperties(pollprops);
							// Group key is agent, protocol and period joined as text; each new
							// group's vector is added once to pollableArray, in first-seen order,
							// so the result is a vector of vectors of PolledData.
							String tmp = pd.getAgent() + pd.getProtocol() + pd.getPeriod();
							if (agentPollPeriodMap.get(tmp) == null) {
								Vector tmpPollv = new Vector();
								tmpPollv.addElement(pd);
								agentPollPeriodMap.put(tmp, tmpPollv);
								pollableArray.addElement(tmpPollv);
							} else {
								Vector tmpOutVector = (Vector) agentPollPeriodMap.get(tmp);
								tmpOutVector.addElement(pd);
							}
							lastPdTime = pd.getTimeVal();
						}
					}
				}
			}
			if (pollableArray.size() > 0) {
				return pollableArray;
			}

		}
		// Also reached when every row was skipped for missing fields.
		return new Vector();
	}

	/**
	 * Set to true by both formProperties methods; only the row-capped one sets it to false, when
	 * it stops at its limit.
	 */
	private boolean canUpdateMin = true;

	public boolean canUpdateMin() {
		return canUpdateMin;
	}

	/**
	 * Turns up to n rows into Properties keyed by the anti-alias of each column, leaving out
	 * values that are null or the text null. On reaching n it returns early and clears
	 * canUpdateMin; a limit of 1 or less stops after the first row. An SQL error after the first
	 * row is logged and the rows read so far are returned; the finally block closes the result set
	 * on every path past the first row.
	 */
	private Vector formProperties(ResultSet rs, int n) {

		canUpdateMin = true;
		String value = "";
		try {
			// move to the first and check for null
			if (!rs.next()) {
				// no record found;
				return null;
			}
		} catch (SQLException sqle) {
			NmsLogMgr.POLLERR.fail("Exception " + sqle, sqle);
			return null;
		}

		Vector vecToSend = new Vector();
		try {
			ResultSetMetaData rsmd;
			rsmd = rs.getMetaData();

			int cols = rsmd.getColumnCount();
			do {
				Properties prop = null;
				prop = new Properties();
				// retrieve the properties for that row
				for (int i = 1; i <= cols; i++) {
					String temp = rsmd.getColumnName(i);
					value = rs.getString(i);
					if (value == null || value.equalsIgnoreCase("null")) {
						// do nothing
					} else {
						prop.put(RelationalUtil.getAntiAlias(temp), value);
					}
				}// For End
				vecToSend.addElement(prop);
				if (vecToSend.size() >= n) {
					canUpdateMin = false;
					return vecToSend;
				}
			} while (rs.next());

		} catch (SQLException se) {
			NmsLogMgr.POLLERR.fail("RelationalAPI formProperties" + se.getMessage(), se);
		} finally {
			close(rs);
		}
		return vecToSend;
	}

	public void addObject(Object obj) throws NmsStorageException {
		String objClassName = obj.getClass().getName();
		// strip out the package name
		String shortClassName = objClassName
				.substring(objClassName.lastIndexOf(".") + 1);
		// MultiplePolledData is stored through the PolledData relational object.
		if (shortClassName.equals("MultiplePolledData")) 
		{
			shortClassName = "PolledData";
		}
		// An unregistered class throws before anything is written.
		RelationalObject ro = (RelationalObject) relobjects.get(shortClassName);
		if (ro == null) {
			throw new NmsStorageException(NmsUtil
					.GetString("RelationalObjectclass not found: ")
					+ shortClassName, null);
		}
		// From here any failure, including the key insert, is logged and not passed to the caller.
		try {
			ro.addObject((DBInterface) obj);
			String key;
			// Only non-PolledData keys are recorded, since getObject falls back to PolledData for
			// keys it does not know.
			if (!shortClassName.equals("PolledData")) {
				key = RelationalUtil.convertKeyTabs(((DBInterface) obj).getKey());
                                // Since the Key coming from the nested DBPOLLs will not have the user name 
                                // we will have to put NULL for that column here
                                if(key==null)
                                   return;
                               // A key with three tab fields (name, agent, oid) gets NULL as its
                               // owner field, matching the four-field form that getObject looks
                               // up.
                               StringTokenizer st = new StringTokenizer(key,"\t");
                               if(st .countTokens() == 3)
                               {
                                key += "\t"+"NULL"; 
                               }
				// put into the hashtable
				objectType.put(key, shortClassName);
				// insert into the Key table of the db
				storeKey(key, shortClassName);

			}
		} catch (Exception ex) {

			NmsLogMgr.POLLERR.fail("PollerToRelational addObject exception" + ex, ex);
		}
	}

	// Store in the objecttypes table
	private void storeKey(String key, String classObjType)
			throws NmsStorageException, UserTransactionException {
		// The wrapper is returned in the finally block whether the insert succeeds or fails.
		PreparedStatementWrapper psWrapper = null;

		try {
			psWrapper = commonRel.fetchPreparedStatement(idForPreparedStatementForAddKey);
			PreparedStatement ps = psWrapper.getPreparedStatement();
			
			objectType.storeKey(key, classObjType, ps,commonRel.relapi);
		} catch (TransactionException ex) {
			System.err.println(ex);
			ex.printStackTrace();
			throw new UserTransactionException(ex.getMessage(), ex);
		} finally {
			commonRel.returnPreparedStatement(psWrapper);
		}
	}

	/**
	 * Registers one domain class under its short name; a failure at any step is logged and that
	 * class is left out, so later calls for it throw not-found.
	 */
	private void initForClass(String classname) {
		if (classname == null) {
			return;
		}
		// RelationalUtil supplies the RelationalObject class that handles the given domain class.
		String relObjClassName = RelationalUtil.getRelationalObjectNameForClass(classname);
		if (relObjClassName == null) {
			NmsLogMgr.POLLERR.fail("In PollerToRelational No relational object found for class "
					+ classname, null);
			return;
		}
		String shortClassName = classname.substring(
				classname.lastIndexOf(".") + 1);
		try {
			Class rclass = Class.forName(relObjClassName);
			if (rclass == null) {
				NmsLogMgr.POLLERR.fail("In PollerToRelational No such class found:"
						+ classname, null);
				return;
			}
			RelationalObject ro = (RelationalObject) rclass.newInstance();
			if (ro == null) {
				NmsLogMgr.POLLERR.fail("In PollerToRelational. Error instantiating class "
						+ classname, null);
				return;
			}
			// The relational object must be given relapi before it is used for any add, get,
			// update or delete.
			ro.init(commonRel.relapi);
			// Setting the name of the user property table
			ro.setUserPropTableName("POLLUSERPROPS");
			// in the hashtable
			relobjects.put(shortClassName, ro);
			fullClassNames.put(shortClassName, classname);
		} catch (Exception ex) {
			NmsLogMgr.POLLERR.fail("Exception instantiating RelationalObject:"
					+ classname + ": " + ex, ex);
		}
		// Also check for the table name in the relational object
		if (RelationalUtil.getTableNameForClass(classname) == null) {
			NmsLogMgr.POLLERR.fail("In PollerToRelational No Database Table name specified for class "
					+ classname, null);
			return;
		}
	}

	public Object getObject(String key) throws NmsStorageException, UserTransactionException {
                // Keys are tab-separated name, agent, oid and optionally owner; a three-field key
                // gets the NULL owner that addObject also stores.
                StringTokenizer st = new StringTokenizer(key,"\t");
                // If the Key comes without the username then NULL is put for the user string
                if(st .countTokens() == 3)
                {
                key += "\t"+"NULL"; 
                }
		// A key that RelationalUtil cannot split gives null at once.
		String keys[] = RelationalUtil.getSearchKeys(key);
		if (keys == null) {
			return null;
		}
		// Keys never recorded by addObject, which includes every PolledData key, fall back to
		// PolledData.
		String shortClassName = (String) objectType.get(RelationalUtil.convertKeyTabs(key));
		if (shortClassName == null) {
			shortClassName = "PolledData";
		}
		String fullClassName = (String) fullClassNames.get(shortClassName);
		// The not-found exception thrown inside this try is caught by the catch below, so the
		// caller gets null for a missing class, a missing row or any error.
		try {
			RelationalObject ro = (RelationalObject) relobjects.get(shortClassName);
			if (ro == null) {
				throw new NmsStorageException(NmsUtil
						.GetString("Relationalclass not found: ")
						+ shortClassName, null);
			}
			// A new empty instance of the full class is passed with the split keys, and the
			// relational object fills it from the database.
			return ro.getObject((DBInterface) Class.forName(fullClassName).newInstance(),keys);
		} catch (Exception ex) {

			NmsLogMgr.POLLERR.fail("PollerToRelational getObject exception" + ex, ex);
		}
		return null;
	}

	/**
	 * Unlike addObject, failures after the lookup are logged and also rethrown as
	 * NmsStorageException.
	 */
	public void deleteObject(Object obj) throws NmsStorageException {
		String objClassName = obj.getClass().getName();
		// strip out the package name
		String shortClassName = objClassName.substring(objClassName.lastIndexOf(".") + 1);
		// special case
		if (shortClassName.equals("MultiplePolledData")) 
		{
				shortClassName = "PolledData";
		}
		RelationalObject ro = (RelationalObject) relobjects.get(shortClassName);
		if (ro == null) {
			throw new NmsStorageException(NmsUtil
					.GetString("Relational Classnot found: ")
					+ shortClassName, null);
		}
		try {
			// The object's own rows are deleted first; its key entry goes afterwards, and only for
			// non-PolledData classes.
			ro.deleteObject((DBInterface) obj);
			// Remove the key for that object
			String key ;
			if (!shortClassName.equals("PolledData")) 
			{
				key = RelationalUtil.convertKeyTabs(((DBInterface) obj).getKey());
                               // With a null key, the object rows stay deleted but no key entry is
                               // removed.
                               if(key==null)
                             return;
                               // Removed from the in-memory map first, then from the ObjectTypes
                               // table.
                               objectType.remove(key);
				// Delete from the keys tabes of the db
				deleteKey(key);
			}
		} catch (Exception ex) {
			NmsLogMgr.POLLERR.fail("PollerToRelational deleteObject exception" + ex, ex);
			throw new NmsStorageException(ex.getMessage(), ex);
		}
	}

	private void deleteKey(String key)
			throws NmsStorageException, UserTransactionException {
		PreparedStatementWrapper psWrapper = null;
		try {
			// Same fetch, use and return pattern as storeKey, with the delete statement.
			psWrapper = commonRel.fetchPreparedStatement(idForPreparedStatementForDeleteKey);
			PreparedStatement ps = psWrapper.getPreparedStatement();
			objectType.deleteKey(key, ps,commonRel.relapi);
		} catch (TransactionException ex) {
			System.err.println(ex);
			ex.printStackTrace();
			throw new UserTransactionException(ex.getMessage(), ex);
		} finally {
			commonRel.returnPreparedStatement(psWrapper);
		}

	}

	// fills in the types of object.
	private void fillObjectTypesFromDatabase(String classname)
			throws NmsStorageException, UserTransactionException {
                  objectType.fillObjectTypesFromDatabase(classname,commonRel.relapi);


	}

	/**
	 * Collects the lines between a line that is exactly <STATS> and one that is exactly </STATS>,
	 * each followed by a newline; several blocks are joined. With no block it returns an empty
	 * string, and a read error gives null.
	 */
	private String parseAndGetCreateStringForStatsData() {
		String confFileToLoad = "";
		try {

			// read from the db schema file
			confFileToLoad = PureUtils.rootDir + "conf/DatabaseSchema.conf";
			BufferedReader br = new BufferedReader(new FileReader(confFileToLoad));
			String confFileStr = "";
			String newStr = "";
			while ((confFileStr = br.readLine()) != null) {
				if (confFileStr.equals("<STATS>")) 
				{
					confFileStr = br.readLine();
					while (!confFileStr.equals("</STATS>")) {
						newStr += confFileStr + "\n";
						confFileStr = br.readLine();
					}	
				}
			}
			return newStr;
		} catch (IOException ex) {
			NmsLogMgr.POLLERR.fail(
					"IOException while reading the file " + confFileToLoad, ex);
		}
		return null;
	}
	
	/**
	 * Same scan as the STATS reader, for the block between <STRING> and </STRING>; with no block
	 * it returns an empty string.
	 */
	private String parseAndGetCreateStringForStringData() {
          String confFileToLoad = "";
          try {
	  
	   // read from the db schema file
	   confFileToLoad = PureUtils.rootDir + "conf/DatabaseSchema.conf";
	   BufferedReader br = new BufferedReader(new FileReader(confFileToLoad));
	   String confFileStr = "";
	   String newStr = "";
	   while ((confFileStr = br.readLine()) != null) {
	    
		if (confFileStr.equals("<STRING>")) 
		{
	     confFileStr = br.readLine();
	     while (!confFileStr.equals("</STRING>")) {
	      newStr += confFileStr + "\n";
	      confFileStr = br.readLine();
	     }   
	    }
	   }
	   return newStr;
	  } 
	  catch (IOException ex) 
	  {
	   NmsLogMgr.POLLERR.fail("IOException while reading the file " + confFileToLoad, ex);
	  }
	  return null;
	 }
	// Reset it to the new prepared statements.
	private boolean createTableResetPreparedStatement(String currentdate) throws Exception {
		String createStatsStmt = "";
		Statement stmt = null;
		Statement stmt1 = null;
		String createStatsData = parseAndGetCreateStringForStatsData();
		String createStringData = parseAndGetCreateStringForStringData();
		// creates the statsdata and stringdata tables for the given date
		try {
			// An empty template means no STATSDATA block, so no table is created for it.
			if (!createStatsData.equals("")) {
				String tname = "STATSDATA%";
				int index =  tname.indexOf('%');
				String tablename = tname.substring(0, index);
				tablename = tablename + currentdate;
				// Only the first STATSDATA% in the template is replaced; with suffix D, "create
				// table STATSDATA% (...)" becomes "create table STATSDATAD (...)".
				int indexforreplace = createStatsData.indexOf("STATSDATA%");
				createStatsStmt = createStatsData.substring(0, indexforreplace) + tablename + createStatsData.substring(indexforreplace + "STATSDATA%".length());
				stmt = commonRel.query(createStatsStmt,true);
			}

			if (!createStringData.equals("")) {
				String tname = "STRINGDATA%";
				int index =  tname.indexOf('%');
				String tablename = tname.substring(0, index);
				tablename = tablename + currentdate;
				int indexforreplace = createStringData.indexOf("STRINGDATA%");
				createStatsStmt = createStringData.substring(0, indexforreplace) + tablename + createStringData.substring(indexforreplace + "STRINGDATA%".length());
				stmt1 = commonRel.query(createStatsStmt,true);
			}
		} catch (Exception e) {
			tableAlreadyExists = true;
			NmsLogMgr.POLLUSER.log(NmsUtil
					.GetString("Table Already Exists . Assuming Warm Start of server"), 1);
		} finally {
			// may have beeen created normally. So close
			// prepared statements
			if (stmt != null) {
				closeStatement(stmt);
			}
			if (stmt1 != null) {
				closeStatement(stmt1);
			}
		}
		// do the same for other st table names
		// create table in the database i.e., for the poller specific tables
		// and change the tr table names ito particular dpoll's table name with
		// date
		for (int i = 2; i < alltablesvect.size(); i++) {
			String name = (String) alltablesvect.elementAt(i);
			int index =  name.indexOf('%');
			if (index != -1) // is statsdata table name specific to a pd
			{
				// For s_ and l_ names, the prefix is dropped and the text before '%' gets the
				// date; "l_CPUDATA%" has '%' at 9, so name_ is "CPUDATA%", its first 9 - 2 = 7
				// characters "CPUDATA" plus the suffix, built from the STATSDATA template.
				if (name.startsWith("s_")) {
					String name_ = name.substring(2, name.length());
					String tablename_ = name_.substring(0, index - 2);
					tablename_ = tablename_ + currentdate;
					int indexforreplace = createStringData.indexOf("STRINGDATA%");
					createStatsStmt = createStringData.substring(0, indexforreplace) + tablename_ + createStringData.substring(indexforreplace + "STRINGDATA%".length());
				} else if (name.startsWith("l_")) {
					String name_ = name.substring(2, name.length());
					String tablename = name_.substring(0, index - 2);
					tablename = tablename + currentdate;
					int indexforreplace = createStatsData.indexOf("STATSDATA%");
					createStatsStmt = createStatsData.substring(0, indexforreplace) + tablename + createStatsData.substring(indexforreplace + "STATSDATA%".length());
				} else {
					// Plain STATSDATA% and STRINGDATA% entries here were already created above;
					// other '%' names take their create text from createSchemas.
					if (name.equals("STATSDATA%")
							|| name.equals("STRINGDATA%")) {
					} else if (createSchemas.size() > 0) 
					{
						String condString = (String) createSchemas.get(name);
						createStatsStmt = "create table " + name.substring(0, name.length() - 1) + currentdate + condString.substring(condString.indexOf('>') + 1);
					}
				}
			} else // is aggr type
			{
				if (name.startsWith("s_")) {
					String name_ = name.substring(2, name.length());
					int indexforreplace = createStringData.indexOf("STRINGDATA%");
					createStatsStmt = createStringData.substring(0, indexforreplace) + name_ + createStringData.substring(indexforreplace + "STRINGDATA%".length());
				} else if (name.startsWith("l_")) {
					String name_ = name.substring(2, name.length());
					int indexforreplace = createStatsData.indexOf("STATSDATA%");
					createStatsStmt = createStatsData.substring(0, indexforreplace) + name_ + createStatsData.substring(indexforreplace + "STATSDATA%".length());
				}
			}
			// Each table is created on its own, so one existing or failing table does not stop the
			// rest of the loop.
			try {
				Statement tempst = commonRel.query(createStatsStmt,true);
				if (tempst != null) {
					tempst.close();
				}
			} catch (Exception e) {
				tableAlreadyExists = true;
				NmsLogMgr.POLLUSER.log(NmsUtil
						.GetString("Table Already Exists . Assuming Warm Start of server")
						+ e, 1);
			}
		}
		// currentdate changes only after all creates have been tried, and saveData uses the new
		// suffix from here on.
		this.currentdate = currentdate;
		return true;
	}

	/**
	 * The names of the stats tables (STATSDATA%, STRINGDATA%, then the others), as the server's
	 * poll manager gives them to the poller.
	 */
	public Vector getStatsTableNames() {
		return Poller.getPollerSpecificStatsTableNames();
	}

	//get the current date and create the stats data tables and aggr tables
	public void createStatsDataTable() {

		// The date comes from Collector.currentDate, not the system clock; Calendar months start
		// at 0, hence the + 1, and the parts carry no leading zeros.
		Calendar cal = Calendar.getInstance();
		cal.setTime(Collector.currentDate);
		currentdate = ((cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DATE) + "_" + cal.get(Calendar.YEAR));
		try {
			createTableResetPreparedStatement(currentdate);
		} catch (Exception exce) {
			// A failure is only logged, so currentdate may keep its previous value.
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("CommonPollToRelational createStatsTable  exception") + exce, exce);
		}

	}

	public void updateLastValues(PolledData pd) throws NmsStorageException, UserTransactionException {
		PreparedStatementWrapper psWrapper = null;
		try {
			// The placeholders are bound in the order the constructor built them: seven values,
			// then the four key columns.
			psWrapper = commonRel.fetchPreparedStatement(idForPreparedStatementForLastValueUpdate);
			PreparedStatement ps = psWrapper.getPreparedStatement();
			if (ps != null) {
				ps.setLong(1, pd.getLastCounterValue());
				ps.setLong(2, pd.getLastTimeValue());
				ps.setString(3, pd.getStatsDataTableName());
				ps.setInt(4, pd.getNumericType());
				ps.setInt(5, pd.getFailureCount());
				ps.setInt(6, pd.getPreviousSeverity());
				ps.setInt(7, pd.getCurrentSaveCount());
				ps.setString(8, pd.getName());
				ps.setString(9, pd.getAgent());
				ps.setString(10, pd.getOid());
				if (pd.getOwnerName() != null) {
					ps.setString(11, pd.getOwnerName());
				} else {
					// The text NULL matches rows stored without an owner, since the where clause
					// compares ownerName with =.
					ps.setString(11, "NULL");
				}
				commonRel.executeUpdate(ps);
			}
		} catch (TransactionException ex) {
			System.err.println(ex);
			ex.printStackTrace();
			throw new UserTransactionException(ex.getMessage(), ex);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NmsStorageException(ex.getMessage(), ex);
		} finally {
			commonRel.returnPreparedStatement(psWrapper);
		}
	}

	// to get the minimum of the timeval
	public long getMinElement(long time) {
		long minval = time;
		// getting the result set
		ResultSet rs = null;
		PreparedStatementWrapper psWrapper = null;
		try {
			try {
				// get the smallest time value greater than the given time
				psWrapper = commonRel.fetchPreparedStatement(idForPreparedStatementForMin);
				PreparedStatement ps = psWrapper.getPreparedStatement();
				// Locks the pooled statement object while it is bound and run.
				synchronized (ps) {
				ps.setLong(1, time);
				rs = commonRel.executeQuery(ps);
				if (rs.next()) {

					// On TIMESTEN the minimum is read as text and parsed, and a null minimum keeps
					// time. Elsewhere getLong reads an SQL NULL as 0, so when no later row exists
					// the min aggregate yields one NULL row and the result is 0.
					if (database.equalsIgnoreCase("TIMESTEN")) {
						String temp = rs.getString(1);
						if (temp != null
								&& !temp.equalsIgnoreCase("null")) {
							minval = Long.parseLong(temp);
						}
					} else {
						minval = rs.getLong(1);
					}
				}
				}// END OF SYNCH
			} catch (TransactionException ex) {
				System.err.println(ex);
				ex.printStackTrace();
				// Errors are printed and the input time is returned; the finally block still
				// closes the result set and returns the statement.
				return minval;
			} catch (Exception ex) {
				ex.printStackTrace();
				return minval;
			}
		} finally {
			close(rs);
			// return the PreparedStatement back to the pool
			returnPreparedStatement(psWrapper);
		}
		return minval;
	}

	//cleans the old log and resets the prepared statements
	public boolean cleanOldLogs(String oldrecordDate, String presentdate) {
		String query = "";
		oldrecordDate = oldrecordDate.replace('-', '_');
		presentdate = presentdate.replace('-', '_');
		Statement stmt = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String[] tablenames = new String[]{"STATSDATA", "STRINGDATA"};
		try {
			for(int i=0;i<tablenames.length;i++)
			{
				// A count of rows decides the drop, so an old table that still holds data is kept.
				query = "select count(*) from " + tablenames[i] + oldrecordDate;
				ps = commonRel.getPreparedStatement(query,false);
				try {
					rs = commonRel.executeQuery(ps);
					if (rs.next()) {
						int count = rs.getInt(1);
						if (count == 0) {
							query = "drop table " + tablenames[i] + oldrecordDate;
							stmt = commonRel.query(query,true);
						}
					}
				} catch (Exception e) {
					String errMsg = NmsUtil.GetString("Previous day's table does not exist ");
					NmsLogMgr.POLLUSER.log(errMsg + e, 1);
				}
			}

			// reset all the prepared statement
			boolean val = createTableResetPreparedStatement(presentdate);
			return val;
		} catch (Exception exc) {
			// An error whose message contains ALREADY or DUPLICATE is taken as the tables already
			// existing and counts as success.
			if (exc.getMessage().indexOf("ALREADY") != -1
					|| exc.getMessage().indexOf("DUPLICATE") != -1) {
				// if table already exists return true
				return true;
			} else {
				String errMsg = NmsUtil.GetString("Exception in cleaning old logs. ");
				NmsLogMgr.POLLUSER.log(errMsg + exc, 1);
				return false;
			}
		} finally {
			closePS(ps);
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException exx) {
			}
		}
	}

	/**
	 * This method is to get statsdata in tables of MM_DD_YYYY tables. Start and
	 * End Date can be same. It is assumed that the table names are in the form
	 * STATSDATAMM_DD_YYYY.
	 */

	public synchronized Vector getData(long object_id, String pattern, long startdate, long enddate, String statsDataTable) 
			throws NmsStorageException {

		// A negative bound gives null, not an empty result.
		if (startdate < 0 || enddate < 0) {
			return null;
		}
		// A null or empty pattern becomes "-1", which is then used in a LIKE test on INSTANCE.
		if (pattern == null || pattern.equals("")) {
			pattern = "-1";
		}
		String startDatestr = getDateString(startdate);
		String enddateStr = getDateString(enddate);
		// Kept in a shared field, which the synchronized modifier guards against other calls to
		// this method.
		this.statsDataTableName = statsDataTable;
		// The name is cut at '%', which the date is then appended to; a name without '%' empties
		// both date strings, so the single-table path below is taken.
		int stringIdx = this.statsDataTableName.indexOf('%');
		if (stringIdx != -1) {
			this.statsDataTableName = statsDataTableName.substring(0, stringIdx);
		}
		else // no date in the table name
		{
			startDatestr = "";
			enddateStr = "";
		}
		// Same day: one query over the inclusive range startdate to enddate.
		if (startDatestr.equals(enddateStr)) {
			String tableName = new String(statsDataTableName + startDatestr);
			Vector result = null;
			try {
				result = extractData(tableName, object_id, pattern, startdate, enddate);
			} catch (Exception ex) {
				NmsLogMgr.POLLERR.fail(NmsUtil
						.GetString("Exception while getting data from ")
						+ tableName
						+ NmsUtil.GetString(" may be there was no data."), null);
			}
			return result;
		} else {
			// we search in one table at a tiime
			long adtime = 24 * 60 * 60 * 1000;
			// The first table is read from startdate up to the start of the next day. Example:
			// start day 1 10:00, end day 3 15:00 gives day 1 10:00 to day 2 00:00, then day 2 from
			// 00:00:00.001 to day 3 00:00, then day 3 from 00:00:00.001 to 15:00.
			long start = getBeginTimeofDay(startdate);
			long end = start + adtime;
			String tableName = new String(statsDataTableName + startDatestr);
			Vector result = null;
			try {
				result = extractData(tableName, object_id, pattern, startdate, end);
			} catch (Exception ex) {
				NmsLogMgr.POLLERR.fail(NmsUtil
						.GetString("Exception getting data from ")
						+ tableName
						+ NmsUtil.GetString(" may be there was no data."), null);
			}
			if (result == null) {
				result = new Vector();
			}
			Vector tempResult = null;
			// Each later window begins 1 ms after the previous end, since BETWEEN includes both
			// ends.
			start = end + 1;
			while ((start + adtime) < enddate) {
				end = start + adtime - 1;
				// to be in the same date
				startDatestr = getDateString(start);
				tableName = new String(statsDataTableName + startDatestr);
				tempResult = null;
				try {
					tempResult = extractData(tableName, object_id, pattern, start, end);
				} catch (Exception ex) {
					NmsLogMgr.POLLERR.fail(
							NmsUtil
							.GetString("Exception while getting data from ")
							+ tableName
							+ NmsUtil
							.GetString(" may be there was no data."), null);
				}
				start = start + adtime;
				if (tempResult != null) {
					// set the result set
					if (result.size() == 0) {
						Enumeration e = tempResult.elements();
						while (e.hasMoreElements()) {
							result.addElement(e.nextElement());
						}
					} else {
						result = addToFinalVector(result, tempResult);
					}
				}
			}
			// The last table covers from start to enddate, whatever part of the day is left.
			startDatestr = getDateString(start);
			tableName = new String(statsDataTableName + startDatestr);
			tempResult = null;
			try {
				tempResult = extractData(tableName, object_id, pattern, start, enddate);
			} catch (Exception ex) {
				NmsLogMgr.POLLERR.fail(NmsUtil
						.GetString("Exception getting data from ")
						+ tableName
						+ NmsUtil.GetString(" may there was no data."), null);
			}
			if (tempResult != null) {
				// set the result set
				if (result.size() == 0) {
					Enumeration e = tempResult.elements();
					while (e.hasMoreElements()) {
						result.addElement(e.nextElement());
					}
				} else {
					result = addToFinalVector(result, tempResult);
				}
			}
			return result;
		}
	}

	/*
	 * Extract time and val into vector: Name pattern is give in terms of Oid.
	 * if null "-1" is used.
	 */
	public Vector getData(long object_id, String pattern, Date currentDate, String statsDataTable) 
			throws NmsStorageException {

		if (pattern == null) {
			pattern = "-1";
		}
		// Formatted as M-D-YYYY without leading zeros; extractData turns the dashes into
		// underscores.
		String currentdateStr = getDateString(currentDate);
		if (currentdateStr == null) {
			return null;
		}
		String tableBase = statsDataTable;
		int stringIdx = tableBase.indexOf('%');
		if (stringIdx != -1) {
			tableBase = tableBase.substring(0, stringIdx);
		}
		else {
			// A table name without '%' is read as a fixed table with no date.
			currentdateStr = "";
		}
		String tableName = tableBase + currentdateStr;
		return extractData(tableName, object_id, pattern, 0, 0);
	}

	/**
	 * "current" means today by the system clock; any other string with three dash-separated parts
	 * is returned unchanged, so its leading zeros are kept.
	 */
	private String getDateString(String dateString) {
		if (dateString == null) {
			NmsLogMgr.POLLERR.fail(" Cannot get statsdata . date is null ", null);
			return null;
		}
		StringBuffer buff = new StringBuffer();
		if (dateString.equalsIgnoreCase("current")) {
			Date currentDate = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(currentDate);
			buff.append((cal.get(Calendar.MONTH) + 1)).append("-").append(cal.get(Calendar.DATE)).append("-").append((cal.get(Calendar.YEAR)));
		} else {
			StringTokenizer strk = new StringTokenizer(dateString, "-");
			if (strk.countTokens() != 3) {
				NmsLogMgr.POLLERR.fail(" Cannot get StatsData invalid date format " + dateString + " .Valid format is MM-DD-YYYY ", null);
				return null;
			}
			buff.append(dateString);
		}
		return buff.toString();
	}

	/**
	 * Strips leading zeros from month and day: 03-07 becomes 3-7, because parseInt drops them.
	 */
	private String getDateString(Date date) {
		if (date == null) {
			NmsLogMgr.POLLERR.fail(" Cannot get statsdata . date is null ", null);
			return null;
		}
		String dateString = null;
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		dateString = sdf.format(date);
		// strip the leading zeros of the month and the day
		StringBuffer buff = new StringBuffer();

		StringTokenizer strk = new StringTokenizer(dateString, "-");
		while (strk.hasMoreTokens()) {
			int v = Integer.parseInt((String) strk.nextElement());
			buff.append(String.valueOf(v)).append("-");
		}
		String tempstr = buff.toString();
		return tempstr.substring(0, tempstr.length() - 1);
	}

	/**
	 * Same M-D-YYYY form, taken from the local calendar date of the instant.
	 */
	private String getDateString(long time) {
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		StringBuffer buff = new StringBuffer();
		return buff.append((cal.get(Calendar.MONTH) + 1)).append("-").append(
				cal.get(Calendar.DATE)).append("-").append((cal.get(
				Calendar.YEAR))).toString();
	}

	/**
	 * Round-trips through the date string so that getBeginTime can give local midnight of that
	 * day.
	 */
	private long getBeginTimeofDay(long time) {
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		StringBuffer buff = new StringBuffer();
		String datestr = buff.append((cal.get(Calendar.MONTH) + 1)).append("-").append(
				cal.get(Calendar.DATE)).append("-").append((cal.get(
				Calendar.YEAR))).toString();
		return getBeginTime(datestr);
	}

	/**
	 * Returns 0 when the string does not have three dash-separated numbers.
	 */
	private long getBeginTime(String dateString) {
		long retTime = 0;

		StringTokenizer strk = new StringTokenizer(dateString, "-");
		if (strk.countTokens() != 3) {
			NmsLogMgr.POLLERR.fail(" Cannot get StatsData invalid date format " + dateString + " .Valid format is MM-DD-YYYY ", null);
			return 0;
		}

		try {
			int month = Integer.parseInt(strk.nextToken()) - 1;
			int date = Integer.parseInt(strk.nextToken());
			int year = Integer.parseInt(strk.nextToken());
			Calendar cal = Calendar.getInstance();
			// Setting these six fields leaves the millisecond field as getInstance filled it, so
			// the result falls within the first second of the day.
			cal.set(year, month, date, 0, 0, 0);
			Date result = cal.getTime();
			retTime = result.getTime();
		} catch (Exception ex) {
			NmsLogMgr.POLLERR.fail(" Cannot get StatsData invalid date format " + dateString + " .Valid format is MM-DD-YYYY " + ex, ex);
			return 0;
		}
		return retTime;
	}

	// begin time of the day for the start time passed
	private long getBeginTimeofDay(String dateString) {
		if (dateString == null) {
			NmsLogMgr.POLLERR.fail(" Cannot get statsdata . date is null ", null);
			return 0;
		}
		StringBuffer buff = new StringBuffer();
		String tempstr = dateString;
		if (tempstr.equalsIgnoreCase("current")) {

			Date currentDate = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(currentDate);
			tempstr = buff.append((cal.get(Calendar.MONTH) + 1)).append("-").append(cal.get(Calendar.DATE)).append("-").append((cal.get(Calendar.YEAR))).toString();
		}
		return getBeginTime(tempstr);
	}

	private Vector extractData(String tableName, long pid, String pn, long startdate, long enddate) 
			throws NmsStorageException {

		String query = null;
		// An empty table name gives null without querying.
		if (tableName.equals("")) {
			return null;
		}
		// Turns a M-D-YYYY suffix into the M_D_YYYY form used when the tables were created.
		tableName = tableName.replace('-', '_');
		// A start of 0 means no time filter: only POLLID and the INSTANCE pattern are tested.
		if (startdate == 0) {
			StringBuffer qBuff = new StringBuffer();
			query = new String(qBuff.append("select * from ").append(tableName).append(
					" where (").append(quot).append(RelationalUtil.getAlias("POLLID")).append(
					quot).append(" = ").append(pid).append(" AND ").append(quot).append(
							RelationalUtil.getAlias("INSTANCE")).append(quot).append(" like '").append(
									escapeQuotes(pn)).append("' ) ").toString());

		} else {
			StringBuffer qBuff = new StringBuffer();
			// The time range uses BETWEEN, which includes both bounds.
			query = new String(qBuff.append("select * from ").append(tableName).append(
					" where (").append(quot).append(RelationalUtil.getAlias("POLLID")).append(
					quot).append(" = ").append(pid).append(" AND ").append(quot).append(
							RelationalUtil.getAlias("INSTANCE")).append(quot).append(" like '").append(
									escapeQuotes(pn)).append("' AND ").append(quot).append(RelationalUtil.getAlias("TTIME")).append(
													quot).append(" BETWEEN  ")
													.append(startdate).append("  AND  ").append(
															enddate).append(" )")
															.toString());
		}
		ResultSet rs = null;
		Statement stm = null;
		Vector resultTimeVector = new Vector();
		Vector resultValueVector = new Vector();
		try {
			stm =  commonRel.query(query, true);
			rs = stm.getResultSet();
			if (rs == null) {
				return null;
			} else {
				while (rs.next()) {
					// Read by position: column 3 is TTIME and column 4 the value, matching the
					// column order of the inserts in saveData.
					resultTimeVector.addElement(rs.getString(3));
					resultValueVector.addElement(rs.getString(4));
				}
			}
		} catch (Exception ex) {
			throw new NmsStorageException(ex.getMessage(), ex);
		} finally {
			close(rs);
			try {
				if (stm != null) {
					stm.close();
				}
			} catch (SQLException ex) {
				NmsLogMgr.POLLUSER.log(NmsUtil
						.GetString("CommonPollToRelational problem in extracting the data "), 1);
			}
		}

		return processTimesValVector(resultTimeVector, resultValueVector);

	}

	// puts the times and the values into arrays; the values are kept as strings when they are not numbers
	private Vector processTimesValVector(Vector time_stVector, Vector value_stVector) {
		// since the query did not return any values
		if (time_stVector.size() == 0) {
			// No rows gives null, which getData treats as nothing to add.
			return null;
		}
		// The type comes from the first value only: if it parses as a long, all values become
		// longs; otherwise all are kept as strings.
		boolean isLong = true;
		try {
			Long.parseLong((String) value_stVector.firstElement());
		} catch (NumberFormatException ex) {
			isLong = false;
		}
		if (isLong) {
			long[] time = new long[time_stVector.size()];
			long[] value = new long[value_stVector.size()];
			for (int i = 0; i < time.length; i++) {
				try {
					time[i] = Long.parseLong((String) time_stVector.elementAt(i));
					value[i] = Long.parseLong((String) value_stVector.elementAt(i));
				} catch (NumberFormatException ex) {
					// An entry whose time does not parse keeps 0, and so does its value; in the
					// long case, a non-numeric value after a good time also stays 0.
					continue;
				}
			}
			// The result always has two elements: the times array, then the values array, long[]
			// or String[].
			Vector result = new Vector();
			result.addElement(time);
			result.addElement(value);
			return result;
		} else {
			long[] time = new long[time_stVector.size()];
			String[] value = new String[value_stVector.size()];
			for (int i = 0; i < time.length; i++) {
				try {
					time[i] = Long.parseLong((String) time_stVector.elementAt(i));
					value[i] = (String) value_stVector.elementAt(i);
				} catch (NumberFormatException ex) {
					continue;
				}
			}
			Vector result = new Vector();
			result.addElement(time);
			result.addElement(value);
			return result;
		}
	}

	// arraylst of pds as input
	public Vector checkForPollerForPd(Vector polledDatas) {
		// Handled by the poll manager; nothing is read from the database here.
		return Poller.pollmgr.checkForPollerForPd(polledDatas);
	}

	/**
	 * Returns its argument unchanged.
	 */
	public String GetString(String str) {
		return str;
	}

	private void saveTheNamesOfTheTables() {
		String fsep = File.separator;
		try {
			File tempFile = new File("." + fsep + "state" + fsep
					+ "tablenames.state");
			if (tempFile.exists()) {
				tempFile.delete();
			}
			OutputStreamWriter out1 = new FileWriter("." + fsep
					+ "state" + fsep + "tablenames.state", true);
			for (int i = 0; i < alltablesvect.size(); i++) {
				String str = "statsDataTableName value="
						+ (String) alltablesvect.elementAt(i) + "\n";
				out1.write(str, 0, str.length());
			}
			out1.close();
		} catch (Exception e) {
			NmsLogMgr.MISCERR.fail("Exception in saving statsdata table names" + e.getMessage(), e);

		}
	}

	public long getLastPdTime() {
		return lastPdTime;
	}

	// reduces the time value of all the pds by the given value
	public synchronized void reduceTimeVal(long adjustmentValue) {
		// decrement the time value of all the _pds
		PreparedStatementWrapper psWrapper = null;
		try
		{
			psWrapper = commonRel.fetchPreparedStatement(idForStatementForTimeValRev);
		}
		catch(Exception e)
		{
			System.err.println(e);
			return;
		}
                PreparedStatement ps = psWrapper.getPreparedStatement();
		if (ps != null) {
                    try {
                        // Shifts every row back by the same amount, so their order in TIMEVAL is
                        // kept.
                        ps.setLong(1, adjustmentValue);
                        commonRel.executeUpdate(ps);
                    } catch (Exception e) {
                        NmsLogMgr.POLLERR.fail(NmsUtil
                                .GetString("Exception in reverting the time values of the pds: ") +
                                e, null);
                    } finally {
                        returnPreparedStatement(psWrapper);
                    }
                } else {
                    NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in reverting the time value of" + "pd. Prepared Statement is null "), null);
                }
	}

	/**
	 * sets the count of the pds in pollers
	 */
	public void setPdCount(long count) {
		pdCount = count;

	}

	public long getPdCount() {
		return pdCount;
	}

	public void saveData(CollectedInfo collectedinfo) {
		// Handed to the poll manager rather than written through this class.
		Poller.pollmgr.saveData(collectedinfo);
	}

	/**
	 * The name is the full tab-separated key: name, agent, oid and optionally owner, with NULL
	 * used when no owner is given.
	 */
	public void updateStatus(String name, boolean status, long timeval, String ip) throws NmsStorageException, UserTransactionException {

		PreparedStatementWrapper psWrapper = null;
		try {
			psWrapper = commonRel.fetchPreparedStatement(idForPreparedStatementForStatus);
		} catch (TransactionException ex) {
			System.err.println(ex);
			ex.printStackTrace();
			throw new UserTransactionException(ex.getMessage(), ex);
		}

		PreparedStatement ps = psWrapper.getPreparedStatement();

		String agent = "";
		String oid = "";
		StringTokenizer st = new StringTokenizer(name, "\t");
		String user = "NULL";
		// the key is name, agent, oid and optionally the owner name
		if (st.countTokens() != 3 && st.countTokens() != 4) {
			returnPreparedStatement(psWrapper);
			return;
		}
		name = st.nextToken();
		agent = st.nextToken();
		oid = st.nextToken();
		if (st.hasMoreTokens()) {
			user = st.nextToken();
		}
		try {
			// Stored as the text true or false, which the schedule queries compare with the
			// literal 'true'.
			ps.setString(1, new Boolean(status).toString());
			ps.setLong(2, timeval);
			// The ip is written to the dnsName column.
			ps.setString(3, ip);
			ps.setString(4, name);
			ps.setString(5, agent);
			ps.setString(6, oid);
			ps.setString(7, user);
			commonRel.executeUpdate(ps);
		} catch (SQLException sqle) {
			throw new NmsStorageException(sqle.getMessage(), sqle);
		} finally {
			commonRel.returnPreparedStatement(psWrapper);
		}

	}

	/**
	 * Moves the rows of the window (minelement, minelement + interval] past the current time by
	 * their period. Example: window start 1000, now 1300 gives a lag of 300, so a row at 1200 with
	 * period 60 moves to 1200 + 300 + 60000 = 61500.
	 */
	private void updateTimeValForPDs(long minelement, long interval) throws NmsStorageException, UserTransactionException {
		// update the time value of all the _pds
		PreparedStatementWrapper psWrapper = null;
		try {
			psWrapper = commonRel.fetchPreparedStatement(idForTimevalUpdate);
			PreparedStatement ps = psWrapper.getPreparedStatement();
			
				// Clamped at 0, so a window that starts in the future only gets the period added.
				long schedTime = System.currentTimeMillis() - minelement;
				if (schedTime < 0) {
					schedTime = 0;
				}
				ps.setLong(1, schedTime);
				ps.setLong(2, minelement);
				ps.setLong(3, minelement + interval);
				commonRel.executeUpdate(ps);
		} catch (SQLException sqle) {
			throw new NmsStorageException(sqle.getMessage(), sqle);
		} catch (TransactionException ex) {
			System.err.println(ex);
			ex.printStackTrace();
			throw new UserTransactionException(ex.getMessage(), ex);
		} finally {
			returnPreparedStatement(psWrapper);
		}
	}

	/**
	 * Joins two results of processTimesValVector: the time arrays are placed end to end, then the
	 * value arrays likewise.
	 */
	private Vector addToFinalVector(Vector result, Vector tempResult) {
		long[] tme = (long[]) result.elementAt(0);
		long[] val = (long[]) tempResult.elementAt(0);
		long[] charArray = new long[tme.length + val.length];
		// merge two seperate table attributes
		System.arraycopy(((long[]) result.elementAt(0)), 0, charArray, 0, tme.length);
		System.arraycopy(((long[]) tempResult.elementAt(0)), 0, charArray, tme.length, val.length);
		Vector finalResult = new Vector();
		finalResult.addElement(charArray);
		try {
			// Tries the value arrays as long[]; a ClassCastException sends them down the String[]
			// path.
			long[] tempVal = (long[]) result.elementAt(1);
			long[] longval = new long[tme.length + val.length];
			System.arraycopy(tempVal, 0, longval, 0, tme.length);
			System.arraycopy(((long[]) tempResult.elementAt(1)), 0, longval, tme.length, val.length);
			finalResult.addElement(longval);

		} catch (Exception e) {
			String[] tempVal = (String[]) result.elementAt(1);
			String[] stringval = new String[tme.length + val.length];
			System.arraycopy(tempVal, 0, stringval, 0, tme.length);
			System.arraycopy(((String[]) tempResult.elementAt(1)), 0, stringval, tme.length, val.length);
			finalResult.addElement(stringval);
		}
		return finalResult;
	}

	/**
	 * Errors from close are ignored, including a null statement.
	 */
	private void closePS(PreparedStatement val) {
		try {
			val.close();
		} catch (Exception e) {
		}

	}

	private void closeStatement(Statement val) {
		try {
			val.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Logs a failure to return the statement instead of throwing it, so callers can use it in
	 * finally blocks without hiding an earlier exception.
	 */
	private void returnPreparedStatement(PreparedStatementWrapper psWrapper) {
		try {
			commonRel.returnPreparedStatement(psWrapper);
		} catch (NmsStorageException nse) {
			NmsLogMgr.POLLERR.fail(nse.getMessage(), nse);
		}
	}

	public void updateObject(Object obj) throws NmsStorageException {
		String objClassName = obj.getClass().getName();
		// strip out the package name
		String shortClassName = objClassName.substring(
				objClassName.lastIndexOf(".") + 1);
		// MultiplePolledData is updated through the PolledData relational object, as in addObject.
		if (shortClassName.equals("MultiplePolledData")) 
		{
			shortClassName = "PolledData";
		}
		RelationalObject ro = (RelationalObject) relobjects.get(shortClassName);
		if (ro == null) {
			throw new NmsStorageException(NmsUtil
					.GetString("Relational Object class not found : ")
					+ shortClassName, null);
		}
		try {
			ro.updateObject((DBInterface) obj);
		} catch (UserTransactionException ex) {
			throw new NmsStorageException(ex.getMessage(), ex);

		}

	}

	private void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception sqle) {
		}
	}

	/**
	 * Ids that come back with a decimal point, such as "12.0", are read as a double and cut to 12.
	 */
	private void setIdForPoll(PolledData pd, String id) {
		if (id.indexOf(".") != -1) {
			pd.setId(new Double(id).longValue());
		} else {
			pd.setId(Long.parseLong(id));
		}
	}

	/**
	 * Same row-to-Properties mapping as the capped variant, but it reads every row, throws on SQL
	 * errors and leaves closing the result set to the caller.
	 */
	private Vector formProperties(ResultSet rs) throws NmsStorageException {
		canUpdateMin = true;
		String value = "";
		try {
			// move to the first and check for null
			if (!rs.next()) {
				// no record found;
				return null;
			}
		} catch (SQLException sqle) {
			throw new NmsStorageException(sqle.getMessage(), sqle);
		}

		Vector vecToSend = new Vector();
		try {
			ResultSetMetaData rsmd;
			rsmd = rs.getMetaData();
			if (database.equalsIgnoreCase("Oracle")) {
				
			}
			try {
				// Only a hint, given after the first row was already read; drivers that reject it
				// are ignored.
				rs.setFetchSize(100);
			} catch (Exception ex) {
				// This may not be supported in some databases so do nothing
			}
			int cols = rsmd.getColumnCount();
			do {
				Properties prop = null;
				prop = new Properties();
				// retrieve the properties for that row
				for (int i = 1; i <= cols; i++) {
					String temp1 = rsmd.getColumnName(i);
					value = rs.getString(i);
					if (value == null || value.equalsIgnoreCase("null")) {
						// do nothing
					} else {
						String temp2 = RelationalUtil.getAntiAlias(temp1);
						prop.put(temp2, value);
					}
				}// For End
				vecToSend.addElement(prop);
			} while (rs.next());

		} catch (SQLException se) {
			throw new NmsStorageException(se.getMessage(), se);
		}
		return vecToSend;
	}

	/**
	 * does nothing
	 */
	public synchronized void updateTimeScheduleForACP(String condition, long value) {
		return;
	}

	public void updateTimeValForPd(PolledData pd) throws UserTransactionException, NmsStorageException {
		PreparedStatementWrapper psWrapper = null;
		try {
			// A failure to get the statement becomes UserTransactionException.
			psWrapper = commonRel.fetchPreparedStatement(idForPsForUpdatingPDTimeVal);
		} catch (TransactionException ex) {
			System.err.println(ex);
			ex.printStackTrace();
			throw new UserTransactionException(ex.getMessage(), ex);
		}
		PreparedStatement ps = psWrapper.getPreparedStatement();

		if (ps != null) {
			try {
				// Writes the PolledData's own timeVal back to its row; the owner falls back to the
				// NULL text, as in updateLastValues.
				ps.setLong(1, pd.getTimeVal());
				ps.setString(2, pd.getName());
				ps.setString(3, pd.getAgent());
				ps.setString(4, pd.getOid());
				if (pd.getOwnerName() != null) {
					ps.setString(5, pd.getOwnerName());
				} else {
					ps.setString(5, "NULL");
				}
				commonRel.executeUpdate(ps);
			} catch (Exception e) {
				NmsLogMgr.POLLERR.fail(NmsUtil
						.GetString("Exception in schedule Update of: ")
						+ e, null);
				// The error is logged and also rethrown; the finally block returns the statement
				// either way.
				throw new NmsStorageException(e.getMessage(), e);
			} finally {
				returnPreparedStatement(psWrapper);
			}
		} else {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in schedule update. Prepared Statement is null "), null);
		}
	}

	

	/**
	 * Lists the distinct instance names stored for one poll id in the table for one date;
	 * startdate is "current" or M-D-YYYY.
	 */
	public Vector getInstances(String appname, long object_id, String startdate) 
			throws NmsStorageException 
	{
		String startDatestr = getDateString(startdate);
		if(startDatestr == null)
			return null;

		String tableBase = appname;
		int stringIdx = tableBase.indexOf('%');
		if (stringIdx != -1) {
			tableBase = tableBase.substring(0, stringIdx);
		}
		else // no date in the table name
		{
			// A table name without '%' is read as a fixed table with no date suffix.
			startDatestr = "";
		}
		// we search in one table at a tiime
		return extractInstances(tableBase+startDatestr, object_id, 0, 0);
	}

	private Vector extractInstances(String tableName, long pid, long startdate, long enddate) 
			throws NmsStorageException {

		String query = null;
		tableName = tableName.replace('-', '_');
		if (startdate == 0) {
			StringBuffer qBuff = new StringBuffer();
			// GROUP BY INSTANCE returns each instance once.
			query = new String(qBuff.append("select INSTANCE from ").append(tableName).append(
					" where (").append(quot).append(RelationalUtil.getAlias("POLLID")).append(
					quot).append(" = ").append(pid).append(" )").append(" group by INSTANCE").toString());						
		}
		ResultSet rs = null;
		Statement stm = null;
		Vector instanceValueVector = new Vector();
		try {
			stm =  commonRel.query(query, true);
			rs = stm.getResultSet();
			if (rs == null) {
				return null;
			} else {
				while (rs.next()) {
					instanceValueVector.addElement(rs.getString(1));
				}
			}
		} catch (UserTransactionException ex) {
			System.err.println(ex);
			ex.printStackTrace();
		} catch (SQLException ex) {
			throw new NmsStorageException(ex.getMessage(), ex);
		} finally {
			try 
			{
				if(rs != null)
				{
					rs.close();
				}
				stm.close();
			} catch (SQLException ex) {
				NmsLogMgr.POLLUSER.log(NmsUtil	.GetString("PollerToRelational problem in getting instances of MultiplePolledData"), 1);
			}
		}
		return instanceValueVector;		
	}
}
