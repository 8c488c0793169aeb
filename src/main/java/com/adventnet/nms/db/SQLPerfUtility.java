package com.adventnet.nms.db;

import java.sql.Connection;
import java.util.Vector;

/**
 * SQL access of the performance (PollDB) front end (polled data, keyed by id): the queries of SQLUtility on the PollDB module.
 */
public class SQLPerfUtility extends SQLUtility
{
	private static final String[] PRIMARY_KEYS = {"id"}; //NO I18N

	public SQLPerfUtility(Connection conn)
	{
		super(conn);
		init("PollDB", "com.adventnet.nms.poll.PolledData", "POLLUSERPROPS"); //NO I18N
		setJdbcAPI(JdbcAPIImpl.getAPI());
	}

	/** The PollDB tables have no special keys. */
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
