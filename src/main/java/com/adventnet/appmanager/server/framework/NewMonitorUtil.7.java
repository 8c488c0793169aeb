package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class NewMonitorUtil {

    public static int updateOrInsertAttributes(int resourceid, ArrayList num_str, String type, String toappend, Properties att_name_id_mapper, String amcreated, ArrayList idList, ArrayList num_id_list, ArrayList str_id_list, String archivalTable, boolean isUpdate, boolean isMigration) {
        int temp_attid = getAttributeId();
        long idToUpdateCache = temp_attid;
        boolean insertResourcesAgain = false;

        if (type != null && !type.equals("Script Monitor")) {
            insertResourcesAgain = true;
        }

        int healthid = Integer.parseInt((String) idList.get(1));
        ArrayList stringattributes = (ArrayList) num_str.get(0);
        ArrayList numericattributes = (ArrayList) num_str.get(1);
        ArrayList stringattributes_disp = new ArrayList();
        ArrayList configattributes = new ArrayList();
        ArrayList numericattributes_disp = new ArrayList();
        ArrayList numericattributes_units = new ArrayList();
        Properties attIdVsArchivalTableName = ConfMonitorConfiguration.getInstance().getAttributeIdVsArchivalTableName(type);
        Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(type);
        int cleanUpId = getNextTableId("AM_DataCleanupInfo", "ID");
        ArrayList archivalTablesList = getExistingArchivalTableList(type);
        int archivalTableCount = (archivalTablesList != null && !archivalTablesList.isEmpty())?(archivalTablesList.size() + 1):1;

        ArrayList numericattributes_shortname = new ArrayList();
        ArrayList stringattributes_shortname = new ArrayList();

        if (num_str.size() == 8) {
            stringattributes_disp = (ArrayList) num_str.get(2);
            numericattributes_disp = (ArrayList) num_str.get(3);
            numericattributes_units = (ArrayList) num_str.get(4);
            configattributes = (ArrayList) num_str.get(5);
            stringattributes_shortname = (ArrayList) num_str.get(6);
            numericattributes_shortname = (ArrayList) num_str.get(7);
        } else {
            stringattributes_disp = (ArrayList) num_str.get(0);
            numericattributes_disp = (ArrayList) num_str.get(1);
            for (int i = 0; i < numericattributes_disp.size(); i++) {
                numericattributes_units.add("");
            }
            stringattributes_shortname = stringattributes_disp;
            numericattributes_shortname = numericattributes_disp;
        }

        int period = 1;
        if (ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(type)) {
            period = 2;
            //For daily monitors period = 2
        }

        try {
            ArrayList toinsertList = new ArrayList();
            int att_type = 3;
            if (type == null) {
                type = "Script Monitor";
            }
            for (int i = 0; i < stringattributes.size(); i++) {
                try {
                    att_type = 3;
                    String attributename = (String) stringattributes.get(i);
                    if ("".equals(attributename.trim())) {
                        continue;
                    }
                    String displayname = (String) stringattributes_disp.get(i);
                    String shortname = (String) stringattributes_shortname.get(i);
                    if (shortname.equals("")) {
                        shortname = attributename;
                    }

                    if (str_id_list != null) {
                        temp_attid = Integer.parseInt((String) str_id_list.get(i));
                    }
                    if (configattributes != null && configattributes.contains("" + temp_attid)) {
                        att_type = 5;
                    }

                    String dataTable = null;
                    String residCol = "RESOURCEID";
                    String attidCol = "ATTRIBUTEID";
                    String validCol = "VALUE";

                    boolean isConfMonitor = false;
                    if (amcreated.equals("YES") && !type.equals("QueryMonitor")) {
                        isConfMonitor = true;
                    }

                    if (!isConfMonitor) {
                        dataTable = "AM_Script_String_Data" + toappend;
                    } else if (isConfMonitor && att_type != 5) {
                        if (attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey("" + temp_attid)) {
                            dataTable = attWithNoUnlimitedDataVsDTable.getProperty("" + temp_attid);
                        } else {
                            dataTable = ConfMonitorUtil.getInstance().getCurrentScalarTableName(type, period);
                        }
                        residCol = "RESOURCEID";
                        attidCol = "-1";
                        validCol = attributename;
                    } else {
                        residCol = "RESOURCEID";
                        attidCol = "ATTRIBUTEID";
                        validCol = "CONFVALUE";
                        dataTable = "AM_CONFIGURATION_INFO";
                    }

                    String enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) ? "1" : "0";
                    att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));
                    String am_attribtues_entry = "INSERT INTO AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(" + temp_attid + ",'" + type + "','" + attributename + "'," + att_type + ",'" + displayname + "')";
                    String attributesdependency = "INSERT INTO AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + temp_attid + ")";
                    String resource_attribute_mapper = "INSERT INTO AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                    String am_att_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES (" + temp_attid + ",'" + dataTable + "','" + residCol + "','" + attidCol + "','" + validCol + "','COLLECTIONTIME','1','','" + shortname + "','','" + enableThreshold + "')";

                    if(isMigration ||!isUpdate){
                        resource_attribute_mapper = "INSERT INTO AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                        toinsertList.add(resource_attribute_mapper);
                    }
                    if (isUpdate || isMigration) {
                        am_attribtues_entry = "UPDATE AM_ATTRIBUTES SET RESOURCETYPE='" + type + "',ATTRIBUTE='" + attributename + "',TYPE=" + att_type + ",DISPLAYNAME='" + displayname + "' WHERE ATTRIBUTEID=" + temp_attid;
                        attributesdependency = "UPDATE AM_ATTRIBUTESDEPENDENCY SET PARENTID=" + healthid + " WHERE CHILDID=" + temp_attid;
                        am_att_ext_entry = "UPDATE AM_ATTRIBUTES_EXT SET ARCHIVEDDATA_TABLENAME='" + archivalTable + "',DATATABLE='" + dataTable + "',RESID_COL='" + residCol + "',ATTID_COL='" + attidCol + "',VALUE_COL='" + validCol + "',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL=1,EXPRESSION='',ATTRIBUTE_SHORTNAME='" + shortname + "',CONDITIONS='',ENABLE_THRESHOLD='" + enableThreshold + "' WHERE ATTRIBUTEID=" + temp_attid;
                    }
                    toinsertList.add(am_attribtues_entry);
                    toinsertList.add(attributesdependency);
                    toinsertList.add(am_att_ext_entry);

                    if (amcreated.equals("YES") && !type.equals("QueryMonitor")) {
                        if (attWithNoUnlimitedDataVsDTable == null || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey("" + temp_attid))) {
                            String am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES (" + temp_attid + ",'" + ConfMonitorUtil.getInstance().getScalarTablePrefix(type) + "'," + period + ")";
                            if (isUpdate) {
                                am_attributes_arch_entry = "UPDATE AM_ATTRIBUTES_ARCHIVAL SET ARCHIVETABLE_PREFIX='" + ConfMonitorUtil.getInstance().getScalarTablePrefix(type) + "',PERIODICITY=" + period + " WHERE ATTRIBUTEID=" + temp_attid;
                            }
                            toinsertList.add(am_attributes_arch_entry);
                        }
                    }

                    resource_attribute_mapper = "replace into AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";

                    AMLog.audit("NewMonitorUtil :: InsertAttributes : admindbserver in NewMonitorUtil--------->" + DBQueryUtil.getAdminDBType());
                    if (EnterpriseUtil.isManagedServer() && !DBQueryUtil.isAdminMysql()) {
                        resource_attribute_mapper = "delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID=" + resourceid + " and ATTRIBUTEID=" + temp_attid;
                        EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);
                        resource_attribute_mapper = "insert into AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                    }
                    EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);

                    //insert rca mapper entry 
                    if (FaultUtil.isRCAEnabled() && !isUpdate) {
                        String rcamapperentry_att = "insert into AM_RCAMAPPER values (" + resourceid + "," + healthid + "," + resourceid + "," + temp_attid + ")";
                        toinsertList.add(rcamapperentry_att);
                    }

                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.debug("insertAttributes" + exc.getMessage());
                }
                if (str_id_list == null) {
                    temp_attid++;
                }
            }
            att_type = 0;
            String dataTable = "";
            String arch_table = "AM" + toappend + "_MinMaxAvgData";
            if (archivalTable != null) {
                arch_table = archivalTable;
            }

            int groupcount = 0;
            if (amcreated.equals("NO")) {
                groupcount = getExistingGroupID(resourceid);
            }

            for (int i = 0; i < numericattributes.size(); i++) {
                try {
                    String attributename = (String) numericattributes.get(i);
                    if ("".equals(attributename.trim())) {
                        continue;
                    }
                    String displayname = (String) numericattributes_disp.get(i);
                    String shortName = (String) numericattributes_shortname.get(i);
                    if (shortName.equals("")) {
                        shortName = attributename;
                    }

                    String unit = (String) numericattributes_units.get(i);
                    if (unit == null || unit.trim().equals("-")) {
                        unit = "";
                    }

                    if (num_id_list != null) {
                        temp_attid = Integer.parseInt((String) num_id_list.get(i));
                        HashMap dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(type);
                        ArrayList scalarrawattlist = null;
                        if (dataMap != null && dataMap.containsKey("SCALARRAWATTRIBUTELIST")) {
                            scalarrawattlist = (ArrayList) dataMap.get("SCALARRAWATTRIBUTELIST");
                        }
                        if (scalarrawattlist != null && scalarrawattlist.contains("" + temp_attid)) {
                            att_type = 8;
                        } else {
                            att_type = 0;
                        }

                        if (configattributes != null && configattributes.contains("" + temp_attid)) {
                            att_type = 6;
                        }
                    }

                    dataTable = (att_type != 6) ? ((amcreated.equals("YES") && !type.equals("QueryMonitor")) 
                            ? (((attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey("" + temp_attid))) 
                                ? attWithNoUnlimitedDataVsDTable.getProperty("" + temp_attid) 
                                : ConfMonitorUtil.getInstance().getCurrentScalarTableName(type, period)) 
                            : "AM_Script_Numeric_Data" + toappend) : 
                            ("AM_CONFIGURATION_INFO");

                    att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));

                    String am_attribtues_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values(" + temp_attid + ",'" + type + "','" + attributename + "'," + att_type + ",'" + displayname + "','" + unit + "')";
                    String resource_attribute_mapper = "insert into AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                    String attributesdependency = "insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + temp_attid + ")";
                    String am_att_ext_entry = null;

                    String enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) ? "1" : "0";

                    String am_attributes_arch_entry = null;
                    String attdidCol = "-1";

                    String temp_ArchivalTable = arch_table;
                    if (amcreated != null && amcreated.equals("YES") && !type.equals("QueryMonitor")) {
                        if (att_type == 6) {
                            attdidCol = "ATTRIBUTEID";
                            attributename = "CONFVALUE";
                        }
                        try {
                            if (attIdVsArchivalTableName != null && !attIdVsArchivalTableName.getProperty("" + temp_attid).trim().equals("") && !(arch_table.equals(attIdVsArchivalTableName.getProperty("" + temp_attid)))) {
                                temp_ArchivalTable = attIdVsArchivalTableName.getProperty("" + temp_attid);
                                if (!archivalTablesList.contains(temp_ArchivalTable)) {
                                    cleanUpId = getArchivalTableEntries(type + "#" + (archivalTableCount++), temp_ArchivalTable, toinsertList, cleanUpId);
                                    archivalTablesList.add(temp_ArchivalTable);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        am_att_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES (" + temp_attid + ",'" + dataTable + "','RESOURCEID','" + attdidCol + "','" + attributename + "','COLLECTIONTIME','1','','" + temp_ArchivalTable + "','" + shortName + "','','" + enableThreshold + "')";
                        if (attWithNoUnlimitedDataVsDTable == null || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey("" + temp_attid))) {
                            am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES (" + temp_attid + ",'" + ConfMonitorUtil.getInstance().getScalarTablePrefix(type) + "'," + period + ")";
                            if (isUpdate) {
                                am_attributes_arch_entry = "UPDATE AM_ATTRIBUTES_ARCHIVAL SET ARCHIVETABLE_PREFIX='" + ConfMonitorUtil.getInstance().getScalarTablePrefix(type) + "',PERIODICITY=" + period + " WHERE ATTRIBUTEID=" + temp_attid;
                            }
                            toinsertList.add(am_attributes_arch_entry);
                        }
                    } else {
                        am_att_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES (" + temp_attid + ",'" + dataTable + "','RESOURCEID','ATTRIBUTEID','VALUE','COLLECTIONTIME','1','','" + arch_table + "','" + attributename + "','','" + enableThreshold + "')";
                    }

                    if(isMigration ||!isUpdate){
                        resource_attribute_mapper = "INSERT INTO AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                        toinsertList.add(resource_attribute_mapper);
                    }
                    if (isUpdate || isMigration) {

                        am_attribtues_entry = "UPDATE AM_ATTRIBUTES SET RESOURCETYPE='" + type + "',ATTRIBUTE='" + attributename + "',TYPE=" + att_type + ",DISPLAYNAME='" + displayname + "',UNITS='" + unit + "' WHERE ATTRIBUTEID=" + temp_attid;
                        attributesdependency = "UPDATE AM_ATTRIBUTESDEPENDENCY SET PARENTID=" + healthid + " WHERE CHILDID=" + temp_attid;
                        am_att_ext_entry = "UPDATE AM_ATTRIBUTES_EXT SET ARCHIVEDDATA_TABLENAME='" + temp_ArchivalTable + "',DATATABLE='" + dataTable + "',RESID_COL='RESOURCEID',ATTID_COL='" + attdidCol + "',VALUE_COL='" + attributename + "',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL=1,EXPRESSION='',ATTRIBUTE_SHORTNAME='" + shortName + "',CONDITIONS='',ENABLE_THRESHOLD='" + enableThreshold + "' WHERE ATTRIBUTEID=" + temp_attid;
                    }

                    toinsertList.add(am_attribtues_entry);
                    toinsertList.add(attributesdependency);
                    toinsertList.add(am_att_ext_entry);

                    if (amcreated != null && amcreated.equals("NO") && !isUpdate) {
                        String ui_q1 = "insert into AM_CUSTOM_MONITOR_GROUPS_CAPTION values(" + resourceid + "," + (groupcount + 1) + ",'" + displayname + "',2,'')";
                        String ui_q2 = "insert into AM_CUSTOM_MONITOR_GROUPS_DEFINITION values(" + resourceid + "," + (groupcount + 1) + "," + temp_attid + ",1)";
                        toinsertList.add(ui_q1);
                        toinsertList.add(ui_q2);
                        groupcount++;
                    }

                    resource_attribute_mapper = "replace into AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                    if (!isUpdate && EnterpriseUtil.isManagedServer() && !DBQueryUtil.isAdminMysql()) {
                        resource_attribute_mapper = "delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID=" + resourceid + " and ATTRIBUTEID=" + temp_attid;
                        EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);
                        resource_attribute_mapper = "insert into AM_Script_Resource_Attributes_Mapper values(" + resourceid + "," + temp_attid + ",'0')";
                    }
                    EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);

                    //insert rca mapper entry 
                    if (FaultUtil.isRCAEnabled() && !isUpdate) {
                        String rcamapperentry_att = "insert into AM_RCAMAPPER values (" + resourceid + "," + healthid + "," + resourceid + "," + temp_attid + ")";
                        toinsertList.add(rcamapperentry_att);
                    }
                } catch (Exception exc) {
                    AMLog.debug("insertAttributes" + exc.getMessage());
                    exc.printStackTrace();
                }
                if (num_id_list == null) {
                    temp_attid++;
                }
            }
            try {
                AMBatchStmtExecutor.executeBatch(toinsertList);

                //Add rca mapper entries for the existing resources of this type
                if(insertResourcesAgain && !isMigration && !isUpdate){
                    ArrayList attr_list = new ArrayList();
                    if(str_id_list != null){
                        attr_list.addAll(str_id_list);
                    }
                    if(num_id_list != null){
                        attr_list.addAll(num_id_list);
                    }
                    if(attr_list.size()>0){
                        Vector resIds = DBUtil.getResIdsOfGivenResTypes(type);
                        DBUtil.addEntriesInRCAMapper(resIds, attr_list, healthid);
                    }       
                }

                if (!ConfMonitorConfiguration.getInstance().isConfMonitor(type)) {
                    //Refresh the attribute details in the cache
                    AttributesGlobalCache.updateAttributesDetailsinCache(idToUpdateCache, true);
                }

            } catch (Exception e) {
                AMLog.debug("Problem in executing the queries in the Batch statement");
                e.printStackTrace();
            }
        } catch (Exception exc) {
            AMLog.debug("Excpetion in the Insert Queries for the attributes");
            exc.printStackTrace();
        }
        return healthid;
    }

}
