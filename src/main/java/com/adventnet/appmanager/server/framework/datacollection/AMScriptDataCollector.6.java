package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.discovery.ADDMVMDiscovery;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;
import com.me.apm.server.audit.AuditUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class AMScriptDataCollector implements AMMonitorInf {
    private static boolean associateExistingMonitorsToMG;
    public static HashMap displayNameMap;
    private String availStatus = "-1";
    private String rcaMessage = "";

    private boolean monitorVMs = true;
    private Boolean manageChild = null;
    public Properties attriValueProp = new Properties();

    /**
     * Reads one child resource block from confoutput. A "Resource Name|..." heading line fixes the
     * column order, each later "|" line is read by position against it, and a line whose name
     * holds both "<--childresource" and "ends-->" ends the block.
     */
    protected void parseAndAddChildResource(final StringTokenizer confoutput, String currentline, final HashMap parentdescmap, final Properties discProps) {
        boolean isChildArgInserted = false;
        String childmonitortype = null;
        String parentmonitortype = null;
        String monitorname = null;
        String displayname = null;
        int poll_interval = -1;
        int baseid = -1;
        ResultSet basetypedescset = null;
        String delimiter = null;

        String amcreated = null;
        String dctype = null;
        String dcclass = null;
        String basetype = null;
        int childresourceid = -1;
        int parentid = -1;

        ResultSet parentdescset = null;
        PreparedStatement psQuery = null;
        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();

        // Any failure in this setup block logs and returns before a single row is read, so the
        // whole block is dropped.
        try {
            AMManagedObjectDao.getAMManagedObjectDao();
            childmonitortype = getChildMonitorType(currentline);
            // parentdescmap must hold an Integer under "parentid" and a String under "parenttype".
            // If either is missing, the setup fails and the method returns.
            parentid = (Integer) parentdescmap.get("parentid");
            parentmonitortype = (String) parentdescmap.get("parenttype");
            AMLog.debug(" [amscript] childmonitortype:" + childmonitortype + ", parentid: " + parentid);
            String parentdescqry = "select pollinterval from AM_ScriptArgs where resourceid=" + parentid;
            parentdescset = AMConnectionPool.executeQueryStmt(parentdescqry);
            // If the parent has no AM_ScriptArgs row, poll_interval stays -1 unless one of the
            // type overrides below sets it.
            if (parentdescset.next()) {
                poll_interval = parentdescset.getInt("pollinterval");
            }
            // Some child types use a fixed poll interval instead of the parent's
            if (childmonitortype.equals("AzureStorageAccount") || childmonitortype.equals("AzurePremiumStorageAccount") || childmonitortype.equals("AzureDNSZone") || childmonitortype.equals("AzurePrivateDNSZone") || childmonitortype.equals("AmazonECRPublicRepository")) {
                poll_interval = 3600;
            } else if (childmonitortype.equals("ExchangeOnline") || childmonitortype.equals("SharepointOnline") || childmonitortype.equals("SkypeForBusinessOnline")) {
                poll_interval = 900;
            } else if (childmonitortype.equals("AmazonKeyManagementService") || childmonitortype.equals("AmazonSecretsManager") || childmonitortype.equals("AmazonSecretsManagerRegional")) {
                poll_interval = 21600;
            } else if (childmonitortype.equals("AmazonVPC") || childmonitortype.equals("AmazonElasticBlockStore")) {
                // 15 * 60 gives 900, the same value the Online types get.
                poll_interval = 15 * 60;
            } else if (childmonitortype.equals("AWSTrustedAdvisor") || childmonitortype.equals("AWSHealthEvents") || "AmazonCognitoIdentityPool".equals(childmonitortype)) {
                poll_interval = 60 * 60;
            }
            HashMap<String, String> typeDetails = ConfMonitorConfiguration.getInstance().getMonitorTypeDetails(childmonitortype);
            // For a type without details, baseid stays -1 and delimiter, basetype, dcclass and
            // dctype stay null for every row inserted below.
            if (typeDetails != null) {
                baseid = Integer.parseInt(typeDetails.get("TYPEID"));  //No I18N
                delimiter = typeDetails.get("DELIMITER");
                amcreated = typeDetails.get("AMCREATED");
                dctype = typeDetails.get("DCTYPE");
                dcclass = typeDetails.get("DCCLASS");
                basetype = typeDetails.get("BASETYPE");
                // The parent type is written only while it is blank, so the first parent that
                // reports a child type becomes that type's recorded parent.
                if (org.apache.commons.lang3.StringUtils.isBlank(typeDetails.get("PARENTTYPE"))) {
                    String updateParentType = "update AM_MONITOR_TYPES set PARENTTYPE=? where TYPENAME=?";
                    psQuery = AMConnectionPool.getPreparedStatement(updateParentType);
                    psQuery.setString(1, parentmonitortype);
                    psQuery.setString(2, childmonitortype);
                    psQuery.executeUpdate();
                }

            }

        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.fatal("Unable to add child resources for type " + childmonitortype);
            return;
        } finally {
            AMConnectionPool.closeStatement(parentdescset);
            AMConnectionPool.closePreparedStatement(psQuery);
        }
        // These collections live across every line of the block. The heading line fills tokenList,
        // and each value line overwrites argvalues by key.
        final HashMap<String,String> argvalues=new HashMap<>();
        final ArrayList tokenList =new ArrayList();
        final HashMap columnHeader=new HashMap();
        StringBuilder childHeading=new StringBuilder();
        StringBuilder childDetails=new StringBuilder();
        HashMap<String,Integer> childArgsType= ConfMonitorConfiguration.getInstance().getArgumentsType(childmonitortype);
        Map<String, List<Integer>> mgResourceIdMap = new HashMap<>();
        while (confoutput.hasMoreTokens()) {
            try {
                monitorname = null;
                String associateMGValue = null;
                String newLine = confoutput.nextToken().trim();
                final StringTokenizer monitorDetails = new StringTokenizer(newLine, "|");

                //parse the confoutput
                if (monitorDetails.countTokens() == 1) {  // a single value is the monitor name
                    monitorname = newLine;
                    displayname=monitorname;
                } else if (newLine.toLowerCase().startsWith("resource name|") || newLine.toLowerCase().startsWith("resource name |")) {
                    while (monitorDetails.hasMoreTokens()) {
                        final String currentToken = monitorDetails.nextToken().trim();
                        tokenList.add(currentToken);
                        if (currentToken.startsWith("@Argument-")) {
                            argvalues.put(currentToken.substring("@Argument-".length(),currentToken.length()),"");
                            String argName=currentToken.substring("@Argument-".length(),currentToken.length());
                            // Arguments of type 7 are left out of the logged heading and details
                            // but are still kept in argvalues.
                            if(childArgsType.containsKey(argName)&& childArgsType.get(argName)!=null&&childArgsType.get(argName) !=7) {  //@Argument is added to heading only if its argument type is not 7
                                childHeading.append(currentToken.substring("@Argument-".length(),currentToken.length())).append(" | ");
                            }
                        }

                        else {
                            childHeading.append(currentToken).append(" | ");
                        }
                    }
                    columnHeader.put(childmonitortype,tokenList);
                    continue;

                } else { //parsing the values
                    int ct=0;
                    while (monitorDetails.hasMoreTokens()) {
                        // A value line with more fields than the heading, or one that comes before
                        // any heading, throws here. The outer catch then logs it and skips only
                        // that row.
                        String columnHeading =(String) tokenList.get(ct);
                        String currentToken = monitorDetails.nextToken().trim();
                        if(columnHeading.startsWith("@Argument-")) {
                            argvalues.put(columnHeading.substring("@Argument-".length(), columnHeading.length()), currentToken); // Argument key and Values are populated here
                            String argName= columnHeading.substring("@Argument-".length(), columnHeading.length());
                            if (childArgsType.containsKey(argName) && childArgsType.get(argName) != null && childArgsType.get(argName) !=7) {
                                childDetails.append(currentToken).append(" | ");
                            }
                        }
                        else if(columnHeading.startsWith("@Attribute-")){
                            String attributeId = columnHeading.substring("@Attribute-".length(), columnHeading.length());
                            attriValueProp.setProperty(attributeId, currentToken);
                            childDetails.append(currentToken).append(" | ");
                        }
                        else {
                            if (columnHeading.equalsIgnoreCase("resource name")) {
                                monitorname = currentToken;
                                displayname = monitorname;
                            } else if (columnHeading.equalsIgnoreCase("display name")) {
                                displayname = currentToken;
                            } else if (columnHeading.equalsIgnoreCase("monitor vms")) {
                                if (currentToken.equalsIgnoreCase("False")) {
                                    // monitorVMs is an instance field and is never set back to
                                    // true, so a single "False" applies to every later row and
                                    // call on this instance.
                                    monitorVMs = false;
                                }
                            } else if ("AssociateToMonitorGroup".equalsIgnoreCase(columnHeading)) {  // No I18N
                                // Blank, "N.D" and "-" all mean that no group is requested.
                                if (org.apache.commons.lang3.StringUtils.isNotBlank(currentToken) && !"N.D".equalsIgnoreCase(currentToken) && !"-".equals(currentToken)) {
                                    associateMGValue = currentToken;
                                }
                            } else if (columnHeading.equalsIgnoreCase("Manage Child")) {
                                if (currentToken.equalsIgnoreCase("False")) {
                                    manageChild = false;
                                } else {
                                    manageChild = true;
                                }
                            } else if (columnHeading.equalsIgnoreCase("Availability")) {
                                // The mapping is inverted: a reported "0" is stored as availStatus
                                // "1", and any other value as "0".
                                if (currentToken.equals("0")) {
                                    availStatus = "1";
                                } else {
                                    availStatus = "0";
                                }

                            } else if (columnHeading.equalsIgnoreCase("RCA Message")) {
                                rcaMessage = currentToken;
                            }
                            childDetails.append(currentToken).append(" | ");
                        }
                        ct++;

                    }
                    childDetails.append("\n");
                }
                // The end marker is checked after the row is parsed, so the marker line itself
                // never becomes a monitor.
                if (monitorname.indexOf("<--childresource") != -1 && monitorname.indexOf("ends-->") != -1) { //end of the child resource block
                    break;
                }
                boolean isConf = ConfMonitorConfiguration.getInstance().isConfMonitor(childmonitortype);
                if(isConf){
                    Properties argsprops = new Properties();
                    argsprops.putAll(argvalues);
                    childresourceid = getChildMonitorResourceId(monitorname, childmonitortype, parentid, displayname,argsprops,isConf);
                }
                else {
                    childresourceid = getChildMonitorResourceId(monitorname, childmonitortype, parentid, displayname);
                }
                // An existing child is not inserted again. Only its management state, discovery
                // data and group membership are refreshed before moving to the next row.
                if (childresourceid != -1) {
                    if(manageChild != null && manageChild) {
                        if(DataCollectionControllerUtil.isUnManaged(String.valueOf(childresourceid))) {
                            DataCollectionControllerUtil.updateManageMonitors(null, "" + childresourceid);
                            DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                            DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                        }
                    }
                    if(manageChild != null && !manageChild) {
                        if(!DBUtil.isUnManaged(String.valueOf(childresourceid))){
                            DataCollectionControllerUtil.updateUnManageMonitors(null,""+childresourceid);
                            DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                            DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                            // manageChild is set back to true after one unmanage. A later row
                            // without a "Manage Child" column then counts as managed.
                            manageChild = true;
                        }
                    }
                    if (!monitorVMs) {
                        if (DBUtil.isUnManaged(String.valueOf(childresourceid))) {
                            ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));

                        }
                    }
                    if ((discProps != null)) {
                        AMLog.logDiscoveryInfo("Already added==> Virtual Machines VIA ADDM Discovery." + displayname + " UUID:" + monitorname + " VMResID:" + childresourceid);
                        String esxHostName = discProps.getProperty("esxHostName");
                        Map vmMap = new HashMap();
                        vmMap.put("vmResId", childresourceid);
                        vmMap.put("monitorName", monitorname);
                        vmMap.put("deviceDisplayName", displayname);
                        vmMap.put("esxHostName", esxHostName);
                        vmMap.put("isNew", "false");
                        // vmDetailsMap must hold an entry keyed by this display name, or the row
                        // fails at this line.
                        vmMap.putAll((Map) ((Map) discProps.get("vmDetailsMap")).get(displayname));
                        vmMap.put("parentid", discProps.get("parentid"));
                        if (discProps.get("vmDiscInstance") != null) {
                            ADDMVMDiscovery vmDisc = (ADDMVMDiscovery) discProps.get("vmDiscInstance");
                            vmDisc.setVMDetMap(vmMap);
                        } else if (discProps.get("discUtilInstance") != null) {
                            DiscoveryUtil discUtil = (DiscoveryUtil) discProps.get("discUtilInstance");
                            vmMap.put("discoveryID", discProps.get("discoveryID"));
                            discUtil.insertVMEntriesForADDM(vmMap);
                        }
                    }
                    // Existing children join a monitor group only when
                    // associateExistingMonitorsToMG is set. Newly created ones below always do.
                    if (associateExistingMonitorsToMG && org.apache.commons.lang3.StringUtils.isNotBlank(associateMGValue)) {
                        mgResourceIdMap.computeIfAbsent(associateMGValue, k -> new ArrayList<>()).add(Integer.valueOf(childresourceid));
                    }
                    continue;
                }
                childresourceid = NewMonitorUtil.mocreate(displayname, monitorname,childmonitortype, parentid, 2);
                if(discProps != null) {
                    AMLog.logDiscoveryInfo("Adding Virtual Machines VIA ADDM Discovery." + displayname + " UUID:" + monitorname + " VMResID:" + childresourceid);
                    Map vmMap = new HashMap();
                    String esxHostName = discProps.getProperty("esxHostName");
                    vmMap.put("vmResId", childresourceid);
                    vmMap.put("monitorName", monitorname);
                    vmMap.put("deviceDisplayName", displayname);
                    vmMap.put("esxHostName", esxHostName);
                    vmMap.put("isNew", "true");
                    vmMap.putAll((Map)((Map)discProps.get("vmDetailsMap")).get(displayname));
                    vmMap.put("parentid", discProps.get("parentid"));
                    if(discProps.get("vmDiscInstance") != null) {
                        ADDMVMDiscovery vmDisc = (ADDMVMDiscovery) discProps.get("vmDiscInstance");
                        vmDisc.setVMDetMap(vmMap);
                    } else if(discProps.get("discUtilInstance") != null) {
                        DiscoveryUtil discUtil = (DiscoveryUtil) discProps.get("discUtilInstance");
                        vmMap.put("discoveryID", discProps.get("discoveryID"));
                        discUtil.insertVMEntriesForADDM(vmMap);
                    }
                } else {
					AMLog.debug("[amscript] displayname:"+displayname+", monitorname: "+monitorname + ", childresourceid: " + childresourceid);
                }
                // This site mapping runs before the childresourceid check below, so it also runs
                // when creation returned a failure id.
                if(EnterpriseUtil.isIt360MSPEdition && childmonitortype.equals("VirtualMachine")){
					ResultSet hasChildrenRes = null;
                    try{
                        String siteId = "-1";
                        siteId = CustomerManagementAPI.getSiteID(Integer.toString(parentid));  
                        AMLog.debug("[amscript] siteId: " + siteId);
                        DBUtil.insertParentChildMapper(Integer.parseInt(siteId), childresourceid);
                       
                    }  catch (Exception ex){
						AMLog.debug("Error in amscriptdatacollector: "+ex.getMessage());
					} finally {
						if(hasChildrenRes!=null){
							hasChildrenRes.close();
						}
					}
                }
                // A result of zero or less means creation failed. None of the later inserts or
                // scheduling happen for that row.
                if (childresourceid <= 0) {
                    AMLog.debug("Unable to add child resource " + monitorname + " for type " + childmonitortype);
                    continue;
                }
                if (org.apache.commons.lang3.StringUtils.isNotBlank(associateMGValue)) {
                    mgResourceIdMap.computeIfAbsent(associateMGValue, k -> new ArrayList<>()).add(Integer.valueOf(childresourceid));
                }
                // For a new child, the unmanage step runs without first checking the current
                // state, unlike the existing-child path.
                if (!monitorVMs) {
                    DataCollectionControllerUtil.updateUnManageMonitors(null, "" + childresourceid);
                    ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));

                }

                if(manageChild != null && !manageChild) {
                    if(!DBUtil.isUnManaged(String.valueOf(childresourceid))){
                        DataCollectionControllerUtil.updateUnManageMonitors(null,""+childresourceid);
                        DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                        DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                        manageChild = true;
                    }
                }
                // Availability is updated unless the data-collection state is 5. It also needs the
                // monitor to be managed, or VM monitoring to be off while the monitor is not in
                // maintenance.
                if (DBUtil.getDCStarted(childresourceid) != 5 && (!DBUtil.isUnManaged(String.valueOf(childresourceid)) || (!monitorVMs && !DataCollectionControllerUtil.underMaintenance(childresourceid))))
                {
                    updatechildAvailability(childmonitortype,Integer.toString(childresourceid));
                }
                displayNameMap.put(childresourceid,displayname);
                if(argvalues != null && !argvalues.isEmpty()){
                	isChildArgInserted = NewMonitorUtil.insertChildArgument(baseid,childmonitortype,childresourceid,argvalues);
                }
//              Child resource Attribute is associated to the child monitor here
                if (!attriValueProp.isEmpty()){
                    NewMonitorUtil.insertChildAttributes(attriValueProp,childresourceid);
                    // Cleared so the next row does not inherit these attribute values. The field
                    // is shared across rows.
                    attriValueProp.clear();
                }

                // A child of a different type inherits dependent attributes from its parent. A
                // child of the same type is linked through AM_RCAMAPPER instead, using its health
                // id on both sides.
                if (!parentmonitortype.equals(childmonitortype)) { adder.addDependentAttributes(parentid, childresourceid); }
                
                ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(childresourceid);
                    if(parentmonitortype.equals(childmonitortype))
                    {
                    	int healthId = Integer.parseInt(AMAttributesCache.getHealthId(childmonitortype));
                  	  	String queryToInsertRCMapper =   "insert into AM_RCAMAPPER values(" +parentid+ "," +healthId+ "," +childresourceid+ "," +healthId+ ");" ;
                  	  	AMLog.debug("AMScriptDataCollector : parseandaddchildresources : Insert Query to add entry in RCAMapper : "+queryToInsertRCMapper);
                  	  	AMConnectionPool.executeUpdateStmt(queryToInsertRCMapper);
                }
                // A failed parent-child mapping is only printed. The row still goes on to the
                // AM_ScriptArgs insert.
                try {
                    DBUtil.insertParentChildMapper(parentid, childresourceid);
                }catch(Exception ee ){
                    ee.printStackTrace();
                }
                PreparedStatement ps = null;
                try {
                    // Each child gets its own AM_ScriptArgs row. The monitor name goes in
                    // scriptname, the timeout is fixed at 120, and pollinterval is the parent's
                    // value or the type override.
                    ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath) values (?,?,?,?,?,?,?,?,?,?,?,?)");
                    ps.setInt(1, childresourceid);
                    ps.setString(2, monitorname);
                    ps.setString(3, "");
                    ps.setString(4, "");
                    ps.setString(5, delimiter);
                    ps.setInt(6, 120);
                    ps.setString(7, "");
                    ps.setString(8, displayname);
                    ps.setInt(9, poll_interval);
                    ps.setString(10, "");
                    ps.setString(11, "");
                    ps.setString(12, "");
                    ps.executeUpdate();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
                adder.addInterDependentAttributes(childresourceid);
                String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype=?";
                ResultSet rs = null, rs1 = null;
                // Children also take dependent attributes from the first managed object whose type
                // equals this type's RESOURCEGROUP, if there is one.
                try {
                    psQuery = AMConnectionPool.getPreparedStatement(qry);
                    psQuery.setString(1, childmonitortype);
                    rs = AMConnectionPool.executeQuery(psQuery);
                    if (rs.next()) {
                        final String group = rs.getString(1);
                        if (group != null) {
                            qry = "select resourceid from AM_ManagedObject where type=?";
                            psQuery = AMConnectionPool.getPreparedStatement(qry);
                            psQuery.setString(1, group);
                            rs1 = AMConnectionPool.executeQuery(psQuery);
                            if (rs1.next()) {
                                final int resid = rs1.getInt(1);
                                adder.addDependentAttributes(resid, childresourceid);
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs);
                    AMConnectionPool.closeStatement(rs1);
                    AMConnectionPool.closePreparedStatement(psQuery);
                }
                if ("VirtualMachine".equals(childmonitortype)) {
                    this.associateVMforVC(parentid, childresourceid);
                }
                AM_KeyValueDataCollector amkv = null;
                Properties p = DataCollectionControllerUtil.getAttributeProps(childmonitortype);
                Properties args = new Properties();
                args.putAll(argvalues);
                DifferentialPollingUtil.handlePerformanceDataCollection(childmonitortype, childresourceid, false, args);
                amkv = new AM_KeyValueDataCollector(String.valueOf(childresourceid), displayname, childmonitortype, basetype, baseid, p, amcreated, dcclass, dctype, 2);
                // WebsphereMQ children go to the "MQSeries" scheduler, and all others go to
                // "KeyValue_Monitor".
                if(childmonitortype !=null && childmonitortype.equals("WebsphereMQ")){
                    Scheduler.getScheduler("MQSeries").scheduleTask(amkv, System.currentTimeMillis()); // No I18N
                }
                else if("MicrosoftAzure".equalsIgnoreCase(parentmonitortype)) {
                    // The sleep holds this loop for every Azure child. With the 1000 ms default,
                    // 30 children add about 30 s to the block.
                    long azureChildMonitorDCDelayinms = 1000; // 1 sec. default delay in millisecond.
                    String azureDelayGlobalConfigValue;
                    if(org.apache.commons.lang3.StringUtils.isNotBlank(azureDelayGlobalConfigValue = DBUtil.getGlobalConfigValue("am.cloud.azure.delay.datacollection.inms"))) {
                        // The global value must parse as a long in milliseconds. Otherwise the row
                        // fails in the outer catch after it has already been inserted.
                        azureChildMonitorDCDelayinms = Long.parseLong(azureDelayGlobalConfigValue);
                    }
                    Thread.sleep(azureChildMonitorDCDelayinms);
                    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis()); // No I18N
                    AMLog.debug("Scheduling the DC of Azure child monitor with a delay of "+azureChildMonitorDCDelayinms+" at monitor discovery to reduce the read request exceeded errors. Resource ID: "+ childresourceid+"; Resource Name: "+displayname);
                }else {
                    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis()); // No I18N
                }
                // The collector is registered under the child id after it is scheduled.
                AMScriptProcess.resid_instance.put(String.valueOf(childresourceid), amkv);
                AMLog.debug("Datacollection Triggering completed");
                AMLog.debug("[IT360-MSP CHILD SITE MAPPING]childresourceid "+childresourceid+" monitor name "+monitorname+" monitor type "+childmonitortype +" parentId "+parentid);
                if(EnterpriseUtil.isIt360MSPEdition && parentid>0 && childresourceid>0){
                    ResultSet resultSet = null;
                    try {
                        // The site is found through the parent's own mapping. The child is then
                        // mapped to that site as well as to the parent.
                        String siteQuery = "select si.SITEID from AM_PARENTCHILDMAPPER pc join SITEINFO si on si.SITEID=pc.PARENTID where pc.CHILDID = " + parentid;
                        resultSet = AMConnectionPool.executeQueryStmt(siteQuery);
                        int siteId = -1;
                        if(resultSet != null && resultSet.next()){
                            siteId = resultSet.getInt("SITEID");
                        }
                        if(siteId > 0){
                            int nextId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER","RELATIONSHIPID");
                            String siteChildResourceMappingQuery = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values"+"("+nextId+","+siteId+","+childresourceid+")";
                            AMConnectionPool.executeUpdateStmt(siteChildResourceMappingQuery);
                            MOCacheProvider.safeOnParentChildInserted(siteId, childresourceid);
                            AppManagerUtil.logChildMOAddition(Integer.toString(childresourceid), Integer.toString(siteId));
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeStatement(resultSet);
                    }
                }
                // Past the check above, childresourceid is positive, so every created child is
                // audited.
                if(isChildArgInserted || childresourceid != -1){  // logged audit when either argument or monitor added.
                    AuditUtil audit = new AuditUtil();
                    audit.addChangestoAudit(182, Long.valueOf(childresourceid), "am.audit.addmonitor.desc", new String[]{" "+parentmonitortype+" ("+childmonitortype+", "+childresourceid+")"}, System.currentTimeMillis()); // No I18N
                }
            } catch (final Exception exc) {
                exc.printStackTrace();
                AMLog.fatal("Unable to parse and add the resource " + monitorname + " for type " + childmonitortype);
            }
        }
        // Group associations are applied once for the whole block, after the end marker or when
        // the tokens run out.
        applyMonitorGroupAssociations(mgResourceIdMap, parentid, childmonitortype, parentmonitortype);
        AMLog.info("AMScriptDataCollector :: parseAndAddChildResource ::  Child output for monitor type : "+childmonitortype + " \n "+childHeading.toString()+"\n"+childDetails.toString());
    }
}
