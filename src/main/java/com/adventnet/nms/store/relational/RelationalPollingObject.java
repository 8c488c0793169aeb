/*
 * Stores polling objects and protocol providers through Collector.porelapi. A polling object spans
 * three tables that share its name: PollingObjects holds the name and a true or false status
 * string, PollingAttributes holds its match criteria and DataCollectionAttributes its collection
 * criteria. Adding writes them in that order, deleting clears all three by a LIKE match on the
 * name, and modifying is a delete followed by an add. Providers rows pair a name with a provider
 * class name, and the hash methods run one statement for each key of a Hashtable.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.poll.Collector;
import com.adventnet.nms.poll.Compare;
import com.adventnet.nms.poll.PollingObject;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class RelationalPollingObject {

	public void addPollingObject(PollingObject po) throws NmsStorageException,
			UserTransactionException {
		Properties prop = po.getProperties();

		String name = (String) prop.get("name");

		// Removes the name from the Properties that are passed later to
		// addToCollectionCriteriaTable, which writes rows only for its CollectionCriteria and
		// CommonCriteria keys.
		prop.remove("name");

		String status = "true";

		if (!po.getStatus()) {
			status = "false";
		}

		PreparedStatement stm = null;
		try {
			stm = Collector.porelapi.getPreparedStatement(
					"insert into PollingObjects values(?,?)", false);
			stm.setString(1, name);
			stm.setString(2, status);
			Collector.porelapi.executeUpdate(stm);

		} catch (SQLException exc) {
			throw new NmsStorageException(NmsUtil.GetString(" Polling object with this name already exists ")
					+ exc.getMessage(), null);
		} finally {
			close(stm);
		}

		addToMatchCriteriaTable(po, name);

		addToCollectionCriteriaTable(prop, name);

	}

	/**
	 * Replaces the object as a whole: all rows for the name are removed and then the current
	 * object is written again, so criteria dropped from it also leave the tables.
	 */
	public void modifyPollingObject(PollingObject po)
			throws NmsStorageException, UserTransactionException {
		Properties prop = po.getProperties();

		String name = (String) prop.get("name");

		deletePollingObject(name);

		addPollingObject(po);

	}

	/**
	 * The three deletes run in turn on one variable. Each finished statement is closed before the
	 * next is prepared, and the finally block closes the current one. The name is a LIKE pattern,
	 * so % or _ in it also match other objects.
	 */
	public void deletePollingObject(String name) throws NmsStorageException,
			UserTransactionException {
		PreparedStatement stm = null;
		try {
			String query = "delete from PollingObjects where NAME like ?";

			stm = Collector.porelapi.getPreparedStatement(query, false);
			stm.setString(1, name);
			Collector.porelapi.executeUpdate(stm);

			query = "delete from PollingAttributes where NAME like ?";
			stm.close();
			stm = Collector.porelapi.getPreparedStatement(query, false);
			stm.setString(1, name);
			Collector.porelapi.executeUpdate(stm);
			stm.close();
			query = "delete from DataCollectionAttributes where NAME like ?";

			stm = Collector.porelapi.getPreparedStatement(query, false);
			stm.setString(1, name);
			Collector.porelapi.executeUpdate(stm);

		} catch (UserTransactionException utExc) {
			throw utExc;
		} catch (Exception exc) {
			throw new NmsStorageException(NmsUtil.GetString("Problem in deleting the Polling Object with the name ")
					+ name + exc.getMessage(), null);
		} finally {
			closeStm(stm);
		}

	}

	/**
	 * Clears the three polling object tables in the order addPollingObject writes them.
	 * Transaction errors pass through unchanged, and any other failure is logged and wrapped.
	 */
	public void deleteAllPollingObjects() throws NmsStorageException,
			UserTransactionException {

		String query = "delete from PollingObjects";
		Statement stm = null;
		try {
			stm = Collector.porelapi.query(query, true);
			stm.close();
			stm = Collector.porelapi.query("delete from PollingAttributes", true);
			stm.close();
			stm = Collector.porelapi.query("delete from DataCollectionAttributes", true);
		} catch (UserTransactionException utExc) {
			throw utExc;
		} catch (Exception exc) {

			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in deleting all Polling Objects "), null);
			throw new NmsStorageException(exc.getMessage(), exc);
		} finally {
			closeStm(stm);
		}

	}

	/**
	 * Catches only UserTransactionException and NmsStorageException, logging each before
	 * rethrowing it unchanged.
	 */
	public void deleteAllProviders() throws NmsStorageException,
			UserTransactionException {

		String query = "delete from Providers";
		Statement stm = null;
		try {
			stm = Collector.porelapi.query(query, true);
		} catch (UserTransactionException utExc) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in deleting all Providers "), utExc);
			throw utExc;
		} catch (NmsStorageException exc) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in deleting all Providers "), exc);
			throw exc;
		} finally {
			closeStm(stm);
		}
	}

	/**
	 * One prepared statement is rebound and executed for each key, in the Hashtable's unspecified
	 * key order. The runtime class name of each value is stored. A value that is not a
	 * ProtocolProvider throws ClassCastException, which is not caught here. An SQLException stops
	 * the loop, and rows already executed stay written.
	 */
	public void addProviderHash(Hashtable ht) throws NmsStorageException,
			UserTransactionException {
		String query = "insert into Providers values(?,?)";
		PreparedStatement stm = null;
		try {
			stm = Collector.porelapi.getPreparedStatement(query, false);
			Enumeration enums = ht.keys();
			while (enums.hasMoreElements()) {
				String name = (String) enums.nextElement();
				stm.setString(1, name);
				stm.setString(2, ((ProtocolProvider) ht.get(name)).getClass()
						.getName());
				Collector.porelapi.executeUpdate(stm);
			}
		} catch (SQLException exc) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Provider already available for the protocol "),
					null);
			throw new NmsStorageException(exc.getMessage(), exc);
		} catch (UserTransactionException exc) {
			NmsLogMgr.POLLERR.fail("Exception while adding protocol provider ", exc);
			throw exc;
		} catch (NmsStorageException exc) {
			NmsLogMgr.POLLERR.fail("Exception while adding protocol provider ", exc);
			throw exc;
		} finally {
			close(stm);
		}
	}

	/**
	 * Deletes the rows for every key of ht by a LIKE match without reading the values. An empty ht
	 * prepares the statement but runs nothing.
	 */
	public void deleteProviderHash(Hashtable ht) throws NmsStorageException,
			UserTransactionException {
		PreparedStatement stm = null;
		try {
			Enumeration enums = ht.keys();
			String query = "delete from Providers where PROVIDERNAME like ?";
			stm = Collector.porelapi.getPreparedStatement(query, false);
			while (enums.hasMoreElements()) {
				String name = (String) enums.nextElement();
				stm.setString(1, name);
				Collector.porelapi.executeUpdate(stm);
			}
		} catch (UserTransactionException utExc) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in deleting the Providers "), utExc);
			throw utExc;
		} catch (NmsStorageException exc) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in deleting the Providers "), exc);
			throw exc;
		} catch (Exception exc) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in deleting the Providers "), null);
			throw new NmsStorageException(exc.getMessage(), exc);
		} finally {
			closeStm(stm);
		}
	}

	/**
	 * Rewrites the listed providers by deleting each key and inserting it again with its current
	 * class name. Providers that are not in ht are left alone.
	 */
	public void modifyProviderHash(Hashtable ht) throws NmsStorageException,
			UserTransactionException {
		try {
			deleteProviderHash(ht);
			addProviderHash(ht);
		} catch (NmsStorageException exc) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in deleting the Providers "), null);
			throw exc;
		}
	}

	/**
	 * Writes one PollingAttributes row for each Compare entry and each class name from
	 * getMCProperties. Either list may be null, and a null list is skipped. Rows have the layout
	 * name, kind, property, condition, value.
	 */
	private void addToMatchCriteriaTable(PollingObject po, String name)
			throws NmsStorageException, UserTransactionException {
		String query = "insert into PollingAttributes values(?,?,?,?,?)";
		PreparedStatement stm = null;
		try {
			stm = Collector.porelapi.getPreparedStatement(query, false);
			Hashtable ht = po.getMCProperties();
			Vector compareVector = (Vector) ht.get("Compare");
			Vector classnameVector = (Vector) ht.get("Class");
			if (compareVector != null) {
				for (int i = 0; i < compareVector.size(); i++) {
					Compare cp = (Compare) compareVector.elementAt(i);
					stm.setString(1, name);
					// Only a type exactly equal to string is stored as STRING; any other, such as
					// integer or String, becomes NUMERIC.
					if (cp.getType().equals("string")) {
						stm.setString(2, "STRING");
					} else {
						stm.setString(2, "NUMERIC");
					}
					stm.setString(3, cp.getProperty());
					stm.setString(4, cp.getCondition());
					stm.setString(5, cp.getValue());
					Collector.porelapi.executeUpdate(stm);
				}
			}
			if (classnameVector != null) {
				for (int i = 0; i < classnameVector.size(); i++) {
					String className = (String) classnameVector.elementAt(i);
					stm.setString(1, name);
					// Class rows have no property or condition, so those columns hold the NULL
					// string and the class name goes into the value column.
					stm.setString(2, "CLASS");
					stm.setString(3, "NULL");
					stm.setString(4, "NULL");
					stm.setString(5, className);
					Collector.porelapi.executeUpdate(stm);
				}
			}
		} catch (SQLException exc) {
			throw new NmsStorageException(NmsUtil.GetString("Problem in adding the Match Criteria for the PollingObject with the name ")
					+ name + exc.getMessage(), null);
		} finally {
			close(stm);
		}
	}

	/**
	 * Only the CollectionCriteria and CommonCriteria keys produce rows, and every other key is
	 * ignored. A row holds the object name, a criteria group name, the attribute key and its
	 * value.
	 */
	private void addToCollectionCriteriaTable(Properties prop, String name)
			throws NmsStorageException, UserTransactionException {
		String query = "insert into DataCollectionAttributes values(?,?,?,?)";
		PreparedStatement stm = null;
		try {
			stm = Collector.porelapi.getPreparedStatement(query, false);
			Enumeration enums = prop.propertyNames();
			while (enums.hasMoreElements()) {
				String key = (String) enums.nextElement();
				if (!key.equals("Compare") && !key.equals("Class")) {
					if (key.equals("CollectionCriteria")) {
						// prop.get is used instead of getProperty because the value is a Vector,
						// and getProperty returns null for values that are not strings.
						Vector v = (Vector) prop.get(key);
						for (int i = 0; i < v.size(); i++) {
							Properties ccprop = (Properties) v.elementAt(i);
							// Each criteria set gets its own group name by adding its 1-based
							// position to the name, so for object ifPoll the first two sets become
							// ifPoll1 and ifPoll2.
							String finalName = name + (i + 1);
							Enumeration ccenum = ccprop.propertyNames();
							while (ccenum.hasMoreElements()) {
								String ccKey = (String) ccenum.nextElement();
								stm.setString(1, name);
								stm.setString(2, finalName);
								stm.setString(3, ccKey);
								stm.setString(4, (String) ccprop.get(ccKey));
								Collector.porelapi.executeUpdate(stm);
							}
						}
					} else if (key.equals("CommonCriteria")) {
						Properties ccprop = (Properties) prop.get(key);
						Enumeration ccenum = ccprop.propertyNames();
						while (ccenum.hasMoreElements()) {
							String ccKey = (String) ccenum.nextElement();
							stm.setString(1, name);
							// Common criteria belong to no single set, so their group name is the
							// NULL string.
							stm.setString(2, "NULL");
							stm.setString(3, ccKey);
							stm.setString(4, (String) ccprop.get(ccKey));
							Collector.porelapi.executeUpdate(stm);
						}
					}
				}
			}
		} catch (UserTransactionException utExc) {
			throw utExc;
		} catch (NmsStorageException exc) {
			throw exc;
		} catch (Exception exc) {
			throw new NmsStorageException(NmsUtil.GetString("Problem in adding the Collection Criteria for the PollingObject with the name ")
					+ name + exc.getMessage(), null);
		} finally {
			close(stm);
		}

	}

	/**
	 * close and closeStm log a failed close instead of throwing, so an exception already leaving a
	 * try block is not replaced by one from the finally block.
	 */
	private void close(PreparedStatement stm) {
		try {
			if (stm != null) {
				stm.close();
			}
		} catch (SQLException e) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in closing the PreparedStatement"),
					null);
		}

	}

	private void closeStm(Statement stm) {
		try {
			if (stm != null) {
				stm.close();
			}
		} catch (SQLException e) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in closing the PreparedStatement"),
					null);
		}

	}

	public void addProvider(String name, String classname)
			throws NmsStorageException, UserTransactionException {
		String query = "insert into Providers values(?,?)";
		PreparedStatement stm = null;
		try {
			stm = Collector.porelapi.getPreparedStatement(query, false);
			stm.setString(1, name);
			stm.setString(2, classname);
			Collector.porelapi.executeUpdate(stm);
		} catch (UserTransactionException utExc) {
			throw utExc;
		} catch (NmsStorageException exc) {
			throw exc;
		} catch (Exception exc) {
			throw new NmsStorageException(exc.getMessage(), exc);
		} finally {
			closeStm(stm);
		}
	}

	/**
	 * The name is a LIKE pattern, so wildcards in it remove every matching provider.
	 */
	public void deleteProvider(String name) throws NmsStorageException,
			UserTransactionException {
		String query = "delete from Providers where PROVIDERNAME like ?";
		PreparedStatement stm = null;
		try {
			stm = Collector.porelapi.getPreparedStatement(query, false);
			stm.setString(1, name);
			Collector.porelapi.executeUpdate(stm);
		} catch (UserTransactionException utExc) {
			throw utExc;
		} catch (NmsStorageException exc) {
			throw exc;
		} catch (Exception exc) {
			throw new NmsStorageException(exc.getMessage(), exc);
		} finally {
			closeStm(stm);
		}
	}

}
