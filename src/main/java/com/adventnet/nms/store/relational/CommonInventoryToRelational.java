/*
 * Stores network inventory objects in relational tables by handing each call to a RelationalObject
 * chosen by the object's simple class name. The constructor runs init. init loads the key-to-type
 * map from the NetworkInventory table. Then, for each class in the inventorydb module that is
 * assignable to NetworkInventory, it creates and initialises that class's RelationalObject and
 * records its full class name and table properties. addObject and deleteObject keep the in-memory
 * key-to-type map in step with the store. updateObject, deleteObject and getObject check that map
 * before touching the database. getObjectNamesWithProps and getCompleteList query the database
 * directly instead.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.db.util.RelationalInterfaceImpl;
import com.adventnet.nms.provisioning.ProvLogger;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistenceAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CommonInventoryToRelational implements PersistenceAPI {

	/**
	 * Connection source for this class; each registered RelationalObject receives it through init,
	 * and getObjectNamesWithProps reads a connection from it before every query.
	 */
	public RelationalAPI relapi;
	/**
	 * Simple class name (text after the last dot) to the RelationalObject that reads and writes
	 * that class; add, update, delete and get all dispatch through it.
	 */
	private Hashtable relobjects;
	private Hashtable tableProps;
	/**
	 * Simple class name to fully qualified name, so getObject can create an empty instance of the
	 * stored type from the simple name held in inventoryObjectType.
	 */
	private Hashtable fullClassNames;
	/**
	 * Converted key to simple class name; it is both the existence index for update and delete and
	 * the type lookup for getObject.
	 */
	private NameToClassName inventoryObjectType;
	private ProvSQLQueryGenerator sqlGen;
	private RelationalInterfaceImpl relIntf;
	/**
	 * Filled by the first init call and reused afterwards, so the NetworkInventory class is looked
	 * up only once.
	 */
	static Class networkInventoryClass;

	public CommonInventoryToRelational(RelationalAPI relapi)
			throws NmsStorageException, UserTransactionException {
		relobjects = new Hashtable(15);
		tableProps = new Hashtable(15);
		fullClassNames = new Hashtable(15);
		this.relapi = relapi;
		init();
	}

	public void init() throws NmsStorageException, UserTransactionException {
		relIntf = new RelationalInterfaceImpl();
		// The generator is given the connection current at this point; getObjectNamesWithProps
		// sets a fresh one before each query.
		sqlGen = new ProvSQLQueryGenerator(relapi.getConnection(), "InventoryDB", //No I18N
				"NetworkInventory", "", relIntf);//No i18N
		String columnNames[] = new String[1];
		columnNames[0] = RelationalUtil.getAlias("name"); //No I18N
		inventoryObjectType = new NameToClassName("NetworkInventory", //No I18N
				columnNames, RelationalUtil.getAlias("classname"), "");//No i18N
		// Preloads the key-to-class map from existing rows, with the aliased name column as key
		// and the aliased classname column as value, so objects stored earlier can be found
		// without being added again.
		inventoryObjectType.fillObjectTypesFromDatabase(relapi);

		Vector classnamesBelongingToModule = RelationalUtil
				.getClassnamesBelongingToModule("inventorydb");//No i18N
		if (classnamesBelongingToModule != null) {
			for (int i = 0, size = classnamesBelongingToModule.size(); i < size; i++) {
				String className = (String) classnamesBelongingToModule
						.elementAt(i);
				// A null entry is logged and skipped instead of aborting the whole initialisation.
				if (className == null) {
					ProvLogger.PROVOUT
							.log(
									NmsUtil
											.GetString("One of the className in the InventoryDB module is null"),
									1);
					continue;
				}

				className.substring(className.lastIndexOf(".") + 1)//No  i18N
						.trim();

				boolean isNetworkInventory;
				try {
					// Only classes assignable to NetworkInventory get a relational object; other
					// classes in the module are skipped. A listed class that cannot be loaded
					// aborts init with NmsStorageException, while a missing NetworkInventory class
					// surfaces as NoClassDefFoundError from classForName.
					isNetworkInventory = (networkInventoryClass == null ? (networkInventoryClass = classForName("com.adventnet.nms.provisioning.inventorydb.NetworkInventory")) //No i18N
							: networkInventoryClass)
							.isAssignableFrom(Class.forName(className));
				} catch (ClassNotFoundException e) {
					String msg = e.getMessage() != null ? e.getMessage() : e.toString();
					throw new NmsStorageException(msg, e);
				}
				if (isNetworkInventory)
					initForClass(className);
			}
		}
	}

	/**
	 * Registers one inventory class under its simple name, so "a.b.Router" is stored as "Router".
	 * Two classes with the same simple name in different packages share one slot, and the later
	 * put replaces the earlier one.
	 */
	private void initForClass(String className) throws NmsStorageException {
		String relationalObjectName = RelationalUtil
				.getRelationalObjectNameForClass(className);
		String simpleName = className.substring(className.lastIndexOf(".") + 1);//No i18N
		try {
			// The relational object class comes from RelationalUtil's mapping. Each reflection
			// failure is rethrown with that class named in the message, not the inventory class.
			RelationalObject ro = (RelationalObject) Class.forName(
					relationalObjectName).newInstance();
			ro.init(relapi);
			relobjects.put(simpleName, ro);
			fullClassNames.put(simpleName, className);
		} catch (ClassNotFoundException e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("Exception thrown on instantiating the className : {0}"),
									new Object[] { relationalObjectName }),
					e);
		} catch (InstantiationException e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("Exception thrown on instantiating the className : {0}"),
									new Object[] { relationalObjectName }),
					e);
		} catch (IllegalAccessException e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("Exception thrown on instantiating the className : {0}"),
									new Object[] { relationalObjectName }),
					e);
		}

		String tableName = RelationalUtil.getTableNameForClass(className);

		// A class without a configured table is an error here; init does not catch it, so building
		// the whole store fails.
		if (tableName == null) {
			ProvLogger.PROVERR
					.log(
							MessageFormat
									.format(
											NmsUtil
													.GetString("In CommonInventoryToRelational No Database Table name specified for class {0}"),
											new Object[] { className }),
							1);
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("In CommonInventoryToRelational No Database Table name specified for class {0}"),
									new Object[] { className }), null);
		}
		// Only the table name is set; the first TableProperties argument is passed as null.
		TableProperties tbprops = new TableProperties(null, tableName);
		tableProps.put(simpleName, tbprops);
	}

	/**
	 * @param object
	 *            Thisis an object which has to be added to the data store
	 */
	public void addObject(Object object) throws NmsStorageException,
			UserTransactionException {
		// The object's class must have been registered in init. The store write happens before the
		// map update, so a failing write leaves the map unchanged.
		String s1 = object.getClass().getName();
		s1 = s1.substring(s1.lastIndexOf(".") + 1);//No i18N
		RelationalObject relationalobject = (RelationalObject) relobjects
				.get(s1);
		relationalobject.addObject((DBInterface) object);
		String DevicePrimaryKey = RelationalUtil
				.convertKeyTabs(((DBInterface) object).getKey());
		// A key that converts to null is written to the store but never indexed, so the map
		// lookups in update, delete and get will not find it afterwards.
		if (DevicePrimaryKey == null)
			return;
		inventoryObjectType.put(DevicePrimaryKey, s1);
	}

	/**
	 * @param object
	 *            The Object which is to be updated in the database
	 */
	public void updateObject(Object object) throws NmsStorageException,
			UserTransactionException {
		// Existence is checked against the in-memory map using the key after convertKeyTabs, as
		// add and delete store it.
		if (!isInventoryExist(RelationalUtil.convertKeyTabs(((DBInterface) object).getKey())))
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("Unable to update the object.Object not found: {0}"),
									new Object[] { ((DBInterface) object)
											.getKey() }), null);
		getRelationalObject(object).updateObject((DBInterface) object);
	}

	public void deleteObject(Object object) throws NmsStorageException,
			UserTransactionException {
		// The existence check uses only the in-memory map, so an unknown key fails here before any
		// database work.
		if (!isInventoryExist(RelationalUtil.convertKeyTabs(((DBInterface) object).getKey())))
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("Unable to delete the object.Object not found: {0}"),
									new Object[] { ((DBInterface) object)
											.getKey() }), null);
		// The row is removed first and the map entry only afterwards, so if the delete throws, the
		// key stays indexed.
		getRelationalObject(object).deleteObject((DBInterface) object);
		String DevicePrimaryKey = RelationalUtil
				.convertKeyTabs(((DBInterface) object).getKey());
		if (DevicePrimaryKey == null)
			return;
		inventoryObjectType.remove(DevicePrimaryKey);
	}

	private RelationalObject getRelationalObject(Object object)
			throws NmsStorageException {
		String className = object.getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);//No i18N
		RelationalObject ro = (RelationalObject) relobjects.get(className);
		return ro;
	}

	/**
	 * Resolves the stored type through the map, creates an empty object of that type and passes it
	 * with the search keys to that type's RelationalObject. A null key and each not-found case
	 * raise NmsStorageException rather than returning null.
	 */
	public Object getObject(String key) throws NmsStorageException,
			UserTransactionException {
		if (key == null) {
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("Unable to get the object.Object not found: {0}"),
									new Object[] { key }), null);
		}
		// The type lookup uses the key with a trailing tab-separated NULL part dropped, while
		// getSearchKeys below still receives the key as given.
		String keyWithoutNull = getWithoutNull(key);
		String DevicePrimaryKey = RelationalUtil.convertKeyTabs(keyWithoutNull);

		String className = (String) inventoryObjectType.get(DevicePrimaryKey);
		if (className == null) {
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("Unable to get the object.Object not found: {0}"),
									new Object[] { key }), null);
		}

		String objectKeys[] = RelationalUtil.getSearchKeys(key);
		if (objectKeys == null) {
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("Unable to get the object.Object not found: {0}"),
									new Object[] { key }), null);
		}
		RelationalObject ro = (RelationalObject) relobjects.get(className);

		String fullClassName = null;
		Object myObject;
		try {
			fullClassName = (String) fullClassNames.get(className);
			if (fullClassName == null) {
				throw new NmsStorageException(
						NmsUtil
								.GetString("The className property value should be the class name of the Object"),
						null);
			}
			// The stored class needs an accessible no-argument constructor; otherwise the failure
			// is rethrown as NmsStorageException naming the class.
			myObject = Class.forName(fullClassName).newInstance();
		} catch (ClassNotFoundException e) {
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("Exception thrown on instantiating the className : {0}"),
									new Object[] { fullClassName }),
					e);
		} catch (InstantiationException e) {
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("Exception thrown on instantiating the className : {0}"),
									new Object[] { fullClassName }),
					e);
		} catch (IllegalAccessException e) {
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("Exception thrown on instantiating the className : {0}"),
									new Object[] { fullClassName }),
					e);
		}
		return ro.getObject((DBInterface) myObject, objectKeys);
	}

	/**
	 * Drops the final tab-separated segment only when it is exactly "NULL". "dev\tNULL" becomes
	 * "dev", while "dev\tnull", "dev\tport" and "dev" come back unchanged; only the last tab is
	 * examined.
	 */
	private String getWithoutNull(String key) {
		int index = key.lastIndexOf("\t");
		if (index == -1)
			return key;
		String suffix = key.substring(index + 1);

		if (suffix.equals("NULL"))
			return key.substring(0, index);
		return key;
	}

	/**
	 * Returns true whatever the properties are.
	 */
	public boolean canYouDoThisFilteringFast(Properties props) {
		return true;
	}

	/**
	 * Returns null for null props and throws when the generator reports database product 0. Any
	 * failure in the query is only logged and yields an empty Vector, so an error looks the same
	 * as no matches.
	 */
	public Vector getObjectNamesWithProps(Properties props)
			throws NmsStorageException {
		if (props == null)
			return null;
		if (sqlGen.getDatabaseProduct() == 0) {
			throw new NmsStorageException(
					MessageFormat
							.format(
									NmsUtil
											.GetString("{0} database is not supported by the Provisioning framework"),
									new Object[] { new Integer(sqlGen
											.getDatabaseProduct()) }), null);
		} else {
			String colnames[] = new String[1];
			colnames[0] = RelationalUtil.getAlias("name"); //No I18N
			Vector names = new Vector();
			try {
				// The generator is handed the current connection from relapi before each query
				// instead of keeping the one given in init.
				sqlGen.setConnection(relapi.getConnection());
				names = sqlGen.getData(colnames, props, true);
			} catch (Exception e) {
				ProvLogger.PROVERR
						.log(
								NmsUtil
										.GetString("Exception in getObjectNamesWithProps"),
								1);
			}
			return names;
		}
	}

	/**
	 * Maps each column name RelationalUtil lists for the table back through getAntiAlias, keeping
	 * the listed order.
	 */
	private Vector getColumnNamesForTable(String tableName) {
		Vector colnames = new Vector();
		Vector dbcolnames = RelationalUtil.getColumnNamesOfTable(tableName);
		Enumeration e = dbcolnames.elements();
		while (e.hasMoreElements()) {
			String colname = (String) e.nextElement();
			colname = RelationalUtil.getAntiAlias(colname);
			colnames.addElement(colname);
		}
		return colnames;
	}

	/**
	 * Answers from the in-memory map only, without a database query; the key must already be in
	 * the converted form that addObject stores.
	 */
	public boolean isInventoryExist(String key)
			throws NmsStorageException, UserTransactionException {
		if (inventoryObjectType.get(key) == null)
			return false;
		return true;
	}

	/**
	 * Reads the aliased name column of every NetworkInventory row straight from the database,
	 * without consulting the in-memory map.
	 */
	public Vector getCompleteList() throws NmsStorageException, UserTransactionException {
		Vector ret = new Vector();
		StringBuffer queryBuf = new StringBuffer("select "); //No I18N
		queryBuf.append(RelationalUtil.getAlias("name")).append(" from NetworkInventory"); //No I18N
		ResultSet result = relapi.getConnectionPool().executeQueryStmt(queryBuf.toString());
		try {
			while (result.next()) {
				ret.addElement(result.getString(1));
			}
		} catch (SQLException e) {
			String m = e.getMessage()!=null?e.getMessage():e.toString();
			throw new NmsStorageException(m, e);
		}
		// An empty table gives null rather than an empty Vector, unlike getObjectNamesWithProps.
		if (ret.size() == 0)
			return null;
		else
			return ret;
	}
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can sit
	 * inside the conditional expression in init.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
