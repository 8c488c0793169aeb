package com.adventnet.nms.store;

import com.adventnet.nms.store.relational.RelationalUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Helpers shared by the database-backed stores (DBVectortable, DBPropertytable,
 * DBSchedulerVector).
 */
public class DBUtil
{
	/** The quote put around column names in the stores' SQL; the same as RelationalUtil's. */
	public static final String quot = RelationalUtil.quot;

	/** What stands for a tab character in the stored values. */
	private static final String TAB = "#TAB#"; // NO I18N

	/**
	 * Turns a value into its stored form: each tab becomes TAB, so that tab-separated keys can be
	 * kept in one column. puttab turns it back.
	 */
	public static String removetab(String str)
	{
		if(str == null || str.indexOf('\t') < 0)
			return str;
		return str.replace("\t", TAB);
	}

	/** Turns a stored value back into the value given to removetab. */
	public static String puttab(String str)
	{
		if(str == null || str.indexOf(TAB) < 0)
			return str;
		return str.replace(TAB, "\t");
	}

	/** Runs the statement and throws an SQLException if it fails. */
	public static void executeTheStatement(PreparedStatement statement) throws SQLException
	{
		statement.execute();
	}
}
