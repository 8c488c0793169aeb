/*
 * Holds one JCo client session to SAP and reads CCMS monitoring data through function modules:
 * monitor tree values, alerts and their acknowledgement, background job history and logs, queue
 * state, and table rows. connect() must run first, since it builds the client and repository the
 * other calls use; logon() and logonXBP() open the XMI sessions, and the logoffs and close() end
 * them. Most reads look up a function with createFunction, fill imports (often via formTID),
 * execute, and treat a RETURN TYPE of empty or "S" as success. Many methods catch and log their
 * own errors and return what they collected.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.StartUtil;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * One instance serves one connection: connect() fills mConnection and mRepository, and every
 * method that runs an SAP function reads both, so connect() has to succeed before any of them is
 * called.
 */
public class CCMSQueryHandler implements CCMSQueryHandlerInf
{
	/**
	 * Client built by connect(); every execute call and close() go through it, and it stays null
	 * until connect() runs.
	 */
	JCO.Client				mConnection		=	null;
	/**
	 * Metadata repository bound to mConnection; createFunction looks up function templates in it
	 * and getCCMSMonitors reads a structure definition from it.
	 */
	JCO.Repository			mRepository		=	null;
	/**
	 * Settings read by key: host, client, username, password, language, systemnumber, optional
	 * routerString, and monitorset (used by getCCMSMonitors and in log text). username is also
	 * sent as EXTERNAL_USER_NAME on most CCMS calls.
	 */
	Properties				connectionProps		=	null;
	/**
	 * Failure kind recorded by connect(): LOGON_FAILURE or COMMUNICATION_ERROR. It is assigned
	 * only in connect's JCO.Exception branch, so it stays 0 for other failures and keeps its value
	 * after a later successful connect.
	 */
	int error = 0;
	/**
	 * Codes reported through getError(); main compares the handler's error against them to choose
	 * a message.
	 */
	public static final int COMMUNICATION_ERROR = 1;
	public static final int LOGON_FAILURE = 2;
	
	/**
	 * Only stores the properties; no connection is made until connect() is called.
	 */
	public CCMSQueryHandler(Properties p)
	{
		connectionProps		=	p;
	}
	
	/**
	 * Meaningful after connect() has thrown; 0 means the failure was not one of the two mapped
	 * groups.
	 */
	public int getError(){
		return error;
	}
	
	/*
	 * Generates a connection using JCO API
	 */
	public void connect() throws Exception
	{
		// Builds the client from connectionProps, connects, and only then creates the repository
		// on top of the live client. Any failure is logged and rethrown to the caller, so
		// connect() does not return normally after an error.
		try
		{
			String hostName ="";
			// With a router, the host string is routerString + "/H/" + host; for example
			// routerString "R" and host "h" give "R/H/h". Without one, host is used as is.
			if(connectionProps.containsKey("routerString")){
			hostName = connectionProps.getProperty("routerString")+"/H/"+connectionProps.getProperty("host");
			}else{
				hostName =connectionProps.getProperty("host");
			}
			mConnection		=JCO.createClient(connectionProps.getProperty("client"),
											  connectionProps.getProperty("username"),
											  connectionProps.getProperty("password"),
											  connectionProps.getProperty("language"),
											  hostName,
											  connectionProps.getProperty("systemnumber"));

			// Set before connect() so the property is in place when the session opens.
			mConnection.setProperty("idle_timeout", "5");
			mConnection.connect();
			// The repository needs a connected client, so it is created only after connect()
			// returns; until then createFunction fails with its generic exception.
			mRepository	=new JCO.Repository("ExampleRepository", mConnection);
			StartUtil.printStr("SAP Datacollector: connection properties==> "+connectionProps.getProperty("host")+" "+connectionProps.getProperty("client")+" "+connectionProps.getProperty("systemnumber"));
			StartUtil.printStr("SAP Datacollector : Connection established successfully");
		}
		catch(JCO.Exception e)
		{
			e.printStackTrace();
			// The group is turned into the error field before rethrowing so that a caller's catch
			// block can read getError(), as main does; any other group leaves error unchanged.
			int group = e.getGroup();
			// group 103 is a logon failure, group 102 a communication failure
			if(group == 103){
				error = LOGON_FAILURE;
			}
			else if(group == 102){
				error = COMMUNICATION_ERROR;
			}
			throw e;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	
	/**
	 * Logs on to the XAL interface of XMI in SAP.
	 *
	 */
	public boolean logon() throws Exception 
	{
		// Opens an XMI session for the XAL interface, version 1.0. Returns false when the function
		// is missing or RETURN reports an error type, true otherwise; exceptions from execute
		// reach the caller.
		JCO.Function	function		=	createFunction("BAPI_XMI_LOGON");
		if(function == null)
		{ 
			StartUtil.printStr("SAP Datacollector : BAPI_XMI_LOGON function not found in SAP server "+connectionProps.getProperty("host"));
			return false;
		}
			
		JCO.ParameterList	input	=	function.getImportParameterList();
		input.setValue("XAL","INTERFACE");
		input.setValue("1.0", "VERSION");
		input.setValue("ApplicationsManager", "EXTPRODUCT");
		input.setValue("EXAMPLECO", "EXTCOMPANY");
		mConnection.execute(function);
		
		JCO.Structure returnStructure	=	function.getExportParameterList().getStructure("RETURN");
		// A TYPE of "" or "S" counts as success; any other value, for example "E", fails the logon
		// and its MESSAGE is logged. The same test is used after every function call in this
		// class.
		if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
		{
			StartUtil.printStr("SAP Datacollector : Error message while logon " + returnStructure.getString("MESSAGE")+" in SAP server "+connectionProps.getProperty("host"));
			return false;
		}
		else{
			// SESSIONID is only logged; it is not kept in this object.
			Object sessid = function.getExportParameterList().getValue("SESSIONID");
			StartUtil.printStr("SAP Datacollector : Got connected to XMI Interface of SAP server"+connectionProps.getProperty("host")+" successfully with Session ID "+sessid);
		}
		return true;
	}

	public boolean logoff() throws Exception
	{
		// Closes the XAL session opened by logon(); an error RETURN gives false rather than an
		// exception.
		JCO.Function function = createFunction("BAPI_XMI_LOGOFF");
		if(function == null)
		{ 
			StartUtil.printStr("SAP Datacollector : BAPI_XMI_LOGOFF function not found in SAP server" +connectionProps.getProperty("host"));				
			return false;
		}
		JCO.ParameterList input = function.getImportParameterList();
		input.setValue("XAL","INTERFACE");
		mConnection.execute(function);
		JCO.Structure returnStructure = function.getExportParameterList().getStructure("RETURN");
		if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
		{
			StartUtil.printStr("SAP Datacollector : Error message while logoff " + returnStructure.getString("MESSAGE"));
			return false; 
		}
		StartUtil.printStr("SAP Datacollector : Logged off successfully from XMI Interface of SAP server "+connectionProps.getProperty("host"));
		return true;
	}

	public boolean logonXBP() throws Exception 
	{
		// Same steps as logon() but with INTERFACE set to XBP; searchBgJob opens this session
		// before it reads job history.
		JCO.Function function = createFunction("BAPI_XMI_LOGON");
		if(function == null)
		{ 
			StartUtil.printStr("SAP Datacollector : BAPI_XMI_LOGON function not found in SAP server"+connectionProps.getProperty("host"));
			return false;
		}
			
		JCO.ParameterList input = function.getImportParameterList();
		input.setValue("XBP","INTERFACE");
		input.setValue("1.0", "VERSION");
		input.setValue("ApplicationsManager", "EXTPRODUCT");
		input.setValue("EXAMPLECO", "EXTCOMPANY");
		mConnection.execute(function);
		JCO.Structure returnStructure = function.getExportParameterList().getStructure("RETURN");
		if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
		{
			StartUtil.printStr("SAP Datacollector : Error message while logon " + returnStructure.getString("MESSAGE")+" in SAP server "+connectionProps.getProperty("host"));
			return false;
		} 
		else{
			Object sessid = function.getExportParameterList().getValue("SESSIONID");
			StartUtil.printStr("SAP Datacollector : Got connected to XBP interface of SAP server "+connectionProps.getProperty("host")+"successfully with Session ID "+sessid);
		}
		return true;
	}
	
	public boolean logoffXBP()throws Exception
	{
		// Ends the XBP session opened by logonXBP(), mirroring logoff() with INTERFACE set to XBP.
		JCO.Function	function		=	createFunction("BAPI_XMI_LOGOFF");
		if(function == null)
		{ 
			StartUtil.printStr("SAP Datacollector : BAPI_XMI_LOGOFF function not found in SAP server "+connectionProps.getProperty("host"));
			return false;
		}
			
		JCO.ParameterList	input	= function.getImportParameterList();
		input.setValue("XBP","INTERFACE");
		mConnection.execute(function);
		JCO.Structure returnStructure	=	function.getExportParameterList().getStructure("RETURN");
		if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
		{
			StartUtil.printStr("SAP Datacollector : Error message while logoff " + returnStructure.getString("MESSAGE")+" in SAP server"+connectionProps.getProperty("host"));
			return false;
		}
		StartUtil.printStr("SAP Datacollector : Logged off successfully from XBP interface of SAP server "+connectionProps.getProperty("host"));
		return true;
	}
		

	
	
	
	
	/**
	 * This method fetches the value of the counters that matches the reference
	 * monitor and tree element property.
	 * 
	 * @param the monitor set name, treeNode and the counter short names
	 *  
	 * @return the Hashmap of MTMCName->Object Name->sapCounterName
     */
	public HashMap getPerfValue(String setname, String monitorname,String counters[]) throws Exception
	{
	 	// For every node of one monitor's tree whose MTNAMESHRT is in counters, calls
	 	// BAPI_SYSTEM_MTE_GETPERFCURVAL with that node's TID and stores ALRELEVVAL through
	 	// SAPUtil.putValue under MTMCNAME, OBJECTNAME and short name. Other nodes are skipped; a
	 	// missing function or an error RETURN skips only that node. Any exception ends the loop,
	 	// is logged, and the values gathered so far are returned.
	 	HashMap 	toret 		= new  HashMap();
	 	// Declared outside the try so the catch block can include the node table in its log
	 	// message.
	 	JCO.Table monlist	= 	null;
		try{
			//1st step : Get the tree nodes for the given tree node and tree element.
			monlist		= 	getTreeNodes(setname, monitorname);
			
			//2nd step : Retrieve the performance value from the SAP
			for(int i=0; i<monlist.getNumRows(); i++)
			{
				//Logic : monlist contains list of tree items and counters...
				monlist.setRow(i);
				
				// These three fields become the nesting keys handed to SAPUtil.putValue.
				String mtmcname	= 	monlist.getString("MTMCNAME");
				String objectname = monlist.getString("OBJECTNAME");
				String shortname = monlist.getString("MTNAMESHRT");

				// Matching is exact and case-sensitive on the short name; a node whose name is not
				// listed costs no remote call.
				if(Arrays.asList(counters).contains(shortname))
				{
					JCO.Function perfvalue = createFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");
					if(perfvalue == null)
					{ 
						StartUtil.printStr("BAPI_SYSTEM_MTE_GETPERFCURVAL function not found in SAP server" +connectionProps.getProperty("host"));				
						continue;
					}

					JCO.ParameterList	inp	= perfvalue.getImportParameterList();
					JCO.Structure		tid	= inp.getStructure("TID");
					// formTID copies identifiers from the row selected by setRow(i) above, so that
					// call has to come first.
					formTID(monlist, tid);
					inp.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
					mConnection.execute(perfvalue);
					//form the return structure
					JCO.Structure returnStructure1	= perfvalue.getExportParameterList().getStructure("RETURN");
					if(!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S"))
					{
						StartUtil.printStr("SAP Datacollector : Error message while retrieving current perf value " + returnStructure1.getString("MESSAGE")+" in SAP server" +connectionProps.getProperty("host"));
						continue;
					}
					JCO.Structure curvalue = perfvalue.getExportParameterList().getStructure("CURRENT_VALUE");
					// Only ALRELEVVAL is kept from CURRENT_VALUE, as a double.
					double d=curvalue.getDouble("ALRELEVVAL");
					SAPUtil.putValue(toret, mtmcname, objectname, shortname, d);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace(); 
			StartUtil.printStr("SAP DataCollection : Error while getting data for server " +connectionProps.getProperty("host")+". For treeNode: " + monitorname +" -> tree element: "+ setname+ " -> counters: "+ Arrays.asList(counters)+" . The data from the SAP server : " + monlist+"\n The error is " + e.getMessage());
			}
		
	 	return toret;
	}
	
	
	
	
	/**
	 * This method fetches the value of the custom specified monitors and attributes.
	 * 
	 * @param the monitor set name and a map of monitor keys to attribute short names
	 *  
	 * @return the List containing values of types 100, 101 and 102 for the specified attributes in each monitor
     */
	public List<Map<String, String>> getCustomPerfValue(String setname,Map counters) throws Exception
	 {
		// Collects values for chosen attributes across the monitors of one set. counters maps a
		// key (monitor name, optionally followed by " -> " and a tree path) to a map from
		// attribute short name to attribute id. Each monitor's tree is read once through
		// getCCMSMonitorTreeElements; each listed element of class 100, 101 or 102 is read with
		// its matching function, and one map of attributeid, class, value, timeinmillis and
		// severity is appended per element. Errors are caught per attribute, per key and for the
		// whole method so later items still run.
		List<Map<String, String>> toret	= new ArrayList<Map<String, String>>();
		 try{
				// monitor name -> tree elements of that monitor
				Map monitornames			=new HashMap();
				Map currentmonitorName;
				// Filled from each class-100 element's MTUID, so the CURRENT_VALUES row, which
				// identifies itself only by MTUID, can be mapped back to the caller's attribute
				// id.
				Map<String, String> uidattributeidmapper = new HashMap();
				
				// The three functions are created once and reused for every element; between
				// executes only their TID structure or PERF_NODES row changes.
				JCO.Function perfvalue = createFunction("BAPI_SYSTEM_MT_GETPERFDATA");
				if(perfvalue == null)
				{ 
					StartUtil.printStr("SAP_CCMS DataCollection : BAPI_SYSTEM_MT_GETPERFDATA function not found in SAP server " +connectionProps.getProperty("host"));				
				}

				JCO.ParameterList perfinp = perfvalue.getImportParameterList();
				
				perfinp.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
				JCO.ParameterList   perfinptab= perfvalue.getTableParameterList();
				// Table input of BAPI_SYSTEM_MT_GETPERFDATA; one row per request is appended and
				// cleared again below.
				JCO.Table   perfparatable= perfinptab.getTable("PERF_NODES");
				
				

				JCO.Function getLog = createFunction("BAPI_SYSTEM_MTE_GETMLCURVAL");
				if(getLog == null)
				{ 
					StartUtil.printStr("SAP_CCMS DataCollection : BAPI_SYSTEM_MTE_GETMLCURVAL function not found in SAP server " +connectionProps.getProperty("host"));				
				}
				
				JCO.ParameterList	loginp	= getLog.getImportParameterList();
				loginp.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
				// TID structure of the log function, overwritten for each class-101 element.
				JCO.Structure logtid=loginp.getStructure("TID");

				
				JCO.Function getstatus = createFunction("BAPI_SYSTEM_MTE_GETSMVALUE");
				if(getstatus == null)
				{ 
					StartUtil.printStr("SAP_CCMS DataCollection : BAPI_SYSTEM_MTE_GETSMVALUE function not found in SAP server " +connectionProps.getProperty("host"));				
				}
				JCO.ParameterList	statinp	= getstatus.getImportParameterList();
				
				statinp.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
				// TID structure of the status function, overwritten for each class-102 element.
				JCO.Structure stattid=statinp.getStructure("TID");
			 
				Iterator<String> it= counters.keySet().iterator();
				
				while(it.hasNext())
				{
					try{
						
						String keyname =it.next(); 
						// the monitor name is the part of the key before " ->"
						String monitor =keyname;
						// Example: key "Sys -> Host -> Disk" gives monitor "Sys"; a key without "
						// ->" is itself the monitor name. The full key is still used below to find
						// that path's elements.
						if(keyname.indexOf(" ->")!=-1)
						{
							 monitor= keyname.substring(0,keyname.indexOf(" ->"));
						}
						
						//Attribute names to filter
						Map<String, String> attributeslist=(Map)counters.get(keyname);
						
						if(monitornames.containsKey(monitor))
						{
							currentmonitorName=(Map)monitornames.get(monitor);
						}
						else
						{
							currentmonitorName=getCCMSMonitorTreeElements(setname,monitor);
							monitornames.put(monitor,currentmonitorName);
						}
						
						// The raw node table stored by getCCMSMonitorTreeElements; elements point
						// into it by the row index saved under "monitorrow".
						JCO.Table monlist	= (JCO.Table) currentmonitorName.get("monElementList");
						// Elements recorded under exactly this key's tree path; a key naming no
						// such path yields null and adds nothing.
						List a=(List)currentmonitorName.get(keyname);
						
						if(a != null)
						{
						
							// loop through the tree items of this monitor, keep the ones whose short names
							// are requested and append their values to the result
							for(int j=0;j<a.size();j++)
							{
								String shortname= null;
								try{
									
									Map m=(Map)a.get(j);
									shortname=(String)m.get("monitorshortname");
									
									// Only elements whose short name the caller listed for this
									// key are read; others under the same path are ignored.
									if(attributeslist.containsKey(shortname))
									{
										// maps the attribute uid to the attribute id
										uidattributeidmapper.put((String)m.get("monitoruid"),attributeslist.get(shortname));
										
										// Positions the node table on the element's own row so
										// formTID copies that element's identifiers.
										monlist.setRow(Integer.parseInt((String)m.get("monitorrow")));
										if (m.get("monitormtclass").equals("100")) //perf values
										{
											// PERF_NODES gets one row here and is cleared after
											// reading, so each execute asks for a single node.
											perfparatable.appendRow();
											formTID(monlist,perfparatable);
											//Execute the query 
											mConnection.execute(perfvalue);
											
											//form the return structure
											JCO.Structure returnStructure	= perfvalue.getExportParameterList().getStructure("RETURN");
											if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
											{
												StartUtil.printStr("SAP_CCMS DataCollection : Error message while retrieving performance attributes " + returnStructure.getString("MESSAGE")+" in SAP server "+connectionProps.getProperty("host"));
											}
											// Values come from CURRENT_VALUES in the table
											// parameter list, read on the row the table is
											// positioned on; the attribute id is looked up from
											// MTUID, not from shortname.
											JCO.Table curvalue	   	= perfinptab.getTable("CURRENT_VALUES");														

											StartUtil.printStr("CCMSQueryHandler.getCustomPerfValue() curvalue is : "+curvalue.getNumRows()+" and curvalue is : "+curvalue);
											try{
												Map<String, String> output= new HashMap();
												output.put("attributeid", uidattributeidmapper.get(curvalue.getString("MTUID")));
												output.put("class", curvalue.getString("MTCLASS"));
												output.put("value",curvalue.getString("ALRELEVVAL"));
												// SAPUtil.calculateDate combines the separate date
												// and time fields into one long, stored as a string
												// under timeinmillis; the other class branches do
												// the same with their own fields.
												output.put("timeinmillis", String.valueOf(SAPUtil.calculateDate(curvalue.getDate("ALRELVALDT"),curvalue.getTime("ALRELVALTI"))));
												output.put("severity", curvalue.getString("LASTALSTAT"));										
												
												toret.add(output);
											}
											catch(Exception ex)
											{
												ex.printStackTrace();
												StartUtil.printStr("SAP_CCMS DataCollection : Error while collecting CCMS performance attributes data for host: "+ connectionProps.getProperty("host")+" with client: "+connectionProps.getProperty("client")+" , system number: "+connectionProps.getProperty("systemnumber")+" & with user name: "+connectionProps.getProperty("username")+" for the monitor set "+connectionProps.getProperty("monitorset")+". The error message : "+ex.getMessage());																											
											}
											try{
												// Removing the appended row lets the next class-100
												// element start from an empty PERF_NODES table.
												perfparatable.clear();											
									
											}catch(Exception e){
												e.printStackTrace();} 												
										}
										
										else if (m.get("monitormtclass").equals("101")) //log values
										{
											
											// Log elements reuse the getLog function; only the TID
											// structure is overwritten before each execute.
											formTID(monlist,logtid);
											//Execute the query 
											
											mConnection.execute(getLog);
											
											//form the return structure
											JCO.Structure returnStructure	= getLog.getExportParameterList().getStructure("RETURN");
											if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
											{
												StartUtil.printStr("SAP_CCMS DataCollection : Error message while retrieving Log attributes " + returnStructure.getString("MESSAGE")+" in SAP server"+connectionProps.getProperty("host"));	
											
											}
											// Time and severity come from CURRENT_VALUE, while the
											// message text comes from the XMI_MSG_EXT structure.
											JCO.Structure curvalue	   	= getLog.getExportParameterList().getStructure("CURRENT_VALUE");	
											JCO.Structure curextvalue	= getLog.getExportParameterList().getStructure("XMI_MSG_EXT");														
											Map<String, String> output= new HashMap();
											// Unlike class 100, the attribute id comes straight
											// from attributeslist by short name, and the map also
											// carries that name.
											output.put("attributeid", attributeslist.get(shortname));
											output.put("name", shortname);
											output.put("class", (String)m.get("monitormtclass"));									
											output.put("value",curextvalue.getString("MSG"));
											output.put("timeinmillis", String.valueOf(SAPUtil.calculateDate(curvalue.getDate("MSCDATE"),curvalue.getTime("MSCTIME"))));
											output.put("severity", curvalue.getString("SEVERORIG"));
											
										
											toret.add(output);
										}
										else if (m.get("monitormtclass").equals("102")) //status values
										{
											
											// Status elements reuse the getstatus function; value,
											// time and severity all come from its VALUE structure.
											formTID(monlist,stattid);
											//Execute the query 
											
											mConnection.execute(getstatus);
											
											//form the return structure
											JCO.Structure returnStructure	= getstatus.getExportParameterList().getStructure("RETURN");
											if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
											{
												StartUtil.printStr("SAP_CCMS DataCollection : Error message while retrieving status attributes " + returnStructure.getString("MESSAGE")+" in SAP server "+connectionProps.getProperty("host"));												}
											JCO.Structure curvalue	   	= getstatus.getExportParameterList().getStructure("VALUE");														
											Map<String, String> output= new HashMap();
											output.put("attributeid", attributeslist.get(shortname));
											output.put("name", shortname);
											output.put("class", (String)m.get("monitormtclass"));									
											output.put("value",curvalue.getString("MSG"));
											output.put("timeinmillis", String.valueOf(SAPUtil.calculateDate(curvalue.getDate("SMSGDATE"),curvalue.getTime("SMSGTIME"))));
											output.put("severity", curvalue.getString("SMSGVALUE"));							
										
											toret.add(output);
										}							
										else //classes that are not supported
										{
											// Any other class is logged and produces no output
											// entry.
											StartUtil.printStr("SAP_CCMS DataCollection : Not supported of type : "+m.get("monitormtclass")+" ( only types 100 - Performance Attributes, 101 - Log Attributes & 102 - Status Attribubtes are supported as of now ) received from host: "+ connectionProps.getProperty("host")+" with client: "+connectionProps.getProperty("client")+" , system number: "+connectionProps.getProperty("systemnumber")+" & with user name: "+connectionProps.getProperty("username")+" for the monitor set "+connectionProps.getProperty("monitorset")+" for attribute :  "+shortname);
										}									
									}
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
									StartUtil.printStr("SAP_CCMS DataCollection : Error while collecting CCMS attributes data for host: "+ connectionProps.getProperty("host")+" with client: "+connectionProps.getProperty("client")+" , system number: "+connectionProps.getProperty("systemnumber")+" & with user name: "+connectionProps.getProperty("username")+" for the monitor set "+connectionProps.getProperty("monitorset")+" & monitor tree : "+monitor+" for the attribute "+shortname+". The error message : "+ex.getMessage());
								}
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						StartUtil.printStr("SAP_CCMS DataCollection : Error while collecting CCMS attributes data for host: "+ connectionProps.getProperty("host")+" with client: "+connectionProps.getProperty("client")+" , system number: "+connectionProps.getProperty("systemnumber")+" & with user name: "+connectionProps.getProperty("username")+" for the monitor set "+connectionProps.getProperty("monitorset")+". The error message : "+e.getMessage());
					}
				}	
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			StartUtil.printStr("SAP_CCMS DataCollection : Error while collecting CCMS attributes data for host: "+ connectionProps.getProperty("host")+" with client: "+connectionProps.getProperty("client")+" , system number: "+connectionProps.getProperty("systemnumber")+" & with user name: "+connectionProps.getProperty("username")+" for the monitor set "+connectionProps.getProperty("monitorset")+". The error message : "+exp.getMessage());
		}
		
		return toret;
	}
	

	/**
	 * This method is used to fetch the alerts of the system
	 * 
	 * @param the monitor set name, treeNode and the counter short names
	 *  
	 * @return the Array List of the alerts detail.

     */
	public ArrayList getAlerts(String setname, String monitorname, String counters[]) throws Exception
	{
		// Collects alert details for nodes of one monitor's tree. With an empty counters array,
		// every node of class 100, 101, 102 or 111 is queried; otherwise only nodes whose short
		// name is listed. BAPI_SYSTEM_MTE_GETALERTS returns each node's alerts, and every alert
		// number not seen before is expanded with BAPI_SYSTEM_ALERT_GETDETAILS into one map. An
		// exception stops the loop, is logged, and the alerts already gathered are returned.
		ArrayList 	toret 		= new  ArrayList();
		// Called before the try, so an exception from getTreeNodes reaches the caller instead of
		// being logged here.
		JCO.Table monlist		= 	getTreeNodes(setname,monitorname);
		try
		{
			// ALUNIQNUM values already handled; an alert reported under several nodes is fetched
			// and returned once.
			List<String> alertids = new ArrayList();
			for(int i=0;i<monlist.getNumRows();i++)
			{
				monlist.setRow(i);
				String shortname = monlist.getString("MTNAMESHRT");
				List<String> supportedElementsType = new ArrayList();
				supportedElementsType.add("100"); supportedElementsType.add("101"); supportedElementsType.add("102"); supportedElementsType.add("111");
				// Reads as (no counters AND supported class) OR (counters given AND short name
				// listed), since && binds tighter than ||. Example: counters {} and MTCLASS "50"
				// skips the node; counters {"Spool"} with MTNAMESHRT "Spool" selects it whatever
				// its class.
				if((counters.length==0) && (supportedElementsType.contains(monlist.getString("MTCLASS"))) || ((counters.length!=0) && Arrays.asList(counters).contains(shortname)))
				{
					JCO.Function getalerts = createFunction("BAPI_SYSTEM_MTE_GETALERTS");
					if(getalerts == null)
					{ 
						StartUtil.printStr("SAP Datacollector : BAPI_SYSTEM_MTE_GETALERTS function not found in SAP server " +connectionProps.getProperty("host"));				
					}
					else{
						JCO.ParameterList	inp	= getalerts.getImportParameterList();
						JCO.Structure		tid	= inp.getStructure("TID");
						formTID(monlist, tid); 
						inp.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
						//Execute the query 
						mConnection.execute(getalerts);
						//form the return structure
						JCO.Structure returnStructure1	= getalerts.getExportParameterList().getStructure("RETURN");
						if(!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S"))
						{
							StartUtil.printStr("SAP Datacollector : Error message while retrieving alerts " + returnStructure1.getString("MESSAGE")+" in SAP server "+connectionProps.getProperty("host"));
						} else{
							// ALERTS is only read when RETURN reports success; an error type skips
							// this node's alerts.
							JCO.Table 	alerts		=	getalerts.getTableParameterList().getTable("ALERTS");
							int size = alerts.getNumRows();
							for(int j=0;j<size;j++)
							{
								alerts.setRow(j);
								if(!alertids.contains(alerts.getString("ALUNIQNUM")))
								{
									alertids.add(alerts.getString("ALUNIQNUM"));
								
								//fetch the alert details
									JCO.Function 	alertdetailsfn	=	createFunction("BAPI_SYSTEM_ALERT_GETDETAILS");
									if(alertdetailsfn == null)
									{ 
										StartUtil.printStr("SAP Datacollector : BAPI_SYSTEM_ALERT_GETDETAILS function not found in SAP server " +connectionProps.getProperty("host"));				
									}
									else{
										JCO.ParameterList 	inp1				=	alertdetailsfn.getImportParameterList();
										// formAID copies the alert key from the current ALERTS row
										// into AID, so setRow(j) above must run first; GET_ACTIVE
										// is sent as "X".
										formAID(alerts,inp1.getStructure("AID"));
										inp1.setValue("X", "GET_ACTIVE");
										inp1.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
										mConnection.execute(alertdetailsfn);
										JCO.Structure ret = alertdetailsfn.getExportParameterList().getStructure("RETURN");
										if(!ret.getString("TYPE").equals("") && !ret.getString("TYPE").equals("S"))
										{
											StartUtil.printStr("SAP Datacollector : Error message while retrieving alert details " + ret.getString("MESSAGE")+" in SAP server "+connectionProps.getProperty("host"));
										} else{
											JCO.ParameterList	explist			=	alertdetailsfn.getExportParameterList();
											JCO.Structure		props	        =	explist.getStructure("PROPERTIES");
											JCO.Structure		value			=	explist.getStructure("VALUE");
											explist.getStructure("TIME");
											JCO.Structure		ext_msg			=	explist.getStructure("XMI_EXT_MSG");
											// Keeps the alert key fields (ALSYSID through
											// DUMMYALIGN) next to the details, since
											// completeAlerts reads those same keys back to
											// acknowledge the alert.
											HashMap data							=	new HashMap();	
											data.put("ALSYSID", alerts.getString("ALSYSID"));
											data.put("MSEGNAME", alerts.getString("MSEGNAME"));
											data.put("ALUNIQNUM", alerts.getString("ALUNIQNUM"));
											data.put("ALINDEX",	alerts.getString("ALINDEX"));
											// Stored as Date objects because completeAlerts casts
											// ALERTDATE and ALERTTIME to Date when building
											// BAPIAID_TBL.
											data.put("ALERTDATE", alerts.getDate("ALERTDATE"));
											data.put("ALERTTIME", alerts.getDate("ALERTTIME"));
											data.put("DUMMYALIGN", alerts.getString("DUMMYALIGN"));											
											data.put("SHORTNAME"	,props.getString("SHORTNAME"));
											data.put("OBJECTNAME"	,props.getString("OBJECTNAME"));
											data.put("ALSTATUS"	, props.getInt("ALSTATUS"));
											data.put("MSG"	,  ext_msg.getString("MSG"));
											data.put("VALUE", value.getInt("VALUE"));
											data.put("SEVERITY", value.getInt("SEVERITY"));
											toret.add(data);	
										}										
									}
								}
							}						
						}							
					}						
				}
			}
			
		}catch(Exception e){
			StartUtil.printStr("SAP DataCollection : Error while getting data for server " +connectionProps.getProperty("host")+". For treeNode: " + monitorname +" -> tree element: "+ setname+ " -> counters: "+ Arrays.asList(counters)+" . The data from the SAP server : " + monlist+"\n The error is " + e.getMessage());
			}		
		return toret;
	}

	public ArrayList getAlerts(String setname, String monitorname,
			List<String> shortNameFilter, List<String> shortNameObjNameFilter)
			throws Exception {
		
		return null;
	}
	
	public Map<String, List<String>> getValidFilters(Long resourceId,
			String[] alertFilters, String[] alertObjectFilters,
			boolean validation) throws Exception
	{
		return null;
	}
	
	
	public ArrayList getWorkProcessesInfo() {
		return null;
	}
	public HashMap getUpdateAttrValues()
	{
		return null;
	}
	
	public Map<String, Integer> getWorkProcessCache(int wp_type){
		return null;
	}
	
	public Map<Integer, Map<String, Integer>> initializeWorkProcessCache(){
		return null;
	}
	
	public void setSystemId(){
		
	}
	
	public void setCountForWPStatus(int typeId, String status){
		
	}
	
	public void classifyWPForTypes(ArrayList workProcesses){
		
	}

	public HashMap getPerfValuePerTab(String tabName, String monitorName,String counters[]) throws Exception{
		return null;
	}
	
	public double getValueforMteElement(String shortname,String objectName,String contextNam){
		return 0.0;
	}
	public void allTabs(){
		
	}
	
	public HashMap getlockEntries(){
		return null;
	}
	
	public String getErrorMessage(){
		return null;
	}
	
	/**
	 * This method is used for completing the alerts
	 * 
	 * @param arraylist of alert details
	 * 
	 * @return the ArrayList return structure containing the result of the same
      	*/

	public ArrayList completeAlerts(ArrayList alerts) throws Exception
	{
		// Acknowledges the given alerts in one BAPI_SYSTEM_ALERT_ACKNOWLEDGE call. Each map needs
		// the key fields getAlerts stores (String ids, Date date and time); one BAPIAID_TBL row is
		// appended per map, in list order. Afterwards RC and RC_TEXT of returned row j are written
		// into alerts.get(j), so results are matched to inputs by position. Returns null when the
		// function is missing, otherwise the same list, updated in place.
		JCO.Function function	=	createFunction("BAPI_SYSTEM_ALERT_ACKNOWLEDGE");	
		if(function == null)
		{ 
			StartUtil.printStr("SAP Datacollector : BAPI_SYSTEM_ALERT_ACKNOWLEDGE function not found in SAP server " +connectionProps.getProperty("host"));				
			return null;
		}
		
		JCO.Table input = function.getTableParameterList().getTable("BAPIAID_TBL");
		// An empty list still runs the function with an empty table and returns the empty list.
		int size = alerts.size();
		for(int i=0;i<size;i++)
		{
			HashMap alert = (HashMap)alerts.get(i);
			
			input.appendRow();
			input.setValue((String)alert.get("ALSYSID"),"ALSYSID");
			input.setValue((String)alert.get("MSEGNAME"),"MSEGNAME");
			input.setValue((String)alert.get("ALUNIQNUM"),"ALUNIQNUM");
			input.setValue((String)alert.get("ALINDEX"),"ALINDEX");
			input.setValue((String)alert.get("DUMMYALIGN"),"DUMMYALIGN");
			input.setValue((Date)alert.get("ALERTDATE"),"ALERTDATE");
			input.setValue((Date)alert.get("ALERTTIME"),"ALERTTIME");
		}
	
		function.getImportParameterList().setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
		
		mConnection.execute(function);
		
		 JCO.Structure ret = function.getExportParameterList().getStructure("RETURN");
		 StartUtil.printStr("CompleteAlert : returntype="+ret.getString("TYPE")+"  Message="+ret.getString("MESSAGE")+"  ID="+ret.getString("ID"));
		// An error RETURN is only logged; the per-row RC values are still copied back.
		if(!ret.getString("TYPE").equals("") && !ret.getString("TYPE").equals("S"))
		{
			StartUtil.printStr("SAP Datacollector : Error message while completing alerts " + ret.getString("MESSAGE") +" in sap server "+connectionProps.getProperty("host"));
		}
		// The same table parameter is read again after execute to pick up the per-alert result
		// columns.
		JCO.Table returnTable = function.getTableParameterList().getTable("BAPIAID_TBL");
		int size1 = returnTable.getNumRows();
		for(int j=0;j<size1;j++)
		{
			returnTable.setRow(j);
			((HashMap)alerts.get(j)).put("RC",returnTable.getValue("RC"));
			((HashMap)alerts.get(j)).put("RC_TEXT", returnTable.getValue("RC_TEXT"));
		}
		return alerts;
	}

	

	/**
	 * This method is used to fetch the severity value
	 * 
	 * @param the monitor set name, treeNode and the counter short names
	 *  
	 * @return the Severity value 
     */

	public HashMap getStatus(String setname, String monitorname, String counters[]) throws Exception
	{
		// Reads the status of each listed node of one monitor's tree through
		// BAPI_SYSTEM_MTE_GETSMVALUE and stores the integer SMSGVALUE through SAPUtil.putValue,
		// keyed like getPerfValue. Nodes with an error RETURN are logged and left out; exceptions
		// are not caught here and reach the caller.
		HashMap 	toret 		= new  HashMap();
		JCO.Table monlist		= 	getTreeNodes(setname,monitorname);
		for(int i=0;i<monlist.getNumRows();i++)
		{
			monlist.setRow(i);
			String mtmcname	= 	monlist.getString("MTMCNAME");
			String objectname = monlist.getString("OBJECTNAME");
			String shortname = monlist.getString("MTNAMESHRT");
			if(Arrays.asList(counters).contains(shortname))
			{
				JCO.Function getstatus = createFunction("BAPI_SYSTEM_MTE_GETSMVALUE");
				if(getstatus == null)
				{ 
					StartUtil.printStr("SAP Datacollector : BAPI_SYSTEM_MTE_GETSMVALUE function not found in SAP server " +connectionProps.getProperty("host"));				
				}
				else{
					JCO.ParameterList	inp	= getstatus.getImportParameterList();
					JCO.Structure		tid	= inp.getStructure("TID");
					formTID(monlist, tid); 
					inp.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
					//Execute the query 
					mConnection.execute(getstatus);
					//form the return structure
					JCO.Structure returnStructure1	= getstatus.getExportParameterList().getStructure("RETURN");
					if(!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S"))
					{
						StartUtil.printStr("SAP Datacollector : Error message while retrieving alerts " + returnStructure1.getString("MESSAGE")+" in SAP server " +connectionProps.getProperty("host"));
					} else{
						 JCO.Structure value = getstatus.getExportParameterList().getStructure("VALUE");
						 int severity = value.getInt("SMSGVALUE");
						 SAPUtil.putValue(toret, mtmcname, objectname, shortname, severity);
					}		
				}				
			}
		}
		return toret;
	}

	/**
	 * This page is used to return the tree nodes to be monitored
	 * 
	 * @param the tree node name, tree element name
	 * 
	 * @return the table containing the list of monitors
     */

	private JCO.Table getTreeNodes(String setname,String monitorname) throws Exception
	{
		// Fetches the node table of monitor MONI_NAME in monitor set MS_NAME with
		// BAPI_SYSTEM_MON_GETTREE. The CCMS readers walk this table, and formTID turns one of its
		// rows into a TID. Returns null when the function is missing or RETURN reports an error;
		// exceptions reach the caller.
		JCO.Function function	=	createFunction("BAPI_SYSTEM_MON_GETTREE");
		if(function == null)
		{ 
			StartUtil.printStr("SAP Datacollector : BAPI_SYSTEM_MON_GETTREE function not found in SAP server " +connectionProps.getProperty("host"));				
			return null;
		}
		
		//form the input query
		JCO.ParameterList	input	=	function.getImportParameterList();
		JCO.Structure 		monname =	input.getStructure("MONITOR_NAME");
		monname.setValue(setname, "MS_NAME");
		monname.setValue(monitorname, "MONI_NAME");
		input.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
		
		//Execute the query
		mConnection.execute(function);
	
		//form the return structure
		JCO.Structure returnStructure	=	function.getExportParameterList().getStructure("RETURN");	
		if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
		{
			StartUtil.printStr("SAP Datacollector : Error message while retrieving monitor names " + returnStructure.getString("MESSAGE")+" in SAp server "+connectionProps.getProperty("host"));
			return null;
		}
		// Each row is one tree node carrying the identifiers formTID copies plus ALIDXINTRE and
		// ALPARINTRE, which getCCMSMonitorTreeElements uses to rebuild the hierarchy.
		JCO.Table 		monlist		=	function.getTableParameterList().getTable("TREE_NODES");
		return monlist;
		}
	
	
	
	
	/**
	 * This page is used to fetch the list of monitor sets in SAP
	 * 
	 * @return the List containing the list of monitor sets
     */

	public List<String> getCCMSMonitorSets()
		{
		    // Lists the NAME of every monitor set from BAPI_SYSTEM_MS_GETLIST. Returns null if the
		    // function is missing or RETURN reports an error; any other exception is logged and
		    // the names collected so far are returned.
		    List<String> monitorsets = new ArrayList<String>();
		try{
			JCO.Function function = createFunction("BAPI_SYSTEM_MS_GETLIST");
			if(function == null)
			{ 
				StartUtil.printStr("SAP_CCMS DataCollection : BAPI_SYSTEM_MS_GETLIST function not found in SAP server "+connectionProps.getProperty("host"));				
				return null;
			}
		
			JCO.ParameterList     input =  function.getImportParameterList();
			input.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
			mConnection.execute(function);
			
			JCO.Structure		returnStructure	=	function.getExportParameterList().getStructure("RETURN");
			if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
				{
					StartUtil.printStr("SAP_CCMS DataCollection : Error message while retrieving monitor set names " + returnStructure.getString("MESSAGE")+" in SAP server "+connectionProps.getProperty("host"));
					return null;
				}
				JCO.Table monlist   	= function.getTableParameterList().getTable("MONITOR_SETS");
				for (int i=0; i<monlist.getNumRows(); i++)
				{
					monitorsets.add(monlist.getString("NAME"));
					monlist.nextRow();
				}
				// Natural String order is case-sensitive, so a name starting with "Z" sorts before
				// one starting with "a".
				Collections.sort(monitorsets);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				StartUtil.printStr("SAP_CCMS DataCollection : Error occured in listing the monitor sets for host: "+ connectionProps.getProperty("host")+" with client: "+connectionProps.getProperty("client")+" , system number: "+connectionProps.getProperty("systemnumber")+" & with user name: "+connectionProps.getProperty("username")+". Error message received : "+e.getMessage());
			}

			return monitorsets;
		}

	
	
	
	/**
	 * This page is used to fetch the list of monitors in SAP
	 * 
	 * @return the List containing the list of monitors 
     */

	public List<String> getCCMSMonitors()
	{
	    // Lists the MONI_NAME of each monitor in the set named by the monitorset property, sorted
	    // as in getCCMSMonitorSets. Returns null on a missing function or an error RETURN; other
	    // exceptions are logged and the partial list returned.
	    List<String> monitors = new ArrayList<String>();
		try{
			JCO.Function function = createFunction("BAPI_SYSTEM_MON_GETLIST");
			if(function == null)
			{ 
				StartUtil.printStr("SAP_CCMS DataCollection : BAPI_SYSTEM_MON_GETLIST function not found in SAP server "+connectionProps.getProperty("host"));				
				return null;
			}
		
			JCO.ParameterList     input =  function.getImportParameterList();		
			// MONI_SET_NAME is a BAPIMSNAME structure, so it is built from repository metadata,
			// given its NAME, and then set as one import value.
			IMetaData 			  metaData = mRepository.getStructureDefinition("BAPIMSNAME");
			JCO.Structure 	      struct = new JCO.Structure(metaData);
			struct.setValue(connectionProps.getProperty("monitorset"), "NAME");
			input.setValue(struct, "MONI_SET_NAME");
			input.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
			mConnection.execute(function);
			
			JCO.Structure		returnStructure	=	function.getExportParameterList().getStructure("RETURN");
			if(!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S"))
					{
						StartUtil.printStr("SAP_CCMS DataCollection : Error message while retrieving monitor names : " + returnStructure.getString("MESSAGE")+" in SAP server "+connectionProps.getProperty("host"));
						return null;
					}
					JCO.Table monlist   	= function.getTableParameterList().getTable("MONITOR_NAMES");
					for (int i=0; i<monlist.getNumRows(); i++)
					{
						monlist.setRow(i);
						monitors.add(monlist.getString("MONI_NAME"));
					}
					Collections.sort(monitors);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				StartUtil.printStr("SAP_CCMS DataCollection : Error occured in listing the monitors in monitor set "+connectionProps.getProperty("monitorset")+" for host: "+ connectionProps.getProperty("host")+" with client: "+connectionProps.getProperty("client")+" , system number: "+connectionProps.getProperty("systemnumber")+" & with user name: "+connectionProps.getProperty("username")+". Error message received : "+e.getMessage());
			}

			return monitors;
	}

	
	
	/**
	 * This page is used to list the elements of the monitor named monitormterts
	 * 
	 * @param the monitor set name, monitor name
	 * 
	 * @return the map of tree paths to their attribute elements, plus the raw tree under "monElementList"
     */
	public Map getCCMSMonitorTreeElements(String monitorset,String monitormterts)
	{
		// Turns one monitor's flat node table into groups of attribute elements keyed by their
		// parent's tree path. Each node carries its own index (ALIDXINTRE) and its parent's
		// (ALPARINTRE); h maps each index to a path string. Elements of classes 100-102 are
		// gathered under their parent's path as maps of short name, class, uid and row; other
		// nodes extend the path. The raw table is also stored under "monElementList", and the
		// TreeMap keeps keys sorted.
		Map monitorslist = new TreeMap();	
		try{
			JCO.Table monElementList = getTreeNodes(monitorset,monitormterts);
			// Index to path. Example: root index "1" maps to "Mon"; a non-attribute child "Disk"
			// with index "2" under it maps to "Mon -> Disk"; a class-100 "Used" under "2" is then
			// stored in the result under "Mon -> Disk".
			Map<String, String>         h     	= new  HashMap();
			/*
			 * Logic : Map the MTTREE to fetch the element,
			 * If mapper contains the index, retrieve the index from mapper and append the new record
			 * retrieve the maptree record for the same if manytimes called ( no of attributes in table(only classes 100,101,102)= no of times called )
			 */
		for(int i=0;i<monElementList.getNumRows();i++){
			monElementList.setRow(i);
			// A node whose parent index is not yet in h starts a path: the root (parent 0) is
			// named after the monitor, any other such node after its own short name.
			if(!h.containsKey(monElementList.getString("ALPARINTRE"))) {
				if((monElementList.getInt("ALPARINTRE"))== 0){
					h.put(monElementList.getString("ALIDXINTRE"),monitormterts);
				}else{
					h.put(monElementList.getString("ALIDXINTRE"),monElementList.getString("MTNAMESHRT"));
					}
				}else {
					StringBuilder sb =new StringBuilder(h.get(monElementList.getString("ALPARINTRE"))) ;
					// Attribute elements are leaves here: they are recorded but never put into h,
					// so no path is built beneath them.
					if((monElementList.getInt("MTCLASS")==100)||(monElementList.getInt("MTCLASS")==101)||(monElementList.getInt("MTCLASS")==102))
					{
						List a= new ArrayList();
						// list containing elements from one underlying tree
						Map<String, String> oldele= new HashMap();
						// first element already stored for this tree path
						if(monitorslist.containsKey(sb.toString()))
						{
							// oldele is the first element stored for this path; only its values
							// are compared, so a repeat of that first element's name is dropped
							// while a repeat of a later element's name is still added.
							a=(List)monitorslist.get(sb.toString());
							oldele=(Map)a.get(0);
						}
						
						if(!oldele.containsValue(monElementList.getString("MTNAMESHRT"))){
							Map <String, String> ele=new HashMap();
							ele.put("monitorshortname",monElementList.getString("MTNAMESHRT"));
							ele.put("monitormtclass", monElementList.getString("MTCLASS"));
							ele.put("monitoruid", monElementList.getString("MTUID"));
							// The row position lets getCustomPerfValue return to this node with
							// setRow before calling formTID.
							ele.put("monitorrow", String.valueOf(monElementList.getRow()));
							a.add(ele);
							monitorslist.put(sb.toString(),a);
						}
					}
					else if(monElementList.getInt("MTCLASS")==111)
					{
						// class 111 elements are skipped
					}
					else 
					{
						// Example: a class-50 node named "OperatingSystem" whose parent index is 1
						// extends the path with its MTMCNAME value instead of "OperatingSystem".
						if(monElementList.getString("MTNAMESHRT").equalsIgnoreCase("OperatingSystem") && (monElementList.getInt("MTCLASS")==50) && (monElementList.getInt("ALPARINTRE")==1))
						{
							sb.append(" -> "+monElementList.getString("MTMCNAME"));
						}
						else {
							sb.append(" -> "+monElementList.getString("MTNAMESHRT"));
						}
						h.put(monElementList.getString("ALIDXINTRE"),sb.toString());
						
					}	
				}
		}
		
			// Stored under a fixed key beside the path keys; getCustomPerfValue reads the table
			// back by this key.
			monitorslist.put("monElementList",monElementList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			StartUtil.printStr("SAP_CCMS DataCollection : Error occured in listing the monitors in monitor set "+connectionProps.getProperty("monitorset")+" for host: "+ connectionProps.getProperty("host")+" with client: "+connectionProps.getProperty("client")+" , system number: "+connectionProps.getProperty("systemnumber")+" & with user name: "+connectionProps.getProperty("username")+". Error message received : "+e.getMessage());
		}
		
		return monitorslist;
	}
	/**
	 * This method is used to search background jobs that are not yet monitored
	 * 
	 * @param resourceid, bg job name, username ("NOTDDIC" skips jobs scheduled by DDIC)
	 * 
	 * @return the list of matching background job names
	 */
	public List searchBgJob(int resourceid , String jobname , String username ) throws Exception
	{	
		// Lists job names from BAPI_XBP_JOB_SELECT that match jobname and are not already children
		// of the resource in AM_PARENTCHILDMAPPER with TYPE 'SAP-BGJOB'. It uses its own handler
		// built from SAPDataCollector.getConnProps(resourceid), logs on to XAL and XBP, then logs
		// off and closes. username "NOTDDIC" searches all users but drops jobs scheduled by DDIC;
		// any other value is the user filter. Names appear once; exceptions are logged and the
		// names so far returned; null when no job table comes back.
		JCO.Table 			tab 	= null;
		ResultSet			rs		= null;
		List 				bgjoblist 	= new ArrayList();
		List 				bgjobinam 	= new ArrayList();

		// Names of background jobs already monitored under this resource; matching jobs are left
		// out of the result.
		String queryselect = "select mo.RESOURCENAME from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID="+resourceid+" and pcm.CHILDID=mo.RESOURCEID and mo.TYPE='SAP-BGJOB'";
		try{
				rs= AMConnectionPool.executeQueryStmt(queryselect);
				while (rs.next()){
					bgjobinam.add(rs.getString("RESOURCENAME"));
				}
				Properties p	=SAPDataCollector.getConnProps(resourceid);
				// A separate handler is used, so this object's own connection fields are not
				// touched by the search.
				CCMSQueryHandler handler	= new CCMSQueryHandler(p);
				handler.connect();
				handler.logon();
				handler.logonXBP();
				if ("NOTDDIC".equals(username))
				{
					username = "*";
					// Jobcount "*" and an empty status ask for every run and set no status flag,
					// since getAllBgJobHistory only sets a flag for its five named states.
					tab = handler.getAllBgJobHistory(jobname,username,"","*");
					if (tab ==null)
						return null;
					for(int i=0;i<tab.getNumRows();i++)
					{
						tab.setRow(i);
						// bgjoblist.contains keeps names unique; SDLUNAME is compared exactly to
						// "DDIC".
						if(!(bgjoblist.contains(tab.getString("JOBNAME"))) && (!(tab.getString("SDLUNAME")).equals("DDIC")) && (!(bgjobinam.contains(tab.getString("JOBNAME")))))
							bgjoblist.add((String)tab.getValue("JOBNAME"));
						
					}
					
				}
				else 
				{
					tab = handler.getAllBgJobHistory(jobname,username,"","*");
					if (tab ==null)
						return null;
					for(int i=0;i<tab.getNumRows();i++)
					{
						tab.setRow(i);
						if(!(bgjoblist.contains(tab.getString("JOBNAME"))) && (!(bgjobinam.contains(tab.getString("JOBNAME")))))
							bgjoblist.add((String)tab.getValue("JOBNAME"));
					}
				}
				handler.logoffXBP();
				handler.logoff();
				handler.close();
			}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			
			AMConnectionPool.closeResultSet(rs);
			
		}
		StartUtil.printStr(bgjoblist.toString());
		return bgjoblist;
		}
	
	
	/**
	 * This method is used to fetch the list of backgrond job(s) in SAP CCMS
	 * 
	 * @return the list of background job(s) From CCMS SAP
	 */
	public List getCCMSBackgroundJobList() throws Exception {
		// Takes job names from the Background Processing monitor of the SAP CCMS Monitor Templates
		// set: a node counts when its EXTINDEX contains "000000001-" and its short name contains
		// none of "Background", "Long-Running Jobs" or "R3Syslog". Exceptions are logged and the
		// names so far returned.
		List <String> bgjoblist = new ArrayList<String>();
		try
		{
			JCO.Table tree = getTreeNodes("SAP CCMS Monitor Templates","Background Processing");
			for(int i=0;i<tree.getNumRows();i++)
			{
				tree.nextRow();
				if((tree.getString("EXTINDEX").contains("000000001-"))&&(!(tree.getString("MTNAMESHRT").contains("Background")))&&(!(tree.getString("MTNAMESHRT").contains("Long-Running Jobs")))&&(!(tree.getString("MTNAMESHRT").contains("R3Syslog"))))
					bgjoblist.add(tree.getField("MTNAMESHRT").getString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			StartUtil.printStr("SAP DataCollector : Error while collecting list of background job from SAP CCMS from host:"+connectionProps.getProperty("host"));
		}

		return bgjoblist;
		
	}
	
	/**
	 * This method is return list of monitored background job
	 * 
	 * @param resourceId
	 * 
	 * @return list of monitored background job
	 */
	public List<String> getBackgroundJobList(int resourceid){

		// Merges job names found in CCMS with those already monitored under the resource in the
		// database; a database name is added only if absent, so CCMS names come first, then the
		// extra monitored ones.
		ResultSet rs = null;
		List<String> ccmsbgjoblist = null;
		try{
			ccmsbgjoblist= getCCMSBackgroundJobList();
			rs = AMConnectionPool.executeQueryStmt("select mo.RESOURCENAME from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID="+resourceid+" and pcm.CHILDID=mo.RESOURCEID and mo.TYPE='SAP-BGJOB'");
			while (rs.next()){
				if(!ccmsbgjoblist.contains(rs.getString("RESOURCENAME"))){
					ccmsbgjoblist.add(rs.getString("RESOURCENAME"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			StartUtil.printStr("SAP Datacollector : Error while getting list of monitored background job for host :"+connectionProps.getProperty("host"));
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}

	return ccmsbgjoblist;
	
	}
	
	
	/**
	 * This method is used to fetch the history of background jobs
	 * 
	 * @param bg job name ,username ,status ,jobcount
	 * 
	 * @return the JOB_HEAD table of the matching background jobs
	 */
	public JCO.Table getAllBgJobHistory(String jobname,String username,String status,String jobcount) throws Exception
	{	
		// Runs BAPI_XBP_JOB_SELECT filtered by job name, user and job count and returns the
		// JOB_HEAD table. status is applied only when it is ABORTED, FINISHED, RUNNING, SCHEDUL or
		// READY; any other value, such as "", adds no status filter. Returns null when the
		// function is missing, RETURN reports an error, or an exception is caught and logged.
		JCO.Table 			returnTable = null;
		try{
			JCO.Function perfvalue = createFunction("BAPI_XBP_JOB_SELECT");
			if(perfvalue == null)
			{ 
				StartUtil.printStr("SAP Datacollector : BAPI_XBP_JOB_SELECT function not found in SAP server"+connectionProps.getProperty("host"));				
				return null;
			}
			
			JCO.ParameterList	inp	= perfvalue.getImportParameterList();
			JCO.Structure		strut	= inp.getStructure("JOB_SELECT_PARAM");
			strut.setValue(jobname, "JOBNAME");
			strut.setValue(username, "USERNAME");
			strut.setValue(jobcount, "JOBCOUNT");
			if ("ABORTED".equals(status)||"FINISHED".equals(status)||"RUNNING".equals(status)||"SCHEDUL".equals(status)||"READY".equals(status))
			{
				// The status string is itself the field name in JOB_SELECT_PARAM; for example
				// "ABORTED" sets field ABORTED to "X".
				strut.setValue("X",status);
			}
			inp.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
			//Execute the query 
			mConnection.execute(perfvalue);
			//form the return structure
			JCO.Structure returnStructure1	= perfvalue.getExportParameterList().getStructure("RETURN");
			if(!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S"))
			{
				StartUtil.printStr("Error message from "+connectionProps.getProperty("host")+" while retrieving Background job History: "+returnStructure1.getString("MESSAGE"));
				return null;
			}
			 returnTable	   	= perfvalue.getTableParameterList().getTable("JOB_HEAD");
		} catch(Exception e)
		{
			e.printStackTrace();
			StartUtil.printStr("SAP DataCollector: Error while getting entire log of all background job from host: "+connectionProps.getProperty("host"));
		}
		return returnTable;
	} 
	
		/**
		 * This method is used to fetch the consolidated details of BG job data 
		 * 
		 * @param resourceid
		 * 
		 * @return the map containing BG job values runtime, BGjobstatus, delay, count
		 */
		public HashMap<String, HashMap> getBackgroundJobData(int resid)
		{
			// Builds one summary map per monitored job: CURRENTSTATUS from runs in states R, Y, S
			// or P, and for the latest scheduled run in state F or A its status, date, runtime,
			// delay and job count. Names come from getBackgroundJobList and each history from
			// getAllBgJobHistory. The Date holders are reset to epoch for each job so the first F
			// or A row compares as later; exceptions are logged and the jobs summarised so far
			// returned.
			Date sdlstrtdt = new Date();
			Date sdlstrttm = new Date();
			Date strtdt = new Date();
			Date strttm =new Date();
			Date enddt = new Date();
			Date endtm = new Date();
			JCO.Table tab = null;
			List<String>bgjoblist = null;
			String jobcount=null;
			String status = null;
			String currstatus = null;
			HashMap<String, HashMap>list = new HashMap<String, HashMap>();
			try
			{
				bgjoblist = getBackgroundJobList(resid);
				for(int j=0;j<bgjoblist.size();j++)
				{
					sdlstrtdt.setTime(0);
					sdlstrtdt.setTime(0);
					strtdt.setTime(0);
					sdlstrttm.setTime(0);
					strttm.setTime(0);
					enddt.setTime(0);
					endtm.setTime(0);
					currstatus = null;
					status =null;
					jobcount=null;
					// The flags give CURRENTSTATUS a priority: any R row wins, then Y, then S,
					// then P, regardless of order. Example: rows S then R end with "R"; rows R
					// then Y keep "R"; rows P then S end with "S".
					Boolean active = false;
					Boolean delay = false;
					Boolean scheduled = false;
					HashMap data = new HashMap();
					// History is fetched per job name with any user and any count; rows are still
					// checked against the name below.
					tab = getAllBgJobHistory(bgjoblist.get(j),"*","","*");
					
					if(tab != null)
					{
						for(int i=0;i<tab.getNumRows();i++)
					{
						tab.setRow(i);
						if(bgjoblist.get(j).equals(tab.getString("JOBNAME"))){
							if (tab.getValue("STATUS").equals("R")){
								currstatus = tab.getValue("STATUS").toString();
								active = true;
							}
							else if (!active && (tab.getValue("STATUS").equals("Y"))){
								currstatus = tab.getValue("STATUS").toString();//setting the current status as Delayed
								delay = true;
								}
							else if (!active && !delay && (tab.getValue("STATUS").equals("S"))){
								currstatus = tab.getValue("STATUS").toString();
								scheduled = true;
								}
							else if (!active && !delay && !scheduled &&(tab.getValue("STATUS").equals("P"))){
								currstatus = tab.getValue("STATUS").toString();
								}
							else if(sdlstrtdt.before(tab.getTime("SDLSTRTDT")) && (tab.getValue("STATUS").equals("F")||tab.getValue("STATUS").equals("A"))){
								sdlstrtdt = tab.getTime("SDLSTRTDT");
								sdlstrttm = tab.getTime("SDLSTRTTM");
								status =tab.getValue("STATUS").toString();
								jobcount = tab.getValue("JOBCOUNT").toString();
								strtdt = tab.getTime("STRTDATE");
								strttm =tab.getTime("STRTTIME");
								enddt = tab.getTime("ENDDATE");
								endtm = tab.getTime("ENDTIME");
								}
							else if(sdlstrtdt.equals(tab.getTime("SDLSTRTDT")) && (tab.getValue("STATUS").equals("F")||tab.getValue("STATUS").equals("A")) && sdlstrttm.before(tab.getTime("SDLSTRTTM"))){
									sdlstrttm = tab.getTime("SDLSTRTTM");
									status =tab.getValue("STATUS").toString();
									jobcount = tab.getString("JOBCOUNT");
									strtdt = tab.getTime("STRTDATE");
									strttm =tab.getTime("STRTTIME");
									enddt= tab.getTime("ENDDATE");
									endtm= tab.getTime("ENDTIME");
									}
						
						}
					
					}
						// Date and time are held in separate Date values, so each duration adds
						// the date difference and the time-of-day difference, then converts
						// milliseconds to seconds. Example: scheduled 10:00:00, started 10:00:30,
						// ended 10:02:30 on one day gives DELAY 30 and RUNTIME 120.
						long delayinsec=((strtdt.getTime() - sdlstrtdt.getTime())+(strttm.getTime()-sdlstrttm.getTime()))/1000;
						long runtimeinsec=((enddt.getTime() - strtdt.getTime())+(endtm.getTime()-strttm.getTime()))/1000;
						long date = SAPUtil.calculateDate(sdlstrtdt, sdlstrttm);
						if(currstatus ==null)
						{
							data.put("CURRENTSTATUS", "No Released Job Exist");
						}
						else 
						{
							data.put("CURRENTSTATUS", currstatus);
						}
						// Without an F or A run, placeholders "-" and "0" are stored and the
						// computed values are ignored.
						if(status ==null)
						{
							data.put("LASTRUNSTATUS", "-");
							data.put("LASTRUNDATE", "0");
							data.put("RUNTIME", "0");
							data.put("DELAY", "0");
							data.put("JOBCOUNT", jobcount);
						}
						else 
						{
							// Values in this branch are Long objects while the placeholders are
							// Strings, so readers of the map get either type.
							data.put("LASTRUNSTATUS", status);
							data.put("LASTRUNDATE", date);
							data.put("RUNTIME", runtimeinsec);
							data.put("DELAY", delayinsec);
							data.put("JOBCOUNT", jobcount);
						}
						list.put(bgjoblist.get(j).toString(),data);
						} else 
						 {
							 data.put("CURRENTSTATUS", "No Released Job Exist");
							 data.put("LASTRUNSTATUS", "-");
							 data.put("LASTRUNDATE", "0");
							 data.put("RUNTIME", "0");
							 data.put("DELAY", "0");
							 data.put("JOBCOUNT", null);
							 list.put(bgjoblist.get(j).toString(),data);
						 } 
						}
					
			}
			catch(Exception e)
						{
							StartUtil.printStr("SAP DataCollection: Error occurs  while consolidating Background Job data in host "+connectionProps.getProperty("host"));
							e.printStackTrace();
						}
					
			return list;
		} 
	
	/**
	 * This method is used to fetch the log trace of aborted runs of a background job 
	 * 
	 * @param bg job name,jobcount
	 * 
	 * @return the list containing the log trace of each aborted run
	 */
	public List getErrorLog(String jobname,String jobcount) throws Exception
	{
		// For each aborted run of the job matching jobname and jobcount, returns a Hashtable with
		// JOBCOUNT, JOBNAME, DATE (scheduled start) and ERRORLOG, a list of TIME and TEXT entries
		// read with BAPI_XBP_JOB_JOBLOG_READ. When reading one run's log fails, that run is still
		// added, without ERRORLOG.
		JCO.Table 	  returnTable	= null;
		ArrayList entrylist = null;
		List countlist = new ArrayList();
		try
		{
			JCO.Table tab = getAllBgJobHistory(jobname,"*","ABORTED",jobcount);
			// Dates are formatted with the pattern MMM dd, yyyy h:mm:ss a; one formatter and
			// Calendar are shared, and setTimeInMillis runs before each format so no value carries
			// over.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
			Calendar cd			= Calendar.getInstance();
			for(int i=0;i<tab.getNumRows();i++)
			{
				tab.setRow(i);
				Hashtable ht=new Hashtable();
				ht.put("JOBCOUNT", tab.getString("JOBCOUNT"));
				ht.put("JOBNAME", tab.getString("JOBNAME"));
				cd.setTimeInMillis(SAPUtil.calculateDate(tab.getDate("SDLSTRTDT"),tab.getDate("SDLSTRTTM")));
				ht.put("DATE", sdf.format(cd.getTime()));
				// code to get the logTrace
			
				try	{
					JCO.Function perfvalue = createFunction("BAPI_XBP_JOB_JOBLOG_READ");
					if(perfvalue == null)
					{ 
						StartUtil.printStr("SAP Datacollector : BAPI_XBP_JOB_JOBLOG_READ function not found in SAP server "+connectionProps.getProperty("host"));
					}
					//form the input query
					JCO.ParameterList	inp	= perfvalue.getImportParameterList();
					inp.setValue(tab.getString("JOBNAME"), "JOBNAME");
					inp.setValue(tab.getString("JOBCOUNT"), "JOBCOUNT");
					inp.setValue(connectionProps.getProperty("username"), "EXTERNAL_USER_NAME");
					//Execute the query 
					mConnection.execute(perfvalue);
					//form the return structure
						JCO.Structure returnStructure1	= perfvalue.getExportParameterList().getStructure("RETURN");
						// An error RETURN is only logged; the JOB_PROTOCOL table is still read.
						if(!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S"))
						{
							StartUtil.printStr("Error message from SAP server "+connectionProps.getProperty("host")+" while retrieving Error Log value :"+ returnStructure1.getString("MESSAGE"));
						 	
						}
					
					   // Each protocol row becomes one entry; its ENTERDATE and ENTERTIME are
					   // combined by SAPUtil.calculateDate before formatting.
					   returnTable	   	 = 	perfvalue.getTableParameterList().getTable("JOB_PROTOCOL");
					   entrylist = new ArrayList();
					   long date= 0; 
					   
					   for(int j=0;j<returnTable.getNumRows();j++)
					   {
						  
						returnTable.setRow(j);
						Hashtable entry = new Hashtable();
						date = SAPUtil.calculateDate(returnTable.getTime("ENTERDATE"), returnTable.getTime("ENTERTIME"));
						Calendar.getInstance();
						cd.setTimeInMillis(date);
						entry.put("TIME", sdf.format(cd.getTime()));
						entry.put("TEXT",returnTable.getString("TEXT"));
						entrylist.add(entry);
					   }
					   
					   ht.put("ERRORLOG", entrylist);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				countlist.add(ht);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			StartUtil.printStr("SAP Datacollector : Error while getting log trace for terminated background job : "+ jobname + "from host :"+connectionProps.getProperty("host"));
		}
		
		return countlist;
	}

	
	/*
	 * Reads the tRFC entries of table ARFCSSTATE that match the condition
	 * 
	 * @param condition the where clause for the table read
	 * @return map of ARFCTIDCNT to the record
	 */
	public HashMap<String,HashMap> getTRFCData(String condition) throws Exception{
		// Reads the listed ARFCSSTATE columns through getTableData with the caller's WHERE text
		// and keys each record by ARFCTIDCNT; records with the same ARFCTIDCNT overwrite one
		// another, the later row winning.
		List fieldList				= new ArrayList();
		HashMap<String, HashMap> resultmap		= new HashMap<String, HashMap>();
		try{
			fieldList.add("ARFCTIDCNT");
			fieldList.add("ARFCDEST");
			fieldList.add("ARFCUSER");
			fieldList.add("ARFCFNAM");
			fieldList.add("ARFCSTATE");
			fieldList.add("ARFCMSG");
			fieldList.add("ARFCTCODE");
			fieldList.add("ARFCUZEIT");
			fieldList.add("ARFCDATUM");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		List<HashMap> trfcdata	= getTableData("ARFCSSTATE",fieldList, condition);
		for(int i=0;i<trfcdata.size();i++)
		{
			HashMap transacRecord = trfcdata.get(i);
			resultmap.put(transacRecord.get("ARFCTIDCNT").toString(),transacRecord);
		}
		return resultmap;
	}
	
	/**
	 * This method is used to get the data of qoutscheduler
	 * 
	 * @return Map containing qoutscheduler records
	 */
	public HashMap<String,HashMap> getQoutScheduler() throws Exception{
		// Calls QDEST_GET_ALL_SCHEDULERS and turns each QDESTLIST row into a map of CLIENT, STATE,
		// DATE (one long from DATUM and UZEIT), GROUPINFO and HOST, keyed "SAP_QOUT_SCHEDULAR_"
		// plus the client. Returns null when the function is missing; other exceptions are logged
		// and the rows so far returned.
		HashMap<String,HashMap> resultTable	= new HashMap<String,HashMap>();
		try{	
			JCO.Function function		= createFunction("QDEST_GET_ALL_SCHEDULERS");
			if(function == null){
				StartUtil.printStr("SAP DataCollection : QDEST_GET_ALL_SCHEDULERS function not found in SAP server " +connectionProps.getProperty("host")+" with system number : "+connectionProps.getProperty("systemnumber"));				
				return null;
			}		
			mConnection.execute(function);
			JCO.ParameterList output	= function.getTableParameterList();
			JCO.Table	table			= output.getTable("QDESTLIST");
			for(int i=0;i<table.getNumRows();i++){
				table.setRow(i);
				// Rows whose MANDT is "*" are skipped; a second row for the same client replaces
				// the first because the key repeats.
				if(!(table.getString("MANDT").equalsIgnoreCase("*"))){
					HashMap rowMap				= new HashMap();
					rowMap.put("CLIENT",table.getValue("MANDT"));
					rowMap.put("STATE",table.getValue("WKSTATE"));
					long date =SAPUtil.calculateDate(table.getTime("DATUM"), table.getTime("UZEIT"));
					rowMap.put("DATE",date);
					rowMap.put("GROUPINFO",table.getValue("GROUPDEST"));
					rowMap.put("HOST",table.getValue("HOSTID"));
					resultTable.put("SAP_QOUT_SCHEDULAR_"+table.getValue("MANDT"), rowMap);
				}
			}
		}
		catch(Exception e){
			StartUtil.printStr("SAP Datacollection : Error while collecting Queue Inbound data for host: "+connectionProps.getProperty("host")+" with system number : "+connectionProps.getProperty("systemnumber"));
			e.printStackTrace();
		}
		return resultTable;
	}
	
	/**
	 * This method is used to get the first LUW of each outbound queue
	 * 
	 * @return Map containing outbound queue records
	 */
	public HashMap<String,HashMap> getQoutData() throws Exception{
		// Lists outbound queues with TRFC_QOUT_GET_DISTINCT_QUEUES, then calls
		// TRFC_QOUT_GET_FIRST_LUW for each and records its state, first-LUW date and error
		// message. Keys join client, queue and destination; client 100, queue Q1, destination D1
		// give "100_Q1_D1". Returns null when either function is missing.
		HashMap<String,HashMap> resultTable	= new HashMap<String,HashMap>();
		try{	
			JCO.Function function		= createFunction("TRFC_QOUT_GET_DISTINCT_QUEUES");
			if(function == null){
				StartUtil.printStr("SAP DataCollection : TRFC_QOUT_GET_DISTINCT_QUEUES function not found in SAP server " +connectionProps.getProperty("host")+" with system number : "+connectionProps.getProperty("systemnumber"));				
				return null;
			}
			JCO.ParameterList input		= function.getImportParameterList();
			// "*" for queue, destination and client asks for every queue rather than one.
			input.setValue("*", "QNAME");
			input.setValue("*","DEST");
			input.setValue("*","CLIENT");
			mConnection.execute(function);
			JCO.ParameterList output	= function.getTableParameterList();
			JCO.Table	table			= output.getTable("QVIEW");
			
			JCO.Function function2		= createFunction("TRFC_QOUT_GET_FIRST_LUW");
			if(function2 == null){
				StartUtil.printStr("SAP DataCollection : TRFC_QOUT_GET_FIRST_LUW function not found in SAP server " +connectionProps.getProperty("host")+" with system number : "+connectionProps.getProperty("systemnumber"));				
				return null;
			}
			for(int i=0;i<table.getNumRows();i++){
				table.setRow(i);
				JCO.ParameterList input2= function2.getImportParameterList();
				input2.setValue(table.getString("MANDT"),"CLIENT");
				input2.setValue(table.getString("QNAME"),"QNAME");
				input2.setValue(table.getString("DEST"),"DEST");
				mConnection.execute(function2);
				JCO.ParameterList output2	= function2.getExportParameterList();
				HashMap rowMap				= new HashMap();
				rowMap.put("CLIENT",table.getString("MANDT"));
				rowMap.put("QNAME",table.getString("QNAME"));
				rowMap.put("DEST",table.getString("DEST"));
				rowMap.put("STATE",output2.getString("QSTATE"));
				long date =SAPUtil.calculateDate(output2.getTime("FDATE"), output2.getTime("FTIME"));
				rowMap.put("DATE",date);
				rowMap.put("MSG",output2.getString("ERRMESS"));
				resultTable.put(table.getString("MANDT")+"_"+table.getString("QNAME")+"_"+table.getString("DEST"), rowMap);
				// The one function2 object serves every queue, so its import and export lists are
				// cleared after each row to keep values from carrying into the next call.
				input2.clear();
				output2.clear();
			}
		}
		catch(Exception e){
			StartUtil.printStr("SAP Datacollection : Error while collecting Queue Inbound data for host: "+connectionProps.getProperty("host")+" with system number : "+connectionProps.getProperty("systemnumber"));
			e.printStackTrace();
		}
		return resultTable;
	}
	
	
	/**
	 * This method is used to get the data of qinscheduler
	 * 
	 * @return Map containing qinscheduler records
	 */
	public HashMap<String,HashMap> getQinScheduler() throws Exception{
		// Inbound counterpart of getQoutScheduler: reads QIWK_GET_ALL_SCHEDULERS, skips "*"
		// clients, and keys each row "SAP_QIN_SCHEDULAR_" plus the client.
		HashMap<String,HashMap> resultTable	= new HashMap<String,HashMap>();
		try{	
			JCO.Function function		= createFunction("QIWK_GET_ALL_SCHEDULERS");
			if(function == null){
				StartUtil.printStr("SAP DataCollection : QIWK_GET_ALL_SCHEDULERS function not found in SAP server " +connectionProps.getProperty("host")+" with system number : "+connectionProps.getProperty("systemnumber"));				
				return null;
			}
			mConnection.execute(function);
			JCO.ParameterList output	= function.getTableParameterList();
			JCO.Table	table			= output.getTable("QIWKLIST");
			for(int i=0;i<table.getNumRows();i++){
				table.setRow(i);
				if(!(table.getString("MANDT").equalsIgnoreCase("*"))){
					HashMap rowMap				= new HashMap();
					rowMap.put("CLIENT",table.getValue("MANDT"));
					rowMap.put("STATE",table.getValue("WKSTATE"));
					long date =SAPUtil.calculateDate(table.getTime("DATUM"), table.getTime("UZEIT"));
					rowMap.put("DATE",date);
					rowMap.put("GROUPINFO",table.getValue("GROUPDEST"));
					rowMap.put("HOST",table.getValue("HOSTID"));
					resultTable.put("SAP_QIN_SCHEDULAR_"+table.getValue("MANDT"), rowMap);
				}
			}
		}
		catch(Exception e){
			StartUtil.printStr("SAP Datacollection : Error while collecting Queue Inbound data for host: "+connectionProps.getProperty("host")+" with system number : "+connectionProps.getProperty("systemnumber"));
			e.printStackTrace();
		}
		return resultTable;
	}
	
	/**
	 * This method is used to get the first LUW of each inbound queue
	 * 
	 * @return Map containing inbound queue records
	 */
	public HashMap<String,HashMap> getQinData() throws Exception{
		// Inbound counterpart of getQoutData without destinations: keys join client and queue, and
		// DATE and TIME are kept as separate strings from FDATE and FTIME. Returns null when
		// either function is missing.
		HashMap<String,HashMap> resultTable	= new HashMap<String,HashMap>();
		try{	
			JCO.Function function		= createFunction("TRFC_QIN_GET_DISTINCT_QUEUES");
			if(function == null){
				StartUtil.printStr("SAP DataCollection : TRFC_QIN_GET_DISTINCT_QUEUES function not found in SAP server " +connectionProps.getProperty("host")+" with system number : "+connectionProps.getProperty("systemnumber"));				
				return null;
			}
			JCO.ParameterList input		= function.getImportParameterList();
			input.setValue("*", "QNAME");
			input.setValue("*","CLIENT");
			mConnection.execute(function);
			JCO.ParameterList output	= function.getTableParameterList();
			JCO.Table	table			= output.getTable("QVIEW");
			
			JCO.Function function2		= createFunction("TRFC_QIN_GET_FIRST_LUW");
			if(function2 == null){
				StartUtil.printStr("SAP DataCollection : TRFC_QIN_GET_FIRST_LUW function not found in SAP server " +connectionProps.getProperty("host")+" with system number : "+connectionProps.getProperty("systemnumber"));				
				return null;
			}
			for(int i=0;i<table.getNumRows();i++){
				table.setRow(i);
				JCO.ParameterList input2= function2.getImportParameterList();
				input2.setValue(table.getString("MANDT"),"CLIENT");
				input2.setValue(table.getString("QNAME"),"QNAME");
				mConnection.execute(function2);
				JCO.ParameterList output2	= function2.getExportParameterList();
				HashMap rowMap				= new HashMap();
				rowMap.put("CLIENT",table.getString("MANDT"));
				rowMap.put("QNAME",table.getString("QNAME"));
				rowMap.put("STATE",output2.getString("QSTATE"));
				String date=(output2.getString("FDATE"));
				try
				{
					// An FDATE made only of digits is kept as is; anything else is parsed as
					// yyyy-MM-dd and replaced by the epoch milliseconds of that day's local
					// midnight. A value that does not parse is logged and stored unchanged.
					if(date != null && !date.matches("\\d+") )
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						long date1 = sdf.parse(date).getTime();
						date = String.valueOf(date1);
					}
				}
				catch(Exception e)
				{
					StartUtil.printStr("SAP DataCollection : Date format received : "+date+". Error message : "+e.getMessage());
					e.printStackTrace();
				}
				rowMap.put("DATE",date);
				rowMap.put("TIME",output2.getString("FTIME"));
				rowMap.put("MSG",output2.getString("ERRMESS"));
				resultTable.put(table.getString("MANDT")+"_"+table.getString("QNAME"), rowMap);
				// Clearing both lists keeps one queue's values from carrying into the next execute
				// of the shared function2.
				input2.clear();
				output2.clear();
			}
		}
		catch(Exception e){
			StartUtil.printStr("SAP Datacollection : Error while collecting Queue Inbound data for host: "+connectionProps.getProperty("host")+" with system number : "+connectionProps.getProperty("systemnumber"));
			e.printStackTrace();
		}
		return resultTable;
	}
	
	/*
	 * 
	 * Method to get the data from SAP table(s)
	 * 
	 * @param tableName the valid SAP Table name, fieldList field details of the table, condition
	 * @return List<HashMap<FIELDNAME,value> >
	 */
	public List<HashMap> getTableData(String tablename,List fieldList, String condition) throws Exception{
		// Reads rows of any table with RFC_READ_TABLE: FIELDS names the wanted columns, one
		// OPTIONS row carries condition as the WHERE text, and each DATA row becomes a map of
		// FIELDNAME to trimmed value. Returns null only when the function is missing; other
		// exceptions are logged and the rows read so far returned.
		List resultTable			= new ArrayList();
		try{
			JCO.Function function		= createFunction("RFC_READ_TABLE");
			if(function == null){
				StartUtil.printStr("SAP DataCollection : TRFC_QIN_GET_DISTINCT_QUEUES function not found in SAP server " +connectionProps.getProperty("host")+" with system number : "+connectionProps.getProperty("systemnumber"));				
				return null;
			}
			JCO.ParameterList input		= function.getImportParameterList();
			input.setValue(tablename, "QUERY_TABLE");
			input.setValue(",", "DELIMITER");
			JCO.ParameterList inputtab	= function.getTableParameterList();
			JCO.Table	table			= inputtab.getTable("FIELDS");
			for(int i=0;i<fieldList.size();i++){
				table.appendRow();
				table.setValue(fieldList.get(i),"FIELDNAME");
			}
			JCO.Table	conditiontab = inputtab.getTable("OPTIONS");
	         conditiontab.appendRow();
	         // Only one OPTIONS row is appended, so the whole condition goes into a single TEXT
	         // field.
	         conditiontab.setValue(condition,"TEXT");
			mConnection.execute(function);
			JCO.ParameterList output	= function.getTableParameterList();
			JCO.Table	tab1			= output.getTable("DATA");
			// FIELDS is read again after execute because the call fills in each field's OFFSET and
			// LENGTH.
			JCO.Table	tab2			= output.getTable("FIELDS");
			for(int i=0;i<tab1.getNumRows();i++){
				tab1.setRow(i);
				// Each DATA row is one string with fields joined by the "," delimiter set above.
				// Each field is cut out by the OFFSET and LENGTH returned in FIELDS, so a comma
				// inside a value stays in that value. A row shorter than a field's end gives the
				// part that is present, or an empty value.
				String line			= tab1.getString(0);
				HashMap rowMap			= new HashMap();
				for(int j=0;j<tab2.getNumRows();j++){
					tab2.setRow(j);
					// Values are matched to names by the FIELDS row's position in the line.
					// Trimming removes the padding around each value.
					int start = Math.min(tab2.getInt("OFFSET"), line.length());
					int end = Math.min(tab2.getInt("OFFSET") + tab2.getInt("LENGTH"), line.length());
					rowMap.put(tab2.getString("FIELDNAME"), line.substring(start, end).trim());
				}
				resultTable.add(rowMap);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			StartUtil.printStr("SAPDatacollector : Problem while collecting data from SAP Table : "+ tablename + " from server:"+connectionProps.getProperty("host")+ " system number: "+connectionProps.getProperty("systemnumber"));
		}
		return resultTable;
	}
	
	/*
	 * This function creates a JCO.Function based on the function name specified
	 * @param name - The Function Name
	 * @return - JCO.Function
	 */
	public JCO.Function createFunction(String name) throws Exception	
	{
		try{
			// Looks up the template by upper-cased name, so "rfc_read_table" finds RFC_READ_TABLE.
			// Returns null when the repository has no such template; any exception, including a
			// repository not yet created by connect(), is replaced by a generic Exception that
			// carries no cause.
			IFunctionTemplate	ft	=	mRepository.getFunctionTemplate(name.toUpperCase());
			if(ft == null)
			{
				return null;
			}
			return ft.getFunction();
		}
		catch(Exception ex)
		{
			throw new Exception("Problem retrieving JCO.Function object.");
		}
	}
	

	
	
	/**
	 * Copies the seven key fields of the table's current row into a TID structure, so callers must
	 * position monlist with setRow first.
	 */
	private void formTID(JCO.Table monlist,JCO.Structure tid)
	{
		tid.setValue(monlist.getString("MTSYSID"), "MTSYSID");
		tid.setValue(monlist.getString("MTMCNAME"), "MTMCNAME");
		tid.setValue(monlist.getString("MTNUMRANGE"), "MTNUMRANGE");
		tid.setValue(monlist.getString("MTUID"), "MTUID");
		tid.setValue(monlist.getString("MTCLASS"), "MTCLASS");
		tid.setValue(monlist.getString("MTINDEX"), "MTINDEX");
		tid.setValue(monlist.getString("EXTINDEX"), "EXTINDEX");	
	}
	
	/**
	 * Same copy, written into the current row of a table parameter; getCustomPerfValue uses it on
	 * PERF_NODES right after appendRow.
	 */
	private void formTID(JCO.Table monlist,JCO.Table tid)
	{
		tid.setValue(monlist.getString("MTSYSID"), "MTSYSID");
		tid.setValue(monlist.getString("MTMCNAME"), "MTMCNAME");
		tid.setValue(monlist.getString("MTNUMRANGE"), "MTNUMRANGE");
		tid.setValue(monlist.getString("MTUID"), "MTUID");
		tid.setValue(monlist.getString("MTCLASS"), "MTCLASS");
		tid.setValue(monlist.getString("MTINDEX"), "MTINDEX");
		tid.setValue(monlist.getString("EXTINDEX"), "EXTINDEX");	
	}
	
	/**
	 * Copies the alert key of the current ALERTS row into an AID structure, passing ALERTDATE and
	 * ALERTTIME as Date values.
	 */
	private void formAID(JCO.Table monlist,JCO.Structure aid)
	{
		aid.setValue(monlist.getString("ALSYSID"), "ALSYSID");
		aid.setValue(monlist.getString("MSEGNAME"), "MSEGNAME");
		aid.setValue(monlist.getString("ALUNIQNUM"), "ALUNIQNUM");
		aid.setValue(monlist.getString("ALINDEX"), "ALINDEX");
		aid.setValue(monlist.getDate("ALERTDATE"), "ALERTDATE");
		aid.setValue(monlist.getDate("ALERTTIME"), "ALERTTIME");
		aid.setValue(monlist.getString("DUMMYALIGN"), "DUMMYALIGN");
	}
	
	
	/*
	 * Utility method to print values in the records available in the JCO Structure
	 */
	
	private void printFields(JCO.Record s)
	{
		StartUtil.printStr("Fields in " + s.getName()); 

		int len=s.getFieldCount();
		for(int j=0;j<len;j++){       
			String name = s.getName(j); 
			Object value = s.getValue(s.getName(j)); 
			String classname	=	(value!=null)?value.getClass().getName():"";
			StartUtil.printStr(name + " : " + value  +" : "+ classname);
			}	
  	}

	/**
	 * Disconnects the client; callers here log off XAL and XBP first, since those calls run over
	 * this connection.
	 */
	public void close()
	{
		mConnection.disconnect();
	}
	

	/**
	 * Command-line check: builds properties from the arguments, gets a handler from
	 * SAPUtil.getCCMSQueryHandler, connects, logs on to XAL and XBP, and prints samples from
	 * several CCMS monitors, alerts, a status and the queue readers. Each sample has its own try
	 * so one failure does not stop the rest, and the total elapsed time is printed at the end.
	 */
	public static void main(String args[]) throws Exception
	{
		// Five arguments are required; a sixth becomes the language, and a seventh, taken only
		// when exactly seven are given, becomes routerString.
		if(args.length < 5)
		{
			StartUtil.printStr("Usage : SAPDebug.bat <host> <system number> <client> <username> <password> <language>");
			StartUtil.printStr("Optional Arguments : language");
			return;
		}
		
		Properties	p	= new Properties();
		p.setProperty("host", args[0]);
		p.setProperty("systemnumber", args[1]);
		p.setProperty("client", args[2]);
		p.setProperty("username", args[3]);
		p.setProperty("password", args[4]);
		if(args.length >= 6){
			p.setProperty("language", args[5]);
		}
		else{
			// An empty language is passed on when none is given.
			p.setProperty("language", "");
		}
		if(args.length == 7){
			p.setProperty("routerString", args[6]);
		}
		
		long start =System.currentTimeMillis();
		CCMSQueryHandlerInf handler	= null;
		handler	= SAPUtil.getCCMSQueryHandler(p);
		boolean loggedin	=	false; 
		boolean loginxbp    =   false;
		try{
		handler.connect();
		loggedin = handler.logon();
		loginxbp		=	handler.logonXBP();
		}catch(Exception e){
			// Only the two codes compared here print a message; for any other value main returns
			// without one.
			int error = handler.getError();
			if(error==CCMSQueryHandler.COMMUNICATION_ERROR){
				StartUtil.printStr("\nUnable to establish connection with the SAP system. Check if SAP is running in the specified host.");
			}else if(error==CCMSQueryHandler.LOGON_FAILURE){
				StartUtil.printStr("\nUnable to establish connection with the SAP system. Check if the User Name and Password is correct.");
			}
			return;
		}
		try{
		// Data is read only when both logons returned true; otherwise the finally block just
		// closes the handler.
		if((loggedin)&&(loginxbp))
		{
			try{
				String [] bginfo= {"SystemWideQueueLength","SystemWideFreeBPWP","Utilisation","NumberOfWpBTC","ErrorsInWpBTC", "ErrorFreqInWpBTC","EndedWpBTC","ServerSpecificQueueLength"};
				HashMap bgmap	= handler.getPerfValue("SAP CCMS Monitor Templates","Background Processing",bginfo);
				SAPUtil.printMap("Background Data ", bgmap);	
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				String [] buffinfo= {"DirectoryUsed","SpaceUsed","HitRatio","Swap"};
				HashMap buffMap	= handler.getPerfValue("SAP CCMS Monitor Templates","Buffers",buffinfo);
				SAPUtil.printMap("Buffer Data", buffMap);
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				String [] dinfo= {"FrontEndNetTime"};
				HashMap dmap	= handler.getPerfValue("SAP CCMS Monitor Templates","Dialog Overview",dinfo);
				dinfo= new String[]{"FrontendResponseTime","ResponseTime","QueueTime","Load+GenTime","DBRequestTime","UsersLoggedIn"};
				HashMap dmap1	= handler.getPerfValue("SAP CCMS Monitor Templates","Dialog per Application Server",dinfo);
			
				// For each host key in dmap, the "Dialog" map from dmap1 is copied into dmap's; a
				// host missing from dmap1 throws a NullPointerException, caught below.
				Iterator i = dmap.keySet().iterator();
				while(i.hasNext()){
					String host = (String)i.next();
					((HashMap)((HashMap)dmap.get(host)).get("Dialog")).putAll(((HashMap)((HashMap)dmap1.get(host)).get("Dialog")));
				}
				SAPUtil.printMap("Dialog Overview Data", dmap1);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try{
			String [] einfo= {"Enqueue Requests","Enqueue Request Rejects","Enqueue Request Errors","Dequeue Requests","Dequeue Request Errors","DequeueAll Requests","CleanUp Requests","Backup Requests","Reporting Requests","Owner Names Actual Utilisation","Granule Arguments Actual Utilisation","Granule Entries Actual Utilisation","Update Queue Actual","Recent Lock Time (per minute)","Recent Lock Wait Time (per minute)","Recent Server Time (per minute)","EnqueueFreq"};
			HashMap enqMap	= handler.getPerfValue("SAP CCMS Monitor Templates","Enqueue",einfo);
			SAPUtil.printMap("Enqueue Data", enqMap);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try{
				String [] osinfo= {"R3RollUsed","EsAct","HeapAct","CPU_Utilization","Page_In","Page_Out"};
				HashMap osMap	= handler.getPerfValue("SAP CCMS Monitor Templates","Performance Overview",osinfo);
				osinfo= new String[]{"Freespace","Percentage_Used"};
				HashMap osMap1	= handler.getPerfValue("SAP CCMS Monitor Templates","Operating System",osinfo);
				SAPUtil.printMap("OS Data", osMap);
				SAPUtil.printMap("OS Data 1 ", osMap1);
			}catch(Exception e)
			{
				e.printStackTrace();
			}

			try{
				String [] spoolinfo= {"Utilisation","NumberOfWpSPO","ErrorsInWpSPO","ErrorFreqInWpSPO","EndedWpSPO","QueueLength","ServiceQueue","ServiceQueuePriv","ServiceQueuePages","DeviceCacheUsed","DeviceCacheFixed","HostspoolListUsed"};
				HashMap spoolMap	= handler.getPerfValue("SAP CCMS Monitor Templates","Spool System",spoolinfo);
				SAPUtil.printMap("Spool Data", spoolMap);
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				String [] sysloginfo= {"SyslogFreq"};
				HashMap syslogMap	= handler.getPerfValue("SAP CCMS Monitor Templates","Syslog",sysloginfo);
				SAPUtil.printMap("Syslog Data ", syslogMap);
				}catch(Exception e){
					e.printStackTrace();
				}

			try{
				String [] alertinfo= {"Shortdumps","AbortedJobs","AbapErrorInUpdate","BasisSystem","Database","CCMS","Background","Communication","Spool","Security","TransportSystem","BatchInput","Applications","Customer","Miscellaneous"};
				ArrayList alerts = handler.getAlerts("SAP CCMS Monitor Templates","Entire System",alertinfo);
				StartUtil.printStr("Alert Count = "+alerts.size());
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			String[] oscolstatus			= new String[]{"State"};
			try {		 
				HashMap status = handler.getStatus("SAP CCMS Monitor Templates", "Operating System",oscolstatus);
				SAPUtil.printMap("OS COLLECTOR STATUS ", status);

				 }catch(Exception e){
					 e.printStackTrace();
				 }
			
			try{
				HashMap qoutschdr = handler.getQoutScheduler();
				SAPUtil.printMap("Qout Scheduler : ", qoutschdr);
			}catch(Exception e){
				e.printStackTrace();	
			}
			try{
				HashMap qinschdr = handler.getQinScheduler();
				SAPUtil.printMap("Qin Scheduler : ", qinschdr);
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				HashMap qoutdata = handler.getQoutData();
				SAPUtil.printMap("Qout data : ", qoutdata);
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try{
				HashMap QinData = handler.getQinData();
				SAPUtil.printMap("Qin data : ", QinData);
				
			}catch(Exception e){
				e.printStackTrace();
			}
			// XAL is logged off before XBP here, the reverse of the logon order.
			handler.logoff();
			handler.logoffXBP();
		}
		}finally{
			handler.close();
		}
				
		long end=System.currentTimeMillis();
		StartUtil.printStr("Total time for data collection "+(end-start));
	}

	@Override
	public HashMap<String, HashMap> getProcessChainsData(String condition,
			int rowcount) throws Exception {
		return new HashMap<String, HashMap>();
	}
	
}
