/*
 * Supports Hyper-V monitoring by running WMI scripts on a Hyper-V host and turning their tabular
 * or JSON output into maps of Properties rows, by reading stored login arguments and the last
 * collected counter values from the database, and by turning cumulative counters into per-second
 * rates. It also keeps the parent-child and RCA mappings in step with where each VM is reported:
 * handleVMMigration finds VMs now reported by this server, hands them to updateParent, and then
 * passes the host's earlier children to handleMissingVM, which counts missed polls in the shared
 * HyperVHostDataCollector.missingVMsHash before deleting. discoverHyperVCluster queries the host's
 * cluster over WMI and, through getClusterID and createHyperVMonitorGroup, builds a monitor group
 * with a scheduled key-value collector and a rule when no cluster resource exists yet. Most
 * methods catch and print their exceptions and return an empty, partial or sentinel result instead
 * of throwing.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class HyperVUtil
{
        /**
         * WMI namespace passed as the script argument in discoverHyperVCluster; the backslash is
         * escaped, so the runtime value holds a single backslash.
         */
        public static final String	CLUSTER_NAMESPACE	= "root\\mscluster";
        /**
         * Turns a cumulative counter into a per-second rate from the previous sample in props
         * (keys "value" and "collectiontime", as filled by givePreviousValues or
         * getPreviousValueProps). Example: previous 1000 at 10000 ms, current 1600, dcStartTime
         * 70000 ms gives an interval of 60 s, a delta of 600 and a result of 10.
         */
        public double calculatePerformattedValues(Properties props,
                        String currentValues, Long dcStartTime)
        {
                double perfValue = -1;
                try {
                        // Any parse failure here, such as a missing key, leaves perfValue at -1,
                        // which the clamp below turns into 0.
                        double previousValue = Double.parseDouble(props.getProperty("value"));
                        double currentValue = Double.parseDouble(currentValues);
                        double previousCollectionTime = Double.parseDouble(props
                                        .getProperty("collectiontime"));
                        // Collection times are in milliseconds, so dividing by 1000 gives seconds
                        // and the result is a rate per second.
                        double timeinterval = (dcStartTime - previousCollectionTime) / 1000;

                        double deltaValue = Delta(currentValue, previousValue);
                        // Delta already clamps a drop in the counter to 0, so a reset counter
                        // reports 0 and never a negative rate.
                        if (deltaValue <= 0) {
                                perfValue = 0;
                        } else {
                                perfValue = Math.round(deltaValue / timeinterval);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                // Ensures the caller never sees the -1 start value, so both a failed parse and a
                // counter drop come back as 0.
                if (perfValue < 0) {
                        perfValue = 0;
                }
                return perfValue;
        }

        /**
         * Reads the newest stored sample of one attribute for one resource and returns it in the
         * "value"/"collectiontime" form that calculatePerformattedValues expects. When the
         * resource has no rows yet, both are "0".
         */
        public Properties givePreviousValues(int attributeid, String monType,
                        int resid)
        {
                Properties props = new Properties();
                // The attribute id is mapped to its column name for this monitor type, and the
                // column is wrapped in the database-specific quote character so names that clash
                // with keywords still work.
                String columnName = ConfMonitorConfiguration.getInstance()
                                .getAttributeName(monType, ""+attributeid);
                // Only the first table returned for the monitor type is queried.
                ArrayList<String> tables = ConfMonitorUtil.getInstance().getCurrentTable(monType, null);
                StringBuffer query = new StringBuffer("select ").
                                append(ConfMonitorUtil.getSpecialCharToAppend()).
                                append(columnName).
                                append(ConfMonitorUtil.getSpecialCharToAppend()).
                                append(",COLLECTIONTIME from ");
                query.append(tables.get(0));
                query.append(" where RESOURCEID=").append(resid);
                query.append(" order by COLLECTIONTIME desc");

                // Rows are ordered newest first, and getTopNValues wraps the query in the
                // database's own row-limit syntax so only that single newest row comes back.
                String query1 = DBQueryUtil.getTopNValues(query.toString(), 1);

                ResultSet rs = null;
                try {
                        rs = AMConnectionPool.executeQueryStmt(query1);
                        if (rs.next()) {
                                String val = rs.getString(1);
                                String dataCollectiontime = rs.getString(2);

                                // A null column value is stored as "0", because Properties cannot
                                // hold null and the caller parses the value as a double.
                                if (val != null) {
                                        props.setProperty("value", val);
                                } else {
                                        props.setProperty("value", "0");
                                }
                                props.setProperty("collectiontime", dataCollectiontime);

                        } else {
                                // With no earlier row, both value and time are 0, so the first
                                // rate is the current value divided by the time since the epoch,
                                // which rounds to 0 for normal counters.
                                props.setProperty("value", "0");
                                props.setProperty("collectiontime", "0");
                        }
                } catch (Exception exc) {
                        // On a query failure the Properties may be empty, and
                        // calculatePerformattedValues will then fall back to 0.
                        exc.printStackTrace();
                        return props;
                } finally {
                        AMConnectionPool.closeResultSet(rs);
                }

                return props;
        }

        /**
         * Runs the command with no extra script arguments.
         */
        public HashMap returnHash(Properties props)
        {
                return returnHash(props, new Vector());
        }

        /**
         * Runs the command named by the "command" property on the host with the stored credentials
         * and script file, and returns a map whose integer keys 1, 2, 3… hold one Properties per
         * output row keyed by the header columns. A script error is also put under the key "Error"
         * next to any parsed rows.
         */
        public HashMap returnHash(Properties props, Vector args)
        {
                String Hostname = props.getProperty("HostName");
                String Username = props.getProperty("UserName");
                String Password = props.getProperty("Password");
                String Command = props.getProperty("command");

                // The collector accepts a table of commands; only this one is sent, and its output
                // comes back under the same command string.
                Hashtable services = new Hashtable();
                services.put(Command, "1");

                WMIDataCollector wl = new WMIDataCollector();
                // This call sits outside the try block, so an exception thrown here reaches the
                // caller; executeHyperVActions catches it and returns null.
                Hashtable runningservices = wl.executeCommands(Hostname, Username, Password, services, args, props.getProperty("scriptfile"));

                HashMap tabledetails = new HashMap();
                String errorMessage = "";
                // The error text is kept even if rows are parsed, so callers must check "Error"
                // separately from the row keys.
                if (runningservices.get("ErrorMsg") != null) {
                        errorMessage = (String) runningservices.get("ErrorMsg");
                        tabledetails.put("Error", errorMessage);
                }
                try {
                        Vector OutputVector = (Vector) runningservices.get(Command);

                        // The output vector's index 2 holds the header line and the rows follow
                        // it, so three or fewer entries mean there is no data row to parse;
                        // earlier entries are not read.
                        if (OutputVector.size() > 2) {
                                // The header is split on whitespace here, but rows are parsed with
                                // convertToPropsWithTab using the raw header string.
                                StringTokenizer st = new StringTokenizer((String) OutputVector.get(2));
                                ArrayList Header = new ArrayList();
                                while (st.hasMoreTokens()) {
                                        Header.add(st.nextToken());
                                }
                                String HeaderString = (String) OutputVector.get(2);

                                // Example: with a header at index 2 and rows at indexes 3 and 4,
                                // the map gets keys 1 and 2.
                                for (int i = 3; i < OutputVector.size(); i++) {
                                        String element1 = (String) OutputVector.get(i);
                                        Properties prop1 = wl.convertToPropsWithTab(HeaderString, element1);
                                        tabledetails.put(i - 2, prop1);
                                }
                        } else {
                                // If the command has no entry in the result, OutputVector is null
                                // and this logging line throws, ending in the catch below with
                                // only any "Error" entry in the map.
                                AMLog.info("HyperV DataCollector : No proper output obtained for " +
                                		    "Host : "+Hostname + ", Username : "+Username + ", Command : "+Command +". Ouput : "+OutputVector);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }

                return tabledetails;
        }

        /**
         * Returns current minus previous, floored at 0. Example: current 50 and previous 80 give
         * 0, not -30.
         */
        public double Delta(double current, double pre)
        {
                current = current - pre;
                if (current < 0) {
                        current = 0;
                }
                return current;
        }

        /**
         * Maps a numeric state code sent as a string to a readable label, returning "Code not
         * recognized" for any other code. A null argument throws a NullPointerException because
         * equals is called on it.
         */
        public String returnHealthState(String args)
        {
                // Each check below is an independent if on a distinct code, so at most one label
                // is set and their order does not matter.
                String state = "Code not recognized";
                if (args.equals("5")) {
                        state = "OK";
                }
                if (args.equals("20")) {
                        state = "Major Failure";
                }
                if (args.equals("25")) {
                        state = "Critical Failure";
                }
                if (args.equals("0")) {
                        state = "Unknown";
                }
                if (args.equals("2")) {
                        state = "Running";
                }
                if (args.equals("3")) {
                        state = "Turned Off";
                }
                // Two codes map to the same label here and on the "Saved" check that follows, so
                // both numbering sets reported by hosts resolve alike.
                if (args.equals("32768") || "9".equals(args)) {
                        state = "Paused";
                }
                if (args.equals("32769") || "6".equals(args)) {
                        state = "Saved";
                }
                if (args.equals("32770")) {
                        state = "Starting";
                }
                if (args.equals("32771")) {
                        state = "Snapshotting";
                }
                if (args.equals("32773")) {
                        state = "Saving";
                }
                if (args.equals("32774")) {
                        state = "Stopping";
                }
                if (args.equals("32776")) {
                        state = "Pausing";
                }
                if (args.equals("32777")) {
                        state = "Resuming";
                }

                return state;
        }

        /**
         * To get the Properties Object having the previous value for the Specific Value.
         *
         * @param dataTable
         * @param key
         * @return
         */
        public Properties getPreviousValueProps(HashMap dataTable,String key){

                // Builds the "value"/"collectiontime" pair that calculatePerformattedValues reads
                // from a map of earlier collected data instead of a database query. A null
                // dataTable gives empty Properties.
                Properties previousProps = new Properties();
                try
                {
                        if(dataTable!=null){
                                String value = (String) dataTable.get(key);
                                // The map's "maxCollectionTime" entry must be a Long, or the cast
                                // throws; a missing entry becomes the text "null", which a later
                                // parse rejects.
                                String collectionTime = ""+(Long)dataTable.get("maxCollectionTime");
                                previousProps.setProperty("value", value);
                                previousProps.setProperty("collectiontime", collectionTime);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                        previousProps.setProperty("value", "-1");
                        previousProps.setProperty("collectiontime", "-1");
                }

                return previousProps;
        }

        /**
         * Loads the host name, user, decoded password, version and Kerberos flag stored for one
         * resource. The Kerberos value is returned under the key "kerberos_status", not
         * "Kerberos", and no matching row gives empty Properties.
         */
        public static Properties getHyperVLoginProps(String resourceid, String type)
        {
                Properties returnProperties = new Properties();
                AMConnectionPool.getInstance();
                // The arguments table name is built from the base id of the monitor type, so each
                // type has its own AM_ARGS table.
                int baseid = NewMonitorUtil.getBaseId(type);
                String query = "select HostName, UserName ," + DBQueryUtil.decode("Password") + " as Password, Version, Kerberos from AM_ARGS_"+baseid+" where RESOURCEID=" + resourceid;
                ResultSet rs1 = null;
                // PostgreSQL folds unquoted identifiers to lower case, so the mixed-case column
                // names are quoted there for the same query.
                if (DBQueryUtil.isPgsql()) {
                	query = "select \"HostName\", \"UserName\" ," + DBQueryUtil.decode("\"Password\"") + " as Password, \"Version\", \"Kerberos\"  from AM_ARGS_" + baseid + " where RESOURCEID=" + resourceid;
                }
                try {
                        rs1 = AMConnectionPool.executeQueryStmt(query);
                        if (rs1.next()) {
                                String hostName = rs1.getString("HostName");
                                String userName = rs1.getString("UserName");
                                String passWord = rs1.getString("Password");
                                String version = rs1.getString("Version");
                                String kerberos_status = rs1.getString("Kerberos");
                                returnProperties.setProperty("HostName", hostName);
                                returnProperties.setProperty("UserName", userName);
                                returnProperties.setProperty("Password", passWord);
                                returnProperties.setProperty("Version", version);
                                // Any null column makes setProperty throw, and the catch then
                                // returns only the properties already set.
                                returnProperties.setProperty("kerberos_status", kerberos_status);
                        }
                } catch (Exception ee) {
                        ee.printStackTrace();
                }finally {
                        AMConnectionPool.closeStatement(rs1);
                }
                return returnProperties;
        }

        /**
         * Static entry that runs the command described by loginProps through returnHash. It
         * returns null if returnHash throws, so callers must null-check the result.
         */
        public static HashMap executeHyperVActions(Properties loginProps)
        {
                HyperVUtil util = new HyperVUtil();
                HashMap rawDetail = null;
                try
                {
                        rawDetail = util.returnHash(loginProps);
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }
                return rawDetail;
        }

        /**
         * Moves the VMs reported by this Hyper-V server that are currently mapped under another Hyper-V server
         * to this server, then tracks the VMs of this server that are no longer reported.
         *
         * @param vmNameUUIDMap
         * @param serverRESID
         * @param resType
         * @param parentHealthID
         * @param childHealthID
         */
        public static void handleVMMigration(HashMap<String, String> vmNameUUIDMap,int serverRESID,String resType,int parentHealthID,int childHealthID){

                // The result set is reused for two queries; the first is closed explicitly before
                // the second is opened, and the finally block closes the second.
                ResultSet rs = null;

                // residNameHash maps each current child of this server to its resource name, which
                // this method compares against the reported UUIDs, so VM resource names are
                // expected to hold the UUID.
                Hashtable<Long,String> residNameHash = new Hashtable<Long,String>();
                Hashtable<String,Long> uuidRESIDHash = new Hashtable<String,Long>();
                Vector<Long> vmresidVect = new Vector<Long>();
                Vector<Long> newVMList = new Vector<Long>();

                // The keys of vmNameUUIDMap are the UUIDs the host reports now; its values are not
                // read here.
                Set<String> uuidSet = vmNameUUIDMap.keySet();

                // Selects the VMs of this resource type mapped under this server in
                // AM_PARENTCHILDMAPPER; this list feeds both the migration check and the
                // missing-VM count.
                String childQuery="SELECT mo.RESOURCEID,mo.RESOURCENAME FROM AM_ManagedObject as mo,AM_PARENTCHILDMAPPER as pcm "
                        + " WHERE pcm.PARENTID="+serverRESID+" AND mo.RESOURCEID=pcm.CHILDID and mo.TYPE='"+resType+"' ORDER BY RESOURCENAME";
                try {
                        rs = AMConnectionPool.executeQueryStmt(childQuery);

                        while (rs.next()) {
                                vmresidVect.add(rs.getLong(1));
                                residNameHash.put(rs.getLong(1), rs.getString(2));
                        }

                        AMConnectionPool.closeResultSet(rs);

                        if(vmresidVect!=null){

                                // Maps every resource of this type by name to its id, across all
                                // servers; if two rows share a name, the later row overwrites the
                                // earlier one.
                                String uuidQuery ="SELECT DISTINCT RESOURCEID,RESOURCENAME FROM AM_ManagedObject WHERE TYPE ='"+resType+"'";
                                rs = AMConnectionPool.executeQueryStmt(uuidQuery);
                                while(rs.next()){
                                        if(rs.getString(2)!=null){
                                                uuidRESIDHash.put(rs.getString(2), rs.getLong(1));
                                        }
                                }
                        }
                        if(uuidSet!=null){
                                String uuid;
                                Long vmResid;
                                Iterator<String> itr = uuidSet.iterator();
                                while(itr.hasNext()){
                                        uuid=itr.next();
                                        vmResid = uuidRESIDHash.get(uuid);
                                        // A reported UUID that exists as a resource but is not a
                                        // child of this server is mapped under another server and
                                        // must be moved here. A UUID with no resource yet is
                                        // skipped, as it is not created here.
                                        if(vmResid!=null && !vmresidVect.contains(vmResid)){
                                                newVMList.add(uuidRESIDHash.get(uuid));
                                        }
                                }

                        }

                } catch (Exception ee) {
                        ee.printStackTrace();
                } finally {
                        AMConnectionPool.closeStatement(rs);
                }
                AMLog.debug("HyperVUtil : handleVMMigration :: newVMList==" + newVMList);
                // Migration runs before the missing-VM check, and the missing-VM check still uses
                // the child list read before the move, so moved VMs are not counted in it.
                if(newVMList!=null && newVMList.size()>0){
                        updateParent(newVMList,serverRESID,parentHealthID,childHealthID);
                }
                handleMissingVM(uuidSet,vmresidVect,residNameHash);
        }


        /**
         * Sets the given Hyper-V server as the parent of the given VMs in the parent-child
         * mapping and dependency (RCA) mapping tables, then reapplies RCA on the previous parents.
         *
         * @param vmRESIDList
         * @param serverRESID
         * @param parentHealthID
         * @param childHealthID
         */
        public static void updateParent(Vector<Long> vmRESIDList,int serverRESID,int parentHealthID,int childHealthID){

                // Reparents VMs from whatever Hyper-V-Server currently holds them to serverRESID,
                // touching both the parent-child table and the RCA mapper. VMs with no
                // Hyper-V-Server parent are not matched and stay unchanged.
                ResultSet rs = null;
                boolean isUpdate =false;
                ArrayList<Long> updateHyperVList = new ArrayList<Long>();
                Hashtable<Long,Vector<Long>> vmMapping = new Hashtable<Long,Vector<Long>>();
                // Only parents of type Hyper-V-Server are matched, so a VM's links to other kinds
                // of parents stay as they are.
                String curParentQuery = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER PCM,AM_ManagedObject MO WHERE "
                                + DBUtil.getCondition("CHILDID", vmRESIDList)
                                + " AND MO.RESOURCEID=PCM.PARENTID AND MO.TYPE='Hyper-V-Server'";
                try {
                        rs = AMConnectionPool.executeQueryStmt(curParentQuery);

                        while (rs.next()) {
                                isUpdate = true;

                                Long parentId = rs.getLong(1);
                                // One entry is added per mapping row, so a parent that loses two
                                // VMs appears twice and has RCA applied twice below.
                                updateHyperVList.add(parentId);

                                // Groups child VMs by their old parent, so each old parent needs
                                // one UPDATE per table instead of one per VM.
                                Vector<Long> vmList = new Vector<Long>();
                                if( vmMapping.containsKey(parentId))
                                {
                                  vmList = vmMapping.get(parentId);
                                }
                                vmList.add(rs.getLong(2));
                                vmMapping.put(parentId, vmList);
                        }

                } catch (Exception ee) {
                        ee.printStackTrace();
                } finally {
                        AMConnectionPool.closeResultSet(rs);
                }
                // Nothing is written when no current Hyper-V-Server parent was found.
                if (isUpdate) {
                        Enumeration<Long> keys = vmMapping.keys();
                        while (keys.hasMoreElements())
                        {
                          try
                           {
                                Long parentId = keys.nextElement();
                                Vector<Long> childId = vmMapping.get(parentId);
                                 // The old PARENTID is in the WHERE clause so only that parent's
                                 // link is moved and any other parent of the same VM is kept.
                                 String pcmUpdateQuery = "UPDATE AM_PARENTCHILDMAPPER SET PARENTID=" + serverRESID + " WHERE "
                                                                + DBUtil.getCondition("CHILDID", childId) + " AND PARENTID=" + parentId;
                                  AMConnectionPool.executeUpdateStmt(pcmUpdateQuery);
                                  // Keeps the managed-object cache in step with the table update
                                  // just made.
                                  MOCacheProvider.safeOnBulkParentsUpdated(childId,
                                          Collections.singletonList(parentId), serverRESID);
                                  // The statement is also written through EnterpriseUtil so the
                                  // same change can be replayed elsewhere.
                                  EnterpriseUtil.addUpdateQueryToFile(pcmUpdateQuery);
                                  AMLog.debug("HyperVUtil : updateParent :: pcmUpdateQuery:"+pcmUpdateQuery);

                                  // Only the RCA link between the child health attribute and the
                                  // parent health attribute is moved; other RCA links from the old
                                  // parent remain.
                                  String rcmUpdateQuery = "UPDATE AM_RCAMAPPER SET PARENTRESOURCEID=" + serverRESID + " WHERE "
                                                                  + DBUtil.getCondition("CHILDRESOURCEID", childId)
                                    + " AND CHILD_RESOURCEATTRIBUTEMAPPERID = "+ childHealthID
                                    + " AND PARENT_RESOURCEATTRIBUTEMAPPERID =" +parentHealthID
                                    + " AND PARENTRESOURCEID=" + parentId;
                                  AMConnectionPool.executeUpdateStmt(rcmUpdateQuery);
                      EnterpriseUtil.addUpdateQueryToFile(rcmUpdateQuery);
                      AMLog.debug("HyperVUtil : updateParent :: rcmUpdateQuery:"+rcmUpdateQuery);
                          }
                          catch(Exception e)
                          {
                            e.printStackTrace();
                          }

                  }
                  // All old parents share one timestamp, and each is re-analysed for the parent
                  // health attribute now that its VMs are gone.
                  long currentTime = System.currentTimeMillis();
                  for(int i=0;i<updateHyperVList.size();i++)
                  {
                    Long updateHyperV = updateHyperVList.get(i);
                    new AMRCAnalyser().applyRCA(updateHyperV.intValue(), parentHealthID, currentTime);
                  }
                }
        }

        /**
         * To Delete the missing VM from AM_ManagedObject and related Tables.
         * VM will be deleted only if it is missing for more than 3 polls.
         *
         * @param uuidSet
         * @param vmresidVect
         * @param residNameHash
         */
        private static void handleMissingVM(Set uuidSet,Vector<Long> vmresidVect,Hashtable<Long,String> residNameHash){

                // Uses HyperVHostDataCollector.missingVMsHash, shared across polls, as a per-VM
                // counter of consecutive missed polls. Trace: misses on four polls in a row give
                // counts 1, 2, 3 and then 4, which is above 3, so deletion happens on the fourth
                // consecutive miss; a VM reported again before that has its count cleared.
                Vector vmtoDelete = new Vector();
                for(int n=0;n<vmresidVect.size();n++){
                        Long resourceid = vmresidVect.get(n);
                        String uuid = residNameHash.get(resourceid);
                        // This branch applies to a VM already counted as missing; its count grows
                        // by one each poll.
                        if(!uuidSet.contains(uuid) && HyperVHostDataCollector.missingVMsHash.get(resourceid)!=null){
                                int pollCount=(Integer)HyperVHostDataCollector.missingVMsHash.get(resourceid);
                                pollCount++;
                                if(pollCount>3){
                                        AMLog.debug("HyperVHostDataCollector : DELETING MISSING VM with RESOURCEID="
                                                                        + resourceid + " and its UUID=" + uuid);
                                                        HyperVHostDataCollector.missingVMsHash.remove(resourceid);
                                                        vmtoDelete.add(resourceid);
                                }else{
                                        HyperVHostDataCollector.missingVMsHash.put(resourceid, pollCount);
                                }
                        }
                        else if(!uuidSet.contains(uuid)){
                                // First poll where the VM is missing starts its count at 1.
                                HyperVHostDataCollector.missingVMsHash.put(resourceid, 1);
                        }else if(uuidSet.contains(uuid) && HyperVHostDataCollector.missingVMsHash.get(resourceid)!=null){
                                // A VM that reappears has its count dropped, so a later absence
                                // starts again from 1.
                                HyperVHostDataCollector.missingVMsHash.remove(resourceid);
                        }

                }

                try{
                        if(vmtoDelete!=null && vmtoDelete.size()>0){

                                // The VMs are deleted in one batch, after the count loop has
                                // finished updating the shared map.
                                DataCollectionControllerUtil.deleteMO("000", vmtoDelete, true);
                                  // On a managed server the deletion is also passed on with the
                                  // ids as strings, which that call takes as an array.
                                  if(EnterpriseUtil.isManagedServer()){

                                          // resource ids are Long, so convert them one by one
                                          String[] vmDeleteArray = new String[vmtoDelete.size()];
                                          for(int i=0;i<vmtoDelete.size();i++){
                                                  vmDeleteArray[i] = String.valueOf(vmtoDelete.get(i));
                                          }
                                          EnterpriseUtil.handleDeletionInAAM(vmDeleteArray);
                                  }
                                // The unified VM records for the same resource ids are removed
                                // after the managed objects.
                                VMMonitorDBUtil.deleteVMUnifiedMOs(vmtoDelete);
                        }

                }catch(Exception ee){
                        ee.printStackTrace();
                }
        }

        /**
         * To discover Hyper-V Cluster from the Hyper-V Server only if the Hyper-V host is the part of a cluster
         * and create a Hyper-V Cluster Monitor Group when no HAI resource exists for the cluster.
         *
         * @param hostname
         * @param username
         * @param password
         * @param resID
         * @param collectionTime
         */
        public void discoverHyperVCluster(String hostname,String username,String password,String resID,long collectionTime){
                try {
                        // The script receives the WMI query with a namespace placeholder and the
                        // namespace itself in args, so the query runs against the cluster
                        // namespace.
                        String filename = "wmiget.vbs";
                        String wmiquery_clustername = "namespace Select Name,Fqdn from MSCluster_Cluster";
                        Vector args = new Vector();
                        args.add(CLUSTER_NAMESPACE);
                        WMIDataCollector wl = new WMIDataCollector();
                        // An empty Name means the host is not part of a cluster, and the method
                        // returns without any change.
                        Properties clusterNameProps = wl.getData(hostname, username, password, wmiquery_clustername, args, filename, true);
                        String hyperVClusterName = clusterNameProps.getProperty("Name", "");
                        String hyperVClusterFqdn = clusterNameProps.getProperty("Fqdn", "");

                        if( "".equals(hyperVClusterName)){
                                return;
                        }
                        // A blank FQDN falls back to the cluster name, so the lookup key is never
                        // blank when a name exists.
                        if("".equals(hyperVClusterFqdn.trim())){
                                hyperVClusterFqdn = hyperVClusterName;
                        }

                        /* Get HyperV Cluster ID */
                        long clusterID = getClusterID(hyperVClusterFqdn);

                        /* If Cluster resource not found, create one */
                        if( clusterID == -1){
                                AMLog.debug("[HyperVClusterDiscovery] Creating New Hyper-V Monitor Group for Hyper-V Cluster Name :"+hyperVClusterName+
                                                " from Hyper-V HostName: "+hostname+" ResID: "+resID+" Creation Time: "+collectionTime);
                                createHyperVMonitorGroup(hyperVClusterName,hyperVClusterFqdn,resID);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Create Hyper-V Type Monitor Group
         *
         * @param hyperVClusterName
         * @param hyperVClusterFqdn
         * @param resID
         */
        private static void createHyperVMonitorGroup(String hyperVClusterName, String hyperVClusterFqdn,
                        String resID){
                // Builds the group, links the host, starts a key-value collector one minute later
                // and adds a rule. This runs only when getClusterID returned -1; on a lookup
                // exception it returns 0, so no group is created.
                String type ="HyperVCluster";
                try{
                        // The call receives the cluster name, FQDN, a fixed description and owner,
                        // and the numeric constant shown.
                        AMManagedObject ammo = MGUtil.createManagedApplication(hyperVClusterName, hyperVClusterFqdn,
                                        "The resources used by Hyper-V Cluster", "admin", null, null, false, 1020);
                        int monitorGrpID = ammo.getRESOURCEID();
                        AppManagerUtil.logMonitorAdditon(String.valueOf(monitorGrpID),
                                        "System Operation");
                        Vector<String> vec = new Vector<String>();
                        vec.add(resID);
                        // Only the host that found the cluster is associated now; each other host
                        // is associated when its own discovery runs.
                        MGUtil.associateMonitor(monitorGrpID, vec, false, true);

                        // The collector is created for the new group id with the FQDN as its host
                        // name and type HyperVCluster.
                        AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(monitorGrpID),
                                        hyperVClusterFqdn, type);

                        // The first run is scheduled 60000 ms from now on the KeyValue_Monitor
                        // scheduler.
                        Scheduler sch = Scheduler.getScheduler("KeyValue_Monitor");
                        sch.scheduleTask(amkv, (System.currentTimeMillis()+60000L));

                        // Registers the collector instance under the group id so other parts of
                        // the framework can reach it by resource id.
                        AMScriptProcess.resid_instance.put(String.valueOf(monitorGrpID), amkv);

                        // Existing rules for this attribute type are removed before the new rule
                        // is inserted, so the group does not keep an older rule alongside.
                        int attributeAffected = RuleAnalyser.getAttributeType("17");
                        RuleAnalyser.deleteExistingRules(String.valueOf(monitorGrpID), attributeAffected);

                        // The rule lists the associated host as its selected monitors and is
                        // stored through RuleAnalyser with the fixed values set below.
                        HashMap ruleInfo = new HashMap();
                        ruleInfo.put("RULE_TYPE", "1");
                        ruleInfo.put("CONDITION_SEVERITY", "1");
                        ruleInfo.put("HAID", String.valueOf(monitorGrpID));
                        ruleInfo.put("SELECTED_MONITORS", vec);
                        ruleInfo.put("CONDITION_ATTRIBUTE", "1");
                        ruleInfo.put("TARGET_SEVERITY", "1");
                        ruleInfo.put("NO_OF_MONITORS", "-1");
                        ruleInfo.put("MONITOR_CONDITION", "true");
                        ruleInfo.put("ATTRIBUTE_AFFECTED", "1");
                        RuleAnalyser.insertIntoRulesTables(ruleInfo);

                }catch(Exception e){
                        e.printStackTrace();
                }
        }
        /**
         * To Validate the HyperV Credentials used while adding the resource.
         *
         * @param hostname
         * @param username
         * @param password
         * @param args
         * @param fileName
         * @return
         */
        public Properties validateHyperVProps(String hostname,String username,String password,Vector args,String fileName){

                // Empty Properties means the script ran without an error marker; otherwise
                // "ErrorMsg" holds the error text or the exception text.
                Properties output  =new Properties();
                try {
                        WMIUtil wmiUtil = new WMIUtil();
                        String scriptOutput = wmiUtil.execute(hostname, username, password, null, args, fileName);
                        // A null script output makes indexOf throw, which the catch turns into an
                        // ErrorMsg.
                        int index = scriptOutput.indexOf("Error #");
                        if (index != -1) {
                                // The offset skips the seven-character marker "Error #" and the
                                // one character after it. Example: "Error #: Access denied" gives
                                // "Access denied".
                                String errorMsg = scriptOutput.substring(index + 8);
                                output.put("ErrorMsg", errorMsg);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                        output.put("ErrorMsg", e.toString());
                }
                return output;
        }

        /**
         * Collects the Data from the speicified Hyper-V Server, filName and Returns the JsonObject
         * @param hostname
         * @param username
         * @param password
         * @param args
         * @param fileName
         * @param resID
         * @return
         */
        public JsonObject getHyperVScirptOutput(String hostname,String username,String password,Vector args,String fileName,String resID){

                // Returns the script's JSON object, an object holding only "ErrorMsg" when the
                // output has an error marker, or an empty object otherwise or on any exception, so
                // callers never get null.
                JsonObject scriptJsonOut = new JsonObject();
                // One timestamp ties the success log and the failure log of this run together.
                Long collectionTime = System.currentTimeMillis();
                try {
                        WMIUtil wmiUtil = new WMIUtil();
                        String scriptOutput = wmiUtil.execute(hostname, username, password, null, args, fileName);
                        AMLog.debug("[HyperVDataCollection] CollectionTime: "+collectionTime+" For ResourceID : "+resID+" and HostName : "+hostname+" Output for the ScriptFile:"+ fileName +" is "+ scriptOutput);

			// Text before the first brace is dropped so that lines printed ahead of the JSON do
			// not break the parse.
			int index = scriptOutput.indexOf("{");
			if (index != -1) {
			    // The rest must parse as a JSON object; a JSON syntax error or a top-level array
			    // throws and leaves the empty object.
			    scriptOutput = scriptOutput.substring(index);
			    JsonParser parser = new JsonParser();
			    JsonElement element = parser.parse(scriptOutput);
			    scriptJsonOut = element.getAsJsonObject();
			}else{
				// The error marker is checked only when no brace is found, so an error printed
				// after JSON is not reported.
				index = scriptOutput.indexOf("Error #");
				if (index != -1) {
					String errorMsg = scriptOutput.substring(index + 8);
					scriptJsonOut.addProperty("ErrorMsg", errorMsg);
						}
				}
		} catch (Exception e) {
				AMLog.debug("[HyperVDataCollection] CollectionTime: "+collectionTime+" For ResourceID : "+resID+" and HostName : "+hostname+" Exception occured while executing the ScriptFile:"+ fileName+" is "+ e.toString());
				e.printStackTrace();
				}
				return scriptJsonOut;
		}

		/**
		 * This method parse the JsonObject to fetch the Particular JsonObject and converts it to the required HashMap
		 * @param output
		 * @param objectName
		 * @return
		 */
		public HashMap<String, String> getJsonObject(JsonObject output, String objectName){

                // Returns null when the key is absent or its value is not a JSON object, so
                // callers must null-check the map.
                JsonObject toRet = null;
                try {
                        if (output.has(objectName)) {
                                toRet = output.getAsJsonObject(objectName);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
            }
                // getJsonObjAsMap also returns null for a null input, which is how a missing key
                // reaches the caller.
                return getJsonObjAsMap(toRet);
        }

        /**
		 * This method parse the JsonObject to fetch the Particular JsonArray and converts it to the required HashMap
		 * @param output
		 * @param objectName (JsonArray)
		 * @return
		 */
        public HashMap<Integer, Properties> getJsonArray(JsonObject output, String objectName){

                // Returns null when the key is absent, its value is not an array, or the array is
                // empty.
                JsonArray toRet = null;
                try {
                        if (output.has(objectName)) {
                                toRet = output.getAsJsonArray(objectName);
        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return getJsonArrayAsMap(toRet);
        }

        /**
         * This method converts the JsonObject holds the Scalar data to the HashMap.
         * @param scalarObject
         * @return
         */
        private HashMap<String,String> getJsonObjAsMap(JsonObject scalarObject){

                HashMap<String, String> attrMap = null;
		// Builds a map of name to string value for each member; members whose value is JSON null
		// are left out.
		if (scalarObject != null && !"".equals(scalarObject)) {

                        attrMap = new HashMap<String, String>();
                        Set<Map.Entry<String, JsonElement>> keyVal = scalarObject.entrySet();
                        Iterator iterator = keyVal.iterator();
                        while (iterator.hasNext()) {
                                Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) iterator.next();
                                String attrName = entry.getKey();
                                if (entry.getValue().isJsonNull()) {
                                        continue;
                                }
                                // getAsString works for primitives; a nested object value throws
                                // here, and no catch in this method handles it.
                                String attrValue = entry.getValue().getAsString();
                                attrMap.put(attrName, attrValue);
			}
		}
                return attrMap;
	}

        /**
         * This method converts the JsonArray to the HasHMap in the form of HashMap<Properties> with row values.
         * @param dataArray
         * @return
         */
        private HashMap<Integer,Properties> getJsonArrayAsMap(JsonArray dataArray){

                // Returns rows keyed 0, 1, 2… in array order, unlike returnHash, whose row keys
                // start at 1.
                HashMap<Integer,Properties> dataArrMap= null;
                Properties curRowData = null;
		if (dataArray != null && dataArray.size() > 0) {

                        dataArrMap= new HashMap<Integer,Properties>();
                        for (int i = 0; i < dataArray.size(); i++) {
                                curRowData = new Properties();
                                JsonElement rowInstance = dataArray.get(i);
                                // Each array element must be a JSON object, or getAsJsonObject
                                // throws and the exception reaches the caller.
                                JsonObject row = rowInstance.getAsJsonObject();
                                Set<Map.Entry<String, JsonElement>> keyVal = row.entrySet();
                                Iterator iterator = keyVal.iterator();
                                while (iterator.hasNext()) {
                                        Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) iterator.next();
                                String column = entry.getKey();
                                        // JSON null cells are left out, so a row's Properties lack
                                        // that column instead of holding an empty value.
                                        if (entry.getValue().isJsonNull()) {
                                                continue;
                                        }
                                        String rowCell = entry.getValue().getAsString();
                                curRowData.put(column, rowCell);
			}
			dataArrMap.put(i, curRowData);
			}
		}
                return dataArrMap;
	}

    /**
     * To get Hyper-V Cluster id for the specified fqdn.
     *
     * @param fqdn
     * @return
     */
        private static long getClusterID(String fqdn){
                // Returns the resource id of the HAI resource named fqdn, -1 when none exists, or
                // 0 when the query throws; only -1 makes discoverHyperVCluster create a group.
                long clusterID =0;
                PreparedStatement ps = null;
                ResultSet rs = null;
                try{
                        // The name is bound as a parameter, so the FQDN needs no quoting in the
                        // SQL text.
                        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE='HAI' AND RESOURCENAME=?";
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setString(1, fqdn);
                        rs = AMConnectionPool.executeQuery(ps);
                        // If several HAI resources share the name, the first row returned is used.
                        if( rs.next() ){
                                clusterID = rs.getLong("RESOURCEID");
                        }else{
                                clusterID = -1;
                                AMLog.debug("HyperVUtil : getClusterID :: No Cluster Resource found with FQDN : "+fqdn);
                        }
                }catch(Exception e){
                        AMLog.debug("HyperVUtil : getClusterID :: Exception while getting Cluster ResourceID for FQDN : "+fqdn+
                                        " Exception is : "+e.getMessage());
                        e.printStackTrace();
                }finally{
                        // Both the result set and the prepared statement are closed on every path,
                        // including after an exception.
                        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
                return clusterID;
        }

}
