package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.server.pool.AMObjectFactory;
import com.me.apm.server.pool.AMObjectKey;
import com.me.apm.server.pool.AMObjectPoolFactoryImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public class NewMonitorUtil {

	/**
	 * Builds the SQL statements that register the Availability and Health attributes of a table.
	 * It runs none of them; the caller must run the list in the order returned.
	 */
	public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid, int healthid,
			String resourceType, int scriptId, int tableid, int mon_healthid, boolean isMigrationNeeded,
			int parentTableHealthID) {
		ArrayList qlist = new ArrayList<>();
		String avail_attributes_entry, avail_attributes_ext_entry, avail_cam_dc_entry, health_attributes_entry,
				health_attributes_ext_entry, health_cam_dc_entry;
		String matchedResourceType = AMSecurityUtil.matchResourceTypeNamePattern(resourceType);
		if (matchedResourceType == null) {
			AMLog.debug(
					"NewMonitorUtil :: getInsertQueriesForHealthAndAvailability :: Resource type pattern is null for resource type: "
							+ resourceType);
		}
		avail_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) VALUES("
				+ availabilityid + ",'" + matchedResourceType + "','Availability',1,'Availability')";
		avail_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("
				+ availabilityid
				+ ",'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME','1','','Availability','')";
		avail_cam_dc_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("
				+ availabilityid + ",'Availability','Availability',1," + tableid + ",-1,'-1',-1)";
		// Both attribute caches are updated here, before any of the returned statements has run.
		AMAttributesCache.addToSecondaryLevelAvailAttrCache(availabilityid, resourceType);

		health_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) VALUES("
				+ healthid + ",'" + matchedResourceType + "','Health',2,'Health')";
		health_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("
				+ healthid
				+ ",'AM_ManagedObjectData','RESID','-1','HEALTH','COLLECTIONTIME','1','','Health','')";
		health_cam_dc_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("
				+ healthid + ",'Health','Health',2," + tableid + ",-1,'-1',-1)";
		AMAttributesCache.addToSecondaryLevelHealthAttrCache(healthid, resourceType);

		// In migration mode, links are added only for ids not yet under mon_healthid. Ids already
		// present have their attribute rows rewritten by UPDATE, so rerunning does not duplicate
		// them.
		if (isMigrationNeeded) {
			// Attributes already linked to the monitor's health are updated instead of inserted.
			ArrayList<String> existingTableAttrList = new ArrayList<>();
			existingTableAttrList = DBUtil
					.getRowsForSingleColumn("Select CHILDID from AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES where "
							+ "ATTRIBUTEID=CHILDID and (ATTRIBUTE='Availability' or ATTRIBUTE='Health') and PARENTID="
							+ mon_healthid);

			// The query returns column values as strings, so the ids are compared as text. For
			// example, healthid 5 is looked up as "5".
			if (existingTableAttrList.contains(String.valueOf(healthid))) {
				if (matchedResourceType != null) {
				 health_attributes_entry = "Update AM_ATTRIBUTES set RESOURCETYPE='" + matchedResourceType
				   + "', ATTRIBUTE='Health',TYPE=2,DISPLAYNAME='Health' where ATTRIBUTEID=" + healthid;
				} else {
					AMLog.debug(
							"NewMonitorUtil :: getInsertQueriesForHealthAndAvailability :: Resource type pattern is null for resource type: "
									+ resourceType);
				}
			

				health_attributes_ext_entry = "Update AM_ATTRIBUTES_EXT set DATATABLE='AM_ManagedObjectData',RESID_COL='RESID',ATTID_COL='-1',VALUE_COL='HEALTH',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='1',EXPRESSION='',ATTRIBUTE_SHORTNAME='Health',CONDITIONS='' where ATTRIBUTEID="
						+ healthid;

			} else {
				// Health hangs under the parent table's health when one is given. -1 means there
				// is none, so it hangs under the monitor's health.
				qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + healthid + ")");
				if(parentTableHealthID !=-1){
					qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + parentTableHealthID + "," + healthid + ")");
				}else{
					qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + mon_healthid + "," + healthid + ")");
				}
			}

			if (existingTableAttrList.contains(String.valueOf(availabilityid))) {
				if (matchedResourceType != null) {
				avail_attributes_entry = "Update AM_ATTRIBUTES set RESOURCETYPE='" + matchedResourceType
				   + "', ATTRIBUTE='Availability',TYPE=1,DISPLAYNAME='Availability' where ATTRIBUTEID="
				   + availabilityid;
				} else {
					AMLog.debug(
							"NewMonitorUtil :: getInsertQueriesForHealthAndAvailability :: Resource type pattern is null for resource type: "
									+ resourceType);
				}
				avail_attributes_ext_entry = "Update AM_ATTRIBUTES_EXT set DATATABLE='AM_ManagedObjectData',RESID_COL='RESID',ATTID_COL='-1',VALUE_COL='AVAILABILITY',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='1',EXPRESSION='',ATTRIBUTE_SHORTNAME='Availability',CONDITIONS='' where ATTRIBUTEID="
						+ availabilityid;
			} else {
				qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + availabilityid
						+ ")");
				// Availability is always linked as a child of this table's Health, never directly
				// of the monitor.
				qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + availabilityid + ")");
			}

		} else {
			qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + healthid + ")");
			qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + availabilityid + ")");
			qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + availabilityid + ")");
			if(parentTableHealthID !=-1){
				qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + parentTableHealthID + "," + healthid + ")");
			}else{
				qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + mon_healthid + "," + healthid + ")");
			}
		}

		// Attribute rows come after the link rows. Availability comes before Health on each of the
		// three tables.
		qlist.add(avail_attributes_entry);
		qlist.add(avail_attributes_ext_entry);
		qlist.add(avail_cam_dc_entry);

		qlist.add(health_attributes_entry);
		qlist.add(health_attributes_ext_entry);
		qlist.add(health_cam_dc_entry);

		return qlist;

	}

	/**
	 * Only WebsphereMQ has a pool factory. Any other type leaves factoryClass empty and does
	 * nothing.
	 */
	public static void closePooledConnection(String resid, String type) {
		try {
			String factoryClass = "";
			if (type.equals("WebsphereMQ")) {
			 factoryClass = "com.me.apm.server.mqseries.connection.MQConnectionFactory";
			}

			if (!factoryClass.equals("")){
				AMObjectFactory factory = (AMObjectFactory)Class.forName(factoryClass).newInstance();
			// The pool key is the resource id plus the script name. For example, resid "10001"
			// with script "mq" gives "10001/mq" where the separator is '/'.
			String uniqueKey = resid + File.separator
			  + DBUtil.getSingleDataFromDB("select scriptname from AM_ScriptArgs where resourceid ="
			    + AMSecurityUtil.parseLong(resid));
			AMObjectKey poolableKey = new AMObjectKey(uniqueKey, factory);
				AMObjectPoolFactoryImpl.getFactory().createObjectPool().closeAllObject(poolableKey);
			}
		} catch (Exception e) {
			AMLog.debug("Exception Occured while closing the connection from connection pool for resource id = " + resid
					+ " and type = " + type + " Message: " + e.getMessage());
		}
	}

	public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType) {
		// The overloads default to not REST, not child creation, no parent (-1) and not an update.
		return checkIfMonitorAlreadyExists(argsprops, monitorType, false, false, -1, false);
	}

	public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType,
			boolean calledFromRESTAPI) {
		return checkIfMonitorAlreadyExists(argsprops, monitorType, calledFromRESTAPI, false, -1, false);
	}

	public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType,
			boolean calledFromRESTAPI, boolean calledFromChildMoCreation, int parentID, boolean isUpdateMonitor) {
		// The trailing false is passed as a fixed default that none of these overloads exposes.
		return checkIfMonitorAlreadyExists(argsprops, monitorType, calledFromRESTAPI, calledFromChildMoCreation,
				parentID, isUpdateMonitor, false);
	}

}
