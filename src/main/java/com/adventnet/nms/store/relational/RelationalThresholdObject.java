/*
 * Stores threshold objects in the ThresholdObjects table through the shared Collector.porelapi
 * helper. It inserts one row per object, deletes by name or all at once, and modifies by deleting
 * the rows for a name and inserting the object again. SQL failures are logged to the poller error
 * log and rethrown as NmsStorageException, while UserTransactionException reaches the caller
 * unchanged. The prepared statements are closed in finally blocks through close.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.poll.Collector;
import com.adventnet.nms.poll.ThresholdObject;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class RelationalThresholdObject
{
	public RelationalThresholdObject()
	{	
	}

	public void addThresholdObject(ThresholdObject thesholdObj) throws NmsStorageException, UserTransactionException
	{
		// The sixteen placeholders follow the table's column order with no column list, so the
		// setter indices below must keep that order.
		String queryString = "insert into ThresholdObjects values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try
		{
			ps = Collector.porelapi.getPreparedStatement(queryString, false);
			ps.setString(1, thesholdObj.getName());
			ps.setString(2, thesholdObj.getKind());
			ps.setInt(3,thesholdObj.getSeverity());
			ps.setInt(4,thesholdObj.getTriggerSeverity());
			ps.setInt(5,thesholdObj.getResetSeverity());
			ps.setString(6,thesholdObj.getThresholdType());
			ps.setString(7,thesholdObj.getCategory());			
			ps.setLong(8,thesholdObj.getThresholdValue());
			ps.setLong(9,thesholdObj.getRearmValue());
			ps.setString(10,thesholdObj.getMessage());
			ps.setString(11,thesholdObj.getClrMessage());
			// The send-clear flag is stored as text through String.valueOf.
			ps.setString(12,String.valueOf(thesholdObj.getSendClearStatus()));
			// A missing allowed or disallowed value list is stored as the text NULL by db2str, not
			// as SQL NULL.
			ps.setString(13,db2str(thesholdObj.getAllowedValues()));
			ps.setString(14,db2str(thesholdObj.getDisAllowedValues()));
			ps.setString(15,thesholdObj.getOidValue());
			ps.setString(16,thesholdObj.getOidType());
			Collector.porelapi.executeUpdate(ps);
		}
		catch(UserTransactionException e)
		{
			throw e;
		}
		catch(SQLException e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in adding the ThresholdObject with the name ")+thesholdObj.getName(),null);
			throw new NmsStorageException(e.getMessage(), e);
		}
		finally
		{
			close(ps);
		}
	}

	private String db2str(String str)
	{
		if(str == null)
			return "NULL";
			
		return str;

	}	
		
	public void deleteThresholdObject(String name) throws NmsStorageException, UserTransactionException
	{
		// the name is bound as a parameter so it cannot alter the statement
		String queryString = "delete from ThresholdObjects where NAME like ?";
		PreparedStatement ps = null;
		try
		{
			ps = Collector.porelapi.getPreparedStatement(queryString, false);
			// LIKE treats % and _ in the name as wildcards, so one call can delete several rows.
			ps.setString(1, name);
			Collector.porelapi.executeUpdate(ps);
		}
		catch(SQLException e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in deleting the ThresholdObject with the name ")+name,null);
			throw new NmsStorageException(e.getMessage(), e);
		}
		catch(UserTransactionException e)
		{
			throw e;
		}
		finally
		{
			close(ps);
		}
	}

	public void modifyThresholdObject(ThresholdObject thresholdObject) throws NmsStorageException, UserTransactionException
	{
		try
		{
			// The old rows go first, so the insert replaces every row whose name matches as a LIKE
			// pattern; a storage failure in either step is logged and wrapped again.
			deleteThresholdObject(thresholdObject.getName());
			addThresholdObject(thresholdObject);
		}
		catch(NmsStorageException e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in modifying Threshold Object "),null);
			throw new NmsStorageException(e.getMessage(), e);
		}
	}

	public void deleteAllThresholdObjects() throws NmsStorageException, UserTransactionException
	{
		String queryString = "delete from ThresholdObjects";
		Statement stmt = null;
		try
		{
			// The Statement returned by query is closed right away; no result is read from it.
			stmt = Collector.porelapi.query(queryString, true);
			if(stmt != null)
				stmt.close();
		}
		catch(SQLException e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in deleting All ThresholdObjects "),null);
			throw new NmsStorageException(e.getMessage(), e);
		}
		catch(UserTransactionException e)
		{
			throw e;
		}
	}

	private void close(PreparedStatement stmt )
	{
		try
		{	
			if(stmt != null)
				stmt.close();
		}
		catch(SQLException exp)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in closing the PreparedStatement "),null);
		}
	}

	/**
	 * Joins the entries with commas and drops the last comma, so {"a","b"} becomes a,b; null or an
	 * empty array gives an empty string.
	 */
	private String getStringFromArray(String [] list)
	{
		String name = "";
		if(list == null)
			return name;
		StringBuffer nameBuff = new StringBuffer ();
		for(int i=0; i < list.length; i++)
		{
			nameBuff.append(list[i]);
			nameBuff.append(",");
		}
		name = nameBuff.toString();
		if(name.endsWith(","))
			name = name.substring(0, name.length()-1);
		return name;
	}
}
