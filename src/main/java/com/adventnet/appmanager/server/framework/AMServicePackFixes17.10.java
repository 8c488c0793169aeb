package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class AMServicePackFixes17 {

    private static void updateFloatAttributeTypeForAPICustomAttributes() {
		try {
			// On a fresh install there is nothing to migrate, so only the completion key is
			// written; on upgrades the update runs once and the key stops it from running again.
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("am.web.customAttribute.float.update", "true");
			} else if(!DBUtil.hasGlobalConfigValue("am.web.customAttribute.float.update")){
				// Only attributes of the three API monitor types that have TYPE 4 and a mapper row
				// are changed to TYPE 7.
				String updateQuery = "UPDATE AM_ATTRIBUTES set TYPE=7 where ATTRIBUTEID in (SELECT AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_ATTRIBUTES where AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE IN ('RESTAPIMonitor', 'RESTAPISequence_REST API Step_ROW', 'Web_Service_Operation') and AM_ATTRIBUTES.TYPE=4)";
				AMConnectionPool.executeUpdateStmt(updateQuery);
				DBUtil.insertIntoGlobalConfig("am.web.customAttribute.float.update", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateFloatAttributeTypeForAPICustomAttributes() :: Exception occurred while updating the attribute type for API custom attributes. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		
	}

    /**
     * Inserts an AM_IBMI_ARGS entry for each IBMi server that already exists when upgrading.
     */
    public void ibmiSSLSupportMigration() {
    	// The admin server does no IBMi migration and writes no completion key.
    	if (EnterpriseUtil.isAdminServer()) {
    		return;
    	}
        if (NmsUtil.isFreshStart()) {
            try {
                DBUtil.insertIntoGlobalConfig("am.ibmi.ssl.migration.completed", "true");
            }
            catch(Exception e) {
                AMLog.debug("AMServicePackFixes17 :: ibmiSSLSupportMigration :: Exception while inserting am.ibmi.ssl.migration.completed key in am_globalconfig :: " + e.getMessage());
                e.printStackTrace();
            }
        }
    	else if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ibmi.ssl.migration.completed")) {
            // Each existing IBMi resource gets one row with 0 as its second value; DISTINCT keeps
            // a resource from being added twice by this query.
            String ibmiMigrateQuery = "INSERT INTO AM_IBMI_ARGS SELECT DISTINCT(RESOURCEID),0 FROM AM_ManagedObject WHERE TYPE='AS400/iSeries'";
            try {
                AMConnectionPool.executeUpdateStmt(ibmiMigrateQuery);
                // The key is written only after the insert succeeds, so a failed insert is retried
                // on the next start.
                DBUtil.insertIntoGlobalConfig("am.ibmi.ssl.migration.completed", "true");
            }
            catch(Exception e) {
                AMLog.debug("AMServicePackFixes17 :: ibmiSSLSupportMigration :: Exception while IBMi SSL migration :: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Updating the existing IBMi entries from attribute 711 to the server disk utilisation attribute 2870
     */
    public void insertEntriesForIBMIServerDiskUtilisationAttribute() {
        AMLog.debug("AMServicePackFixes17 :: Getting into insertEntriesForIBMIServerDiskUtilisationAttribute()");
        if (NmsUtil.isFreshStart()) {
            DBUtil.checkAndInsertGlobalConfigValue("am.ibmi.existing.disk.attribute.update", "true");
        } else if (!DBUtil.hasGlobalConfigValue("am.ibmi.existing.disk.attribute.update")) {
            List<Long> ibmiResourceIdList = getIbmiServersList();
            AMLog.debug("Already existing IBMi resourcelist => "+ ibmiResourceIdList);
            List<String> updateQueriesList = new ArrayList<>();
            // With no IBMi servers nothing runs and the completion key is not written, so this
            // check repeats on every later start until an IBMi server exists.
            if (ibmiResourceIdList.size() > 0) {
                String resIds = ibmiResourceIdList.toString();
                // List.toString gives "[1, 2, 3]"; stripping the brackets and the space after each
                // comma yields "1,2,3" for the IN clauses below.
                resIds = resIds.substring(1, resIds.length() - 1).replaceAll(", ", ",");
                try {
                    // This is an insert rather than an update, so running it twice for the same
                    // resources would add duplicate AM_RCAMAPPER rows; the global config key is
                    // what keeps it to one run.
                    String amRcaMapperInsertQuery = "insert into AM_RCAMAPPER select RESOURCEID,2702,RESOURCEID,2870 from AM_ManagedObject where RESOURCEID in (" + resIds + ")";
                    String amAttributeThresholdMapperUpdateQuery = "update AM_ATTRIBUTETHRESHOLDMAPPER set ATTRIBUTE=2870 where ID in (" + resIds + ") and ATTRIBUTE=711";
                    String amConsecutivePollsDataUpdateQuery = "update AM_CONSECUTIVE_POLLSDATA set ATTRIBUTEID=2870 where RESOURCEID in (" + resIds + ") and ATTRIBUTEID=711";
                    String amAnomalyResourceAttributeMapperUpdateQuery = "update AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER set ATTRIBUTEID=2870 where RESOURCEID in (" + resIds + ") and ATTRIBUTEID=711";
                    String amAnomalyThresholdMapperUpdateQuery = "update AM_ANOMALYTHRESHOLDMAPPER set ATTRIBUTEID=2870 where ID in (" + resIds + ") and ATTRIBUTEID=711";
                    String amAttributeActionMapperUpdateQuery = "update AM_ATTRIBUTEACTIONMAPPER set ATTRIBUTE=2870 where ID in (" + resIds + ") and ATTRIBUTE=711";
                    String amAttributeActionStatusUpdateQuery = "update AM_ATTRIBUTEACTIONSTATUS set ATTRIBUTEID=2870 where RESOURCEID in (" + resIds + ") and ATTRIBUTEID=711";
                    // These four tables are updated only when this is not the admin server; the
                    // remaining three below are updated on every server type.
                    if (!EnterpriseUtil.isAdminServer()) {
                        updateQueriesList.add(amRcaMapperInsertQuery);
                        updateQueriesList.add(amConsecutivePollsDataUpdateQuery);
                        updateQueriesList.add(amAnomalyThresholdMapperUpdateQuery);
                        updateQueriesList.add(amAttributeActionStatusUpdateQuery);
                    }
                    updateQueriesList.add(amAttributeThresholdMapperUpdateQuery);
                    updateQueriesList.add(amAnomalyResourceAttributeMapperUpdateQuery);
                    updateQueriesList.add(amAttributeActionMapperUpdateQuery);
                    for (Long i : ibmiResourceIdList) {
                        // Event and Alert rows are rewritten per resource because ENTITY embeds
                        // the resource id, e.g. resource 10000005 becomes ENTITY '10000005_2870'
                        // with CATEGORY '2870'.
                        String newEntity = i + "_2870";
                        String eventUpdateQuery = "UPDATE Event SET CATEGORY='2870', ENTITY='" + newEntity + "' WHERE SOURCE=" + i + " AND CATEGORY='711'";
                        String alertUpdateQuery = "UPDATE Alert SET CATEGORY='2870', ENTITY='" + newEntity + "' WHERE SOURCE=" + i + " AND CATEGORY='711'";
                        updateQueriesList.add(eventUpdateQuery);
                        updateQueriesList.add(alertUpdateQuery);
                    }
                    // All queries run as one batch and the completion key is written only after it
                    // succeeds, so a failed batch leaves the key absent and the whole migration is
                    // retried on the next start.
                    AMBatchStmtExecutor.executeBatch(updateQueriesList);
                    DBUtil.insertIntoGlobalConfig("am.ibmi.existing.disk.attribute.update", "true");
                } catch (Exception e) {
                	AMLog.debug("AMServicePackFixes17 :: insertEntriesForIBMIServerDiskUtilisationAttribute() :: Exception occured while updating entries for existing IBMi monitors");
                }
            }
        }
    }

    /**
     * Get the IBMi-server resource_id list
     * @return the resource ids of the IBMi servers
     */
    private List<Long> getIbmiServersList () {
        List<Long> monitorList = new ArrayList<>();
        PreparedStatement ibmiServerAddedQueryStmt = null;
        ResultSet ibmiServerAddedQueryRs = null;
        try {
            String ibmiServerAddedQuery = "select RESOURCEID from AM_ManagedObject where TYPE='AS400/iSeries'";
            ibmiServerAddedQueryStmt = AMConnectionPool.getPreparedStatement(ibmiServerAddedQuery);
            ibmiServerAddedQueryRs = ibmiServerAddedQueryStmt.executeQuery();
            while (ibmiServerAddedQueryRs.next()) {
                monitorList.add(ibmiServerAddedQueryRs.getLong("resourceid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSetandPrepStmt(ibmiServerAddedQueryRs, ibmiServerAddedQueryStmt);
        }
        return monitorList;
    }
    
    private void restrictRCEinExecuteProgram() {
    	try {
    		// The value is set only once: fresh installs get "false" and upgraded installs get
    		// "true", and an existing value is never changed here.
    		if (!DBUtil.hasGlobalConfigValue("allowSharedDriveAccess")) {
    			if (NmsUtil.isFreshStart()) {
    				DBUtil.insertIntoGlobalConfig("allowSharedDriveAccess", "false");
    			} else {
    				DBUtil.insertIntoGlobalConfig("allowSharedDriveAccess", "true");
    			}
    		}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: restrictRCEinExecuteProgram() :: Exception occurred while inserting globalconfig key for Execute program action. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
    }
    
    private void insertUnifiedMoServerSyncKey() {
    	try {
    		// The key is added only on plugin installs and only when it is missing, so a value
    		// already set is kept.
    		if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.unifiedmo.sync.server")) {
    			DBUtil.insertIntoGlobalConfig("am.unifiedmo.sync.server", "false");
    		}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertUnifiedMoServerSyncKey :: Exception : "+e.getMessage());
			e.printStackTrace();
		}
    }
    
	/*
	 * Inserting the User scope mapping for the Site24x7 server.
     */
	private static void insertUserScopeForSite24x7() {
		try {
			// Both role scope rows are inserted before the marker key, so if an insert fails the
			// key is not set and the inserts are tried again on the next start.
			if(!DBUtil.hasGlobalConfigValue("am.user.scope.site24x7.framework")) {
				
				DBUtil.insertIntoGlobalConfig("am.site24x7.user.token.view.enabled","false");
				//User Scope for site24x7 server
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('Site24x7Admin', 'AppManager.MonitorGroups.READ')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('Site24x7Admin', 'AppManager.Monitors.READ')");
				
				DBUtil.insertIntoGlobalConfig("am.user.scope.site24x7.framework", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertUserScopeForSite24x7() :: Exception occurred while inserting user scope mapping for Site24x7 Service. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	  /**
     * Add column DISCOVERY to AM_TEMPLATE_PROCESS_DEFINITION for process template
     */
    private void addProcessTemplateDiscoveryColumn() {

        // The column is added once; the key is set only after addColumn succeeds.
        if (DBUtil.hasGlobalConfigValue("am.process.template.discovery.changes")) {
            return;
        }

        ResultSet rs = null;
        try {
            DBUtil.addColumn("AM_TEMPLATE_PROCESS_DEFINITION", "DISCOVERY", "INTEGER",null, "DEFAULT 0 NOT NULL", true);
            DBUtil.insertIntoGlobalConfig("am.process.template.discovery.changes", "true");
            AMLog.debug("AMServicePackFixes17 :: addProcessTemplateDiscoveryColumn() :: Column creation successful");
        }
        catch(Exception e1) {
            AMLog.debug("AMServicePackFixes17 :: addProcessTemplateDiscoveryColumn() :: Column creation failed in AM_TEMPLATE_PROCESS_DEFINITION ::  MSG: " + e1.getMessage());
            e1.printStackTrace();
            return;
        }
        finally {
            // rs is never assigned, so this closes a null result set.
            AMConnectionPool.closeResultSet(rs);
        }

    }
    
    /**
	 * This will unescape the XML characters in the custom field data.
	 */
	private void handleCustomFieldEncodeIssue() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("am.customfields.dataencode.handled", "true");
				return;
			}
			if (!DBUtil.getGlobalConfigValueasBoolean("am.customfields.dataencode.handled")) {
				// Each unescape step catches its own exceptions, so the completion key below is
				// written even if one of them fails part way.
				unescapeXMLCharactersInCFMetaData();
				unescapeXMLCharactersInCFTemplateData();
				unescapeXMLCharactersInCFTextData();
				if(EnterpriseUtil.isManagedServer())
				{
					// On a managed server a delete for the text data in the range strictly between
					// the start and end resource ids is queued to a file rather than run here.
					int startID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
					int endID = EnterpriseUtil.getDistributedEndResourceId();
					String deleteQuery = "DELETE FROM AM_MYFIELDS_TEXTDATA WHERE AM_MYFIELDS_TEXTDATA.RELATIONID > " + startID + " AND AM_MYFIELDS_TEXTDATA.RELATIONID < " + endID;
					EnterpriseUtil.addUpdateQueryToFile(deleteQuery);
				}
				DBUtil.insertIntoGlobalConfig("am.customfields.dataencode.handled", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * This will Unescape the meta data in AM_MYFIELDS_METADATA table.
	 */
	private static void unescapeXMLCharactersInCFMetaData() {
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean execute = false;
		try {
			// The fields with these ids are left out and keep their stored text.
			String query = "SELECT FIELDID, DISPLAYNAME, DESCRIPTION FROM AM_MYFIELDS_METADATA WHERE FIELDID NOT IN (221,222,223,224,225,226,227)";
			rs = AMConnectionPool.executeQueryStmt(query);
			
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_METADATA SET DISPLAYNAME = ?, DESCRIPTION = ? WHERE FIELDID = ?");

			int i = 0;
			//Unescaping each row and executing the updates in batches of 1000
			while(rs.next()) {
				execute = true;
				String displayname = rs.getString(2);
				// A row that fails to unescape is still written back, holding the value as read.
				try{
					displayname = unescapeXMLCharacters(displayname);
				}catch (Exception e) {
					e.printStackTrace();
				}
					
				String description = rs.getString(3);
				try{
					description = unescapeXMLCharacters(description);
				}catch (Exception e) {
					e.printStackTrace();
				}	

				ps.setString(1, displayname);
				ps.setString(2, description);
				ps.setLong(3, rs.getLong(1));
				ps.addBatch();
				i++;
				// i is incremented before this test, so it is never 0 here; the batch is flushed
				// after every 1000 rows, e.g. after rows 1000 and 2000 of 2500, and the last 500
				// rows go through the flush after the loop.
				if(i != 0 && i%1000 == 0) {
					int result[] = AMConnectionPool.executeBatch(ps);
					AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : UPDATE AM_MYFIELDS_METADATA : No. of rows affected :" + result);
					ps.clearBatch();
					// Cleared so the final flush runs only when rows were added after the last
					// full batch; with exactly 2000 rows no empty batch is sent.
					execute = false;
				}
			}
			
			if(execute) {
				int result[] = AMConnectionPool.executeBatch(ps);
				AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : UPDATE AM_MYFIELDS_METADATA : No. of rows affected :" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : Unknown Exception has occurred while unescaping MetaData : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	
	/**
	 * This will Unescape the TEXT data field alone.
	 */
	private static void unescapeXMLCharactersInCFTextData() {

		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		boolean execute = false;
		try {
			String datatype = MyFieldUtil.getDataTypeForTextFields();
			int startID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			String query1 = "";
			String query2 = "";
			AMLog.debug("AMServicePack : Start Resource ID of a server is : " +startID);
			//PII values are stored encoded, so they are decoded on read and encoded again on write
			if(EnterpriseUtil.isAdminServer()) {
				// PII values are read through the decode expression and written back through the
				// encode expression in ps1, so they stay encoded under Constants.ENCODEKEY.
				query1 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, "+DBQueryUtil.decodeToString("AM_MYFIELDS_TEXTDATA.VALUE",datatype)+" FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true' AND AM_MYFIELDS_TEXTDATA.RELATIONID < "+startID;
				query2 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.VALUE FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'false' AND AM_MYFIELDS_TEXTDATA.RELATIONID < "+startID;
			}
			else {
				query1 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, "+DBQueryUtil.decodeToString("AM_MYFIELDS_TEXTDATA.VALUE",datatype)+" FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true'";
				query2 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.VALUE FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'false'";
			}
			// Both statements are prepared before either query is read, so a failure here skips
			// all text data.
			ps1 = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_TEXTDATA SET VALUE = "+DBQueryUtil.encode("?", Constants.ENCODEKEY, null, false, datatype)+" WHERE RELATIONID = ?");
			ps2 = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_TEXTDATA SET VALUE = ? WHERE RELATIONID = ?");
			

			rs1 = AMConnectionPool.executeQueryStmt(query1);
			int i = 0;
			//Unescaping each PII row and executing the updates in batches of 1000
			while(rs1.next()) {
				execute = true;
				String value = rs1.getString(2);
				// Unlike the metadata step, a failure here ends the whole method, and rows already
				// sent in full batches stay updated.
				value = unescapeXMLCharacters(value);
				DBQueryUtil.setNString(ps1,1,value);
				ps1.setLong(2, rs1.getLong(1));
				ps1.addBatch();
				i++;
				if(i != 0 && i%1000 == 0) {
					int result[] = ps1.executeBatch();
					ps1.clearBatch();
					execute = false;
					AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :" + result);
				}
			}
			
			if(execute) {
				int result[] = ps1.executeBatch();
				execute = false;
				AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :" + result);
			}
			
			// Non-PII rows are read and written as plain values through ps2; i is reset so
			// batching restarts at 1000 for this pass.
			rs2 = AMConnectionPool.executeQueryStmt(query2);
			i = 0;
			//Unescaping each non-PII row and executing the updates in batches of 1000
			while(rs2.next()) {
				execute = true;
				String value = rs2.getString(2);
				value = unescapeXMLCharacters(value);
				DBQueryUtil.setNString(ps2,1,value);
				ps2.setLong(2, rs2.getLong(1));
				ps2.addBatch();
				i++;
				if(i != 0 && i%1000 == 0) {
					int result[] = ps2.executeBatch();
					ps2.clearBatch();
					execute = false;
					AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :" + result);
				}
			}
			
			if(execute) {
				int result[] = ps2.executeBatch();
				execute = false;
				AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :" + result);
			}
			
			AMLog.debug("AMServicePackFixes17 :: unescapeXMLCharactersInCFTextData : Query execute successfully");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
		}

	}



}
