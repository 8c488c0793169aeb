/*
 * Routes polling persistence calls to one of two back ends picked at construction: a relational
 * store when the JDBC flag is set, otherwise a serialized store. setPersistenceAPI creates only
 * one of the two store fields and also assigns it to the inherited storage field, so base-class
 * operations such as updateObject reach the same store. Most methods test which store field is
 * non-null and forward the call, dropping arguments the serialized store does not take. When
 * neither field is set they return a fixed fallback such as null, 0, 1, false or the current date.
 * A few calls go to Collector's static poller manager or relational API instead of either field.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.CommonDBStore;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonPollToRelational;
import com.adventnet.nms.store.serialize.CommonPollToSerialize;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

class CommonPollAPI extends CommonDBStore implements CommonMgrInterface
{
	public CommonPollToRelational comtorel ;
	public CommonPollToSerialize  comtoser; 
	/**
	 * Starts as true, but each constructor overwrites it before setPersistenceAPI reads it.
	 */
	boolean isDB = true;

	public CommonPollAPI()throws NmsStorageException
	{
		super(0);
		// Follows the server-wide JDBC setting, so the store matches the global configuration.
		isDB = PureServerUtils.useJDBC;
		setPersistenceAPI();
	}

	public CommonPollAPI(boolean flag)throws NmsStorageException
	{
		super(0);
		// Lets a caller choose the back end regardless of the global setting; for example, false
		// selects the serialized store.
		isDB = flag;
		setPersistenceAPI();
	}		

	/**
	 * Also sets the inherited storage field, so base-class operations work on the same store as
	 * the forwarding methods below.
	 */
	protected void  setPersistenceAPI()throws NmsStorageException
	{
		if (isDB)
		{
			comtorel = new CommonPollToRelational();
			storage = comtorel; 
		}
		else
		{
			comtoser = new CommonPollToSerialize();
			storage = comtoser;
		}
	}

	void createStatsDataTable()
	{
		// Only the relational store has tables, so this does nothing for serialized storage. The
		// table names are fetched before the create call.
		if (isDB){
			comtorel.getAllStatsDataTableNames();
			comtorel.createStatsDataTable();
		}
	}

	public void execute(String sqlQuery)throws NmsStorageException ,UserTransactionException
	{
		// The relational field only signals that a database is in use. The query itself runs
		// through Collector.porelapi, not through comtorel.
		if(comtorel != null)
		{
			Collector.porelapi.execute(sqlQuery);
		}
		else
		{
			// Report error;
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Cannot execute query in CommonPollAPI : Not connected to Database ") ,null);
		}
	}

	/**
	 * The serialized store receives only the first four arguments; the two trailing strings and
	 * the flag reach only the relational store. With neither store set, the call does nothing.
	 */
	public void saveData(long placeholder,String strName,long placeholder2,String strValue,String t1,String t2,boolean b)throws NmsStorageException ,UserTransactionException
	{
		if(comtorel != null)
		{
	     	comtorel.saveData(placeholder,strName,placeholder2,strValue,t1,t2,b);
		}
		else if(comtoser != null)
		{
			comtoser.saveData(placeholder,strName,placeholder2,strValue);
		}
	}

    /**
     * As with the other overload, serialized storage gets only the first four arguments.
     */
    public void saveData(long placeholder,long placeholder2,long placeholder3,String t12,String strValue,String t2,boolean b)throws NmsStorageException ,UserTransactionException
    {
        if(comtorel != null)
		{
            comtorel.saveData(placeholder,placeholder2,placeholder3,t12,strValue,t2,b);
		}
		else if(comtoser != null)
		{
			comtoser.saveData(placeholder,placeholder2,placeholder3,t12);
		}
	}

	/**
	 * The serialized lookup ignores strValue. A null result means no store is set.
	 */
	public Vector getData(long placeholder,String t1,String strCriteria,String strValue)throws NmsStorageException ,UserTransactionException
	{
		if(comtorel != null)
		{
	     	return comtorel.getData(placeholder,t1,strCriteria,strValue);
		}
		else if(comtoser != null)
		{
			return comtoser.getData(placeholder,t1,strCriteria);
		}
		else
		{
			return null;
		}
	}

    public Vector getData(long placeholder,String t1,long l1,long l2,String strCriteria)throws NmsStorageException ,UserTransactionException
    {
        if(comtorel != null)
		{
            return comtorel.getData(placeholder,t1,l1,l2,strCriteria);
		}
		else if(comtoser != null)
		{
			return comtoser.getData(placeholder,t1,l1,l2);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Lock object private to this instance, used only by cleanOldLogs so that cleanups on one
	 * instance run one at a time.
	 */
	private Integer syncInt = new Integer(1); 
	public boolean cleanOldLogs(String placeholder,String t2)
	{

		synchronized (syncInt)
		{
		if(comtorel != null)
		{
			return comtorel.cleanOldLogs(placeholder,t2);
		}
		else if(comtoser != null)
		{
			// Only the first argument is used by the serialized cleanup.
			return comtoser.cleanOldLogs(placeholder);
		}
		
		}
		// Reached only when neither store is set.
		return false;
	}

	public Vector getObjects(String strQuery,Properties props)throws NmsStorageException ,UserTransactionException
	{
		// Without a relational store there is nothing to query, so null is returned rather than an
		// empty Vector.
		if (comtorel == null)  
		{
			return null;
		}
		return comtorel.getObjects(strQuery,props);
	}

	/**
	 * Unlike the query overload above, this and the following lookups call comtorel without a
	 * check, so they need relational storage.
	 */
	public Vector getObjects(Vector vecMOs)throws NmsStorageException ,UserTransactionException
	{
		return comtorel.getObjects(vecMOs);
	}

    public Vector getObjectsForAgent(String strAgent)throws NmsStorageException ,UserTransactionException
    {
        return comtorel.getObjectsForAgent(strAgent);
    }

	public Vector getScheduledObjects(long time,int i1,int i2)throws NmsStorageException ,UserTransactionException
	{
		return comtorel.getScheduledObjects(time,i1,i2);
	}

	public Vector getAllAgents()throws NmsStorageException ,UserTransactionException
	{
		return comtorel.getAllAgents();
	}

	/**
	 * Always returns true and touches no connection.
	 */
	public boolean setAutoCommit(boolean b)throws SQLException
	{
		return true;
	}


	public void updateLastValues(PolledData polleddata)throws Exception
	{ 
		if(comtorel != null)
		{
			comtorel.updateLastValues(polleddata);
		}
		else if(comtoser != null)
		{
			// For serialized storage, the whole PolledData is rewritten through the inherited
			// updateObject, not just its last values.
			updateObject(polleddata);
		}
	}

    public void updateStatus(String ipaddress,boolean b,long placeholder,String t2)throws Exception
    { 
        if(comtorel != null)
		{
            comtorel.updateStatus(ipaddress,b,placeholder,t2);
		}
		else if(comtoser != null)
		{
			// The serialized store takes no long argument, so placeholder is dropped.
			comtoser.updateStatus(ipaddress,b,t2);
		}
	}


	public void updateStatus(String ipaddress,boolean b,long placeholder,String t2,boolean bool)throws Exception
	{
		if(comtorel != null)
		{
			comtorel.updateStatus(ipaddress,b,placeholder,t2,bool);
		}
		else if(comtoser != null)
		{
				// The extra boolean reaches only the relational store; serialized storage handles
				// this the same as the four-argument form.
				comtoser.updateStatus(ipaddress,b,t2);
		}
	}

	public long getMinElement(long placeholder)
	{
		if(comtorel != null)
		{
			return comtorel.getMinElement(placeholder);
		}
		// Returns 0 under serialized storage as well as when no store is set.
		return 0; 
	}

	public long getMaxId( )
	{
		if(comtorel != null)
		{
			return comtorel.getMaxId();
		}
		else if(comtoser != null)
		{
			return comtoser.getMaxId();
		}
		// With no store set, the fallback is 1 rather than 0.
		return 1; 
	}

	public void saveReportLastRunTime(Date date)
	{
		if(comtorel != null)
		{
			comtorel.saveReportLastRunTime(date);
		}
		else if(comtoser != null)
		{
			comtoser.saveReportLastRunTime(date);
		}
	}

	/**
	 * Only the serialized store records shutdown time; under relational storage this call does
	 * nothing.
	 */
	public void saveShutDownTime(Date date)
	{
		if(comtoser != null)
		{
			comtoser.saveShutDownTime(date);
		}
	}

	public Date getReportLastRunTime()
	{
		if(comtorel != null)
		{
			return comtorel.getReportLastRunTime();
		}
		else if(comtoser != null)
		{
			return comtoser.getReportLastRunTime();
		}
		// Falls back to the current time when no store is set.
		return new Date();
	}

	public Date getLastShutDownTime()
	{
		if(comtoser != null)
		{
			return comtoser.getLastShutDownTime();
		}
		// Under relational storage the current time is reported as the last shutdown time.
		return new Date();
	} 

	public Vector checkForPollerForPd(Vector pds)
	{
		// Answered by Collector's poller manager, independent of which store is set.
		return 	Collector.pollmgr.checkForPollerForPd(pds);
	} 
	
	public String GetString(String strString)
   	{
       return NmsUtil.GetString(strString);
   	}
	public boolean canUpdateMin()
	{
		if(comtorel != null){return comtorel.canUpdateMin();
		}
		// Defaults to true unless the relational store says otherwise.
		return true;
	}
    public Vector getInstances(long id,String strOid)throws NmsStorageException    ,UserTransactionException
	{
		if(comtorel != null)
		{
			// The relational store takes the OID first. Both stores receive the fixed label
			// "current", and the serialized store drops the OID.
			return comtorel.getInstances(strOid,id,"current");
		}
		else if(comtoser != null)
		{
			return comtoser.getInstances(id,"current");
		}
		return null;
	}

    public Vector getData(long id,String strArg2,Date date,String strOid)throws NmsStorageException ,UserTransactionException
    {
       if(comtorel != null){return comtorel.getData(id,strArg2,date,strOid);
		}
		else if(comtoser != null)
		{
			// The serialized lookup drops strOid.
			return comtoser.getData(id,strArg2,date);
		}
		 return null;
    }

	public void deleteOldLogs(String strArg1)
	{
		if(comtorel != null)
		{
			 comtorel.deleteOldLogs(strArg1);
		}
		else if(comtoser != null)
		{
			 comtoser.deleteOldLogs(strArg1);
		}
	}

	/**
	 * Schedule-time updates exist only for relational storage; the three methods here do nothing
	 * otherwise.
	 */
	public void updateTimeValForPd(PolledData pd)throws UserTransactionException,NmsStorageException
	{
		if(comtorel != null)
		{
			comtorel.updateTimeValForPd(pd);
		}
	}
	
	public void updateTimeScheduleForACP(String strIpAddr,long placeholder)throws UserTransactionException 
	{
		if(comtorel != null){
          comtorel.updateTimeScheduleForACP(strIpAddr,placeholder);
		}
	}

	public void reduceTimeVal(long placeholder)
	{
	 if(comtorel != null){comtorel.reduceTimeVal(placeholder);
		}
	}
	
	/**
	 * Unchecked call, so it needs relational storage; the same holds for the schema, table and
	 * poll-deletion methods below.
	 */
	public Vector deletePDForMO(String strIpAddr)throws NmsStorageException,UserTransactionException
	{
		return comtorel.deletePDForMO(strIpAddr);
	}
	
	public long getLastPdTime()
	{
	  if(comtorel != null){return comtorel.getLastPdTime();
		}
		return 0;
	}
	public String getQuery(String t1,String t2)throws NmsStorageException,UserTransactionException
	{
		if(comtorel != null)
		{
			return comtorel.getQuery(t1,t2);
		}
		// Null means no relational store, not an empty query.
		return null;
	}
	
   public void bulkDelete(String strQuery,String strCriteria)throws NmsStorageException,UserTransactionException
   {
	   if(comtorel != null)
		  {
			  comtorel.bulkDelete(strQuery,strCriteria);
		  }  
   }
   public void modifyDefaultCreateSchema(String str)throws NmsStorageException,UserTransactionException
   {
	   comtorel.modifyDefaultCreateSchema(str);
   }
    public void addCreateSchema(String t1,String t2)throws NmsStorageException,UserTransactionException
	{
		comtorel.addCreateSchema(t1,t2);
	}
	
    public void createDynamicTable(String strQuery)throws NmsStorageException,UserTransactionException
	{
       comtorel.createDynamicTable(strQuery);
	}
	public String getCreateSchema(String strQuery)
	{
       return comtorel.getCreateSchema(strQuery);
	}
    
    public void createTable(String strQuery)throws NmsStorageException,UserTransactionException
	{
       comtorel.createTable(strQuery);
	} 

     public Vector deletePoll(String strCondition)throws NmsStorageException,UserTransactionException
	{
		return comtorel.deletePoll(strCondition);
	}
	
   /**
    * Collected results go to Collector's poller manager, not to either store field.
    */
   public void saveData(CollectedInfo info)throws UserTransactionException,NmsPollException
   {
	   Collector.pollmgr.saveData(info);
   }
   public long getPdCount()
   {
	   // The count comes from the poller manager, not from the stores.
	   return Collector.pollmgr.getCount();
   }
   
   /**
    * Like the two methods below, this calls comtorel unchecked and needs relational storage.
    */
   public long getMinPeriod()
   {
	   return comtorel.getMinPeriod();
   }
   public void setRecoverOldData(boolean bool)
   {
	   comtorel.setRecoverOldData(bool);
   }
   public void saveBulkData()throws NmsStorageException,UserTransactionException
   {
	   comtorel.saveBulkData();
   }
}
