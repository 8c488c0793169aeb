package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class SAPDataCollector implements ApplnDataCollectionInf
{
	boolean debug=false;
	String displayName = "";
	String resType = "";
	
	public HashMap getSeverityAndMessageOfTRFC(int resid,HashMap<String,HashMap> trfcdata)
	{
		AMThresholdApplier apply			= new AMThresholdApplier();
		// Without thresholds stored under "3790" for this resource, the method returns an empty
		// map.
		HashMap configattrs			    = getConfiguredAttributeList(resid); 
		Properties p				    	= (Properties) configattrs.get("3790");
		int status							= -1;
		StringBuilder criMessage			= new StringBuilder();
		StringBuilder warMessage			= new StringBuilder();
		String warni						= FormatUtil.getString("am.webclient.sap.rfc.rca.warning.msg");
		String clear						= FormatUtil.getString("am.webclient.sap.rfc.rca.clear.msg");
		int i 								= 0;
		int j								= 0;
		HashMap result					= new HashMap();
		try 
		{
			if(p != null)
			{
					if(!trfcdata.isEmpty())
					{
						for(String key : trfcdata.keySet())
						{
							HashMap data = trfcdata.get(key);
							// A critical match is checked on every row, even after a warning was
							// found, so one critical row anywhere raises the result to severity 1.
							// Warning and clear checks are skipped once a critical row has been
							// seen.
							if(apply.doesPatternMatch(data.get("ARFCSTATE").toString(), p.getProperty("criticalcondition"), p.getProperty("criticalvalue")))
							{
								status = 1;
								if (i == 0) 
								{
									// The critical heading is added only before the first critical
									// row; later rows add just their own line.
									criMessage.append(FormatUtil.getString("am.webclient.sap.rfc.rca.critical.msg")).append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1",new String[] { data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString() }));
	                            }
								else
								{
									criMessage.append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1",new String[] { data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString() }));
	                            }
								i++;
							}
							else if(status!=1 && apply.doesPatternMatch(data.get("ARFCSTATE").toString(), p.getProperty("warningcondition"), p.getProperty("warningvalue")))
							{
								status = 4;
								if (j == 0)
								{
									warMessage.append(warni).append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1",new String[] { data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString() }));
	                            } 
								else 
								{
									warMessage.append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1",new String[] { data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString() }));
	                            }
								j++;
							}
							else if(status !=1 && status!=4 && apply.doesPatternMatch(data.get("ARFCSTATE").toString(), p.getProperty("clearcondition"), p.getProperty("clearvalue"))) 
							{
								status = 5;
								// Each clear match overwrites the message, so the reported clear
								// text names the state of the last clear row seen.
								clear = FormatUtil.getString("am.webclient.sap.rfc.rca.clear.msg", new String[] { data.get("ARFCSTATE").toString() });
							}
						
						}
						
						// If no row matches any of the three conditions, the result map is left
						// empty.
						if(status == 1)
						{
							result.put("severity", status);
							result.put("message", criMessage.toString());
						}
						else if(status == 4)
						{
							result.put("severity", status);
							result.put("message", warMessage.toString());
						}
						else if (status == 5)
						{
							result.put("severity", status);
							result.put("message", clear);
						}
					}
					else
					{
						// Here the severity is the String "5", while the branches above store an
						// Integer.
						result.put("severity", "5");
						result.put("message", FormatUtil.getString("am.webclient.sap.rfc.rca.clear.msg2"));
					}
			}
		}	
		catch(Exception e)
		{
			AMLog.logERPDC("SAPDataCollector :: getSeverityAndMessageOfTRFC() :: RESOURCEID: " + resid + " :: " + "Error occured in Severity message of TRFC :: " + "ErrorMessage: " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	private void closeResultSet(ResultSet set){
		AMConnectionPool.closeResultSet(set);
	}
	
	private void handleLocksInfo(CCMSQueryHandlerInf handler,int resourceID,String hostName,long colTime,ArrayList<String> attrs,HashMap<String,ArrayList<String>> allAttrs)		//No I18N
	{
		try
		{
			HashMap hm			= handler.getlockEntries();
			// With no lock data, nothing is written and no thresholds are applied for this poll.
			if(hm==null)
			{
				return;
			}
			if(debug)
			{
				AMLog.logERPInfoDC("SAPDataCollector :: handleLocksInfo() :: RESOURCEID: " + resourceID + " :: "+"Host : " + hostName + " : Total Locks = " + hm.size());		//No I18N
			}
			// Lock entries and per-user counts are stored before the totals below are parsed, so
			// they are kept even if parsing fails.
			ArrayList al				= (ArrayList)hm.get("lockEntries");
			insertLockTableEntries(al,resourceID,hostName,colTime);
			Map usermap				= (Map)hm.get("userLocks");
			insertLockedUserCount(usermap,resourceID,hostName,colTime,allAttrs);
			
			AMThresholdApplier thresholdApplier			= new AMThresholdApplier();
			// A missing count becomes the text "null", and parsing it throws. The outer catch then
			// skips the AM_SAP_LocksInfo row and all thresholds below.
			int exclusiveLockCount						= Integer.parseInt(String.valueOf(hm.get("exclusiveLockCount")));
			int sharedLockCount							= Integer.parseInt(String.valueOf(hm.get("sharedLockCount")));
			int nonCumulativeLockCount					= Integer.parseInt(String.valueOf(hm.get("nonCumulativeLockCount")));
			int optimisticLockCount						= Integer.parseInt(String.valueOf(hm.get("optimisticLockCount")));
			int totalLockCount							= Integer.parseInt(String.valueOf(hm.get("totalLocks")));
			
			
			PreparedStatement preparedStmt		= null;
			try
  			{
				preparedStmt		= AMConnectionPool.getPreparedStatement("INSERT into AM_SAP_LocksInfo (RESOURCEID,TOTALLOCKS,EXCLUSIVELOCKS,SHAREDLOCKS,OPTIMISTICLOCKS,NONCUMULATIVELOCKS,COLLECTIONTIME) values(?,?,?,?,?,?,?)");
				preparedStmt.setInt(1,resourceID);
				preparedStmt.setInt(2,totalLockCount);
				preparedStmt.setInt(3,exclusiveLockCount);
				preparedStmt.setInt(4,sharedLockCount);
				preparedStmt.setInt(5,optimisticLockCount);
				preparedStmt.setInt(6,nonCumulativeLockCount);
				preparedStmt.setLong(7,colTime);
				AMConnectionPool.executeUpdateStmt(preparedStmt);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AMLog.logERPDC("SAPDataCollector :: handleLocksInfo() :: RESOURCEID: " + resourceID + " :: "+"Error occured in insertion of AM_SAP_LocksInfo for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());		//No I18N
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(preparedStmt);
			}
			
			// Thresholds are applied even if the insert above failed, but only for attributes in
			// attrs.
			try
			{
				if(attrs.contains(String.valueOf(4013)))
					thresholdApplier.applyThreshold(resourceID, 4013, sharedLockCount,colTime,displayName,resType);
				if(attrs.contains(String.valueOf(4014)))
					thresholdApplier.applyThreshold(resourceID, 4014, optimisticLockCount,colTime,displayName,resType);
				if(attrs.contains(String.valueOf(4015)))
					thresholdApplier.applyThreshold(resourceID, 4015, exclusiveLockCount,colTime,displayName,resType);
				if(attrs.contains(String.valueOf(4016)))
					thresholdApplier.applyThreshold(resourceID, 4016, nonCumulativeLockCount,colTime,displayName,resType);
				if(attrs.contains(String.valueOf(4017)))
					thresholdApplier.applyThreshold(resourceID, 4017, totalLockCount,colTime,displayName,resType);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleLocksInfo() :: RESOURCEID: " + resourceID + " :: "+"Error occured in retrieving locks for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());		//No I18N
		}
	}
	private void insertLockTableEntries(ArrayList al,int resid,String hostName,long coltime)
	{
		PreparedStatement preparedStmt	= null;
		try
  		{
			// Deleting Older Data
			preparedStmt	= AMConnectionPool.getPreparedStatement("DELETE from AM_SAP_LockEntries where RESOURCEID=?");
			preparedStmt.setInt(1,resid);
			AMConnectionPool.executeUpdateStmt(preparedStmt);
  		}
  		catch(Exception e)
  		{
  			 e.printStackTrace();
  			 AMLog.logERPDC("SAPDataCollector :: insertLockTableEntries() :: RESOURCEID: " + resid + " :: "+"Error occured in deletion of AM_SAP_LockEntries for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());		//No I18N
  		}
		finally
		{
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
		
		PreparedStatement preparedStmt1					= null;
  		try
  		{
  			preparedStmt1	= AMConnectionPool.getPreparedStatement("INSERT into AM_SAP_LockEntries (RESOURCEID,USERNAME, LOCKDATE, LOCKTIME,LOCKARGUMENT,LOCKMODE,TABLENAME,HOSTNAME,TCODE,COLLECTIONTIME,ID) values(?,COALESCE(?,''),?,?,COALESCE(?,''),COALESCE(?,''),COALESCE(?,''),COALESCE(?,''),COALESCE(?,''),?,?)");
  			for(int i=0;i<al.size();i++)
  			{
  				HashMap hm		= (HashMap)al.get(i);
  				preparedStmt1.setInt(1,resid);
  				preparedStmt1.setString(2, String.valueOf(hm.get("USERNAME")));
  				// DATE and TIME must be Date objects; they are stored as epoch milliseconds.
  				preparedStmt1.setLong(3, ((Date)hm.get("DATE")).getTime());							//No I18N
  				preparedStmt1.setLong(4, ((Date)hm.get("TIME")).getTime());							//No I18N
  				preparedStmt1.setString(5, String.valueOf(hm.get("LOCKARGUMENT")));
  				preparedStmt1.setString(6, String.valueOf(hm.get("LOCKMODE")));
  				preparedStmt1.setString(7, String.valueOf(hm.get("TABLENAME")));
  				preparedStmt1.setString(8, String.valueOf(hm.get("HOSTNAME")));
  				preparedStmt1.setString(9, String.valueOf(hm.get("TCODE")));
  				preparedStmt1.setLong(10, coltime);
  				// ID is the 1-based position of the entry in this snapshot.
  				preparedStmt1.setLong(11, ((i+1)));
  				preparedStmt1.addBatch();
  			}
  			
  			// The batch is only run when there is at least one entry.
  			if(!al.isEmpty())
  			{
  				AMConnectionPool.executeBatch(preparedStmt1);
  			}
		} 
  		catch(Exception e)
  		{
  			e.printStackTrace();
  			AMLog.logERPDC("SAPDataCollector :: insertLockTableEntries() :: RESOURCEID: " + resid + " :: "+"Error occured in insertion of AM_SAP_LockEntries for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());		//No I18N
  		}
  		finally
	  	{
  			AMConnectionPool.closePreparedStatement(preparedStmt1);
	  	}
  		
  		// Pattern thresholds are evaluated even when the insert failed, since they read the
  		// in-memory list.
  		try
		{
			AMThresholdApplier apply			= new AMThresholdApplier();
			HashMap hm							= getSeverityMessageForStringAttribute(al,resid,4018,"LOCKARGUMENT",FormatUtil.getString("am.sap.locks.argument"));	//No I18N
			apply.applyPatternMatcher(resid,4018,String.valueOf(hm.get("stringPatternMsg")),coltime,"");		//No I18N
			hm									= getSeverityMessageForStringAttribute(al,resid,4019,"LOCKMODE",FormatUtil.getString("am.sap.locks.mode"));		//No I18N
			apply.applyPatternMatcher(resid,4019,String.valueOf(hm.get("stringPatternMsg")),coltime,"");										//No I18N
			hm									= getSeverityMessageForStringAttribute(al,resid,4020,"TABLENAME",FormatUtil.getString("am.sap.locks.tablename"));		//No I18N
			apply.applyPatternMatcher(resid,4020,String.valueOf(hm.get("stringPatternMsg")),coltime,"");										//No I18N
			hm									= getSeverityMessageForStringAttribute(al,resid,4021,"TCODE",FormatUtil.getString("am.sap.locks.tcode"));			//No I18N
			apply.applyPatternMatcher(resid,4021,String.valueOf(hm.get("stringPatternMsg")),coltime,"");										//No I18N
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: insertLockTableEntries() :: RESOURCEID: " + resid + " :: " +" Error occured while configuring threshold for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());	//No I18N
		}
	}
	
	private void insertLockedUserCount(Map<String,Map<String,Integer>> usermap,int resid,String hostName,long coltime,HashMap<String,ArrayList<String>> allAttrs) throws Exception
	{
		AMThresholdApplier apply			= new AMThresholdApplier();
		DataCollectionControllerUtil dccUtil=new DataCollectionControllerUtil();
		Vector v							= new Vector();
		PreparedStatement preparedStmt		= null;
		try
		{
			preparedStmt	= AMConnectionPool.getPreparedStatement("insert into AM_SAP_LockedUsers (RESOURCEID,USERNAME,SHAREDLOCKS,OPTIMISTICLOCKS,EXCLUSIVELOCKS,NONCUMULATIVELOCKS,TOTALLOCKS,COLLECTIONTIME) values(?,?,?,?,?,?,?,?)");  		//No I18N
			
			// Child monitors whose user is missing from the current lock data are deleted before
			// the new counts are written.
			HashMap existingusers=getExistingChild(resid,"SAP_LOCKS");
			Iterator itrmap						= existingusers.entrySet().iterator();
			while(itrmap.hasNext())
			{
				Map.Entry entries						= (Map.Entry)itrmap.next();
				if(!usermap.containsKey(entries.getKey()))
				{
					v.addElement(entries.getValue().toString());
				}
			}
			if(!v.isEmpty())
			{
				dccUtil.deleteMO(String.valueOf(resid),v,true);						//deleting om_mo entries of removed users
				v.clear();
			}
			for(String key : usermap.keySet())
			{
					HashMap locks				= (HashMap)usermap.get(key);						
					String mo							= (String)existingusers.get(key);
					// A user without an existing child monitor gets a new one, and its counts are
					// stored under that id.
					long resourceID						= mo!=null?(Integer.parseInt(mo)):getNewMO(resid, key,key, "SAP_LOCKS","SAP Locked User");		//No I18N
					ArrayList<String> monitorList		= new ArrayList<String>();
					if(allAttrs.containsKey(String.valueOf(resourceID)))
					{
						monitorList						= allAttrs.get(String.valueOf(resourceID));	
					}
					// Each user's map must hold Integer values for total, S, O, E and X. A missing
					// key throws while unboxing, which aborts the loop before the batch runs, so
					// no user rows are written for this poll.
					int total_locks					= (Integer)locks.get("total");				//No I18N
					int shared						= (Integer)locks.get("S");					//No I18N
					int optimistic					= (Integer)locks.get("O");					//No I18N
					int exclusive					= (Integer)locks.get("E");					//No I18N
					int noncumulative				= (Integer)locks.get("X");					//No I18N
					
					preparedStmt.setLong(1,resourceID);
					preparedStmt.setString(2,key);
					preparedStmt.setInt(3,shared);
					preparedStmt.setInt(4,optimistic);
					preparedStmt.setInt(5, exclusive);
					preparedStmt.setInt(6, noncumulative);
					preparedStmt.setInt(7, total_locks);
					preparedStmt.setLong(8,coltime);
					preparedStmt.addBatch();
					if(monitorList.contains(String.valueOf(85105)))
						apply.applyThreshold(resourceID, 85105, total_locks,coltime,displayName,resType);
					if(monitorList.contains(String.valueOf(85101)))
						apply.applyThreshold(resourceID, 85101, shared,coltime,displayName,resType);
					if(monitorList.contains(String.valueOf(85102)))
						apply.applyThreshold(resourceID, 85102, optimistic,coltime,displayName,resType);
					if(monitorList.contains(String.valueOf(85103)))
						apply.applyThreshold(resourceID, 85103, exclusive,coltime,displayName,resType);
					if(monitorList.contains(String.valueOf(85104)))
						apply.applyThreshold(resourceID, 85104, noncumulative,coltime,displayName,resType);
					
					// This threshold is applied for every user present, with a constant value of
					// 1, whatever is in monitorList.
					apply.applyThreshold(resourceID, 85106, 1L,coltime);
			}
			// The batch is run only when there was at least one user.
			if(!usermap.isEmpty())
			{
				AMConnectionPool.executeBatch(preparedStmt);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: insertLockedUserCount() :: RESOURCEID: " + resid + " :: " + "Error occured in insertion of AM_SAP_LockedUsers for server "+hostName + " :: " + "ErrorMessage: " + e.getMessage());		//No I18N
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
	}
	
	private void handleProcessChainsData(CCMSQueryHandlerInf h,int resid,long coltime,ArrayList<String> attrs)throws Exception
	{
	
		handleProcessChains(h,resid,coltime,attrs);
	}
	
	private String getStringValue(HashMap hm ,String key) {
            Object obj = hm.get(key);
            // A non-String value throws ClassCastException; a missing key gives "".
            return obj != null ? (String) obj : "";
        }
	
	private HashMap getSeverityMessageForProcessChains(HashMap<String,HashMap> al,int resid,int attributeid, String column,String messagehead)
	{
		AMThresholdApplier apply						= new AMThresholdApplier();
		HashMap result									= new HashMap();
		HashMap<String,String> tc_config   				= AMCacheHandler.getThresholdConfiguration(resid+"_"+attributeid);
		StringBuffer critical							= new StringBuffer();
		StringBuffer warning							= new StringBuffer();
		StringBuffer clear								= new StringBuffer();
		int criticalserial								= 0;
		int warningserial								= 0;
		// With no entries or no threshold configuration, the result is an empty message.
		if(al.size() != 0 && tc_config!=null)
		{	
			// Both buffers start with ":", so a length above 1 at the end means at least one entry
			// was added.
			critical.append(":");
			warning.append(":");			
			String severity	= "";
			for(String key : al.keySet())
			{
				HashMap hm 				= al.get(key); 
				String value									= (String)hm.get(column);
				if(value == null)
				{
					continue;
				}
				// The raw column value is mapped through SAPUtil before it is matched against the
				// thresholds.
				value = SAPUtil.mapStatusCode(value);
			
				// A failing match check skips only the current entry.
				try
				{
					boolean ismatchedCritical			= (Boolean) (apply.checkForMatch((String)value,(String)tc_config.get("CRITICALTHRESHOLDCONDITION"), (String)tc_config.get("CRITICALTHRESHOLDVALUE")).get("isMatched"));		//No I18N
					boolean ismatchedWarning			= (Boolean) (apply.checkForMatch((String)value,(String)tc_config.get("WARNINGTHRESHOLDCONDITION"), (String)tc_config.get("WARNINGTHRESHOLDVALUE")).get("isMatched"));		//No I18N
					if(ismatchedCritical)
					{	
						// The post-increment lets serials 0 through 10 through, so at most eleven
						// critical lines are listed; the rest are only counted.
						if(criticalserial++ <= 10)
						{
							String chainId = getStringValue(hm,"CHAIN_ID");
							String logId = getStringValue(hm,"LOG_ID");
							String chainLogId = chainId+"_"+logId;
							critical.append("\n\t - Process Chain : "+chainLogId+" has "+messagehead+" as "+value);
						}
						severity = "CRITICAL";
						continue;
					}
					else if(!severity.equals("CRITICAL"))
					{
						if(ismatchedWarning)
						{
							if(warningserial++ <= 10)
							{
								String chainId = getStringValue(hm,"CHAIN_ID");
								String logId = getStringValue(hm,"LOG_ID");
								String chainLogId = chainId+"_"+logId;
								warning.append("\n\t - Process Chain : "+chainLogId+" has "+messagehead+" as "+value);
							}
							severity = "WARNING";
							continue;
						}
					}
					// Clear values are gathered only while nothing worse has matched, so the first
					// warning or critical entry stops them.
					if(!severity.equals("CRITICAL") && !severity.equals("WARNING"))
					{
						clear.append("-> \n "+value +" ");
						severity = "CLEAR";
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(criticalserial > 10)
			{
				critical.append("\n&"+(criticalserial-10)+" more entries");
			}
			if(warningserial > 10)
			{
				warning.append("\n&"+(warningserial-10)+" more entries");
			}
		}
		// Critical text wins over warning, and warning over clear, whatever order the entries came
		// in.
		if(critical.length() > 1)
			result.put("stringPatternMsg", critical.toString());
		else if(warning.length() > 1)
			result.put("stringPatternMsg", warning.toString());
		else
			result.put("stringPatternMsg", clear.toString());
		return result;
	}
	

}
