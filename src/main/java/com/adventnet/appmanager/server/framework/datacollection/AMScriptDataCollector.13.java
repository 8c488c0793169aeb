package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.eventdb.Event;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Script monitor data collector. Among its helpers are those that persist and compare
 * datastore-to-disk relationships, parse event attributes from script output,
 * strip byte-order marks from text, and raise threshold alerts for script errors.
 */
public class AMScriptDataCollector implements AMMonitorInf {
	private static int psIdSelectVMDataStores;
    private static int psIdSelectVMDataStore;
    private static int psIdSelectVMDisks;
    private static int psIdDeleteDataStoreDiskMapping;
    private static int psIdDeleteDSVsDiskMapping;
    protected static int errorAttributeid;
    /**
     * Reads the disk rows of a datastore table from the script output into newDSvsDiskMap.
     * @param tablename
     * @param newliner
     * @param tableerror
     * @param newDSvsDiskMap
     */
    private void findNewDataStoreVsDiskRelation(String line, String tablename,
            StringTokenizer newliner, Properties tableerror, Hashtable<String,ArrayList<String>> newDSvsDiskMap)
    {
        try
        {
            // The datastore name is whatever follows the first ':' in the table name. With no ':'
            // in the name, indexOf gives -1 and the whole table name is used.
            String dataStore = tablename.substring(tablename.indexOf(":")+1,tablename.length());
            ArrayList<String> diskList = new ArrayList<String>();
            // The datastore is put in the map before rows are read, so a table with no disk rows
            // still appears, with an empty list.
            newDSvsDiskMap.put(dataStore, diskList);
            while(newliner.hasMoreTokens())
            {
                String rowLine = newliner.nextToken();
                // The table's end marker must name this same table. It marks the table COMPLETED
                // and stops reading, so later lines stay in the tokenizer for the caller.
                if(rowLine.indexOf("<--table") != -1 && rowLine.indexOf("ends-->") != -1 && rowLine.indexOf(tablename) != -1){
                    tableerror.setProperty(tablename, "COMPLETED");
                    break;
                }
                StringTokenizer diskTokenizer = new StringTokenizer(rowLine,"|");
                // Columns are read in pairs, and the first of each pair is taken as the disk name.
                // A row with an odd number of columns throws on the second read, which ends
                // parsing through the catch below.
                while(diskTokenizer.hasMoreTokens())
                {
                    String diskName = diskTokenizer.nextToken().trim();
                    // the second column is skipped
                    diskTokenizer.nextToken().trim();
                    diskList.add(diskName);
                }
            }
            AMLog.info("AMScriptDataCollector-findNewDataStoreVsDiskRelation diskList for datastore "+ dataStore + " is: "+diskList);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method will be used to handle the Hierarchy changes for script,
     * based on the relationhips. The handling will be
     * a) if no mappings exist yet, the collected data is persisted.
     * b) if the collected data has a new disk for an existing datastore, the mapping is added.
     * c) if the collected data is missing an existing datastore, its mappings are deleted.
     * d) if the collected data is missing a disk of an existing datastore, that mapping is deleted.
     * @param scriptid scriptId
     * @param newDSvsDiskMap datastoreVsDiskList Mapper from the collected data from the script
     */
    private void handleDataStoreVsDiskRelation(int scriptid, Hashtable <String,ArrayList<String>> newDSvsDiskMap){

        AMLog.info("AMScriptDataCollector Scriptid inside handleDataStoreVsDiskRelation is:" +scriptid);
        ResultSet rsDisk = null;
        PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDataStoreDiskMapping);
        PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
        PreparedStatementWrapper psw4 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDSVsDiskMapping);
        try{

            // The old map is keyed by datastore name. Each value holds "DATASTOREID" (Integer) and
            // "DISKLIST" (ArrayList of disk names). An empty map means no mapping rows exist yet
            // for this script.
            Hashtable <String,Hashtable> oldMap = fetchExistingDataStoreVsDiskRelation(scriptid);
            // If both maps are empty, this branch is skipped. The loop below then has nothing to
            // do, and the batches run empty.
            if(oldMap.isEmpty() && !newDSvsDiskMap.isEmpty()){
                /*NO Mappings exist, so we persist directly*/
                AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation OldMap is empty so going to persist the new map");
                persistDataStoreDiskRelationship(scriptid,newDSvsDiskMap);
                return;
            }

            PreparedStatement ps1 = psw1.getPreparedStatement();
            PreparedStatement ps2 = psw2.getPreparedStatement();
            PreparedStatement ps4 = psw4.getPreparedStatement();
            /* We iterate through the datastores in the oldMap and check if they still exisit and if the
            disks mapping still exist. */
            Iterator it = oldMap.keySet().iterator();
            while(it.hasNext()){
                String dataStoreName = (String)it.next();
                Hashtable oldEntry = (Hashtable)oldMap.get(dataStoreName);
                ArrayList<String> newDiskList = null;
                Integer dataStoreId = (Integer)oldEntry.get("DATASTOREID");
                // A datastore absent from the collected data has all its mappings deleted through
                // the ps1 batch. Its disks are not compared.
                if(((newDiskList = (ArrayList<String>)newDSvsDiskMap.get(dataStoreName))) == null){
                    AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation This dataStore "+ dataStoreName + " is missing from new map..so going to delete.."+dataStoreId);
                    ps1.setInt(1,dataStoreId);
                    /* the datastore is gone, so its mappings are deleted */
                    ps1.addBatch();
                    continue;
                }
                ArrayList<String> oldDiskList = (ArrayList<String>)oldEntry.get("DISKLIST");

                /* We check if now it has some new disks */
                for(String newDisk : newDiskList){
                    // A new disk is mapped only when the disk lookup finds a RESOURCEID. A disk
                    // with no resource row is skipped without error.
                    if(!oldDiskList.contains(newDisk)){
                        /* it has some new disks */
                        ps2.setString(1,newDisk);
                        try{
                            rsDisk = ps2.executeQuery();
                            Integer newDiskId = -1;
                            if(rsDisk.next()){
                                newDiskId = rsDisk.getInt("RESOURCEID");
                            }
                            if((newDiskId != -1)){
                                DBUtil.insertParentChildMapper(dataStoreId,newDiskId);
                                AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation Adding a new ParentChildmapping: "+ dataStoreId + " diskId:" + newDiskId);
                            }
                        }
                        finally{
                            AMConnectionPool.closeResultSet(rsDisk);
                            rsDisk = null;
                        }
                    }
                    else {
                        /*Remove the disks that are  not missing from collected data*/
                        oldDiskList.remove(newDisk);
                    }
                }
                /*The disks still in the collected data were removed from the list,
                so the rest are missing and their mappings are deleted*/
                if(!oldDiskList.isEmpty()){
                    for(String oldDiskToCleanse : oldDiskList){
                        ps4.setInt(1,dataStoreId);
                        ps4.setString(2, oldDiskToCleanse);
                        AMLog.info("handleDataStoreVsDiskRelation AMScriptDataCollector deleteing mnissing disks.. dataStoreId: "+ dataStoreId + "oldDiskToCleanse: "+oldDiskToCleanse);
                        /* We delete the mapping for datastore and now missing disks. */
                        ps4.addBatch();
                    }
                }
            }
            // Deletes are batched and run once, after every datastore has been compared. The
            // inserts above are made one by one as they are found.
            ps1.executeBatch();
            ps1.clearBatch();
            ps4.executeBatch();
            ps4.clearBatch();
        }
        catch(Exception e){
            // Any failure is only printed. Batched deletes that had not yet run are not executed
            // in that case.
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rsDisk);
            AMConnectionPool.returnPreparedStatement(psw1);
            AMConnectionPool.returnPreparedStatement(psw2);
            AMConnectionPool.returnPreparedStatement(psw4);
        }
    }
    /**
     * This method will be used to persist the datastore VS Disk relation
     * into the DB.
     * @param scriptid
     * @param newDSvsDiskMap
     */
    private void persistDataStoreDiskRelationship(int scriptid, Hashtable<String,ArrayList<String>> newDSvsDiskMap)
    {
        ResultSet dsRs = null;
        ResultSet diskRs = null;
        PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStore);
        PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
        Iterator it = newDSvsDiskMap.keySet().iterator();
        try{
            PreparedStatement ps1 = psw1.getPreparedStatement();
            PreparedStatement ps2 = psw2.getPreparedStatement();
            while(it.hasNext()){
                String dataStoreName = (String)it.next();
                ps1.setInt(1,scriptid);
                ps1.setString(2,dataStoreName);
                dsRs = ps1.executeQuery();
                try{
                    // Every datastore row matching this script and name gets a mapping to every
                    // resource matching each disk name. Duplicate matches therefore produce
                    // several mappings.
                    while(dsRs.next()) {
                        Integer dsId = dsRs.getInt("RESOURCEID");
                        ArrayList<String> diskList = (ArrayList<String>)newDSvsDiskMap.get(dataStoreName);
                        for(String disk : diskList){
                            ps2.setString(1,disk);
                            diskRs = ps2.executeQuery();
                            try{
                                while(diskRs.next())
                                {
                                    DBUtil.insertParentChildMapper(dsId, diskRs.getInt("RESOURCEID"));
                                    AMLog.info("AMScriptDataCollector persistDataStoreDiskRelationship dsId: "+ dsId + " diskId: " + diskRs.getInt("RESOURCEID"));
                                }

                            }
                            finally{
                                AMConnectionPool.closeResultSet(diskRs);
                                diskRs = null;
                            }
                        }
                    }
                }
                finally{
                    AMConnectionPool.closeResultSet(dsRs);
                    dsRs = null;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.returnPreparedStatement(psw1);
            AMConnectionPool.returnPreparedStatement(psw2);
        }
    }

    /**
     * This method will be used to find the existing Datastore vs
     * Disk relationship
     * @param scriptid
     */
    private Hashtable<String,Hashtable> fetchExistingDataStoreVsDiskRelation(int scriptid)
    {
        AMLog.info("AMScriptDataCollector fetchExistingDataStoreVsDiskRelation:scriptid "+ scriptid);
        ResultSet rsDS = null;
        Hashtable <String,Hashtable> oldMap = new Hashtable<String,Hashtable>();
        Hashtable datastoreProps = null;
        ArrayList<String> diskList = null;
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStores);
        try{
            PreparedStatement ps = psw.getPreparedStatement();
            ps.setInt(1, scriptid);
            rsDS = ps.executeQuery();
            while(rsDS.next()) {
                Integer diskId = rsDS.getInt("DISKID");
                String disk    = rsDS.getString("DISK");
                Integer datastoreId = rsDS.getInt("DATASTOREID");
                String datastore = rsDS.getString("DATASTORE");
                AMLog.info("Inside fetchExistingDataStoreVsDiskRelation ..diskId: "+diskId + " disk: "+disk+ "datastoreId: "+datastoreId+ " datastore: "+datastore);
                // A new entry and a new disk list are created the first time a datastore name is
                // seen. Each row's disk is then added to diskList without duplicates.
                if((datastoreProps = (oldMap.get(datastore)))  == null){
                    oldMap.put(datastore, (datastoreProps = new Hashtable<String,Hashtable>()));
                    datastoreProps.put("DATASTOREID", datastoreId);
                    datastoreProps.put("DISKLIST", (diskList = new ArrayList<String>()));
                }
                if(!diskList.contains(disk)) {
                    diskList.add(disk);
                }
            }
            AMLog.info("AMScriptDataCollector Existing dsVsDiskLMapping: "+oldMap);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rsDS);
            AMConnectionPool.returnPreparedStatement(psw);
        }
        return oldMap;
    }

    /*
     * Getting the severity and the message of the latest event for the specified resourceID-attributeID
     */
    private String[] getPreviousSeverityAndMessage(Long resourceID,int attributeID){
        String[] forReturn = new String[] {"-1",""};
        // The event is looked up by the entity key "resourceID_attributeID", for example
        // 10001_7503.
        HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceID+"_"+ attributeID);
        // If no latest event exists, the exception is caught before either slot is set, so the
        // defaults {"-1", ""} are returned.
        try{
            forReturn[0] = latestEvent.get("SEVERITY");
            forReturn[1] = latestEvent.get("MESSAGE");
        }
        catch(Exception ee){
            AMLog.debug("FAULT"+" : "+"Exception in Threshold Applier when getting previous severity/message"+ ee);
        }
        return forReturn;
    }
    public String superTrim(String text) {
        try {
            stripBomFrom(text);
        } catch (UnsupportedEncodingException e) {
            AMLog.fatal("##UnsupportedEncodingException##" + e);
        }
        return text;
    }

    public void stripBomFrom(String text) throws UnsupportedEncodingException {
        // ISO-8859-1 maps each char below 256 to exactly one byte, so the BOM bytes show up one
        // per char at the start of the array.
        byte[] bytes = text.getBytes("ISO-8859-1");
        if (isUTF8(bytes)) {
            text = printSkippedBomString(bytes); // UTF-8 BOM byte - 3
        }

    }

    /**
     * To Avoid UTF-8 Byte Order Mark (BOM (EF BB BF)) issue...
     * @param bytes
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String printSkippedBomString(byte[] bytes) throws UnsupportedEncodingException {
        // The caller must pass at least three bytes, or the array size goes negative and
        // NegativeArraySizeException is thrown. For a 10-byte input the copy holds bytes 3 to 9,
        // which are decoded as UTF-8.
        int length = bytes.length - 3;
        byte[] barray = new byte[length];
        System.arraycopy(bytes, 3, barray, 0, barray.length); // UTF-8 BOM byte - 3
        return new String(barray, "UTF-8");
    }

    /**
     * TO check the Byte order mark is there or not to avoid...
     *
     * @param bytes
     * @return
     */
    public static boolean isUTF8(byte[] bytes) {
        // Java bytes are signed, so each is masked with 0xFF before comparing with 0xEF, 0xBB and
        // 0xBF. Fewer than three bytes always gives false.
        if (bytes.length >= 3 && ((bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 7503<--event "DRS faults"starts-->
     * 2|DRS-1
     * 1|DRS-2
     * 3|DRS-3
     * "<--event "DRS faults"ends-->
     * for the above Script Format, this method returns "DRS faults" as EventName
     * @param line
     * @return
     */
    protected static String getEventName(String line){
        // For the line <--event "DRS faults"starts-->, removing "<--" and "-->" and trimming gives
        // event "DRS faults"starts. Removing "starts" and "event" and trimming gives "DRS faults"
        // in quotes. Removing both quotes leaves DRS faults.
        String toreturn = line.replaceFirst("<--", "");
        toreturn = toreturn.replaceFirst("-->", "");
        toreturn = toreturn.trim();
        toreturn = toreturn.replaceFirst("starts", "");
        toreturn = toreturn.replaceFirst("event", "");
        toreturn = toreturn.trim();
        toreturn = toreturn.replaceFirst("\"", "");
        toreturn = toreturn.replaceFirst("\"", "");
        toreturn = toreturn.trim();
        return toreturn;
    }
    /**
     *
     * @param confOutput
     * @param currentline
     * @param moMap
     * @param eventAttributesMap
     */
    protected static void parseEventAttribute(StringTokenizer confOutput,String currentline,HashMap moMap,HashMap eventAttributesMap) {
        try{
            String eventName = getEventName(currentline);
            String monType = (String)moMap.get("RESOURCETYPE");
            String resourceID = String.valueOf(moMap.get("RESOURCEID"));
            String coldelimiter = "\\|";
            Set eventAttributes = eventAttributesMap.keySet();
            long currentTime = System.currentTimeMillis();
            long nextPollTime = currentTime + 300L + 1000l;
            StringBuilder rcaMessageBuilder = new StringBuilder();
            int rcaSeverity = -1;
            String attributeID = null;
            // Events not configured in eventAttributesMap are ignored. Their lines are not
            // consumed here.
            if(eventAttributes.contains(eventName)){
                Properties eventAttributeProps = (Properties)eventAttributesMap.get(eventName);
                // The configured delimiter is matched literally with indexOf, not as a regex.
                coldelimiter = eventAttributeProps.getProperty("Delimiter");
                attributeID = eventAttributeProps.getProperty("ID");
                String eventOfType = eventAttributeProps.getProperty("EVENTTYPE");//Event || MOErrors
                StringBuilder vmwareRCAMessageBuilder = new StringBuilder();
                // Attribute 7503 collects its rows under a "VMWare EVENTS" heading in a separate
                // builder. That builder replaces the general one only when the end marker is
                // reached.
                if("7503".equalsIgnoreCase(attributeID)){
                    vmwareRCAMessageBuilder.append("VMWare EVENTS");
                    vmwareRCAMessageBuilder.append("<br/>");
                }
                while(confOutput.hasMoreTokens()){
                    String eachLine = confOutput.nextToken().trim();
                    if(eachLine.indexOf("<--event") != -1 && eachLine.indexOf("ends-->") != -1) {
                        if("7503".equalsIgnoreCase(attributeID)){
                            rcaMessageBuilder = vmwareRCAMessageBuilder;
                        }
                        // An alert is raised only if at least one row was parsed. Its severity is
                        // that of the last row read, and the message lists every row. Output with
                        // no end marker raises nothing.
                        if(rcaSeverity != -1){
                            // EVENTTYPE chooses the route. "Event" adds a fault event keyed by
                            // "resourceID_attributeID", and "MOErrors" records a monitor error
                            // instead.
                            if(eventOfType.equalsIgnoreCase("Event")){
                                Properties eventProp = new Properties();
                                Event eventz = new Event();
                                eventProp.put("node", "");
                                eventProp.put("source",resourceID);
                                eventProp.put("category", attributeID);
                                eventProp.put("groupName", "AppManager_Component");
                                eventProp.put("entity", resourceID+"_"+attributeID);
                                eventProp.put("time", String.valueOf(currentTime));
                                eventProp.put("severity", String.valueOf(rcaSeverity));
                                eventProp.put("text", rcaMessageBuilder.toString());
                                AMLog.info("AMScriptDataCollector : parseEventAttribute : eventProp ====>" + eventProp);
                                eventz.setProperties(eventProp);
                                AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call addEvent for resourceid : "+resourceID+ " and resourcetype : "+monType+ " Attribute ID : "+ attributeID);
                                FaultUtil.addEvent(eventz);
                            }else if(eventOfType.equalsIgnoreCase("MOErrors")){
                                AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call Constants.updateErrors for resourceid : "+resourceID+ " and resourcetype : "+monType+ " Attribute ID : "+ attributeID);
                                Constants.updateErrors(Integer.parseInt(resourceID), "error", rcaMessageBuilder.toString(), currentTime, nextPollTime,-1,currentTime);
                            }
                        }
                        return;
                    }
                    int delimiterIndex = eachLine.indexOf(coldelimiter);
                    // A row is used only when its severity column is non-empty, which means the
                    // delimiter index is above 0. A non-numeric severity throws in parseInt and
                    // abandons the whole event through the outer catch.
                    if("7503".equalsIgnoreCase(attributeID) && delimiterIndex > 0){
                        String column_Severity = eachLine.substring(0, delimiterIndex).trim();
                        String column_RCAMessage = eachLine.substring(delimiterIndex+1).trim();
                        rcaSeverity = Integer.parseInt(column_Severity);
                        vmwareRCAMessageBuilder.append("-> ");
                        vmwareRCAMessageBuilder.append(column_RCAMessage);
                        vmwareRCAMessageBuilder.append("<br/>");
                    }else{
                        if(delimiterIndex > 0){
                            String column_Severity = eachLine.substring(0, delimiterIndex).trim();
                            String column_RCAMessage = eachLine.substring(delimiterIndex+1).trim();
                            rcaSeverity = Integer.parseInt(column_Severity);
                            rcaMessageBuilder.append("-> ");
                            rcaMessageBuilder.append(column_RCAMessage);
                            rcaMessageBuilder.append("<br/>");
                        }
                    }
                }//end of while(confOutput.hasMoreTokens())
            }// eventAttributes.contains(eventName)
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    /**
     * isCommand is set from outside through setIsCommand. Within this class nothing reads it.
     */
    private boolean isCommand=false;
    public void setIsCommand(boolean isCmd){
        isCommand=isCmd;
    }
    private ArrayList<String> errorTableNames = new ArrayList<String>();
    public static String errorTables;
    private String healthseverity = "none";
    protected long collectiontime = -1;

    public void alertSet(int resourceid){
        AMThresholdApplier applyThreshold = new AMThresholdApplier();
        String rcMessage = "";
        try{
            if(!errorTableNames.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                // Table names are joined with commas. For example, [t1, t2, t3] becomes
                // "t1,t2,t3".
                if(errorTableNames.size()>1){
                    for(int count = 0; count< errorTableNames.size()-1; count++){
                        builder.append(errorTableNames.get(count));
                        builder.append(",");
                    }

                    builder.append(errorTableNames.get(errorTableNames.size()-1));
                }
                else{
                    builder.append(errorTableNames.get(0));
                }
                String tablesNames = builder.toString();
                // errorTables is static, so the last joined list is shared by all instances of
                // this collector.
                errorTables = tablesNames;
                rcMessage = FormatUtil.getString("am.scripthost.errorScriptRow.error", new String[]{errorTables});
                // Health "critical" maps to severity 1, "warning" to 4 and "clear" to 5. Any other
                // value other than "none" raises nothing.
                if(!"none".equals(healthseverity)){
                    try{
                        if("critical".equals(healthseverity)){
                            applyThreshold.applyThreshold(resourceid, errorAttributeid, 1L, collectiontime, rcMessage.toString());

                        }else if("warning".equals(healthseverity)){
                            applyThreshold.applyThreshold(resourceid, errorAttributeid,4L, collectiontime, rcMessage.toString());

                        } else if("clear".equals(healthseverity)) {
                            applyThreshold.applyThreshold(resourceid, errorAttributeid, 5L, collectiontime, rcMessage.toString());
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        AMLog.debug("AMScriptDataCollector alert empty row" + e.getMessage() +"Resourceid" + resourceid +"error"+e.getMessage());
                    }
                 }
               //Only to handle TABLE... returns no data (empty row)...
            }else{
                // With no error tables, the error attribute is always set to severity 5 with the
                // 7010 message.
                rcMessage = FormatUtil.getString("eum.dc.errorcode.7010");
                applyThreshold.applyThreshold(resourceid, errorAttributeid, 5L, collectiontime, rcMessage.toString());
            }
            
        }catch(Exception e){

            e.printStackTrace();
            AMLog.debug("AMScriptDataCollector alert empty row" + e.getMessage() +"Resourceid" + resourceid +"Table_names:"+errorTableNames +"error"+e.getMessage());
        }
    }
}
