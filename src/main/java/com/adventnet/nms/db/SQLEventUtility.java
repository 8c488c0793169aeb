package com.adventnet.nms.db;

import java.sql.Connection;
import java.util.Vector;

/**
 * SQL access of the events (EventDB) front end (events, keyed by id): the queries of SQLUtility on the EventDB module.
 */
public class SQLEventUtility extends SQLUtility
{
	private static final String[] PRIMARY_KEYS = {"id"}; //NO I18N

	public SQLEventUtility(Connection conn)
	{
		super(conn);
		init("EventDB", "com.adventnet.nms.eventdb.Event", "EVENTUSERPROPS"); //NO I18N
		setJdbcAPI(JdbcAPIImpl.getAPI());
	}

	/** The EventDB tables have no special keys. */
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
		return "id"; //NO I18N
	}
}
