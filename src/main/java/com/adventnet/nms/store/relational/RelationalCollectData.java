package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.util.Properties;
import java.util.Vector;

/**
 * Base of the mappers for collected-data objects (Tomcat statistics, resource configuration): each
 * reads its row itself in getObject and hands the row's properties to fillPropertiesForObject.
 */
public abstract class RelationalCollectData extends RelationalObject
{
	/**
	 * This only defers to RelationalObject.init. Subclasses override it and call super.
	 */
	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
	}

	/** The statements of the base table: none; each mapper adds those of its own table. */
	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		return new Vector();
	}

	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		// Contributes no statements unless a mapper overrides it.
		return new Vector();
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		// Contributes no statements unless a mapper overrides it.
		return new Vector();
	}

	/** Sets the row's properties on the given object and returns it. */
	public abstract Object fillPropertiesForObject(DBInterface obj, Properties p);

	/** Fills obj from its rows, args being its key (resource name, component name). */
	public abstract DBInterface getObject(DBInterface obj, String[] args) throws NmsStorageException, UserTransactionException;
}
