/*
 * Stores and reads alert notes in the ANNOTATION table, where a row whose who column holds the
 * text "NULL" is a history entry and any other row is a user annotation. init registers seven SQL
 * statements with the shared RelationalAPI and keeps their integer IDs. Each public method after
 * init fetches a statement by ID, binds entity and owner, runs it, and hands the statement back in
 * a finally block. Callers pass either alert objects or one "entity<TAB>owner" key, which
 * splitString breaks up, while db2str turns null into the "NULL" text so stored and queried keys
 * match. Reads return rows in modTime order, either as lists or merged into one text block.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.alertdb.AlertAnnotation;
import com.adventnet.nms.alertdb.AlertHistory;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class RelationalAlertAnnotation
{
	/**
	 * Stays 200 unless the server parameter parses; it is used only to cut the notes column in the
	 * two save methods.
	 */
	private int maxStrLength=200;//MAXIMUM_DBCOLUMN_LENGTH
	/**
	 * IDs handed out by relapi in init; each method looks its statement up by one of these before
	 * binding parameters.
	 */
	private int preparedStatementForGetId;
	private int preparedStatementForAddId;
	private int preparedStatementForDeleteId;
	private int preparedStatementForDeleteHistoryId;
	private int preparedStatementForGetHistoryId;
	private int preparedStatementForGetMergedId;
	private int preparedStatementForDeleteBothId;

	/**
	 * Set by init and used by every method to fetch and return pooled statements.
	 */
	private RelationalAPI relapi=null;

	public RelationalAlertAnnotation(RelationalAPI api)
	{
		// init is public, so calling it again rebinds to another RelationalAPI and registers the
		// statements anew.
		this.init(api);
		
	}

	public void init(RelationalAPI api)
	{
		// Any failure while registering statements is logged at the bottom rather than thrown, so
		// construction still succeeds and any ID not yet assigned keeps its default of 0.
		try
		{
			// Assigned first so the statement registration below runs against this API.
			this.relapi=api;

			//get the maximum length of string column
			try
			{
				// A missing or non-numeric parameter throws here and leaves maxStrLength at its
				// default.
				maxStrLength=Integer.parseInt(NmsUtil.getParameter("MAXIMUM_DBCOLUMN_LENGTH"));
			}
			catch (Exception e)
			{
				// Only a console message is printed; the default is kept and init carries on.
				System.err.println(NmsUtil.GetString("Exception while getting server parameter MAXIMUM_DBCOLUMN_LENGTH It is set to default value of 200"));
			}

			//entity = ? and owner= ? and who != 'NULL' - get annotation
			String alias=RelationalUtil.getAlias("notes")+","+RelationalUtil.getAlias("modTime")+","+RelationalUtil.getAlias("who")+","+RelationalUtil.getAlias("entity")+" from ANNOTATION "+" where ( "+RelationalUtil.getAlias("ENTITY")+" = ? and "+RelationalUtil.getAlias("ownerName")+" = ? and "+RelationalUtil.getAlias("who")+"!= 'NULL') order by "+RelationalUtil.getAlias("modTime");
			// Annotation query: the who != 'NULL' test leaves history rows out; the selected
			// column order notes, modTime, who, entity is what the read methods index by 1, 2, 3.
			preparedStatementForGetId=relapi.getPreparedStatementID("select "+alias);

			//entity = ? and owner= ? - get HistoryAndAnnotation
			alias=RelationalUtil.getAlias("notes")+","+RelationalUtil.getAlias("modTime")+","+RelationalUtil.getAlias("who")+","+RelationalUtil.getAlias("entity")+" from ANNOTATION "+" where ( "+RelationalUtil.getAlias("ENTITY")+" = ? and "+RelationalUtil.getAlias("ownerName")+" = ?)order by "+RelationalUtil.getAlias("modTime");
			// Same columns without any who test, so annotations and history come back together,
			// which readAlertAnnotation merges.
			preparedStatementForGetMergedId=relapi.getPreparedStatementID("select "+alias);

			//AlertAnnotation data
			preparedStatementForAddId=relapi.getPreparedStatementID("insert into ANNOTATION "+" values (?,?,?,?,?)");

			//entity = ? and owner= ? and who = 'NULL' - get alert history
			alias=RelationalUtil.getAlias("notes")+","+RelationalUtil.getAlias("modTime")+","+RelationalUtil.getAlias("who")+","+RelationalUtil.getAlias("entity")+" from ANNOTATION "+" where ( "+RelationalUtil.getAlias("ENTITY")+" = ? and "+RelationalUtil.getAlias("ownerName")+" = ? and "+RelationalUtil.getAlias("who")+"= 'NULL') order by "+RelationalUtil.getAlias("modTime");
			// History query: only rows whose who is the "NULL" marker written by saveAlertHistory.
			preparedStatementForGetHistoryId=relapi.getPreparedStatementID("select "+alias);

			//entity = and owner= and who != 'NULL' - delete annotation
			preparedStatementForDeleteId=relapi.getPreparedStatementID("delete from ANNOTATION "    +" where ("+RelationalUtil.getAlias("entity")+"= ? and "+RelationalUtil.getAlias("ownerName")+"= ? and "+RelationalUtil.getAlias("who")+" != 'NULL'"+")");

			//entity = and owner= and who = 'NULL' - delete history
			preparedStatementForDeleteHistoryId=relapi.getPreparedStatementID("delete from ANNOTATION "    +" where ("+RelationalUtil.getAlias("entity")+"= ? and "+RelationalUtil.getAlias("ownerName")+"= ? and "+RelationalUtil.getAlias("who")+" = 'NULL'"+")");
			//entity = and owner=  -  delete history and annotation
			preparedStatementForDeleteBothId=relapi.getPreparedStatementID("delete from ANNOTATION "+
									   " where ("+RelationalUtil.getAlias("entity")+"= ? and "+RelationalUtil.getAlias("ownerName")+"= ? )");

		}
		catch (Exception ex)
		{
			// Logged, not rethrown; callers get no sign that a statement ID was left unset.
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception ")+"", ex);
		}
	}

	/**
	 * Removes every annotation row for the alert's entity and owner; history rows are kept because
	 * the statement skips who = 'NULL'.
	 */
	public void deleteAlertAnnotation(com.adventnet.nms.alertdb.AlertAnnotation alertAnnot) throws NmsStorageException,UserTransactionException
	{
		PreparedStatementWrapper psw=null;
		try
		{
			psw=relapi.fetchPreparedStatement(preparedStatementForDeleteId);
			PreparedStatement preparedStatement=psw.getPreparedStatement();
			// Null entity or owner becomes "NULL", matching how the save methods store them.
			preparedStatement.setString(1,db2str(alertAnnot.getEntity()));
			preparedStatement.setString(2,db2str(alertAnnot.getOwnerName()));
			preparedStatement.executeUpdate();
		}
		catch(SQLException sqle)
		{ // NO OutPut Log
			// The SQL error is wrapped with its message and cause, and nothing is logged here.
			throw new NmsStorageException(sqle.getMessage(),sqle);
		}
		catch(TransactionException e)
		{
			// Wraps the failure to obtain a statement from relapi so callers see a user
			// transaction error.
			throw new UserTransactionException(e.getMessage(),e);
		}
		finally
		{
		     // Runs on success and failure alike so the pooled statement goes back to relapi.
		     relapi.returnPreparedStatement(psw);
		}
	}

  /**
   * Same delete as above but keyed by an "entity<TAB>owner" string; with no tab the owner binds as
   * "NULL".
   */
  public void deleteAlertAnnotation(String entityAndOwner) throws NmsStorageException,UserTransactionException
	{
		PreparedStatementWrapper psw=null;

    try
		{
			psw=relapi.fetchPreparedStatement(preparedStatementForDeleteId);

			PreparedStatement preparedStatement=psw.getPreparedStatement();

			String strarr[]=splitString(entityAndOwner);

			preparedStatement.setString(1,db2str(strarr[0]));
			preparedStatement.setString(2,db2str(strarr[1]));
			preparedStatement.executeUpdate();
		}
    catch(SQLException sqle)
		{ // NO OutPut Log
			throw new NmsStorageException(sqle.getMessage(),sqle);
		}
		catch(TransactionException e)
		{
			throw new UserTransactionException(e.getMessage(),e);
		}
		finally
		{
		     relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * Deletes only the history rows, those with who = 'NULL', for the entity and owner;
	 * annotations stay.
	 */
	public void deleteAlertHistory(com.adventnet.nms.alertdb.AlertHistory alertHist) throws NmsStorageException,UserTransactionException
	{
		PreparedStatementWrapper psw=null;

		try
		{
			psw=relapi.fetchPreparedStatement(preparedStatementForDeleteHistoryId);

			PreparedStatement preparedStatement=psw.getPreparedStatement();
			preparedStatement.setString(1,db2str(alertHist.getEntity()));
			preparedStatement.setString(2,db2str(alertHist.getOwnerName()));
			preparedStatement.executeUpdate();
		}
		catch(SQLException sqle)
		{ // NO OutPut Log
			throw new NmsStorageException(sqle.getMessage(),sqle);
		}
		catch(TransactionException e)
		{
			throw new UserTransactionException(e.getMessage(),e);
		}
		finally
		{
		     relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * String-keyed form of the history delete; the key is split on its first tab.
	 */
	public void deleteAlertHistory(String entityAndOwner) throws NmsStorageException,UserTransactionException
	{
		PreparedStatementWrapper psw=null;
		try
		{
			psw=relapi.fetchPreparedStatement(preparedStatementForDeleteHistoryId);

			PreparedStatement preparedStatement=psw.getPreparedStatement();
			String strarr[]=splitString(entityAndOwner);
			preparedStatement.setString(1,db2str(strarr[0]));
			preparedStatement.setString(2,db2str(strarr[1]));
			preparedStatement.executeUpdate();
		}
		catch(SQLException sqle)
		{ // NO OutPut Log
			throw new NmsStorageException(sqle.getMessage(),sqle);
		}
		catch(TransactionException e)
		{
			throw new UserTransactionException(e.getMessage(),e);
		}
		finally
		{
		     relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * Clears every row for the entity and owner, annotation and history alike, in one statement.
	 */
	public void deleteAlertHistoryAndAnnotation(String entityAndOwner) throws NmsStorageException,UserTransactionException
	{
		PreparedStatementWrapper psw=null;

		try
		{
			psw=relapi.fetchPreparedStatement(preparedStatementForDeleteBothId);

			PreparedStatement preparedStatement=psw.getPreparedStatement();

			String strarr[]=splitString(entityAndOwner);
			preparedStatement.setString(1,db2str(strarr[0]));
			preparedStatement.setString(2,db2str(strarr[1]));

			preparedStatement.executeUpdate();
		}
		catch(SQLException sqle)
		{ // NO OutPut Log
			throw new NmsStorageException(sqle.getMessage(),sqle);
		}
		catch(TransactionException e)
		{
			throw new UserTransactionException(e.getMessage(),e);
		}
		finally
		{
		     relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * Inserts one annotation row using the table's positional column order.
	 */
	public void saveAlertAnnotation(com.adventnet.nms.alertdb.AlertAnnotation alertAnnot) throws NmsStorageException,UserTransactionException
	{
		PreparedStatementWrapper psw=null;

		try
		{
			psw=relapi.fetchPreparedStatement(preparedStatementForAddId);
			PreparedStatement preparedStatement=psw.getPreparedStatement();
			// Parameter order must follow the insert's column order: entity, who, modTime,
			// ownerName, notes.
			preparedStatement.setString(1,db2str(alertAnnot.getEntity()));
			// A null who is stored as "NULL" and the row then reads back as history, not as an
			// annotation.
			preparedStatement.setString(2,db2str(alertAnnot.getWho()));
			preparedStatement.setLong(3,alertAnnot.getModTime());
			preparedStatement.setString(4,db2str(alertAnnot.getOwnerName()));
			// Notes longer than maxStrLength are cut; a maxStrLength of 0 stores them in full.
			preparedStatement.setString(5,db2str(alertAnnot.getNotes(),maxStrLength));
			preparedStatement.executeUpdate();
		}
		catch(SQLException sqle)
		{ // NO OutPut Log
			throw new NmsStorageException(sqle.getMessage(),sqle);
		}
		catch(TransactionException e)
		{
			throw new UserTransactionException(e.getMessage(),e);
		}
		finally
		{
		     relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * Writes through the same insert statement as annotations; the who value alone marks the row
	 * as history.
	 */
	public void saveAlertHistory(com.adventnet.nms.alertdb.AlertHistory alertHist) throws NmsStorageException,UserTransactionException
	{
		PreparedStatementWrapper psw=null;

		try
		{
			psw=relapi.fetchPreparedStatement(preparedStatementForAddId);

			PreparedStatement preparedStatement=psw.getPreparedStatement();
			preparedStatement.setString(1,db2str(alertHist.getEntity()));
			// Null is passed on purpose so db2str stores the "NULL" marker that readHistory and
			// deleteAlertHistory match on.
			preparedStatement.setString(2,db2str((String)null));
			preparedStatement.setLong(3,alertHist.getModTime());
			preparedStatement.setString(4,db2str(alertHist.getOwnerName()));
			preparedStatement.setString(5,db2str(alertHist.getNotes(),maxStrLength));
			preparedStatement.executeUpdate();
		}
		catch (SQLException sqle)
		{ // NO OutPut Log
			throw new NmsStorageException(sqle.getMessage(),sqle);
		}
		catch(TransactionException e)
		{
			throw new UserTransactionException(e.getMessage(),e);
		}
		finally
		{
		     relapi.returnPreparedStatement(psw);
		}
	}

	/**
	 * Returns AlertAnnotation objects in modTime order, or null (not an empty Vector) when no row
	 * matches.
	 */
	public Vector readAnnotation(String entityAndOwner) throws NmsStorageException,UserTransactionException
	{
		PreparedStatementWrapper psw=null;
		Vector alertAnnotations=null;
		ResultSet resultSet=null;
		try
		{
			psw=relapi.fetchPreparedStatement(preparedStatementForGetId);
			PreparedStatement preparedStatement=psw.getPreparedStatement();

			String strarr[]=splitString(entityAndOwner);

			preparedStatement.setString(1,db2str(strarr[0]));
			preparedStatement.setString(2,db2str(strarr[1]));
			resultSet=preparedStatement.executeQuery();
			while(resultSet.next())
			{
				// The Vector is created lazily, which is why no rows yields null.
				if(alertAnnotations==null)
				{
					alertAnnotations= new Vector();
				}
				AlertAnnotation annot=new AlertAnnotation();
				long modTime=0;
				// With a TimesTen database, matched case-insensitively, modTime is read as text
				// and parsed; elsewhere it is read as a long.
				if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
				{
					modTime=Long.parseLong(resultSet.getString(2));
				}
				else
				{
				    modTime=resultSet.getLong(2);
				}
				String notes=resultSet.getString(1);
				String who=resultSet.getString(3);
				annot.setModTime(modTime);
				annot.setNotes(notes);
				annot.setWho(who);
				// The entity is set to the whole "entity<TAB>owner" key passed in, not to the
				// entity part alone.
				annot.setEntity(entityAndOwner);
				alertAnnotations.addElement(annot);
			}
			return alertAnnotations;
		}
		catch(SQLException sqle)
		{ // NO OutPut Log
			throw new NmsStorageException(sqle.getMessage(),sqle);
		}
		catch(TransactionException e)
		{
			throw new UserTransactionException(e.getMessage(),e);
		}
		finally
		{
		    try
			{
				relapi.returnPreparedStatement(psw);
				// The result set is closed after the statement goes back to relapi; errors here
				// are only logged.
				if(resultSet!=null)
				{
					resultSet.close() ;
				}
			}
			catch(Exception exp )
			{
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception closing java.sql.ResultSet in RelationalAlertAnnotation.readAnnotation(). ")+"",exp);
			}
		}
	}

	/**
	 * Returns AlertHistory objects in modTime order, or null when no row matches; who is not
	 * copied to them.
	 */
	public Vector readHistory(String entityAndOwner) throws NmsStorageException,UserTransactionException
	{
		PreparedStatementWrapper psw=null;
		Vector alertHistories=null;
		ResultSet resultSet=null;

		try
		{
			psw=relapi.fetchPreparedStatement(preparedStatementForGetHistoryId);
			PreparedStatement preparedStatement=psw.getPreparedStatement();
			String []strarr=splitString(entityAndOwner);

			preparedStatement.setString(1,db2str(strarr[0]));
			preparedStatement.setString(2,db2str(strarr[1]));
			resultSet=preparedStatement.executeQuery();
			while(resultSet.next())
			{
				if(alertHistories==null)
				{
					alertHistories=new Vector();
				}
				AlertHistory alertHist=new AlertHistory();
				// As in readAnnotation, the entity is the combined key string.
				alertHist.setEntity(entityAndOwner);
				long modTime=0;
				if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
				{
					modTime=Long.parseLong(resultSet.getString(2));
				}
				else
				{
				    modTime=resultSet.getLong(2);
				}
				String notes=resultSet.getString(1);
				alertHist.setModTime(modTime);
				alertHist.setNotes(notes);
				alertHistories.addElement(alertHist);
			}
			// Null when the loop never ran.
			return alertHistories;
		}
		catch(SQLException sqle)
		{ // NO OutPut Log
			throw new NmsStorageException(sqle.getMessage(),sqle);
		}
		catch(TransactionException e)
		{
			throw new UserTransactionException(e.getMessage(),e);
		}
		finally
		{
		     try
			{
				relapi.returnPreparedStatement(psw);
				if(resultSet!=null)
				{
					resultSet.close() ;
				}
			}
			catch(Exception exp )
			{
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception closing java.sql.ResultSet in RelationalAlertAnnotation.readHistory(). ")+"",exp);
			}
		}
	}

	/**
	 * Builds one annotation whose notes hold every history and annotation row as text, oldest
	 * first by modTime.
	 */
	public AlertAnnotation readAlertAnnotation(String entityAndOwner) throws UserTransactionException,NmsStorageException
	{
		PreparedStatementWrapper psw=null;
		AlertAnnotation alertAnnot=new AlertAnnotation();
		ResultSet resultSet=null;
		try
		{
			psw=relapi.fetchPreparedStatement(preparedStatementForGetMergedId);
			PreparedStatement preparedStatement=psw.getPreparedStatement();
			String strarr[]=splitString(entityAndOwner);
			preparedStatement.setString(1,db2str(strarr[0]));
			preparedStatement.setString(2,db2str(strarr[1]));
			resultSet=preparedStatement.executeQuery();
			long curDate=0;
			// Starts empty, so an alert with no rows yields an annotation with notes "" rather
			// than null.
			String notes="";
			while(resultSet.next())
			{
				String note = resultSet.getString(1);
				long modTime;
				if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
				{
					modTime=Long.parseLong(resultSet.getString(2));
				}
				else
				{
				    modTime=resultSet.getLong(2);
				}
				// Each row's time is formatted through CommonUtil.dateString.
				curDate = modTime;
				String who=resultSet.getString(3);
				Date dateVal=new Date(curDate);
				// history entries are stored with who = "NULL" and carry no author
				if(who.equalsIgnoreCase("NULL"))
				{
					// A history row with note "Cleared" adds "Date : <formatted time> : Cleared"
					// plus the platform line separator.
					notes = notes+"Date : "+CommonUtil.dateString(dateVal.getTime())+" : "+note+System.getProperty("line.separator");
				}
				else
				{
					// An annotation by "ops" with note "Checked" adds "Date : <formatted time> :
					// ops : Checked", so the author sits between date and note.
					notes = notes+"Date : "+CommonUtil.dateString(dateVal.getTime())+" : "+who+" : "+note+System.getProperty("line.separator");
				}
			}
			alertAnnot.setNotes(notes);
			return alertAnnot;
		}
	  catch(SQLException sqle)
		{
			// Unlike the other methods, an SQL error here is logged and the caller gets null
			// instead of an exception.
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception setting and executing preparedStatement for reading Alert Annotation:")+sqle,sqle);
			return null;
		}
		catch(TransactionException e)
		{
			// Failures to obtain a statement are still thrown, not swallowed.
			throw new UserTransactionException(e.getMessage(),e);
		}
		finally
		{
		     try
			{
				relapi.returnPreparedStatement(psw);
				if(resultSet!=null)
				{
					resultSet.close() ;
				}
			}
			catch(Exception exp )
			{
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception closing java.sql.ResultSet in RelationalAlertAnnotation.readAlertAnnotation().  ")+"",exp);
			}
		}
	}

	/**
	 * Null maps to the text "NULL", the same marker the SQL compares against, so a null key still
	 * finds rows saved with a null key.
	 */
	protected String db2str(String in)
	{
		if(in==null)
		{
			return "NULL";
		}
		return in;
	}
  /**
   * Null gives "NULL", a len of 0 turns cutting off, and a string longer than len is cut short by
   * substring.
   */
  protected String db2str(String in,int len)
	{
		if(in==null)
		{
			return "NULL";
		}
		else if (len==0)
		{
			return in;
		}

		String tmp=null;
		if (in.length()>len)
		{
			tmp=in.substring(0,len-1);
		}
		else
		{
			tmp=in;
		}
		return tmp;
	}

	// splits "entity<TAB>owner" into its two parts; the owner is null when no tab is present
	private String[] splitString(String str)
	{
		String arr[]=new String[2];

		// A null key yields two null parts, which db2str later binds as "NULL" for both entity and
		// owner.
		if(str==null)
		{
			return arr;
		}

		// Only the first tab splits: "a\tb\tc" gives entity "a" and owner "b\tc".
		int len=str.indexOf("\t");

		if(len!=-1)
		{
			arr[0]=str.substring(0,len);
			arr[1]=str.substring(len + 1);
		}
		else
		{
			arr[0]=str;
			arr[1]=null;
		}

		return arr;
	}

}
