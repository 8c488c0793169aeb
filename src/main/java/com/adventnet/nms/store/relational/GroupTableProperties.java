/*
 * Finds the group names that match a groupNames filter by running one SELECT on GroupTable through
 * the inherited relational API. getNamesWithProps asks getSQLString for the query, which is built
 * only when the inherited property vector contains groupNames. It then collects the first column
 * of each row; errors are logged, and whatever was gathered so far is returned.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>Generic methods for finding members of a user group by certain properties</p>
 */


public class GroupTableProperties extends UserTableProperties
{

	String tablename=null;

	public GroupTableProperties()
	{
	}

	/**
	 * Only the exact, case-sensitive column name "groupNames" is claimed; null and every other
	 * name give false.
	 */
	public boolean doYouHaveThisColumn(String col)
	{
		if(col==null)
			return false;
		if(col.equals("groupNames"))
			return true;
		return false;
	}

	/**
	 * A static lock shared by all instances, so group queries from different instances run one at
	 * a time.
	 */
	private static Integer dummyInt = new Integer(1);

	public Vector getNamesWithProps(Properties searchFilter)
	{
		// Fixed at 1, so every element added is a String and never a String array.
		int numberOfCols = 1;
		Vector returnList = new Vector();
		if(searchFilter==null)
			return returnList;

		String sqlString = getSQLString(searchFilter);
		// A null filter, or a property vector without groupNames, gives an empty list rather than
		// an error.
		if(sqlString==null)
			return returnList;

		java.sql.ResultSet rs = null;
		try
		{
			synchronized(dummyInt)
			{
				rs = getRelAPI().query(sqlString);
				if(rs!=null)
				{
					while(rs.next())
					{
						// A failure on one row is logged and the loop carries on with the next
						// row.
						try
						{
							String[] colVals = new String[numberOfCols];
							for(int i=0; i< numberOfCols; i++)
							{
								colVals[i] = rs.getString(i+1);
							}
							if(numberOfCols == 1)
								returnList.addElement(colVals[0]);
							else
								returnList.addElement(colVals);
						}
						catch(Exception e)
						{
							NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception getting properties from result set in GroupTableProperties ")+e,e);
						}
					}
					rs.close();
				}
			}
		}catch(Exception e)
		{
			// On a query or iteration failure the result set is closed quietly and the rows
			// already collected are still returned.
			if(rs!=null) try{rs.close();}catch(SQLException e1){}
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception getting objects with properties in GroupTableProperties ")+e,e);
		}
		return returnList;

	}

	private String getSQLString(Properties searchFilter)
	{
		String sqlString=null;
		String selectString=null,whereString=null;
		if(getMyPropertiesVector().contains("groupNames"))
		{
			String groupNamesCriteria = searchFilter.getProperty("groupNames");
			selectString = "select distinct(name) from GroupTable where";
			// The condition is built on the groupName column, while the query returns the distinct
			// name values from the matching rows.
			whereString = RelationalUtil.getCriterion("groupName", groupNamesCriteria);
			sqlString = selectString + whereString;
			return sqlString;
		}
		else return null;
	}

}
