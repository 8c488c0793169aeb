package com.adventnet.nms.eventdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.CommonDBStore;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonEventToRelational;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The event store: the cached front (memory table of CommonDBStore) over the relational store
 * comtorel. EventMgr, EventLog and the event custom views reach the stored events through it.
 * A failed transaction surfaces as an NmsStorageException, which is what the event module
 * catches.
 */
public class CommonEventAPI extends CommonDBStore
{
	public CommonEventToRelational comtorel = null;
	/**
	 * Final and set before setPersistenceAPI, which reads it.
	 */
	private final boolean isDB;

	/**
	 * @param eventsInMemory size of the memory table (EVENT_OBJECTS_IN_MEMORY)
	 * @param eventsPerFile events a file of the serialized store holds (EVENTS_PER_FILE)
	 * @param useJDBC true for the relational store; the serialized store is not available
	 */
	public CommonEventAPI(int eventsInMemory, int eventsPerFile, boolean useJDBC) throws NmsStorageException
	{
		super(eventsInMemory);
		isDB = useJDBC;
		// Throws when useJDBC is false, so no instance exists without the database.
		setPersistenceAPI();
	}

	/** The store of an event custom view of the front end, with the given memory table size. */
	public CommonEventAPI(int eventsInMemory, boolean useJDBC) throws NmsStorageException
	{
		this(eventsInMemory, 0, useJDBC);
	}

	protected void setPersistenceAPI() throws NmsStorageException
	{
		if (!isDB)
		{
			throw new NmsStorageException("Event store needs the database (EVENT_JDBC true): no serialized event store", null); //NO I18N
		}
		comtorel = new CommonEventToRelational();
		// From here on the inherited CommonDBStore operations persist through comtorel.
		storage = comtorel;
	}

	public Object getObject(String name) throws NmsStorageException
	{
		try
		{
			return super.getObject(name);
		}
		catch (UserTransactionException ute)
		{
			throw new NmsStorageException(ute.getMessage(), ute);
		}
	}

	public void deleteObject(Event evt) throws NmsStorageException
	{
		try
		{
			super.deleteObject(evt);
		}
		catch (UserTransactionException ute)
		{
			throw new NmsStorageException(ute.getMessage(), ute);
		}
	}

	public Vector getObjectNamesWithProps(Properties props) throws NmsStorageException
	{
		try
		{
			return super.getObjectNamesWithProps(props);
		}
		catch (UserTransactionException ute)
		{
			throw new NmsStorageException(ute.getMessage(), ute);
		}
	}

	/** The stored events of the class that match the properties (read from the database). */
	public Vector getObjects(String classname, Properties match) throws NmsStorageException
	{
		// Reads the database directly; the memory table is not consulted.
		return comtorel.getObjects(classname, match);
	}

	public void deleteAllEvents() throws NmsStorageException, UserTransactionException
	{
		// The memory table is emptied first, so it stays empty even if the database delete fails.
		wipeOutThingsFromMemoryTable();
		comtorel.deleteAllEvents();
	}

	/** Deletes the events older than deleteTime (ms) from the database and empties the cache. */
	public void bulkDeleteOfEvents(long deleteTime) throws NmsStorageException
	{
		// The database goes first, so on failure the memory table keeps its events.
		comtorel.bulkDeleteOfEvents(deleteTime);
		wipeOutThingsFromMemoryTable();
	}

	/** Runs a user's SQL query; the result set of the statement's first result. */
	public ResultSet query(String sqlString) throws NmsStorageException
	{
		try
		{
			// The statement is left open, as closing it would also close the returned result set.
			return query(sqlString, true).getResultSet();
		}
		catch (SQLException sqle)
		{
			throw new NmsStorageException(sqle.getMessage(), sqle);
		}
	}

	/** Runs each query of sqlString (the queries separated by delimiter); their result sets. */
	public ResultSet[] query(String sqlString, String delimiter) throws NmsStorageException
	{
		// Each character of delimiter separates queries and empty pieces are skipped, so "a;;b"
		// with ";" gives two result sets.
		StringTokenizer st = new StringTokenizer(sqlString, delimiter);
		ResultSet[] results = new ResultSet[st.countTokens()];
		for (int i = 0; i < results.length; i++)
		{
			results[i] = query(st.nextToken().trim());
		}
		return results;
	}

	public Statement query(String sqlString, boolean needResultSet) throws NmsStorageException
	{
		try
		{
			return comtorel.relapi.query(sqlString, needResultSet);
		}
		catch (UserTransactionException ute)
		{
			throw new NmsStorageException(ute.getMessage(), ute);
		}
	}

	/** Runs a user's SQL update statement. */
	public void execute(String sqlString) throws NmsStorageException
	{
		try
		{
			comtorel.relapi.execute(sqlString);
		}
		catch (UserTransactionException ute)
		{
			throw new NmsStorageException(ute.getMessage(), ute);
		}
	}
}
