package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.download.ExternalDownloadFramework;
import java.io.File;
import java.io.FileInputStream;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class CommDBUtil {

    public static void synchUnManagedTable(Writer writer, String unManagedNodeCount) throws Exception {
        int unManageCount = 0;
        try{
            unManageCount =Integer.parseInt(unManagedNodeCount);
        }catch(Exception e){
            // a missing or non-numeric count is treated as 0
        }
        // Any non-zero count writes nothing; the full table is sent only when the receiver reports
        // no unmanaged nodes or an unparsable count.
        if(unManageCount == 0){
            String sql = "select * from AM_UnManagedNodes";
            writeSimpleSQL(sql, writer, "AM_UnManagedNodes");
        }
    }

    public static void synchExtDeviceAssociatedMonitorsTable(Writer writer,String associatedExtModTime) throws Exception {
        // A null modification time becomes "0", which resends every row with MODTIME above 0.
        if(associatedExtModTime == null){
            associatedExtModTime = "0";
        }
        // The filter is strict, so the row matching the receiver's own maximum is not sent again.
        // The same rule holds for every "> id" query below.
        String sql = "select * from AM_AssociatedExtDevices where MODTIME >" + AMSecurityUtil.parseLong(associatedExtModTime);
        writeSQL(sql, writer, "AM_AssociatedExtDevices");
    }

    public static void synchMonitorTypesTable(Writer writer,String resTypeId) throws Exception {
        String sql = "select * from AM_MONITOR_TYPES where AMCREATED='NO' AND TYPEID >"+AMSecurityUtil.parseLong(resTypeId);
        writeSimpleSQL(sql, writer,"AM_MONITOR_TYPES");
    }
    
    public static void synchExtProductTable(Writer writer) throws Exception {
        // Encoded columns are read through the DBQueryUtil decode helpers and aliased back to
        // PASSWORD and APIKEY, so rows keep their column names. The listed products and any GENAI_
        // prefix are never synced.
        String sql = "select ID,PRODUCT_NAME,PROTOCOL,HOST,PORT,STATUS,URL,USERNAME,"+DBQueryUtil.decode(com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY,"PASSWORD")+" as PASSWORD,LASTDC,POLLINGINTERVAL,BYPASSAUTH,MASID,ERRORMESSAGE,IS_REMOTE,"+DBQueryUtil.decodeToString("APIKEY")+"as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME not in ('ServiceNow','SDPOD','slack','PROMETHEUS','MSTeams') and PRODUCT_NAME not like 'GENAI_%'";
        writeSQL(sql, writer, true, false, false, 0, "AM_INTEGRATEDPRODUCTS");
    }
    
    /**
     * Reads EXT_DOWNLOAD_INFO of the given server and writes the
     * "UPDATE AM_MAS_SERVER SET EXT_DOWNLOAD_INFO = ? WHERE ID = ?"
     * JSON line to the sync writer.
     */
    private static void synchExternalDownloadInfo(Writer sw, String serverId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (serverId == null || serverId.trim().isEmpty()) {
                return;
            }
            long id = Long.parseLong(serverId.trim());
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT EXT_DOWNLOAD_INFO FROM AM_MAS_SERVER WHERE ID = ?");
            ps.setLong(1, id);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                String json = rs.getString("EXT_DOWNLOAD_INFO");
                if (json != null && !json.trim().isEmpty()) {
                    String queryWithParam = "UPDATE AM_MAS_SERVER SET EXT_DOWNLOAD_INFO = ? WHERE ID = ?";
                    // Parameter types are listed in the same order as the values: JSON as string,
                    // id as long.
                    String jsonLine = EnterpriseUtil.FormatQueryToJson(queryWithParam,new String[] {json, String.valueOf(id) },new String[] { "string", "long" });
                    sw.write(jsonLine + "\n");
                }
            }
        } catch (Exception e) {
            AMLog.extDownloadDebug("CommDBUtil | synchExternalDownloadInfo | failed for serverId=" + serverId + " | " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Delegates the external download info sync to ExternalDownloadFramework.
     */
    public static void synchExternalDownloadInfo(Map algoInfo) {
        ExternalDownloadFramework.synchExternalDownloadInfo(algoInfo);
    }

    
    public static void syncAMManagedResourceTypeTable(Writer writer,String maxResTypeId) throws Exception {
        if((com.adventnet.appmanager.util.Constants.custom_types!=null) && !com.adventnet.appmanager.util.Constants.custom_types.equals("")){
            // AND binds tighter than OR, so the RESOURCETYPEID filter applies only to the NWD/SAN
            // branch. Custom types are sent regardless of the max id. The number of IN
            // placeholders equals the number of comma-separated entries in custom_types. GROUP BY
            // over every column collapses rows the join duplicates.
            String sql = "select AM_ManagedResourceType.* from AM_ManagedResourceType,AM_MONITOR_TYPES where (RESOURCETYPE"+DBQueryUtil.getInPreparedStmt(com.adventnet.appmanager.util.Constants.custom_types.split(",").length)+" AND RESOURCETYPEID=TYPEID AND AMCREATED ='NO') OR RESOURCEGROUP in ('NWD','SAN') AND RESOURCETYPEID > "+ AMSecurityUtil.parseLong(maxResTypeId)+" group by AM_ManagedResourceType.RESOURCETYPEID,AM_ManagedResourceType.RESOURCETYPE,AM_ManagedResourceType.RESOURCEGROUP,AM_ManagedResourceType.SUBGROUP,AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.DESCRIPTION,AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME";
            writeSQL(sql, writer,true,false,false,0,"AM_ManagedResourceType");
        }else{
            // With no custom types, every NWD/SAN type is sent with no id filter.
            String sql = "select * from AM_ManagedResourceType where RESOURCEGROUP in ('NWD','SAN')";
            writeSQL(sql, writer,true,false,false,0,"AM_ManagedResourceType");
        }
    }

     public static void syncAMArchiverConfigTable(Writer writer,String attId) throws Exception {
        String sql = "select * from AM_ArchiverConfig where ATTRIBUTEID >"+AMSecurityUtil.parseLong(attId) ;
        writeSimpleSQL(sql, writer,"AM_ArchiverConfig");
    }

     public static void syncArchiverConfigExtnTable(Writer writer,String resid) throws Exception {
        String sql ="select * from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >"+AMSecurityUtil.parseLong(resid);
        writeSimpleSQL(sql, writer,"AM_ARCHIVERCONFIG_EXTN");
    }

     public static void syncAMScriptResourceAttributesMapper(Writer writer) throws Exception {
        String sql ="select * from AM_Script_Resource_Attributes_Mapper";
        writeSQL(sql, writer,true,false,false,0,"AM_Script_Resource_Attributes_Mapper");
    }

    public static void syncCAMReportsConfig(Writer writer,String attributeID) throws Exception {
       String sql ="select * from AM_ArchiverCAMConfig where ATTRIBUTEID >"+AMSecurityUtil.parseLong(attributeID) ;
       writeSimpleSQL(sql, writer,"AM_ArchiverCAMConfig");
    }
    
    public static void syncRBMData(Writer writer,String resid) throws Exception {
        long resourceID = -1;
        // An unparsable id logs and returns without writing and without throwing. The RBM, RUM and
        // EUM agent methods below follow the same pattern.
        try {
            resourceID = Long.parseLong(resid);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("syncRBMData | Invalid resource ID: "+resid);
            return;
        }
        String sql ="select * from AM_RBMDATA where RESOURCEID >"+ resourceID ;
        writeSimpleSQL(sql, writer,"AM_RBMDATA");
   }

     public static void SynchHostInfo(Writer writer,String resid) throws Exception {
       // Only the listed columns are sent, not the whole AM_HOSTINFO row.
       String sql ="select RESOURCEID,MODE,TELNETPORT,SNMPPORT,SNMPVERSION,USERNAME,CONTEXTNAME,SECURITYLEVEL,AUTHPROTOCOL,PRIVPROTOCOL,TIMEOUT,ISKERBEROS,ISAGENT from AM_HOSTINFO where RESOURCEID >"+AMSecurityUtil.parseLong(resid) ;
        writeSQL(sql, writer,false,false,true,0,"AM_HOSTINFO");
    }

     public static void syncXenResourcePoolData(Writer writer,String resourceID) throws Exception {
        // Any failure, including a bad id, is only logged. It never reaches the caller despite the
        // throws clause.
        try{
            String sql = "SELECT * FROM AM_RESOURCEPOOL_ARGS where RESOURCEID >" + Long.parseLong(resourceID);
            writeSQL(sql, writer, true,false,false,0,"AM_RESOURCEPOOL_ARGS");
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("CommDBUtil | syncXenResourcePoolData | AM_RESOURCEPOOL_ARGS table sync failed | max resourceID from the admin server: "+resourceID + " Error :"+ex.getMessage());
        }
    }

    public static void syncRBMAgentData(Writer writer,String agentid) throws Exception {
        long agentID = -1;
        try {
            agentID = Long.parseLong(agentid);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("syncRBMAgentData | Invalid Agent ID: "+agentid);
            return;
        }
        String sql ="select * from AM_RBMAGENTDATA where AGENTID >"+ agentID ;
        writeSimpleSQL(sql, writer,"AM_RBMAGENTDATA");
    }

    public static void syncRUMAgentData(Writer writer, String agentid) throws Exception {
        long agentID = -1;
        try {
            agentID = Long.parseLong(agentid);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("syncRUMAgentData | Invalid Agent ID: " + agentid);
            return;
        }
        String sql = "select * from AM_RUMAGENTDATA where AGENTID >" + agentID;
        writeSimpleSQL(sql, writer, "AM_RUMAGENTDATA");
    }

    public static void syncRUMAgentMETRACKData(Writer writer, String agentid) throws Exception {
        long agentID = -1;
        try {
            agentID = Long.parseLong(agentid);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("syncRUMAgentMETRACKData | Invalid Agent ID: " + agentid);
            return;
        }
        String sql = "select * from RUMAGENT_METRACKDATA where AGENTID >" + agentID;
        writeSimpleSQL(sql, writer, "RUMAGENT_METRACKDATA");
    }

    public static void syncEUMAgentMETRACKData(Writer writer, String agentid) throws Exception {
        long agentID = -1;
        try {
            agentID = Long.parseLong(agentid);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("syncEUMAgentMETRACKData | Invalid Agent ID: " + agentid);
            return;
        }
        String sql = "select * from EUMAGENT_METRACKDATA where AGENTID >" + agentID;
        writeSimpleSQL(sql, writer, "EUMAGENT_METRACKDATA");
    }

    public static void syncEUMAgentResourceData(Writer writer, String rid) {

        // A bad id is logged and skipped. Other exceptions are printed and swallowed, so this
        // method and the two below declare no checked exception.
        try {
            long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_RESOURCE_AGENT_MAPPING");

        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMAgentResourceData | Invalid relationship ID: " + rid);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void syncEUMParentChildMappingData(Writer writer, String rid) {
        try {
            long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_EUM_PARENTCHILD_MAPPING");

        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMParentChildMappingData | Invalid relationship ID: " + rid);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
     public static void syncEUMAgentDowntimeData(Writer writer, String rid) {
        try {
            long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_EUMAGENT_DOWNTIMEDATA where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_EUMAGENT_DOWNTIMEDATA");

        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMParentChildMappingData | Invalid relationship ID: " + rid);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

 public static void syncCustomFieldsResMapping(Writer writer,String maxresIdForEntity, String maxresIdForLabel, String maxresIdForList, String maxresIdForText) throws Exception {
        // All four ids are parsed first, so one bad value throws before any table is written.
        long maxresIdForEntityL = Long.parseLong(maxresIdForEntity);
        long maxresIdForLabelL = Long.parseLong(maxresIdForLabel);
        long maxresIdForListL = Long.parseLong(maxresIdForList);
        long maxresIdForTextL = Long.parseLong(maxresIdForText);
        // Only entity rows whose DATATABLE is AM_MYFIELDS_LOCATION are sent.
        String sql = "select * from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION' and RELATIONID > " +maxresIdForEntityL;
        writeSimpleSQL(sql, writer,"AM_MYFIELDS_ENTITYDATA");
        sql = "select * from AM_MYFIELDS_LABELDATA where RELATIONID > " +maxresIdForLabelL;
        writeSimpleSQL(sql, writer,"AM_MYFIELDS_LABELDATA");
        sql = "select * from AM_MYFIELDS_LISTDATA where RELATIONID > " +maxresIdForListL;
        writeSimpleSQL(sql, writer,"AM_MYFIELDS_LISTDATA");
        String dataType = MyFieldUtil.getDataTypeForTextFields();
        // Text data goes out in two passes under the same table name. ISPII rows have VALUE
        // decoded with the field data type and aliased as VALUE. The rest are sent raw as
        // TEXTVALUE. Both passes use the same max relation id.
        sql = "select AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.RESOURCEID, AM_MYFIELDS_TEXTDATA.FIELDID, "+DBQueryUtil.decodeToString("VALUE",dataType)+" as VALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true' AND AM_MYFIELDS_TEXTDATA.RELATIONID > "+ maxresIdForTextL;
        writeSQL(sql, writer, "AM_MYFIELDS_TEXTDATA");
        sql = "select AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.RESOURCEID, AM_MYFIELDS_TEXTDATA.FIELDID, AM_MYFIELDS_TEXTDATA.VALUE as TEXTVALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII != 'true' AND AM_MYFIELDS_TEXTDATA.RELATIONID > "+ maxresIdForTextL;
        writeSQL(sql, writer, "AM_MYFIELDS_TEXTDATA");
    }
 
      public static void syncVMGuestOsMapppingTable(Writer writer,String resId) throws Exception {
        String sql = "select * from AM_VM_GUESTOSMAPPING where RESID > "+AMSecurityUtil.parseLong(resId);
        writeSimpleSQL(sql,writer,"AM_VM_GUESTOSMAPPING");
    }
     public static void syncEC2InstanceOsMapppingTable(Writer writer,String resId) throws Exception {
        String sql = "select * from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID > "+AMSecurityUtil.parseLong(resId);
        writeSimpleSQL(sql, writer,"AM_Amazon_EC2InstanceOSMAPPING");
    }

  public static void synchDeletes(Writer writer) throws Exception {
        // directly delete in the admin
         FileInputStream fis = null;
        String id="";
        String act = "";
        String resId = "";
        File commands = null;
        boolean error = false;
        try{
            // Ids are kept if they fall in this manager's primary range [start, start+RANGE) or in
            // the secondary range scaled by 1000. For example, start 2000 and RANGE 1000 keep
            // 2000..2999 and 2000000..2999999. The 1000L literal makes the multiplication long
            // arithmetic.
            int masStartResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
            int idRange=  EnterpriseUtil.RANGE;
            int masEndResId=masStartResId+idRange;
            long masSecMOStartResId = masStartResId * 1000L;
            long masSecMOEndResId = masEndResId * 1000L;
            
        	// The delete file is removed in finally only when nothing failed. If parsing or
        	// writing throws, it stays on disk and is sent again on the next sync.
        	commands=new File(EnterpriseUtil.deleteDetailsFilePath);
        	if(commands.exists()){
	        	Properties prop= new Properties();
	        	fis = new FileInputStream(commands);
	        	prop.load(fis);
	        	String idToDelete;
	        	String MGidToDelete;
	        	String resIdToDelete;
                        /*
                         Only ids within this manager's resource ID ranges are synced
                        */
                HashSet<String> tempId = new HashSet<String>();
	        	if(prop.containsKey(EnterpriseUtil.deleteMonitorsKey)){
                            id=prop.getProperty(EnterpriseUtil.deleteMonitorsKey);
                            StringTokenizer tokenizeId = new StringTokenizer(id, ",");
                            while (tokenizeId.hasMoreTokens()) {
                                idToDelete = tokenizeId.nextToken();
                                // A single non-numeric token aborts the whole method before any
                                // line is written, and the file is kept.
                                long masMoIds = Long.parseLong(idToDelete);
                                if((masMoIds >= masStartResId && masMoIds < masEndResId) || (masMoIds >= masSecMOStartResId && masMoIds < masSecMOEndResId)){
                                    tempId.add(idToDelete);
                                }
                            }
                            AMLog.logSyncDebug("Monitors to be deleted in Admin : "+tempId);
	        	}
                HashSet<String> tempAct = new HashSet<String>();
	        	if(prop.containsKey(EnterpriseUtil.deleteBAKey)){
                            act=prop.getProperty(EnterpriseUtil.deleteBAKey);
                            StringTokenizer tokenizeAct = new StringTokenizer(act, ",");
                            while (tokenizeAct.hasMoreTokens()) {
                                MGidToDelete = tokenizeAct.nextToken();
                                long masMoIds = Long.parseLong(MGidToDelete);
                                if((masMoIds >= masStartResId && masMoIds < masEndResId) || (masMoIds >= masSecMOStartResId && masMoIds < masSecMOEndResId)){
                                    tempAct.add(MGidToDelete);
                                }
                            }
                            AMLog.logSyncDebug("Monitor Groups to be deleted in Admin : "+tempAct);
	        	}
                HashSet<String> resourceId = new HashSet<String>();
	        	if(prop.containsKey(EnterpriseUtil.deleteUnknowMonitorOrGroup)){
                            resId=prop.getProperty(EnterpriseUtil.deleteUnknowMonitorOrGroup);
                            StringTokenizer tokenizeAct = new StringTokenizer(resId, ",");
                            while (tokenizeAct.hasMoreTokens()) {
                                resIdToDelete = tokenizeAct.nextToken();
                                long masMoIds = Long.parseLong(resIdToDelete);
                                if((masMoIds >= masStartResId && masMoIds < masEndResId) || (masMoIds >= masSecMOStartResId && masMoIds < masSecMOEndResId)){
                                    resourceId.add(resIdToDelete);
                                }
                            }
                            AMLog.logSyncDebug("Monitor Groups to be deleted in Admin (special delete): "+resourceId);
	        	}
	        	// All three key lines are always written once the file exists, even as an empty
	        	// "key=" line when nothing matched the ranges.
	        	writer.write(EnterpriseUtil.deleteMonitorsKey + "="+String.join(",", tempId)+"\n");
	        	writer.write(EnterpriseUtil.deleteBAKey + "="+String.join(",", tempAct)+"\n");
                writer.write(EnterpriseUtil.deleteUnknowMonitorOrGroup + "="+String.join(",", resourceId)+"\n");
        	}
        }catch(Exception e){
        	error = true;
        	AMLog.logSyncErr("Exception in synching deletes",e);
        }finally {
        	try {
        		// The stream must be closed before commands.delete() below, because some platforms
        		// refuse to delete a file that is still open.
        		if(fis != null){
        			fis.close();
        		}
        	}catch(Exception ex) {
        		ex.printStackTrace();
        	}
        	// If the file never existed, delete() is still called and does nothing. If setup
        	// failed before the File was created, error is true, so commands is never dereferenced
        	// while null.
        	if(error == false) {
        		try{
    				commands.delete();
    			}catch(Exception ex) {
    				ex.printStackTrace();
    			}
        	}
        }
      }

  public static List getDistributedServers() throws Exception {
        // A masID of -1 is passed with false; the two-argument overload decides what that selects.
        return getDistributedServers(-1, false);
    }

    public static String getManagedServerNameWithPort(String resourceId) {
        String hostName = "Central Server";
        String displayName = "Central Server";
        // A non-numeric resourceId throws NumberFormatException to the caller; it is parsed
        // outside the try.
        long resId = Long.parseLong(resourceId);
        String port="";
        // Non-admin servers always get "Central Server".
        if (!EnterpriseUtil.isAdminServer()) {
            return displayName;
        }
        try {
            // if the server is not CentralServer
            if(resId >= Constants.RANGE){
                java.util.Map jobInfo = getDistributedServer(resId);
                displayName = (String) jobInfo.get("DISPLAYNAME");
            }
        } catch (Exception ex) {
            AMLog.logSyncErr("Exception while querying Manager Server Info", ex);
        }
        return displayName;
    }

    public static List getDistributedServers(int masID) throws Exception {
        return getDistributedServers(masID, false);
    }

}
