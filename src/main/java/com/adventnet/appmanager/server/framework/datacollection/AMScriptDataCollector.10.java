package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.applog.datacollection.ApplogQueryUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AttributesDependencyUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObject;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

public class AMScriptDataCollector implements AMMonitorInf{
	protected int healthid = 2201;
	protected String del = "false";
	private String scriptrow = "none";
	protected ArrayList<Long> disabledRows = new ArrayList<Long>();
	protected Properties oldmos_resid    = new Properties();
	protected Properties oldmos_displayname    = new Properties();

	/** This function creates a new MO for every Row and returns the RESOURCEID of the created MO.
	 * It checks that does a particular MO already exists, if yes returns that resourceid.
	 * oldmos should be maintained for getting rid of those MO which are no more being used.
	 * 
	 * @param mocontainer - the Row values separated by '_'
	 * @param tablename - name of the Table being monitored 
	 * */
	public Long getRowResid(String mocontainer, String tablename, int scriptid, Collection attributeValues, int tablehealthid, int tableid, Properties oldmos, String monType, String displayname, String updatedPrimaryKeyValue){
		Long rowResourceId = -1l;
		ResultSet rs = null;
		ResultSet rs1= null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		String resnameWithUnderscore = ""; 
		boolean datastoreVMWare=false;//check for VMWare->datastore monitor
		Object isPipeLineMOpresent = null; 
		String qmLargeQuery = "";
		boolean isRowIdExists = true;
		String tempId = "";
		try{
			// Escaped pipe symbols in a QueryMonitor row are restored for the resource name
			if(monType.equals("QueryMonitor")) {
				if(mocontainer.indexOf("$!##pIpESymbol##$") != -1){
					String temp = mocontainer;
					mocontainer = mocontainer.replace("$!##pIpESymbol##$","|");
					temp = temp.replace("$!##pIpESymbol##$","_");//Mo Creation esacepe format
					resnameWithUnderscore =  tablename+"_"+temp+"_"+scriptid;	//Handled Pipe with underscore and concat scriptid with mocontainer
					//Its is for previous version check - If pipe line is already monitored.
					ps = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID FROM AM_MANAGEDOBJECT WHERE RESOURCENAME = ?");
					// A pipe-escaped row may have been stored under the literal "|" name. If that
					// MO exists, it is kept as is and not renamed to the underscore form.
					ps.setString(1, tablename+"_"+mocontainer+"_"+scriptid);
					isPipeLineMOpresent = DBUtil.getSingleDataFromDB(ps);
				}
			}
			// Queries longer than 1960 characters are looked up by their stored row id and truncated for the MO name
			if("QueryMonitor".equals(monType) && mocontainer.length() > 1960) {
				// Queries longer than 1960 characters cannot be matched by resource name, because
				// the name is built from the truncated text, so the full query is matched in
				// AM_QUERY_EXETIME_MAPPER instead.
				ps = AMConnectionPool.getConnection().prepareStatement("SELECT ROWID FROM AM_QUERY_EXETIME_MAPPER WHERE QUERY=? AND RESOURCEID="+scriptid);
				ps.setString(1, mocontainer);
				rs = ps.executeQuery();
				if(rs.next()) {
					tempId = String.valueOf(rs.getInt("ROWID"));
				} else {
					isRowIdExists = false;
				}
				qmLargeQuery =mocontainer;
				// The first 1960 characters become the name part. For example, a 2500-character
				// query gives the name tablename_<first 1960 chars>_scriptid, while qmLargeQuery
				// keeps all 2500.
				mocontainer =mocontainer.substring(0, 1960);
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			// For Oracle monitors, the text after the first underscore of the updated key replaces
			// the row value. With "db1_TS_USERS" the name part becomes "TS_USERS". A key whose
			// only underscore is the last character is ignored.
			if(updatedPrimaryKeyValue !=null && !"".equals(updatedPrimaryKeyValue.trim()) && ("ORACLE-DB-server".equals(monType) || "OraclePDB".equals(monType))) {
		        int underscoreIdx = updatedPrimaryKeyValue.indexOf('_');

		        if (underscoreIdx != -1 && underscoreIdx < (updatedPrimaryKeyValue.length() - 1)) {
		            mocontainer = updatedPrimaryKeyValue.substring(underscoreIdx + 1).trim();
		        }
		    }
			String mo_name = tablename+"_"+mocontainer+"_"+scriptid;
			if("VMWare ESX/ESXi".equalsIgnoreCase(monType) && "DataStore Details".equalsIgnoreCase(tablename)) {
				// A VMware datastore row is named by its value alone, with no table name or script
				// id, so the same datastore keeps one name.
				mo_name = mocontainer;
				datastoreVMWare = true;
			}
			boolean isConfMonitor = ConfMonitorConfiguration.getInstance().isConfMonitor(monType);
			boolean toProceed = false;
			if(("QueryMonitor").equals(monType) && isPipeLineMOpresent == null && !("").equals(resnameWithUnderscore)) {
				// For a long query with a stored row id, the row id is reused only if a resource
				// with that id still exists; otherwise the underscore-escaped name is looked up. A
				// null or empty result falls through to creating a new MO.
				tempId = (qmLargeQuery.length() > 1960 && isRowIdExists ) ? ("-1".equals(tempId) ? null : (DBUtil.getResourceNameFromId(tempId) !=null ? tempId : null)) : DBUtil.getResourceIdForResourceName(resnameWithUnderscore);
				if(tempId == null || "".equals(tempId)) {
					toProceed = false;
				}else {
					rowResourceId = Long.parseLong(tempId);
					toProceed = true;
				}
				
			}
			else if(("QueryMonitor").equals(monType) && qmLargeQuery.length() > 1960 && isRowIdExists) {
				
				tempId = "-1".equals(tempId) ? null : (DBUtil.getResourceNameFromId(tempId) != null ? tempId : null);
				if(tempId == null || "".equals(tempId)) {
					toProceed = false;
				}else {
					rowResourceId = Long.parseLong(tempId);
					toProceed = true;
				}
			}else if (oldmos != null && oldmos.containsKey(mo_name)) {
				// previously monitored now needs to monitored
				rowResourceId = Long.parseLong(oldmos_resid.getProperty(mo_name));
				toProceed = true;
			} else {
				String query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCENAME=?";	//No I18N
			    if (ConfMonitorConfiguration.getInstance().isSecondaryMOTable(monType, tablename)) {
					query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_Secondary_ManagedObject WHERE RESOURCENAME=?";
				}
			     ps1 = AMConnectionPool.getConnection().prepareStatement(query);
			     ps1.setString(1, mo_name);
			     rs1 = AMConnectionPool.executeQuery(ps1);
			    if(rs1.next()) {
			    	rowResourceId = rs1.getLong("RESOURCEID");
					displayname =rs1.getString("DISPLAYNAME");
					toProceed = true;
			    }
			}
			
			if(toProceed) {
				// Renames an existing MO when its primary key value has changed. The display name
				// is overwritten only when it is empty, so a name the user set is kept.
				if(updatedPrimaryKeyValue!= null && !"".equals(updatedPrimaryKeyValue.trim()) && isConfMonitor) {
					PreparedStatement psQuery = null;
					try {
						String updatedMOValue  = tablename+"_"+updatedPrimaryKeyValue+"_"+scriptid;
						int count = 1;
						String updateQueryForDisplayName = "UPDATE AM_ManagedObject SET RESOURCENAME=? WHERE RESOURCEID=?";
						if(displayname != null && !displayname.isEmpty()) {
							psQuery =  AMConnectionPool.getPreparedStatement(updateQueryForDisplayName);
							psQuery.setString(count++, updatedMOValue);
						} else {
							updateQueryForDisplayName = "UPDATE AM_ManagedObject SET RESOURCENAME=?, DISPLAYNAME= ? WHERE RESOURCEID=?";
							psQuery =  AMConnectionPool.getPreparedStatement(updateQueryForDisplayName);
							psQuery.setString(count++, updatedMOValue);
							psQuery.setString(count++, updatedPrimaryKeyValue);
						}
						psQuery.setLong(count, rowResourceId);
						psQuery.executeUpdate();
						AMLog.debug("AMScriptDataCollector : Updated resourcename for tabular MO with resourceid : "+rowResourceId+" from Old MO = "+mo_name+" to Updated MO = "+updatedMOValue+" and Monitor Type : "+monType);

					} catch (Exception ex) {
						AMLog.debug("AMScriptDataCollector : getRowResid() : Exception occur in updating the MO value by UpdatedPrimary key of the Tabular MO with resourceid : "+rowResourceId+" of Monitor Type : "+monType);
						ex.printStackTrace();
					}
					finally {
						AMConnectionPool.closePreparedStatement(psQuery);
					}
				}
				if(monType.equals("QueryMonitor")) {
					displayname = DBUtil.getDisplaynameforResourceID(String.valueOf(rowResourceId));
					// The display name is rewritten when the row text differs from it, or when the
					// MO was found only under the underscore-escaped name. It is cut to 100
					// characters.
					if(!mocontainer.equals(displayname) || ( !("").equals(resnameWithUnderscore) && isPipeLineMOpresent == null)) {
						String newMoName = mocontainer.length()>100?mocontainer.substring(0,100):mocontainer;
						updateMOname(mo_name, rowResourceId, newMoName);
					}
					// Only the escaped-pipe name is dropped from the pending-removal set, and only
					// while it still maps to "ABSENT", so a row already marked "PRESENT" stays
					// marked.
					oldmos.remove(resnameWithUnderscore,"ABSENT");
				}
				if (disabledRows.contains(rowResourceId))
					{
					if(oldmos != null) {
						oldmos.setProperty(mo_name, "PRESENT" );

					}
					// -2 tells the caller the row exists but is disabled; it is still marked
					// "PRESENT" above, so it is not treated as gone and removed.
					return -2l;
					}
				// Rows are marked present only in these modes. In other cases oldmos is left
				// untouched for this row.
				if(del.equals("true") || "unmanage".equals(scriptrow) || "delete".equals(scriptrow) ||  monType.equals("QueryMonitor") || monType.equals("ApplogQueryMonitor") || isConfMonitor) {
					if(oldmos != null) {
						oldmos.setProperty(mo_name, "PRESENT" );
					}
				}

				if (isConfMonitor && displayname != null) {
					String moDisplayName = oldmos_displayname.getProperty(mo_name);
					// For a row found under the underscore-escaped name, the stored display name
					// is compared with itself. It is updated only if unescaping the pipe changes
					// it.
					if(("QueryMonitor").equals(monType) && isPipeLineMOpresent == null && !("").equals(resnameWithUnderscore)) {
						moDisplayName = displayname;
					}
					try {
						if(monType.equals("QueryMonitor")) {
							displayname = displayname.replace("$!##pIpESymbol##$","|");
						}
						if (moDisplayName != null && !moDisplayName.equals(displayname)) {
							AMSecondaryManagedObjectDao.updateManagedObjectDisplayName(rowResourceId, displayname);
							AMLog.debug("AMScriptDataCollector : Updated display name for tabular MO with resourceid : "+rowResourceId+" Monitor Type : " +monType);
						}
					} catch (Exception ex) {
						AMLog.debug("AMScriptDataCollector : getRowRsid() : Exception occur in updating displayName of the Tabular MO with resourceid : "+rowResourceId+" of Monitor Type : "+monType);
						ex.printStackTrace();
					}
				}
			// The datastore is mapped under the ESX script only once, and the RCA mapping is added
			// only when the global flag is on.
			if(datastoreVMWare && !DBUtil.isParentChildMapped(Long.valueOf(scriptid), rowResourceId)) {
				DBUtil.insertParentChildMapper(Long.valueOf(scriptid), rowResourceId);//VMWare-DataStore-parentid-childMo
				if(DBUtil.getGlobalConfigValueasBoolean("am.vmware.esx.datastore.rca.mapping")) {
					VMMonitorDBUtil.insertDatastoreToEsxRCAMapping(scriptid, rowResourceId); //DS to ESX rca mapping
				}
			}
				if(("QueryMonitor").equals(monType) || ("ApplogQueryMonitor").equals(monType)){
					PreparedStatement pStmt = null;
					ResultSet result = null;					
					Statement toinsert = null;
					try {
						Iterator attributeItr = attributeValues.iterator();
						toinsert = AMConnectionPool.getConnection().createStatement();
						int count = -1;
						// Each attribute's RCA rows are added only when no AM_RCAMAPPER entry for
						// this attribute and row exists yet, so repeated polls do not add
						// duplicates. The health attribute itself gets no self-mapping.
						pStmt = AMConnectionPool.getPreparedStatement("select count(1) from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID = ? AND CHILDRESOURCEID = ?");
						while(attributeItr.hasNext()) {
							count = -1;
							String attributeStr = (String) attributeItr.next();
							// Attribute values must be numeric strings; a non-numeric value ends
							// the batch through the catch, and nothing is inserted.
							pStmt.setInt(1, Integer.valueOf(attributeStr));
							pStmt.setLong(2, rowResourceId);						
						    result = AMConnectionPool.executeQuery(pStmt);					   		
					   		if(result.next()) {
					   			count = result.getInt(1);					 		
					   		}
					   		if(count == 0){
					   			if(!(String.valueOf(tablehealthid)).equals(attributeStr)) {
									String rcamapperentry = "insert into AM_RCAMAPPER values ("+rowResourceId+","+tablehealthid+","+rowResourceId+","+Integer.valueOf(attributeStr)+")";
									toinsert.addBatch(rcamapperentry);
								}
							
								String rcarulesmapper  =  "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowResourceId+","+Integer.valueOf(attributeStr)+",1)";
								toinsert.addBatch(rcarulesmapper);
					   		}	
							AMConnectionPool.closeResultSet(result);
							result = null;
						}
						if(!toinsert.equals(null)) {
							toinsert.executeBatch();
							toinsert.clearBatch();
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					finally {
						AMConnectionPool.closePreparedStatement(pStmt);
						if(toinsert != null) {
							toinsert.close();
						}
						try {
							if(result!=null && !result.isClosed()) {
								AMConnectionPool.closeResultSet(result);
							}
						}
						catch(SQLException sqle){
							AMLog.debug("AMScriptDataCollector : getRowResid() : Exception while closing AM_RCAMAPPER ResultSet",sqle);
						}						
					}
				}
				else {
					// For other monitor types an existing row returns early and skips the
					// threshold and template steps at the end.
					return rowResourceId;
				}
			}
			else {
				// Execution Time rows of a query monitor are never created here; -1 means no MO.
				if(monType.equals("QueryMonitor") && ("Execution Time").equals(tablename)) {
					return -1l;
				}
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				

				String rowresourcetype = "SCRIPT_" + tablename + "_ROW";	//No I18N

				monType = monType .trim();
				tablename = tablename.trim();
				// This null check runs after trim(), which would already have failed on a null
				// monType.
				if(monType != null && monType.equals("QueryMonitor")) {
					rowresourcetype = "QueryMonitor_" + tablename + "_ROW";                 //No I18n
				} else                                                //No I18n
				if(monType != null && monType.equals("Script Monitor")) {
					rowresourcetype = "SCRIPT_" + tablename + "_ROW";        //No I18n
				}
				else {
					rowresourcetype = monType + "_" + tablename + "_ROW";        //No I18n
				} 				
				//Secondary MOs for conf monitors are stored in the secondary MO table.
				if (ConfMonitorConfiguration.getInstance().isSecondaryMOTable(monType, tablename)) {
					AMSecondaryManagedObject secondaryManagedObject = new AMSecondaryManagedObject();
					secondaryManagedObject.setResourceName(mo_name);
					secondaryManagedObject.setDisplayName(displayname != null ? displayname : mocontainer);
					secondaryManagedObject.setType(rowresourcetype);
					AMSecondaryManagedObjectDao.createSecondaryMO(secondaryManagedObject);
					rowResourceId = secondaryManagedObject.getResourceId();
					AppManagerUtil.logSecondaryMOaddition(secondaryManagedObject, monType);
				} else {
					AMManagedObject ammo = new AMManagedObject();
					ammo.setType(rowresourcetype);
					// The display name is cut to 100 characters. The resource name keeps the full
					// value.
					if( mocontainer.length() > 100) {
					  mocontainer = mocontainer.substring(0,100);
					}
					ammo.setDISPLAYNAME(displayname != null ? displayname : mocontainer);	
					ammo.setRESOURCENAME(mo_name);
					ammo.setDESCRIPTION("Script Table  Monitoring: for " + mo_name);
					dao.create(ammo);
					rowResourceId = (long)ammo.getRESOURCEID();

					// Scalar query result rows of ApplogQueryMonitor get their scalar MO mapping here
					if ("ApplogQueryMonitor".equals(monType) && "Scalar Query Results".equals(tablename)) {
						try {
							ApplogQueryUtil.handleScalarMoCreation(scriptid, mocontainer, rowResourceId);
						} catch (Exception e) {
							AMLog.debug("AMScriptDataCollector :: Error in ApplogQueryMonitor scalar MO mapper insertion: " + e.getMessage());
						}
					}
				}
				if(monType != null && (monType.equals("QueryMonitor") || monType.equals("Script Monitor"))) {
					rowEntry(scriptid,tableid,rowResourceId);										
				}				
			Statement toinsert= null;
			try
			{				
				//Handling Created MOs based on templates
				toinsert = AMConnectionPool.getConnection().createStatement();
				String parentTableName = null;
				try {
					parentTableName = ConfMonitorConfiguration.getInstance().getParentTable(monType, tablename);
				} catch (Exception e) {
					// Non-CONF monitors have no parent table configured; log compactly without a stack trace.
					AMLog.debug("AMScriptDataCollector::getRowResid NEW_MO_PATH getParentTable exception (expected for non-CONF monitors): " + e.getMessage() + " monType=" + monType + " tablename=" + tablename);
				}
				String parentResid = "";
				if (parentTableName != null && !"".equals(parentTableName.trim())) {
					String delimiter = ConfMonitorConfiguration.getInstance().getPrimaryColumnDelimiter(monType, tablename);
					// A child row's parent name is the part of the row value before the delimiter.
					// If the delimiter is missing, substring throws and the rest of the batch is
					// skipped.
					String resourceName = parentTableName + "_" + mocontainer.substring(0, mocontainer.indexOf(delimiter)) + "_" + scriptid;
					if(ConfMonitorConfiguration.getInstance().isSecondaryMOTable(monType, parentTableName)) {
						AMSecondaryManagedObject parentMO = AMSecondaryManagedObjectDao.getSecondaryMOForResourceName(resourceName);
						parentResid = parentMO != null && parentMO.getResourceId() > 0 ? String.valueOf(parentMO.getResourceId()) : null;
					} else {
						parentResid = DBUtil.getResourceIdForResourceName(resourceName);
					}					
					AMLog.info("AMScriptDataCollector ::: Parent resourceid : " + parentResid + " Childresouurceid : " + rowResourceId);
					if(parentResid != null) {
						DBUtil.insertParentChildMapper(Long.valueOf(parentResid), rowResourceId);
					}
				} else {
					// Without a parent table, the row MO is a direct child of the script monitor.
					DBUtil.insertParentChildMapper(Long.valueOf(scriptid), rowResourceId);
				}
				if (FaultUtil.isRCAEnabled()) {				
					Iterator attributeItr = attributeValues.iterator();
					while(attributeItr.hasNext()) {
						String attributeStr = (String) attributeItr.next();
						if(!(String.valueOf(tablehealthid)).equals(attributeStr)) {
							String rcamapperentry = "insert into AM_RCAMAPPER values ("+rowResourceId+","+tablehealthid+","+rowResourceId+","+Integer.parseInt(attributeStr)+")";
							toinsert.addBatch(rcamapperentry);
						}
						String rcarulesmapper  =  "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowResourceId+","+Integer.parseInt(attributeStr)+",1)";
					
						toinsert.addBatch(rcarulesmapper);
					}
				}
				try {
					if(datastoreVMWare) {
						long datacenterID = DBUtil.getParentIdForChildMo(Long.valueOf(scriptid));
						if(datacenterID != -1) {
							DBUtil.insertParentChildMapper(datacenterID, rowResourceId);
							// The datacenter's health attribute id 18 is mapped to the datastore
							// row's health, but only when the script has a parent datacenter.
							String rca2 = "insert into AM_RCAMAPPER values("+datacenterID+",18,"+rowResourceId+","+tablehealthid+")";
							toinsert.addBatch(rca2);
						}
						
						if(DBUtil.getGlobalConfigValueasBoolean("am.vmware.esx.datastore.rca.mapping")) {
							VMMonitorDBUtil.insertDatastoreToEsxRCAMapping(scriptid, rowResourceId); //DS to ESX rca mapping
						}
					}
					else {
						String rca2 = "insert into AM_RCAMAPPER values("+scriptid+","+healthid+","+rowResourceId+","+tablehealthid+")";	//No I18N
						if("REST API Step".equals(tablename)) {
							int healthidofScripts = 68511;
							rca2 = "insert into AM_RCAMAPPER values("+scriptid+","+healthidofScripts+","+rowResourceId+","+tablehealthid+")";	//No I18N
						} else if("ORACLE-DB-server".equals(monType) && DBServersCommonUtil.commonComponentsListRACInstance.contains(tablename)) {
							// RAC-common child tables are escalated to the RAC parent. The
							// instance-level mapping is kept as well only when the global flag
							// allows it.
							String oracleRACResID = DBUtil.getParentID(scriptid, "ORACLE-RAC");//No I18N
							if(!("").equalsIgnoreCase(oracleRACResID)) {
								boolean allowAllRACNodestoEscalateAlarmForCommonChildMOs = DBUtil.getGlobalConfigValueasBoolean("allowAllRACNodestoEscalateAlarmForCommonChildMOs"); //No I18N
								if(allowAllRACNodestoEscalateAlarmForCommonChildMOs) {
									toinsert.addBatch(rca2);
								}
								rca2 = "insert into AM_RCAMAPPER values("+Long.parseLong(oracleRACResID)+",75561,"+rowResourceId+","+tablehealthid+")";	//Oracle-server healthid for RAC Instances
							}
						}
						
						// Rows of a child table are mapped under their parent table row
						if(parentTableName != null && !("").equals(parentTableName.trim())) {
							String parentTableHealthId = AMAttributesCache.getHealthId(monType+"_"+parentTableName+"_ROW");//No I18N
							if(parentTableHealthId != null) {
								AMLog.debug("AMScriptdatacollector :: getRowResid: parentTableHealthID : "+parentTableHealthId);
								// This replaces any earlier rca2, so child-table rows map to the
								// parent row's health instead of the script's. It needs
								// parentResid to be numeric; if it is null, parseInt fails and the
								// mapping is skipped.
								rca2 = "insert into AM_RCAMAPPER values("+Integer.parseInt(parentResid)+","+Integer.parseInt(parentTableHealthId)+","+rowResourceId+","+tablehealthid+")";	//No I18N
							} else {
								AMLog.debug("AMScriptdatacollector :: getRowResid: parentTableHealthID is null for resource : "+monType+"_"+parentTableName+"_ROW");
							}
						}
						// The parent-to-row RCA mapping is added only when the template relates the two attributes.
						if (healthid > 0 && tablehealthid > 0) {
							boolean isRelated = AttributesDependencyUtil.isAttributesRelatedInTemplate(
							    scriptid, healthid, tablehealthid);
							if (isRelated) {
								toinsert.addBatch(rca2);
							} else {
								AMLog.debug("AMScriptDataCollector::getRowResid NEW_MO_PATH SKIPPED parent-to-child RCA - no template relationship configured");
							}
						} else {
							AMLog.debug("AMScriptDataCollector::getRowResid NEW_MO_PATH SKIPPED parent-to-child RCA - invalid healthid or tablehealthid");
						}
						if ( monType != null && monType.equals("QueryMonitor") && qmLargeQuery.length() > 0) {
							PreparedStatement pstmt = null;
							ResultSet rslt = null;
							int tabId = -1;
							try {
								// The placeholder mapper row with ROWID=-1 is linked to the new
								// MO. On later polls the long query then resolves to this resource
								// id.
								pstmt = AMConnectionPool.getPreparedStatement("SELECT TABLEID FROM AM_QUERY_EXETIME_MAPPER WHERE RESOURCEID = "+scriptid+" AND QUERY=? AND ROWID=-1");
								pstmt.setString(1, qmLargeQuery);
								rslt = pstmt.executeQuery();
								if(rslt.next()) {
									tabId = rslt.getInt("TABLEID");
								}
								AMConnectionPool.closeResultSetandPrepStmt(rslt, pstmt);
								pstmt = AMConnectionPool.getPreparedStatement("update AM_QUERY_EXETIME_MAPPER set ROWID=? where QUERY=? AND TABLEID=?");
								pstmt.setLong(1, rowResourceId);
								pstmt.setString(2, qmLargeQuery);
								pstmt.setInt(3, tabId);
								pstmt.executeUpdate();
								AMConnectionPool.closePreparedStatement(pstmt);								
							}
							catch(Exception e) {
								e.printStackTrace();								
							}
							finally {
								AMConnectionPool.closeResultSetandPrepStmt(rslt, pstmt);
							}
						}
					}

				}
				catch(Exception exc) {
					exc.printStackTrace();
				}



				// The batch runs even if RCA building threw above, so the parent-child and
				// attribute rows already added are still written.
				toinsert.executeBatch();
				if(datastoreVMWare) {
					VMMonitorDBUtil.insertDatastoreResourceMapper(mo_name ,scriptid,"VMWare ESX/ESXi" ,System.currentTimeMillis());
				}
			}
			catch (Exception  exc) {
				exc.printStackTrace();
			}finally{
				if(toinsert != null){
					toinsert.close();
				}
			}
			// New rows inherit the parent's predefined thresholds and templates. An audit entry is
			// written only if the parent has been polled before.
			if(rowResourceId!=-1) {
				Long parentIDforChildMO = DBUtil.getParentIdForChildMo(rowResourceId);
				if(parentIDforChildMO != -1) {
					AMPredefinedThresholdConfiguration.updateThreshold(rowResourceId, parentIDforChildMO);
					AttributesDependencyUtil.applyAvailableTemplateForResource(-1L,rowResourceId,DBUtil.getResourceType(String.valueOf(parentIDforChildMO)), true);
					String query = "Select LAST_POLLED from AM_MONITOR_ERRORS where RESOURCEID = "+parentIDforChildMO;
					String lastPolledTime = DBQueryUtil.getStringResponseForQuery(query);
					if(lastPolledTime != null) {
						ThresholdAssociationUtil.auditForNewRowTemplateAssociationOrDeletion(rowResourceId, parentIDforChildMO, true);
					}
				}
			}
			}
		}catch(Exception exc) {
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
		}
		return rowResourceId;
	}


}
