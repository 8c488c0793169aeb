/*
 * Stores policy objects in a policy database, using a RelationalAPI that this class builds itself.
 * The constructor takes the url, driver, user and password from the PureServerUtils tables, using
 * entries whose key contains "PolicyDB". It then loads the key-to-type map from DBPOLICY,
 * registers a RelationalObject for each class in the policydb module and prepares the query used
 * by getPolicyNames. Add, update and delete dispatch by simple class name to the registered
 * RelationalObject. Only addObject adds to the type map, which getObject needs in order to know
 * which class to create.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistenceAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CommonPolicyToRelational implements PersistenceAPI {
	/**
	 * Built by the constructor from the policy database settings rather than passed in, and shared
	 * with every registered RelationalObject.
	 */
	public RelationalAPI relapi;

	/**
	 * Simple class name to RelationalObject; add, update, delete and get all dispatch through it.
	 */
	Hashtable relobjects;
	Hashtable fullClassNames;
	Hashtable tableProps;
	/**
	 * Converted key to simple class name, loaded from DBPOLICY at construction and extended by
	 * addObject; getObject returns null for keys missing here.
	 */
	NameToClassName objectType;
	/**
	 * Handed to every RelationalObject when it is registered.
	 */
	private String userPropTableName;
	/**
	 * Handle from relapi for the prepared policy-name query; getPolicyNames fetches the statement
	 * through it on each call.
	 */
	private int preparedStatementForPolicyNamesGet;

	public CommonPolicyToRelational() throws NmsStorageException {
		relobjects = new Hashtable(15);
		tableProps = new Hashtable(15);
		fullClassNames = new Hashtable(15);
		userPropTableName = "POLICYUSERPROPS"; //No I18N
		try {
			String url = null;
			String driverName = null;
			String password = null;
			String username = null;

			// The url comes from the first key containing "PolicyDB" in Hashtable enumeration
			// order; the driver and user loops below work the same way.
			Enumeration urls = PureServerUtils.urlTable.keys();
			while (urls.hasMoreElements()) {
				String temp = (String) urls.nextElement();
				if (temp.indexOf("PolicyDB", 0) > -1) {
					url = (String) PureServerUtils.urlTable.get(temp);
					break;
				}
			}
			Enumeration driverNames = PureServerUtils.driverNameTable.keys();
			while (driverNames.hasMoreElements()) {
				String temp = (String) driverNames.nextElement();
				if (temp.indexOf("PolicyDB", 0) > -1) {
					driverName = (String) PureServerUtils.driverNameTable
							.get(temp);
					break;
				}
			}
			Enumeration users = PureServerUtils.userNameTable.keys();
			while (users.hasMoreElements()) {
				String temp = (String) users.nextElement();
				if (temp.indexOf("PolicyDB", 0) > -1) {
					username = (String) PureServerUtils.userNameTable.get(temp);
					break;
				}
			}
			Enumeration passwords = PureServerUtils.passwordTable.keys();
			while (passwords.hasMoreElements()) {
				String temp = (String) passwords.nextElement();
				if (temp.indexOf("PolicyDB", 0) > -1) {
					password = (String) PureServerUtils.passwordTable.get(temp);
				}
			}

			// A missing url or driver name is only logged, and the null value is still passed to
			// the RelationalAPI constructor.
			if (url == null) {
				NmsLogMgr.POLICYUSER
						.log(
								NmsUtil
										.GetString("CommonPolicyToRelational . url not specified for PolicyDB. Default  value will be assumed "),
								1);
			}
			if (driverName == null) {
				NmsLogMgr.POLICYUSER
						.log(
								NmsUtil
										.GetString("CommonPolicyToRelational . driverName not specified for PolicyDB. Default  value will be assumed "),
								1);
			}

			relapi = new RelationalAPI(url, username, password, driverName,
					true);
			objectType = new NameToClassName("DBPOLICY", relapi //No I18N
					.getConnection());
			// RelationalUtil is initialised with this connection before the module's class list is
			// read through it.
			RelationalUtil.init(relapi);
			Vector classnamesBelongingToModule = RelationalUtil
					.getClassnamesBelongingToModule("policydb");
			if (classnamesBelongingToModule != null) {
				for (int i = 0; i < classnamesBelongingToModule.size(); i++) {
					String className = (String) classnamesBelongingToModule
							.elementAt(i);
					initForClass(className);
				}
			}
			// The statement is prepared only after the classes are registered. Any exception in
			// this block is wrapped in a single NmsStorageException.
			initAllPreparedStatements();
		} catch (Exception tex) {
			throw new NmsStorageException(
					NmsUtil
							.GetString("Exception in initializing the CommonPolicyToRelational "),
					tex);
		}
		// Kept in its own try so that only UserTransactionException is wrapped; an
		// NmsStorageException from loading the map propagates unchanged.
		try {
			fillObjectTypesFromDatabase();
		} catch (UserTransactionException finderr) {
			throw new NmsStorageException(
					NmsUtil
							.GetString("Exception in initializing the CommonPolicyToRelational "),
					finderr);
		}
	}
	private void initAllPreparedStatements() {
		// preparedStatementForPolicyNamesGet 
		StringBuffer p1 = new StringBuffer();
		p1.append(" select ").append(
				RelationalUtil.getAlias("name")).append(" from PolicyObject"); //No I18N
		// Only the integer handle is kept; the statement itself is fetched and returned around
		// each use in getPolicyNames.
		preparedStatementForPolicyNamesGet = relapi
				.getPreparedStatementID(p1.toString());
	}
	private void fillObjectTypesFromDatabase() throws NmsStorageException,
			UserTransactionException {
		objectType.fillObjectTypesFromDatabase(relapi);
	}

	/**
	 * Registers one policy class under its simple name. Every failure here is logged through
	 * POLICYERR and the constructor moves on to the next class. A class whose registration failed
	 * shows up later as "Relational Object class not found" in add, update, delete or get.
	 */
	private void initForClass(String className) {
		if (className == null) {
			return;
		}
		String relationalObjectName = RelationalUtil
				.getRelationalObjectNameForClass(className);
		if (relationalObjectName == null) {

			NmsLogMgr.POLICYERR
					.fail(
							(new StringBuffer())
									.append(
											NmsUtil
													.GetString("In CommonPolicyToRelational No relational object found for class ")) //No I18N
									.append(className).toString(), null);

			return;
		}
		String className1 = className.substring(className.lastIndexOf(".") + 1);//No I18N
		try {
			Class n = Class.forName(relationalObjectName);

			if (n == null) {
				NmsLogMgr.POLICYERR.fail((new StringBuffer()).append(
						NmsUtil
								.GetString("In CommonPolicyToRelational No such class found:")) //No I18N
						.append(className).toString(), null);

				return;
			}
			RelationalObject ro = (RelationalObject) n.newInstance();
			if (ro == null) {
				NmsLogMgr.POLICYERR
						.fail(
								(new StringBuffer())
										.append(
												NmsUtil
														.GetString("In CommonPolicyToRelational. Error instantiating class ")) //No I18N
										.append(className).toString(), null);
				return;
			}
			ro.init(relapi);
			// Every relational object gets the same user property table name.
			ro.setUserPropTableName(userPropTableName);
			relobjects.put(className1, ro);
			fullClassNames.put(className1, className);
		} catch (Exception ex) {
			NmsLogMgr.POLICYERR.fail((new StringBuffer()).append(
					NmsUtil.GetString("Exception instantiating RelationalObject:")) //No I18N
					.append(className).append(": ").append(ex).toString(), //No I18N
					ex);
		}
		// Runs even after a failed registration above; the table name is only checked and logged,
		// and nothing is stored in tableProps.
		String tableName = RelationalUtil.getTableNameForClass(className);
		if (tableName == null) {
			NmsLogMgr.POLICYERR
					.fail(
							(new StringBuffer())
									.append(
											NmsUtil
													.GetString("In CommonPolicyToRelational No Database Table name specified for class ")) //No I18N
									.append(className).toString(), null);

			return;
		}

	}

	/**
	 * @param object
	 *            Thisis an object which has to be added to the data store
	 */
	public void addObject(Object object) throws NmsStorageException,
			UserTransactionException {
		// Throws for an unregistered class. After the store write succeeds, the converted key is
		// indexed in objectType so that getObject can find its type.
		String className = object.getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);  // No I18N
		RelationalObject relationalobject = (RelationalObject) relobjects
				.get(className);

		if (relationalobject == null) {
			throw new NmsStorageException((new StringBuffer())
					.append(
							NmsUtil.GetString("Relational Object class not found : ")).append( //No I18N
							className).toString(), null);
		} else {

			NmsLogMgr.POLICYUSER
					.log(
							(new StringBuffer())
									.append(
											NmsUtil
													.GetString("POLICY DEBUG : In CommonPolicyToRelational.addObject before adding Object ")) //No I18N
									.append(object).toString(),
							4);
			relationalobject.addObject((DBInterface) object);

			NmsLogMgr.POLICYUSER
					.log(
							(new StringBuffer())
									.append(
											NmsUtil
													.GetString("POLICY DEBUG : In CommonPolicyToRelational.addObject  after adding object ")) //No I18N
									.append(object).toString(),
							4);

		}

		// The key is stored after convertKeyTabs, matching the lookup in getObject.
		objectType.put(RelationalUtil.convertKeyTabs(((DBInterface) object)
				.getKey()), className);
	}

	/**
	 * @param object
	 *            The Object which is to be updated in the database
	 */
	public void updateObject(Object object) throws NmsStorageException,
			UserTransactionException {
		// The object goes straight to its RelationalObject without a check against objectType.
		String className = object.getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);// No I18N
		RelationalObject relationalobject = (RelationalObject) relobjects
				.get(className);
		if (relationalobject == null) {

			throw new NmsStorageException((new StringBuffer())
					.append(
							NmsUtil.GetString("Relational Object class not found : ")).append( //No I18N
							className).toString(), null);
		} else {
			relationalobject.updateObject((DBInterface) object);
		}
	}

	public void deleteObject(Object object) throws NmsStorageException,
			UserTransactionException {
		// Only the store is changed here; the objectType entry for the key is left as it is.
		String className = object.getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);//NO i18N
		RelationalObject relationalobject = (RelationalObject) relobjects
				.get(className);
		if (relationalobject == null) {
			throw new NmsStorageException((new StringBuffer())
					.append(
							NmsUtil.GetString("Relational Object class not found : ")).append( //No I18N 
							className).toString(), null);
		} else {
			relationalobject.deleteObject((DBInterface) object);
		}
	}

	public Object getObject(String key) throws NmsStorageException,
			UserTransactionException {
		// Returns null, not an exception, when no search keys can be derived or the converted key
		// is not in objectType. It throws only when the type has no RelationalObject or the
		// instance cannot be created.
		String objectKeys[] = RelationalUtil.getSearchKeys(key);
		if (objectKeys == null) {
			return null;
		}

		String objectTypeName = (String) objectType.get(RelationalUtil
				.convertKeyTabs(key));
		NmsLogMgr.POLICYUSER
				.log(
						(new StringBuffer())
								.append(
										NmsUtil
												.GetString("POLICY TEST : In CommonPolicyToRelational getObject ")) //No I18N
								.append(key).toString(),
						4);
		if (objectTypeName == null) {
			return null;
		}
		RelationalObject relationalobject = (RelationalObject) relobjects
				.get(objectTypeName);
		if (relationalobject == null) {
			throw new NmsStorageException((new StringBuffer())
					.append(
							NmsUtil.GetString("Relational Object class not found : ")).append( //No I18N
							objectTypeName).toString(), null);
		}
		Object obj = null;
		try {
			// A type missing from fullClassNames makes Class.forName throw NullPointerException,
			// which the catch below wraps like any other instantiation failure.
			obj = Class
					.forName((String) fullClassNames.get(objectTypeName))
					.newInstance();

			NmsLogMgr.POLICYUSER
					.log(
							(new StringBuffer())
									.append(
											NmsUtil
													.GetString("POLICY DEBUG : In CommonPolicyToRelational get Object obj=")) //No I18N
									.append(obj).append(" ").append(NmsUtil.GetString("properties=")).append( //No I18N
											((DBInterface) obj).getProperties())
									.toString(), 4);
		} catch (Exception c) {
			// The wrapped message is the cause's own message and may be null.
			throw new NmsStorageException(c.getMessage(), c);
		}

		return relationalobject.getObject((DBInterface) obj, objectKeys);
	}

	/**
	 * Left-pads non-negative numbers with zeros to 13 characters, so 42 becomes "0000000000042".
	 * Negative numbers such as -42, and numbers that already have 13 or more digits, come back as
	 * they are.
	 */
	private String convertToString(long num) {
		String str = String.valueOf(num);
		if (!str.startsWith("-")) {
			int len = str.length();
			while (len < 13) {
				str = "0" + str; //No I18N
				len++;
			}
		}
		return str;
	}

	/**
	 * Returns true whatever the properties are.
	 */
	public boolean canYouDoThisFilteringFast(Properties props) {
		return true;
	}

	/**
	 * Returns null whatever props are given.
	 */
	public Vector getObjectNamesWithProps(Properties props)
			throws NmsStorageException {
		return null;
	}

	/* Methods not in the PersistenceAPI */


	public Vector getPolicyNames() throws NmsStorageException,
			UserTransactionException {
		// Reads the aliased name column of every PolicyObject row through the prepared statement;
		// a table with no rows gives an empty Vector.
		Vector keys = new Vector();
	    PreparedStatementWrapper wrapper = null;
	    ResultSet result = null;
		try {
			wrapper = relapi
					.fetchPreparedStatement(preparedStatementForPolicyNamesGet);
			PreparedStatement ps = wrapper.getPreparedStatement();
			// SQL errors are rethrown as NmsStorageException and transaction errors as
			// UserTransactionException.
			result = relapi.executeQuery(ps);
			while (result.next()) {
				keys.addElement(result.getString(1));
			}
			return keys;
		} catch (SQLException sqle) {
			throw new NmsStorageException(
					NmsUtil
							.GetString("Exception in getPolicyNames of CommontPolicyToRelationl"), //No I18N
					sqle);
		} catch (TransactionException texp) {
			throw new UserTransactionException(
					NmsUtil
							.GetString("Exception in getPolicyNames of CommontPolicyToRelationl "), //No I18N
					texp);
		}
		finally{
			  // Runs on success and on failure, handing the statement wrapper back to relapi and
			  // closing the result set.
			  relapi.returnPreparedStatement(wrapper);
			  close(result);
		}
	}
	/**
	 * Skips a null result set and ignores any exception from close, so closing cannot replace the
	 * exception already being thrown.
	 */
	private void close(ResultSet result){
		  try{
			  if(result != null){
				  result.close();
			  }
		  }
		  catch(Exception ex){
		  }
	  }
}
