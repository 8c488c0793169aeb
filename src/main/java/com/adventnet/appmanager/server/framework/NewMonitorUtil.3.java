package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ReportUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class NewMonitorUtil {

   public static synchronized boolean insertTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend, Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable, boolean isMigrationNeeded, String parentTableName){

		   ArrayList sattributes = (ArrayList)tableAttributes.get(0);				// get the String Attributes
		   ArrayList nattributes = (ArrayList)tableAttributes.get(1);				// get the Numeric Attributes
		   ArrayList pattributes = (ArrayList)tableAttributes.get(2);				// get the Primary Columns
		   ArrayList<String> qList = new ArrayList<String>();
		   ArrayList sattributes_ids = null;
		   ArrayList nattributes_ids = null;
           tablename = tablename.trim();
           monType = monType.trim();
           if(tableAttributes.size()>4)
           {
           	sattributes_ids = (ArrayList)tableAttributes.get(3);
           	nattributes_ids = (ArrayList)tableAttributes.get(4);
           }
           Properties attIdVsArchivalTableName = ConfMonitorConfiguration.getInstance().getAttributeIdVsArchivalTableName(monType+"#"+tablename);
           Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(monType);
           ArrayList al_tableList = getExistingArchivalTableList(monType+"#"+tablename);
           int archivalTableCount = (al_tableList != null && !al_tableList.isEmpty() ? al_tableList.size()+1 : 1);
           ArrayList nattDisplay = null;
           ArrayList sattDisplay = null;
           ArrayList nattUnits = null;
           ArrayList sattUnits = null;
           ArrayList nshortNames = null;
           ArrayList sshortNames = null;
           ArrayList configids = ConfMonitorConfiguration.getInstance().getConfigidsList(monType);
           if(tableAttributes.size()>6){
        	   nattDisplay = (ArrayList)tableAttributes.get(5);
               sattDisplay = (ArrayList)tableAttributes.get(6);
               nattUnits = (ArrayList)tableAttributes.get(7);
               sattUnits = (ArrayList)tableAttributes.get(8);
               nshortNames = (ArrayList)tableAttributes.get(9);
               sshortNames = (ArrayList)tableAttributes.get(10);
           }
           ArrayList<String> existingTableAttrList = new ArrayList<String>();
           if(isMigrationNeeded){
        	   existingTableAttrList = DBUtil.getRowsForSingleColumn("Select CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+Long.parseLong(t_hthId));
           }
           String primary_column="";
           if((sattributes.size()==0) && (nattributes.size()==0))		//Since Both the String and Numeric Attributes Size is 0
           {
           	AMLog.debug("Either Primary Attributes or the combination of the String and Numeric Attributes size is 0 ->Insertion");
				return false;
           }

           for(int i=0;i<pattributes.size();i++)
           {
           	primary_column+=pattributes.get(i);
           	if(i!=(pattributes.size()-1))
           		primary_column+="#";
           }
           int att_type = 3;
           AMConnectionPool.getInstance();
           String type = "Script Monitor";
           boolean isSame = true;
           if(toappend!=null && !toappend.equals(""))
        	   try{
        		   if(toappend.startsWith("_")){
        			   int toappend_id = Integer.parseInt(toappend.substring(1));
        			   if(toappend_id!=resourceid){
        				   isSame = false;
        			   }
        		   }
        	   }catch(Exception exc){
        		   exc.printStackTrace();
        	   }
           
           ArrayList<String> toinsert = null;
           ArrayList<String> depList = null;
           PreparedStatement ps = null;
           try{
        	   toinsert = new ArrayList<String>();
        	   depList = new ArrayList<String>();
				String key = monType;
				key = getKeyValue(monType,tablename);
				String error_message = "";
				int tableid = getNextTableId("AM_SCRIPT_TABLES","TABLEID");
				if(tableid==-1)					//Table ID retrival failed. So do not enter the table.Return from here
				{
					return false;
				}

				String createNewMO = ConfMonitorConfiguration.getInstance().createNewMOForRows(monType, tablename) ? "YES" : "NO";
				String table_insert = "insert into AM_SCRIPT_TABLES(SCRIPTID,TABLENAME,TABLEID,PRIMARY_COLUMN,COL_DELIMITER,ERROR,CREATEMO_FOR_ROWS,PARENT_TABLENAME) values(?,?,?,?,?,?,?,?)";
				ps=AMConnectionPool.getPreparedStatement(table_insert);
				
				ps.setInt(1,resourceid);
				ps.setString(2,tablename);
				ps.setInt(3,tableid);
				ps.setString(4,primary_column);
				ps.setString(5,delimiter);
				ps.setString(6,error_message);
				ps.setString(7,createNewMO);
				ps.setString(8, parentTableName);
				ps.executeUpdate();
				//Preparing the queries for entry into the AM_ATTRIBUTES and AM_CAM_DC_ATTRIBUTES tables
				String am_attributes_entry="";
				String am_cam_attributes_entry="";
				int displaytype = 0;
				String expression = "";
				int graphtype = 0;

				int temp_attid=getAttributeId();			//get a new attribute id reference
				long idToUpdateCache = temp_attid;
				int availabilityid = temp_attid;
				if(t_availId!=null){
					availabilityid = Integer.parseInt(t_availId);
				}
				temp_attid++;
				int healthid = temp_attid;
				if(t_hthId!=null){
					healthid = Integer.parseInt(t_hthId);
				}
				int attributeLevel = 2;
				if(healthid==mon_healthid){
					attributeLevel =1 ;
				}else if(parentTableName!=null && !"".equals(parentTableName)){
					attributeLevel = 3;			//for child table availability and health
				}
				String rowresourcetype = "SCRIPT_ROW";
				if(monType!=null && monType.equals("QueryMonitor")){
					rowresourcetype = "QueryMonitor_"+tablename+"_ROW";
				}else if(monType!=null && monType.equals("Script Monitor")){
					rowresourcetype = "SCRIPT_"+tablename+"_ROW";
				}else{
					rowresourcetype = (attributeLevel==2 || attributeLevel == 3 ? monType+"_"+tablename+"_ROW" : monType);
				}
				Constants.addNewTypeinSet(rowresourcetype);
				String table_avail = "Custom_Row_Availability";
				table_avail = "Availability";
				boolean createTable = true;
				if(ConfMonitorConfiguration.getInstance().isConfMonitor(monType)){
					if("NO".equals(createNewMO)){
						createTable = false;
					}
				}
				String arch_tname = "AM_"+resourceid+"_MinMaxAvgData";
				if(archivalTable!=null){
					arch_tname = archivalTable;
				}
				if(archivalTable!=null && archivalTable.equals("usebaseidandtableid")){
					arch_tname = "AM_"+resourceid+"_"+tableid+"_MinMaxAvgData";
				}
				arch_tname = AMSecurityUtil.matchTableNamePattern(arch_tname);
				if(arch_tname==null){
					arch_tname = "AM_"+resourceid+"_MinMaxAvgData";
				}
				int cleanUpId = getNextTableId("AM_DataCleanupInfo","ID");
				if(monType!=null && !monType.equals("QueryMonitor") && !monType.equals("Script Monitor") && !monType.equals("ApplogQueryMonitor") && createTable){

					String archivalMappingQry = "insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values('"+key+"','"+arch_tname+"')";
					toinsert.add(archivalMappingQry);

					String archival_table = "create table "+arch_tname+"(ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
					String archival_table_cl_dur1 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId+++",'"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
					String archival_table_cl_dur2 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId+++",'"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
					if(!isMigrationNeeded || (isMigrationNeeded && !DBUtil.isTableExists(arch_tname))){
						toinsert.add(archival_table);
					}
					toinsert.add(archival_table_cl_dur1);
					toinsert.add(archival_table_cl_dur2);
				}
				temp_attid++;
				boolean isConfMonitor = false;
				int period = 1;
				Properties amProps = (Properties)getClass(monType);
				if(amProps!=null && (amProps.getProperty("amcreated")).equals("YES") && 
						((!monType.equals("QueryMonitor") && !monType.equals("ApplogQueryMonitor")))){
					isConfMonitor = true;
					if(ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monType)){
						period = 2;
					}
				}
				if(attributeLevel==2 || attributeLevel == 3){
					int parentTableHealthID = -1;
					if(isConfMonitor && createNewMO.equals("YES") && attributeLevel == 3){
						String parentTable = ConfMonitorConfiguration.getInstance().getParentTable(monType, tablename);
						if(!"".equals(parentTable)){
							parentTableHealthID =  Integer.parseInt(AMAttributesCache.getHealthId(monType+"_"+parentTable+"_ROW"));
						}
					}
					ArrayList availAndHealthInsertQueries = getInsertQueriesForHealthAndAvailability(availabilityid, healthid, rowresourcetype, resourceid, tableid, mon_healthid,isMigrationNeeded,parentTableHealthID);
					qList.addAll(availAndHealthInsertQueries);
				}
				ArrayList al=getResourceIds(monType);
				for(int i=0;i<sattributes.size();i++)
				{
					String attributename=(String)sattributes.get(i);
					String displayName =attributename;
					if(sattDisplay!=null){
						displayName = (String)sattDisplay.get(i);
					}
					String unit = null;
					String shortName = null;
					if(sattUnits!=null){
						unit = (String)sattUnits.get(i);
					}
					if(unit==null || unit.trim().equals("-")){
						unit = "";
					}
					if(sshortNames!=null){
						shortName = (String)sshortNames.get(i);
						if(shortName!=null && shortName.equals("")){
							shortName = attributename;
						}
					}
					if(sattributes_ids!=null){
						temp_attid = Integer.parseInt((String)sattributes_ids.get(i));
					}
					att_name_id_mapper.setProperty(attributename, temp_attid+"");
					String residCol = "ROWID";
					String attidCol = "ATTRIBUTEID";
					String valCol = "VALUE";
					if(isConfMonitor){
						residCol = "RESOURCEID";
						if(configids!=null && configids.contains(""+temp_attid)){
							att_type = 5;
							valCol = "CONFVALUE";
						}else{
							attidCol = "-1";
							valCol = attributename;
							att_type = 3;
						}
					}

					String enableThreshold = "0";
					if(ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(temp_attid+"")){
						enableThreshold = "1";
					}
					String dataTable = "";
					if(att_type ==5){
						dataTable = "AM_CONFIGURATION_INFO";
					}else{
						dataTable = "AM_CAM_COLUMNAR_DATA"+toappend;
						if(isConfMonitor){
							if(attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")){
								dataTable = attWithNoUnlimitedDataVsDTable.getProperty(temp_attid+"");
							}else{
								dataTable = ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tablename, period);
							}
						}
					}

					am_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values("+temp_attid+",'"+escapeSqlLiteral(rowresourcetype)+"','"+escapeSqlLiteral(attributename)+"',"+att_type+",'"+escapeSqlLiteral(displayName)+"','"+escapeSqlLiteral(unit)+"')";
					String am_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) " +
							"VALUES ("+temp_attid+",'"+escapeSqlLiteral(dataTable)+"','"+escapeSqlLiteral(residCol)+"','"+escapeSqlLiteral(attidCol)+"','"+escapeSqlLiteral(valCol)+"','COLLECTIONTIME','"+attributeLevel+"','','"+escapeSqlLiteral(shortName)+"','','"+enableThreshold+"')";

					am_cam_attributes_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+temp_attid+",'"+escapeSqlLiteral(attributename)+"','"+escapeSqlLiteral(displayName)+"',"+att_type+","+tableid+","+displaytype+",'"+expression+"',"+graphtype+")";
					String att_tab_entry = "insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";

					String am_attributes_arch_entry = null;
					if(isConfMonitor){
						if(attWithNoUnlimitedDataVsDTable == null || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+""))){
							am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) " +
									"VALUES ("+temp_attid+",'"+ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tablename)+"',"+period+")";
							qList.add(am_attributes_arch_entry);
						}
					}

					if(isMigrationNeeded && existingTableAttrList.contains(String.valueOf(temp_attid))){
						am_attributes_entry = "update AM_ATTRIBUTES set RESOURCETYPE='"+escapeSqlLiteral(rowresourcetype)+"', ATTRIBUTE='"+escapeSqlLiteral(attributename)+"', TYPE="+att_type+", DISPLAYNAME='"+escapeSqlLiteral(displayName)+"', UNITS='"+escapeSqlLiteral(unit)+"'  where ATTRIBUTEID="+temp_attid;
						String[] extDetails = DBUtil.getAttributeExtDetails(temp_attid+"");
						if(extDetails!=null && extDetails.length > 0){
							am_attributes_ext_entry = "update AM_ATTRIBUTES_EXT set ARCHIVEDDATA_TABLENAME='"+escapeSqlLiteral(arch_tname)+"',DATATABLE='"+escapeSqlLiteral(dataTable)+"',RESID_COL='"+escapeSqlLiteral(residCol)+"',ATTID_COL='"+escapeSqlLiteral(attidCol)+"',VALUE_COL='"+escapeSqlLiteral(valCol)+"',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='"+attributeLevel+"',EXPRESSION='',ATTRIBUTE_SHORTNAME='"+escapeSqlLiteral(shortName)+"',CONDITIONS='',ENABLE_THRESHOLD='"+enableThreshold+"' where ATTRIBUTEID="+temp_attid;
						}
					}

					qList.add(am_attributes_entry);
					qList.add(am_cam_attributes_entry);
					qList.add(am_attributes_ext_entry);
					qList.add(att_tab_entry);
					if(!isMigrationNeeded || (isMigrationNeeded && !existingTableAttrList.contains(String.valueOf(temp_attid)))){
						String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
						depList.add(qry);
					}
					if(isConfMonitor){
						if(createNewMO.equals("NO")){
							for(int j=0; j<al.size() ; j++){
								String rcamapperentry_att = "insert into AM_RCAMAPPER values ("+al.get(j)+","+healthid+","+al.get(j)+","+temp_attid+")";
								qList.add(rcamapperentry_att);
							}
						}
					}
					temp_attid++;
				}		//end of for(inserting string attributes)
				//inserting the Numeric Attributes
				if(nattributes.size()!=0) //if the numeric attributes size is not 0
				{
					att_type = 0;
					for(int i=0 ; i < nattributes.size(); i++)
					{
						String attributename=(String)nattributes.get(i);
						String displayName = attributename;
						if(nattDisplay!=null){
							displayName = (String)nattDisplay.get(i);
						}
						String unit = null;
						String shortName = null;
						if(nattUnits!=null){
							unit = (String)nattUnits.get(i);
						}
						if(unit==null || unit.trim().equals("-")){
							unit = "";
						}
						if(nshortNames!= null){
							shortName = (String)nshortNames.get(i);
							if(shortName!=null && shortName.equals("")){
								shortName = attributename;
							}
						}
						if(nattributes_ids!=null)
						{
							temp_attid = Integer.parseInt((String)nattributes_ids.get(i));
							HashMap dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(monType);
							ArrayList tabularrawattlist = null;
							if(dataMap!=null && dataMap.containsKey("TABULARRAWATTRIBUTELIST")){
				   				tabularrawattlist = (ArrayList) dataMap.get("TABULARRAWATTRIBUTELIST");
				   			}
							if(tabularrawattlist != null && tabularrawattlist.contains(""+temp_attid)){
								att_type = 8;
							}else{
								att_type = 0;
							}
						}
						att_name_id_mapper.setProperty(attributename, temp_attid+"");
						String dataTable = "AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend;
						String resid = "RESID";
						String attId = "ATTRIBUTEID";
						String value = "VALUE";
						if(isConfMonitor){
							if(attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")){
								dataTable = attWithNoUnlimitedDataVsDTable.getProperty(temp_attid+"");
							}else{
								dataTable = ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tablename, period);
							}
							resid = "RESOURCEID";
							attId = "-1";
							value = attributename;
						}
						if(configids!=null && configids.contains(""+temp_attid)){
							att_type = 6;
							resid = "RESOURCEID";
							attId = "ATTRIBUTEID";
							value = "CONFVALUE";
							dataTable="AM_CONFIGURATION_INFO";
						}
						String temp_ArchivalTable = arch_tname;

						String enableThreshold = "0";
						if(ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(temp_attid+"")){
							enableThreshold = "1";
						}

						if(attIdVsArchivalTableName != null && !attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid)).trim().equals("")){
							if(!arch_tname.equals(attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid)))){
								temp_ArchivalTable = attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid));
								if(!al_tableList.contains(temp_ArchivalTable)){
									cleanUpId = getArchivalTableEntries(monType+"#"+tablename+"#"+archivalTableCount++,temp_ArchivalTable,qList,cleanUpId);
									al_tableList.add(temp_ArchivalTable);
								}
							}
						}

						am_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values("+temp_attid+",'"+escapeSqlLiteral(rowresourcetype)+"','"+escapeSqlLiteral(attributename)+"',"+att_type+",'"+escapeSqlLiteral(displayName)+"','"+escapeSqlLiteral(unit)+"')";
						am_cam_attributes_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+temp_attid+",'"+escapeSqlLiteral(attributename)+"','"+escapeSqlLiteral(displayName)+"',"+att_type+","+tableid+","+displaytype+",'"+expression+"',"+graphtype+")";
						String am_attributes_ext_entry ="INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) " +
								"VALUES ("+temp_attid+",'"+escapeSqlLiteral(dataTable)+"','"+escapeSqlLiteral(resid)+"','"+escapeSqlLiteral(attId)+"','"+escapeSqlLiteral(value)+"','COLLECTIONTIME','"+attributeLevel+"','','"+escapeSqlLiteral(temp_ArchivalTable)+"','"+escapeSqlLiteral(attributename)+"','','"+enableThreshold+"')";

						String am_attributes_arch_entry = null;
						String att_tab_entry = "insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";
						if(isMigrationNeeded && existingTableAttrList.contains(String.valueOf(temp_attid))){
							am_attributes_entry = "update AM_ATTRIBUTES set RESOURCETYPE='"+escapeSqlLiteral(rowresourcetype)+"', ATTRIBUTE='"+escapeSqlLiteral(attributename)+"', TYPE="+att_type+", DISPLAYNAME='"+escapeSqlLiteral(displayName)+"', UNITS='"+escapeSqlLiteral(unit)+"'  where ATTRIBUTEID="+temp_attid;
							String[] extDetails = DBUtil.getAttributeExtDetails(temp_attid+"");
							if(extDetails!=null && extDetails.length > 0){
								am_attributes_ext_entry = "update AM_ATTRIBUTES_EXT set ARCHIVEDDATA_TABLENAME='"+escapeSqlLiteral(temp_ArchivalTable)+"',DATATABLE='"+escapeSqlLiteral(dataTable)+"',RESID_COL='"+escapeSqlLiteral(resid)+"',ATTID_COL='"+escapeSqlLiteral(attId)+"',VALUE_COL='"+escapeSqlLiteral(value)+"',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='"+attributeLevel+"',EXPRESSION='',ATTRIBUTE_SHORTNAME='"+escapeSqlLiteral(attributename)+"',CONDITIONS='',ENABLE_THRESHOLD='"+enableThreshold+"' where ATTRIBUTEID="+temp_attid;
							}
						}
						qList.add(am_attributes_entry);
						qList.add(am_cam_attributes_entry);
						qList.add(am_attributes_ext_entry);
						if(isConfMonitor){
							if(attWithNoUnlimitedDataVsDTable == null || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+""))){
								am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) " +
										"VALUES ("+temp_attid+",'"+ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tablename)+"',"+period+")";
								qList.add(am_attributes_arch_entry);
							}
						}

						
						qList.add(att_tab_entry);
						if(!isMigrationNeeded || (isMigrationNeeded && !existingTableAttrList.contains(String.valueOf(temp_attid)))){
							String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
							depList.add(qry);
						}
						if(isConfMonitor){
							if(createNewMO.equals("NO")){
								for(int j=0; j < al.size() ; j++){
									String rcamapperentry_att="insert into AM_RCAMAPPER values ("+al.get(j)+","+healthid+","+al.get(j)+","+temp_attid+")";
									qList.add(rcamapperentry_att);
								}
							}
						}

						temp_attid++;
					}		//end of for
				}		//end of if block(if the numeric attributes size is not 0)
			
				AMBatchStmtExecutor.executeBatch(toinsert);
				AMBatchStmtExecutor.executeBatch(qList);
				AMBatchStmtExecutor.executeBatch(depList);
				if(!ConfMonitorConfiguration.getInstance().isConfMonitor(type)){
					AttributesGlobalCache.updateAttributesDetailsinCache(idToUpdateCache, true);
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
				return true;
			}
			finally{
				AMConnectionPool.closePreparedStatement(ps);
			}
			return true;
   }

   	public static int getNextTableId(String tablename, String columnName)				//get a new Table ID
	{
		int tableid=-1;
		ResultSet rs = null;
		try
		{
		String qry="select max("+columnName+")+1 as tableid from "+tablename;
		rs = AMConnectionPool.executeQueryStmt(qry);		//get the Maximum Tableid and add 1 to it to get new tableid
		if(rs.next())
		{
			String val=rs.getString(1);
			if(val!=null && !(val.equals("NULL"))){
				tableid = Integer.parseInt(val);
			}
			else{
				tableid = 1;
			}

		}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			return tableid;
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return tableid;
	}		// end of function
	public static int getCleanUpId()				//get a new cleanup ID
	{
		int tableid=-1;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try
		{
		String qry="select max(ID)+1 as tableid from AM_DataCleanupInfo";
		rs = AMConnectionPool.executeQueryStmt(qry);		//get the Maximum ID and add 1 to it to get new ID
		if(rs.next())
		{
			String val=rs.getString(1);
			if(val!=null && !(val.equals("NULL")))
				tableid = Integer.parseInt(val);
			else
				tableid = 1;

		}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}

		return tableid;
	}		// end of function
	private static String escapeSqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	 public static synchronized boolean insertQMTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend, Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable){
		 return insertQMTableAttributes(tableAttributes, tablename, resourceid, delimiter, mon_healthid, toappend, att_name_id_mapper, t_availId, t_hthId, monType, archivalTable,-1);
	 }
}
