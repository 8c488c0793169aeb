/*
 * Runs one polling cycle for a single SAP CCMS monitor resource and then reschedules itself. It
 * reads the resource's connection properties and returns early when the resource is under
 * maintenance or unmanaged. Otherwise it connects and logs on through a CCMS query handler, loads
 * the attributes configured for the resource, fetches their values and batch-inserts numeric and
 * string rows. It queues threshold checks for those rows, then records availability and health
 * through the threshold and RCA helpers. The finally block logs off, closes the handler and queues
 * the same instance on the "URLMonitor" scheduler, so every cycle that reaches it schedules the
 * next one.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Each instance serves one resource id and is reused across cycles, because collectData hands this
 * same object back to the scheduler.
 */
public class SAPCCMSDataCollector implements Runnable 
{
	/**
	 * Stays -1 only until the constructor sets it; every query and log line in this class keys on
	 * it.
	 */
	private int resourceid				= -1;
	/**
	 * Poll interval in minutes, overwritten each cycle from the "pollInterval" property. If
	 * reading the properties fails, the reschedule in the finally block uses the last value read,
	 * or 5 on the first cycle.
	 */
	private int pollinterval			= 5;
	/**
	 * One threshold applier is shared by every cycle of this instance, for both single-attribute
	 * calls and the batched multi-attribute call.
	 */
	AMThresholdApplier apply 			= new AMThresholdApplier();
	
	public SAPCCMSDataCollector(int resourceid) 
	{
		this.resourceid = resourceid;
	}
	
	@Override
	public void run() 
	{
		collectData();
	}
	
	/**
	 * Every exit path, including the maintenance and unmanaged returns, passes through the finally
	 * block, so logoff, close and rescheduling happen on each path that reaches it.
	 */
	public void collectData()
	{
		// This single timestamp is stored with every row and status update written in this cycle,
		// so all of them share one collection time.
		long cti							= System.currentTimeMillis();
		long connectionTime					= 0;
		boolean status						= false;
		Properties conProps					= new Properties();
		CCMSQueryHandlerInf handler 		= null;
		try 
		{
			// If this throws, conProps keeps the empty Properties created above, so the outer
			// catch logs "NA" for every connection detail.
			conProps						= SAPDataCollector.getConnProps(resourceid);
			
			String errormessage				= "";
			ArrayList<HashMap<String,String>> thresAttrsList = new ArrayList<HashMap<String,String>>();
			// A missing or non-numeric pollInterval throws NumberFormatException here and lands in
			// the outer catch, so no availability is recorded for that cycle.
			pollinterval					= Integer.parseInt(conProps.getProperty("pollInterval"));
			
			// With pollinterval 5 this is cti + 5*60*1000 = cti + 300000 ms, the next-poll time
			// stored with each status update.
			long nextpoll					= cti+(pollinterval*60*1000);
			
			// add log for data collection started
			AMLog.logERPDC("SAPCCMSDataCollector :: collectData() :: RESOURCEID: "+resourceid+" :: DataCollection started for CCMS monitor :: CCMS monitor details -> SAP host: "+conProps.getProperty("host","NA")+" :: client: "+conProps.getProperty("client","NA")+" :: system number: "+conProps.getProperty("systemnumber","NA")+" :: UserName: "+conProps.getProperty("username","NA")+" :: MonitorSet: "+conProps.getProperty("monitorset","NA"));
			
			// Maintenance is checked before unmanaged status. Both only record an informational
			// status and return without touching SAP.
			if(DataCollectionControllerUtil.underMaintenance(resourceid, 4000, System.currentTimeMillis()))
			{
				//resource has been put under maintenance
				Constants.updateErrors(resourceid, "information", "am.datacollection.maintenance", cti, nextpoll, -1, cti);
				return;
			}
			
			if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid)))
			{
				Constants.updateErrors(resourceid, "information", "am.datacollection.unmanaged", cti, nextpoll, -1, cti);
				return;
			}
			
			try
			{
				// Only connect() is timed, so connectionTime excludes handler creation and the
				// later logon.
				handler							= SAPUtil.getCCMSQueryHandler(conProps);
				long connectStart				= System.currentTimeMillis();
				handler.connect();
				connectionTime					= System.currentTimeMillis()-connectStart;
				// add log for successful connection with CCMS monitor
				AMLog.logERPDC("SAPCCMSDataCollector :: collectData() :: RESOURCEID: "+resourceid+" :: Successfully connected with CCMS monitor :: ConnectionTime: "+connectionTime+" ms :: CCMS monitor details -> SAP host: "+conProps.getProperty("host","NA")+" :: client: "+conProps.getProperty("client","NA")+" :: system number: "+conProps.getProperty("systemnumber","NA")+" :: UserName: "+conProps.getProperty("username","NA")+" :: MonitorSet: "+conProps.getProperty("monitorset","NA"));
			}
			catch(Exception e)
			{
				// CCMS connect exception while connect
				AMLog.logERPDC("SAPCCMSDataCollector :: collectData() :: RESOURCEID: "+resourceid+" :: CCMS monitor details -> SAP host: "+conProps.getProperty("host","NA")+" :: client: "+conProps.getProperty("client","NA")+" :: system number: "+conProps.getProperty("systemnumber","NA")+" :: UserName :: "+conProps.getProperty("username","NA")+" :: MonitorSet :: "+conProps.getProperty("monitorset","NA")+" Error occured while connecting with CCMS monitor :: ErrorMessage: "+e.getMessage());
			    
				// handler is null when getCCMSQueryHandler itself threw, so -1 stands in for the
				// error code and the exception for the message in that case.
				int error									= handler != null ? handler.getError() : -1;
				String error_message						= handler != null ? SAPUtil.getSAPConnectErrorMessage(handler, conProps.getProperty("client")) : e.toString();
				// On connect failure availability is computed from 0L. The 1L passed to
				// insertAvailandHealth below sits where the success path passes connectionTime.
				int availability							= apply.applyThreshold(resourceid, 4000, 0L, cti);
			    int health									= new AMRCAnalyser().applyRCA(resourceid, 4001, cti);
			    
			    AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, 1L, cti);
			    Constants.updateErrors(resourceid, "error", error_message, cti, nextpoll, -1, cti);
			    AMDataCollectionHandler.getInstance().updateError(resourceid, error_message);
			    
			    return;
			}
			try
			{
				// logon returning false is handled in the else branch, which sets status instead
				// of throwing. A thrown exception is handled by the catch further down.
				if(handler.logon())
				{
					boolean customattributes								= false;
					// Joins the resource-to-attribute mapper with the attribute and group tables,
					// so each row gives one attribute configured for this resource together with
					// its group name.
					String query											= "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME, AM_CAM_DC_GROUPS.GROUPNAME from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER, AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_GROUPS where AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID="+resourceid;
					Map<String, Map<String,String>> mapFromDb 				= new HashMap<String, Map<String,String>>();
					
					// getting required performance group attributes for data collection 
					ResultSet rs = null;
					try
					{
						rs 		= AMConnectionPool.executeQueryStmt(query);
						
						while(rs.next())
						{
							// Set on the first row read. If the query fails midway, the rows
							// already read are still used.
							customattributes									= true;
							String attributeid									= rs.getString("ATTRIBUTEID");
							String attributename								= rs.getString("ATTRIBUTENAME");
				            String groupname									= rs.getString("GROUPNAME");
				            Map<String,String> ele = new HashMap<String,String>();
				            // Builds group name -> (attribute name -> attribute id). For example,
				            // rows (10,"CPU","Perf") and (11,"Mem","Perf") give {"Perf":
				            // {"CPU":"10","Mem":"11"}}. A repeated attribute name in one group
				            // keeps the later id.
				            if(mapFromDb.containsKey(groupname))
				                ele = mapFromDb.get(groupname);
				     
				            ele.put(attributename, attributeid);   
				            
				            mapFromDb.put(groupname, ele);
						}
					}
					catch (Exception e) 
					{
						AMLog.logERPDC("SAPCCMSDataCollector :: getDBAttributesError() :: RESOURCEID: "+resourceid+" :: ErrorMessage: "+e.getMessage());
						e.printStackTrace();
					}
					finally
					{
						closeResultSet(rs);
					}
					
					// With no configured attributes nothing is fetched or inserted, yet the cycle
					// still falls through to the success availability update below.
					if(customattributes)
					{
					  	// Both statements are created before the try so the finally block can
					  	// clear and close them whatever happens inside.
					  	PreparedStatement numericInsertQuery  				= AMConnectionPool.getConnection().prepareStatement("insert into AM_CAM_NUMERIC_DATA values (?,?,?,?)");
					  	PreparedStatement stringInsertQuery  				= AMConnectionPool.getConnection().prepareStatement("insert into AM_CAM_STRING_DATA values (?,?,?)");
					  	
					  	try 
					  	{
					  		
					  		boolean numericAttributes 						= false;
						  	boolean stringAttributes 						= false;
							List<String> numericAttributesList 				= new ArrayList<String>(); // this list is to avoid duplicate attribute insert exception
							List<String> stringAttributesList 				= new ArrayList<String>(); // this list is to avoid duplicate attribute insert exception
							// Ids that have thresholds configured for this resource. Only values
							// whose attributeid is in this list are queued for threshold checks.
							List<String> attrs 								= getThresholdAttributeIDs(resourceid);
							// Each returned map is read through the keys "class", "attributeid",
							// "name" and "value". An entry without "class" throws
							// NullPointerException on the next check, which skips the remaining
							// entries and both batch executions.
							List<Map<String,String>> values 				= handler.getCustomPerfValue(conProps.getProperty("monitorset"),mapFromDb);
							
							for(int i=0; i<values.size(); i++)
							{
								Map<String, String> outputvalues 			= values.get(i);
								//to determine class numeric or string
								if(outputvalues.get("class").equals("100"))
								{
									// The first value seen for an attribute id wins and later
									// duplicates are only logged. The id is recorded before the
									// value is parsed, so an unparsable first value still blocks a
									// later duplicate.
									if(numericAttributesList.contains(outputvalues.get("attributeid")))
									{
										AMLog.logERPDC("SAPCCMSDataCollector :: collectData() :: RESOURCEID: "+resourceid+" :: SAP host: "+conProps.getProperty("host","NA")+" :: client: "+conProps.getProperty("client","NA")+" :: system number: "+conProps.getProperty("systemnumber","NA")+" :: UserName: "+conProps.getProperty("username","NA")+" :: MonitorSet: "+conProps.getProperty("monitorset","NA")+" :: attribute: "+outputvalues.get("name")+" :: attributeid: "+outputvalues.get("attributeid")+" :: value: "+outputvalues.get("value")+" :: Message: duplicate attribute id error");
										continue;
									}
									
									numericAttributesList.add(outputvalues.get("attributeid"));
									//numeric attribute insert
									numericInsertQuery.setInt(1, Integer.parseInt(outputvalues.get("attributeid")));
									numericInsertQuery.setLong(2, cti);
									// The value is written twice into columns 3 and 4. A
									// non-numeric or empty value is logged and skipped before
									// addBatch, so the other attributes are still collected.
									long numericValue;
									try
									{
										numericValue = Long.parseLong(outputvalues.get("value"));
									}
									catch(NumberFormatException nfe)
									{
										AMLog.logERPDC("SAPCCMSDataCollector :: collectData() :: RESOURCEID: "+resourceid+" :: numeric attribute value not inserted :: attributeid: "+outputvalues.get("attributeid")+" :: value: "+outputvalues.get("value")+" :: ErrorMessage: "+nfe.getMessage());
										continue;
									}
									numericInsertQuery.setLong(3, numericValue);
									numericInsertQuery.setLong(4, numericValue);
									numericInsertQuery.addBatch();
									// Set only after a row was actually batched, so executeBatch
									// is never called on an empty numeric batch.
									numericAttributes 						= true;
									
									// Numeric values are queued with type "0" and string values
									// with type "3". All of them are evaluated together after the
									// loop.
									if(attrs.contains(outputvalues.get("attributeid")))
									{
										try
										{
											// An empty value is checked here, but it has already
											// been skipped above, so this branch only
											// matters if that order changes.
											if(outputvalues.get("value") == null || outputvalues.get("value").trim().equals(""))
											{
												// don't apply threshold / throw event
												AMLog.logERPDC("SAPCCMSDataCollector :: collectData() :: RESOURCEID: "+resourceid+" Apply threshold method not called for numeric attribute with attributeid :: "+outputvalues.get("attributeid")+" :: value: "+outputvalues.get("value")+" :: Message: value empty - apply threshold not called");
											}
											else
												thresAttrsList.add(apply.addToApplyThresholdList(String.valueOf(resourceid), outputvalues.get("attributeid"), outputvalues.get("value"), "0"));	
										}
										catch(Exception expec)
										{
											// avoid break in loop !!! :)
											AMLog.logERPDC("SAPCCMSDataCollector :: collectData() :: RESOURCEID: "+resourceid+" :: Error occured in apply threshold method for numeric attribute with attributeid: "+outputvalues.get("attributeid")+" :: value: "+outputvalues.get("value")+" :: ErrorMessage: "+expec.getMessage());
											expec.printStackTrace();
										}
									}
									
								}
								else
								{
									// Set even for a duplicate, but the first occurrence of any id
									// is always batched, so the string batch is never empty when
									// this flag is true.
									stringAttributes 						= true;
									
									if(stringAttributesList.contains(outputvalues.get("attributeid")))
									{
										AMLog.logERPDC("SAPCCMSDataCollector :: duplicateStringAttribute() :: RESOURCEID: "+resourceid+"  String attribute value not inserted for CCMS monitor :: SAP host: "+conProps.getProperty("host","NA")+" :: client: "+conProps.getProperty("client","NA")+" :: system number: "+conProps.getProperty("systemnumber","NA")+" :: UserName: "+conProps.getProperty("username","NA")+" :: MonitorSet: "+conProps.getProperty("monitorset","NA")+" :: attribute: "+outputvalues.get("name")+" :: attributeid: "+outputvalues.get("attributeid")+" :: value: "+outputvalues.get("value")+" :: Message: duplicate attribute id error");
										continue;
									}
									
									stringAttributesList.add(outputvalues.get("attributeid"));
									//string attribute insert
									stringInsertQuery.setInt(1, Integer.parseInt(outputvalues.get("attributeid")));
									stringInsertQuery.setLong(2, cti);
									stringInsertQuery.setString(3, outputvalues.get("value"));
									stringInsertQuery.addBatch();
									
									if(attrs.contains(outputvalues.get("attributeid")))
									{
										try
										{
											// Raise an event always for String data-type
									    	thresAttrsList.add(apply.addToApplyThresholdList(String.valueOf(resourceid), outputvalues.get("attributeid"), outputvalues.get("value"), "3"));
										}
										catch(Exception expec)
										{
											// avoid break in loop !!! :)
											AMLog.logERPDC("SAPCCMSDataCollector :: applyThresholdStringError() :: RESOURCEID: "+resourceid+" :: Error occured in apply threshold method for string attribute with attributeid: "+outputvalues.get("attributeid")+" :: value: "+outputvalues.get("value")+" :: ErrorMessage: "+expec.getMessage());
											expec.printStackTrace();
										}
									}
								}
							}
							
							// Batches run only after the loop. If either one throws, the threshold
							// call below is skipped because both sit in the same try.
							if(numericAttributes)
							{
								numericInsertQuery.executeBatch();
							}
							
							if(stringAttributes)
							{
								stringInsertQuery.executeBatch();
							}

							//applying threshold for multiple attrs
							apply.applyThresholdForMultipleAttrs(thresAttrsList, cti);
							
						} 
					  	catch (Exception exp) 
						{
							AMLog.logERPDC("SAPCCMSDataCollector :: collectData() :: RESOURCEID: "+resourceid+" :: Error occured while collecting custom attributes data for CCMS monitor ::  details -> SAP host: "+conProps.getProperty("host","NA")+" :: client:: "+conProps.getProperty("client","NA")+" :: system number:: "+conProps.getProperty("systemnumber","NA")+" :: UserName:: "+conProps.getProperty("username","NA")+" :: MonitorSet: "+conProps.getProperty("monitorset","NA")+" :: ErrorMessage: "+exp.getMessage());
							exp.printStackTrace();
						}
					  	finally 
					  	{
							try
							{
								// Each statement is cleaned up in its own try, so a failure
								// closing one does not keep the other open.
								numericInsertQuery.clearBatch();
								numericInsertQuery.close();
							}catch (Exception exp) 
							{
								exp.printStackTrace();
							}
							
							try
							{
								stringInsertQuery.clearBatch();
								stringInsertQuery.close();
							}catch (Exception exp) 
							{
								exp.printStackTrace();
							}
						}
						
					}
				}
				else
				{
					// XAL logon failed
					status						= true;
					// status true routes this cycle to the error availability path below instead
					// of the success path.
					errormessage				= handler.getErrorMessage();
					// Only this exact message gets the localized prefix. Any other logon message
					// is stored as the handler returned it.
					if(errormessage.equals("You have no authorization to log on to interface XAL"))
					{
						errormessage			= FormatUtil.getString("am.webclient.sap.disc.logonfailure.xmi")+errormessage;
					}
				}
			}
			catch(Exception ex)
			{
				// Reached when logon or fetching attributes throws. Errors inside the
				// custom-attribute block are already caught above and never arrive here.
				AMLog.logERPDC("SAPCCMSDataCollector :: collectData() :: RESOURCEID: "+resourceid+" :: Error occured in data collection after connection has been established with CCMS monitor : details -> SAP host: "+conProps.getProperty("host","NA")+" :: client: "+conProps.getProperty("client","NA")+" :: system number: "+conProps.getProperty("systemnumber","NA")+" :: UserName: "+conProps.getProperty("username","NA")+" :: MonitorSet: "+conProps.getProperty("monitorset","NA")+" :: ErrorMessage: "+ex.getMessage());
				ex.printStackTrace();
				
				status						= true;
				errormessage				= SAPUtil.getLogonFailureExceptionMessage(handler != null ? handler.getErrorMessage() : null);
			}
			
			// Logon failure records availability from 0L and the error message, like a connect
			// failure, but through the status flag instead of an immediate return.
			if(status)
			{
				int availability = apply.applyThreshold(resourceid, 4000, 0L, cti);
				int health = new AMRCAnalyser().applyRCA(resourceid, 4001, cti);
				
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, 1L, cti);
			    Constants.updateErrors(resourceid, "error", errormessage, cti, nextpoll, -1, cti);
			    AMDataCollectionHandler.getInstance().updateError(resourceid, errormessage);
			    
			    return;
			}
			
			// The success path is reached even when custom-attribute collection failed, since that
			// failure is only logged. Connection time is recorded and availability is computed
			// from 1L.
			apply.applyThreshold(resourceid, 4002, connectionTime, cti);
		    //code reached here means connection established ;
		    int sev = apply.applyThreshold(resourceid, 4000, 1L, cti);
		    int sev1 = new AMRCAnalyser().applyRCA(resourceid, 4001, cti);
		    
		    AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, sev, sev1, connectionTime, cti);		    
			// Stored with the same cti and nextpoll as every other status update in this cycle.
			Constants.updateErrors(resourceid, "information", "am.datacollection.success", cti, nextpoll, -1, cti);
		}
		catch (Exception e) 
		{
			// An unexpected failure here is only logged. No availability, health or error status
			// is written for the cycle.
			AMLog.logERPDC("SAPCCMSDataCollector :: collectData() :: RESOURCEID: "+resourceid+" :: Error occured during CCMS monitor data collecting , CCMS monitor details -> SAP host: "+conProps.getProperty("host","NA")+" :: client: "+conProps.getProperty("client","NA")+" :: system number: "+conProps.getProperty("systemnumber","NA")+" :: UserName: "+conProps.getProperty("username","NA")+" :: MonitorSet: "+conProps.getProperty("monitorset","NA")+" :: ErrorMessage: "+e.getMessage());
			e.printStackTrace();
		}
		finally 
		{
			// The handler is logged off and closed even after a failed logon. Errors from either
			// call go only to the debug log so rescheduling still happens.
			if (handler != null) 
			{
				try 
				{
					handler.logoff();
				}
				catch (Exception e) 
				{
					AMLog.debug("SAP_CCMS DataCollection : Exception while logoff from XAL for resource id "+resourceid+" :: ErrorMessage: " + e.getMessage());
				}
				
				try 
				{
					handler.close();
				}
				catch (Exception e) 
				{
					AMLog.debug("SAP_CCMS DataCollection : Exception while closing SAP handler for resource id "+resourceid+" :: ErrorMessage: " + e.getMessage());
				}
				handler = null;
			}
			
			// The delay is counted from the end of this cycle, so a cycle that takes time pushes
			// every later poll back by that much.
			Scheduler schedular = Scheduler.getScheduler("URLMonitor"); 
	    	schedular.scheduleTask(this, System.currentTimeMillis()+(pollinterval*60*1000));
	    	
	    	// add log for data collection completed
	    	AMLog.logERPDC("SAPCCMSDataCollector :: collectData() :: RESOURCEID: "+resourceid+" DataCollection completed for CCMS monitor :: NextPolling: "+(new Date(System.currentTimeMillis()+(pollinterval*60*1000))).toString());
		}
	}
	
	/**
	 * Returns the distinct attribute ids that have a threshold mapping for the given resource. Any
	 * query error is printed and the ids read so far are returned, so the result is empty, never
	 * null, when the query fails at once.
	 */
	private List<String> getThresholdAttributeIDs(int resid) 
	{
		List<String> toret										= new ArrayList<String>();
		ResultSet rs 											= null;
		try 
		{
			// DISTINCT keeps each id once even if several threshold rows point at the same
			// attribute.
			String query 										= "select DISTINCT(ATTRIBUTE) as ATTRIBUTEID from AM_ATTRIBUTETHRESHOLDMAPPER where ID = "+resid;	
			
			try
			{
				rs 	= AMConnectionPool.executeQueryStmt(query);
				
				while (rs.next()) 
				{
					toret.add(rs.getString("ATTRIBUTEID"));
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally				
			{
				closeResultSet(rs);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return toret;
	}
	
	/**
	 * Closes the result set through the connection pool helper. Every query in this class calls it
	 * from a finally block.
	 */
	private void closeResultSet(ResultSet rs)
  	{
  		AMConnectionPool.closeStatement(rs);
  	}
	
}
