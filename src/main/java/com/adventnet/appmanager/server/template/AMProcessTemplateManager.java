/*
 * Creates, reads, edits and deletes process and service templates. A template holds process
 * definitions, a threshold and actions per attribute, and a monitor chooser that picks target
 * servers by server type, by an explicit monitor list or by monitor group; applying it creates one
 * process monitor per non-discovery definition and server, linked through
 * AM_TEMPLATE_MONITOR_ASSOCIATION. Instance methods work on the AMTemplateConfiguration in
 * templateconfig, which callers set, or fetchTemplate loads, before associateTemplate or
 * editTemplate. On an admin server, targets above EnterpriseUtil.RANGE are created over HTTP on
 * the managed server and their thresholds queued through MASSyncUtil, and discovery-flagged
 * definitions go to AMProcessDiscovery. Static methods attach templates to new monitors and clean
 * up after group changes.
 */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.json.JSONUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMMODeletionAuditUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.apm.anomaly.AnomalyErrorCode;
import com.calvodex.apm.anomaly.AnomalyRuntimeException;
import com.calvodex.appmanager.APIRequestHandler;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMProcessTemplateManager {

	/**
	 * Each int field holds a statement ID that init gets from AMPreparedStatementHandler.getPSId
	 * for one INSERT text; methods turn it into a PreparedStatement with getPreparedStatement and
	 * call remove on it in their finally blocks.
	 */
	private int newtemplatepsid;
	private int templateprocesspsid;
	private int templatethresholdassnid;
	private int templateactionassnid;
	private int processthresholdassnid;
	private int processactionassnid;
    private int templatemonitorassnid;
	private int templatemgassnid;
    private int templateservertypeassnid;
	/**
	 * The template being created, edited or just loaded; the instance methods read it,
	 * associateTemplate writes the new template ID back into it, and fetchTemplate replaces it
	 * with a new object from AMTemplateFactory.
	 */
	private AMTemplateConfiguration templateconfig;
    

	/**
	 * Registers the statement IDs right away; a failure is only printed, which leaves the ID
	 * fields at 0.
	 */
	public AMProcessTemplateManager() {
		try {
			init();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

    /**
     * Runs init through this() before storing the configuration, so the instance is ready for
     * associateTemplate or editTemplate.
     */
    public AMProcessTemplateManager(AMTemplateConfiguration templateconfig){ 
        this(); 
        this.templateconfig = templateconfig; 
    }
    
    /**
     * Swaps the template this manager works on without calling init again.
     */
    public void setTemplateConfiguration(AMTemplateConfiguration templateconfig){
       this.templateconfig = templateconfig; 
    }


	/**
	 * Every INSERT uses positional values without column names, so the number and order of
	 * placeholders must match the table; e.g. AM_PROCESS_TEMPLATE takes six values in the order
	 * ID, name, description, chooser, type and match interval that associateTemplate binds.
	 */
	public void init() {

		String newtemplateqry = "insert into AM_PROCESS_TEMPLATE values(?,?,?,?,?,?)";
		String templateprocessqry = "insert into AM_TEMPLATE_PROCESS_DEFINITION values(?,?,?,?,?,?,?,?,?)";
		String templatethresholdassnqry = "insert into AM_TEMPLATE_THRESHOLD_ASSOCIATION values(?,?,?)";
		String templateactionassnqry = "insert into AM_TEMPLATE_ACTION_ASSOCIATION values(?,?,?,?)";
		String templatemonitorassnqry = "insert into AM_TEMPLATE_MONITOR_ASSOCIATION values(?,?,?,?)";
		String templatemgassnqry = "insert into AM_TEMPLATE_MG_ASSOCIATION values(?,?)";
        String templateservertypeassnqry = "insert into AM_TEMPLATE_SERVERTYPE_ASSOCIATION values(?,?)";

        // These two mapper statements are filled per process monitor, not per template, by
        // AMProcessMOUtil through the statement array built in associateProcess.
        String processthresholdassnqry = "insert into AM_ATTRIBUTETHRESHOLDMAPPER values(?,?,?)";
        String processactionassnqry = "insert into AM_ATTRIBUTEACTIONMAPPER values(?,?,?,?)";


		newtemplatepsid = AMPreparedStatementHandler.getInstance().getPSId(newtemplateqry);
		templateprocesspsid = AMPreparedStatementHandler.getInstance().getPSId(templateprocessqry);
		templatethresholdassnid = AMPreparedStatementHandler.getInstance().getPSId(templatethresholdassnqry);
		templateactionassnid = AMPreparedStatementHandler.getInstance().getPSId(templateactionassnqry);
        processthresholdassnid = AMPreparedStatementHandler.getInstance().getPSId(processthresholdassnqry);
        processactionassnid = AMPreparedStatementHandler.getInstance().getPSId(processactionassnqry);

		templatemonitorassnid = AMPreparedStatementHandler.getInstance().getPSId(templatemonitorassnqry);
		templatemgassnid = AMPreparedStatementHandler.getInstance().getPSId(templatemgassnqry);
		templateservertypeassnid = AMPreparedStatementHandler.getInstance().getPSId(templateservertypeassnqry);
		
    }

	/**
	 * Inserts a new template row, then its thresholds, its process definitions with their
	 * monitors, its chooser rows and its owner entry. It returns false when the allocated ID is -1
	 * or when something not caught inside a helper throws; associateThreshold, associateProcess
	 * and associateMonitorChooser catch and print their own exceptions, so a failure inside them
	 * still ends in true.
	 */
	public boolean associateTemplate() {
        PreparedStatement newtemplatestmt = null;
        int templateid = -1;
		try {
		    newtemplatestmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(newtemplatepsid);
            // Admin servers pick the next ID among values below 10000000 and move to 10000 when
            // the call yields 1; other servers take the next ID overall but raise it to the
            // distributed start ID, e.g. a next ID of 57 with a start ID of 2000 becomes 2000.
            if (EnterpriseUtil.isAdminServer()) {
                templateid = DBQueryUtil.getIncrementedID("TEMPLATEID",
                        "AM_PROCESS_TEMPLATE","TEMPLATEID < 10000000");
                if (templateid == 1) {
                    templateid = 10000;
                }
            } else {
                templateid = DBQueryUtil.getIncrementedID("TEMPLATEID",
                        "AM_PROCESS_TEMPLATE");
                // A start ID that is not an integer throws NumberFormatException, which the catch
                // below turns into false.
                int startingIDRange = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                if (templateid < startingIDRange) {
                    templateid = startingIDRange;
                }
            }
            // With -1 nothing has been inserted yet; the finally block still removes the statement
            // IDs.
            if (templateid == -1) {
                AMLog.logProcessTemplateInfo("NewTemplateAddition :: associateTemplate() :: maxID got is -1. Returning...");
                return false;
            }

            // Stored on the configuration before anything else, because associateThreshold,
            // associateProcess and associateMonitorChooser all read the template ID from it.
            templateconfig.setTemplateId(templateid);

			newtemplatestmt.setInt(1, templateid);
			newtemplatestmt.setString(2, templateconfig.getTemplateName());
			newtemplatestmt.setString(3, templateconfig.getTemplateDescription());
			newtemplatestmt.setInt(4, templateconfig.getMonitorChooser());
			newtemplatestmt.setInt(5, templateconfig.getTemplateType());
			newtemplatestmt.setInt(6, templateconfig.getMatchintevel());
			// The template row is written before the helpers run, so it exists even when a helper
			// later fails and prints its exception.
			newtemplatestmt.execute();

            // Each helper reads its own inputs from templateconfig and catches its own errors, so
            // a failure in one does not stop the next.
            associateThreshold();
			associateProcess(templateconfig.getPSDefinition());
			associateMonitorChooser();
            // Records the creating user as owner under config type 8, the same type that
            // fetchAllTemplates filters on for delegated admins and deleteTemplate removes.
            DelegatedUserRoleUtil.addEntryToConfigUserTable(templateid, templateconfig.getLoginUserID(), 0, 8);
            AMLog.logProcessTemplateInfo("NewTemplateAddition :: associateTemplate() :: new template created with id:"+templateid);
            // Audit runs only after every step above returned, from the same configuration object.
            TemplateAuditUtil.auditTemplateCreation(templateconfig);
		} catch (Exception exc) {
		    AMLog.logProcessTemplateInfo("NewTemplateAddition :: associateTemplate() :: Exception occured while new template creation:"+exc.getMessage());
			exc.printStackTrace();
			return false;
		} finally {
            // Removes the statements this method and the per-monitor threshold mapping used; the
            // helpers remove the other IDs in their own finally blocks.
            AMPreparedStatementHandler.getInstance().remove(newtemplatepsid);
            AMPreparedStatementHandler.getInstance().remove(processthresholdassnid);
            AMPreparedStatementHandler.getInstance().remove(processactionassnid);
        }
        
		return true;
	}

	/**
	 * Adds new definitions and applies them to the servers the chooser currently selects.
	 */
	private void associateProcess(Map processdefnmap) {
        associateProcess(processdefnmap, false);
    }

	/**
	 * Each map entry is keyed by an ID from the client with a six-slot array: name, arguments,
	 * name-regex flag, argument-regex flag, display name and discovery flag. With
	 * applyToNewServers false it inserts each definition under a fresh ID and creates monitors on
	 * every chooser server; with true the keys are existing template process IDs, no definitions
	 * are inserted and only the servers recorded by deleteRemovedServers are used.
	 */
	private void associateProcess(Map processdefnmap, boolean applyToNewServers) {
        ArrayList<HashMap<String, Object>> configuredProcesses = new ArrayList<>();
        HashMap<Integer, ArrayList<Integer>> masIDVsServerIDs = new HashMap<>();
		int templateid = templateconfig.getTemplateId(); 
		PreparedStatement processtmt = null;
        PreparedStatement processactionstmt = null;
        PreparedStatement processthresholdstmt = null;

		PreparedStatement processmonitorassnStmt = null;
	    	        
		try {
			Iterator processdefnmapItr = processdefnmap.keySet().iterator();
            // The attribute map is read once and applied to every monitor created in the loop.
            Map attributethresholdmap  =  templateconfig.getAttributeThresholdMap();   
            int templatetype = templateconfig.getTemplateType();

			
			processtmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templateprocesspsid);
			int processdefnid = -1;
            if (EnterpriseUtil.isAdminServer()) {
                // One ID is allocated like the template ID in associateTemplate; each later
                // definition in the map takes the previous ID plus one, so the definitions of one
                // call get consecutive IDs.
                processdefnid = DBQueryUtil.getIncrementedID("TEMPLATEPROCESSID", "AM_TEMPLATE_PROCESS_DEFINITION", "TEMPLATEPROCESSID < 10000000");
                if (processdefnid == 1) {
                    processdefnid = 10000;
                }
            } else {
                processdefnid = DBQueryUtil.getIncrementedID("TEMPLATEPROCESSID", "AM_TEMPLATE_PROCESS_DEFINITION");
                int startingIDRange = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                if (processdefnid < startingIDRange) {
                    processdefnid = startingIDRange;
                }
            }

            // With -1 nothing is inserted; the finally block still removes the definition and
            // association statements.
            if (processdefnid == -1) {
                AMLog.logProcessTemplateInfo("NewProcessAddition :: associateProcess() :: maxID got is -1. Returning...");
                return;
            }

            processmonitorassnStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templatemonitorassnid);
            processthresholdstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(processthresholdassnid);
            processactionstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(processactionassnid);
            // AMProcessMOUtil queues threshold and action mapper rows on these two statements for
            // each created monitor; both batches are executed once after the loop.
            PreparedStatement[] prepthresholdactionarr = new PreparedStatement[2];
            prepthresholdactionarr[0] = processthresholdstmt;
            prepthresholdactionarr[1] = processactionstmt;
            List serverlist = null;
            // New-server mode uses only the servers added during the edit; otherwise the chooser
            // resolves the current server list.
            if(applyToNewServers) {
               serverlist = templateconfig.getAddedServerAfterEdit();
            } else {
               serverlist = getServerListFromChooser();
            }

            // Duplicate server IDs are dropped while order is kept, so no server gets the same
            // definition twice in one call; e.g. [101, 102, 101] becomes [101, 102].
            serverlist = new ArrayList<>(new LinkedHashSet<>(serverlist));
			while (processdefnmapItr.hasNext()) {

				String processdefnIdFrmClient = (String) processdefnmapItr.next();
				String processdefn[] = (String[]) processdefnmap.get(processdefnIdFrmClient);
                // Slot 5 must be numeric; a non-number throws into the outer catch after earlier
                // definitions were batched but before any batch is executed, so nothing from this
                // call is written.
                int processDiscovery = Integer.parseInt(processdefn[5]);
                boolean isConfiguredForDiscovery = processDiscovery == 1;

				String processname = processdefn[0];
				String processarg = processdefn[1];
                String isprocessnameregex = processdefn[2];
                String isprocessargregex = processdefn[3];
                String processDispname = processdefn[4];

                String processtype = "0";
                // A definition counts as regex type 1 when either flag is "1", e.g. flags 0 and 1
                // give type 1; two zeros give type 0.
                boolean isregexprocess = "1".equals(isprocessnameregex) || "1".equals(isprocessargregex);
                if(isregexprocess) {
                   processtype = "1";
                }

				AMLog.logProcessTemplateInfo("New process for addition :: Template : "+templateid+", Selected ID : "+processdefnid+", processname:"+processname+", processarg:"+processarg+", isprocessnameregex:"+isprocessnameregex+", isprocessargregex"+ isprocessargregex+", processDispname"+processDispname+", processDiscovery:"+processDiscovery);
                // Restores double quotes that arrived as &quot; in the argument text before it is
                // stored or matched; a null argument stays null.
                processarg = processarg != null ? FormatUtil.findAndReplaceAll(processarg,"&quot;","\"") : null;
                
                // Definition rows are inserted only when adding; in new-server mode the
                // definitions already exist in AM_TEMPLATE_PROCESS_DEFINITION.
                if(!applyToNewServers) {
    				processtmt.setInt(1, processdefnid);
        			processtmt.setInt(2, templateid);
        			processtmt.setString(3, processname);
        			processtmt.setString(4, processarg);
    				processtmt.setInt(5, Integer.parseInt(isprocessnameregex));
    				processtmt.setInt(6, Integer.parseInt(isprocessargregex));
    				processtmt.setInt(7, Integer.parseInt(processtype));
        			processtmt.setString(8, processDispname);
        			processtmt.setInt(9, processDiscovery);
	    			processtmt.addBatch();
                }

                // Discovery definitions are collected as maps and handed to AMProcessDiscovery
                // after the loop instead of getting monitors here; in new-server mode their ID is
                // the existing one taken from the map key.
                if (isConfiguredForDiscovery) {
                    HashMap<String, Object> process = new HashMap<>();
                    if(applyToNewServers) {
                        process.put("templateProcessId", Integer.parseInt(processdefnIdFrmClient));
                    } else {
                        process.put("templateProcessId", processdefnid);
                    }
                    process.put("templateId", templateid);
                    process.put("processName", processname);
                    process.put("processDisplayName",processname);
                    process.put("processArgs",processarg);
                    process.put("isProcessNameRegex",Integer.parseInt(isprocessnameregex));
                    process.put("isProcessArgsRegex",Integer.parseInt(isprocessargregex));
                    process.put("processType",Integer.parseInt(processtype));
                    process.put("discovery",processDiscovery);
                    configuredProcesses.add(process);
                }

				for (Iterator serverItr = serverlist.iterator(); serverItr.hasNext();) {
                    int processid = -1;

					String serverid = (String) serverItr.next();
                    int serverid_int = Integer.parseInt(serverid);
                    // For a discovery definition each server is only grouped under its managed
                    // server index, each ID once per index, and then skipped for monitor creation;
                    // two servers with the same index end up in one list under that index.
                    if(isConfiguredForDiscovery){
                        int masId = EnterpriseUtil.getManagedServerIndex(serverid_int);
                        ArrayList<Integer> resourceIDs = masIDVsServerIDs.get(masId);
                        if (resourceIDs == null) {
                            resourceIDs = new ArrayList<>();
                            masIDVsServerIDs.put(masId, resourceIDs);
                        }
                        if (!resourceIDs.contains(serverid_int)) {
                            resourceIDs.add(serverid_int);
                        }
                        continue;
                    }

                    // Plain definitions match with "Contains"; regex ones pass the two flags
                    // instead, e.g. "1,0" when only the name is a regex.
                    String matchcriteria = "Contains";
                    if("1".equals(processtype)) {
                        matchcriteria = isprocessnameregex + "," + isprocessargregex;
                    }
                    
                    // On an admin server a server ID above EnterpriseUtil.RANGE is created through
                    // the managed server's HTTP API, and a negative result skips that server
                    // without any association row.
                    if(EnterpriseUtil.isAdminServer && serverid_int > EnterpriseUtil.RANGE) {

                        processid = associateProcessManagedServers(serverid_int, processname, processarg,templatetype,matchcriteria, processDispname);
                        if (processid < 0) {
                            continue;
                        }
                    } else {
                        // Other servers get the process monitor created locally, with no
                        // monitoring mode passed.
                        processid = AMProcessMOUtil.createProcessMO(serverid_int, processname, processarg,templatetype,matchcriteria, processDispname,null);
                    }

                    // Remote monitors also have their thresholds sent to the managed server as a
                    // sync task, in addition to the mapper rows queued below.
                    if(EnterpriseUtil.isAdminServer && serverid_int > EnterpriseUtil.RANGE) {
						List<Integer> processmolist = new ArrayList<>();
						processmolist.add(processid);
						syncThresholdforProcess(processmolist, attributethresholdmap, serverid_int);
                    }

                    // Queues the threshold and action mapper rows for this monitor on the two
                    // statements in the array.
                    AMProcessMOUtil.associateThresholdToProcessMO(processid, attributethresholdmap, prepthresholdactionarr);
                    
                    // Only a positive monitor ID gets an association row; in new-server mode the
                    // row points at the existing template process ID from the map key.
                    if(processid>0) {
                        if (applyToNewServers) {
                            processdefnid = Integer.parseInt(processdefnIdFrmClient);
                        }
                        processmonitorassnStmt.setInt(1, templateid);
    					processmonitorassnStmt.setInt(2, processdefnid);
    					processmonitorassnStmt.setInt(3, serverid_int);
    					processmonitorassnStmt.setInt(4, processid);
    					processmonitorassnStmt.addBatch();
                    }
				}

				// Advances to the next definition's ID; in new-server mode the value used in the
				// association row is taken from the key instead.
				processdefnid = processdefnid + 1;

			}
            // Definitions are written first, then the association rows and mapper rows that carry
            // their IDs.
            if(!applyToNewServers) {
                processtmt.executeBatch();
                processtmt.clearBatch();
            }


            // Association rows for every created monitor are written in one batch.
            processmonitorassnStmt.executeBatch();
            processmonitorassnStmt.clearBatch();

            //associating monitor id to thresholds and actions
            processthresholdstmt.executeBatch();
            processactionstmt.executeBatch();
            processthresholdstmt.clearBatch();
            processactionstmt.clearBatch();

            // Discovery setup has its own try, so its failure is only printed and does not undo
            // the inserts above.
            try{
                if(!configuredProcesses.isEmpty()){
                    JSONArray templateProcesses = new JSONArray(configuredProcesses);
                    // New-server mode maps the discovery definitions to every newly added server,
                    // audits that, and on an admin server pushes the association to each managed
                    // server index other than 0 when the insert succeeded.
                    if (applyToNewServers) {
                        JSONArray serverIDs = new JSONArray();
                        // Server IDs are kept as strings in the list and converted to integers for
                        // the JSON array.
                        serverlist.forEach(value -> serverIDs.put(Integer.parseInt((String)value)));
                        boolean insertSuccess = AMProcessDiscovery.insertTemplateToServerMapping(templateProcesses, serverIDs);
                        TemplateAuditUtil.auditProcessTemplateDiscoveryAssociation(templateProcesses, serverIDs);
                        if (insertSuccess && EnterpriseUtil.isAdminServer()) {
                            for (Integer masId : masIDVsServerIDs.keySet()) {
                                if (masId != 0) {
                                    ArrayList<Integer> resourceIDsToAssociate = masIDVsServerIDs.get(masId);
                                    AMProcessDiscovery.synchDiscoveryToMas(masId, templateProcesses, new JSONArray(resourceIDsToAssociate), "ASSOCIATE");
                                }
                            }
                        }
                    } else {
                        AMLog.logProcessTemplateInfo("AMProcessDiscovery :: ConfiguringNewProcessForDiscovery :: templateID:" + templateid + " :: configuredProcesses:" + configuredProcesses + " :: masIDVsServerIDs:" + masIDVsServerIDs);
                        AMProcessDiscovery.configureProcesses(templateProcesses, new JSONObject(masIDVsServerIDs));
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        } catch(BatchUpdateException bx) {
		    bx.printStackTrace();
            // A batch failure is reported through the message of its chained exception.
            AMLog.debug("Batch exception ==>"+bx.getNextException().getMessage());
        } catch (Exception exc) {
			exc.printStackTrace();
		}finally {
			// Only the definition and association statements are removed here; the mapper
			// statements are removed by associateTemplate or by associateThresholdToProcessMO.
			AMPreparedStatementHandler.getInstance().remove(templateprocesspsid);
			AMPreparedStatementHandler.getInstance().remove(templatemonitorassnid);
		}

	}

	/**
	 * Stores what the chooser selected: chooser 0 stores each list entry as a server type string,
	 * chooser 2 stores each entry as a numeric monitor group ID, and chooser 1 stores just the
	 * single selected server type; for chooser 1 the loop runs but queues nothing.
	 */
	private void associateMonitorChooser() {

		PreparedStatement ps = null;
        PreparedStatement templateservertypeassnStmt = null;
        PreparedStatement templatemgassnStmt = null;

        try {
		    int monitorchoosertype = templateconfig.getMonitorChooser();
			int templateid = templateconfig.getTemplateId();
			List serverlist = templateconfig.getServerList();
			// Duplicates are removed so the same type or group is not stored twice for the
			// template.
			serverlist = new ArrayList<>(new LinkedHashSet<>(serverlist));
			templateservertypeassnStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templateservertypeassnid);
			templatemgassnStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templatemgassnid);
            
			for (Iterator serverItr = serverlist.iterator(); serverItr.hasNext();) {
				String serverid = (String) serverItr.next();
				
               
                if (monitorchoosertype == 0) {
                
                    templateservertypeassnStmt.setInt(1, templateid);
				    templateservertypeassnStmt.setString(2, serverid);
    				templateservertypeassnStmt.addBatch();
    		    }else if (monitorchoosertype == 2) {
                
                    templatemgassnStmt.setInt(1, templateid);
    				// A group entry that is not an integer throws and ends the method in its catch
    				// before any batch runs.
    				templatemgassnStmt.setInt(2, Integer.parseInt(serverid));
    				templatemgassnStmt.addBatch();
    		    }
            
			}
			
            // Only the batch for the active chooser is executed, matching what the loop queued.
            if(monitorchoosertype == 0){
                templateservertypeassnStmt.executeBatch();
            }else  if (monitorchoosertype == 2) {
                templatemgassnStmt.executeBatch();
            } else if(monitorchoosertype == 1){

                String servertypeselected = templateconfig.getSelectedServerType();
                // A one-off statement is prepared on a pooled connection, with the integer
                // template ID written into the SQL and the server type bound as a parameter; it is
                // closed in the finally block.
                ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_TEMPLATE_SERVERTYPE_ASSOCIATION values(" + templateid + ",?)");
                ps.setString(1,servertypeselected);
                ps.executeUpdate();
                
            }

		} catch (Exception exc) {
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
            AMPreparedStatementHandler.getInstance().remove(templateservertypeassnid);
            AMPreparedStatementHandler.getInstance().remove(templatemgassnid);
        }
	}

	/**
	 * Reapplies edited thresholds to the process monitors of retained definitions: it deletes
	 * their threshold and action mapper rows and their anomaly settings, then calls
	 * AMProcessMOUtil.associateThresholdToProcessMO with the template type for each monitor listed
	 * for those definitions in AM_TEMPLATE_MONITOR_ASSOCIATION.
	 */
	private void associateThresholdToProcessMO(List<String> templateprocessids) {

		try {

			PreparedStatement processthresholdstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(processthresholdassnid);
            PreparedStatement processactionstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(processactionassnid);
            PreparedStatement[] prepthresholdactionarr = new PreparedStatement[2];
            prepthresholdactionarr[0] = processthresholdstmt;
            prepthresholdactionarr[1] = processactionstmt;
			Map attributethresholdmap = templateconfig.getAttributeThresholdMap();
            AMLog.logProcessTemplateInfo("PROCESS RETAINED AFTER EDIT "+templateprocessids);
            StringJoiner commasepTemplateProcessids = new StringJoiner(",");
            // Each ID is parsed and written back as an integer before it is joined into the SQL,
            // so a non-numeric ID throws and the method ends in its catch before anything is
            // deleted.
            for(String templateprocessid : templateprocessids) {
                commasepTemplateProcessids.add(String.valueOf(Integer.parseInt(templateprocessid)));
            }
            // The joins pick mapper rows whose ID is a process monitor of one of the retained
            // definitions.
            String delThresholdProcessMOQry = "delete AM_ATTRIBUTETHRESHOLDMAPPER from AM_ATTRIBUTETHRESHOLDMAPPER, AM_TEMPLATE_MONITOR_ASSOCIATION where PROCESSID=ID and TEMPLATEPROCESSID in ("+commasepTemplateProcessids+")";
            String delActionProcessMOQry = "delete AM_ATTRIBUTEACTIONMAPPER from AM_ATTRIBUTEACTIONMAPPER, AM_TEMPLATE_MONITOR_ASSOCIATION where PROCESSID=ID and TEMPLATEPROCESSID in ("+commasepTemplateProcessids+")";
            // PostgreSQL has no multi-table DELETE form, so the join is written with USING there.
            if(DBQueryUtil.isPgsql()){
               delThresholdProcessMOQry = "DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER USING AM_TEMPLATE_MONITOR_ASSOCIATION WHERE PROCESSID=ID and TEMPLATEPROCESSID in ("+commasepTemplateProcessids+")";
               delActionProcessMOQry = "DELETE FROM AM_ATTRIBUTEACTIONMAPPER USING AM_TEMPLATE_MONITOR_ASSOCIATION WHERE PROCESSID=ID and TEMPLATEPROCESSID in ("+commasepTemplateProcessids+")";
            }

            // Old mappings are removed before the new ones are written, so attributes dropped from
            // the template lose their thresholds and actions.
            AMConnectionPool.executeUpdateStmt(delThresholdProcessMOQry);
            AMConnectionPool.executeUpdateStmt(delActionProcessMOQry);

			// Anomaly settings are removed per process monitor and attribute, with both IDs parsed
			// from the row text as longs.
			String anomalyDeleteQuery = "SELECT RESOURCEID,ATTRIBUTEID FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER, AM_TEMPLATE_MONITOR_ASSOCIATION where PROCESSID=RESOURCEID and TEMPLATEPROCESSID in ("+commasepTemplateProcessids+")";
			List<ArrayList> anomalyProcessList = DBUtil.getRows(anomalyDeleteQuery);
			for (ArrayList<String> rowList : anomalyProcessList) {
				Long resourceId = Long.parseLong(rowList.get(0));
				Long attributeId = Long.parseLong(rowList.get(1));
				AnomalyAPIImpl.getInstance().deleteAnomaly(resourceId, attributeId);
			}
			String processMOQry = "select PROCESSID from AM_TEMPLATE_MONITOR_ASSOCIATION where TEMPLATEPROCESSID in("+commasepTemplateProcessids+")";
			List<ArrayList> processMOList = DBUtil.getRows(processMOQry);
			// Each monitor ID comes back as text and is parsed; unlike the call in
			// associateProcess, the template type is passed and no statement array is given.
			for (ArrayList<String> processmorow : processMOList) {
				String processmo = processmorow.get(0);

                AMProcessMOUtil.associateThresholdToProcessMO(Integer.parseInt(processmo), attributethresholdmap, null,templateconfig.getTemplateType());
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		}finally {
            AMPreparedStatementHandler.getInstance().remove(processthresholdassnid);
			AMPreparedStatementHandler.getInstance().remove(processactionassnid);
        }
		
	}

	/**
	 * Writes the template-level threshold and action rows from the attribute map: one threshold
	 * row per attribute with a thresholdid, and one action row per action ID, with severity 1 for
	 * critical, 4 for warning and 5 for clear, the codes fetchThresholdInformation reads back.
	 */
	private void associateThreshold() {

		PreparedStatement templatethresholdstmt = null;
        PreparedStatement templateactionstmt = null;
        try {
             int templateid = templateconfig.getTemplateId();
	       templatethresholdstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templatethresholdassnid);
           templateactionstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templateactionassnid);
			Map attributethresholdmap = templateconfig.getAttributeThresholdMap();
			for (Iterator thresholdactionItr = attributethresholdmap.keySet().iterator(); thresholdactionItr.hasNext();) {
				String attributeid = (String) thresholdactionItr.next();
				// Keys are attribute IDs as strings and values are maps with thresholdid and the
				// three action lists.
				HashMap singleattributethresholdinfo = (HashMap) attributethresholdmap.get(attributeid);
				String thresholdid = (String) singleattributethresholdinfo.get("thresholdid");
				// Attributes without a threshold still have their action lists written.
				if (thresholdid != null) {
				    templatethresholdstmt.setInt(1, templateid);
					templatethresholdstmt.setInt(2, Integer.parseInt(attributeid));
					templatethresholdstmt.setInt(3, Integer.parseInt(thresholdid));
					templatethresholdstmt.addBatch();
				}
				// A missing list is skipped; each entry must be a numeric action ID, e.g.
				// attribute 7 with criticalactions [3, 4] queues the rows (template, 7, 3, 1) and
				// (template, 7, 4, 1).
				List criticalactions = (List) singleattributethresholdinfo.get("criticalactions");
                if(criticalactions!=null){
    				for (Iterator criticalactionItr = criticalactions.iterator(); criticalactionItr.hasNext();) {
    					String criticalaction = (String) criticalactionItr.next(); 
    					templateactionstmt.setInt(1, templateid);
    					templateactionstmt.setInt(2, Integer.parseInt(attributeid));
    					templateactionstmt.setInt(3, Integer.parseInt(criticalaction));
    					templateactionstmt.setInt(4, 1);
    					templateactionstmt.addBatch();
    				}
                }
                // Warning actions use severity code 4.
                List warningactions = (List) singleattributethresholdinfo.get("warningactions");
                if(warningactions!=null){
                    for (Iterator warningactionItr = warningactions.iterator(); warningactionItr.hasNext();) {
                        String warningaction = (String) warningactionItr.next(); 
                        templateactionstmt.setInt(1, templateid);
                        templateactionstmt.setInt(2, Integer.parseInt(attributeid));
                        templateactionstmt.setInt(3, Integer.parseInt(warningaction));
                        templateactionstmt.setInt(4, 4);
                        templateactionstmt.addBatch();
                    }
                }
                // Clear actions use severity code 5.
                List clearactions = (List) singleattributethresholdinfo.get("clearactions");
                if(clearactions!=null){
                    for (Iterator clearactionItr = clearactions.iterator(); clearactionItr.hasNext();) {
                        String clearaction = (String) clearactionItr.next(); 
                        templateactionstmt.setInt(1, templateid);
                        templateactionstmt.setInt(2, Integer.parseInt(attributeid));
                        templateactionstmt.setInt(3, Integer.parseInt(clearaction));
                        templateactionstmt.setInt(4, 5);
                        templateactionstmt.addBatch();
                    }
                }


			}

			// Both batches run after every attribute is queued; an exception anywhere before them
			// is printed and leaves no template threshold or action rows written.
			templatethresholdstmt.executeBatch();
			templatethresholdstmt.clearBatch();
            templateactionstmt.executeBatch();
            templateactionstmt.clearBatch();
		} catch (Exception exc) {
			exc.printStackTrace();
		}finally {
            AMPreparedStatementHandler.getInstance().remove(templatethresholdassnid);
        AMPreparedStatementHandler.getInstance().remove(templateactionassnid);
       }
	}

	/**
	 * Template type 0 resolves servers the process way and type 1 the service way; any other type
	 * yields null.
	 */
	private List getServerListFromChooser() {
		int templateType = templateconfig.getTemplateType();
		if (templateType == 0) {
			return getServerListPTemplate();
		} else if (templateType == 1) {
			return getServerListSTemplate();
		}
		return null;
	}


    /**
     * Turns the chooser selection into resource IDs as strings: chooser 1 returns a copy of the
     * list, chooser 0 finds resources whose type belongs to a selected subgroup plus virtual
     * machines whose collected type does, and chooser 2 finds system-group children and virtual
     * machines of the selected monitor groups. Other chooser values give an empty list, and a
     * query failure is printed and returns whatever rows were read.
     */
    private List getServerListPTemplate(){
        int monitorchoosertype = templateconfig.getMonitorChooser();
		List serverlist = templateconfig.getServerList();
        List<String> serverlistModified = new ArrayList<>();
        if(monitorchoosertype == 1){
        	serverlistModified.addAll(serverlist);
        	return serverlistModified;
        } else if (monitorchoosertype == 0){
            List<String> commaSeparatedTypesList = new ArrayList<>();
            for(Iterator serverItr = serverlist.iterator(); serverItr.hasNext();) {
            	commaSeparatedTypesList.add((String) serverItr.next());
            }
            // The subgroup IN list appears twice, once per side of the UNION, so each type must be
            // bound twice.
            String serverlistqry = "(select RESOURCEID from AM_ManagedObject mo, AM_ManagedResourceType amres where mo.TYPE=amres.RESOURCETYPE and SUBGROUP" + DBQueryUtil.getInPreparedStmt(commaSeparatedTypesList.size()) + ")"
            		+ " union "
            		+ "(select amo.RESOURCEID as RESOURCEID  from CollectData as CD, AM_ManagedObject as amo where amo.RESOURCENAME=CD.RESOURCENAME and amo.TYPE IN ('VirtualMachine','XenServerVM') "
            		+ " and  CD.RESOURCETYPE in (select RESOURCETYPE from AM_ManagedResourceType where SUBGROUP" + DBQueryUtil.getInPreparedStmt(commaSeparatedTypesList.size()) + "))";
            ResultSet serverListSet = null;
            PreparedStatement serverListPs = null;
            try {
              
               serverListPs = AMConnectionPool.getPreparedStatement(serverlistqry);
               int size = commaSeparatedTypesList.size();
               // Example with types [A, B]: parameters 1 and 2 get A and B for the first list, and
               // 3 and 4 get A and B again for the second.
               for (int i = 0; i<size; i++) {
            	   serverListPs.setString(i+1, commaSeparatedTypesList.get(i));
            	   serverListPs.setString(i+1+size, commaSeparatedTypesList.get(i));
               }
               serverListSet = AMConnectionPool.executeQuery(serverListPs);
               while (serverListSet.next()) {
                  serverlistModified.add(serverListSet.getString(1));
                }
            }catch (Exception exc) {
               exc.printStackTrace();
            }finally {
                // Result set and statement are closed even when the query fails.
                AMConnectionPool.closeResultSetandPrepStmt(serverListSet,serverListPs);
            }
        } else if(monitorchoosertype == 2){
            StringBuffer commaseparatedmgs = new StringBuffer("");
            // The inner while consumes the rest of the iterator, so the outer loop body runs once
            // and builds e.g. "5,9" from ["5", "9"]; each ID goes through AMSecurityUtil.parseLong
            // before it is written into the SQL.
            for(Iterator mgItr = serverlist.iterator(); mgItr.hasNext();){
                if(mgItr.hasNext()){
                    commaseparatedmgs = commaseparatedmgs.append(AMSecurityUtil.parseLong((String) mgItr.next()));
                }
                while(mgItr.hasNext()){
                    commaseparatedmgs.append(",");
                    commaseparatedmgs = commaseparatedmgs.append(AMSecurityUtil.parseLong((String) mgItr.next()));
                }

            }

          // The UNION covers children of the groups in the SYS resource group and children in the
          // VirtualMachine subgroup.
          String monsInMgQuery = "(select RESOURCEID from AM_ManagedObject amo ,AM_PARENTCHILDMAPPER apc, AM_ManagedResourceType amres where amo.RESOURCEID=apc.CHILDID and PARENTID in (" + commaseparatedmgs +") and amres.RESOURCETYPE=amo.TYPE and amres.RESOURCEGROUP='SYS')"
        		  +		" union " 
        		  +		"(select RESOURCEID from AM_ManagedObject amo ,AM_PARENTCHILDMAPPER apc, AM_ManagedResourceType amres where amo.RESOURCEID=apc.CHILDID and PARENTID in (" + commaseparatedmgs +") and amres.RESOURCETYPE=amo.TYPE and amres.SUBGROUP='VirtualMachine')";
            
			    // When Constants.sqlManager is set, the group query instead returns the host IDs
			    // mapped to SQL monitors inside the groups.
			    if(Constants.sqlManager) {
            		monsInMgQuery = "(select sqlhost.HOSTID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc, AM_ManagedResourceType amres ,SQLDBM_SQL_HOST_MAPPING sqlhost where amo.RESOURCEID=apc.CHILDID and PARENTID in (" + commaseparatedmgs +") and amres.RESOURCETYPE=amo.TYPE and amres.RESOURCEGROUP='SYS' and amo.RESOURCEID=sqlhost.SQLID)"
            				+	" union "
            				+	"(select sqlhost.HOSTID from AM_ManagedObject amo ,AM_PARENTCHILDMAPPER apc, AM_ManagedResourceType amres ,SQLDBM_SQL_HOST_MAPPING sqlhost where amo.RESOURCEID=apc.CHILDID and PARENTID in (" + commaseparatedmgs +") and amo.RESOURCEID=sqlhost.SQLID and amres.RESOURCETYPE=amo.TYPE and amres.SUBGROUP='MSSQL-DB-Server')";
            	}
            	ResultSet monsinmgset = null;
            	try {
            		monsinmgset = AMConnectionPool.executeQueryStmt(monsInMgQuery);
            		while(monsinmgset.next()){
               			serverlistModified.add(monsinmgset.getString(1));
                	}
            	} catch(Exception exc) {
                	exc.printStackTrace();
            	} finally {
                	AMConnectionPool.closeStatement(monsinmgset);
            	}
            }

        	return serverlistModified;	
    }
    
	/**
	 * Same chooser handling as getServerListPTemplate, but types are matched against RESOURCETYPE
	 * rather than SUBGROUP, group members are taken from AM_HOSTINFO, and AIX and Linux hosts
	 * monitored in SNMP mode are left out of the first type query and of the group query.
	 */
	private List getServerListSTemplate() {
		int monitorchoosertype = templateconfig.getMonitorChooser();
		
		List serverlist = templateconfig.getServerList();
		List<String> serverlistModified = new ArrayList<>();
		
		if(monitorchoosertype == 1){
			serverlistModified.addAll(serverlist);
			return serverlistModified;
		} else if (monitorchoosertype == 0){
			List<String> commaSeparatedTypesList = new ArrayList<>();
			for(Iterator serverItr = serverlist.iterator(); serverItr.hasNext();) {
				commaSeparatedTypesList.add((String) serverItr.next());
			}
			String serverlistqry = "(select mo.RESOURCEID from AM_ManagedObject mo JOIN AM_ManagedResourceType amres ON mo.TYPE=amres.RESOURCETYPE and RESOURCETYPE" + DBQueryUtil.getInPreparedStmt(commaSeparatedTypesList.size())+ "AND mo.RESOURCEID NOT IN(select mo.RESOURCEID from AM_ManagedObject mo JOIN  AM_HOSTINFO hostinfo ON mo.RESOURCEID=hostinfo.RESOURCEID AND hostinfo.MODE='SNMP' AND mo.TYPE in ('AIX','Linux')))"
					+ " union "
					+ "(select amo.RESOURCEID as RESOURCEID  from CollectData as CD, AM_ManagedObject as amo where amo.RESOURCENAME=CD.RESOURCENAME and amo.TYPE IN ('VirtualMachine','XenServerVM') "
					+ " and  CD.RESOURCETYPE" + DBQueryUtil.getInPreparedStmt(commaSeparatedTypesList.size()) + ")";
			ResultSet serverListSet = null;
			PreparedStatement serverListPs = null;
			try {
				
				serverListPs = AMConnectionPool.getPreparedStatement(serverlistqry);
				int size = commaSeparatedTypesList.size();
				// Parameters are bound twice per type, exactly as in getServerListPTemplate.
				for (int i = 0; i<size; i++) {
					serverListPs.setString(i+1, commaSeparatedTypesList.get(i));
					serverListPs.setString(i+1+size, commaSeparatedTypesList.get(i));
				}
				serverListSet = AMConnectionPool.executeQuery(serverListPs);
				while (serverListSet.next()) {
					serverlistModified.add(serverListSet.getString(1));
				}
			}catch (Exception exc) {
				exc.printStackTrace();
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(serverListSet,serverListPs);
			}
		} else if(monitorchoosertype == 2){
			StringBuffer commaseparatedmgs = new StringBuffer("");
			// Builds the comma list of group IDs the same way as the process variant, with the
			// outer loop body running once.
			for(Iterator mgItr = serverlist.iterator(); mgItr.hasNext();){
				if(mgItr.hasNext()){
					commaseparatedmgs = commaseparatedmgs.append(AMSecurityUtil.parseLong((String) mgItr.next()));
				}
				while(mgItr.hasNext()){
					commaseparatedmgs.append(",");
					commaseparatedmgs = commaseparatedmgs.append(AMSecurityUtil.parseLong((String) mgItr.next()));
				}

			}

			String monsInMgQuery = "select RESOURCEID from AM_HOSTINFO amo ,AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and PARENTID in (" + commaseparatedmgs +") AND amo.RESOURCEID NOT IN(select mo.RESOURCEID from AM_ManagedObject mo JOIN  AM_HOSTINFO hostinfo ON mo.RESOURCEID=hostinfo.RESOURCEID AND hostinfo.MODE='SNMP' AND mo.TYPE in ('AIX','Linux'))";
			ResultSet monsinmgset = null;
			try {
				monsinmgset = AMConnectionPool.executeQueryStmt(monsInMgQuery);
				while(monsinmgset.next()){
					serverlistModified.add(monsinmgset.getString(1));
				}
			} catch(Exception exc) {
				exc.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(monsinmgset);
			}
		}

		return serverlistModified;	
	}

	/**
	 * Returns the templates of one type keyed by template ID; each value holds templateid,
	 * templatename, description (empty string when null) and, except for delegated admins,
	 * createdby.
	 */
	public Map fetchAllTemplates(int templatetype, HttpServletRequest request) {

		Map<String,Map> templatemap = new HashMap<>();

        // The left joins keep templates without an owner row and report 'admin' as their creator.
        String templatelistquery = "select TEMPLATEID,TEMPLATENAME,AM_PROCESS_TEMPLATE.DESCRIPTION,CASE  WHEN AM_UserPasswordTable.USERNAME IS NULL THEN 'admin' ELSE AM_UserPasswordTable.USERNAME END as USERNAME from AM_PROCESS_TEMPLATE left outer join AM_CONFIGTOUSER_MAPPING on (AM_PROCESS_TEMPLATE.TEMPLATEID=AM_CONFIGTOUSER_MAPPING.CONFIGID and AM_CONFIGTOUSER_MAPPING.CONFIGTYPE=8) left outer join AM_UserPasswordTable on AM_CONFIGTOUSER_MAPPING.USERID=AM_UserPasswordTable.USERID where TEMPLATETYPE=" + templatetype;
            ResultSet templatelistset = null;
		// Delegated admins see only templates whose IDs they own under config type 8; that query
		// has no fourth column, which is why createdby is skipped for them below.
		if(DBUtil.isDelegatedAdmin(request.getRemoteUser())) {
			int userID = DelegatedUserRoleUtil.getLoginUserid(request);
			Vector scheduleIDsVec = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(userID,8);
			templatelistquery = "SELECT TEMPLATEID,TEMPLATENAME,DESCRIPTION FROM AM_PROCESS_TEMPLATE WHERE TEMPLATETYPE="+templatetype+" AND "+DBUtil.getCondition("AM_PROCESS_TEMPLATE.TEMPLATEID",scheduleIDsVec);
		}
		try {
			templatelistset = AMConnectionPool.executeQueryStmt(templatelistquery);
			while (templatelistset.next()) {

				Map<String,String> singletemplatedesc = new HashMap<>();
				String templateid = templatelistset.getString(1);
				String templatename = templatelistset.getString(2);
                String description = templatelistset.getString(3);
                singletemplatedesc.put("templateid", templateid);
				singletemplatedesc.put("templatename", templatename);
                if(description != null){
                    singletemplatedesc.put("description", description);
                } else {
                    singletemplatedesc.put("description", "");
                }
				if(!DBUtil.isDelegatedAdmin(request.getRemoteUser())) {
					String createdby = templatelistset.getString(4);
					singletemplatedesc.put("createdby", createdby);
				}
				// Rows with the same template ID overwrite each other, so each template appears
				// once.
				templatemap.put(templateid, singletemplatedesc);
			}
		}catch (Exception exc) {
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(templatelistset);
		}

		return templatemap;
	}
    
    
	/**
	 * Loads without a request; the request is only passed on to getMonitorAssociation.
	 */
	public AMTemplateConfiguration fetchTemplate(String templateid) { 
		return fetchTemplate(templateid,null);
	}

    /**
     * Rebuilds templateconfig from the database in steps: the template row, the process
     * definitions, then thresholds from fetchThresholdInformation and monitor associations from
     * getMonitorAssociation. The first two steps print their own exceptions, so a failure there
     * still lets the later steps run.
     */
    public AMTemplateConfiguration fetchTemplate (String templateid, HttpServletRequest request) {
		
		ResultSet templatequeryset = null;
		ResultSet servertypeOfList = null;
		try { 
		    // Parsing first means only an integer reaches the concatenated SQL; a non-number
		    // throws into the catch.
		    int tid = Integer.parseInt(templateid);
            String templatedefnquery = "select TEMPLATENAME,DESCRIPTION,MONITORCHOOSER,TEMPLATETYPE,MATCHINTERVAL from AM_PROCESS_TEMPLATE where templateid=" + tid;
			templatequeryset = AMConnectionPool.executeQueryStmt(templatedefnquery);
			if (templatequeryset.next()) {
                // A fresh configuration of the class matching the stored type replaces the held
                // one; when no row exists the previous configuration is kept and only its ID is
                // set below.
                templateconfig = AMTemplateFactory.getAMTemplateConfiguration(templatequeryset.getInt("TEMPLATETYPE"));
                templateconfig.setTemplateType(templatequeryset.getInt("TEMPLATETYPE"));
                templateconfig.setTemplateName(templatequeryset.getString(1));
				templateconfig.setTemplateDescription(templatequeryset.getString(2));
				templateconfig.setMonitorChooser(templatequeryset.getInt(3));
				templateconfig.setMatchintevel(templatequeryset.getInt("MATCHINTERVAL"));
				// The selected server type is loaded only for chooser 1, matching what
				// associateMonitorChooser writes.
				if(templateconfig.getMonitorChooser()==1){
                    servertypeOfList = AMConnectionPool.executeQueryStmt("select SERVERTYPE from AM_TEMPLATE_SERVERTYPE_ASSOCIATION where TEMPLATEID="+tid);
			    	if (servertypeOfList.next()) {
                        templateconfig.setSelectedServerType(servertypeOfList.getString(1));
				    }
                }
             }
			templateconfig.setTemplateId(tid);
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
            AMConnectionPool.closeStatement(templatequeryset);
            AMConnectionPool.closeStatement(servertypeOfList);
        }

        ResultSet templateprocessdefnset = null;
        try { 
             int tid = Integer.parseInt(templateid);
            String templateprocessdefnquery = "select TEMPLATEPROCESSID,PROCESSNAME,PROCESSCMD,ISPROCESSREGEX,ISCMDREGEX,PROCESSTYPE,atpd.DISPLAYNAME,atpd.DISCOVERY from AM_PROCESS_TEMPLATE apt ,AM_TEMPLATE_PROCESS_DEFINITION atpd where apt.TEMPLATEID=atpd.TEMPLATEID and apt.TEMPLATEID=" + tid +" and PROCESSTYPE in (0,1)" ; 
            // Outside the admin server only definitions with IDs of 10000000 and above are loaded;
            // admin allocation looks for IDs below that value.
            if(!EnterpriseUtil.isAdminServer()) {
                templateprocessdefnquery = templateprocessdefnquery + " and TEMPLATEPROCESSID>=10000000";
            }
            templateprocessdefnset = AMConnectionPool.executeQueryStmt(templateprocessdefnquery);
            Map templateprocessmap = new HashMap();
            while (templateprocessdefnset.next()) {
                // Seven slots: name, command, name-regex flag, command-regex flag, process type,
                // display name and discovery flag; associateProcess reads a different six-slot
                // layout with the display name at 4 and the discovery flag at 5.
                String processnamearg[] = new String[7];
                String templateprocessid = templateprocessdefnset.getString(1);
                processnamearg[0] = templateprocessdefnset.getString(2);
                processnamearg[1] = templateprocessdefnset.getString(3);
                processnamearg[2] = templateprocessdefnset.getString(4);
                processnamearg[3] = templateprocessdefnset.getString(5);
                processnamearg[4] = templateprocessdefnset.getString(6);
                processnamearg[5] = templateprocessdefnset.getString(7);
                processnamearg[6] = templateprocessdefnset.getString(8);
                templateprocessmap.put(templateprocessid, processnamearg);
            }
            templateconfig.setPSDefinition(templateprocessmap);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(templateprocessdefnset);
        }
        
        // Type 1 reads Service attributes; every other type reads Process attributes.
        String templateTypeStr = "Process";
        if(templateconfig.getTemplateType() == 1) {
            templateTypeStr = "Service";
        }
        
        Map allattributedetail = fetchThresholdInformation(templateid, templateTypeStr);
        templateconfig.setAttributeThresholdMap(allattributedetail);
        // Monitor associations are filled last, after the definitions they refer to are set.
        templateconfig.getMonitorAssociation(request);
        AMLog.logProcessTemplateInfo("ATTRIBUTEDETAILINFO "+templateconfig.getAttributeThresholdMap());
        return templateconfig;
    }
    
	
   /**
    * Looks up the template's type, maps 0 to Process and anything else to Service, and delegates;
    * returns null when the template row is missing.
    */
   public static Map fetchThresholdInformation(String templateid) {
        
        String templatetypeQry = "select TEMPLATETYPE from AM_PROCESS_TEMPLATE where TEMPLATEID="+templateid;
        List templatetyperesult = DBUtil.getRows(templatetypeQry);
        if(templatetyperesult!=null && templatetyperesult.size()>0){
            List<String> templatetypelist = (List) templatetyperesult.get(0);
            if(templatetypelist!=null) {
                String templatetypestr = Integer.parseInt(templatetypelist.get(0))==0?"Process":"Service";
                
                return fetchThresholdInformation(templateid,templatetypestr);
            }
        }
        return null;
   }
   
    /**
     * Builds the attribute map keyed by attribute ID for one resource type: every attribute of the
     * type appears, with its template threshold and its action IDs grouped by severity into
     * criticalactions, warningactions and clearactions. The left joins give one row per attribute
     * and action, so the first row for an attribute creates its entry and later rows only append
     * action IDs.
     */
    public static Map fetchThresholdInformation(String templateid, String templateTypeStr)
    {

        String attributethresholdquery = "select"
                + " aa.ATTRIBUTEID ATTRIBUTEID,"
                + " aa.DISPLAYNAME,"
                + " aa.TYPE ATTRIBUTESTYPE,"
                + " THRESHOLDID,"
                + " NAME,"
                + " ACTIONID,"
                + "SEVERITY"
                + " from AM_ATTRIBUTES aa"
                + " LEFT OUTER JOIN AM_TEMPLATE_THRESHOLD_ASSOCIATION ata on aa.ATTRIBUTEID=ata.ATTRIBUTEID and ata.templateid="
                + templateid
                + " LEFT OUTER JOIN AM_THRESHOLDCONFIG on ata.THRESHOLDID=ID"
                + " LEFT OUTER JOIN AM_TEMPLATE_ACTION_ASSOCIATION ataa on aa.ATTRIBUTEID = ataa.ATTRIBUTEID and ataa.templateid="
                + templateid + " where"
                + " aa.RESOURCETYPE='"
                + templateTypeStr + "'"
                + " order by aa.DISPLAYNAME";
        // The full query text is logged, including the template ID and type written into it.
        AMLog.logProcessTemplateInfo("THRESHOLD QUERY  "+attributethresholdquery);
        ResultSet attributethresholdset = null;
        
        // Attributes are split by type so the result lists ordinary attributes in display-name
        // order first, then health (type 2), then availability (type 1).
        HashMap singleattributedetail = new HashMap();
        Map allattributedetail = new LinkedHashMap(); 
        Map healthmap = new HashMap();
        Map availabilitymap = new HashMap();
        try {
            attributethresholdset = AMConnectionPool.executeQueryStmt(attributethresholdquery);
            
            
            while (attributethresholdset.next())
            {
                String attributeid = attributethresholdset.getString(1);
                String attributename = attributethresholdset.getString(2);
                int attributetype = attributethresholdset.getInt(3);
                String thresholdid = attributethresholdset.getString(4);
                String thresholdname = attributethresholdset.getString(5);
                String actionid = attributethresholdset.getString(6);
                int severity = attributethresholdset.getInt(7);

                // An attribute not yet present in any of the three maps gets a new entry with
                // empty action lists.
                if (!allattributedetail.containsKey(attributeid) && !healthmap.containsKey(attributeid) && !availabilitymap.containsKey(attributeid))
                {
                    singleattributedetail =  new HashMap();
                    singleattributedetail.put("attributeid", attributeid);
                    singleattributedetail.put("displayname", attributename);
                    singleattributedetail.put("thresholdid", thresholdid);
                    // thresholdactionexist is set to "true" when a threshold or any action is
                    // present and left absent otherwise.
                    if(thresholdid != null) {
                        singleattributedetail.put("thresholdactionexist", "true");
                    }
                    singleattributedetail.put("thresholdname", thresholdname);
                    singleattributedetail.put("criticalactions", new ArrayList());
                    singleattributedetail.put("warningactions", new ArrayList());
                    singleattributedetail.put("clearactions", new ArrayList());

                    // The first row's own action, if any, becomes a one-element list under its
                    // severity; a severity other than 1, 4 or 5 adds nothing.
                    if(attributethresholdset.getString("ACTIONID") != null && attributethresholdset.getString("SEVERITY") != null) {

                        ArrayList<String> actions = new ArrayList<>();
                        actions.add(attributethresholdset.getString("ACTIONID"));

                        if(attributethresholdset.getString("SEVERITY").equals("1")) {
                            singleattributedetail.put("thresholdactionexist", "true");
                            singleattributedetail.put("criticalactions", actions);
                        } else if(attributethresholdset.getString("SEVERITY").equals("4")) {
                            singleattributedetail.put("thresholdactionexist", "true");
                            singleattributedetail.put("warningactions", actions);
                        } else if(attributethresholdset.getString("SEVERITY").equals("5")) {
                            singleattributedetail.put("thresholdactionexist", "true");
                            singleattributedetail.put("clearactions", actions);
                        }
                    } 

                    if (attributetype == 1)
                    {
                        availabilitymap.put(attributeid, singleattributedetail);
                        singleattributedetail.put("attributetype", "" + attributetype); //No I18N
                    }
                    else if (attributetype == 2)
                    {
                        healthmap.put(attributeid, singleattributedetail);
                        singleattributedetail.put("attributetype", "" + attributetype); //No I18N
                    }
                    else
                    {
                        allattributedetail.put(attributeid, singleattributedetail);
                        singleattributedetail.put("attributetype", "" + attributetype); //No I18N
                    }
                }
                else
                {
                    // Later rows add their action to the list for their severity, e.g. attribute 7
                    // with rows (11, severity 1) and (12, severity 4) ends with criticalactions
                    // [11] and warningactions [12].
                    if(attributethresholdset.getString("SEVERITY")!=null && attributethresholdset.getString("ACTIONID")!=null) {

                      HashMap h = new HashMap();

                      // The entry is looked up again in the map for the attribute's type, the same
                      // map it was first put in.
                      int attributeType = attributethresholdset.getInt("ATTRIBUTESTYPE");
                      if (attributeType == 1)
                       {
                        h = (HashMap) availabilitymap.get(attributethresholdset.getString("ATTRIBUTEID"));
                       }
                      else if (attributeType == 2)
                       {
                        h = (HashMap) healthmap.get(attributethresholdset.getString("ATTRIBUTEID"));
                       }else {
                        h = (HashMap)allattributedetail.get(attributethresholdset.getString("ATTRIBUTEID"));
                       }

                      if(attributethresholdset.getString("SEVERITY").equals("1")) {
                        ArrayList actions = (ArrayList)h.get("criticalactions");
                        actions.add(attributethresholdset.getString("ACTIONID"));
                        h.put("thresholdactionexist", "true");
                        h.put("criticalactions", actions);
                       } else if(attributethresholdset.getString("SEVERITY").equals("4")) {
                           ArrayList actions = (ArrayList)h.get("warningactions");
                           actions.add(attributethresholdset.getString("ACTIONID"));
                            h.put("thresholdactionexist", "true");
                            h.put("warningactions", actions);
                       }else if(attributethresholdset.getString("SEVERITY").equals("5")) {
                           ArrayList actions = (ArrayList)h.get("clearactions");
                           actions.add(attributethresholdset.getString("ACTIONID"));
                            h.put("thresholdactionexist", "true");
                            h.put("clearactions", actions);
                       }

                      if (attributeType == 1)
                      {
                        availabilitymap.put(attributethresholdset.getString("ATTRIBUTEID"), h);
                       }
                      else if (attributeType == 2)
                       {
                        healthmap.put(attributethresholdset.getString("ATTRIBUTEID"), h);
                        }
                      else
                       {
                        allattributedetail.put(attributethresholdset.getString("ATTRIBUTEID"), h);
                       }
                   }
                }
            }
            // Health and then availability entries are appended after the ordinary ones, keeping
            // that order in the LinkedHashMap.
            allattributedetail.putAll(healthmap);
            allattributedetail.putAll(availabilitymap);
            } catch (Exception exc)
            {
                exc.printStackTrace();
            } finally
            {
                AMConnectionPool.closeStatement(attributethresholdset);
            }
            return allattributedetail;
        }

	/**
	 * Removes each listed template with its definitions, its process monitors and their data,
	 * events, alerts, parent and RCA mappings, threshold and action mappings and anomaly settings,
	 * informs the admin or managed server side, recomputes RCA for the affected servers and
	 * finally drops the association rows. Null or empty input only logs.
	 */
	public void deleteTemplate(String[] templateidarr) {
        
        if(templateidarr == null || templateidarr.length == 0) {
            AMLog.logProcessTemplateInfo("AMProcessTemplateManager :: deleteTemplate :: invalid templated array :: " + (Object) templateidarr);
            return;
        }

        AMLog.logProcessTemplateInfo("AMProcessTemplateManager :: deleteTemplate :: ids to delete : "+String.join(",", templateidarr));

	    // Outside the admin server only definitions and discovery rows with IDs of at least
	    // EnterpriseUtil.RANGE are deleted, while the template row itself has no such condition.
	    String idCondition = EnterpriseUtil.isAdminServer() ? "" : " TEMPLATEPROCESSID >= "+EnterpriseUtil.RANGE+" AND ";
		String deleteTemplate = "delete from AM_PROCESS_TEMPLATE where TEMPLATEID=";
		String deleteProcess = "delete from AM_TEMPLATE_PROCESS_DEFINITION where "+idCondition+" TEMPLATEID=";
		
		// These deletes reach process monitors through AM_TEMPLATE_MONITOR_ASSOCIATION, so that
		// table must still hold the rows when the batch runs; it is cleared last.
		String delProcessInfo = "delete ahi from AM_HOST_PROCESS_INFO ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=ahi.RESOURCEID  and TEMPLATEID=";
		String delProcessInstance = "delete ahi from AM_HOST_PROCESS_INSTANCE ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=ahi.RESOURCEID and TEMPLATEID=";
		String delProcessData = "delete ahi from AM_HOST_PROCESS_CPUMEM ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=ahi.RESOURCEID and TEMPLATEID=";
		String delProcessEvent = "delete ahi from Event ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=SOURCE and TEMPLATEID=";
		String delProcessAlert = "delete ahi from Alert ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=SOURCE and TEMPLATEID=";
		String delProcessParentChild = "delete ahi from AM_PARENTCHILDMAPPER ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=CHILDID and TEMPLATEID=";
		String delProcessRCA = "delete ahi from AM_RCAMAPPER ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=CHILDRESOURCEID and TEMPLATEID=";
		String delProcessMO = "delete ahi from AM_ManagedObject ahi, AM_TEMPLATE_MONITOR_ASSOCIATION  atma  where atma.PROCESSID=RESOURCEID and TEMPLATEID=";

        // PostgreSQL versions of the join deletes use DELETE ... USING.
        if (DBQueryUtil.isPgsql()) {
            delProcessInfo = "DELETE FROM AM_HOST_PROCESS_INFO USING AM_TEMPLATE_MONITOR_ASSOCIATION WHERE PROCESSID=RESOURCEID AND TEMPLATEID=";
            delProcessData = "DELETE FROM AM_HOST_PROCESS_CPUMEM AS ahi USING AM_TEMPLATE_MONITOR_ASSOCIATION AS atma WHERE atma.PROCESSID=ahi.RESOURCEID AND TEMPLATEID=";
            delProcessEvent = "DELETE FROM Event AS ahi USING AM_TEMPLATE_MONITOR_ASSOCIATION atma WHERE atma.PROCESSID=SOURCE AND TEMPLATEID=";
            delProcessInstance = "DELETE FROM AM_HOST_PROCESS_INSTANCE AS ahi USING AM_TEMPLATE_MONITOR_ASSOCIATION AS atma WHERE atma.PROCESSID=ahi.RESOURCEID AND TEMPLATEID=";
            delProcessAlert = "DELETE FROM Alert AS ahi USING AM_TEMPLATE_MONITOR_ASSOCIATION AS atma WHERE atma.PROCESSID=SOURCE AND TEMPLATEID=";
            delProcessParentChild = "DELETE FROM AM_PARENTCHILDMAPPER AS ahi USING AM_TEMPLATE_MONITOR_ASSOCIATION AS atma WHERE atma.PROCESSID=CHILDID AND TEMPLATEID=";
            delProcessRCA = "DELETE FROM AM_RCAMAPPER AS ahi USING AM_TEMPLATE_MONITOR_ASSOCIATION AS atma WHERE atma.PROCESSID=CHILDRESOURCEID AND TEMPLATEID=";
            delProcessMO = "DELETE FROM AM_ManagedObject AS ahi USING AM_TEMPLATE_MONITOR_ASSOCIATION AS atma WHERE atma.PROCESSID=RESOURCEID AND TEMPLATEID=";
		}
        
        String deleteDiscoveryConfig = "DELETE FROM AM_PROCESS_TEMPLATE_SELECTED_MONITORS WHERE " + idCondition + " TEMPLATEID=";
        
        ResultSet monitorprass = null;
	    Statement stmt = null;
	    
			try {
                Map<Long, Map<String, String>> resourceDetails = new HashMap<>();
                Map<Long, Long> rootParentIds = new HashMap<>();
                
				// One statement collects every delete for every template and runs them together
				// after the reads below.
				stmt = AMConnectionPool.getConnection().createStatement();
                ArrayList<Integer> templatesToBeDeleted = new ArrayList<>();
                for(String templateid : templateidarr) {
                    int tid = Integer.parseInt(templateid);
                    templatesToBeDeleted.add(tid);
                    
                    AMConnectionPool.executeUpdateStmt(delProcessInfo+tid);
                    stmt.addBatch(deleteProcess  + tid);
                    stmt.addBatch(deleteTemplate + tid);
                    
                    stmt.addBatch(delProcessInfo + tid);
                    stmt.addBatch(delProcessInstance + tid);
                    stmt.addBatch(delProcessData + tid);
                    stmt.addBatch(delProcessEvent + tid);
                    stmt.addBatch(delProcessAlert + tid);
                    stmt.addBatch(delProcessParentChild + tid);
                    stmt.addBatch(delProcessRCA + tid);
                    stmt.addBatch(delProcessMO + tid);
                    stmt.addBatch(deleteDiscoveryConfig + tid);
                    
                    // Threshold, action, group and server type rows and the owner entry are
                    // removed right away, outside the batch.
                    deleteThresholdChooserConfiguration(tid);
                    DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(tid, 8);

                    // Audit details are collected before the batch runs, because the audit query
                    // joins the AM_ManagedObject rows the batch deletes.
                    auditDeleteTemplate(Long.parseLong(String.valueOf(tid)),rootParentIds,resourceDetails,true);
                }
                // List text like "[3, 8]" without its brackets gives the IN list "3, 8".
                String commaseparatedTids = templatesToBeDeleted.toString().substring(1, templatesToBeDeleted.toString().length() -1);
                
                String monprocessqry = "select MONITORID,PROCESSID from AM_TEMPLATE_MONITOR_ASSOCIATION where " + idCondition +" TEMPLATEID in (" + commaseparatedTids + ")";
				StringBuilder monitorids = new StringBuilder();
				StringBuilder processids = new StringBuilder();
                monitorprass = AMConnectionPool.executeQueryStmt(monprocessqry);
                
                // For each association row the server ID is kept once, the process ID collected,
                // and that monitor's threshold and action mappings and anomaly settings are
                // deleted immediately.
                while(monitorprass.next()) {
					String monitorid = monitorprass.getString("MONITORID")+",";
					if(monitorids.indexOf(monitorid)==-1)
						monitorids.append(monitorid);
                      
					processids.append(monitorprass.getString("PROCESSID")+",");
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID='"+monitorprass.getInt("PROCESSID")+"'");
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID='"+monitorprass.getInt("PROCESSID")+"'");
					try {
					AnomalyAPIImpl.getInstance().deleteAnomaly(monitorprass.getLong("PROCESSID"));
					} catch(AnomalyRuntimeException are) {
						if (!are.getErrorCode().equals(AnomalyErrorCode.ANOMALY_NOT_DELETED)) {
							are.printStackTrace();
						}
					}
				}
                
               
				// A managed server passes the process IDs on through handleDeletionInAAM; the
				// admin server instead calls deleteProcessInManagedServer with the process and
				// server IDs.
				if(EnterpriseUtil.isManagedServer() && StringUtils.isNotBlank(processids.toString())){
					String[] processMOIds = processids.toString().split(",");
					AMLog.serverOut("AMProcessTemplateManager :: deleteTemplate :: Deleting process MO's in AAM for process ids : " + processids);
					EnterpriseUtil.handleDeletionInAAM(processMOIds);
				}
				if(EnterpriseUtil.isAdminServer() && monitorids.length()>0) {
					AMProcessMOUtil.deleteProcessInManagedServer(processids, monitorids);
				}

				// Discovery process IDs are read while the definitions still exist, then their
				// removal is synced.
				if(EnterpriseUtil.isAdminServer()){
					ArrayList<Integer> discoveryConfiguredProcessIDs = AMProcessDiscovery.getProcessIDsHavingProcessDiscovery(templatesToBeDeleted);
					AMProcessDiscovery.synchRemovedProcessDiscovery(new JSONArray(discoveryConfiguredProcessIDs));
				}

                // Template names are read before the batch deletes the template rows.
                String[] psInfoForAudit = TemplateAuditUtil.getTemplateNamesForAudit(templatesToBeDeleted);

                monitorprass.close();
                // The queued deletes run here, after every read that needs the rows they remove.
                stmt.executeBatch();
				stmt.clearBatch();
                
                String processidsStr = processids.toString();
                if(processidsStr.length()>0){
                   // The cache is told about every removed process monitor by ID.
                   MOCacheProvider.safeOnResourcesDeleted(processidsStr.split(","));
                }
                
                AMMODeletionAuditUtil.auditDeletedResources(rootParentIds,resourceDetails,null);

                // RCA is recomputed for each distinct server still listed in the association
                // table, using its health ID and the current time.
                String serverquery = "select DISTINCT (MONITORID) from AM_TEMPLATE_MONITOR_ASSOCIATION where TEMPLATEID in ("+commaseparatedTids+")";
                ArrayList<ArrayList> serverlist = DBUtil.getRows(serverquery);
                for (ArrayList serverrow : serverlist) {
                    String serverid = (String)serverrow.get(0);
                    new AMRCAnalyser().applyRCA(Integer.parseInt(serverid), com.adventnet.appmanager.util.Constants.getHealthIDforResourceID(serverid), System.currentTimeMillis());
                }
                // Association rows go last, after every step that joins through them.
                AMConnectionPool.executeUpdateStmt("delete from AM_TEMPLATE_MONITOR_ASSOCIATION where TEMPLATEID in ("+commaseparatedTids+")");
				AuditUtil auditUtil = new AuditUtil();
				// One audit entry with code 305 lists the names of all deleted templates.
				auditUtil.addChangestoAudit(305,0L,"am.audit.template.delete",psInfoForAudit, System.currentTimeMillis());
			} catch (Exception exc) {
                AMLog.logProcessTemplateInfo("AMProcessTemplateManager :: deleteTemplate :: Exception occurred !!! MSG:"+exc.getMessage());
	    	    exc.printStackTrace();
			} finally {				
			    // The batch is cleared and the statement closed even after a failure.
			    AMConnectionPool.closeStatement(monitorprass);
			    try{	
                    if(stmt != null){
                        stmt.clearBatch();
						stmt.close();
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
	}

	/**
	 * Collects audit data for process monitors tied either to a whole template or, when
	 * isTemplateDeletion is false, to one template process ID: rootParentIds maps process ID to
	 * server ID and resourceDetails is filled by AMMODeletionAuditUtil.fetchResourceDetails. The
	 * join with AM_ManagedObject includes only monitors that still exist, so callers run it before
	 * deleting.
	 */
	private void auditDeleteTemplate(long tid, Map<Long, Long> rootParentIds, Map<Long, Map<String, String>> resourceDetails, boolean isTemplateDeletion) {
		Set<Long> resourceIdSet = new HashSet<>();
		ResultSet rs = null;
		PreparedStatement processids = null;

		try {
            String baseQuery = "SELECT MONITORID, PROCESSID FROM AM_TEMPLATE_MONITOR_ASSOCIATION AS atma, AM_ManagedObject AS ahi WHERE atma.PROCESSID = RESOURCEID AND " +
                               (isTemplateDeletion ? "TEMPLATEID = ?" : "TEMPLATEPROCESSID = ?");
            processids = AMConnectionPool.getPreparedStatement(baseQuery);
            processids.setLong(1, tid);
            
			rs = processids.executeQuery();
            while (rs.next()) {
                long processid = rs.getLong("PROCESSID");
                long resourceid = rs.getLong("MONITORID");
                // The set keeps each process monitor once when it is fetched for details.
                resourceIdSet.add(processid);
                rootParentIds.put(processid, resourceid);
            }

            List<Long> resourceIdList = new ArrayList<>(resourceIdSet);
			AMMODeletionAuditUtil.fetchResourceDetails(resourceIdList, resourceDetails);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, processids);
		}
	}

	/**
	 * Deletes the template's server type, group, action and threshold rows in one batch;
	 * editTemplate calls it before writing the edited configuration again and deleteTemplate calls
	 * it per template. Failures are printed only.
	 */
	public void deleteThresholdChooserConfiguration(int templateid) {

		Statement stmt = null;
		try {
            stmt = AMConnectionPool.getConnection().createStatement();
            String deleteTemplateThreshold = "delete from AM_TEMPLATE_THRESHOLD_ASSOCIATION where TEMPLATEID=";
            String deleteTemplateAction    = "delete from AM_TEMPLATE_ACTION_ASSOCIATION where TEMPLATEID=";
            String deleteTemplateMG        = "delete from AM_TEMPLATE_MG_ASSOCIATION where TEMPLATEID=";
            String deleteTemplateMType     = "delete from AM_TEMPLATE_SERVERTYPE_ASSOCIATION where TEMPLATEID=";

			stmt.addBatch(deleteTemplateMType   + templateid);

            stmt.addBatch(deleteTemplateMG      + templateid);
            stmt.addBatch(deleteTemplateAction  + templateid);
            stmt.addBatch(deleteTemplateThreshold + templateid);
         	stmt.executeBatch();
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			try{	
				if(stmt != null){
					stmt.close();
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

	}

	/**
	 * Applies an edited configuration in order: update changed definitions, delete removed
	 * definitions, drop servers no longer chosen and extend retained definitions to new servers,
	 * clear and rewrite threshold and chooser rows, add new definitions, reapply thresholds on
	 * retained monitors, then update the template row. An exception in a step that does not catch
	 * its own errors skips every later step.
	 */
	public void editTemplate() {

		String editTemplatedefn = "update AM_PROCESS_TEMPLATE set  TEMPLATENAME=?,MONITORCHOOSER=?,DESCRIPTION=?,MATCHINTERVAL=?" +
                                  " where TEMPLATEID=?";
		 PreparedStatement defnstmt = null;
		try {
			updateProcessDefinition();
			deleteRemovedProcess();
			deleteRemovedServers();
			// Threshold and chooser rows are wiped here and written again below by
			// associateThreshold and associateMonitorChooser from the edited configuration.
			deleteThresholdChooserConfiguration(templateconfig.getTemplateId());
			// Only definitions added in the edit are inserted, and they are applied to every
			// server the chooser now selects.
			associateProcess(templateconfig.getPSAddedAfterEdit());
			associateThreshold();
			// Retained definitions keep their monitors; only their thresholds and actions are
			// replaced.
			associateThresholdToProcessMO(templateconfig.getPSRetainedAfterEdit());
			associateMonitorChooser();
		    // The template row is updated last; the template type is not part of the update.
		    defnstmt = AMConnectionPool.getConnection().prepareStatement(editTemplatedefn);
            defnstmt.setString(1, templateconfig.getTemplateName());
			defnstmt.setInt(2, templateconfig.getMonitorChooser());
			defnstmt.setString(3, templateconfig.getTemplateDescription());
            defnstmt.setInt(4,templateconfig.getMatchintevel());
			defnstmt.setInt(5, templateconfig.getTemplateId());
			defnstmt.execute();
            
            TemplateAuditUtil.auditTemplateModification(templateconfig);
		} catch (Exception exc) {
	
			exc.printStackTrace();
		} finally {
		        try{    
		            if(defnstmt != null){
		                defnstmt.close();
		            }
		        } catch (Exception exc) {
		            exc.printStackTrace();
		        }
		}

	}

    
	/**
	 * Applies changed definitions keyed by template process ID. Those with discovery flag 1 are
	 * sent as JSON to AMProcessDiscovery.updateProcessTemplateDefinition and removed from the map
	 * through the iterator; the rest are updated in one batch and their monitors renamed by
	 * AMProcessMOUtil.updateProcessMOName with the map that remains.
	 */
	private void updateProcessDefinition() {
        
        Map<String, String[]> processdefnModAfterEdit = templateconfig.getPSDefnModAfterEdit();
        JSONArray updatedDiscoveryConfig = new JSONArray();
        if(processdefnModAfterEdit != null && processdefnModAfterEdit.size() > 0){
    		String processname ;
    		String processarg;
            String templateprocessid;
            String processdispname;
            int isprocessregx,iscmdregx,currentprocesstype;
            String updatePSDefn = "update AM_TEMPLATE_PROCESS_DEFINITION set PROCESSNAME=?,PROCESSCMD=?,ISPROCESSREGEX=?,ISCMDREGEX=?,PROCESSTYPE=?,DISPLAYNAME=?" +
                                  " where TEMPLATEPROCESSID=?";
            PreparedStatement updatePSDefnStmt = null;
            try {
    
                String[] processdefn;
                StringBuilder modifiedprocessids = new StringBuilder();
                updatePSDefnStmt = AMConnectionPool.getConnection().prepareStatement(updatePSDefn);
    
    
    		    for (Iterator modifiedprocessItr = processdefnModAfterEdit.keySet().iterator(); modifiedprocessItr.hasNext();) {
    
    				templateprocessid = (String) modifiedprocessItr.next();
                    int templateProcessIdInt = Integer.parseInt(templateprocessid);
    				processdefn = processdefnModAfterEdit.get(templateprocessid);
    				processname = processdefn[0];
    				processarg = processdefn[1];
                    processdispname = processdefn[4];
                    isprocessregx = Integer.parseInt(processdefn[2]);
                    iscmdregx = Integer.parseInt(processdefn[3]);
                    currentprocesstype = 0;
                    // Process type becomes 1 when either regex flag is 1, as in associateProcess.
                    if( isprocessregx == 1 || iscmdregx == 1){
                            currentprocesstype = 1;
                    }
                    int processDiscovery = Integer.parseInt(processdefn[5]);
                    if (processDiscovery == 1) {
                        JSONObject process = new JSONObject();
                        process.put("templateProcessId", templateProcessIdInt);
                        process.put("processName", processname);
                        process.put("isProcessNameRegex", isprocessregx);
                        process.put("processArgs", processarg);
                        process.put("isProcessArgsRegex", iscmdregx);
                        process.put("processType", currentprocesstype);
                        updatedDiscoveryConfig.put(process);
                        // Removing through the iterator takes the entry out of
                        // processdefnModAfterEdit, so the rename below sees only non-discovery
                        // definitions.
                        modifiedprocessItr.remove();
                    } else {
                        modifiedprocessids.append(templateProcessIdInt).append(",");
                        updatePSDefnStmt.setString(1, processname);
    	            	updatePSDefnStmt.setString(2, processarg);
    					updatePSDefnStmt.setInt(3, isprocessregx);
    	            	updatePSDefnStmt.setInt(4, iscmdregx);
    					updatePSDefnStmt.setInt(5, currentprocesstype);
                        updatePSDefnStmt.setString(6, processdispname);
                        updatePSDefnStmt.setInt(7, templateProcessIdInt);
    	            	updatePSDefnStmt.addBatch();
                    }
    	            
                    AMLog.logProcessTemplateInfo("TEMPLATE PROCESS MODIFIED "+processdispname+"  "+processname+" CMD "+processarg + " TID "+templateprocessid);
    		    }
                // Runs only if a non-discovery definition was batched; the trailing comma is
                // dropped, e.g. "12,15," becomes "12,15".
                if (modifiedprocessids.length() > 0) {
                    updatePSDefnStmt.executeBatch();
                    AMLog.logProcessTemplateInfo("TEMPLATE PROCESS MODIFIED PIDS "+modifiedprocessids);
                    modifiedprocessids.deleteCharAt(modifiedprocessids.length()-1);
                    AMProcessMOUtil.updateProcessMOName(templateconfig.getTemplateType(),modifiedprocessids.toString(),processdefnModAfterEdit);
                }
                // Discovery changes are sent even when no plain definition changed.
                if (updatedDiscoveryConfig.length() > 0) {
                  AMProcessDiscovery.updateProcessTemplateDefinition(updatedDiscoveryConfig);
                }

            } catch (Exception exc) {
                exc.printStackTrace();
    		} finally {
                try{  
                    if(updatePSDefnStmt != null){
                       updatePSDefnStmt.clearBatch();
                       updatePSDefnStmt.close();
                    }
    			} catch (Exception exc) {
    				exc.printStackTrace();
    			}
            }
        }
	}

	/**
	 * Every definition of the template not in the retained list is audited, recorded on the
	 * configuration through addRemovedProcesses, and deleted with its monitors; discovery
	 * definitions among them are synced as removed. Audit data is gathered before deletion because
	 * its query joins the association rows.
	 */
	private void deleteRemovedProcess() {
        
	    int templateid = templateconfig.getTemplateId();
		String allprocessquery = "select TEMPLATEPROCESSID, DISCOVERY, DISPLAYNAME from AM_TEMPLATE_PROCESS_DEFINITION where TEMPLATEID=" +  templateid;
		ResultSet allprocessset = null;
        String templateprocessid;
		List<Integer> templateProcessToDelete = new ArrayList<>();
        String processDispName;
		try {
			Map<Long, Map<String, String>> resourceDetails = new HashMap<>();
			Map<Long, Long> rootParentIds = new HashMap<>();
            JSONArray deletedDiscoveryProcessIDs = new JSONArray();
			allprocessset = AMConnectionPool.executeQueryStmt(allprocessquery);
			
            while(allprocessset.next()) {                    
                Integer processID = allprocessset.getInt(1);
                int discovery = allprocessset.getInt(2);
                processDispName = allprocessset.getString(3);
                templateprocessid = processID.toString();
                
                // IDs are compared as text, so the retained list must hold the plain decimal form
                // that Integer.toString produces.
                if(!templateconfig.getPSRetainedAfterEdit().contains(templateprocessid)) {
                    auditDeleteTemplate(Long.parseLong(templateprocessid),rootParentIds,resourceDetails,false);
                    
                    templateconfig.addRemovedProcesses(templateprocessid,processDispName,String.valueOf(discovery));
                    templateProcessToDelete.add(processID);
                    if (discovery == 1) {
                        deletedDiscoveryProcessIDs.put(processID);
                    }
                }
            }

			if (!templateProcessToDelete.isEmpty()) {
				deleteRemovedProcess(templateid, templateProcessToDelete, true);
			}
			// Called even when nothing was removed, with an empty array.
			AMProcessDiscovery.synchRemovedProcessDiscovery(deletedDiscoveryProcessIDs);
			AMMODeletionAuditUtil.auditDeletedResources(rootParentIds,resourceDetails,null);
			
		} catch (Exception exc) {
			exc.printStackTrace();
		}finally {
            AMConnectionPool.closeStatement(allprocessset);
        
        }
        AMLog.logProcessTemplateInfo("DELETED PROCESS :"+templateProcessToDelete);
	}

	/**
	 * Deletes the given template process IDs from the association, definition and discovery
	 * selection tables in one batch and clears them from the discovery cache; with deleteMOs it
	 * first reads their process monitors and servers and deletes those monitors afterwards. Null
	 * or empty input returns true; an exception returns false.
	 */
	public static boolean deleteRemovedProcess(int templateid, List<Integer> templateProcessToDelete, boolean deleteMOs){
        if((null == templateProcessToDelete) || (templateProcessToDelete.isEmpty())) {
            return true;
        }
        
        boolean deleteStatus = false;
		try {
             
         // List text "[4, 6]" becomes the IN list "4, 6".
         String processidtoDelete = templateProcessToDelete.toString();
         processidtoDelete = processidtoDelete.substring(1, processidtoDelete.length() -1);
         AMLog.logProcessTemplateInfo("DeleteTemplateProcess :: ids:"+processidtoDelete+"::templateid:"+templateid+"::DeletingMOs:"+deleteMOs);
        
         ArrayList<String> batchquerylist =  new ArrayList<>();
         HashSet <String> uniqueServers = new HashSet<>();
         HashSet <String> processSetdeleted = new HashSet<>();
         
        // Monitors and servers are read before the batch, because the lookup joins the association
        // rows the batch deletes.
        if(deleteMOs){
               String delProcessDefn = "select ama.TEMPLATEPROCESSID,ama.PROCESSID,ama.MONITORID from AM_TEMPLATE_PROCESS_DEFINITION apd ,AM_TEMPLATE_MONITOR_ASSOCIATION ama where apd.TEMPLATEPROCESSID=ama.TEMPLATEPROCESSID and ama.TEMPLATEID="+templateid+" and ama.TEMPLATEPROCESSID in ("+processidtoDelete+")";
               ArrayList<ArrayList> delProcInfo = DBUtil.getRows(delProcessDefn);
               String templateprocid, processid, serverid;
               for (ArrayList delrow : delProcInfo) {
                    templateprocid = (String) delrow.get(0);
                    processid = AMSecurityUtil.parseLongtoStr((String) delrow.get(1));
                    serverid = (String) delrow.get(2);
                    uniqueServers.add(serverid);
                    processSetdeleted.add(processid);
               }
            }

             // Without deleteMOs the association rows are still removed, leaving the process
             // monitors in place.
             batchquerylist.add("delete from AM_TEMPLATE_MONITOR_ASSOCIATION where TEMPLATEPROCESSID in ("+processidtoDelete+")");
             batchquerylist.add("delete from AM_TEMPLATE_PROCESS_DEFINITION  where TEMPLATEPROCESSID in ("+processidtoDelete+")");
             batchquerylist.add("delete from AM_PROCESS_TEMPLATE_SELECTED_MONITORS where TEMPLATEPROCESSID in ("+processidtoDelete+")");

             AMBatchStmtExecutor.executeBatch(batchquerylist);
	         AMProcessDiscovery.removeProcessEntriesFromCache(templateProcessToDelete);

             if(deleteMOs){
                 AMProcessMOUtil.deleteProcessMO(processSetdeleted,uniqueServers);
             }
             deleteStatus = true; 
        } catch(Exception e) {
        	e.printStackTrace();
        }
        AMLog.logProcessTemplateInfo("DeleteTemplateProcess ::templateid:"+templateid+"::DeletingMOs:"+deleteMOs+"::deleteStatus:"+deleteStatus);
        return deleteStatus;
    }

	/**
	 * Compares the servers the edited chooser selects with those already holding template
	 * monitors. Servers no longer selected lose their association rows, discovery selections and
	 * process monitors; newly selected servers are stored through setAddedServerAfterEdit and
	 * receive every retained definition through associateProcess in new-server mode.
	 */
	private void deleteRemovedServers() {

		int templateid = templateconfig.getTemplateId();
        List<String> serverlist = getServerListFromChooser();
        serverlist = new ArrayList<>(new LinkedHashSet<>(serverlist));
        AMLog.logProcessTemplateInfo("SERVERLIST AFTER EDIT "+serverlist);
        String serverlistBeforeEditQry = "select MONITORID,PROCESSID from AM_TEMPLATE_MONITOR_ASSOCIATION where TEMPLATEID="+templateid;
		AMLog.logProcessTemplateInfo("SERVERLIST BEFORE EDIT QUERY "+serverlistBeforeEditQry);

        List<ArrayList> serverlistBeforeEdit = DBUtil.getRows(serverlistBeforeEditQry);
        //unique data set
        Set<String> uniqueServerremoved = new HashSet<>();
        Set<String> processSet = new HashSet<>();
        List batchquerylist = new ArrayList();
        List newlyaddedserverlist = new ArrayList<>(serverlist);
        String serverid = "";
		AMLog.logProcessTemplateInfo("SERVERLIST BEFORE EDIT "+serverlistBeforeEdit);
        String processid = "";
		Set<Long> resourceIdSet = new HashSet<>();
		Map<Long, Map<String, String>> resourceDetails = new HashMap<>();
		Map<Long, Long> rootParentIds = new HashMap<>();
        // Example: a new list [101, 102, 103] and rows for 101 and 104 remove 104 and leave [102,
        // 103] as newly added; each server ID goes through parseLongtoStr before the comparison.
        for (ArrayList<String> serverrow : serverlistBeforeEdit) {
            serverid = serverrow.get(0);
            serverid = AMSecurityUtil.parseLongtoStr(serverid,false);
            processid = serverrow.get(1);
            AMLog.logProcessTemplateInfo("SERVERID "+serverid);
            if(!serverlist.contains(serverid)) {
				resourceIdSet.add(Long.parseLong(processid));
				rootParentIds.put(Long.parseLong(processid),Long.parseLong(serverid));
                uniqueServerremoved.add(serverid); //uniqueData for deleing monitor ID 
	            processSet.add(processid);  //unique data for deleting process(l=service) in managed servers.
                batchquerylist.add("delete from AM_TEMPLATE_MONITOR_ASSOCIATION where MONITORID="+serverid+" and TEMPLATEID="+templateid );
                
        	} else
				newlyaddedserverlist.remove(serverid);
		}
		List<Long> resourceIdList = new ArrayList<>(resourceIdSet);
		AMMODeletionAuditUtil.fetchResourceDetails(resourceIdList, resourceDetails);

		// Servers with discovery selections are handled the same way: unselected ones get a delete
		// and count as removed, selected ones are taken off the added list; the set keeps each
		// delete query once.
		ArrayList<Integer> discoveryConfiguredMonitorIDs = AMProcessDiscovery.getMonitorIDsHavingProcessDiscovery(templateid);
		Set<String> deleteDiscoveryQueries = new HashSet<>();
		for( Integer monitorID : discoveryConfiguredMonitorIDs ) {
			if (!serverlist.contains(monitorID.toString())) {
				StringBuilder query = new StringBuilder("DELETE FROM AM_PROCESS_TEMPLATE_SELECTED_MONITORS WHERE MONITORID=" + monitorID + " AND TEMPLATEID=" + templateid);
				// Outside the admin server only selections with IDs of at least
				// EnterpriseUtil.RANGE are deleted.
				if (!EnterpriseUtil.isAdminServer()) {
					query.append(" AND TEMPLATEPROCESSID >= " + EnterpriseUtil.RANGE);
				}
				deleteDiscoveryQueries.add(query.toString());
				uniqueServerremoved.add(monitorID.toString());
			} else
				newlyaddedserverlist.remove(monitorID.toString());
		}
		batchquerylist.addAll(deleteDiscoveryQueries);

		// The association and discovery deletes run together, then the removed monitors are
		// audited with details fetched before.
		AMBatchStmtExecutor.executeBatch(batchquerylist);
		AMMODeletionAuditUtil.auditDeletedResources(rootParentIds,resourceDetails,null);
        
        // associateProcess reads this list back through getAddedServerAfterEdit in new-server
        // mode.
        templateconfig.setAddedServerAfterEdit(newlyaddedserverlist);
		AMLog.logProcessTemplateInfo("UNIQUE SERVER REMOVED "+uniqueServerremoved);
		AMLog.logProcessTemplateInfo("SERVER ADDED AFTER EDIT "+newlyaddedserverlist);

		ArrayList<Integer> templateIDs = new ArrayList<>(Arrays.asList(new Integer[]{templateid}));
		// All discovery processes of the template are disassociated from the removed servers,
		// locally and through the sync call, and audited.
		ArrayList<Integer> processIDsOfRemovedServers = AMProcessDiscovery.getProcessIDsHavingProcessDiscovery(templateIDs);
		Set<Integer> serverIDs = new HashSet<>();
		uniqueServerremoved.forEach((value) -> serverIDs.add(Integer.parseInt(value)));
		JSONArray processesJson = new JSONArray(processIDsOfRemovedServers);
		JSONArray disAssociatedMonitors = new JSONArray(serverIDs);
		AMProcessDiscovery.disassociateTemplateProcessFromMonitor(processesJson, disAssociatedMonitors);
		AMProcessDiscovery.synchDisassociateProcessDiscovery(processesJson, serverIDs);
		TemplateAuditUtil.auditProcessTemplateDiscoveryDisAssociation(processesJson, disAssociatedMonitors);

        // Process monitors are deleted only when some server was removed.
        if (uniqueServerremoved.size() > 0) {
            AMProcessMOUtil.deleteProcessMO(processSet,uniqueServerremoved);
        }
        AMLog.logProcessTemplateInfo("newlyaddedserverlist "+newlyaddedserverlist);
        if (newlyaddedserverlist.size() > 0) {
            ResultSet processinfoResult = null;
            try {
                List<String> templateprocessids = templateconfig.getPSRetainedAfterEdit();
			    // With no retained definitions there is nothing to extend to the new servers.
			    if(templateprocessids.size()>0){
                    StringBuilder commasepTemplateProcessids = new StringBuilder();
                    for(String templateid_process : templateprocessids) {
                        // Each ID is parsed as an integer before it enters the IN list.
                        templateid_process = String.valueOf(Integer.parseInt(templateid_process));
                        commasepTemplateProcessids.append(templateid_process).append(",");
                    }
                    if(commasepTemplateProcessids.length()>0)
                        commasepTemplateProcessids.deleteCharAt(commasepTemplateProcessids.length()-1);
                    AMLog.logProcessTemplateInfo("commasepTemplateProcessids "+commasepTemplateProcessids);

                    String templateprocessid_service;
                    String processname,processarg;
                    
                    String retainedprocInfoQry = "select TEMPLATEPROCESSID,PROCESSNAME,PROCESSCMD,ISPROCESSREGEX,ISCMDREGEX,PROCESSTYPE,DISPLAYNAME,DISCOVERY from AM_TEMPLATE_PROCESS_DEFINITION where TEMPLATEPROCESSID in (" + commasepTemplateProcessids+")";

                    processinfoResult = AMConnectionPool.executeQueryStmt(retainedprocInfoQry);
                     
                    String[] processcmdarg;
                    Map<String, String[]> processidmap = new HashMap<>();
                    while (processinfoResult.next()) {
                        // Built in the six-slot layout associateProcess reads: name, command,
                        // name-regex, command-regex, display name and discovery; PROCESSTYPE in
                        // column 6 is recomputed there from the flags.
                        processcmdarg = new String[6];
                        templateprocessid_service = processinfoResult.getString(1);
                        processname = processinfoResult
                                .getString(2);
                        processarg = processinfoResult.getString(3);
                        processcmdarg[0] = processname;
                        processcmdarg[1] = processarg;
                        processcmdarg[2] = processinfoResult.getString(4);
                        processcmdarg[3] = processinfoResult.getString(5);
                        processcmdarg[4] = processinfoResult.getString(7);
                        processcmdarg[5] = processinfoResult.getString(8);

                        processidmap.put(templateprocessid_service, processcmdarg);
                    }
                    // New-server mode inserts no definitions and uses the added-server list set
                    // above.
                    associateProcess(processidmap, true);
			    }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(processinfoResult);
            }
        }

    }

    /**
     * Adds matching template monitors to a new resource without a monitoring mode and without
     * discovery setup.
     */
    public static void associateNewServerToTemplate(String resourcetype, int resourceid) {
        associateNewServerToTemplate(resourcetype, resourceid, null, false);
    }

    /**
     * Passes the monitoring mode and also sets up discovery.
     */
    public static void associateNewServerToTemplate(String resourcetype, int resourceid, String modeOfMonitor) {
        associateNewServerToTemplate(resourcetype, resourceid, modeOfMonitor, true);
    }

    /**
     * Non-discovery definitions apply through two routes: server type templates (chooser 0) whose
     * stored type matches the resource type or its subgroup, tried only when resourcetype is
     * given, and monitor group templates whose group contains the resource. Discovery setup, when
     * requested, covers only group templates if resourcetype is null.
     */
    public static void associateNewServerToTemplate(String resourcetype, int resourceid, String modeOfMonitor, boolean configureDiscovery) {
        if(resourcetype != null){
    		String processServerTypeAssnQry = "select  apt.TEMPLATETYPE, atpd.TEMPLATEID,PROCESSNAME,PROCESSCMD,atpd.TEMPLATEPROCESSID,atpd.PROCESSTYPE,atpd.ISPROCESSREGEX,atpd.ISCMDREGEX,atpd.DISPLAYNAME"
                        + " from AM_TEMPLATE_PROCESS_DEFINITION atpd, AM_PROCESS_TEMPLATE apt, AM_ManagedResourceType amrt, AM_TEMPLATE_SERVERTYPE_ASSOCIATION  ats"
                        + " where atpd.templateid=apt.templateid and apt.templateid=ats.templateid and ( amrt.SUBGROUP=ats.SERVERTYPE OR amrt.RESOURCETYPE=ats.SERVERTYPE )"
                        + "  and amrt.RESOURCETYPE=?  and apt.MONITORCHOOSER=0 and atpd.PROCESSTYPE in (0,1) and atpd.DISCOVERY=0" ; //No I18N
            checkOutputAndAddToTemplate(processServerTypeAssnQry, resourceid, resourcetype, modeOfMonitor); //No I18N
        }
        
        String processMGAssnQry = "select apt.TEMPLATETYPE,apt.TEMPLATEID,PROCESSNAME,PROCESSCMD,atpc.TEMPLATEPROCESSID,atpc.PROCESSTYPE,atpc.ISPROCESSREGEX,atpc.ISCMDREGEX,atpc.DISPLAYNAME from AM_PROCESS_TEMPLATE apt, AM_TEMPLATE_MG_ASSOCIATION atma, AM_PARENTCHILDMAPPER apc , AM_TEMPLATE_PROCESS_DEFINITION atpc where atpc.templateid=atma.templateid and apc.PARENTID=atma.MONITORID and atma.templateid=apt.templateid and apc.CHILDID="+resourceid+" and atpc.PROCESSTYPE in (0,1)  and atpc.DISCOVERY=0"; //No I18N
		checkOutputAndAddToTemplate(processMGAssnQry, resourceid, null, modeOfMonitor); //No I18N
        if (configureDiscovery) {
            int masId = EnterpriseUtil.getManagedServerIndex(resourceid);
            boolean toConfigureByOnlyGroup = resourcetype == null;
            configureProcessDiscoveryForNewMonitor(masId, new HashSet<>(Arrays.asList(resourceid)), toConfigureByOnlyGroup);
        }
	}

    /**
     * Finds discovery definitions of process templates (type 0) that reach the given resources
     * through a server type (chooser 0) or a monitor group, skips pairs already associated, and
     * per template passes its collected definitions with its collected monitors to
     * insertTemplateToServerMapping, audits that and, on the admin server, syncs it to managed
     * server masId.
     */
    public static void configureProcessDiscoveryForNewMonitor(int masId,HashSet<Integer> resourceIDs,boolean applyOnlyGroupBased) {
       try {
			String commaSeperatedIDs = resourceIDs.toString();
			// Set text "[5, 7]" becomes the IN list "5, 7".
			commaSeperatedIDs = commaSeperatedIDs.substring(1, commaSeperatedIDs.length() -1);
			// Outside the admin server only definitions with IDs of 10000000 and above are
			// considered.
			String idCondition = EnterpriseUtil.isAdminServer() ? "" : " ATP.TEMPLATEPROCESSID >= 10000000 AND ";
			String templatesForType = "SELECT ATP.TEMPLATEID, ATP.TEMPLATEPROCESSID, AMO.RESOURCEID FROM AM_TEMPLATE_PROCESS_DEFINITION ATP, "
					+ "AM_PROCESS_TEMPLATE TEMPLATE, AM_TEMPLATE_SERVERTYPE_ASSOCIATION SERVERTYPE, AM_ManagedResourceType MRT, AM_ManagedObject AMO "
					+ "WHERE " + idCondition + "TEMPLATE.TEMPLATETYPE=0 AND TEMPLATE.MONITORCHOOSER=0 "
					+ "AND ATP.DISCOVERY=1 AND ATP.TEMPLATEID=TEMPLATE.TEMPLATEID AND "
					+ "SERVERTYPE.TEMPLATEID=TEMPLATE.TEMPLATEID AND (MRT.RESOURCETYPE=SERVERTYPE.SERVERTYPE OR MRT.SUBGROUP=SERVERTYPE.SERVERTYPE) "
					+ "AND MRT.RESOURCETYPE=AMO.TYPE AND AMO.RESOURCEID IN (" + commaSeperatedIDs + ")";
			String templatesForMG = "SELECT ATP.TEMPLATEID, ATP.TEMPLATEPROCESSID, PCM.CHILDID FROM AM_TEMPLATE_PROCESS_DEFINITION ATP, "
					+ "AM_PROCESS_TEMPLATE TEMPLATE, AM_TEMPLATE_MG_ASSOCIATION MG, AM_PARENTCHILDMAPPER PCM WHERE " + idCondition
					+ "TEMPLATE.TEMPLATETYPE=0 AND ATP.DISCOVERY=1 AND ATP.TEMPLATEID=TEMPLATE.TEMPLATEID AND "
					+ "TEMPLATE.TEMPLATEID=MG.TEMPLATEID AND PCM.PARENTID=MG.MONITORID AND PCM.CHILDID IN (" + commaSeperatedIDs + ")";
			HashMap<Integer, Set<Integer>> templateIDVsProcessIDs = new HashMap<>();
			HashMap<Integer, Set<Integer>> templateIDVsMonitorIDs = new HashMap<>();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String query = templatesForType + " UNION " + templatesForMG;
				// Group-only mode drops the server type query.
				if(applyOnlyGroupBased){
					query = templatesForMG;
				}
				AMLog.logProcessTemplateInfo("New monitor template association query::" + query);
				AMLog.logProcessTemplateInfo("NewMonitorTemplateAssociation::noOfMonitors::" + resourceIDs.size() + "::resourceID:" + resourceIDs + "::masId:" + masId + "::applyOnlyGroupBased:" + applyOnlyGroupBased);
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					int templateID = rs.getInt(1);
					int templateProcessID = rs.getInt(2);
					int monitorID = rs.getInt(3);
                    // A definition already associated with the monitor is skipped, so repeated
                    // calls add only missing pairs.
                    if(AMProcessDiscovery.getAsscociatedProcessesForMonitor(monitorID).contains(templateProcessID)){
                        AMLog.logProcessTemplateInfo("AMProcessTemplateManager :: configureProcessDiscoveryForNewMonitor() :: Already association found for "+monitorID+" with templateProcess "+templateProcessID);
                        continue;
                    }
					// Processes and monitors are gathered in separate sets per template, so each
					// template's definitions are passed together with all monitors collected for
					// it.
					Set<Integer> processIDs = templateIDVsProcessIDs.getOrDefault(templateID, new HashSet<>());
					Set<Integer> monitorIDs = templateIDVsMonitorIDs.getOrDefault(templateID, new HashSet<>());
					processIDs.add(templateProcessID);
					templateIDVsProcessIDs.put(templateID, processIDs);
					monitorIDs.add(monitorID);
					templateIDVsMonitorIDs.put(templateID, monitorIDs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			for (Integer templateID : templateIDVsProcessIDs.keySet()) {
				JSONArray configuredProcesses = new JSONArray();
				Set<Integer> processIds = templateIDVsProcessIDs.get(templateID);
				for (Integer processID : processIds) {
					JSONObject processObj = new JSONObject();
					processObj.put("templateProcessId",processID);
					processObj.put("templateId",templateID);
					configuredProcesses.put(processObj);
				}
				JSONArray resourceIDsToAssociate = new JSONArray(templateIDVsMonitorIDs.get(templateID));
				boolean insertSuccess = AMProcessDiscovery.insertTemplateToServerMapping(configuredProcesses, resourceIDsToAssociate);
				TemplateAuditUtil.auditProcessTemplateDiscoveryAssociation(configuredProcesses, resourceIDsToAssociate);

				if (insertSuccess && EnterpriseUtil.isAdminServer() && (masId > 0)) { //don't send to MAS id 0(i.e.,managed server is this)
					AMProcessDiscovery.synchDiscoveryToMas(masId, configuredProcesses, resourceIDsToAssociate, "ASSOCIATE");
				}
				AMLog.logProcessTemplateInfo("ProcessDiscovery: Association for new monitors " + resourceIDsToAssociate + " template process ids=>" + configuredProcesses + "::templateID:" + templateID + "::masID" + masId);
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	/**
	 * Creates template process monitors on one resource from the rows of query, skipping
	 * definitions already associated with it, then inserts the association rows and applies each
	 * template's thresholds. It is synchronized so one call's inserts are finished before another
	 * call reads the existing associations.
	 */
	private static synchronized void checkOutputAndAddToTemplate(String query,int resourceid,String resourcetype,String modeOfMonitor) {
		ResultSet rs = null;
        String resIdStr = String.valueOf(resourceid);
		// The whole association table is read into template process ID to server IDs and used to
		// detect pairs that already exist.
		String monitorQuery = "SELECT TEMPLATEPROCESSID,MONITORID FROM AM_TEMPLATE_MONITOR_ASSOCIATION";
       HashMap<String,ArrayList<String>> monitorMap = new HashMap<>();
       try{
          rs = AMConnectionPool.executeQueryStmt(monitorQuery);
          while (rs.next()) {
              String templateProcessId = rs.getString(1);
              String monitorId = rs.getString(2);
              ArrayList list = monitorMap.get(templateProcessId);
              if(list == null){
                 list = new ArrayList();
                 monitorMap.put(templateProcessId, list);
              }
              if(!list.contains(monitorId)){
                  list.add(monitorId);
              }
         }

       }catch(Exception e) {
           e.printStackTrace();
       } finally{
          AMConnectionPool.closeStatement(rs);
       }

       PreparedStatement ps = null;
       try {
        
        String processname,processarg,processDispname;
		String templatetype,templateid,processtype,processdefnid,isprocessRegex,iscmdregex,templateprocessidstr;


  		String templatemonitorassnqry = "insert into AM_TEMPLATE_MONITOR_ASSOCIATION values(?,?,?,?)";

		// The static method registers its own copy of the insert, since the instance statement IDs
		// are not reachable here, and removes it in the finally block.
		int templatemonitorassnid = AMPreparedStatementHandler.getInstance().getPSId(templatemonitorassnqry);

		PreparedStatement processmonitorassnStmt = null;
		int processid;
		
        HashMap<String,List<Integer>> templateprocessidmap = new HashMap<>();
		List<Integer> processmolist;

		try {
			
			processmonitorassnStmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(templatemonitorassnid);

			AMLog.logProcessTemplateInfo("NEW SERVER ADDITION QUERY "+query+" RESOURCEID "+resourceid + " RESOURCETYPE : " +resourcetype);
			ps = AMConnectionPool.getPreparedStatement(query);
			// Only the server type query has a placeholder; the group query is passed with a null
			// type.
			if(resourcetype != null) {
				ps.setString(1,resourcetype);
			}
			ArrayList<ArrayList> processInfo = DBUtil.getRows(query,ps);

			// Row columns: 0 template type, 1 template ID, 2 name, 3 command, 4 template process
			// ID, 5 process type, 6 and 7 regex flags, 8 display name.
			for (ArrayList<String> processinforow : processInfo) {
				templatetype = processinforow.get(0);
				templateid = processinforow.get(1);
				processname = processinforow.get(2);
				processarg = processinforow.get(3);
				processtype = processinforow.get(5);
                isprocessRegex = processinforow.get(6);
                iscmdregex = processinforow.get(7);
                processDispname = processinforow.get(8);

                String matchcriteria = "Contains";
                // Regex definitions pass their two flags as the match criteria, e.g. "0,1" when
                // only the command is a regex.
                if(Integer.parseInt(processtype) == 1) {
                    matchcriteria = isprocessRegex + "," + iscmdregex;
                }
				processdefnid = processinforow.get(4);

                // checking whether the process is already added or not.
                 ArrayList list = monitorMap.get(processdefnid);
                 AMLog.debug("Template ProcessID :"+processdefnid +"\tlist:"+list);
                 if(list != null && list.contains(resIdStr)){
                    AMLog.debug("TEMPLATE PROCESS ID-"+processdefnid
                                                   +" AND RESOURCE ID-"+resIdStr+" Exists.");
                   continue;
                 }

				// Remote creation on managed servers uses the same ID test as associateProcess; a
				// negative ID skips the definition.
				if(EnterpriseUtil.isAdminServer && resourceid > EnterpriseUtil.RANGE) {
					processid = associateProcessManagedServers(resourceid, processname, processarg, Integer.parseInt(templatetype), matchcriteria, processDispname);
				} else {
					processid = AMProcessMOUtil.createProcessMO(resourceid, processname, processarg, Integer.parseInt(templatetype), matchcriteria, processDispname, modeOfMonitor);
				}

				if(processid < 0) {
				    continue;
				}

				processmonitorassnStmt.setInt(1, Integer.parseInt(templateid));
				processmonitorassnStmt.setInt(2, Integer.parseInt(processdefnid));
				processmonitorassnStmt.setInt(3, resourceid);
				processmonitorassnStmt.setInt(4, processid);
				processmonitorassnStmt.addBatch();
				//associating thresholds to process
				templateprocessidstr = String.valueOf(Integer.parseInt(templateid));
				if(templateprocessidmap.containsKey(templateprocessidstr)) {
					processmolist = templateprocessidmap.get(templateprocessidstr);
					processmolist.add(processid);
				} else {
					processmolist = new ArrayList<>();
					processmolist.add(processid);
					templateprocessidmap.put(templateprocessidstr, processmolist);
				}

			} 

			// Association rows are written before thresholds are applied.
			processmonitorassnStmt.executeBatch();
			processmonitorassnStmt.clearBatch();

		} finally {
			AMPreparedStatementHandler.getInstance().remove(templatemonitorassnid);

		}
        
		Map attributethresholdmap;
		for (Iterator templateprocessidItr = templateprocessidmap.keySet().iterator(); templateprocessidItr.hasNext();) {
			templateid = (String) templateprocessidItr.next();
			processmolist = (List) templateprocessidmap.get(templateid);
			// The template type is looked up again inside fetchThresholdInformation to choose
			// Process or Service attributes.
			attributethresholdmap = fetchThresholdInformation(templateid);

            AMLog.logProcessTemplateInfo("ATTRIBUTETHRESHOLDMAP "+attributethresholdmap + " TEMPLATEID "+templateid+" PRCSMOLIST "+processmolist);
			// Remote monitors get thresholds through a sync task; local ones get mapper rows per
			// monitor.
			if (EnterpriseUtil.isAdminServer && resourceid > EnterpriseUtil.RANGE) {
				try {
					syncThresholdforProcess(processmolist, attributethresholdmap, resourceid);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			} else {
				for(int processmoid : processmolist) {
					AMProcessMOUtil.associateThresholdToProcessMO(processmoid, attributethresholdmap, null);
				} 
			}
		}
       } catch(Exception exc) {
           exc.printStackTrace();
       } finally  {
           AMConnectionPool.closePreparedStatement(ps); 
       }

	}


    /**
     * Queues a POST sync task for the managed server that owns resourceid, carrying the
     * URL-encoded text of the threshold map and the monitor IDs with trailing commas, e.g. [31,
     * 32] gives "31,32,". Errors are caught and printed, so the declared Exception is not thrown
     * from the body.
     */
    public static void syncThresholdforProcess (List<Integer> processidList,  Map attributethresholdmap, int resourceid) throws Exception {
        try {
			StringBuilder processmo = new StringBuilder();
            for(int id : processidList ) {
               processmo.append(id).append(",");
            }
            HashMap params = new HashMap();
            // The map's toString form is what gets encoded and sent, not a JSON rendering.
            String encodedValue = URLEncoder.encode(attributethresholdmap.toString(), "UTF-8");
            params.put("attributethresholdmap", encodedValue);
            params.put("processmolist", processmo.toString());

		    new JSONUtil();
            String parameter = JSONUtil.getString(params);
            // Integer division picks the server index; e.g. if RANGE were 1000, resource 3123
            // would give 3.
            int serverid = (resourceid)/ EnterpriseUtil.RANGE;
            MASSyncUtil.addTasktoSync(parameter,"/AppManager/json/processattributelist","" + serverid, "POST" ,13,2);

       } catch (Exception ex) {
                ex.printStackTrace();
       }
    }


	/**
	 * Asks the managed server to add a process (template type 0) or service monitor through its
	 * HTTP API with the admin API key and returns the new resource ID, or -1 when the response
	 * code is not 4000 or anything throws, such as URLEncoder.encode on a null text.
	 */
	private static int associateProcessManagedServers(int resourceid, String name, String args,int templatetype,String matchcriteria,String displayname) {
		int processid = -1;
		try {
			List<Map> output = new ArrayList<>();
            String url = new String();
            if(templatetype == 0) {
                url = String.format( EnterpriseUtil.getApmUrl() + "/AppManager/json/process/add?apikey=%s&resourceid=%d&name=%s&displayname=%s&command=%s&matchcriteria=%s", //No I18N
                                APIRequestHandler.getInstance().getapiKey("admin"), resourceid, URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(displayname, "UTF-8"), URLEncoder.encode(args, "UTF-8"), URLEncoder.encode(matchcriteria, "UTF-8") );
            } else {
                // For services the name parameter carries args and displayname carries name.
                url = String.format( EnterpriseUtil.getApmUrl() + "/AppManager/json/service/add?apikey=%s&resourceid=%d&name=%s&displayname=%s&matchcriteria=%s", //No I18N
                                APIRequestHandler.getInstance().getapiKey("admin"), resourceid, URLEncoder.encode(args, "UTF-8"), URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(matchcriteria, "UTF-8") );
            }
			int responseCode = getURLJsonResponse(url, output);

			// 4000 is treated as success, and the ID is read from the first map getURLJsonResponse
			// added.
			if(responseCode == 4000) {
				Map m = output.get(0);
				processid = Integer.parseInt((String)m.get("resourceid"));

			} else {
                if(templatetype == 0) {
                    AMLog.logProcessTemplateInfo("Error occured while adding Process : "+name+" with command : "+args + " to server " + resourceid + " in Managed Server. Error Code : " + responseCode);
                } else {
                    AMLog.logProcessTemplateInfo("Error occured while adding Service : "+args+" with Display Name : "+name + " to server " + resourceid + " in Managed Server. Error Code : " + responseCode);
                }
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return processid;
	}

	/**
	 * POSTs to url with 60-second connect and read timeouts, reads the whole body as one JSON
	 * object and returns its response-code. output receives first a map holding the top-level
	 * resourceid, then one map per element of response.result.
	 */
	private static int getURLJsonResponse(String url, List<Map> output) {
		int responseCode = 4000;
		BufferedReader br = null;
		try {
			Map m =  new HashMap();
			URL Url = new URL(url);
			HttpURLConnection con = (HttpURLConnection) Url.openConnection();
			
			con.setReadTimeout(60000);
			con.setConnectTimeout(60000);
			con.setRequestMethod("POST");
			br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
	
			StringBuilder responseStrBuilder = new StringBuilder();
			String urlResponse;
			while((urlResponse = br.readLine()) != null) {
				responseStrBuilder.append(urlResponse);
			}
			JSONObject json = new JSONObject(responseStrBuilder.toString());
			responseCode = json.getInt("response-code");

			// resourceid is read before response.result, so a body without it throws and leaves
			// output without any maps.
			String resourceid = json.getString("resourceid");
			m.put("resourceid", resourceid);
			output.add(m);
			JSONArray jarray = (json.getJSONObject("response")).getJSONArray("result");
			for (int j=0;j<jarray.length();j++) {
				JSONObject mon = jarray.getJSONObject(j);
				m = new HashMap();
				Iterator<String> i = mon.keys();
				while(i.hasNext()) {
					String key = i.next();
						m.put(key,mon.get(key));
				}
				output.add(m);
			}
		} catch (Exception e) {
			// the query string carries the API key, so only the path is logged
			String loggedUrl = (url != null && url.indexOf('?') >= 0) ? url.substring(0, url.indexOf('?')) : url;
			AMLog.logProcessTemplateInfo("Error occured while accessing URL "+loggedUrl+" Error Message : "+e.getMessage());
			e.printStackTrace();
		} finally {
			if(br!=null) {
				try {
					br.close();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return responseCode;
	}

    /**
     * Copies a JSON array into a list in order; a non-numeric element makes getInt throw
     * JSONException.
     */
    public static List<Integer> convertToIntegerList(JSONArray jsonArray) throws JSONException {
        List<Integer> list = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++){
            list.add(jsonArray.getInt(i));
        }
        return list;
    }

    /**
     * Undoes what templates of group haid created on monitor childid: deletes the association rows
     * and process monitors found through the group's templates, then disassociates those
     * templates' discovery definitions from childid, locally and through sync, with an audit.
     * Returns false on any exception.
     */
    public static boolean removeProcessServiceForMG(int childid, int haid) {
        ResultSet templaters = null;
        ResultSet templateToMonitorRS = null;
        try {
            String disassociatedProcessServiceQuery = "SELECT MA.MONITORID,MA.PROCESSID FROM AM_TEMPLATE_MONITOR_ASSOCIATION AS MA JOIN AM_TEMPLATE_MG_ASSOCIATION AS MG ON MA.TEMPLATEID = MG.TEMPLATEID AND MG.MONITORID="+ haid + " AND MA.MONITORID=" + childid;
            HashSet<String> monitorList = new HashSet<>();
            HashSet<String> processList = new HashSet<>();
            templaters = AMConnectionPool.executeQueryStmt(disassociatedProcessServiceQuery);
            
            while(templaters.next()) {
                monitorList.add(String.valueOf(templaters.getInt("MONITORID")));
                processList.add(String.valueOf(templaters.getInt("PROCESSID")));
            }
            if (processList.size() > 0) {
                // Set text "[41, 42]" becomes "41, 42" for the IN list; the delete runs only when
                // processes were found.
                String processIDs = processList.toString().replace("[", "").replace("]", "");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TEMPLATE_MONITOR_ASSOCIATION  WHERE PROCESSID IN (" + processIDs + ")");
            }
            
            // deleteProcessMO is called with the sets as collected, including when both are empty.
            AMProcessMOUtil.deleteProcessMO(processList, monitorList);
            String disAssociateTemplateProcess = "SELECT TEMPLATEPROCESSID FROM AM_PROCESS_TEMPLATE_SELECTED_MONITORS SELECTEDMOS, AM_TEMPLATE_MG_ASSOCIATION MGTEMPLATE WHERE SELECTEDMOS.TEMPLATEID=MGTEMPLATE.TEMPLATEID AND SELECTEDMOS.MONITORID=" + childid + " AND MGTEMPLATE.MONITORID=" + haid;
            Set<Integer> templateProcesses = new HashSet<>();
            templateToMonitorRS = AMConnectionPool.executeQueryStmt(disAssociateTemplateProcess);
            while(templateToMonitorRS.next()) {
               templateProcesses.add(templateToMonitorRS.getInt(1));
            }
            JSONArray processesJson = new JSONArray(templateProcesses);
            JSONArray disAssociatedMonitors = new JSONArray(Arrays.asList(new Integer[]{childid}));
            AMProcessDiscovery.disassociateTemplateProcessFromMonitor(processesJson, disAssociatedMonitors);
            AMProcessDiscovery.synchDisassociateProcessDiscovery(processesJson, new HashSet<>(Arrays.asList(childid)));
            TemplateAuditUtil.auditProcessTemplateDiscoveryDisAssociation(processesJson, disAssociatedMonitors);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception Occurred when deleting process/ service template during Monitor removal from Monitor Group : " + haid + " : Exception :" + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closeResultSet(templaters);
            AMConnectionPool.closeResultSet(templateToMonitorRS);
        }
        return true;
    }

    /**
     * When a monitor group is deleted, removes its template links from every member monitor that
     * has template monitors or discovery selections, then deletes the group's template
     * associations. An admin server returns at once for group IDs of EnterpriseUtil.RANGE and
     * above, and nothing changes when no template is tied to the group.
     */
    public static void removeProcessTemplateWhenMGDelete(int haid) {
		if (EnterpriseUtil.isAdminServer() && haid >= EnterpriseUtil.RANGE) {
			return;
		}
        ResultSet rs = null;
		try {
			int noOfGroups = 0;
			rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM AM_TEMPLATE_MG_ASSOCIATION WHERE MONITORID=" + haid);
			if(rs.next()) {
				noOfGroups = rs.getInt(1);
			}
			AMLog.logProcessTemplateInfo("AMProcessTemplateManager :: removeProcessTemplateWhenMGDelete :: The group " + haid + " had " + noOfGroups + " template configurations and deleted successfully.");
			if(noOfGroups == 0) {
				return;
			}
			// The count result set is closed before rs is reused for the member query.
			AMConnectionPool.closeResultSet(rs);
			
			String manualProcessQuery = "SELECT DISTINCT(MONITORID) FROM AM_ManagedObject AMO, AM_PARENTCHILDMAPPER PCM, AM_TEMPLATE_MONITOR_ASSOCIATION TEMPLATEMONITORS WHERE AMO.RESOURCEID=PCM.CHILDID AND PCM.PARENTID=" + haid + " AND TEMPLATEMONITORS.MONITORID=PCM.CHILDID";
			String discoveryProcessMonitors = "SELECT DISTINCT(MONITORID) FROM AM_ManagedObject AMO, AM_PARENTCHILDMAPPER PCM, AM_PROCESS_TEMPLATE_SELECTED_MONITORS TEMPLATEMONITORS WHERE AMO.RESOURCEID=PCM.CHILDID AND PCM.PARENTID=" + haid + " AND TEMPLATEMONITORS.MONITORID=PCM.CHILDID";
			// The UNION yields each member once whether it has plain template monitors, discovery
			// selections or both.
			String query = manualProcessQuery + " UNION " + discoveryProcessMonitors;

			rs = AMConnectionPool.executeQueryStmt(query);
			ArrayList<Integer> monitorIDs = new ArrayList<>();
			while (rs.next()) {
				monitorIDs.add(rs.getInt(1));
			}
			AMLog.logProcessTemplateInfo("AMProcessTemplateManager :: removeProcessTemplateWhenMGDelete :: Monitors to be dis-associated from template:"+monitorIDs);
			// Each member is handled separately, and removeProcessServiceForMG limits itself to
			// templates of this group.
			for (Integer monitorID : monitorIDs) {
				removeProcessServiceForMG(monitorID, haid);
			}
    	    // Group association rows are deleted last, because removeProcessServiceForMG finds the
    	    // group's templates through them.
    	    AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TEMPLATE_MG_ASSOCIATION WHERE MONITORID=" + haid);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
    }

	/**
	 * Builds "name(id)" entries joined by commas, e.g. monitors 5 and 9 may give "web(5),db(9)" in
	 * row order; returns "-" for null or empty input, no matching rows, or a query failure.
	 */
	public static String getMonitorNameForAudit(Set<Integer> monitorsIDs) {
		String toReturn = "-";
		ResultSet rs = null;
		try{
			if(monitorsIDs == null || monitorsIDs.size() == 0) {
				return toReturn;
			}
			String commaSeperatedMonitorIDs = monitorsIDs.toString();
			commaSeperatedMonitorIDs = commaSeperatedMonitorIDs.substring(1, commaSeperatedMonitorIDs.length() -1);
			StringJoiner joiner = new StringJoiner(",");
			String query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID IN (" + commaSeperatedMonitorIDs + ")";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				int monitorID = rs.getInt(1);
				String monitorDispName = rs.getString(2);
				joiner.add(monitorDispName + "(" + monitorID + ")");
			}
			toReturn = joiner.length() > 0 ? joiner.toString() : toReturn;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
    }
    
}
