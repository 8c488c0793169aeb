package com.adventnet.nms.db;

import java.sql.Connection;
import java.util.Vector;

/**
 * SQL access of the alarms (AlertDB) front end (alerts, keyed by entity and owner): the queries of SQLUtility on the AlertDB module.
 */
public class SQLAlertUtility extends SQLUtility
{
	private static final String[] PRIMARY_KEYS = {"entity", "ownerName"}; //NO I18N

	public SQLAlertUtility(Connection conn)
	{
		super(conn);
		init("AlertDB", "com.adventnet.nms.alertdb.Alert", "ALERTUSERPROPS"); //NO I18N
		setJdbcAPI(JdbcAPIImpl.getAPI());
	}

	/** The AlertDB tables have no special keys. */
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
		return "modTime"; //NO I18N
	}
}
