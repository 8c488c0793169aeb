/*
 * Polls one monitored JVM over JMX per call and writes what it reads into configuration details,
 * threshold checks and per-poll tables. getCollectedData skips resources under maintenance or
 * unmanaged, then connects through getMBeanServerConnection, which times the connect and marks the
 * resource down when it fails. It runs populateOSInfo on a resource's first poll by this instance
 * or after its uptime goes backwards, and, unless the poll is limited, populateVMInfo,
 * populateThreadInfo and populateMemoryInfo. The memory pass hands per-collector before- and
 * after-GC figures to insertGCInfo, which creates child collector resources and turns cumulative
 * counters into per-minute rates from the previous poll's rows read by getOldData. Apart from the
 * alreadycollected list, state lives in locals and in database rows tied together by the poll's
 * single collection time, and availability, health and root-cause analysis come last.
 */
package com.adventnet.appmanager.server.jdk15.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.calvodex.eum.glassfish.datacollection.JMXUtil;

import java.io.IOException;
import java.rmi.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;
import javax.management.remote.JMXConnector;
import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.ServiceUnavailableException;

/**
 * This class performs the data collection for JDK1.5 application. This class
 * connects to the JMX agent of the monitored JVM and collects information from that.
 */
public class JDK15DataCollector implements ApplnDataCollectionInf {

	/**
	 * Resource ids for which populateOSInfo has stored configuration details during this
	 * instance's life, for every resource the instance polls. populateOSInfo appends
	 * Integer.valueOf(resid) after each store, and getCollectedData tests it with contains(resid),
	 * which autoboxes to an equal Integer. Nothing in this class removes entries. A restart
	 * detected by ispopulateOSInfo appends the same id a second time, which contains does not
	 * notice.
	 */
	private ArrayList alreadycollected = new ArrayList();

	/**
	 * Initializes the collector.
	 * 
	 * @param   additionalParam additional parameter
	 */
	public void initialize(String additionalParam) {
		// Only logs: the collector keeps no setup state, so additionalParam is ignored.
		print("Inside initialize");
	}

	/**
	 * This method collects the data and stores it in the database.
	 * 
	 * @param   obj object contains id,hostname , port and pollinterval
	 * @return  always null
	 */
	public ApplnData[] getCollectedData(CollectData obj){
		ResultSet rs = null;
		// Kept at -1 until the id is read, so the finally block below still has an id to report if
		// getresourceID throws.
		int resid = -1;
		// Set by the maintenance and unmanaged early returns; the finally block then removes the
		// resource's data-collection time entry instead of storing a duration for a poll that
		// collected nothing.
		boolean removeDcTimeCache = false;
		// Single timestamp for the whole poll. Every threshold, configuration detail and table row
		// the helpers write carries this value, and later polls depend on exact matches of it,
		// since getOldData looks up earlier rows by one exact collection time.
		long coltime = System.currentTimeMillis();
		// Category passed to Constants.updateErrors; every outcome of this method uses it, and
		// only error_message changes.
		String error_type = "information";
		// This poll's message: the collector instance serves every JDK1.5 monitor, so a field would
		// carry one monitor's failure over to the others' polls.
		String error_message = "am.datacollection.success";
		// The cast sits before the try, so a CollectData that is not a ResourceConfig throws
		// ClassCastException straight to the caller and none of the finally bookkeeping runs.
		ResourceConfig reqobj = (ResourceConfig) obj;
		try{
			resid = reqobj.getresourceID();
			print("Inside getCollectedData for ResourceID : "+resid+ ", Host : " +reqobj.getHostName()+", Port : "+reqobj.getApplnDiscPort());
			// The resource's dc-started flag. Any value other than 1 lets the VM, thread and
			// memory passes run; 1 limits the poll to connecting, response time, OS details and
			// availability.
			int configured = reqobj.getDcStarted();
			// A resource under maintenance is not polled at all: the null return skips the
			// connection and every threshold. The outer finally still stores the maintenance
			// message key and drops the timing cache entry, because removeDcTimeCache is set
			// before the return.
			if(DataCollectionControllerUtil.underMaintenance(resid,3600,System.currentTimeMillis())){
				removeDcTimeCache = true;
				error_message = "am.datacollection.maintenance";
                        	return null;
                      	}
                      	// The same skip for unmanaged resources, with its own message key; this
                      	// check takes the id as a String.
                      	if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resid))){
				removeDcTimeCache = true;
                      		error_message = "am.datacollection.unmanaged";
                        	return null;
                        }
			// When full collection is off, configured is forced to 1 whatever the flag said, so
			// only the light part of the poll runs. These two messages go to standard output, not
			// through print and AMLog.
			if(!DataCollectionControllerUtil.isFullDataCollection(""+resid)){
				configured = 1;
				System.out.println("Is Full Data Collection is false for "+ resid);
			}else{
				System.out.println("Is Full Data Collection is true for "+ resid);
			}
			HashMap comProps = new HashMap();
			// A null connector means getMBeanServerConnection has already recorded the resource as
			// down and put its message under "errorMessage". The matching else then returns before the availability
			// update. A non-null connector means comProps holds responseTime, which that update
			// unboxes.
			JMXConnector con = getMBeanServerConnection(reqobj,comProps,coltime);
			// Both conditions are needed: a null connector with no message leaves the success key
			// in place. The copied text is what the outer finally records as this poll's message.
			if(con == null && comProps.get("errorMessage") != null){
				error_message = (String)comProps.get("errorMessage");
			}
			MBeanServerConnection server = null;
			try{
				if(con!=null){
					try {
							// On IOException server stays null, and the check below returns before
							// availability, health and root-cause analysis are written for this
							// poll; the finally blocks still close the connector and store the
							// poll duration.
							server = con.getMBeanServerConnection();
					}catch (IOException e) {
						AMLog.fatal("Exception while getting the MBean server reference",e);
					}

			if(server != null){

				// OS details are read on the first poll of a resource by this instance or, for a
				// resource already listed, when ispopulateOSInfo finds the reported uptime below
				// the last stored one, as after a JVM restart. Because of the short-circuit, the
				// extra Uptime read and database query happen only for resources already in
				// alreadycollected.
				if(!alreadycollected.contains(resid) || ispopulateOSInfo(server,resid)){
					try{
						// populateOSInfo catches its own errors, so this handler only sees what
						// escapes them; either way the poll goes on, and the resource stays out of
						// alreadycollected unless the store finished.
						populateOSInfo(server,resid,coltime);
					}catch(Exception e){
						print("Error populating OS Information "+ e.getMessage());
						e.printStackTrace();
					}
				}
				String vendor = null,jvmtype=null;
				// Reads back what populateOSInfo stored: key 5090 holds VmVendor, and key 5089
				// holds VmName and VmVersion joined by a space. On a first poll these are the
				// values stored a moment ago.
				vendor = DBUtil.getConfigurationDetails(String.valueOf(resid), "5090");
				jvmtype = DBUtil.getConfigurationDetails(String.valueOf(resid), "5089");
				// For one pairing of VM-name marker and vendor text, vendor is replaced by the
				// literal on this line, so every later vendor substring test sees that literal:
				// populateVMInfo then skips its GC totals block, and populateMemoryInfo takes the
				// branches keyed on the literal's first word.
				if(jvmtype!=null && jvmtype.indexOf("Java HotSpot") != -1 && vendor!=null && vendor.contains("Oracle")){
					vendor = "Sun Microsystems Inc.";
				}
				// The metaspace flag, decided by JDK15Util from vendor and VM name, matters only
				// to populateMemoryInfo: it swaps the permanent-generation pool names for
				// metaspace pools when reading LastGcInfo and changes the non-heap sums in
				// insertGCInfo.
				boolean isMetaSpace = JDK15Util.GetIsMetaspaceAsBoolean(vendor,jvmtype);
				// The three passes run in sequence, each in its own try, so one failing leaves the
				// others running. They share no results, only server, resid and coltime;
				// populateVMInfo also takes comProps for the response time stored in its row.
				if(configured != 1){
					try{
						populateVMInfo(server,comProps,resid,coltime,reqobj.getPollInterval(),vendor);
					}catch(Exception e){
						print("Error populating VM Information "+ e.getMessage());
						e.printStackTrace();
					}
					try{
						populateThreadInfo(server,resid,coltime);
					}catch(Exception e){
						print("Error populating thread Information "+ e.getMessage());
						e.printStackTrace();
					}

					try {
						populateMemoryInfo(server, resid, coltime, reqobj.getPollInterval(), vendor,isMetaSpace);
					} catch (Exception e) {
						print("Error populating memory Information " + e.getMessage());
						e.printStackTrace();
					}
				}	
			}else{
				// Connector obtained but no server reference: returns without the availability,
				// health and RCA steps below.
				return null;
			}

			}else{
				// Connector missing: getMBeanServerConnection already wrote the down status, so
				// the poll ends here.
				return null;
			}
 			}catch(Exception exc)
				{
				// Errors escaping the passes are only logged; control continues past the finally
				// to the availability step, so a partly failed poll still reports the resource as
				// reachable.
				print("Exception thrown during datacollection " + exc.getMessage());
				exc.printStackTrace();
				}
				finally{
					try{
						// A new connector is opened for every poll and closed here, after the
						// passes and before the availability step, whether or not the passes
						// worked.
						if(con!=null){
						con.close();			
						}
						if(rs!=null){
							AMConnectionPool.closeStatement(rs);
						}
					}catch(IOException e){
						AMLog.debug("Exception closing JDK1.5 JMX Connector "+e.getMessage());
					}
				}

				// Availability value 1 marks the resource reachable; the returned severity goes
				// into the health row with the connect time. responseTime is present, because this
				// line is reached only with a non-null connector, which is when
				// getMBeanServerConnection stores it.
				int sev = new AMThresholdApplier().applyThreshold(resid,3600,1L,coltime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resid,1,sev,((Long)comProps.get("responseTime")).longValue(),coltime);
				// Only a returned severity of 5 replaces the resource's error text with the
				// success string; any other severity leaves the existing text.
				if(sev == 5){
					AMDataCollectionHandler.getInstance().updateError(resid,"JDK1.5 data collection successful");
				}
				// Root-cause analysis for attribute 3601 runs last, after the availability and
				// health rows for this coltime are written.
				new AMRCAnalyser().applyRCA(resid,3601,coltime);
				print("Data collection completed for ResourceID : "+ resid + ", Host : " +reqobj.getHostName()+", Port : "+reqobj.getApplnDiscPort()+" after "+(System.currentTimeMillis() - coltime)+" ms");

			// Always null: the collected data has already gone to the database, so the framework
			// gets nothing back.
			return null;

		}catch(Exception ex){
			// Anything thrown outside the inner try, such as by the maintenance or unmanaged
			// checks, lands here; the finally block still records the poll.
			ex.printStackTrace();
		}
		finally{
			try{
				// Stores this poll's message with a window from coltime to the next expected poll.
				// The interval is in seconds, so a 300-second interval gives coltime + 300000 ms.
				// The message is the success key unless a branch above replaced it.
				Constants.updateErrors(resid, error_type, error_message, coltime, coltime+reqobj.getPollInterval()*1000, -1,coltime );
				// Skipped polls drop their timing entry; every other outcome, failures included,
				// stores the milliseconds elapsed since coltime.
				if(removeDcTimeCache){
					AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resid);	
				}else{
					long dcTimeinMilliSecs = System.currentTimeMillis() - coltime;
					AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resid,dcTimeinMilliSecs);
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;

	}


	/**
	 * Returns true only when the newest stored UPTIME for the resource is greater than the uptime
	 * the JVM reports now. Example: stored 86400000 and reported 5000 give true, so OS details are
	 * read again. If the attribute cannot be read, no row exists (preupTime stays 0) or the query
	 * fails, the result is false.
	 */
	private boolean ispopulateOSInfo(MBeanServerConnection server , int resid ){
		boolean ispopulate = false;
		Map<String , Object> values = null;
		String[] attrs = {"Uptime"};
		values = getAttributesAsMap(server, JDK15Util.RT_ONAME, attrs);
		long upTime = - 1L ;
		long preupTime = 0 ;
		
		ResultSet rs = null;
		try{
						if(SecurityUtil.isValid(values)){
							if(values != null && values.size() > 0){
								// Uptime is in milliseconds since JVM start; a missing attribute
								// makes this unboxing throw, which the catch turns into false.
								upTime = ((Long)values.get("Uptime")).longValue();
								// DBQueryUtil.getTopNValues limits the newest-first query to one
								// row, so only the latest sample is compared.
								String query = "select UPTIME  from  AM_JDK15_VMINFO where RESOURCEID="+resid+" order by COLLECTIONTIME desc";
								String modifiedquery =  DBQueryUtil.getTopNValues(query,"1");
								rs = AMConnectionPool.executeQueryStmt(modifiedquery);
								if(rs.next()){
									preupTime = rs.getLong("UPTIME");
								}
								if(preupTime > upTime){
									ispopulate = true ;
								}
							}
						}
				} 
				catch (Exception e) {
					print("ispopulateOSInfo() :: Error while updating in database :: Error message - "+e.getMessage());
					e.printStackTrace();
					// The finally block runs before this return and closes the statement.
					return ispopulate;
					}
				finally{
					AMConnectionPool.closeStatement(rs);
				}
		
		return ispopulate ; 

	}

	/**
	 * This method collects the runtime and OS information and stores it
	 * as configuration details of the monitor.
	 * 
	 * @param  server
	 *         connection to the JMX agent
	 * @param  resid
	 *         resource id of this application
	 */
	private void populateOSInfo(MBeanServerConnection server,int resid,long coltime){
		try{
			// One getAttributes call on the runtime MBean fetches all eleven attributes; most of
			// them become configuration details under the numbered keys below.
			String[] attrs = { "VmName", "VmVendor", "VmVersion", "Uptime",
					"BootClassPath", "ClassPath", "LibraryPath", "Name",
					"InputArguments", "StartTime", "SystemProperties" };
			Map<String, Object> values = getAttributesAsMap(server, JDK15Util.RT_ONAME, attrs);
			// When the runtime attributes cannot be read, nothing is stored and resid is not added
			// to alreadycollected, so the next poll tries again. A missing Name or StartTime makes
			// the code below throw into the outer catch, with the same result.
			if(SecurityUtil.isValid(values)){
                String vmName = (String) values.get("VmName");
                String vmVendor = (String) values.get("VmVendor");
                String vmVersion = (String) values.get("VmVersion");
                String bootClassPath = (String) values.get("BootClassPath");
                String classPath = (String) values.get("ClassPath");
                String libraryPath = (String) values.get("LibraryPath");
                String name = (String) values.get("Name");
                String[] inputArguments = (String[]) values.get("InputArguments");
                long startTime = (Long) values.get("StartTime");
                TabularDataSupport tbspt = (TabularDataSupport) values.get("SystemProperties");

                String processid = null;
                // When Name contains '@', the text before the first '@' becomes processid and the
                // text after it replaces name: "4242@apphost" gives processid "4242" and name
                // "apphost". Without '@' the whole Name is stored and key 5103 is left out.
                if (name.indexOf('@') != -1) {
                        processid = name.substring(0, name.indexOf('@'));
                        name = name.substring(name.indexOf('@') + 1, name .length());
                }
                attrs = new String[] { "AvailableProcessors", "Name", "Arch", "Version" };
                // The OS and compilation MBean reads are not checked: if either fetch fails and
                // returns null, the following get throws into the outer catch and nothing is
                // stored.
                values = getAttributesAsMap(server, JDK15Util.OS_ONAME, attrs);

                int availableProcessors = (Integer) values
                                .get("AvailableProcessors");
                String osName = (String) values.get("Name");
                String arch = (String) values.get("Arch");
                String version = (String) values.get("Version");

                attrs = new String[] { "Name" };
                values = getAttributesAsMap(server, JDK15Util.COMP_ONAME, attrs);
                String jitName = (String) values.get("Name");

				HashMap confdetails  = new HashMap();
				ArrayList unknownargs = new ArrayList();
				// Configuration keys whose values are memory sizes; when a JVM argument maps to
				// one of these six keys, its value is rewritten to megabytes by changeformattoMB
				// before storing.
				ArrayList format = new ArrayList();
					format.add("5049"); format.add("5050"); format.add("5051");
					format.add("5052"); format.add("5059"); format.add("5105");

				
			      try{
			        String vmargs = null;
					String key = null; String val = null;
					String query = null;
                
					// Each JVM input argument is sorted one of three ways. An argument with '='
					// whose part before the first '=' is a key of DBUtil.type3Attributes is stored
					// under the mapped key; one with an unmapped key is only printed. An argument
					// without '=' is stored as "true" when it is a key of DBUtil.type4Attributes,
					// and otherwise goes to unknownargs for checkandinsertConfigurationDetails.
					for(int i=0;i<inputArguments.length;i++)
					{
						// Per-argument try: an argument that fails is logged and the rest are
						// still processed.
						try{
							vmargs = inputArguments[i];
							if(vmargs != null && vmargs.indexOf("=") !=-1){
								// Split at the first '=', so "-Dx=a=b" gives key "-Dx" and value
								// "a=b".
								int begin = vmargs.indexOf("=");
								key = vmargs.substring(0,begin);
								val = vmargs.substring(begin+1,vmargs.length());
								if(DBUtil.type3Attributes.containsKey(key)){
									if(format.contains(DBUtil.type3Attributes.get(key))){
										// Size values become megabytes, e.g. "2g" becomes "2048";
										// changeformattoMB returns null when it finds no unit
										// letter, and that null is what gets stored.
										val = changeformattoMB(val);
									}
									confdetails.put(DBUtil.type3Attributes.get(key),val);
								}
								else
									System.out.println("VM Args Entry missing for the Resource id:"+
									resid+" ------>"+key);

							}
							else
							{
							if(vmargs!= null && DBUtil.type4Attributes.containsKey(vmargs)){
								confdetails.put(DBUtil.type4Attributes.get(vmargs),"true");
							}
							else
							{
								System.out.println("Unknown VM Args for the Resource id:"+
								resid+" ===>"+vmargs);
								unknownargs.add(vmargs);
							}
							}
						}catch(Exception e){
							print("populateOSInfo : exception thrown while iterating inputargs for :" +resid +" --> "+e.getMessage());
							e.printStackTrace();
						}
					}
					// Key 5105 is one of the size keys; when no argument supplied it, "-1" is
					// stored, so the details carry the key whenever the argument loop finishes.
					if(!confdetails.containsKey("5105"))
						confdetails.put("5105","-1");

			    }
			    catch(Exception e){
					e.printStackTrace();
				}

				try{
						// SystemProperties is tabular data keyed by property name: a one-element
						// key array selects the java.home row, whose "value" item is the path. If
						// the property or table is missing, only this key is skipped.
						Object[] keyarr = new Object[1];
						keyarr[0] = "java.home";
						CompositeDataSupport cmspt = (CompositeDataSupport) tbspt.get(keyarr);
						String javaHome = (String)cmspt.get("value");
						confdetails.put("5104",javaHome);
				}
				catch(Exception e){
					print("populateOSInfo : exception thrown while geting java.home for :" +resid +" --> "+e.getMessage());
					e.printStackTrace();
				}

				// Keys 5089 and 5090 are the ones getCollectedData reads back on every poll to
				// choose vendor branches and the metaspace flag. Available processors and start
				// time are stored as boxed numbers, the rest as strings; an attribute the MBean
				// did not return is put in as null.
				confdetails.put("5089",vmName+" "+vmVersion);
				confdetails.put("5090",vmVendor);
				confdetails.put("5096",osName + " " + version);
				confdetails.put("5098",Integer.valueOf(availableProcessors));
				confdetails.put("5097",arch);
				confdetails.put("5091",name);
				confdetails.put("5092",classPath);
				confdetails.put("5093",libraryPath);
				confdetails.put("5094",bootClassPath);
				confdetails.put("5095",jitName);
				confdetails.put("5088",Long.valueOf(startTime));
				if(processid != null){
					confdetails.put("5103",processid);
				}

				try{
					// Physical memory and swap are converted from bytes to whole megabytes by
					// integer division, e.g. 17179869184 bytes becomes 16384. Keys 5101 and 5102
					// are added only when the read returned values, and a failure here leaves the
					// other details intact.
					attrs = new String[] { "TotalPhysicalMemorySize", "TotalSwapSpaceSize" };
					values = getAttributesAsMap(server, JDK15Util.OS_ONAME, attrs);
					long totalMemory = -1,totalswapspace = -1 ;
                    if(SecurityUtil.isValid(values) && values.size() > 0){
						totalMemory = (Long) values.get("TotalPhysicalMemorySize");	
                        totalMemory = totalMemory / (1024*1024);
                        totalswapspace = (Long) values.get("TotalSwapSpaceSize");
                        totalswapspace = totalswapspace / (1024*1024);
						confdetails.put("5101",Long.valueOf(totalMemory));
						confdetails.put("5102",Long.valueOf(totalswapspace));
                    }
				}catch(Exception e){
					print("populateOSInfo : exception thrown while getting memory details for :" +resid +" --> "+e.getMessage());
					e.printStackTrace();
				}

				// Exactly one insert happens either way: with unknown arguments,
				// checkandinsertConfigurationDetails adds its prefix matches to confdetails and
				// performs the insert itself.
				if(unknownargs.size() > 0){
					checkandinsertConfigurationDetails(DBUtil.type1Attributes,unknownargs,confdetails,resid,coltime);
				}
				else{
					NewMonitorUtil.insertConfigurationDetails(confdetails,resid,coltime,false);
				}

                                // Reached only after the insert call returned, so a resource whose
                                // details failed to store is tried again on the next poll.
                                alreadycollected.add(Integer.valueOf(resid));
			}
		}
		catch(Exception exception){
			print("populateOSInfo() :: Exception while populating OS info for Java Runtime monitor in Database :: Error message - "+exception.getMessage());
			exception.getMessage();
			
		}

	}


   /**
    * This method deals with the annotations of the VMArgs .
	* Ex: -Xmn 128M.
	*/

	public void checkandinsertConfigurationDetails(HashMap type1Attributes,ArrayList unknownargs,HashMap confdetails,int resid ,long coltime){
		// For each unknown argument, every entry of type1Attributes is tried: when the entry's key
		// occurs in the argument, the argument's text from position ukey.length() onward becomes
		// the value, stored under the entry's value. Example: key "-Xmn" and argument "-Xmn128M"
		// give "128M", rewritten to "128" when the mapped key is one of the size keys built below.
		// The insert covers these values plus everything populateOSInfo already put in
		// confdetails.
		String ukey = null;
		String uvalue = null;
		String key = null;
		ArrayList format = new ArrayList();
		// Size keys "5007" through "5013", seven in all, built as strings to match the map values
		// compared against them.
		for(int k=5007;k<5014;k++)
			format.add(""+k);
		for(int i=0;i<unknownargs.size();i++){
			Set set = type1Attributes.entrySet();
			Iterator it = set.iterator();
			while(it.hasNext()){
				Map.Entry me = (Map.Entry)it.next();
				ukey = (String) me.getKey();
				uvalue = (String) me.getValue();
				// The value is everything from position ukey.length() onward, as when the key is
				// the argument's prefix. Each non-matching entry prints its own message, so one
				// argument is reported once for every entry it does not match.
				if(((String)unknownargs.get(i)).indexOf(ukey,0)!=-1){
					key = ((String)unknownargs.get(i)).substring(ukey.length());
					// The size test looks the key up in the static DBUtil.type1Attributes, while
					// the stored key comes from the parameter; populateOSInfo passes that same
					// map.
					if(format.contains(DBUtil.type1Attributes.get(ukey)))
						key = changeformattoMB(key);	
						confdetails.put(type1Attributes.get(ukey),key);
				}
				else
					System.out.println("Args not present in AM_Attributes table :"+unknownargs.get(i));
			}
		}
				// One insert for the whole merged map, after every unknown argument has been
				// tried.
				NewMonitorUtil.insertConfigurationDetails(confdetails,resid,coltime,false);
	}

	/**
	 * Converts a JVM size value to a megabyte string by its first unit letter after lowercasing,
	 * the first test that matches winning: 'm' keeps the text before the first 'm' unparsed
	 * ("512M" gives "512"), 'g' multiplies by 1024 ("2g" gives "2048"), 'k' divides by 1024 with
	 * truncation ("524288k" gives "512", "512k" gives "0"), and 'b' divides by 1048576. With none
	 * of these letters, or digits that do not parse, the result is null; the parse error is
	 * printed.
	 */
	public String changeformattoMB(String val){
		String value = null;
		String vtemp = null;
		String valueinMB = null;
		int temp = 0;
		try{
			vtemp = val.toLowerCase();
			if(vtemp.contains("m") || vtemp.contains("mb")){
				valueinMB = vtemp.substring(0,vtemp.indexOf("m")) ;
			}			
			else if(vtemp.contains("g") || vtemp.contains("gb")){
				temp = (Integer.parseInt(vtemp.substring(0,vtemp.indexOf("g"))))*1024;
				valueinMB = Integer.toString(temp);
	
			}
			else if(vtemp.contains("k")){
				temp = (Integer.parseInt(vtemp.substring(0,vtemp.indexOf("k"))))/1024;
				valueinMB = Integer.toString(temp);
			}
			else if(vtemp.contains("b")){
				temp = ((Integer.parseInt(vtemp.substring(0,vtemp.indexOf("b"))))/1024)/1024;
				valueinMB = Integer.toString(temp);
			}
			
		}catch(Exception e){e.printStackTrace();}
		return valueinMB;
	}	

	/**
	 * This method processes the VM information that is obtained
	 * from the JMX agent and inserts into the database.
	 * DB Table: <code>AM_JDK15_VMINFO</code>
	 * 
	 * @param server   connection to the JMX agent
	 * @param comProps Map containing the properties of this data
	 *                 collection,especiallyresponseTime.
	 * @param resid    resource id of this application
	 * @param coltime  collectiontime that should be used while inserting data
	 *                 into the table
	 * @param poll     poll interval in secondes
	 */
private void populateVMInfo(MBeanServerConnection server,HashMap comProps,int resid,long coltime,int poll,String vendor){

	 try{
		// One threshold applier serves every metric of this pass, and all thresholds use the
		// poll's coltime.
		AMThresholdApplier ta = new AMThresholdApplier();
		String[] attrs = { "LoadedClassCount", "UnloadedClassCount" };
		Map<String, Object> values = getAttributesAsMap(server, JDK15Util.CL_ONAME, attrs);
                // A failed read gives 0 classes rather than -1, so the thresholds and the row
                // record zero in that case.
                int loadedclasses = SecurityUtil.isValid(values) && values.size()>0 ? ((Integer) values.get("LoadedClassCount")) : 0;
                long unloadedclasses = (SecurityUtil.isValid(values) && values.size()>0 ? ((Long) values.get("UnloadedClassCount")) : 0L);		      
		ta.applyThreshold(resid,3603,loadedclasses,coltime);
		ta.applyThreshold(resid,3604,unloadedclasses,coltime);

		// -1 means no compilation time: it is stored as is in the row, and the compile percentage
		// step below is skipped.
		long compTime = -1L;
		attrs = new String[] { "CompilationTimeMonitoringSupported" };
		values = getAttributesAsMap(server, JDK15Util.COMP_ONAME, attrs);
		if(SecurityUtil.isValid(values)){
			// Total compilation time is read only when the compiler MBean says it is supported; if
			// the flag itself is missing, this unboxing throws into the outer catch and no VM row
			// is written this poll.
			boolean iscomptimemonsupported = (Boolean) values.get("CompilationTimeMonitoringSupported");
	
			if(iscomptimemonsupported){
				attrs = new String[] { "TotalCompilationTime" };
				values = getAttributesAsMap(server, JDK15Util.COMP_ONAME, attrs);
				compTime = SecurityUtil.isValid(values) && values.size() >0 ? ((Long) values.get("TotalCompilationTime")) : -1;
			}
		}

		long totalGCTime = 0 ;
                long totalColleCount = 0 ;
		try{	
			attrs = new String[] { "CollectionTime", "CollectionCount" };
			// Queries every garbage collector MBean in domains starting with "java" and sums their
			// cumulative CollectionTime in milliseconds and CollectionCount since JVM start; a
			// collector whose read fails adds nothing.
			Set gcNames = server.queryNames(new ObjectName("java*:type=GarbageCollector,*"),null);
		    for(Iterator it = gcNames.iterator();it.hasNext();)
		    {
			  ObjectName oname = (ObjectName)it.next();
			  values = getAttributesAsMap(server, oname, attrs);
                          if(SecurityUtil.isValid(values) && values.size() > 0){
                                	totalGCTime = totalGCTime + (Long) values.get("CollectionTime");
					totalColleCount = totalColleCount + (Long)values.get("CollectionCount");
                          }
		    }

		}catch(Exception e){
                        e.printStackTrace();
                }

        /////////////////////////////// Store timewise Gc Collection info /////////
                if( (vendor.contains("IBM")) || (vendor.contains("BEA")) || (vendor.contains("Oracle"))){
                        // For the vendor substrings tested here, the GC totals row is written now,
                        // with per-minute rates against the previous totals row and a thread count
                        // of -1; for the substrings tested before populateMemoryInfo's
                        // per-collector pass, insertGCInfo fills the same table.
                        try{
                                long totgccoltime = 0;long totgccolcount = 0;
				long totthreadcount = -1;
                                Properties oldgcinfo = new Properties();
                                // getOldData's "TOTAL" entry is the AM_JDK15_GCINFO row at the
                                // resource's latest data time; without it the rates stay 0 and no
                                // rate thresholds are applied.
                                HashMap olddata = getOldData(resid);
                                oldgcinfo = (Properties)olddata.get("TOTAL");
                                if(oldgcinfo != null && oldgcinfo.size()> 0 ){
                                        // Per-minute rates from cumulative totals: with a
                                        // 300-second poll, a previous 1200 ms and a current 1800
                                        // ms give (1800 - 1200) / (300 / 60) = 120 ms per minute.
                                        totgccoltime = calculateRate(poll,Long.parseLong(oldgcinfo.getProperty("COLTIME")),totalGCTime);
                                        totgccolcount= calculateRate(poll,Long.parseLong(oldgcinfo.getProperty("COLCOUNT")),totalColleCount);
                                        ta.applyThreshold(resid,3656,totgccoltime,coltime);
                                        ta.applyThreshold(resid,3657,totgccolcount,coltime);
                                }

                                // Positional insert: the seven values must follow the table's
                                // column order.
                                String Query = "insert into AM_JDK15_GCINFO values("+
                                        resid+","+totalGCTime+","+totgccoltime+","+totalColleCount+","+totgccolcount+","+totthreadcount+","+coltime+")";

                                AMConnectionPool.executeUpdateStmt(Query);
                        }catch(Exception e){e.printStackTrace();}
                }

	  if(totalGCTime < 0){
          	//a negative total collection time is stored as -1
            totalGCTime = -1 ;
	  }

	attrs = new String[] { "Uptime"};
	values = getAttributesAsMap(server, JDK15Util.RT_ONAME, attrs);
    // Uptime in milliseconds, or -1 when it cannot be read; stored so that ispopulateOSInfo can
    // spot a restart on later polls.
    long upTime = SecurityUtil.isValid(values) && values.size() > 0 ?  (Long)values.get("Uptime") : -1;

	// The newest stored row supplies the previous cumulative GC and compile times, and the
	// increase since then becomes a percentage of the poll window. With no earlier row both
	// percentages stay 0.
	String query = "select GCTIME,COMPILETIME from AM_JDK15_VMINFO where resourceid="+resid+" order by collectiontime desc ";
	String modifiedquery = DBQueryUtil.getTopNValues(query,"1");
    ResultSet rs = null ; 
    long gctimepercentage = 0;
    long comptimepercentage = 0 ;
    try {
		rs = AMConnectionPool.executeQueryStmt(modifiedquery);
		long gctime ,compileTime ;
		long gctimeper = 0  ,comptimeper = 0 ;
		if(rs.next()){
			gctime = rs.getLong("GCTIME");
			compileTime = rs.getLong("COMPILETIME");
			if(compTime!=-1){
				// Example: compile time 12000 ms now and 9000 ms before over a 300-second poll
				// gives 3000 * 100 / 300000 = 1. Integer division drops fractions, so less than 1%
				// of the window reads 0. Only results from 0 to 99 are applied and stored;
				// anything else, such as a negative value after a restart, leaves 0.
				comptimeper = ((compTime-compileTime)*100)/(poll*1000);
				if((comptimeper >=0) && (comptimeper <100)) {
					ta.applyThreshold(resid,3606,comptimeper,coltime);
                    comptimepercentage = comptimeper;
                }
			}
			// The GC percentage is computed only for a positive total and applied only when the
			// total grew and the result is below 100; e.g. 15000 ms now and 12000 ms before over
			// 300 seconds gives 1. Otherwise 0 is stored.
			if(totalGCTime > 0){
				gctimeper = (((totalGCTime-gctime)*100)/(poll*1000));
				if((totalGCTime > gctime) && (gctimeper < 100)){
					ta.applyThreshold(resid,3605,gctimeper,coltime);
                    gctimepercentage = gctimeper;
                }
			}
		}

	} catch (Exception e) {
                AMLog.fatal("Exception querying previous gc and compile time data",e);
	}
        finally{
        	 AMConnectionPool.closeResultSet(rs);
        }

	long maxFileDesCount = -1 ;
	long openFileDesCount = -1 ;

	// File descriptor counts stay -1 when the OS MBean does not return them; only the open count
	// gets a threshold.
	attrs = new String[] { "MaxFileDescriptorCount", "OpenFileDescriptorCount" };
	values = getAttributesAsMap(server, JDK15Util.OS_ONAME, attrs);
	if(SecurityUtil.isValid(values) && values.size() > 0){
		maxFileDesCount = (Long) values.get("MaxFileDescriptorCount");
		openFileDesCount = (Long)values.get("OpenFileDescriptorCount");
		ta.applyThreshold(resid,3607,openFileDesCount,coltime);
	}	  

	// Connect time measured by getMBeanServerConnection and passed in through comProps.
	long respTime = (Long)comProps.get("responseTime");
	 // This row is what the next poll reads back: GCTIME and COMPILETIME for the percentage step
	 // above, and UPTIME for ispopulateOSInfo's restart check.
	 query = "insert into AM_JDK15_VMINFO (RESOURCEID,RESPONSETIME,CLASSESLOADED,CLASSESUNLOADED,GCTIME,COMPILETIME,MAXFILEDESCRIPTOR,OPENFILEDESCRIPTOR,COLLECTIONTIME,UPTIME,GCTIMEPER,COMPILETIMEPER) values (" +
	 resid + "," +
	 respTime + "," +
	 loadedclasses + "," +
	 unloadedclasses + "," +
	 totalGCTime + "," +
	 compTime + "," +
	 maxFileDesCount + "," +
	 openFileDesCount + "," +
	 coltime + "," +
	 upTime + ","+
     gctimepercentage + ","+
     comptimepercentage + ")";

	try{
		print("Updating VMINFO "+query);
		// Only SQLException is caught around this insert; other errors reach the outer catch.
		AMConnectionPool.executeUpdateStmt(query);
	}
	catch(SQLException e){
		print("Exception while inserting vmdata "+e);
	}
	  
 }catch(Exception exception){
                print("populateVMInfo() :: Exception while populating VM info for Java Runtime monitor in Database :: Resource ID - "+resid+" :: Error nessage - "+exception.getMessage());
		exception.printStackTrace();
 }
}

	/**
	 * This method processes the Thread related information and inserts
	 * into the Database table <code>AM_JDK15_THREADINFO</code>
	 * 
	 * @param server  connection to the JMX agent
	 * @param resid   resource id of this application
	 * @param colTime collection time that should be used while inserting data
	 *                into the table
	 */
	private void populateThreadInfo(MBeanServerConnection server,int resid,long colTime){
		try{
			AMThresholdApplier ta = new AMThresholdApplier();
			String[] attrs = { "AllThreadIds", "ThreadCount",
					"DaemonThreadCount", "PeakThreadCount",
					"TotalStartedThreadCount" };
			// All five thread attributes come from one getAttributes call; if the read comes back
			// empty or invalid, no thread thresholds or row are written this poll.
			Map<String, Object> values = getAttributesAsMap(server, JDK15Util.THREAD_ONAME, attrs);

                        if(SecurityUtil.isValid(values) && values.size() > 0){

                                // A missing count makes its unboxing throw into the outer catch
                                // before any thread threshold is applied.
                                long[] threads =  (long[]) (values.get("AllThreadIds"));
                                int threadCount = (Integer) values.get("ThreadCount");
                                int daemonThreadCount = (Integer) values.get("DaemonThreadCount");
                                int peakthreads = (Integer) values.get("PeakThreadCount");
				long totalstarted = (Long)values.get("TotalStartedThreadCount");

				ta.applyThreshold(resid,3620,threadCount,colTime);
                                ta.applyThreshold(resid,3621,daemonThreadCount,colTime);

				int running =0,blocked=0,waiting=0,timedwaiting=0;

                		try{
					// Invokes the ThreadMXBean getThreadInfo(long[]) operation by name; the
					// signature string is long[].class.getName(), which is "[J". Each returned
					// CompositeData carries its state name under threadState.
					CompositeData[] threadinfos = (CompositeData[]) server.invoke(JDK15Util.THREAD_ONAME, "getThreadInfo", 			
								new Object[]{threads}, new String[]{long[].class.getName()});

					int len = threadinfos.length;
					// Only four states are counted; threads in NEW or TERMINATED fall into no
					// counter. If anything in this block throws, the counts reached so far are
					// still used.
					for(int i=0;i<len;i++){
						CompositeData threadinfo = threadinfos[i];
						String state = (String)threadinfo.get("threadState");
						if(state.equals("RUNNABLE"))
							running++;
						else if(state.equals("BLOCKED"))
							blocked++;
						else if(state.equals("WAITING"))
							waiting++;
						else if(state.equals("TIMED_WAITING"))
							timedwaiting++;
					}
			
				 }catch(Exception e){
				         print("Exception getting thread info "+e);
				 }

				ta.applyThreshold(resid,3622,running,colTime);
				ta.applyThreshold(resid,3623,blocked,colTime);
				ta.applyThreshold(resid,3624,waiting,colTime);
				ta.applyThreshold(resid,3625,timedwaiting,colTime);

				ta.applyThreshold(resid,3667,peakthreads,colTime);
				ta.applyThreshold(resid,3666,totalstarted,colTime);
                                
                int deadcount = 0;
                                try{
                                        // findMonitorDeadlockedThreads returns null when no thread
                                        // is deadlocked on object monitors, which is read as 0. A
                                        // failed call leaves 0 in the row and skips the threshold.
                                        long[] deadlocked = (long[])server.invoke(JDK15Util.THREAD_ONAME, "findMonitorDeadlockedThreads", new Object[]{}, new String[]{});
                                        if (deadlocked != null) {
                                                deadcount = deadlocked.length;
                                        }
                                        ta.applyThreshold(resid,3635,deadcount,colTime);
                                }catch(Exception e){
                                        print("Exception while obtaing deadlocked thread count "+e);
                                }

				// DEADLOCKED stores the count from just above; the other values come from the
				// attribute read and the state tally.
				String query = "insert into AM_JDK15_THREADINFO (RESOURCEID,LIVE,DAEMON,RUNNABLE,BLOCKED,WAITING,TIMED_WAITING,PEAKTHREADS,TOTALSTARTED,DEADLOCKED,COLLECTIONTIME) values (" +
								resid + "," +
								threadCount + "," +
								daemonThreadCount + "," +
								running + "," +
								blocked + "," +
								waiting + "," +
								timedwaiting + "," +
								peakthreads + "," +
								totalstarted + "," +
								deadcount + "," +
								colTime + ")" ;

 				try{
                                        print("Updating THREADINFO "+ query);
                                        AMConnectionPool.executeUpdateStmt(query);
                                }catch(SQLException e){
                                        print("Exception while inserting thread info "+ e);
                                }

                    }
		}catch(Exception exception){
                print("populateThreadInfo() :: Exception while populating Thread info in Database for Java Runtime monitor :: ResourceID - "+resid+" :: Error message - "+exception.getMessage());
		exception.printStackTrace();
		}
	}


	/**
	 * This method processes the memory related information. This includes
	 * heap memory , garbagecollector details like eden ,survivor space
	 * of heap memory ,etc.,
	 * 
	 * @param server connection to the JMX agent
	 * @param resid  resource id of this application
	 * @param coltime collection time that should be used while inserting 
	 *                data into the table
	 */

	private void populateMemoryInfo(MBeanServerConnection server,int resid,long coltime,long poll,String vendor){
		populateMemoryInfo(server,resid,coltime,poll,vendor,false);

	}

	private void populateMemoryInfo(MBeanServerConnection server,int resid,long coltime,long poll,String vendor,boolean isMetaSpace){

          	try{
              		AMThresholdApplier ta = new AMThresholdApplier();
                        String attrs[] = null;
	                // The attribute names differ by vendor branch: the first asks for two
	                // physical-memory attributes, the second also for committed virtual memory and
	                // swap.
	                if(vendor.contains("IBM")){
				attrs = new String[]{"TotalPhysicalMemory","FreePhysicalMemorySize"};
            		}else if((vendor.contains("Sun")) || (vendor.contains("BEA")) || (vendor.contains("Oracle")) || (vendor.contains("Azul"))){
				attrs = new String[] { "TotalPhysicalMemorySize","FreePhysicalMemorySize","CommittedVirtualMemorySize" ,"TotalSwapSpaceSize" ,"FreeSwapSpaceSize"};
			}
			Map<String, Object> values = getAttributesAsMap(server, JDK15Util.OS_ONAME, attrs);
                        // Every figure starts at -1 and keeps that value when its branch or
                        // attribute is unavailable, and the memory row then stores -1.
                        long totalMemory = -1, freeMemory=-1 , usedmemory = -1 ;
           		long comvirtualmem = -1 , totalswapspace = -1 ;
           		long freeswapspace = -1 , usedswapspace = -1 ;
                	if(SecurityUtil.isValid(values) && values.size() > 0){
                        	if(vendor.contains("IBM")){
					totalMemory = SecurityUtil.isValid(values.get("TotalPhysicalMemory")) ? (Long)values.get("TotalPhysicalMemory") : -1L;
					freeMemory = SecurityUtil.isValid(values.get("FreePhysicalMemorySize")) ? (Long)values.get("FreePhysicalMemorySize") : -1L;
					// When free memory is unknown, used memory falls back to the total. Thresholds
					// get megabytes, e.g. total 8589934592 and free 2147483648 give used
					// 6442450944 bytes, 6144 MB; the memory row keeps total, free and used in
					// bytes.
					usedmemory = (freeMemory != -1) ? totalMemory - freeMemory : totalMemory;
					ta.applyThreshold(resid,3659,totalMemory/(1024*1024),coltime);
	                                ta.applyThreshold(resid,3660,freeMemory/(1024*1024),coltime);
        	                        ta.applyThreshold(resid,3661,usedmemory/(1024*1024),coltime);//threshold is applied to the usedmemory
                	        }
				else if((vendor.contains("Sun")) || (vendor.contains("BEA")) || (vendor.contains("Oracle")) || (vendor.contains("Azul"))){
		                        totalMemory = (Long)values.get("TotalPhysicalMemorySize");
                		        freeMemory = (Long)values.get("FreePhysicalMemorySize");
					comvirtualmem = (Long) values.get("CommittedVirtualMemorySize");
					// Committed virtual memory and the swap figures become whole megabytes before
					// the thresholds and the row, unlike total, free and used physical memory,
					// which the row keeps in bytes.
					comvirtualmem = comvirtualmem / (1024*1024);
					totalswapspace = (Long) values.get("TotalSwapSpaceSize");
					totalswapspace = totalswapspace / (1024*1024);
					freeswapspace = (Long) values.get("FreeSwapSpaceSize");
					freeswapspace = freeswapspace / (1024*1024);
					usedswapspace = totalswapspace - freeswapspace;

					ta.applyThreshold(resid,3662,totalswapspace,coltime);//in megabytes
					ta.applyThreshold(resid,3663,freeswapspace,coltime);//in megabytes
					ta.applyThreshold(resid,3664,usedswapspace,coltime);//in megabytes
					ta.applyThreshold(resid,3665,comvirtualmem,coltime);//in megabytes

					// Used physical memory is total minus free, in bytes; it is compared below
					// with the JVM's own usage to derive OTHERS.
					usedmemory = totalMemory - freeMemory ;

	                                ta.applyThreshold(resid,3659,totalMemory/(1024*1024),coltime);
        	                        ta.applyThreshold(resid,3660,freeMemory/(1024*1024),coltime);
                	                ta.applyThreshold(resid,3661,usedmemory/(1024*1024),coltime);//threshold is applied to the usedmemory
				}
			}

			// Heap and non-heap usage arrive as MemoryUsage composites with init, used, committed
			// and max in bytes; committed and init are turned into megabytes while used and max
			// stay in bytes for the percentage arithmetic.
			attrs = new String[] { "HeapMemoryUsage", "NonHeapMemoryUsage", "ObjectPendingFinalizationCount" };
			values = getAttributesAsMap(server,JDK15Util.MEM_ONAME, attrs);
			long usedheap = -1,usednonheap = -1,commitheap = -1,commitnonheap = -1,initheap = -1,initnonheap = -1,maxheap = -1,maxnonheap = -1,totalmax = -1;
                        long processmemory = -1,others = -1,processmemoryper = -1;
                        int objpendforfinal = -1;
			if(SecurityUtil.isValid(values) && values.size() > 0){
				CompositeData heap = (CompositeData) (values.get("HeapMemoryUsage"));
				CompositeData nonheap = (CompositeData) (values.get("NonHeapMemoryUsage"));
				objpendforfinal = (Integer)values.get("ObjectPendingFinalizationCount");
				usedheap = (Long)heap.get("used");
				usednonheap = (Long)nonheap.get("used");
                
				commitheap = (Long)heap.get("committed");
				commitheap = commitheap / (1024*1024);
				commitnonheap = (Long)nonheap.get("committed");
				commitnonheap = commitnonheap / (1024*1024);

				initheap = (Long)heap.get("init");
				initheap = initheap / (1024*1024);
				initnonheap = (Long)nonheap.get("init");
				initnonheap = initnonheap / (1024*1024);

				maxheap = (Long)heap.get("max");
                                maxnonheap = (Long)nonheap.get("max");
             	        	// For the two vendors tested here, an undefined non-heap max of -1 is
             	        	// rebuilt as committed non-heap plus free physical memory, both in
             	        	// bytes. Committed was already cut to whole megabytes, so 50 MB
             	        	// committed and 2147483648 bytes free give 52428800 + 2147483648.
             	        	if(maxnonheap == -1 && (vendor.contains("Azul") || vendor.contains("Sun"))){
					maxnonheap = (commitnonheap * 1024*1024 + freeMemory);
			 	}
                                totalmax = maxheap + maxnonheap;
                                // Process memory is heap plus non-heap used, in bytes, and its
                                // percentage is taken against the sum of both maxima: 600 MB used
                                // against 1024 MB + 256 MB gives 46. OTHERS is the physical memory
                                // in use beyond this, set only when that is larger.
                                processmemory = usedheap + usednonheap;
                                ta.applyThreshold(resid,3608,processmemory/(1024*1024),coltime);
                                if(usedmemory > processmemory)
                                        others = usedmemory - processmemory;
                                processmemoryper = (processmemory * 100)/totalmax;
                                ta.applyThreshold(resid,3636,processmemoryper,coltime);
	

			}   
			// The CPU attribute depends on vendor. For the two vendors tested in the following
			// block, values is then replaced by a read of a vendor runtime MBean, so this OS read
			// only feeds the remaining vendors; those two re-read AvailableProcessors separately
			// below.
			if(vendor.contains("IBM")){
				attrs = new String[]{"ProcessCpuTime","AvailableProcessors"};
             	        }else if(vendor.contains("BEA") || vendor.contains("Oracle")){
                               attrs = new String[]{"VMGeneratedCPULoad","AvailableProcessors"};
                        }else{
				attrs = new String[]{"ProcessCpuTime","AvailableProcessors"};
			}
	                values = getAttributesAsMap(server, JDK15Util.OS_ONAME, attrs);
           		long cputime = -1, cpuper = -1, availableProcessors = 1L;
                        double vmCPULoad = -1;
                        String[] attrs1=null;
                        try{
                        if(vendor.contains("Oracle")){
                                attrs1 = new String[] {"VMGeneratedCPULoad"};
                                values=getAttributesAsMap(server,new ObjectName("oracle.jrockit.management:type=Runtime"),attrs1);
                        }else if(vendor.contains("BEA")){
                                attrs1 = new String[] {"VMGeneratedCPULoad"};
                                values=getAttributesAsMap(server,new ObjectName("bea.jrockit.management:type=Runtime"),attrs1);
                        }
                        }catch(Exception ex){ex.printStackTrace();}
                        // CPU figures are derived only when the last read produced values;
                        // otherwise CPUTIME and CPUTIMEPER stay -1.
                        if(SecurityUtil.isValid(values) && values.size() > 0){
                                if((vendor.contains("IBM")) || (vendor.contains("Sun")) || (vendor.contains("Azul"))){
                                        try{
                                                // ProcessCpuTime is cumulative CPU time in
                                                // nanoseconds; it stays -1 if the read fails.
                                                cputime = (Long)values.get("ProcessCpuTime");
                                        }catch(ClassCastException e){
                                                AMLog.debug("Exception  in JDK monitor cputime for"+resid+" exception "+e.getMessage());
                                                cputime = ((Long)values.get("ProcessCpuTime")).longValue();
                                        }catch(Exception e){e.printStackTrace();}
                                }else{
                                        try{
                                                try{
                                                        // The CPU load is read as a Long; a value of another
                                                        // type is logged and leaves -1, which skips the
                                                        // threshold.
                                                        vmCPULoad = ((Long)values.get("VMGeneratedCPULoad")).longValue();                                                                                         
                                                }catch(ClassCastException e){
                                                        e.printStackTrace();
                                                        AMLog.debug("Exception in JDK monitor vmCPULoad for "+resid+" exception:"+e.getMessage());
                                                }
                                                if(vmCPULoad!=-1)
                                                        ta.applyThreshold(resid,3682,vmCPULoad,coltime);
                                        }catch(Exception e){e.printStackTrace();}
                                }
                                try{
                                        if(vendor.contains("BEA") || vendor.contains("Oracle")){
                                                attrs1 = new String[] {"AvailableProcessors"};
                                                values = getAttributesAsMap(server,JDK15Util.OS_ONAME,attrs1);
                                                // Processors default to 1 when the attribute is
                                                // missing, so the per-processor division below still
                                                // has a divisor.
                                                availableProcessors = SecurityUtil.isValid(values.get("AvailableProcessors")) ?  ((Integer) values.get("AvailableProcessors")) : 1;
                                        }else{
                                                availableProcessors = SecurityUtil.isValid(values.get("AvailableProcessors")) ? ((Integer) values.get("AvailableProcessors")) : 1;
                                        }
                                }catch(Exception e){
                                        e.printStackTrace();
                                }
                                // The previous memory row supplies the last CPU time and its
                                // collection time, so the rate is measured over the real gap
                                // between samples rather than the configured interval.
                                String query = "select CPUTIME,COLLECTIONTIME from AM_JDK15_MEMORYINFO where resourceid="+resid+" order by collectiontime desc ";
                                String modifiedquery =  DBQueryUtil.getTopNValues(query,"1");
                                ResultSet rs = null ;
                                try {
                                        rs = AMConnectionPool.executeQueryStmt(modifiedquery);
                                        if(rs.next()){
                                                long prevcputime = rs.getLong("CPUTIME");
                                                long prevcoltime = rs.getLong("COLLECTIONTIME");
                                                // Per-processor CPU percentage: 30000000000 ns more
                                                // CPU time over 300000 ms of wall time gives 30000
                                                // ms * 100 / 300000 = 10, and with 4 processors 10 /
                                                // 4 = 2 after integer division. Results outside 0 to
                                                // 100 become -1 with no threshold. When the two
                                                // collection times are equal the division throws, is
                                                // printed, and cpuper stays -1.
                                                cpuper = ((cputime - prevcputime)/1000000) * 100 / (coltime - prevcoltime);
						cpuper = cpuper / availableProcessors;
                                                if((cpuper>=0) && (cpuper<=100)){
                                                        ta.applyThreshold(resid,3637,cpuper,coltime);
                                                }else{
                                                	cpuper = -1;
                                                }
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                            finally{
                                    AMConnectionPool.closeResultSet(rs);
                            }

                        }

	        // This row's CPUTIME and COLLECTIONTIME are what the next poll's percentage step
	        // reads; VMCPULOAD holds the vendor load value or -1.
	        String query = "insert into AM_JDK15_MEMORYINFO (RESOURCEID,CPUTIME,CPUTIMEPER,TOTALMEMORY,FREEMEMORY,USEDMEMORY,PROCESSMEMORY,PROCESSMEMORYPER,OTHERS,"+
                              "COMMITEDVIRMEM,TOTALSWAPSPACE,FREESWAPSPACE,USEDSWAPSPACE,OBJECTPENDING,COLLECTIONTIME,VMCPULOAD) values ("+resid+","+
			      cputime+","+cpuper+","+totalMemory+","+freeMemory+","+usedmemory+","+processmemory+","+processmemoryper+","+others+","+comvirtualmem+","+totalswapspace+","+freeswapspace+","+usedswapspace+","+objpendforfinal+","+coltime+","+vmCPULoad+")";

 		try{
                    	AMConnectionPool.executeUpdateStmt(query);
         	}catch(SQLException e){
                    	print("Exception while inserting memory info "+e);
                }

		// Per-pool figures for every vendor's pool naming; each stays -1 unless a pool of that
		// name is found below, so the tables store -1 for pools this JVM does not have.
		long maxeden = -1 ,initeden = -1 , commiteden = -1,usededen = -1,edenper = -1;
		long maxsurvivor = -1,initsurvivor = -1,commitsurvivor = -1, survivor = -1,surper = -1 ;
		long maxtenured = -1,inittenured = -1,committenured = -1, tenured = -1,tenper = -1 ;
		long maxcodecache = -1,initcodecache = -1,commitcodecache = -1,usedcodecache = -1 ,codecacheper = -1;
		long maxpermgen = -1,initpermgen = -1,commitpermgen = -1,usedpermgen = -1,permgenper = -1 ;
		long maxpermgenro = -1,initpermgenro = -1,commitpermgenro = -1, usedpermgenro = -1,permgenroper = -1 ;
		long maxpermgenrw = -1,initpermgenrw = -1,commitpermgenrw = -1, usedpermgenrw = -1,permgenrwper = -1 ;
		long maxjitcodecache = -1,initjitcodecache = -1,commitjitcodecache = -1, usedjitcodecache = -1,perjitcodecache = -1 ;
		long maxjitdatacache = -1,initjitdatacache = -1,commitjitdatacache = -1, usedjitdatacache = -1,perjitdatacache = -1 ;
		long maxclass = -1,initclass = -1,commitclass = -1, usedclass = -1,perclass = -1 ;
		long maxmiscellaneous = -1,initmiscellaneous = -1,commitmiscellaneous = -1, usedmiscellaneous = -1,permiscellaneous = -1 ;
		long maxjheap = -1,initjheap = -1,commitjheap = -1, usedjheap = -1,perjheap = -1 ;

		long maxJheap = -1,initJHeap = -1,commitJheap = -1, usedJheap = -1,perJheap = -1 ;
		long maxNursery = -1,initNursery = -1,commitNursery = -1, usedNursery = -1,perNursery = -1 ;
		long maxOldspace = -1,initOldspace = -1,commitOldspace = -1, usedOldspace = -1,perOldspace = -1 ;
		long maxClassmemory = -1,initClassmemory = -1,commitClassmemory = -1, usedClassmemory = -1,perClassmemory = -1 ;
		long maxClassblock = -1,initClassblock = -1,commitClassblock = -1, usedClassblock = -1,perClassblock = -1 ;

		long maxmspace = -1,commitmspace = -1,initmspace = -1,mspace=-1,mspaceper=-1;
		long maxccspace = -1,commitccspace = -1,initccspace = -1,ccspace=-1,ccspaceper=-1;
		// Pool name mapped to its max, committed, init and used values, as read below.
		HashMap<String, HashMap<String, Long>> memPool = JMXUtil.getMemoryPoolData(server,vendor);
		// An exception anywhere in the pool loop ends it; the inserts that follow still run with
		// whatever values were set before the failure.
		try {
		for (String mponame : memPool.keySet()) {
                    HashMap<String, Long> memPoolData = memPool.get(mponame);
                    // Pool names are matched by substring, and within a vendor branch the first
                    // matching test wins, so the order of the else-if chain decides which columns
                    // a pool fills.
                    if(vendor.contains("Sun") || vendor.contains("Azul"))
			  {
			  	if(mponame.indexOf("Eden") != -1) {
					maxeden = memPoolData.get("max");
					commiteden = memPoolData.get("committed");
					initeden = memPoolData.get("init");
					usededen = memPoolData.get("used");
			          	// Used sizes go to thresholds in whole megabytes and to the table in the
			          	// pool map's own units; the percentage is used times 100 over max, e.g. 64
			          	// MB used of 256 MB gives 25.
			          	ta.applyThreshold(resid,3612,usededen/(1024*1024),coltime);
                                        edenper = usededen*100 /maxeden;
                                        ta.applyThreshold(resid,3627,edenper,coltime);
	            	  }
                	  else if(mponame.indexOf("Survivor") != -1) {
			  		maxsurvivor = memPoolData.get("max");
			  		commitsurvivor = memPoolData.get("committed");
			  		initsurvivor = memPoolData.get("init");
			 		survivor = memPoolData.get("used");
					ta.applyThreshold(resid,3613,survivor/(1024*1024),coltime);
		  			surper = survivor*100 /maxsurvivor;  
					ta.applyThreshold(resid,3628,surper,coltime);		
			        }
                          else if((mponame.indexOf("Tenured") != -1) || (mponame.indexOf("PS Old Gen") != -1) || (mponame.indexOf("CMS Old Gen") != -1)){
                                        // Three old-generation pool names share the tenured
                                        // columns; if a JVM reports more than one, the last one
                                        // iterated wins.
                                        maxtenured = memPoolData.get("max");
					committenured = memPoolData.get("committed");
					inittenured = memPoolData.get("init");
					tenured = memPoolData.get("used");
					ta.applyThreshold(resid,3614,tenured/(1024*1024),coltime);
					tenper = tenured*100 /maxtenured;  
					ta.applyThreshold(resid,3629,tenper,coltime);	
		  		} else if(( mponame.indexOf("Code") != -1) && ( mponame.indexOf("Cache") != -1 )) {
			  		maxcodecache = memPoolData.get("max");
			  		usedcodecache = memPoolData.get("used");
			  		commitcodecache = memPoolData.get("committed");
			  		initcodecache = memPoolData.get("init");
					ta.applyThreshold(resid,3619,usedcodecache/(1024*1024),coltime);
		  			codecacheper = usedcodecache*100 /maxcodecache;  
					ta.applyThreshold(resid,3634,codecacheper,coltime);		
		  		} else if(( mponame.indexOf("Perm Gen") != -1) && ( mponame.indexOf("shared") == -1 ) ) {	
			 		// The non-shared permanent generation; the shared read-only and read-write
			 		// parts are matched in the next two tests by "shared" plus "ro" or "rw".
			 		maxpermgen = memPoolData.get("max");
			 		commitpermgen = memPoolData.get("committed");
			 		initpermgen = memPoolData.get("init");
			 		usedpermgen = memPoolData.get("used");
					ta.applyThreshold(resid,3616,usedpermgen/(1024*1024),coltime);
		 			permgenper = usedpermgen*100/maxpermgen; 
					ta.applyThreshold(resid,3631,permgenper,coltime);		
		   		} else if (( mponame.indexOf("Perm Gen") != -1) && (mponame.indexOf("shared") != -1) && (mponame.indexOf("ro") != -1)){
		  	  		maxpermgenro = memPoolData.get("max");
		  	  		usedpermgenro = memPoolData.get("used");
            		  		commitpermgenro = memPoolData.get("committed");
		  	  		initpermgenro = memPoolData.get("init");
					// Thresholds and the percentage are skipped when used is -1, leaving the
					// percentage at -1.
					if(usedpermgenro != -1) {
						ta.applyThreshold(resid,3617,usedpermgenro/(1024*1024),coltime);
					  	permgenroper = usedpermgenro*100/maxpermgenro;
					  	ta.applyThreshold(resid,3632,permgenroper,coltime);
			  		}
			   	}  else if(( mponame.indexOf("Perm Gen") != -1) && (mponame.indexOf("shared") != -1) && (mponame.indexOf("rw") != -1)){
			  		maxpermgenrw = memPoolData.get("max");
			  		usedpermgenrw = memPoolData.get("used");
			  		commitpermgenrw = memPoolData.get("committed");
			  		initpermgenrw = memPoolData.get("init");
					if(usedpermgenrw != -1) {
						ta.applyThreshold(resid,3618,usedpermgenrw/(1024*1024),coltime);
						permgenrwper = usedpermgenrw*100/maxpermgenrw;
						ta.applyThreshold(resid,3633,permgenrwper,coltime);
			  		}
                     	  }
			else   if(mponame.indexOf("Metaspace") != -1) {
                                                        maxmspace =  memPoolData.get("max");
                                                        commitmspace = memPoolData.get("committed");
                                                        initmspace = memPoolData.get("init");
                                                        mspace = memPoolData.get("used");

                                                        // An undefined max of -1 is replaced by an estimate
                                                        // built from free physical memory and the committed
                                                        // value, so the percentage has a divisor. No
                                                        // thresholds are applied here; the metaspace ones
                                                        // run after the non-heap insert.
                                                        if (maxmspace == -1) {
                                                                maxmspace = freeMemory + ((memPoolData.get("committed") * 1024*1024 ));
                                                        }
                                                        mspaceper = mspace*100 /maxmspace;

                                                }
						else if (mponame.indexOf("Compressed") != -1) {
							// Compressed class space fills the CCSPACE columns; its thresholds
							// also wait until after the non-heap insert.
							maxccspace = memPoolData.get("max");
							commitccspace = memPoolData.get("committed");
							initccspace = memPoolData.get("init");
							ccspace = memPoolData.get("used");
							ccspaceper = ccspace*100 /maxccspace;
	
						}
	      	   }
				else if(vendor.contains("IBM")){
			  		// Pools of this vendor branch fill the _EXT tables. Percentages and their
			  		// thresholds are computed only when max is at least 0, so an undefined max of
			  		// -1 leaves the percentage at -1.
			  		if((mponame.indexOf("JIT")!=-1) && (mponame.indexOf("code") != -1) && (mponame.indexOf("cache") != -1) ) {
			  			maxjitcodecache = memPoolData.get("max");
			  			commitjitcodecache = memPoolData.get("committed");
			  			initjitcodecache = memPoolData.get("init");
						usedjitcodecache = memPoolData.get("used");
						ta.applyThreshold(resid,3668,usedjitcodecache/(1024*1024),coltime);
			  			if( maxjitcodecache >= 0 ) {
			             			perjitcodecache = usedjitcodecache*100/maxjitcodecache;
					     		ta.applyThreshold(resid,3669,perjitcodecache,coltime);
			  			}
			 		} else if((mponame.indexOf("JIT") != -1) && (mponame.indexOf("data") != -1) && (mponame.indexOf("cache") != -1)) {
							maxjitdatacache = memPoolData.get("max");
							commitjitdatacache = memPoolData.get("committed");
							initjitdatacache = memPoolData.get("init");
							usedjitdatacache = memPoolData.get("used");
							ta.applyThreshold(resid,3670,usedjitdatacache/(1024*1024),coltime);
					if( maxjitdatacache >= 0 ) {
							perjitdatacache = usedjitdatacache*100/maxjitdatacache;
					     		ta.applyThreshold(resid,3671,perjitdatacache,coltime);
			  			}
			  		} else if(( mponame.indexOf("class") != -1) && ( mponame.indexOf("storage") != -1 )) {
			  			maxclass = memPoolData.get("max");
			  			commitclass = memPoolData.get("committed");
			  			initclass = memPoolData.get("init");
						usedclass = memPoolData.get("used");
						ta.applyThreshold(resid,3672,usedclass/(1024*1024),coltime);
			  			if( maxclass >= 0 ) {
			             			perclass = usedclass*100/maxclass;
					     		ta.applyThreshold(resid,3673,perclass,coltime);
			  			}
			  		} else if(( mponame.indexOf("miscellaneous") != -1) && ( mponame.indexOf("non-heap") != -1 )) {
			  			maxmiscellaneous = memPoolData.get("max");
			  			commitmiscellaneous = memPoolData.get("committed");
			  			initmiscellaneous = memPoolData.get("init");
						usedmiscellaneous = memPoolData.get("used");
						ta.applyThreshold(resid,3674,usedmiscellaneous/(1024*1024),coltime);
			  			if( maxmiscellaneous >= 0 ) {
			             			permiscellaneous = usedmiscellaneous*100/maxmiscellaneous;
					     		ta.applyThreshold(resid,3675,permiscellaneous,coltime);
			  			}
			  		} else if ( ((mponame.indexOf("Java") != -1) && (mponame.indexOf("heap") != -1))) {	
			    			maxjheap = memPoolData.get("max");
			    			commitjheap = memPoolData.get("committed");
			    			initjheap = memPoolData.get("init");
						usedjheap = memPoolData.get("used");
						ta.applyThreshold(resid,3678,usedjheap/(1024*1024),coltime);
			    			if( maxjheap >= 0 ) {
			    	   			perjheap = usedjheap*100/maxjheap;
						 	ta.applyThreshold(resid,3679,perjheap,coltime);
			    			}
				}		 
                     }
		     else if(vendor.contains("BEA") || vendor.contains("Oracle")){
                                if ( ((mponame.indexOf("Java") != -1) && (mponame.indexOf("Heap") != -1))) {
                                        maxJheap = memPoolData.get("max");
                                        commitJheap = memPoolData.get("committed");
                                        initJHeap = memPoolData.get("init");
                                        usedJheap = memPoolData.get("used");
					 ta.applyThreshold(resid,3676,usedJheap/(1024*1024),coltime);
                                        if( maxJheap >= 0 ) {
											perJheap = usedJheap*100/maxJheap;
											ta.applyThreshold(resid,3677,perJheap,coltime);
                                        }
                                }else if(mponame.indexOf("Nursery") != -1) {
					// Nursery, old space, class memory and class block each have their own try, so
					// a failure in one of them is logged and the loop moves on to the next pool.
					try{
                                        	maxNursery = memPoolData.get("max");
                                        	commitNursery = memPoolData.get("committed");
                                        	initNursery = memPoolData.get("init");
                                        	usedNursery = memPoolData.get("used");
                                        	ta.applyThreshold(resid,3680,usedNursery/(1024*1024),coltime);
                                        	if( maxNursery >= 0 ) {
							perNursery = usedNursery*100/maxNursery;
							ta.applyThreshold(resid,3681,perNursery,coltime);
                                                       }
                                               }catch(Exception e){
                                         	AMLog.debug("Exception while getting Nursery Memory Pool"+e.getMessage());}
                        }else if(mponame.indexOf("Old Space") != -1) {	
					try{
                                               maxOldspace = memPoolData.get("max");
                                               commitOldspace = memPoolData.get("committed");
                                               initOldspace = memPoolData.get("init");
                                               usedOldspace = memPoolData.get("used");
                                               ta.applyThreshold(resid,3683,usedOldspace/(1024*1024),coltime);
                                               if( maxOldspace >= 0 ) {
							perOldspace = usedOldspace*100/maxOldspace;
							ta.applyThreshold(resid,3684,perOldspace,coltime);
                                               }
					}catch(Exception e){AMLog.debug("Exception while getting Old Space Memory Pool:"+e.getMessage());
					e.printStackTrace();
					}

                        }else if(mponame.indexOf("Class Memory") != -1) {
					try{
                                                maxClassmemory = memPoolData.get("max");
                                                commitClassmemory = memPoolData.get("committed");
                                                initClassmemory = memPoolData.get("init");
                                                usedClassmemory = memPoolData.get("used");
                                                ta.applyThreshold(resid,3685,usedClassmemory/(1024*1024),coltime);
                                                if( maxClassmemory >= 0 ) {
							perClassmemory = usedClassmemory*100/maxClassmemory;
							ta.applyThreshold(resid,3686,perClassmemory,coltime);
                                                }
					}catch(Exception e){AMLog.debug("Exception while getting Old Space Memory Pool:"+e.getMessage());
					e.printStackTrace();
					}

                       }else if(mponame.indexOf("ClassBlock Memory") != -1) {
					try{
                                                maxClassblock = memPoolData.get("max");
                                                commitClassblock = memPoolData.get("committed");
                                                initClassblock = memPoolData.get("init");
                                                usedClassblock = memPoolData.get("used");
                                                ta.applyThreshold(resid,3687,usedClassblock/(1024*1024),coltime);
                                                if( maxClassblock >= 0 ) {
							perClassblock = usedClassblock*100/maxClassblock;
							ta.applyThreshold(resid,3688,perClassblock,coltime);
                                                }
					}catch(Exception e){AMLog.debug("Exception while getting Old Space Memory Pool:"+e.getMessage());
					e.printStackTrace();
					}

                       }
		           }

		}
	       }
	catch (Exception e) {
		e.printStackTrace();
        }

				
		// Heap threshold in megabytes; when the heap read failed, usedheap is -1, which integer
		// division turns into 0.
		long usedheapmb = usedheap/(1024*1024);
		ta.applyThreshold(resid,3611,usedheapmb,coltime);//threshold is applied to the usedheap
		long heapper = -1;
		// Heap percentage only when max is defined; e.g. 256 MB used of 1024 MB gives 25.
		if(maxheap != -1){
			heapper = (usedheap*100)/maxheap;
			ta.applyThreshold(resid,3626,heapper,coltime);
		}

	   // The heap row mixes units: MAXHEAP and USEDHEAP in bytes, COMMITHEAP and INITHEAP in
	   // megabytes, pool columns as the pool map gives them.
	   query = "insert into AM_JDK15_HEAPMEMORYINFO ("+
		   "RESOURCEID,MAXHEAP,USEDHEAP,USEDHEAPPER,MAXEDEN,EDEN,"+
		   "EDENPER,MAXSURVIVOR,SURVIVOR,SURVIVORPER,"+
		   "MAXTENGEN,TENGEN,TENGENPER,"+
		   "COLLECTIONTIME,COMMITHEAP,INITHEAP,COMMITEDEN,INITEDEN,COMMITSURVIVOR,INITSURVIVOR,COMMITTENGEN,"+
		   "INITTENGEN) values (" + 
		   resid + "," +
		   maxheap + "," +
		   usedheap + "," + 
		   heapper+ "," + 
		   maxeden+ "," + 
		   usededen + "," +
		   edenper + "," + 
		   maxsurvivor+ "," + 
		   survivor + "," +
		   surper + "," + 
		   maxtenured+ "," + 
		   tenured + "," +
		   tenper + "," + 
		   coltime + "," + 
		   commitheap + "," +
		   initheap + "," + 
		   commiteden + "," + 
		   initeden + "," + 
		   commitsurvivor + "," +
		   initsurvivor + "," + 
		   committenured + "," + 
		   inittenured + 
		")";

	  try{
            AMConnectionPool.executeUpdateStmt(query);
          }catch(SQLException e){
            print("Exception inserting heap memory data "+e);
          }

	  ta.applyThreshold(resid,3615,usednonheap/(1024*1024),coltime);
	  // With max still -1, the percentage comes out negative and is stored as -1 without a
	  // threshold; e.g. 80 MB used over a max of -1 is negative.
	  long nonheapper = (usednonheap*100)/maxnonheap;
	  if(nonheapper >= 0)
		ta.applyThreshold(resid,3630,nonheapper,coltime);
	  else
		nonheapper = -1;
	  query = "insert into AM_JDK15_NONHEAPMEMORYINFO ("+
		   "RESOURCEID,MAXNONHEAP,USEDNONHEAP,USEDNONHEAPPER,MAXPERMGEN,PERMGEN,"+
		   "PERMGENPER,MAXPERMGENRO,PERMGENRO,PERMGENROPER,"+
		   "MAXPERMGENRW,PERMGENRW,PERMGENRWPER,"+
		   "MAXCODECACHE,CODECACHE,CODECACHEPER,"+
		   "COLLECTIONTIME,COMMITNONHEAP,INITNONHEAP,COMMITPERMGEN,"+
		   "INITPERMGEN,COMMITPERMGENRO,INITPERMGENRO,COMMITPERMGENRW,"+
		   "INITPERMGENRW,COMMITCODECACHE,"+
		   "INITCODECACHE,"+
		   "MAXMSPACE,INITMSPACE,COMMITMSPACE,MSPACE,"+
		   "MSPACEPER,MAXCCSPACE,INITCCSPACE,COMMITCCSPACE,CCSPACE,"+
		   "CCSPACEPER"+ 
		   ") values (" +
		   resid + "," +
		   maxnonheap + "," + 
		   usednonheap + "," + 
		   nonheapper+ "," + 
		   maxpermgen+ "," + 
		   usedpermgen + "," + 
		   permgenper+ "," + 
		   maxpermgenro+ "," + 
		   usedpermgenro + "," + 
		   permgenroper + "," + 
		   maxpermgenrw+ "," + 
		   usedpermgenrw + "," + 
		   permgenrwper + "," + 
		   maxcodecache + "," + 
		   usedcodecache + "," + 
		   codecacheper + "," + 
		   coltime + "," + 
		   commitnonheap + "," +
		   initnonheap + "," + 
		   commitpermgen + "," + 
		   initpermgen + "," + 
		   commitpermgenro + "," + 
		   initpermgenro + "," + 
		   commitpermgenrw + "," + 
		   initpermgenrw + "," + 
		   commitcodecache + "," + 
		   initcodecache + "," +
		   maxmspace + "," +
		   initmspace + "," +
		   commitmspace + "," +
		   mspace + "," +
		   mspaceper + "," +
		   maxccspace + "," +
		   initccspace + "," +
		   commitccspace + "," +
		   ccspace + "," +
		   ccspaceper +
		  ")";	

				 
	  try{
            AMConnectionPool.executeUpdateStmt(query);
	    // The metaspace and compressed-class thresholds run only if the non-heap insert did not
	    // throw SQLException; on that error they are skipped for this poll.
	    ta.applyThreshold(resid,3689,mspace/(1024*1024),coltime);
            ta.applyThreshold(resid,3690,mspaceper,coltime);
            ta.applyThreshold(resid,3691,ccspace/(1024*1024),coltime);
            ta.applyThreshold(resid,3692,ccspaceper,coltime);

          }catch(SQLException e){
            print("Exception inserting non heap memory data "+ e);
          }	

		 // Extended non-heap row for the JIT code and data caches, class storage and miscellaneous
		 // pools, plus class memory and class block; for JVMs without those pools every column
		 // except the id and time is -1.
		 query = "insert into AM_JDK15_NONHEAPMEMORYINFO_EXT("+
                   "RESOURCEID,"+
                   "JITCCACHE,MAXJITCCACHE,COMMITJITCCACHE,"+
		   "INITJITCCACHE,PERJITCCACHE,JITDCACHE,MAXJITDCACHE,COMMITJITDCACHE,INITJITDCACHE,"+
		   "PERJITDCACHE,CLASSSTOR,MAXCLASSSTOR,COMMITCLASSSTOR,INITCLASSSTOR,"+
		   "PERCLASSSTOR,NONHPSTOR,MAXNONHPSTOR,COMMITNONHPSTOR,"+
		   "INITNONHPSTOR,PERNONHPSTOR,COLLECTIONTIME,"+
		   "CLASSMEM,MAXCLASSMEM,COMMITCLASSMEM,"+
		   "INITCLASSMEM,PERCLASSMEM,CLASSBLOCK,MAXCLASSBLOCK,"+
		   "COMMITCLASSBLOCK,INITCLASSBLOCK,PERCLASSBLOCK" +
		  ")values(" + resid + "," +
		   usedjitcodecache + "," +
		   maxjitcodecache + "," + 
		   commitjitcodecache + "," + 
		   initjitcodecache + "," + 
		   perjitcodecache + "," + 
		   usedjitdatacache + "," + 
		   maxjitdatacache+ "," + 
		   commitjitdatacache + "," +
		   initjitdatacache + "," + 
		   perjitdatacache + "," + 
		   usedclass + "," + 
		   maxclass + "," + 
		   commitclass + "," + 
		   initclass + "," + 
		   perclass + "," + 
		   usedmiscellaneous + "," + 
		   maxmiscellaneous + "," + 
		   commitmiscellaneous + "," + 
		   initmiscellaneous + "," + 
		   permiscellaneous+ "," + 
		   coltime + ","+ 
		   usedClassmemory + ","+
		   maxClassmemory + ","+
		   commitClassmemory + ","+
		   initClassmemory + ","+
		   perClassmemory + ","+
		   usedClassblock + ","+
		   maxClassblock + ","+
		   commitClassblock + ","+
		   initClassblock + ","+
		   perClassblock + ")" ;

		try{
		    AMConnectionPool.executeUpdateStmt(query);
		}catch(SQLException e){
		    print("Exception inserting non heap ext memory data "+ e);
		}
	
	  // Extended heap row for the Java heap, nursery and old space pools of the two later vendor
	  // branches; unmatched pools stay -1.
	  query = "insert into AM_JDK15_HEAPMEMORYINFO_EXT ("+
                   "RESOURCEID,"+
		   "JAVAHEAP,"+"MAXJAVAHEAP,"+"COMMITJAVAHEAP,"+"INITJAVAHEAP,"+"PERJAVAHEAP,"+
		   "JJAVAHEAP,"+"MAXJJAVAHEAP,"+"COMMITJJAVAHEAP,"+"INITJJAVAHEAP,"+"PERJJAVAHEAP,"+
		   "NURSERY,"+"MAXNURSERY,"+"COMMITNURSERY,"+"INITNURSERY,"+"PERNURSERY,"+
		   "COLLECTIONTIME,"+"OLDSPACE,"+"MAXOLDSPACE,"+"COMMITOLDSPACE,"+"INITOLDSPACE,"+
		   "PEROLDSPACE) values ("+resid+","+usedjheap+","+maxjheap+","+commitjheap+","+
		   initjheap+","+perjheap+","+usedJheap+","+maxJheap+","+commitJheap+","+
		   initJHeap+","+perJheap+","+usedNursery+","+maxNursery+","+commitNursery+","+
		   initNursery+","+perNursery+","+coltime+","+usedOldspace+","+maxOldspace+","+commitOldspace+","+
		   initOldspace+","+perOldspace+")";

		try{
		    AMConnectionPool.executeUpdateStmt(query);
		}catch(SQLException e){
		    print("Exception inserting heap ext memory data "+ e);
		}

		// Per-collector detail runs only for the two vendors tested here: it reads each
		// collector's LastGcInfo and passes the results to insertGCInfo, which also writes the GC
		// totals row for these vendors.
		try{
			  if(  (vendor.contains("Sun")) || (vendor.contains("Azul")))
			  {
			  CompositeData lastGcInfo 		= null ;
			  long 		    copyColTime 	= -1 ;
			  long 		    copyCollectionCount = -1 ;
					
			  String collectorName 			= null;
			  long	 gcoltime 		= -1 ;
			  long	 colcount 			= -1 ;
			  long	 threadcount 		= -1 ;
			  long	 starttime 			= -1 ;
			  long	 endtime 			= -1 ;

			  attrs = new String[] { "CollectionTime", "CollectionCount", "LastGcInfo" };
			  // Pool names looked up in LastGcInfo's before and after tables; the metaspace list
			  // drops the permanent-generation names and adds Metaspace and Compressed Class
			  // Space, which insertGCInfo checks with containsKey.
			  String memattrs[] = new String[]{"Code Cache","Eden Space","Perm Gen","Perm Gen [shared-ro]","Perm Gen [shared-rw]","Survivor Space","Tenured Gen"};
		      if(isMetaSpace){
		           memattrs = new String[]{"Code Cache","Eden Space","Survivor Space","Tenured Gen","Compressed Class Space","Metaspace"};
			  }
			  HashMap gcmemory = new HashMap();
			  HashMap memcomp = new HashMap();
			  Set gcNames = server.queryNames(new ObjectName("java*:type=GarbageCollector,*"),null);
		     for(Iterator it =gcNames.iterator();it.hasNext();)
                    {
                        ObjectName oname     = (ObjectName)it.next();
				oname.toString();
				Hashtable collname = oname.getKeyPropertyList();
				// The collector's name key from its ObjectName becomes both the gcmemory key and
				// the child resource name in insertGCInfo.
				collectorName 		= collname.get("name").toString();
				
 			values = getAttributesAsMap(server, oname, attrs);

                        if(SecurityUtil.isValid(values) && values.size() > 0){
				// A fresh map per collector; a collector whose attributes cannot be read never
				// reaches gcmemory, so it gets no rows this poll.
				memcomp = new HashMap();
				gcoltime 		= (Long) values.get("CollectionTime");
				colcount 		= (Long) values.get("CollectionCount");
				lastGcInfo      = (CompositeData)values.get("LastGcInfo");

				if(lastGcInfo != null){
					// LastGcInfo is the latest collection's GcInfo composite: GcThreadCount,
					// startTime and endTime, plus memoryUsageBeforeGc and memoryUsageAfterGc
					// tables keyed by pool name, each row holding a MemoryUsage under "value".
					threadcount = (lastGcInfo != null) ? ((Integer) lastGcInfo.get("GcThreadCount")) : -1;
					starttime 	= (lastGcInfo != null) ? ((Long)    lastGcInfo.get("startTime")) : -1;
					endtime 	= (lastGcInfo != null) ? ((Long)    lastGcInfo.get("endTime")) : -1;

					memcomp.put("collectiontime",gcoltime);
					memcomp.put("collection_count",colcount);
					memcomp.put("thread_count",threadcount);
					memcomp.put("starttime",starttime);
					memcomp.put("endtime",endtime);
					TabularDataSupport memoryUsageAfterGc = (TabularDataSupport)lastGcInfo.get("memoryUsageAfterGc");
					TabularDataSupport memoryUsageBeforeGc = (TabularDataSupport)lastGcInfo.get("memoryUsageBeforeGc");

					for(int i=0;i<memattrs.length;i++){
						Object[] keyarr = new Object[1];
						keyarr[0]= memattrs[i];

						// Each pool's after-GC usage is stored in megabytes with a percentage,
						// e.g. 200 MB used of 400 MB gives 50. A missing pool, or a max below 1 MB
						// after division (an undefined max of -1 becomes 0), makes these steps
						// throw, and all three values are stored as -1.
						CompositeDataSupport muagc =(CompositeDataSupport) memoryUsageAfterGc.get(keyarr);

							try{
								CompositeDataSupport muagcv = (CompositeDataSupport)muagc.get("value");
								long max_agc = (Long)muagcv.get("max");
								max_agc = max_agc/(1024*1024);
								long used_agc = (Long)muagcv.get("used");
								used_agc = used_agc/(1024*1024);
								long per_agc = (used_agc*100)/max_agc;
								memcomp.put(memattrs[i]+"_max_agc",max_agc);
								memcomp.put(memattrs[i]+"_used_agc",used_agc);
								memcomp.put(memattrs[i]+"_per_agc",per_agc);
							}catch(Exception eh){
								long max_agc = -1;
								long used_agc = -1;
								long per_agc = -1;
								memcomp.put(memattrs[i]+"_max_agc",max_agc);
								memcomp.put(memattrs[i]+"_used_agc",used_agc);
								memcomp.put(memattrs[i]+"_per_agc",per_agc);
							}

							// Before-GC figures follow the same rules and give the _bgc keys that
							// insertGCInfo reads.
							CompositeDataSupport mubgc = (CompositeDataSupport)memoryUsageBeforeGc.get(keyarr);
							try{
								CompositeDataSupport mubgcv = (CompositeDataSupport)mubgc.get("value");
								long max_bgc = (Long)mubgcv.get("max");
								max_bgc = max_bgc/(1024*1024);
								long used_bgc = (Long)mubgcv.get("used");
								used_bgc = used_bgc/(1024*1024);
								long per_bgc = (used_bgc*100)/max_bgc;

								memcomp.put(memattrs[i]+"_max_bgc",max_bgc);
								memcomp.put(memattrs[i]+"_used_bgc",used_bgc);
								memcomp.put(memattrs[i]+"_per_bgc",per_bgc);
							}catch(Exception e){
								long max_bgc = -1;
								long used_bgc = -1;
								long per_bgc = -1;
								memcomp.put(memattrs[i]+"_max_bgc",max_bgc);
								memcomp.put(memattrs[i]+"_used_bgc",used_bgc);
								memcomp.put(memattrs[i]+"_per_bgc",per_bgc);
							}
					}

				}else{
				// No collection has happened yet: every key is still filled with -1 so that
				// insertGCInfo finds all the keys it casts.
				threadcount = -1;
				starttime = -1;
				endtime = -1;
				memcomp.put("collectiontime",gcoltime);
				memcomp.put("collection_count",colcount);
				memcomp.put("thread_count",threadcount);
				memcomp.put("starttime",starttime);
				memcomp.put("endtime",endtime);

					for(int i=0;i<memattrs.length;i++){
						long max_agc = -1 , max_bgc = -1;
						long used_agc = -1 , used_bgc = -1;
						long per_agc = -1 , per_bgc = -1;
						memcomp.put(memattrs[i]+"_max_agc",max_agc);
						memcomp.put(memattrs[i]+"_used_agc",used_agc);
						memcomp.put(memattrs[i]+"_per_agc",per_agc);
						memcomp.put(memattrs[i]+"_max_bgc",max_bgc);
						memcomp.put(memattrs[i]+"_used_bgc",used_bgc);
						memcomp.put(memattrs[i]+"_per_bgc",per_bgc);
					}

				}	
						gcmemory.put(collectorName,memcomp);
			}
		    }
				// Called once after all collectors are read, with the same coltime and poll
				// interval.
				insertGCInfo(gcmemory,resid,coltime,poll,isMetaSpace);
		}
		}catch(Exception e){
			e.printStackTrace();
		}

    }catch (Exception exception) {
			print("populateMemoryInfo() :: Exception while populating memory info in database for Java Runtime monitor :: ResourceID - "+resid+" :: Error message - "+exception.getMessage());
			exception.printStackTrace();
    }
  }

  private void insertGCInfo(HashMap gcinfo,int resid,long coltime,long poll){
	insertGCInfo(gcinfo,resid,coltime,poll,false);
  }
  /**
   * For each collector it finds or creates the child resource, derives per-minute rates against
   * that child's previous row, sums the before- and after-GC pool usage, applies thresholds to the
   * child and writes four rows. It then totals all collectors, applies the resource-level totals
   * thresholds and writes the AM_JDK15_GCINFO row.
   */
  private void insertGCInfo(HashMap gcinfo,int resid,long coltime,long poll,boolean isMetaSpace){
		HashMap memcomp = new HashMap();
		Set set = gcinfo.entrySet();
		Iterator i = set.iterator();
		AMThresholdApplier ta = new AMThresholdApplier();
		Properties oldgcinfo = new Properties();
		try{
		long totcoltime  = 0,totcolcount  = 0,gccoltime  = 0 ,gccolcount  = 0;
		long totgccoltime  = 0,totgccolcount = 0 ,totthreadcount = 0;
		long used = 0,used1 = 0,used2 = 0,used3 = 0,used4 = 0,used5 = 0,used6 = 0,used7 = 0;
		long max4 = 0,max5 = 0,max6 = 0,max7 = 0;
		long max = 0,max1 = 0,max2 = 0,max3 = 0;
		String Query = null;	
		// Previous rows are read once, before any row of this poll is written, so the rates
		// compare against the last poll and not against this one.
		HashMap olddata = getOldData(resid);
		while(i.hasNext()){
			Map.Entry me = (Map.Entry)i.next();
			String collectorName = (String)me.getKey();		
			memcomp = (HashMap) me.getValue();
			// Child resource id for this collector, created the first time it is seen; the
			// thresholds and rows below are all keyed on this id, not on resid.
			int gcrid = CheckandinsertAMMO_garbagecollector(collectorName,"Garbage Collector",collectorName,resid);
			oldgcinfo = new Properties();
			// getOldData keys child rows by RESOURCEID text, so the lookup uses the id as a
			// string.
			oldgcinfo = (Properties)olddata.get(Integer.toString(gcrid));
			if(oldgcinfo != null && oldgcinfo.size()> 0 ){
				// Per-minute rates of collection time and count, as calculateRate derives them;
				// with no earlier row, no rate thresholds are applied for this collector.
				gccoltime = calculateRate(poll,Long.parseLong(oldgcinfo.getProperty("COLTIME")),(Long)memcomp.get("collectiontime"));
				gccolcount= calculateRate(poll,Long.parseLong(oldgcinfo.getProperty("COLCOUNT")),(Long)memcomp.get("collection_count"));
				ta.applyThreshold(gcrid,3641,gccoltime,coltime);
				ta.applyThreshold(gcrid,3642,gccolcount,coltime);
			}	
				/* Heap used Space calculation before GC - BGC*/

                        if(((Long)memcomp.get("Eden Space_used_bgc")) == -1)
                                used = 0;
                        else
                                used = (Long)memcomp.get("Eden Space_used_bgc");
                        if(((Long)memcomp.get("Survivor Space_used_bgc")) ==-1)
                                used1 = 0;
                        else
                                used1 = (Long)memcomp.get("Survivor Space_used_bgc");
                        if(((Long)memcomp.get("Tenured Gen_used_bgc")) ==-1)
                                used2 = 0;
                        else
                                used2 = (Long)memcomp.get("Tenured Gen_used_bgc");

                        if(((Long)memcomp.get("Eden Space_max_bgc")) ==-1)
                                max = 0;
                        else
                                max = (Long)memcomp.get("Eden Space_max_bgc");
                        if(((Long)memcomp.get("Survivor Space_max_bgc")) ==-1)
                                max1 = 0;
                        else
                                max1 = (Long)memcomp.get("Survivor Space_max_bgc");
                        if(((Long)memcomp.get("Tenured Gen_max_bgc")) ==-1)
                                max2 = 0;
                        else
                                max2 = (Long)memcomp.get("Tenured Gen_max_bgc");

                                // Heap before GC, with -1 (pool missing or unreadable) counted as
                                // 0: eden 100, survivor 10 and tenured 300 MB used with maxima
                                // 400, 50 and 1000 give 410 MB and 410 * 100 / 1450 = 28 percent.
                                long heapused_bgc = used+used1+used2;
                                long heapmax_bgc  = max+max1+max2;
                                long heapper_bgc =  0;
                                if( (heapused_bgc > 0) && (heapmax_bgc > 0) )
                                        heapper_bgc = ( heapused_bgc * 100  )/ heapmax_bgc;

           
			/* Non Heap used Space calculation before GC - BGC*/
				if(!isMetaSpace){
            	if(((Long)memcomp.get("Perm Gen_used_bgc")) ==-1)
               		 used = 0;
                   else
                   		 used = (Long)memcomp.get("Perm Gen_used_bgc");
                   if(((Long)memcomp.get("Perm Gen [shared-ro]_used_bgc")) ==-1)
                         used1 = 0;
                   else
                        used1 = (Long)memcomp.get("Perm Gen [shared-ro]_used_bgc");
                   if(((Long)memcomp.get("Perm Gen [shared-rw]_used_bgc")) ==-1)
                        used2 = 0;
                   else
                        used2 = (Long)memcomp.get("Perm Gen [shared-rw]_used_bgc");
				}

				if(((Long)memcomp.get("Code Cache_used_bgc")) ==-1)
                       used3 = 0;
                  else
                        used3 = (Long)memcomp.get("Code Cache_used_bgc");

			// Metaspace figures count only when the key exists and its value is not -1.
			if(isMetaSpace){			
				if(memcomp.containsKey("Metaspace_used_bgc") && (((Long)memcomp.get("Metaspace_used_bgc")) !=-1))
						used4 = (Long)memcomp.get("Metaspace_used_bgc");

	      	     if(memcomp.containsKey("Compressed Class Space_used_bgc") && (((Long)memcomp.get("Compressed Class Space_used_bgc")) !=-1))
           	                 used5 = (Long)memcomp.get("Compressed Class Space_used_bgc");
			}

				if(!isMetaSpace){
                if(((Long)memcomp.get("Perm Gen_max_bgc")) ==-1)
                        max = 0;
                else
                        max = (Long)memcomp.get("Perm Gen_max_bgc");
                if(((Long)memcomp.get("Perm Gen [shared-ro]_max_bgc")) ==-1)
                        max1 = 0;
                else
                        max1 = (Long)memcomp.get("Perm Gen [shared-ro]_max_bgc");
                if(((Long)memcomp.get("Perm Gen [shared-rw]_max_bgc")) ==-1)
                        max2 = 0;
                else
                        max2 = (Long)memcomp.get("Perm Gen [shared-rw]_max_bgc");
				}

                if(((Long)memcomp.get("Code Cache_max_bgc")) == -1)
                        max3 = 0;
                else
                        max3 = (Long)memcomp.get("Code Cache_max_bgc");

			if(isMetaSpace){ 			
			 if(memcomp.containsKey("Metaspace_max_bgc") && (((Long)memcomp.get("Metaspace_max_bgc")) != -1))
                        	max4 = (Long)memcomp.get("Metaspace_max_bgc");
                 if(memcomp.containsKey("Compressed Class Space_max_bgc") && (((Long)memcomp.get("Compressed Class Space_max_bgc")) != -1))
                        max5 = (Long)memcomp.get("Compressed Class Space_max_bgc");
			}

			long nonheapused_bgc = 0, nonheapmax_bgc = 0;
			if(isMetaSpace){


				// With metaspace, non-heap is code cache plus metaspace plus compressed class
				// space; without the Metaspace keys the sums stay 0, as does the percentage.
				if(memcomp.containsKey("Metaspace_used_bgc"))
                 nonheapused_bgc = used3+used4+used5;

				 if(memcomp.containsKey("Metaspace_max_bgc"))
			   		nonheapmax_bgc  = max3+max4+max5;
			}else{
          						// Without metaspace, non-heap is the three permanent-generation
          						// parts plus code cache.
          						nonheapused_bgc = used+used1+used2+used3;
                                nonheapmax_bgc  = max+max1+max2+max3;
			}

               		long nonheapper_bgc = 0;
				if( (nonheapused_bgc > 0) && (nonheapmax_bgc > 0) )
                   		nonheapper_bgc = ( nonheapused_bgc * 100  )/ nonheapmax_bgc;

			

			/*Heap Used Space Calculation after GC - AGC */
				if(((Long)memcomp.get("Eden Space_used_agc")) ==-1)
                                used = 0;
                        else
                                used = (Long)memcomp.get("Eden Space_used_agc");
                        if(((Long)memcomp.get("Survivor Space_used_agc")) ==-1)
                                used1 = 0;
                        else
                                used1 = (Long)memcomp.get("Survivor Space_used_agc");
                        if(((Long)memcomp.get("Tenured Gen_used_agc")) ==-1)
                                used2 = 0;
                        else
                                used2 = (Long)memcomp.get("Tenured Gen_used_agc");

                        if(((Long)memcomp.get("Eden Space_max_agc")) ==-1)
                                max = 0;
                        else
                                max = (Long)memcomp.get("Eden Space_max_agc");
                        if(((Long)memcomp.get("Survivor Space_max_agc")) ==-1)
                                max1 = 0;
                        else
                                max1 = (Long)memcomp.get("Survivor Space_max_agc");
                        if(((Long)memcomp.get("Tenured Gen_max_agc")) ==-1)
                                max2 = 0;
                        else
                                max2 = (Long)memcomp.get("Tenured Gen_max_agc");

                                        // After-GC sums use the same zeroing of -1 values as the
                                        // before-GC sums.
                                        long heapused_agc = used+used1+used2;
                                        long heapmax_agc  = max+max1+max2;
                                        long heapper_agc =  0;
                                        if( (heapused_agc > 0) && (heapmax_agc > 0) )
                                                 heapper_agc = ( heapused_agc * 100  )/ heapmax_agc;

			/* Non Heap used Space calculation After GC - AGC*/
        if(!isMetaSpace){
			if(((Long)memcomp.get("Perm Gen_used_agc")) ==-1)
                                used = 0;
                        else
                                used = (Long)memcomp.get("Perm Gen_used_agc");
                        if(((Long)memcomp.get("Perm Gen [shared-ro]_used_agc")) ==-1)
                                used1 = 0;
                        else
                                used1 = (Long)memcomp.get("Perm Gen [shared-ro]_used_agc");
                        if(((Long)memcomp.get("Perm Gen [shared-rw]_used_agc")) ==-1)
                                used2 = 0;
                        else
                                used2 = (Long)memcomp.get("Perm Gen [shared-rw]_used_agc");
				}
		
                    if(((Long)memcomp.get("Code Cache_used_agc")) ==-1)
                                used3 = 0;
                        else
                                used3 = (Long)memcomp.get("Code Cache_used_agc");

					if(isMetaSpace){
						 if(memcomp.containsKey("Metaspace_used_agc") && (((Long)memcomp.get("Metaspace_used_agc")) !=-1))
					             used6 = (Long)memcomp.get("Metaspace_used_agc");
						 if(memcomp.containsKey("Compressed Class Space_used_agc") && (((Long)memcomp.get("Compressed Class Space_used_agc")) !=-1))
                                  used7 = (Long)memcomp.get("Compressed Class Space_used_agc");
					}

					if(!isMetaSpace){
                if(((Long)memcomp.get("Perm Gen_max_agc")) ==-1)
                        max = 0;
                else
                        max = (Long)memcomp.get("Perm Gen_max_agc");
                if(((Long)memcomp.get("Perm Gen [shared-ro]_max_agc")) ==-1)
                        max1 = 0;
                else
                        max1 = (Long)memcomp.get("Perm Gen [shared-ro]_max_agc");
                if(((Long)memcomp.get("Perm Gen [shared-rw]_max_agc")) ==-1)
                        max2 = 0;
                else
                        max2 = (Long)memcomp.get("Perm Gen [shared-rw]_max_agc");
				}
                if(((Long)memcomp.get("Code Cache_max_agc")) == -1)
                        max3 = 0;
                else
                        max3 = (Long)memcomp.get("Code Cache_max_agc");
   
                   if(isMetaSpace){
                         if(memcomp.containsKey("Metaspace_max_agc") && (((Long)memcomp.get("Metaspace_max_agc")) !=-1))
                                  max6 = (Long)memcomp.get("Metaspace_max_agc");
                    if(memcomp.containsKey("Metaspace_max_agc") && (((Long)memcomp.get("Compressed Class Space_max_agc")) !=-1))
                                 max7 = (Long)memcomp.get("Compressed Class Space_max_agc");

					}

					long nonheapused_agc = 0, nonheapmax_agc = 0;

					if(isMetaSpace){
						if(memcomp.containsKey("Metaspace_used_agc"))
             					nonheapused_agc = used3+used6+used7;
						if(memcomp.containsKey("Metaspace_max_agc"))
							nonheapmax_agc = max3+max6+max7;
					}else{
							nonheapused_agc = used+used1+used2+used3;
                            nonheapmax_agc  = max+max1+max2+max3;
					}
                    long nonheapper_agc = 0;
                        if( (nonheapused_agc > 0) && (nonheapmax_agc > 0) )
                                 nonheapper_agc = ( nonheapused_agc * 100  )/ nonheapmax_agc;

			// Memory freed by the last collection, in megabytes: 410 MB before and 120 MB after
			// give 290.
			long heapdiff    = heapused_bgc - heapused_agc;
       		long nonheapdiff = nonheapused_bgc-nonheapused_agc;

			long permdif = -1,perm_rodif = -1,perm_rwdif = -1;
			// Per-pool differences use the raw stored values rather than the zeroed ones, so a -1
			// on either side enters the result.
			long codedif = (Long)memcomp.get("Code Cache_used_bgc") - (Long)memcomp.get("Code Cache_used_agc");
			long edendif = (Long)memcomp.get("Eden Space_used_bgc") - (Long)memcomp.get("Eden Space_used_agc");
			if(!isMetaSpace){
				permdif = (Long)memcomp.get("Perm Gen_used_bgc") - (Long)memcomp.get("Perm Gen_used_agc");
				perm_rodif = (Long)memcomp.get("Perm Gen [shared-ro]_used_bgc")- (Long)memcomp.get("Perm Gen [shared-ro]_used_agc");
				perm_rwdif = (Long)memcomp.get("Perm Gen [shared-rw]_used_bgc")- (Long)memcomp.get("Perm Gen [shared-rw]_used_agc");
			}
			long survivordif = (Long)memcomp.get("Survivor Space_used_bgc")- (Long)memcomp.get("Survivor Space_used_agc");
			long tenureddif = (Long)memcomp.get("Tenured Gen_used_bgc")- (Long)memcomp.get("Tenured Gen_used_agc");
			
			// These stay -1 when the metaspace keys are absent or the flag is off.
			long mspacediff = -1l,cspacediff = -1l;
			if(isMetaSpace){
					if(memcomp.containsKey("Metaspace_used_bgc"))
			   			mspacediff = (Long)memcomp.get("Metaspace_used_bgc")- (Long)memcomp.get("Metaspace_used_agc");
					if(memcomp.containsKey("Compressed Class Space_used_bgc"))
			   			cspacediff = (Long)memcomp.get("Compressed Class Space_used_bgc")- (Long)memcomp.get("Compressed Class Space_used_agc");
			}
	
			// Totals across collectors for the AM_JDK15_GCINFO row; thread counts of -1 from
			// collectors without a last GC are added as they are.
			totcoltime += (Long)memcomp.get("collectiontime");
			totcolcount += (Long)memcomp.get("collection_count");
			totthreadcount += (Long)memcomp.get("thread_count");
		// A threshold failure is logged and does not stop the inserts that follow.
		try{

			// All collector thresholds and the RCA run against gcrid, so their results belong to
			// the child resource; the permanent-generation and metaspace differences are
			// exclusive, picked by isMetaSpace.
			ta.applyThreshold(gcrid,3643,((Long)memcomp.get("thread_count")).longValue(),coltime);
			ta.applyThreshold(gcrid,3644,nonheapdiff,coltime);
			if(!isMetaSpace){
			ta.applyThreshold(gcrid,3645,permdif,coltime);
			ta.applyThreshold(gcrid,3646,perm_rodif,coltime);
			ta.applyThreshold(gcrid,3647,perm_rwdif,coltime);
			}else{
			ta.applyThreshold(gcrid,3653,mspacediff,coltime);
			ta.applyThreshold(gcrid,3654,cspacediff,coltime);
			}
			ta.applyThreshold(gcrid,3648,codedif,coltime);
			ta.applyThreshold(gcrid,3649,heapdiff,coltime);
			ta.applyThreshold(gcrid,3650,edendif,coltime);
			ta.applyThreshold(gcrid,3651,survivordif,coltime);
			ta.applyThreshold(gcrid,3652,tenureddif,coltime);

			new AMRCAnalyser().applyRCA(gcrid,3640,coltime);

		   }catch(Exception e){System.out.println("JRE DataCollector: Error while applying threshold :"+e.getMessage());e.printStackTrace();}
					 // Positional inserts: each values list must match its table's column order.
					 // memcomp values are concatenated through their string form, so -1 entries
					 // land as -1.
					 Query = "insert into AM_JDK15_HEAPMEMORYINFO_BGC values("+gcrid+","+
					memcomp.get("collectiontime")+","+
					gccoltime+","+memcomp.get("collection_count")+","+
					gccolcount+","+memcomp.get("thread_count")+","+
					memcomp.get("starttime")+","+memcomp.get("endtime")+","+heapused_bgc+","+heapper_bgc+","+
					memcomp.get("Eden Space_used_bgc")+","+memcomp.get("Eden Space_per_bgc")+","+
					memcomp.get("Survivor Space_used_bgc")+","+memcomp.get("Survivor Space_per_bgc")+","+
					memcomp.get("Tenured Gen_used_bgc")+","+memcomp.get("Tenured Gen_per_bgc")+","+coltime+")";
			try{
					AMConnectionPool.executeUpdateStmt(Query);
			}catch(Exception e){
				e.printStackTrace();
			}
			

            // Metaspace percentages default to 0 here, unlike the -1 used elsewhere for missing
            // values.
            long mspaceperb = 0, cspaceperb = 0;
			if(isMetaSpace){
					if(memcomp.containsKey("Metaspace_per_bgc"))
                     mspaceperb = (Long)memcomp.get("Metaspace_per_bgc");
            	         	if(memcomp.containsKey("Compressed Class Space_per_bgc"))
                     cspaceperb = (Long)memcomp.get("Compressed Class Space_per_bgc");
			}
			
			Query = "insert into AM_JDK15_NONHEAPMEMORYINFO_BGC values("+
					gcrid+","+
					nonheapused_bgc+","+
					nonheapper_bgc+","+
					memcomp.get("Perm Gen_used_bgc")+","+
					memcomp.get("Perm Gen_per_bgc")+","+
					memcomp.get("Perm Gen [shared-ro]_used_bgc")+","+
					memcomp.get("Perm Gen [shared-ro]_per_bgc")+","+
					memcomp.get("Perm Gen [shared-rw]_used_bgc")+","+
					memcomp.get("Perm Gen [shared-rw]_per_bgc")+","+
					memcomp.get("Code Cache_used_bgc")+","+
					memcomp.get("Code Cache_per_bgc")+","+coltime+","+used4+","+mspaceperb+","+used5+","+cspaceperb+")";
			try{
					AMConnectionPool.executeUpdateStmt(Query);
			}catch(Exception e){
				e.printStackTrace();
			}

		       	 Query = "insert into AM_JDK15_HEAPMEMORYINFO_AGC values("+gcrid+","+
                         heapused_agc+","+
                         heapper_agc+","+
                         heapdiff+","+
                         memcomp.get("Eden Space_used_agc")+","+
                         memcomp.get("Eden Space_per_agc")+","+
                         edendif+","+
                         memcomp.get("Survivor Space_used_agc")+","+
                         memcomp.get("Survivor Space_per_agc")+","+
                         survivordif+","+
                         memcomp.get("Tenured Gen_used_agc")+","+
                         memcomp.get("Tenured Gen_per_agc")+","+
                         tenureddif+","+coltime+")";
			
                        try{
                                        AMConnectionPool.executeUpdateStmt(Query);
                        }catch(Exception e){
                                e.printStackTrace();
                        }

			long mspacepera = 0, cspacepera = 0;
			if(isMetaSpace){
					if(memcomp.containsKey("Metaspace_per_agc"))
                     mspacepera = (Long)memcomp.get("Metaspace_per_agc");
                     if(memcomp.containsKey("Compressed Class Space_per_agc"))
                     cspacepera = (Long)memcomp.get("Compressed Class Space_per_agc");
			}

                         Query = "insert into AM_JDK15_NONHEAPMEMORYINFO_AGC values("+gcrid+","+
				nonheapused_agc+","+
				nonheapper_agc+","+
				nonheapdiff+","+
				memcomp.get("Perm Gen_used_agc")+","+
				memcomp.get("Perm Gen_per_agc")+","+
				permdif+","+
				memcomp.get("Perm Gen [shared-ro]_used_agc")+","+
				memcomp.get("Perm Gen [shared-ro]_per_agc")+","+
				perm_rodif+","+
				memcomp.get("Perm Gen [shared-rw]_used_agc")+","+
				memcomp.get("Perm Gen [shared-rw]_per_agc")+","+
				perm_rwdif+","+
				memcomp.get("Code Cache_used_agc")+","+
				memcomp.get("Code Cache_per_agc")+","+
				codedif+","+coltime+","+used6+","+mspacepera+","+mspacediff+","+used7+","+cspacepera+","+cspacediff+")";
			try{
					AMConnectionPool.executeUpdateStmt(Query);
			}catch(Exception e){
				e.printStackTrace();
			}

		}
	   // Totals rates compare with the previous AM_JDK15_GCINFO row from getOldData; e.g. with a
	   // 600-second poll, totals of 5000 ms before and 8000 ms now give 3000 / 10 = 300 ms per
	   // minute.
	   oldgcinfo = new Properties();
	   oldgcinfo = (Properties)olddata.get("TOTAL");
	   if(oldgcinfo != null && oldgcinfo.size()> 0 ){
			totgccoltime = calculateRate(poll,Long.parseLong(oldgcinfo.getProperty("COLTIME")),totcoltime);
			totgccolcount= calculateRate(poll,Long.parseLong(oldgcinfo.getProperty("COLCOUNT")),totcolcount);
			ta.applyThreshold(resid,3656,totgccoltime,coltime);
			ta.applyThreshold(resid,3657,totgccolcount,coltime);
	   }
	   // The summed thread count is applied to the parent resource on every call, whether or not
	   // an earlier row existed.
	   ta.applyThreshold(resid,3658,totthreadcount,coltime);

	   // One totals row per poll for the parent resource, written after all collectors; getOldData
	   // finds it on later polls through its collection time.
	   Query = "insert into AM_JDK15_GCINFO values("+
			resid+","+totcoltime+","+totgccoltime+","+totcolcount+","+totgccolcount+","+totthreadcount+","+coltime+")";
		try{
                        AMConnectionPool.executeUpdateStmt(Query);
                }catch(Exception e){
                        e.printStackTrace();
                }


		}catch(Exception e){
                print("insertGCInfo() :: Error while populating Garbage collector infor in database for Java Runtime monitor :: ResourceID - "+resid+" :: Error message - "+e.getMessage());
				e.printStackTrace();
		}	

}

/**
 * Per-minute increase of a cumulative counter, with timediff being the poll interval in seconds. A
 * value that did not rise, as after a counter reset, gives 0 rather than a negative rate. The
 * interval must be at least 60 seconds: below that timediff / 60 is 0 and the division throws
 * ArithmeticException, which the callers' catch blocks absorb.
 */
public long calculateRate(long timediff,long oldvalue,long newvalue){
	long rate 	= 0;
	if(newvalue <= oldvalue){
		rate = 0;
	}
	else{
		// Example: poll 300, old 40 and new 55 give 15 / 5 = 3 per minute; intervals that are not
		// whole minutes are truncated, so 90 seconds divides by 1.
		rate = (newvalue - oldvalue)/(timediff/60);
	}
	return rate;
}	


/**
 * Reads the previous poll's GC data: the newest collection time in AM_ManagedObjectData, then the
 * child collector rows of AM_JDK15_HEAPMEMORYINFO_BGC at exactly that time, keyed by child
 * RESOURCEID text, and the AM_JDK15_GCINFO row at that time under "TOTAL". Each entry is a
 * Properties with COLTIME and COLCOUNT. Rows written at any other time are not found, and on an
 * error the map holds what was read before it.
 */
public static  HashMap getOldData(int resid){
	HashMap h = new HashMap();
	Properties p = new Properties();
	ResultSet rs1 = null , rs2 = null , rs3 = null ; 
	try{
		long coltime = 0;
		 // With no data rows, max returns SQL NULL, which getLong reads as 0, so the later queries
		 // look for collection time 0.
		 rs1 = AMConnectionPool.executeQueryStmt("select max(collectiontime) as coltime from AM_ManagedObjectData where resid="+resid);
		if(rs1.next()){
			coltime = rs1.getLong("coltime");
		}
		 rs2 = AMConnectionPool.executeQueryStmt("select mo.DISPLAYNAME,bi.RESOURCEID,bi.COLTIME,bi.COLCOUNT,bi.RESOURCEID from AM_JDK15_HEAPMEMORYINFO_BGC bi,AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.resourceid=bi.resourceid and bi.resourceid=pcm.childid and pcm.parentid="+resid+" and collectiontime="+coltime);
		while(rs2.next()){
			p = new Properties();
			p.setProperty("COLTIME",rs2.getString("COLTIME"));
			p.setProperty("COLCOUNT",rs2.getString("COLCOUNT"));
			h.put(rs2.getString("RESOURCEID"),p);
		 }

		 rs3 = AMConnectionPool.executeQueryStmt("select TOTCOLTIME,TOTCOLCOUNT  from AM_JDK15_GCINFO where RESOURCEID="+resid+" and  COLLECTIONTIME="+coltime);
		if(rs3.next()){
			p = new Properties();
			p.setProperty("COLTIME",rs3.getString("TOTCOLTIME"));
			p.setProperty("COLCOUNT",rs3.getString("TOTCOLCOUNT"));
			h.put("TOTAL",p);
		}
	}catch(Exception e){e.printStackTrace();
	} finally {
                AMConnectionPool.closeResultSet(rs1);
                AMConnectionPool.closeResultSet(rs2);
                AMConnectionPool.closeResultSet(rs3);
        }
	return h;
}


	/**
	 * Finds the child garbage-collector resource named moname under parent dependantid, or creates
	 * it, and returns its id; on a failure it returns -1, which the caller then uses as the child
	 * id.
	 */
	public int CheckandinsertAMMO_garbagecollector(String moname,String type,String displayname,int dependantid){

		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		int id = -1;
		// quotes in the collector name are doubled for the SQL literal
		String query = "select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+dependantid+" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.RESOURCENAME='"+String.valueOf(moname).replace("'","''")+"' and AM_ManagedObject.TYPE='Garbage Collector'";
		ResultSet set = null;
		try{
			AMConnectionPool.getInstance();
			set = AMConnectionPool.executeQueryStmt(query);	
			// No such child yet: the managed object is created first so that its generated id
			// exists; then the attributes of the new id, the parent-child mapping and the
			// attributes depending on the parent are added, in that order.
			if (!set.next()) {
				AMConnectionPool.getInstance();
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(moname);
				ammo.setType(type);
				ammo.setDISPLAYNAME(displayname);
				ammo.setDESCRIPTION("JDK Garbage Collector is added");
				dao.create(ammo);
                id = ammo.getRESOURCEID();
                       		
				attributesAdder.addInterDependentAttributes(id);

				DBUtil.insertParentChildMapper(dependantid,id);

				attributesAdder.addDependentAttributes(dependantid,id);

			}else{
				// Existing child: the id is the first column of the joined row.
				id = set.getInt(1);
			}
		}catch(Exception e){
			AMLog.debug("JDK15 DataCollector : Error while inserting new resource ids for the Garbage Collctor for  "+displayname+" in JDK due to "+e.getMessage());
			e.printStackTrace();
		}
        finally{
            AMConnectionPool.closeStatement(set);
          }
		return id;
	}

	/**
	 * This method connects to the JMX agent.
	 * 
	 * @param   rc  ResourceConfig  object
	 * @param   comProps HashMap that gets the "responseTime" key, or "errorMessage" when the connection fails.
	 * @param   coltime  collection time
	 * @return  JMXConnector connection to the JMX agent, or null on failure.
	 */
 	private JMXConnector getMBeanServerConnection(ResourceConfig rc,HashMap comProps,long coltime){
		// Connect time is measured around JDK15Util.getJMXConnector, so it includes the whole
		// connector setup; on success it is applied to attribute 3602 and stored under
		// responseTime. On failure the resource is marked down here with availability 0 and null
		// is returned, so the caller only has to stop.
		JMXConnector jmxcon = null;
  		try {
			long start = System.currentTimeMillis();
			jmxcon = JDK15Util.getJMXConnector(rc.getHostName(),rc.getApplnDiscPort(),rc.getresourceID());
			long end = System.currentTimeMillis();
			long responsetime = end - start;

			new AMThresholdApplier().applyThreshold(rc.getresourceID(),3602,responsetime,coltime);
			comProps.put("responseTime",Long.valueOf(responsetime));

		} catch (Exception e) {
                        e.printStackTrace();
			AMLog.debug("JDK15DataCollector : Exception while connecting to JDK1.5 agent ResourceID : "+rc.getresourceID()+", Host : " +rc.getHostName()+", Port : "+rc.getApplnDiscPort()+". Error Message : "+e.getMessage());
			 String errormsg = "";
                        // The message is picked from the cause of an IOException: a JNDI name not
                        // found (formatted with rc.getDatabaseName()), a communication failure, an
                        // unavailable service, or the RMI UnknownHostException imported above. Any
                        // other failure gets the generic connect message.
                        if(e instanceof IOException) {
                                Throwable t = ((IOException)e).getCause();
                                if(t!=null && t instanceof NameNotFoundException) {
                                        errormsg = FormatUtil.getString("am.webclient.jdk15.jndierror.text", new String[]{rc.getDatabaseName()} );
                                }
                                else if(t!=null && t instanceof CommunicationException) {
                                        errormsg = FormatUtil.getString("am.webclient.jdk15.communicationerror.text");
                                }
                                else if(t!=null && t instanceof ServiceUnavailableException) {
                                        errormsg = FormatUtil.getString("am.webclient.jdk15.connecterror.text");
                                }
                                else if(t!=null && t instanceof UnknownHostException) {
                                        errormsg = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{rc.getHostName()} );
                                }
                                else {
                                        errormsg = FormatUtil.getString("am.webclient.jdk15.connecterror.text");
                                }
                         }
                        else {
                        	errormsg = FormatUtil.getString("am.webclient.jdk15.connecterror.text");
                        }

                        // getCollectedData copies this into its poll message when the connector is
                        // null.
                        comProps.put("errorMessage", errormsg);

			// Availability value 0, with the message as reason; the returned severity goes into
			// the health row, and only a severity of 1 replaces the resource's error text. RCA for
			// attribute 3601 then runs, as it does on success in getCollectedData.
			int sev = new AMThresholdApplier().applyThreshold(rc.getresourceID(),3600,0L,coltime,errormsg);

			AMDataCollectionHandler.getInstance().insertAvailandHealth(rc.getresourceID(),0,sev,coltime);
                        if(sev == 1){
        	                AMDataCollectionHandler.getInstance().updateError(rc.getresourceID(),errormsg);
	                }
			new AMRCAnalyser().applyRCA(rc.getresourceID(),3601,coltime);
			return null;
		}
		return jmxcon;
	}

	/**
	 * This method retrieves the values of the specified attributes from
	 * MBean and returns them as a Map, or null if they could not be fetched.
	 * 
	 * @param   server
	 *          connection to the MBeanserver
	 * @param   objectName
	 *          MBean name
	 * @param   attrs
	 *          Attributes names that needs to be collected
	 * @return  Map containing the attribute name, value pairs
	 */

 	private Map<String, Object> getAttributesAsMap(
 		MBeanServerConnection server,
 		ObjectName objectName,
 		String[] attrs) {
	 	// getAttributes returns only the attributes it could read, so a missing one is absent and
	 	// the caller's get returns null, while an MBean that cannot be reached throws, which
	 	// yields null. Callers test size() > 0 to tell an empty read from a filled one.
	 	try {
	 		AttributeList list = server.getAttributes(objectName, attrs);
	 		Map<String, Object> values = new HashMap<String, Object>();
	 		int size = list.size();
	 		for (int i = 0; i < size; i++) {
	 			Attribute attribute = (Attribute) list.get(i);
		 		values.put(attribute.getName(), attribute.getValue());
	 		} //end of for (...)
	 		return values;
	 	} //end of try
	 	catch (Exception e) {
	 		print("getAttributesAsMap() :: Exception while fetching attribute :: Error message - "+e);
	 		return null;
	 	}
 	}
 	
 	/**
 	 * This method is used to write print statements.
 	 * 
 	 * @param msg  Message to be written
 	 */
	private void print(String msg) {
		// Every message goes to the debug log with the collector's prefix.
		AMLog.debug("JDK15DataCollector :: " + msg);
	}

	/**
	 * This method closes the ResultSet.
	 * 
	 * @param   rs resultset which needs to be closed.
	 */
	private void closeResultSet(ResultSet rs){
		if(rs != null){
			try{	
				rs.close();
			}catch(Exception e){print("Exception closing result set"+e);}
		}
	}

}
