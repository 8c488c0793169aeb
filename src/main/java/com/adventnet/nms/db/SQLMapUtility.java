package com.adventnet.nms.db;

import java.sql.Connection;
import java.util.Vector;

/**
 * SQL access of the map front end (MapSessionBean) to the map tables of the MapDB module: the
 * queries of SQLUtility on the MapDB module, whose base table is MapSymbol (symbols are keyed by
 * name, map and owner).
 */
public class SQLMapUtility extends SQLUtility
{
	private static final String[] PRIMARY_KEYS = {"name", "mapName", "ownerName"}; //NO I18N

	public SQLMapUtility(Connection conn)
	{
		super(conn);
		init("MapDB", "com.adventnet.nms.mapdb.MapSymbol", null); //NO I18N
	}

	/** The map tables have no special keys. */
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
