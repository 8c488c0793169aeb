package com.adventnet.nms.provisioning.server;

import com.adventnet.nms.provisioning.NoSuchOperationException;
import com.adventnet.nms.provisioning.OperationFailedException;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Hashtable;

/**
 * The provisioning module's shared state (debug flag, the folder of the scheduled templates, the
 * operations in progress) and the rows of OperationsTable, one a provisioning operation: its id,
 * template, owner, scheduled time, current stage and status.
 */
class ProvServerUtil
{
	static boolean debug = false;
	private static String scheduledTemplatesDir;
	private static Hashtable operations = new Hashtable();

	/**
	 * Each construction replaces the static state for every caller; the table passed in becomes
	 * the shared operations table itself.
	 */
	ProvServerUtil(boolean debugFlag, String scheduledDir, Hashtable operationTable)
	{
		debug = debugFlag;
		scheduledTemplatesDir = scheduledDir;
		operations = operationTable;
	}

	static String getScheduledTemplatesDir()
	{
		return scheduledTemplatesDir;
	}

	static Operation getOperation(String operationID)
	{
		// A null id gives null instead of the NullPointerException Hashtable.get would throw.
		return (operationID == null) ? null : (Operation) operations.get(operationID);
	}

	/** Takes the operation out of those in progress and returns it (null if it was not there). */
	static Operation removeOperation(String operationID)
	{
		return (operationID == null) ? null : (Operation) operations.remove(operationID);
	}

	/** The highest operation id stored; 0 when there is none. */
	static long getMaxValueFromDB()
	{
		PreparedStatement ps = null;
		try
		{
			RelationalAPI relapi = NmsUtil.relapi;
			ps = relapi.getPreparedStatement("select max(OPERATIONID) from OperationsTable");
			ResultSet rs = relapi.executeQuery(ps);
			// max() over an empty table gives one row holding SQL NULL, which getLong reads as 0.
			// A read failure is logged and also gives 0.
			if(rs != null && rs.next())
				return rs.getLong(1);
		}
		catch(Exception e)
		{
			SAP.err(e, MessageFormat.format(NmsUtil.GetString("Could not read the operation ids: {0}"), e.getMessage()));
		}
		finally
		{
			close(ps);
		}
		return 0;
	}

	/** The stored status of the operation. */
	static String getStatus(String operationID) throws NoSuchOperationException
	{
		PreparedStatement ps = null;
		try
		{
			RelationalAPI relapi = NmsUtil.relapi;
			ps = relapi.getPreparedStatement("select STATUS from OperationsTable where OPERATIONID=?");
			// The id must be a decimal number. A null id, a parse failure or a missing row all end
			// in NoSuchOperationException.
			ps.setLong(1, Long.parseLong(operationID.trim()));
			ResultSet rs = relapi.executeQuery(ps);
			if(rs != null && rs.next())
				return rs.getString(1);
		}
		catch(Exception e)
		{
			if(debug)
				e.printStackTrace();
		}
		finally
		{
			close(ps);
		}
		throw new NoSuchOperationException(MessageFormat.format(NmsUtil.GetString("No operation with the id {0}"), operationID));
	}

	static void addNewTupleInDB(String templateName, String ownerName, long operationID, String scheduledTime, String stage, String status) throws OperationFailedException
	{
		update("insert into OperationsTable (OPERATIONID,TEMPLATENAME,OWNERNAME,SCHEDULEDTIME,STAGE,STATUS) values (?,?,?,?,?,?)",
			operationID, new String[]{templateName, ownerName, scheduledTime, stage, status});
	}

	static void modifyStatus(String templateName, String ownerName, long operationID, String status) throws OperationFailedException
	{
		// templateName and ownerName go unused here and in modifyStage and modifyScheduleTime; the
		// id alone picks the row.
		update("update OperationsTable set STATUS=? where OPERATIONID=?", operationID, new String[]{status});
	}

	static void modifyStage(String templateName, String ownerName, long operationID, String stage) throws OperationFailedException
	{
		update("update OperationsTable set STAGE=? where OPERATIONID=?", operationID, new String[]{stage});
	}

	static void modifyScheduleTime(String ownerName, long operationID, String templateName, String scheduledTime) throws OperationFailedException
	{
		update("update OperationsTable set SCHEDULEDTIME=? where OPERATIONID=?", operationID, new String[]{scheduledTime});
	}

	/** Runs the statement: for an insert the id comes first, for an update the id is the last parameter. */
	private static void update(String sql, long operationID, String[] values) throws OperationFailedException
	{
		PreparedStatement ps = null;
		try
		{
			RelationalAPI relapi = NmsUtil.relapi;
			ps = relapi.getPreparedStatement(sql);
			// The statement kind is read from the SQL text, so each caller's SQL must start with
			// lowercase "insert" (id bound first) or be an update ending in the id.
			boolean insert = sql.startsWith("insert");
			int index = 1;
			if(insert)
				ps.setLong(index++, operationID);
			for(int i = 0; i < values.length; i++)
				ps.setString(index++, values[i]);
			if(!insert)
				ps.setLong(index, operationID);
			relapi.executeUpdate(ps);
		}
		catch(Exception e)
		{
			if(debug)
				e.printStackTrace();
			throw new OperationFailedException(MessageFormat.format(NmsUtil.GetString("Could not store the status of the operation {0}: {1}"), String.valueOf(operationID), e.getMessage()));
		}
		finally
		{
			close(ps);
		}
	}

	private static void close(PreparedStatement ps)
	{
		try
		{
			if(ps != null)
				ps.close();
		}
		catch(Exception e)
		{
		}
	}
}
