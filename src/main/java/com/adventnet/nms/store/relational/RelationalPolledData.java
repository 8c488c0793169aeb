/*
 * Maps PolledData objects to rows of the PolledData table. init registers parameterised select,
 * insert, update and delete statements with the RelationalAPI and keeps their IDs in static fields
 * shared by all instances. Each getStatementsFor method then fetches its wrapper by ID, binds the
 * object's values and returns it in a Vector. A row is keyed by name, agent, oid and owner name.
 * An absent owner is written and matched as the literal string NULL, and fillProperties turns that
 * string back into no owner.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalPolledData extends RelationalObject {

	static int psIDForGet;
	static int psIDForAdd;
	static int psIDForDelete;
	static int psIDForUpdate;
	static boolean initialized = false;

	public void init(RelationalAPI rapi) {
		super.init(rapi);
		metaData = RelationalUtil.getMetaData("PolledData");
		if (!initialized) {
			try {
				// register the prepared statements used for get, add, update and delete
				psIDForGet = rapi.getPreparedStatementID(new String(
						"select * from PolledData " + " where ( "
								+ RelationalUtil.getAlias("name") + ""
								+ " = ? " + " AND " + ""
								+ RelationalUtil.getAlias("agent") + ""
								+ " = ? " + " AND " + ""
								+ RelationalUtil.getAlias("oid") + "" + " = ? "
								+ " AND " + ""
								+ RelationalUtil.getAlias("ownerName") + ""
								+ " = ? " + ")"));
				psIDForAdd = rapi.getPreparedStatementID(getInsertString());
				psIDForUpdate = rapi.getPreparedStatementID(getUpdateString());
				psIDForDelete = rapi.getPreparedStatementID(new String(
						"delete from PolledData " + " where ("
								+ RelationalUtil.getAlias("name") + ""
								+ "= ?" + " AND " + ""
								+ RelationalUtil.getAlias("agent") + ""
								+ "= ?" + " AND " + ""
								+ RelationalUtil.getAlias("oid") + "" + "= ?"
								+ " AND " + ""
								+ RelationalUtil.getAlias("ownerName") + ""
								+ "= ?" + ")"));
			} catch (Exception exc) {
				// Registration errors are only printed, so init still returns normally and the IDs
				// keep their earlier values, which are zero before the first success.
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Returns false and leaves the object unchanged when prop is null or lacks name, agent or oid.
	 * Otherwise it copies those keys into the object and keeps prop itself as the object's
	 * properties.
	 */
	public boolean fillProperties(DBInterface dbobj, Properties prop) {
		PolledData polleddata = (PolledData) dbobj;
		if (prop == null) {
			return false;
		}
		if (prop.getProperty("name") == null || prop.getProperty("agent") == null
				|| prop.getProperty("oid") == null) {
			return false;
		}
		polleddata.setName(prop.getProperty("name"));
		polleddata.setAgent(prop.getProperty("agent"));
		polleddata.setOid(prop.getProperty("oid"));

		// NULL is how a missing owner is stored, so that value is read back as no owner.
		if (prop.getProperty("ownerName") != null
				&& !prop.getProperty("ownerName").equals("NULL")) {
			polleddata.setOwnerName(prop.getProperty("ownerName"));
		}

		if (prop.getProperty("id") != null) {
			String s = prop.getProperty("id");
			// An id that contains a decimal point is parsed as a double and truncated, so 12.0
			// gives 12 and 7.9 gives 7. Any other text goes to Long.parseLong, which throws
			// NumberFormatException if it is not a whole number.
			if (s.indexOf(".") != -1) {
				polleddata.setId(new Double(s).longValue());
			} else {
				polleddata.setId(Long.parseLong(prop.getProperty("id")));

			}

		}
		polleddata.setProperties(prop);
		return true;

	}

	/**
	 * primaryKeys holds name, agent, oid and optionally the owner name, in that order, and fewer
	 * than three entries throw ArrayIndexOutOfBoundsException. On an SQLException the problem is
	 * logged and the returned Vector is empty, so the caller gets no statement to run.
	 */
	public Vector getStatementsForGet(String[] primaryKeys) {
		Vector result = new Vector();
		PreparedStatementWrapper wrapper = relapi
				.fetchPreparedStatement(psIDForGet);
		PreparedStatement getPollDataPs = wrapper.getPreparedStatement();
		if (getPollDataPs != null) {
			try {
				getPollDataPs.setString(1, primaryKeys[0]);
				getPollDataPs.setString(2, primaryKeys[1]);
				getPollDataPs.setString(3, primaryKeys[2]);

				// With three keys the owner is treated as absent and matched as the stored NULL
				// string. Any length other than three or four leaves the fourth parameter unset
				// here.
				if (primaryKeys.length == 3) {
					getPollDataPs.setString(4, "NULL");
				} else if (primaryKeys.length == 4) {
					getPollDataPs.setString(4, primaryKeys[3]);
				}

				result.addElement(wrapper);
			} catch (SQLException sqlExc) {
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Exception setting prepared statement for polleddata ")
						+ primaryKeys[0]
						+ " "
						+ primaryKeys[1]
						+ " "
						+ primaryKeys[2]
						+ ":" + sqlExc, null);
			}

		}
		return result;
	}

	public void fillCustomProperties(DBInterface dbobj, ResultSet rs,
			PreparedStatement ps) {
	}

	public void fillCustomProperties(DBInterface dbobj, ResultSet rs, int k) {
	}

	public void fillCustomProperties(DBInterface dbobj, ResultSet rs,
			String tablename) {
	}

	public Vector getCustomStatements(DBInterface dbobj, String[] primaryKeys) {
		PolledData polleddata = (PolledData) dbobj;
		Vector result = new Vector();
		return result;
	}

	/**
	 * Values come from the object's Properties and are bound by the inherited setValuesForInsert
	 * into the placeholders from getInsertString, one per metaData column. A binding failure is
	 * logged and gives an empty Vector.
	 */
	public Vector getStatementsForAdd(DBInterface dbobj) {
		PolledData polleddata = (PolledData) dbobj;
		Vector result = new Vector();
		PreparedStatementWrapper wrapper = relapi
				.fetchPreparedStatement(psIDForAdd);
		PreparedStatement insert_Stmt = wrapper.getPreparedStatement();
		Properties prop = polleddata.getProperties();
		if (insert_Stmt != null) {
			try {
				setValuesForInsert(insert_Stmt, prop);
				result.addElement(wrapper);
			} catch (SQLException sqlExc) {
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Exception setting preparedStatement for ")
						+ NmsUtil.GetString("PolledData:") + sqlExc, sqlExc);
			}
		}
		return result;
	}

	public Vector getStatementsForDelete(DBInterface dbobj) {
		PolledData polleddata = (PolledData) dbobj;
		Vector result = new Vector();
		PreparedStatementWrapper wrapper = relapi
				.fetchPreparedStatement(psIDForDelete);
		PreparedStatement delete_Stmt = wrapper.getPreparedStatement();
		if (delete_Stmt != null) {
			try {
				// Unlike add and update, delete binds from the object's getters. A null owner
				// becomes the NULL string so it matches the value stored for an absent owner.
				delete_Stmt.setString(1, polleddata.getName());
				delete_Stmt.setString(2, polleddata.getAgent());
				delete_Stmt.setString(3, polleddata.getOid());
				if (polleddata.getOwnerName() == null) {
					delete_Stmt.setString(4, "NULL");
				} else {
					delete_Stmt.setString(4, polleddata.getOwnerName());
				}

				result.addElement(wrapper);
			} catch (SQLException sqlExc) {
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Exception setting prepared statement for polleddata :") + sqlExc, null);
			}
		}
		return result;

	}

	public Vector getStatementsForUpdate(DBInterface dbobj) {
		PolledData polleddata = (PolledData) dbobj;
		Vector result = new Vector();
		PreparedStatementWrapper wrapper = relapi
				.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement update_stmt = wrapper.getPreparedStatement();
		Properties prop = polleddata.getProperties();
		if (update_stmt != null) {
			try {
				// Bindings have to follow getUpdateString's placeholder order: non-key columns
				// first, then key columns.
				setValuesForUpdate(update_stmt, prop);
				result.addElement(wrapper);
			} catch (SQLException sqlExc) {
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Exception setting preparedStatement for ")
						+ NmsUtil.GetString("PolledData:") + sqlExc, sqlExc);
			}
		}
		return result;
	}

	/**
	 * Emits one ? per metaData column. With three columns the loop adds "?," twice and the tail
	 * adds "? )", which gives INSERT INTO <table> VALUES (?,?,? ). One placeholder is emitted even
	 * when there are no columns.
	 */
	String getInsertString() {
		String[] columns = metaData.getColumnNames();
		int colLen = columns.length;
		String prepStmtStr = "INSERT INTO " + metaData.getTableName()
				+ " VALUES (";
		for (int i = 0; i < colLen - 1; i++) {
			prepStmtStr = prepStmtStr + "?,";
		}
		prepStmtStr += "? )";
		return prepStmtStr;
	}

	/**
	 * Sets every non-key column and matches on every key column, each named through
	 * RelationalUtil.getAlias. With non-keys a and b and key k it gives UPDATE  <table> SET
	 * alias(a) = ?,alias(b) = ? WHERE (alias(k) = ? ). Both lists need at least one entry, or
	 * indexing at length - 1 throws ArrayIndexOutOfBoundsException.
	 */
	String getUpdateString() {
		String[] primaryKeys = metaData.getPrimaryKeys();
		String[] nonprimaryKeys = metaData.getNonPrimaryKeys();
		String prepStmtStr = "UPDATE  " + metaData.getTableName() + " SET ";
		int nonprimaryKeysLen = nonprimaryKeys.length;
		for (int i = 0; i < nonprimaryKeysLen - 1; i++) {
			prepStmtStr += ("" + RelationalUtil.getAlias(nonprimaryKeys[i])
					+ " = ?,");
		}
		prepStmtStr += ("" + RelationalUtil
				.getAlias(nonprimaryKeys[nonprimaryKeysLen - 1]) + " = ?");
		prepStmtStr += " WHERE (";
		for (int i = 0; i < primaryKeys.length - 1; i++) {
			String primaryKey = primaryKeys[i];
			prepStmtStr += ("" + RelationalUtil.getAlias(primaryKey) + "" + " = ?"
					+ " AND ");
		}
		String primaryKey = primaryKeys[primaryKeys.length - 1];
		prepStmtStr += ("" + RelationalUtil.getAlias(primaryKey) + "" + " = ?"
				+ " )");
		return prepStmtStr;
	}
}
