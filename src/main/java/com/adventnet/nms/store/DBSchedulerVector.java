/*
 * Keeps a persistent schedule of named entries, each paired with a numeric time, in a two-column
 * table (VALUESTRING, TIMEVAL), with an optional in-memory cache held in the parallel vectors
 * nameTable and intTable. The three-argument constructor can create the table and index, then
 * registers each SQL statement with the shared RelationalAPI and keeps the returned IDs. Most
 * operations later fetch a statement by ID, set its parameters and run it while synchronized on
 * it, and hand it back in a finally block. totalCount mirrors the table's row count: adds and
 * removes adjust it, and restore reloads it from a count query. The static MAXVAL caps the cache
 * for every instance, and the readers getMinElement, getScheduledElements and elements walk the
 * table in TIMEVAL order above a given lower bound.
 */
package com.adventnet.nms.store;

import com.adventnet.management.log.LogUser;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * When isJDBC is false, each method that checks it works only on schedulerVector, a list of [name,
 * Long time] pairs, and skips the database.
 */
public class DBSchedulerVector 
{

/**
 * Cache limit shared by all instances: -1 means no limit, 0 keeps addElement and restore from
 * caching anything, and a positive value caps the size of nameTable. It starts at 0 until
 * setMaxValue is called.
 */
private static int MAXVAL=0;
/**
 * Cached names; position i pairs with the Long time at position i of intTable, so every insert or
 * removal must change both vectors at the same index.
 */
private Vector nameTable;
private Vector intTable;
/**
 * Used only when isJDBC is false; each element is a Vector [String name, Long time], kept in
 * ascending time order by addElementInSchedulerVector.
 */
private Vector schedulerVector;
/**
 * Row count that size and isEmpty report in database mode; it is kept by hand, not queried, so it
 * is only as current as the last add, remove or restore.
 */
private int totalCount=0;

private String tablename="";
private String indexname="";
/**
 * Static lock, so constructors of different instances cannot interleave table creation and
 * statement registration.
 */
private static Integer syncInt=new Integer(0);
private static String quot = DBUtil.quot ;
private boolean isReadOnly=false;

private boolean isJDBC=true;

private LogUser OUT_LOG = NmsLogMgr.MISCUSER;

private LogUser ERR_LOG = NmsLogMgr.MISCERR; 

private RelationalAPI relapi=NmsUtil.relapi;
/**
 * IDs from relapi.getPreparedStatementID, set only by the three-argument constructor;
 * fetchPreparedStatement lends the statement for one call and returnPreparedStatement gives it
 * back. With the no-argument constructor they stay 0.
 */
private int psIdForGet;
private int psIdForAdd;
private int psIdForUpdate;
private int psIdForDelete;
private int psIdForDeleteIndex;
private int psIdForDeleteAll;
private int psIdForMin;
private int psIdForMinRange;
private int psIdForReduceTime;
private int psIdForSize;


/**
 * Creates only the empty cache vectors; the table name stays empty and the statement IDs stay 0.
 */
public DBSchedulerVector()
{
	nameTable = new Vector();
	intTable = new Vector();
	
}
/**
 * Passes createTable as false, so the table must already exist; the name is logged after setup.
 */
public DBSchedulerVector(String name,Connection timesTenConnection)
{
	this(name,timesTenConnection,false);
	OUT_LOG.log(NmsUtil.GetString("DBSchedulerVector Name ")+name,3) ;
}
public DBSchedulerVector(String schedulername,Connection con, boolean createTable)
{
	if(isJDBC==false)
	{
		schedulerVector=new Vector();
		return;
	}		


    synchronized (syncInt)
    {
		tablename=schedulername;
		nameTable = new Vector();
		intTable = new Vector();
	
// Any failure while creating the table or index is printed and swallowed, so setup goes on to
// register the statements either way.
if(createTable)
{
// try to create a table if one not already present
    Statement stm = null ;
    Statement stmt = null ;
    try {
	// TIMEVAL is declared INTEGER NOT NULL and no key is declared on VALUESTRING here.
	String str=" create table "+tablename+" ( "+quot+"VALUESTRING"+quot+" varchar (250) ,"+quot+"TIMEVAL"+quot+" INTEGER NOT NULL)" ;
	stm = relapi.query(str,true) ;
	if(stm != null)
	{
		stm.close();
		stm = null;
	}
	// The index name is derived from the table name; a table named SCHED gets SCHED_0ndx. The
	// index covers VALUESTRING, the column that the update and delete statements match on.
	indexname=tablename+"_0ndx";
	str="create INDEX "+indexname+" ON "+tablename+" ( "+quot+"VALUESTRING"+quot+" )";
	stmt = relapi.query(str,true) ;

	if(stmt != null)
	{
		stmt.close();
		stmt = null;
	}
	
		}
    catch (Exception e) 
	{
	    e.printStackTrace(); 

    } 
    finally 
	{
	// Closes whichever statement is still open if an exception struck between query and close.
	try 
		{
	    if (stm != null)
			{
		stm.close(); 
		stm = null;
			}
			
		if(stmt != null)
		{
	stmt.close();
	stmt = null;
		}

		}
	catch (Exception whatever) 
		{ 
		}
	}
}
// Placeholder order matters: insert takes (name, time) but update takes (time, name), matching the
// setLong and setString indexes in addElement and updateElement.
String insertstatement="insert into "+tablename+" values (?,?)";
String updatestatement="update "+tablename+" set TIMEVAL=? where (VALUESTRING=?)";
String selectstatement="select VALUESTRING, TIMEVAL from "+tablename+" order by TIMEVAL"; 
String deletestatement="delete from "+tablename+" where (VALUESTRING=?)";
String deletestatementWithindex="delete from "+tablename+" where ( TIMEVAL = ?)";
String sizestatement="select count(*) from "+tablename;
      Connection cnn=null; 
String deleteAll = null;
try
{
cnn = relapi.getConnection() ;
DatabaseMetaData dmd = cnn.getMetaData();
// Oracle gets TRUNCATE for removeAllElements and other databases get DELETE; if reading the
// metadata fails, the code falls back to DELETE.
if(dmd.getDatabaseProductName().toUpperCase().indexOf("ORACLE")>=0)
{
deleteAll = "truncate table "+tablename;
}
else
{
	deleteAll="delete from "+tablename;
}
}
catch(Exception e){
                    System.err.println("Error in DBSchedulerVector");
                    e.printStackTrace();
	deleteAll="delete from "+tablename;
}
// The min query yields a NULL value when no time exceeds the bound. The range query selects the
// half-open interval low < TIMEVAL <= high, sorted by time.
String minstatement="select min(TIMEVAL) from "+tablename+" where (TIMEVAL>?)";
String minrangestatement="select * from "+tablename+" where (TIMEVAL>? AND TIMEVAL<=?) order by TIMEVAL";
String Reducestatement = "update "+tablename+" set TIMEVAL=TIMEVAL - ?";
 // A registration failure is only logged, so the remaining IDs may stay 0 and later fetches depend
 // on what relapi does with them.
 try
 {
 psIdForAdd = relapi.getPreparedStatementID(insertstatement);
psIdForUpdate= relapi.getPreparedStatementID(updatestatement);
psIdForGet = relapi.getPreparedStatementID(selectstatement);
psIdForDelete = relapi.getPreparedStatementID(deletestatement);
psIdForDeleteIndex = relapi.getPreparedStatementID(deletestatementWithindex);
psIdForDeleteAll = relapi.getPreparedStatementID(deleteAll);
psIdForMin = relapi.getPreparedStatementID(minstatement);
psIdForMinRange = relapi.getPreparedStatementID(minrangestatement);
psIdForReduceTime=relapi.getPreparedStatementID(Reducestatement);
psIdForSize = relapi.getPreparedStatementID(sizestatement);
 }
 catch (Exception e)
 {
                        ERR_LOG.fail(NmsUtil.GetString("Exception occured while creating PreparedStatement :")+e,e);
    }
	

    }
	

}

/**
 * Static, so the new limit applies at once to the cache checks of every instance.
 */
public static void setMaxValue(int i)
{
	MAXVAL=i;
}
public int getMaxValue()
{
	return MAXVAL;
}

/**
 * Keeps schedulerVector sorted: a time at or above the last one is appended, otherwise the pair
 * goes before the first element whose time is greater or equal. With times 5,10,20, adding 10
 * lands at index 1 ahead of the old 10, while adding 20 is appended after the old 20.
 */
private void addElementInSchedulerVector(long time,String str)
{
	Vector tempVector=new Vector();
	tempVector.addElement(str);
	tempVector.addElement(new Long(time));
	long t=0;


	if(schedulerVector.size()==0)
	{
		schedulerVector.addElement(tempVector);
	}
	else {
		t=((Long)((Vector)schedulerVector.lastElement()).elementAt(1)).longValue(); 

		if(time>=t)
			schedulerVector.addElement(tempVector);

		else if(time<t)
		{
			for(int i=0;i<schedulerVector.size();i++)
			{
				if(time<=((Long)((Vector)schedulerVector.elementAt(i)).elementAt(1)).longValue())
				{
					schedulerVector.insertElementAt(tempVector,i);
					return;
				}
			}//for
		}
	}
}

/**
  	void addElement(long scheduledtime, String objectName)adds the element with the
	scheduled time and also to the inmemory Data Structure
	@param scheduledtime is the time value of the element
	@param objectName is the name of the element to be added
*/

public void addElement(long scheduledtime, String objectName) throws NmsStorageException, UserTransactionException{
	if(isJDBC==false)
	{
			addElementInSchedulerVector(scheduledtime,objectName);			
			return;
	}
	// The name passes through DBUtil.removetab before storage; a null result throws
	// NullPointerException before the database is touched.
	String newobjName = removetab(objectName);
	boolean inserted = false ;
	if(newobjName == null )
	{
 		throw new NullPointerException();
	}

    PreparedStatementWrapper ps=null;
	try
	{
		ps=relapi.fetchPreparedStatement(psIdForAdd);
		PreparedStatement p=ps.getPreparedStatement();
		
	    // Setting parameters and executing under the statement's lock keeps two threads from
	    // mixing their values on the shared statement.
	    synchronized (p)
		{
			p.setString(1,newobjName);
			p.setLong(2,scheduledtime);
			relapi.executeUpdate(p);
            // inserted is still false here, so each successful insert raises totalCount by exactly
            // one.
            if (inserted ==false)
			{
				totalCount = totalCount + 1;
				inserted = true ;
			}
		}
	}
	catch (SQLException se)
	{
		String message = se.getMessage();
 		// Duplicates are detected only by the driver message containing DUPLICATE or UNIQUE in any
 		// case; the old row is removed and the add retried once by recursion. When that delete
 		// removes a row, its decrement and the retry's increment leave totalCount unchanged. Any
 		// other SQLException is wrapped.
 		if(message.toUpperCase().indexOf("DUPLICATE") != -1 || message.toUpperCase().indexOf("UNIQUE") != -1 )
        {
			System.err.println(NmsUtil.GetString("Entry already present ")+newobjName);
			removeElement(newobjName);
			addElement(scheduledtime,newobjName);
			return;
		}
		throw new NmsStorageException(se.getMessage(),se);
	}catch ( TransactionException te)
	{throw new UserTransactionException(te.getMessage(),te);
	}finally
	{
	   relapi.returnPreparedStatement(ps);
	}	
		// The cache entry is added only after the insert succeeds and only while there is room; it
		// is appended at the end whatever its time, so the cache is not kept in time order.
		if(MAXVAL==-1 || nameTable.size()<MAXVAL)
		{
			nameTable.addElement(newobjName);
			intTable.addElement(new Long(scheduledtime));
			inserted = true;
		}
}

/**
 * void updateElement(long scheduledtime,String objName) 

 *	updates the value(scheduledtime) of the object  with the persistent store value specified by objName and also to the inmemory data structure.
 * @param scheduledtime is the time value used to update the object
 * @param objName is used to search the Persistent store and update the record.
	
*/
public void updateElement(long scheduledtime,String objName) throws NmsStorageException, UserTransactionException{

	if(isJDBC==false)
	{
	addElementInSchedulerVector(scheduledtime,objName);		
	return;
	}
	String newobjName = removetab(objName);
	if(newobjName == null ) throw new NullPointerException();
	// With room in the cache, the name moves to index 0 with its new time, or is inserted there if
	// absent; removeElement drops the first match, which is the one found at i. A full cache is
	// left as it is.
	if(MAXVAL==-1 || nameTable.size()<MAXVAL)
	{
		int i = nameTable.indexOf(newobjName);
		if(i != -1) 
		{
			nameTable.removeElement(newobjName);
			intTable.removeElementAt(i);
		}
		nameTable.insertElementAt(newobjName,0);
		intTable.insertElementAt(new Long(scheduledtime),0);

	}
	// The row count does not change, so totalCount is untouched; the update's result is ignored,
	// so a name with no row adds nothing.
	PreparedStatementWrapper ps=null;
    try
	{
		ps=relapi.fetchPreparedStatement(psIdForUpdate);
		PreparedStatement p=ps.getPreparedStatement();
		
        synchronized (p)
		{
			p.setLong(1,scheduledtime);
			p.setString(2,newobjName);
			relapi.executeUpdate(p);
		}
	}
	catch (SQLException se)
	{
		throw new NmsStorageException(se.getMessage(),se);
	}catch ( TransactionException te)
	{throw new UserTransactionException(te.getMessage(),te);
	}finally
	{
                relapi.returnPreparedStatement(ps);
    }

}

/**
	Returns the number of elements used by this object
	@return total no.of scheduled time
*/
public int size()
{
	if(isJDBC==false)
	{
	return schedulerVector.size();
	}
	else {
		return totalCount;
	}
}

/**

  @return whether the scheduled time is empty
*/
public boolean isEmpty()
{
	if(isJDBC==false)
	{
	return schedulerVector.isEmpty();
	}
	else {
		return totalCount==0;
	}
}

/**
This method removes all the time values used, from this scheduler, so that it is empty.
*/
public void removeAllElements() throws NmsStorageException, UserTransactionException
{
	if(isJDBC==false)
	{
	schedulerVector.removeAllElements();
		return;
	}
	   // The cache and counter are cleared only after the delete runs, so a failed delete leaves
	   // them intact.
	   PreparedStatementWrapper ps=null;
    try
	{
		ps=relapi.fetchPreparedStatement(psIdForDeleteAll);
		PreparedStatement p=ps.getPreparedStatement();
	    relapi.executeUpdate(p);
		nameTable.removeAllElements();
		intTable.removeAllElements();
		totalCount = 0;
	}catch ( TransactionException te)
	{
		throw new UserTransactionException(te.getMessage(),te);
	}finally
	{
        relapi.returnPreparedStatement(ps);
    }



}


/**
 * Same as removeAllElements.
 */
public void clear() throws NmsStorageException, UserTransactionException
{
	removeAllElements();
}

/**
Removes the time value that an object is scheduled for and the corresponding object.
@param oName is the name of the object to be removed.
@return true, or false if the in-memory scheduler does not contain the object.

*/
public boolean removeElement(String oName) throws NmsStorageException, UserTransactionException
{	
	// Without a database, removes the first pair with an equal name and reports whether one was
	// found.
	if(isJDBC==false)
	{
		for(int i=0;i<schedulerVector.size();i++)
		{
			if(((String)((Vector)schedulerVector.elementAt(i)).elementAt(0)).equals(oName))
			{
				schedulerVector.removeElementAt(i);
				return true;
			}
		}
		return false;
	}
	String objectName = removetab(oName);
	boolean deleted = false ;
	// The cache is searched only when unlimited or while totalCount is at most MAXVAL; a cache hit
	// decrements totalCount here and sets deleted so the database branch does not decrement again.
	if(MAXVAL==-1 || totalCount<=MAXVAL)
	{
		int i = nameTable.indexOf(objectName);
		if(i != -1) 
		{
			totalCount = totalCount -1 ;
			nameTable.removeElement(objectName);
			intTable.removeElementAt(i);
			deleted = true;
		}
	}
        PreparedStatementWrapper ps=null;
	try
	{
		ps=relapi.fetchPreparedStatement(psIdForDelete);
		PreparedStatement p=ps.getPreparedStatement();
		
	    synchronized (p)
		{
			p.setString(1,objectName);
			int i=relapi.executeUpdate(p);
			// The counter drops by at most one per call, however many rows the delete matched.
			if(deleted==false && i>0)
			{
				totalCount = totalCount -1 ;
				deleted = true ;
			}
		}
	}
	catch (SQLException se)
	{
		throw new NmsStorageException(se.getMessage(),se);
	}catch ( TransactionException te)
	{
		throw new UserTransactionException(te.getMessage(),te);
	}finally
	{
        relapi.returnPreparedStatement(ps);
    }
	// In database mode the result is true whether or not any entry was found.
	return true;  

}


	
//restores the Vectors
public void restore() throws NmsStorageException, UserTransactionException
{
	// MAXVAL -1 loads every row, in TIMEVAL order, appending to whatever the cache already holds,
	// since the vectors are not cleared first.
	if(MAXVAL==-1)
	{
		PreparedStatementWrapper ps=null;
		PreparedStatementWrapper psSize=null;
		ResultSet rs=null;
		ResultSet rsSize=null;
		try
		{
			ps=relapi.fetchPreparedStatement(psIdForGet);
			PreparedStatement p=ps.getPreparedStatement();
		    synchronized (p)
			{
				rs=relapi.executeQuery(p);
				long lg=0;
				while(rs.next())
				{
					
					String tempstr=rs.getString(1);
					// Under TimesTen the time is read as text and parsed, and a NULL becomes 0;
					// other databases use getLong.
					if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
					{
						String timeStr=rs.getString(2);
						if(timeStr != null)
							lg=Long.parseLong(timeStr);
						else
							lg=0L;
					}
					else
						lg=rs.getLong(2);
					nameTable.addElement(tempstr);
					intTable.addElement(new Long(lg));
				}
				if(rs != null)
				{
					rs.close();
					rs = null;
				}

				if(rs != null)
				{
					rs.close();
					rs = null;

				}
				// totalCount comes from count(*), not from the rows read, because the capped
				// branch may load fewer rows than the table holds.
				psSize=relapi.fetchPreparedStatement(psIdForSize);
				PreparedStatement pSize=psSize.getPreparedStatement();
				rsSize=relapi.executeQuery(pSize);
				rsSize.next();
				totalCount = rsSize.getInt(1); 
			}
		}
		catch (SQLException se)
		{
			throw new NmsStorageException(se.getMessage(),se);
		}catch ( TransactionException te)
		{
			throw new UserTransactionException(te.getMessage(),te);
		}finally
		{
	        relapi.returnPreparedStatement(ps);
			relapi.returnPreparedStatement(psSize);
		    try 
			{
			    if (rs != null)
				{
					rs.close(); 
					rs = null;
				}
				if(rsSize != null)
				{
					rsSize.close();
					rsSize = null;
				}
		    }
			catch (Exception e) 
			{ 
				;
			}
		}
	}
    else
	{
		PreparedStatementWrapper psSize=null;
		ResultSet rsSize=null;
		try{
		// MAXVAL 0 skips loading; a positive MAXVAL loads at most that many rows with the lowest
		// times, stopping early when the table runs out.
		if(MAXVAL!=0)
		{
			PreparedStatementWrapper ps1=null;
			ResultSet rs1=null;
			try
			{
				ps1=relapi.fetchPreparedStatement(psIdForGet);
				PreparedStatement p=ps1.getPreparedStatement();  
		    	synchronized (p)
				{
					rs1=relapi.executeQuery(p);
					long lg=0;
					for(int i=0;i<MAXVAL;i++)
					{
						if(! rs1.next()) break;
						String tempstr=rs1.getString(1);
						if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
						{
						String timeStr=rs1.getString(2);
						if(timeStr != null)
							lg=Long.parseLong(timeStr);
						else
							lg=0L;
						}
						else
							lg=rs1.getLong(2);
						nameTable.addElement(tempstr);
						intTable.addElement(new Long(lg));
					}
					if(rs1 != null)
					{
						rs1.close();
						rs1 = null;
					}
					if(rs1 != null)
					{
						rs1.close();
						rs1 = null;
					}

					
				}
			}
			catch (TransactionException te)
			{
				throw new UserTransactionException(te.getMessage(),te);
			}finally
			{
		        relapi.returnPreparedStatement(ps1);
                		
		        try 
				{
				    if (rs1 != null)
					{
						rs1.close(); 
						rs1 = null;
					}
				}
				catch (Exception e) 
				{ 
					;
				}
				
			}
		}
		psSize=relapi.fetchPreparedStatement(psIdForSize);
		PreparedStatement pSize=psSize.getPreparedStatement();
		rsSize=relapi.executeQuery(pSize);
		rsSize.next();
		totalCount = rsSize.getInt(1); 
		}
		catch (SQLException se)
		{
			throw new NmsStorageException(se.getMessage(),se);
		}catch ( TransactionException te)		
		{
			throw new UserTransactionException(te.getMessage(),te);
		}finally
		{
		    try 
			{
					relapi.returnPreparedStatement(psSize);
			    
				if(rsSize != null)
				{

					rsSize.close();
					rsSize = null;
				}
			}
			catch (Exception e) 
			{ 
				;
			}
		}
	}
				

	
}

//This method takes care of reinitializing the timedependent objects

public void reinitialize()
{
    // Clears the table with a one-off DELETE rather than a registered statement. Errors are
    // printed and swallowed, and because the reset of cache and counter follows the query, a
    // failure leaves them as they were.
    if(isJDBC==false)
	return;	
    
    // remove all rows from the table 
    Statement stm = null ;
    try 
	{
	String str=" delete from "+tablename ;
	stm = relapi.query(str,true) ;
	if(stm != null)
	{
		stm.close();
		stm = null;
	}
	nameTable = new Vector();
	intTable = new Vector();
	totalCount = 0 ;
    } 
    catch (Exception e) 
	{
	e.printStackTrace(); 
    } 
    finally 
	{
	try 
		{
    		if (stm != null)
		{
				stm.close();
				stm = null;
		}
		}catch ( Exception whatever)
		{
			;
		}
    }
}

/**
	Retrieves the least time value (scheduled time for an object in the scheduler) from this scheduler
	@return a long value which is the minimum time that any object is scheduled for

*/
public long getMinElement() throws NmsStorageException, UserTransactionException
{
	// Passes 0 as the lower bound, so only times above 0 count; when no time exceeds 0 the result
	// is 0.
	return getMinElement(0);
}

/**
 * Returns the smallest time strictly greater than minimum, or minimum itself when none exists.
 * With times 10, 20, 30: minimum 15 gives 20, and minimum 30 gives 30 because min() yields NULL.
 */
public long getMinElement(long minimum) throws NmsStorageException, UserTransactionException
{       
	if(isJDBC==false)
	{
	return 2;
	}
	 PreparedStatementWrapper ps=null;
    ResultSet rs = null ;
    try
	{		
		ps=relapi.fetchPreparedStatement(psIdForMin);
		PreparedStatement p=ps.getPreparedStatement();
		
	    synchronized (p)
		{
			p.setLong(1,minimum);
			rs = relapi.executeQuery(p);
			if(rs.next())
			{
				if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
				{
					String timeStr=rs.getString(1);
					if(timeStr!= null)
						minimum=Long.parseLong(timeStr);
				}
				else if(rs.getObject(1) != null)
					minimum = rs.getLong(1);
			}
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
		}
	}
	catch (SQLException se)
	{
		throw new NmsStorageException(se.getMessage(),se);
	}catch ( TransactionException te)
	{
		throw new UserTransactionException(te.getMessage(),te);
	}finally
	{
        relapi.returnPreparedStatement(ps);
	    try 
		{
		    if (rs != null)
			{
				rs.close(); 
				rs = null;
			}
		}
		catch (Exception e) 
		{ 
			;
		}
    }

	return minimum;
}

/**
 * Reset to true by each getScheduledElements call; only the maxSize overload sets it false.
 */
private boolean canUpdateMin = true ;

/**
    @return Vector of Vectors which is used to get the scheduledtime and value
*/
public Vector getScheduledElements(long minVal,int range) throws NmsStorageException, UserTransactionException
{
	canUpdateMin = true ;
	if(isJDBC==false)
	{
		// Returns the live schedulerVector itself, ignoring minVal and range.
		return schedulerVector;
	}
	Vector tempVector=new Vector();
	PreparedStatementWrapper ps=null;
    ResultSet rs = null ;
    try
	{
        ps=relapi.fetchPreparedStatement(psIdForMinRange);
		PreparedStatement p=ps.getPreparedStatement();
		
	    synchronized (p)
		{
			// The int range is widened to long before adding; minVal 100 and range 50 select times
			// 101 through 150.
			p.setLong(1,minVal);
			p.setLong(2,minVal+range);
			rs=relapi.executeQuery(p);
			// Each row becomes a Vector [String name, Long time] in ascending time order.
			while(rs.next())
			{
				Vector tempVec=new Vector();
				long lg=0;
				String str=rs.getString(1);
				if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
				{
					String timeStr=rs.getString(2);
					if(timeStr!= null)
						lg=Long.parseLong(timeStr);
					else
						lg=0L;
				}
				else
					lg=rs.getLong(2);
				tempVec.addElement(str);
				tempVec.addElement(new Long(lg));
				tempVector.addElement(tempVec);
			}
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
		}
	}
	catch (SQLException se)
	{
		throw new NmsStorageException(se.getMessage(),se);
	}
	catch ( TransactionException te)
	{
		throw new UserTransactionException(te.getMessage(),te);
	}finally
	{
                
       relapi.returnPreparedStatement(ps);
	    try 
		{
		    if (rs != null)
			{
				rs.close(); 
				rs = null;
			}
		}
		catch (Exception e) 
		{ 
			;
		}
	}
	return tempVector;
}

public boolean canUpdateMin() { return canUpdateMin ;}

/**
 * Subtracts time from every row's TIMEVAL; times 100 and 40 with time 30 become 70 and 10. The
 * cached times in intTable are not adjusted.
 */
public void reduceTimeVal(long time) throws NmsStorageException, UserTransactionException
{
	if(isJDBC==false)
	{
		return;
	}
	PreparedStatementWrapper ps=null;
    try
	{
		ps=relapi.fetchPreparedStatement(psIdForReduceTime);
		PreparedStatement p=ps.getPreparedStatement();
		
        synchronized (p)
		{
			p.setLong(1,time);
			relapi.executeUpdate(p);
		}
	}
	catch (SQLException se)
	{
		throw new NmsStorageException(se.getMessage(),se);
	}catch ( TransactionException te)
	{
		throw new UserTransactionException(te.getMessage(),te);
	}finally
	{
                
                relapi.returnPreparedStatement(ps);
	}
}

public Vector getScheduledElements(long minVal,int range,int maxSize) throws NmsStorageException, UserTransactionException
{
	canUpdateMin = true;
	if(isJDBC==false)
	{
		return schedulerVector;
	}

	Vector tempVector=new Vector();
	PreparedStatementWrapper ps=null;
    ResultSet rs = null ;
	try
	{
	    ps=relapi.fetchPreparedStatement(psIdForMinRange);
		PreparedStatement p=ps.getPreparedStatement();
		
		synchronized (p)
		{
			p.setLong(1,minVal);
			p.setLong(2,minVal+range);
			rs=relapi.executeQuery(p);
			while(rs.next())
			{
				Vector tempVec=new Vector();
				String str=rs.getString(1);
				long lg=0;
				if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
				{
					String timeStr=rs.getString(2);
					if(timeStr!= null)
						lg=Long.parseLong(timeStr);
					else
						lg=0L;
				}
				else
					lg=rs.getLong(2);
				tempVec.addElement(str);
				tempVec.addElement(new Long(lg));
				tempVector.addElement(tempVec);
				// Stops once maxSize rows are collected and peeks at one more row; if it has the
				// same time as the last one kept, canUpdateMin becomes false, since rows at that
				// time remain unread. With maxSize 2 and times 5,7,7 the result is 5 and 7, and
				// the third row turns the flag false. A maxSize of 0 never matches the size after
				// an add, so all rows are returned.
				if(tempVector.size() == maxSize)
				{
					if(rs.next())
					{
						long temp = 0 ;
					if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
					{
						String timeStrl=rs.getString(2);
						if(timeStrl!= null)
							temp=Long.parseLong(timeStrl);
						else
							temp=0L;
					}
					else
						temp=rs.getLong(2);
						if(lg == temp) 
							canUpdateMin = false;
					}
					break ;
				}
			}
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
		}
	}
	catch (SQLException se)
	{
		throw new NmsStorageException(se.getMessage(),se);
	}
        catch(TransactionException te)
	{
		throw new UserTransactionException(te.getMessage(),te); 
	}finally
	{
        relapi.returnPreparedStatement(ps);
		    try 
			{
			    if (rs != null)
				{
					rs.close(); 
					rs = null;
				}
			}
			catch (Exception e) 
			{ 
				;
			}
    }

	return tempVector;
}

/**
	@param schedulerKey is the time value of the object
*/
public void removeElement(long schedulerKey) throws NmsStorageException, UserTransactionException
{
	PreparedStatementWrapper ps=null;
    try
	{
		ps=relapi.fetchPreparedStatement(psIdForDeleteIndex);
		PreparedStatement p=ps.getPreparedStatement();
		
	    synchronized (p)
		{
			p.setLong(1,schedulerKey);
			int n=relapi.executeUpdate(p);
			// totalCount drops by the number of rows deleted; two rows at time 40 lower it by two.
			totalCount = totalCount - n;
			int idx;
			// Repeats indexOf until no cached pair has that time, removing each from both vectors
			// at the same index; Long.equals compares values, so a new Long matches.
			while((idx=intTable.indexOf(new Long(schedulerKey))) != -1)
			{
				nameTable.removeElementAt(idx);
				intTable.removeElementAt(idx);
			}
		}
	}
	catch (SQLException se)
	{
            throw new NmsStorageException(se.getMessage(),se);
	}catch ( TransactionException te)
	{
		throw new UserTransactionException(te.getMessage(),te);
	}finally
	{
        relapi.returnPreparedStatement(ps);		
    }
}

    /**
     * Skips a null statement and swallows any exception from DBUtil.
     */
    private void executeTheStatement(PreparedStatement statement){
        try{
            if(statement != null)DBUtil.executeTheStatement(statement);
        }catch(Exception exe){
        }
    }
    /**
     * Both helpers delegate to DBUtil; removetab is applied to every name before it reaches the
     * table.
     */
    private String removetab(String str){
        return DBUtil.removetab(str);
    }
    private String puttab(String str){
        return DBUtil.puttab(str);
    }

        /**
         * Runs the first query before returning, so SQL failures surface here rather than during
         * iteration.
         */
        public Enumeration elements(long minimum)throws NmsStorageException, UserTransactionException
        {
                Enumerator e=new Enumerator();
                e.setMinimum(minimum);
                e.execute();
                return e;
        }
        /**
         * Holds the open result set and min, the time of the last row handed out, which bounds any
         * re-query.
         */
        private class Enumerator implements Enumeration
        {
                ResultSet rs;
                long min=0;
                public void setMinimum(long i)
                {
                        min=i;
                }
                public void execute()throws NmsStorageException, UserTransactionException
                {
                    PreparedStatementWrapper ps=null;
                        try
                        {
                                ps=relapi.fetchPreparedStatement(psIdForMinRange);
				PreparedStatement p=ps.getPreparedStatement();
				
                                synchronized (p)
                                {
                                        // Queries the window min < TIMEVAL <= min + 900000000.
                                        int s=900000000;
                                        p.setLong(1,min);
                                        p.setLong(2,min+s);
                                        rs=relapi.executeQuery(p);
                                }
                        }
                        catch (SQLException se)
                        {
                                throw new NmsStorageException(se.getMessage(),se);
                        }catch ( TransactionException te)
			{
				throw new UserTransactionException(te.getMessage(),te);
			}finally
			{
                        		relapi.returnPreparedStatement(ps);
                        }
                }
                /**
                 * Advances the cursor itself, so call it exactly once before each nextElement; a
                 * second call skips a row. When rs is exhausted it re-runs the query from the
                 * current min, so rows with a greater time added since appear, while rows equal to
                 * the last time read are excluded. After reading time 40, the re-query starts
                 * above 40. Any exception prints and returns false.
                 */
                public boolean hasMoreElements()
                {
                        try
                        {
                                if(rs!=null)
                                {
                                        if(rs.next())
                                        {
                                                return true;
                                        }
                                }
                                execute();
                                return rs.next();
                        }
                        catch(Exception e)
                        {
                                e.printStackTrace();
                                return false;
                        }
                }
                /**
                 * Reads the row that the last true hasMoreElements moved to; an SQLException is
                 * printed and null is returned instead of throwing.
                 */
                public Object nextElement()  throws NoSuchElementException
                {
                        try
                        {
                                Vector tempVec=new Vector();
                                long lg=0;
                                String str=rs.getString(1);
				if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN"))
				{
					String timeStr=rs.getString(2);
					if(timeStr!= null)
						lg=Long.parseLong(timeStr);
					else
						lg=0L;
				}
				else
					lg=rs.getLong(2);
                		tempVec.addElement(str);
                                if(min==0)
                                {
                                }
                                Long l=new Long(lg);
				// Records this row's time so the next re-query in hasMoreElements starts after it.
				min=l.longValue();
                		tempVec.addElement(l);
                                return tempVec;
                        }
                        catch (SQLException se)
                        {
                                se.printStackTrace();
                        }
                        return null;
                }                       
        }

        
        /**
         * Replaces both loggers together; if either is null, NullPointerException is thrown and
         * neither is changed.
         */
        public void setLog(LogUser log, LogUser errLog) throws NullPointerException
	{
		if(log ==null || errLog == null)
		{
			throw new NullPointerException();
		}
		this.OUT_LOG=log;
		this.ERR_LOG=errLog;
	}

}
