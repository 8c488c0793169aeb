package com.adventnet.nms.db;

import java.sql.Connection;
import java.util.Vector;

/**
 * SQL access of the topology (TopoDB) front end (managed objects, keyed by name): the queries of SQLUtility on the TopoDB module.
 */
public class SQLTopoUtility extends SQLUtility
{
	private static final String[] PRIMARY_KEYS = {"name"}; //NO I18N

	public SQLTopoUtility(Connection conn)
	{
		super(conn);
		init("TopoDB", "com.adventnet.nms.topodb.ManagedObject", "TOPOUSERPROPS"); //NO I18N
		setJdbcAPI(JdbcAPIImpl.getAPI());
	}

	/** The TopoDB tables have no special keys. */
	public Vector getSpecialKeys()
	{
		return new Vector();
	}

	public String[] getPrimaryKeys()
	{
		return PRIMARY_KEYS.clone();
	}

	public String getOrderByColumn()
	{
		return "name"; //NO I18N
	}
}
