/*
 * Sets up data collection for a WebLogic 12 resource. It ensures a JMX MBean server connection is
 * cached, discovers the server's web apps, servlets, EJBs and server resources, and creates
 * managed-object rows for any not yet recorded before scheduling periodic collection.
 * configureResource drives the flow: lookup fills the connection cache and records lookup problems
 * on the shared resourceDetails Properties, then checkForWeblogicDeployedComponents reads that
 * cache and hands discovered items to the two batch insert methods. Both batch methods load the
 * parent's existing child names first, create only missing ones, link each child through
 * AM_PARENTCHILDMAPPER, and batch the config rows. Most errors are caught and printed, so callers
 * see failure only through returned flags, errMsg properties or empty results.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServerConnection;

/**
 * Instances hold a single attribute-dependency adder shared by both batch insert methods; lookup
 * and getServerStaticDetails are static and use no instance state.
 */
public class WLS12DataCollectionHandler {
	
	/**
	 * Used once per newly created child MO, adding inter-dependent attributes for the child and
	 * dependent attributes between parent and child.
	 */
	private AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
	
	 /**
	  * JDBC and THREAD are the only types that also get a row in a type-specific table (AM_JDBC,
	  * AM_Thread) in batchCheckAndInsertChildMO.
	  */
	 private static final String JDBC = "JDBC";
	 private static final String THREAD = "THREAD";
		
  /**
   * Expects resourceName, resourceType, componentName, pollInterval and resourceid in
   * resourceDetails; a non-numeric pollInterval throws here before anything runs, while a bad
   * resourceid is caught at each later use. Returns dcsuccessful "true" when a connection is
   * cached after lookup, else "false"; message stays "DC Not Started" unless lookup threw with a
   * message.
   */
  public Properties configureResource(Properties resourceDetails) {
          String resourceName = resourceDetails.getProperty("resourceName");
          String resourceType = resourceDetails.getProperty("resourceType");
          String componentName = resourceDetails.getProperty("componentName");
          int pollInterval = Integer.parseInt(resourceDetails.getProperty("pollInterval"));
          String dcClass = "com.adventnet.appmanager.server.framework.datacollection.AMDataCollector";
          String message = "DC Not Started";
          Properties returnProps = new Properties();
          String resourceid = resourceDetails.getProperty("resourceid");
          boolean datacollection_status = false;
          AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
          try {
                  // Runs first so the cache check below can see a connection this call just
                  // created.
                  lookup(resourceDetails);
          } catch (Exception ex) {
                  ex.printStackTrace();
                  if (ex.getMessage() != null) {
                          message = ex.getMessage();
                  }
          }
          // Only the presence of a connection decides the branch; discovery fetches it again
          // itself.
          MBeanServerConnection server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
          if (server != null) {
        	  // The discovery result only sets the errMsg text; scheduling below goes ahead
        	  // whether it is true or false.
        	  datacollection_status = checkForWeblogicDeployedComponents(resourceName);
        	  if (datacollection_status) {
        		  resourceDetails.setProperty("errMsg", "Data Collection Successfull");
        	  }
        	  ArrayList rows = new ArrayList();
        	  try {
        		  // Checks whether the resource is already mapped as a child; a non-numeric
        		  // resourceid is printed and leaves rows empty.
        		  rows = handler.getRows("select * from AM_PARENTCHILDMAPPER where childid="+Integer.parseInt(resourceid));
        	  } catch(NumberFormatException nfe) {
        		  nfe.printStackTrace();
        	  }
        	  // With no mapper row, the resource is registered under parent -1; any failure there
        	  // is ignored.
        	  if(rows.size()==0) {
        		  try {
        			  DBUtil.insertParentChildMapper(-1, Integer.parseInt(resourceid));
        		  } catch(Throwable t) {
        			  
        		  }
        	  }
                  // Marks collection enabled for this resource and component with the poll
                  // interval before the CollectData is built.
                  handler.updateCollectData(resourceName, componentName, pollInterval, true);
                  ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
                  CollectData data = new CollectData();
                  try {
                          // If the API throws, the empty CollectData created above is used, and
                          // the setters below fill in type, names, interval and collector class
                          // either way.
                          data = api.getCollectData(resourceName, componentName);
                  } catch (Exception e) {

                  }
                  data.setResourceType(resourceType);
                  data.setResourceName(resourceName);
                  data.setComponentName(componentName);
                  data.setPollInterval(pollInterval);
                  data.setDcClass(dcClass);
                  try {
                          // DCSTARTED is set to 2 before scheduling; a failed update is printed
                          // and scheduling still happens.
                          AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=2 where RESOURCEID="+Integer.parseInt(resourceDetails.getProperty("resourceid")));
                  } catch (Exception e) {
                          e.printStackTrace();
                  }
                  AMDataCollectionHandler.scheduleDataCollection(data, true);
                  returnProps.setProperty("dcsuccessful", "true");
                  returnProps.setProperty("message", message);
          } else {
                  returnProps.setProperty("dcsuccessful", "false");
                  returnProps.setProperty("message", message);
                  // Without a connection only the polling interval is stored and nothing is
                  // scheduled.
                  handler.updatePollingInterval(resourceName, componentName, pollInterval);
          }
          // Runs in both branches, so any errMsg set by lookup or discovery is stored with the
          // config.
          handler.updateResourceConfig(resourceDetails);
          return returnProps;
  }
	
	/**
	 * Ensures a connection is cached for the resource, forcing a fresh lookup when isAnonymous
	 * reports an anonymous connection even if one is cached. Nothing is returned; problems surface
	 * only as errMsg on resourceDetails and as errormsg in AM_RESOURCECONFIG.
	 */
	protected static void lookup(Properties resourceDetails){
        String resourceName = resourceDetails.getProperty("resourceName");
        String resourceType = resourceDetails.getProperty("resourceType");
        // Selects the WebLogic 12 thin client jar and lookup version.
        String clientType = "WLS_12_0";
        int resourceid = -1;
		MBeanServerConnection server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
		try {
            // If resourceid is missing or non-numeric, parseInt throws, the anonymous check is
            // skipped and any cached server is reused as is.
            resourceid = Integer.parseInt(resourceDetails.getProperty("resourceid"));
			// To check whether we are connecting anonymously
			boolean anon = new AMDataCollector().isAnonymous(resourceid);
			if(anon){
				// Clearing server forces the new lookup below.
				server=null;
				 }
		} catch(Exception ex) {
			// ignore
		}
		if (server == null) {
	        MBeanServerLookUp obj = null;
	     try {
	             // The lookup object comes from the resource type's application config and
	             // supplies the thin client jar path.
	             ApplicationConfig appConfig = AMDataCollectionHandler.getInstance().getApplicationConfig(resourceType);
	             obj = appConfig.getLookUpObject();
	             String jarLocation = obj.getThinJarLocation(clientType);
	             Properties lookupProps = new Properties();
	             lookupProps.setProperty("version",clientType);
	             lookupProps.setProperty("resourceName", resourceName);
	             lookupProps.setProperty("jarLocation", jarLocation);
	             lookupProps.setProperty("userName", resourceDetails.getProperty("userName"));
	             // The source key is "passWord" while the lookup property is "password".
	             lookupProps.setProperty("password", resourceDetails.getProperty("passWord"));
	             lookupProps.setProperty("port", resourceDetails.getProperty("port"));
	             lookupProps.setProperty("targetName", resourceDetails.getProperty("targetName"));
	             lookupProps.setProperty("targetAddress", resourceDetails.getProperty("targetAddress"));
	             // Defaults to "false" when the resource has no sslenabled setting.
	             String sslenabled = "false";
	             if(resourceDetails.getProperty("sslenabled")!=null){
	                     sslenabled = resourceDetails.getProperty("sslenabled");
	             }
	             lookupProps.setProperty("sslenabled", sslenabled);
	             // After this call, the code reads any failure text back from the "exception"
	             // property of lookupProps.
	             AMMBeanServerCacheHandler.getInstance().lookUp(clientType,lookupProps);
	             String exception = lookupProps.getProperty("exception");
	             StartUtil.printStr("Exception during lookup==>"+exception);
	             String id = resourceDetails.getProperty("resourceid");
	             // Substring match, so any message containing the t3 text triggers it; errMsg
	             // comes from a localized key while the DB gets a fixed English text.
	             if(exception != null && exception.indexOf("Unsupported protocol: t3")!=-1){
	                     resourceDetails.setProperty("errMsg",FormatUtil.getString("am.webclient.weblogic.t3.unsupported"));
	                     try{
	                             String query = "update AM_RESOURCECONFIG set errormsg='T3 protocol not enabled in Weblogic' where resourceid="+Integer.parseInt(id);
	                             AMConnectionPool.getInstance().executeUpdateStmt(query);
	                     }catch(Exception exc){
	                             AMLog.debug("T3 protocol not enabled in Weblogic"+id);
	                     }
	             }
	             // Exact match on "anonymous_user"; the two checks are independent and neither
	             // stops the method.
	             if(exception != null && exception.equals("anonymous_user")){
	                     resourceDetails.setProperty("errMsg","Anonymous user permission denied");
	                     try{
	                             String query = "update AM_RESOURCECONFIG set errormsg='Anonymous user permission denied' where resourceid="+Integer.parseInt(id);
	                             AMConnectionPool.getInstance().executeUpdateStmt(query);
	                             StartUtil.printStr("Anonymous user permission denied Exception. Updated the db properly");
	                     }catch(Exception exc){
	                             StartUtil.printStr("Anonymous user permission denied Exception. Problem in updating the db value.");
	                     }
	             }
	     }catch(Exception exc){
	             // Only NoAccessRuntimeException text maps to an errMsg; other failures leave
	             // resourceDetails unchanged.
	             if(exc.getMessage() !=null && exc.getMessage().indexOf("weblogic.management.NoAccessRuntimeException")!=-1){
	                     resourceDetails.setProperty("errMsg","Access Restricted");
	             }
	     }
		}
	}
	
	/**
	 * Returns true only when a connection is cached and nothing throws outside the inner catches;
	 * failures caught per item or inside the stats block don't change the result. Order: web apps
	 * with servlets and stale web app removal, then EJBs, then seven resource kinds, then
	 * first-time server details.
	 */
	protected boolean checkForWeblogicDeployedComponents(String resourceName) {
		boolean dataCollectionStatus = false;
		try {
			AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
			// This id is the parent of every child MO created below.
			int resourceId = handler.getIDForResource(resourceName);
			AMLog.debug("WLS12DataCollectionHandler : checkForWeblogicDeployedComponents() :: Resource Name: "+resourceName+" :: ResourceId: "+resourceId+" :: Initiated New MO Creation for Weblogic Components");
			MBeanServerConnection server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
			if (server == null) {
				return dataCollectionStatus;
			}
			AMLog.debug("WLS12DataCollectionHandler : checkForWeblogicDeployedComponents() :: Resource Name: "+resourceName+" :: MBean server connection established successfully.");
			// The three disable lists hold resource ids as strings; membership skips web app,
			// servlet or EJB handling for this resource.
			boolean isWebAppDisabled = AMDataCollector.disablewebapplist.contains(String.valueOf(resourceId));
			boolean isServletDisabled = AMDataCollector.disableServletlist.contains(String.valueOf(resourceId));
			boolean isEjbDisabled = AMDataCollector.disableEjblist.contains(String.valueOf(resourceId));			
			WLS12DataCollector wlsDataCollector = new WLS12DataCollector(server);
			//Creating MO for Weblogic Deployed Components Start !
			if (!isWebAppDisabled ) {
				List wlsWebApps = wlsDataCollector.getWebApps(resourceId);
				// Stale web app cleanup sits inside this block, so it is also skipped when the
				// list fails this check.
				if(SecurityUtil.isValid(wlsWebApps)) {
					// Starts as every web app MBean name stored for this server; names seen during
					// discovery are removed in the loop, so what remains is treated as gone from
					// the server.
					ArrayList currentList = handler.getCurrentMbeansList(resourceId, "WEBAPP");// To get all the Webapps present in the current Server
					// Maps each web app name to its resource id, or -1 for a new app with no EAR
					// data; a name whose creation threw is absent, which the null check below
					// handles.
					Map<String, Integer> webAppIdMap = batchCheckAndInsertWebAppsAndEJBs(resourceId, wlsWebApps, "WEBAPP");
					// Every web app is walked so that present ones leave currentList; servlet
					// handling inside the loop is skipped when servlets are disabled.
					{
						for (int i=0; i<wlsWebApps.size(); i++) {
							// Starts empty so the finally block has a value even when the cast
							// below fails.
							String objectName = "";
							try {
								Properties webapps = (Properties)wlsWebApps.get(i);								
								String webAppName = webapps.getProperty("webAppName");// To get the WebApp Name
								objectName = webapps.getProperty("ObjectName");
								if (isServletDisabled) {
									continue;
								}
								// remove() takes the EAR and servlet entries out of the
								// Properties, so they are consumed here.
								Properties earData = (Properties)webapps.remove("parent");
								// Without EAR data this app's servlets are left untouched.
								if (SecurityUtil.isValid(earData)) {
									String parentName = earData.getProperty("parentName");
									Integer webAppId = webAppIdMap.get(webAppName);
									ArrayList servletData = (ArrayList)webapps.remove("Servlets");
									// The stored servlet list is only used by the else branch to
									// decide which servlets to drop.
									Hashtable dbservlets = handler.getCurrentServletList(resourceId, parentName, webAppName, objectName);// getting existing servlet list in DB
									// Example: an app mapped to 57 gets its servlets inserted
									// under id 57; an app mapped to -1 or missing has its servlets
									// compared against the stored ones by checkAndRemoveServlet.
									if (webAppId != null && webAppId != -1) {
										handler.insertSevletDetails(resourceId, webAppId, webAppName, servletData, true);
									} else {
										handler.checkAndRemoveServlet(servletData, dbservlets);
									}
								}
							} catch (Exception exc) {
								exc.printStackTrace();
							} finally {
								// The web app is removed in finally, so a failure while processing
								// it still counts as present and keeps its MBean from being
								// deleted below. This also runs when servlets are disabled, since
								// only the servlet handling is skipped then.
								currentList.remove(objectName);
							}

						}
					}
        			// Example: stored A, B and C, discovered A and C, so currentList ends as [B]
        			// and only B is deleted.
        			if (currentList.size() > 0) {
        				handler.deleteWLSRemovedMBeanObjects(resourceId, currentList);
        				AMLog.info("WLS12DataCollectionHandler :: checkForWeblogicDeployedComponents() :: Resource Name: "+resourceName+" :: Deleted removed MBean objects from DB. Removed MBeans : "+currentList);
        			}
				}
			}
			if(!isEjbDisabled) {
				// The returned name-to-id map is not used for EJBs.
				List wlsEJB = wlsDataCollector.getEJBApps();
				if(SecurityUtil.isValid(wlsEJB) && wlsEJB.size() > 0) {
					batchCheckAndInsertWebAppsAndEJBs(resourceId, wlsEJB, "EJB");
				}
			}
			// Each getter gives a map of resource name to object name; a null or empty map makes
			// the matching insert call do nothing.
			Map<String, String> wlsJDBC = wlsDataCollector.getJDBCPools();
			Map<String, String> wlsThreadPools = wlsDataCollector.getThreadPools();
			Map<String, String> wlsJMS = wlsDataCollector.getJMSServers();
			Map<String, String> wlsSAF = wlsDataCollector.getSAFAgents();
			// GC and memory pool MOs come from the standard java.lang platform MXBean ObjectName
			// patterns.
			Map<String, String> gcComponents = wlsDataCollector.getGCandMemPoolMOData("java.lang:type=GarbageCollector,*");
			Map<String, String> memPoolComponents = wlsDataCollector.getGCandMemPoolMOData("java.lang:type=MemoryPool,*");
			Map<String, String> deploymentComponents = wlsDataCollector.getDeploymentMOData(resourceId);
			//Creating MO for Weblogic Deployed Components End !
			// Creating MO for Weblogic Resouces Start !
			batchCheckAndInsertChildMO(resourceId, wlsJDBC, JDBC);
			// Each type gets its own call, and each call catches its own errors, so one type
			// failing does not stop the rest.
			batchCheckAndInsertChildMO(resourceId, wlsThreadPools, THREAD);
			batchCheckAndInsertChildMO(resourceId, wlsJMS, "JMS");
			batchCheckAndInsertChildMO(resourceId, wlsSAF, "SAF");
			batchCheckAndInsertChildMO(resourceId, gcComponents, "WLSGC");
			batchCheckAndInsertChildMO(resourceId, memPoolComponents, "WLSMEMPOOL");
			batchCheckAndInsertChildMO(resourceId, deploymentComponents, "WLSDP");
			// Creating MO for Weblogic Resources End !
			//Enable server details POLL
			ResultSet rs = null;
			try {
				// The disable-stats row acts as a first-setup marker; its absence means this
				// server was never set up.
				rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_WLS_DISABLE_STATS WHERE RESOURCEID="+resourceId);
				if (!rs.next()) {
					// With the row, the id joins the servlet and EJB disable lists in memory, so
					// later discovery runs skip servlet handling and EJB discovery; this run
					// already read the flags earlier.
					String disableQry = "insert into AM_WLS_DISABLE_STATS values(" + resourceId + ",1,0,0)";
					AMConnectionPool.executeUpdateStmt(disableQry);
					AMDataCollector.disableServletlist.add(String.valueOf(resourceId));
					AMDataCollector.disableEjblist.add(String.valueOf(resourceId));
					// We also need to create version details Row to AM_WLS_ServerDetails
					getServerStaticDetails(wlsDataCollector, resourceId);
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				// The ResultSet is released through closeStatement here.
				AMConnectionPool.closeStatement(rs);
			}
			// Enable server details POLL end
			dataCollectionStatus = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataCollectionStatus;
	}
	
	/**
	 * Keeps one AM_WLS_ServerDetails row per resource, updating when RESID exists and inserting
	 * otherwise; null details write nothing and errors are printed.
	 */
	protected static void getServerStaticDetails(WLS12DataCollector wlsDataCollector, int resourceId) {
		StringBuffer tempversion = null;
		ResultSet set = null;
		PreparedStatement ps = null;
		try {
			Properties serverDetails = wlsDataCollector.getServerStaticDetails();
			if(serverDetails != null) {
				String version = serverDetails.getProperty("WeblogicVersion");
				// checkversionname may return null, in which case the raw version text is stored.
				tempversion = AMDataCollectionHandler.checkversionname(version);
				String state = serverDetails.getProperty("State");
				String activationTime = serverDetails.getProperty("ActivationTime");
				String port = serverDetails.getProperty("ListenPort");
				String sslport = serverDetails.getProperty("SSLListenPort");
				String sslEnabled = DBUtil.getsslstatus(resourceId);
				// Example: SSL enabled, ListenPort 7001 and SSLListenPort 7002 store 7002; with no
				// SSL port, 7001 is kept.
				if("true".equals(sslEnabled) && sslport !=null) {
					port = sslport;
				}
				String restarts = serverDetails.getProperty("RestartsTotalCount");
				String query = "select * from AM_WLS_ServerDetails where RESID="+resourceId;
				set = AMConnectionPool.getInstance().executeQueryStmt(query);
				// Values come from the monitored server, so they are bound as parameters
				String versionValue = tempversion == null ? version : tempversion.toString();
				// The insert relies on the table's column order: RESID first, then the five bound
				// values.
				if (set.next()) {
					query = "update AM_WLS_ServerDetails set VERSION=?, STATE=?, ACTIVATIONTIME=?, PORT=?, RESTARTS=? where RESID=" + resourceId;
				} else {
					query = "insert into AM_WLS_ServerDetails values(" + resourceId + ",?,?,?,?,?)";
				}
				ps = AMConnectionPool.getPreparedStatement(query);
				// String.valueOf turns a null value into the text "null" instead of SQL NULL.
				ps.setString(1, String.valueOf(versionValue));
				ps.setString(2, String.valueOf(state));
				ps.setString(3, String.valueOf(activationTime));
				ps.setString(4, String.valueOf(port));
				ps.setString(5, String.valueOf(restarts));
				ps.executeUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Used to create MOs for child Objects for the given parent Resoure ID
	 * @param resourceId-Parent Resorce ID
	 * @param childMOData-Map containing key: RESOURCENAME of the child values: Object Name
	 * the aim of doing this that if the name of the child is same over reboot it wont get
	 * created two times.
	 * @param moType- ManagedObject Type
	 */
	public void batchCheckAndInsertChildMO(int resourceId, Map<String, String> childMOData, String moType) {
		// Null or empty maps are skipped. Existing names are loaded once per call, each missing MO
		// is created and mapped at once, and config and type-table rows are batched and run at the
		// end.
		if (SecurityUtil.isValid(childMOData) && childMOData.size() > 0) {
			ResultSet rs = null;
			PreparedStatement ps = null;
			PreparedStatement ps1 = null;
			PreparedStatement ps2 = null;
			try {
				AMLog.debug("WLS12DataCollectionHandler :: batchCheckAndInsertChildMO() :: Resource Id: "+resourceId+" :: MO Type: "+moType+" :: Start batch insertion for resourceId: "+resourceId+", moType: "+moType);
				long startTime = System.currentTimeMillis();
				Set<String> existingMOs = new HashSet<String>();
				// Matching is by resource name only within this parent and type, so a child whose
				// name changes on the server gets a new MO while the old one stays.
				ps = AMConnectionPool.getPreparedStatement("SELECT AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=? AND AM_ManagedObject.TYPE=?");
				ps.setLong(1, resourceId);
				ps.setString(2, moType);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					existingMOs.add(rs.getString(1));
				}
				int insertCount = 0;
				ps1 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DataCollectionConfig VALUES (?, ?, ?, ?)");
				if (JDBC.equals(moType)) {
					// Prepared only for JDBC and THREAD; for other types ps2 stays null and is
					// never bound.
					ps2 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_JDBC VALUES (?, ?)");
				} else if (THREAD.equals(moType)) {
					ps2 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_Thread VALUES (?, ?)");
				}
				for (Map.Entry<String, String> entry : childMOData.entrySet()) {
					String moName = entry.getKey();
					String objectName = entry.getValue();
					try {
						// Entries already present are skipped and counted as existing in the final
						// log.
						if (!existingMOs.contains(moName)) {
						AMManagedObject ammo = new AMManagedObject();
						ammo.setType(moType);
						ammo.setRESOURCENAME(moName);
						// GC, memory pool and deployment MOs show the object name; JMS, SAF,
						// THREAD and JDBC show the resource name.
						if (!moType.equals("JMS") && !moType.equals("SAF") && !moType.equals(THREAD) && !moType.equals(JDBC)) {
							ammo.setDISPLAYNAME(objectName);
						} else {
							ammo.setDISPLAYNAME(moName);
						}
						ammo.setDESCRIPTION("AMConnectionPool MO added in database");
						// create() sets the RESOURCEID that is read on the next line.
						AMManagedObjectDao.getAMManagedObjectDao().create(ammo);
						int id = ammo.getRESOURCEID();
						// JMS and SAF get no AM_DataCollectionConfig row.
						if (!moType.equals("JMS") && !moType.equals("SAF")) {
							ps1.setInt(1, id);
							ps1.setInt(2, resourceId);
							// The third column holds the object name for JDBC and THREAD, and the
							// resource name for GC, memory pool and deployment types.
							if (!moType.equals("WLSGC") && !moType.equals("WLSMEMPOOL") && !moType.equals("WLSDP")) {
								ps1.setString(3, objectName);
							} else {
								ps1.setString(3, moName);
							}
							ps1.setString(4, moType);
							ps1.addBatch();
						}
						if (THREAD.equals(moType) || JDBC.equals(moType)) {
							ps2.setInt(1, id);
							ps2.setInt(2, resourceId);
							ps2.addBatch();
						}
						// Inserting Parent Child details to the DB
						DBUtil.insertParentChildMapper(resourceId, id);
						// Dependencies and mapper rows are written right away per MO, while config
						// rows wait for the batch.
						attributesAdder.addInterDependentAttributes(id);
						attributesAdder.addDependentAttributes(resourceId, id);
						existingMOs.add(moName);
						// The log's existing count is size minus this counter, so failed entries
						// count as existing: 10 entries, 3 created and 1 failed log 7 existing.
						insertCount++;
						}
					} catch (Exception ex) {
						AMLog.debug("WLS12DataCollectionHandler :: batchCheckAndInsertChildMO() :: Resource Id: "+resourceId+" :: MO Type: "+moType+" :: Exception occurred while creating new MO for "+moName+" :: Error Message: "+ex.getMessage());
						ex.printStackTrace();
					}
				}
				// Batches run only when at least one MO was created.
				if (insertCount > 0) {
					AMConnectionPool.executeBatch(ps1);
					if (THREAD.equals(moType) || JDBC.equals(moType)) {
						AMConnectionPool.executeBatch(ps2);
					}
				}
				AMLog.debug("WLS12DataCollectionHandler :: batchCheckAndInsertChildMO() :: Resource Id: "+resourceId+" :: MO Type: "+moType+" :: MO Created Successfully. New MO Created Count: "+insertCount+" :: Existing MO Count: "+(childMOData.size()-insertCount)+". Time taken: "+(System.currentTimeMillis()-startTime)+" ms");
			} catch (Exception e) {
				AMLog.debug("WLS12DataCollectionHandler :: batchCheckAndInsertChildMO() :: Resource Id: "+resourceId+" :: MO Type: "+moType+" :: Exception occurred while creating new MO. Error Message: "+e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				AMConnectionPool.closePreparedStatement(ps1);
				AMConnectionPool.closePreparedStatement(ps2);
			}
		}
	}
	
	/**
	 * 
	 * @param resourceId --parentid
	 * @param childMOData --List<Properties>
	 * @param moType --MoType
	 * @return Map<String,Integer> --key is WebAppName value is ID
	 */
	public Map<String, Integer> batchCheckAndInsertWebAppsAndEJBs(int resourceId, List<Properties> childMOData, String moType) {
		// Returns name to resource id for each item read: existing items with their stored id, new
		// ones with the created id, and -1 for new items lacking parent EAR data. Items that throw
		// are absent, and invalid input or an early error gives an empty or partial map.
		ResultSet rs = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		String currentType;
		// Any type other than WEBAPP reads its names from the ejbName property.
		if("WEBAPP".equals(moType)) {
		currentType = "webAppName";
		} else {
			currentType = "ejbName";
		}
		long startTime = System.currentTimeMillis();
		Map<String,Integer> resultMap = new HashMap<String, Integer>();
		try {
			AMLog.debug("WLS12DataCollectionHandler :: batchCheckAndInsertWebAppsAndEJBs() :: Resource Id: "+resourceId+" :: Started Mo Creation for : "+moType);
			if(!SecurityUtil.isValid(childMOData)) {
				AMLog.info("WLS12DataCollectionHandler :: batchCheckAndInsertWebAppsAndEJBs() :: Resource Id: "+resourceId+" :: childMOData is invalid hence returning empty result map.");
				return resultMap;
			}
			Map<String, Integer> existingMOs = new HashMap<String, Integer>();
			ps = AMConnectionPool.getPreparedStatement("SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCEID FROM AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=? AND AM_ManagedObject.TYPE=?");
			
			int insertCount = 0;
			ps1 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DATACOLLECTIONCONFIG VALUES (?, ?, ?, ?)");
			if("WEBAPP".equals(moType)) {
				// AM_WAR rows get a fixed 0 in the third column; AM_EJB binds 0 there plus jar
				// name and EJB type below.
				ps2 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_WAR VALUES (?, ?, 0)");
			} else if("EJB".equals(moType)) {
				ps2 = AMConnectionPool.getPreparedStatement("insert into AM_EJB values(?,?,?,?,?)");
			}
			ps.setLong(1, resourceId);
			ps.setString(2, moType);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				// Keyed by resource name, holding the stored resource id that existing items
				// return.
				existingMOs.put(rs.getString(1), rs.getInt(2));
			}
			for (int i=0; i<childMOData.size(); i++) {
				Properties data = childMOData.get(i);
				String name = data.getProperty(currentType);
				try {
				if(!existingMOs.containsKey(name)) {
					String objectName = data.getProperty("ObjectName");
					// get() rather than remove() keeps the EAR data, so the web app loop in
					// checkForWeblogicDeployedComponents can still take it afterwards.
					Properties earData = (Properties)data.get("parent");
					if(!SecurityUtil.isValid(earData)) {
						// No MO is created and the name is not added to existingMOs, so a later
						// call with EAR data can create it.
						resultMap.put(name, -1);
					} else {
						AMManagedObject ammo = new AMManagedObject();
						ammo.setRESOURCENAME(name);
						ammo.setType(moType);
						ammo.setDISPLAYNAME(name);
						ammo.setDESCRIPTION("Application added in database");
						AMManagedObjectDao.getAMManagedObjectDao().create(ammo);
						// The EAR row is found or inserted at once, outside the batches; -1 comes
						// back if that fails.
						int earId=getOrGenerateEarID(resourceId, earData.getProperty("parentName"));
						int id = ammo.getRESOURCEID();
						ps1.setInt(1, id);
						ps1.setInt(2, resourceId);
						ps1.setString(3, objectName);
						ps1.setString(4, moType);
						ps1.addBatch();
						ps2.setInt(1, id);
						// The second column holds the EAR id, not the server id.
						ps2.setInt(2, earId);
						if("EJB".equals(moType)) {
							ps2.setInt(3, 0);
							ps2.setString(4, data.getProperty("jarName"));
							ps2.setString(5, data.getProperty("ejbType"));
						}
						ps2.addBatch();
						// Inserting Parent Child details to the DB
						DBUtil.insertParentChildMapper(resourceId, id);
						attributesAdder.addDependentAttributes(resourceId, id);
						attributesAdder.addInterDependentAttributes(id);
						resultMap.put(name, id);//Creating map of name and ID
						existingMOs.put(name, id);//Creating map of name and ID
						insertCount++;
					}
				} else {
					resultMap.put(name, existingMOs.get(name));
				}
				} catch (Exception ex) {
					AMLog.debug("WLS12DataCollectionHandler :: batchCheckAndInsertWebAppsAndEJBs() :: Resource Id: "+resourceId+" :: Exception occurred while creating new MO for "+name+" :: Error Message: "+ex.getMessage());
					ex.printStackTrace();
				}
			}
			// One batch per statement, run only when something was created.
			if (insertCount > 0) {
				AMConnectionPool.executeBatch(ps1);
				AMConnectionPool.executeBatch(ps2);
			}
			AMLog.debug("WLS12DataCollectionHandler :: batchCheckAndInsertWebAppsAndEJBs() :: Resource Id: "+resourceId+" :: MO Created Successfully. New MO Created Count: "+insertCount+" :: Existing MO Count: "+(childMOData.size()-insertCount)+". Time Taken for DB Insertion "+String.valueOf(System.currentTimeMillis()-startTime));
		} catch (Exception e) {
			AMLog.debug("WLS12DataCollectionHandler :: batchCheckAndInsertWebAppsAndEJBs() :: Resource Id: "+resourceId+" :: Exception occurred while creating new MO for MoType "+moType+". Error Message: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
		return resultMap;
	}
	
	/**
	 * To check and return the id of the parent EAR of the given child object,
	 * creating it if not present
	 * @param resourceId
	 * @param earName
	 */
	private int getOrGenerateEarID(int resourceId, String earName) {
		// Returns the EARID stored for this server and EAR name, inserting a new row when none
		// exists; any failure yields -1.
		int id = -1;
		ResultSet rs = null;
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT EARID FROM AM_EAR WHERE PARENTID=? AND EARNAME=?");
			ps.setLong(1, resourceId);
			ps.setString(2, earName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				id = rs.getInt(1);
			} else {
				// Example: no row for server 10001 and "shop.ear", so a new EARID is taken and
				// (id, 10001, "shop.ear") inserted; the next call finds that row.
				id = DBQueryUtil.getIncrementedID("EARID", "AM_EAR");
				ps2 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_EAR VALUES (?, ?, ?)");
				ps2.setInt(1, id);
				ps2.setLong(2, resourceId);
				ps2.setString(3, earName);
				ps2.executeUpdate();
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closePreparedStatement(ps2);
		}
		return id;
	}
	
}
