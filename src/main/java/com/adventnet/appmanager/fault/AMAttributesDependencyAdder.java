/*
 * Builds and removes mapping rows that tie a parent attribute of one resource to a child attribute
 * of the same or another resource. Attribute pairs come from AM_ATTRIBUTESDEPENDENCY joined to
 * resource types in AM_ManagedObject or AM_Secondary_ManagedObject, and each pair becomes an
 * AM_RCAMAPPER row. Rows in AM_RCARULESMAPPER, always with ANYCONDITIONVALUE 1, record which
 * attributes of a resource take part. The larger add methods collect insert statements in a list
 * and hand them to AMBatchStmtExecutor at the end, while the EUM, check-and-add and delete methods
 * run their statements one at a time. When synchRCAMapper is true, the mapper statements are also
 * passed to EnterpriseUtil.addUpdateQueryToFile.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Holds no state of its own beyond the connection pool handle, so a new instance can be created
 * per call.
 */
public class AMAttributesDependencyAdder {

    /**
     * Used by the check-and-add and delete methods; the other methods call AMConnectionPool
     * statically.
     */
    AMConnectionPool pool = AMConnectionPool.getInstance();

    public AMAttributesDependencyAdder() {
    }

    /**
     * Runs one mapping pass for parent resource 1 and child resource 2 and prints the boolean
     * result.
     */
    public static void main(String[] args) {
        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
        System.out.println(" Addition Success??? " + adder.addDependentAttributes(1, 2));
    }

    /**
     * Passes synchRCAMapper as false, so no statement goes to addUpdateQueryToFile.
     */
    public boolean addDependentAttributes(int parentResourceID, int childResourceID) {

        return addDependentAttributes(parentResourceID, childResourceID, false);
    }

    /**
     * Updates thresholds first, then chooses a dependency query by parent group type and queues
     * one mapper insert per qualifying pair. Returns false only when a SQLException escapes the
     * lookups; a failed batch is printed and still yields true.
     */
    public boolean addDependentAttributes(int parentResourceID, int childResourceID, boolean synchRCAMapper) {

        ResultSet rs = null;
        ResultSet rsTemp = null;

        try {
            ArrayList<String> rcamapper = new ArrayList<String>();

            // The child's thresholds are aligned with the parent before any mapping row exists.
            AMPredefinedThresholdConfiguration.updateThreshold(childResourceID, parentResourceID);
            try {
                // Gathers the child's own children from the parent-child mapper plus its
                // third-level IDs, so the whole subtree gets parent thresholds. Any failure here
                // is printed and does not stop the mapping work.
                ArrayList<String> secondaryLevelResIDs = DBUtil.getChildIdsFromParentChildMapper(childResourceID);
                Vector<String> thirdLevelResourceIDs = DBQueryUtil.getThirdLevelMOResourceIDs(childResourceID);
                if (!thirdLevelResourceIDs.isEmpty()) {
                    secondaryLevelResIDs.addAll(thirdLevelResourceIDs);
                }
                // Each ID arrives as a String and is turned into a long through
                // AMSecurityUtil.parseLong.
                for (String resid : secondaryLevelResIDs) {
                    AMPredefinedThresholdConfiguration.updateThreshold(AMSecurityUtil.parseLong(resid).longValue(), parentResourceID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A row here means the parent HAID has one of the group types 1010, 1012, 1015 or
            // 1016.
            String parentQuery = "select * from AM_HOLISTICAPPLICATION where GROUPTYPE in (1010,1012,1015,1016)"
                    + " and HAID=" + parentResourceID;
            // The default query leaves out child attributes whose resource type is 'HAI'.
            String depQuery = "select dep.* from AM_ManagedObject m1,AM_ManagedObject m2,AM_ATTRIBUTES a1,AM_ATTRIBUTES a2,AM_ATTRIBUTESDEPENDENCY dep "
                    + "where m1.resourceid=" + parentResourceID + " and m2.resourceid=" + childResourceID + " "
                    + "and a1.resourcetype=m1.type and a2.resourcetype=m2.type and dep.parentid=a1.attributeid and dep.childid=a2.attributeid and "
                    + "a2.resourcetype<>'HAI'";
            rsTemp = AMConnectionPool.executeQueryStmt(parentQuery);
            // For a parent found in the group-type lookup, the query is swapped for one without
            // the 'HAI' exclusion, so those child attributes are mapped too.
            if (rsTemp.next()) {
                depQuery = "select dep.* from AM_ManagedObject m1,AM_ManagedObject m2,AM_ATTRIBUTES a1,AM_ATTRIBUTES a2,AM_ATTRIBUTESDEPENDENCY dep "
                        + "where m1.resourceid=" + parentResourceID + " and m2.resourceid=" + childResourceID + " "
                        + "and a1.resourcetype=m1.type and a2.resourcetype=m2.type and dep.parentid=a1.attributeid and dep.childid=a2.attributeid";
            }

            rs = AMConnectionPool.executeQueryStmt(depQuery);
            System.out.println("AMAttributesDependencyAdder : addDependentAttributes : Query ===========>" + depQuery);
            while (rs.next()) {
                // check whether the attributes are related in template
                if (AttributesDependencyUtil.isAttributesRelatedInTemplate(parentResourceID, rs.getInt("PARENTID"), rs.getInt("CHILDID"))) {
                    // For parent 5, PARENTID 700, child 9 and CHILDID 701 this builds
                    // values(5,700,9,701).
                    String insertQuery = "INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("
                            + parentResourceID + "," + rs.getLong("PARENTID") + "," + childResourceID + "," + rs.getLong("CHILDID") + ")";
                    rcamapper.add(insertQuery);
                    // Only statements that passed the template check are passed on.
                    if (synchRCAMapper) {
                        EnterpriseUtil.addUpdateQueryToFile(insertQuery);
                    }
                }
            }
            try {
                // Runs after the loop, so every queued insert goes in one batch; with no
                // qualifying pairs the list is empty.
                AMBatchStmtExecutor.executeBatch(rcamapper);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SQLException e) {
            // A SQLException from either lookup or from reading rows ends up here and makes the
            // method return false.
            e.printStackTrace();
            return false;
        } finally {
            // Both result sets are closed on every path, including when the first query failed and
            // they are still null.
            AMConnectionPool.closeResultSet(rsTemp);
            AMConnectionPool.closeResultSet(rs);
        }

        return true;
    }

    /**
     * A null type makes the overload look up both resource types from the database.
     */
    public boolean addEUMDependentAttributes(int parentResourceID, int childResourceID) {

        return addEUMDependentAttributes(parentResourceID, childResourceID, null);
    }

    /**
     * Does nothing unless FaultUtil.isRCAEnabled() is true, and returns true in that case.
     * Otherwise it inserts up to two rows: an availability-to-availability pair when the parent
     * type is in Constants.resourceTypesEUM, and a health-to-health pair in every case.
     */
    public boolean addEUMDependentAttributes(int parentResourceID, int childResourceID, String type) {

        PreparedStatement s = null;
        try {
            if (FaultUtil.isRCAEnabled()) {
                String pType = null;
                String cType = null;
                // A supplied type is used for both ends, so parent and child resolve to the same
                // attribute IDs.
                if (type != null) {
                    pType = type;
                    cType = type;
                } else {
                    // Resource IDs are passed to the lookup as strings built by concatenation.
                    pType = DBUtil.getResourceType("" + parentResourceID);
                    cType = DBUtil.getResourceType("" + childResourceID);
                }
                try {
                	// The availability pair is only written for parent types in the EUM type list.
                	if(Constants.resourceTypesEUM.contains(pType)){
	                    s = AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(?,?,?,?)");
	                    s.setLong(1, parentResourceID);
	                    // Long.parseLong throws NumberFormatException on a null or non-numeric ID,
	                    // which skips the inner SQLException catch and makes the method return
	                    // false.
	                    s.setLong(2, Long.parseLong(AMAttributesCache.getAvailabilityId(pType)));
	                    s.setLong(3, childResourceID);
	                    s.setLong(4, Long.parseLong(AMAttributesCache.getAvailabilityId(cType)));
	                    s.executeUpdate();
	                    // Closing here matters because s is reassigned on the next line; the
	                    // finally block only closes the last statement.
	                    AMConnectionPool.closePreparedStatement(s);
                	}
                    // The health pair is inserted whether or not the parent type is an EUM type.
                    s = AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(?,?,?,?)");
                    s.setLong(1, parentResourceID);
                    s.setLong(2, Long.parseLong(AMAttributesCache.getHealthId(pType)));
                    s.setLong(3, childResourceID);
                    s.setLong(4, Long.parseLong(AMAttributesCache.getHealthId(cType)));
                    s.executeUpdate();
                } catch (SQLException e) {
                    // Insert failures are only printed; the method still returns true.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other exception, such as a failed number parse or type lookup, returns false.
            e.printStackTrace();
            return false;
        } finally {
            // Closes whichever statement s refers to last, or does nothing useful if none was
            // created.
            AMConnectionPool.closePreparedStatement(s);
        }

        return true;
    }

    /**
     * Converts the int ID to a String for the DBUtil lookup.
     */
    public static boolean isEUMParent(int parentId) {
        return DBUtil.isEUMParent("" + parentId);
    }

    /**
     * With RCA enabled, maps the resource's health attribute as parent of its own availability
     * attribute and adds rule rows for both. The scheduled update runs whether or not RCA is
     * enabled. Errors are printed and the result is always true.
     */
    public boolean addEUMParentInterDependentAttributes(int resourceID) {

        try {
            if (FaultUtil.isRCAEnabled()) {
                String pType = DBUtil.getResourceType("" + resourceID);
                // For resource 42 with health ID H and availability ID A the row is (42,H,42,A).
                AMConnectionPool.getInstance().executeUpdateStmt("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID + "," + AMAttributesCache.getHealthId(pType) + "," + resourceID + "," + AMAttributesCache.getAvailabilityId(pType) + ")");
                AMConnectionPool.getInstance().executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + resourceID + "," + AMAttributesCache.getHealthId(pType) + ",1)");
                AMConnectionPool.getInstance().executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + resourceID + "," + AMAttributesCache.getAvailabilityId(pType) + ",1)");
            }
            /* Schedule an update */
            DBUtil.updateCIUsingScheduler(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean addInterDependentAttributes(int resourceID) {
        // Delegates with synchRCAMapper false.
        return addInterDependentAttributes(resourceID, false);
    }

    public boolean addInterDependentAttributes(int resourceID, boolean synchRCAMapper) {
        // This overload passes the flag and a null parent type onward, so the template type falls
        // back to the resource's own type.
        return addInterDependentAttributes(resourceID, synchRCAMapper, null);
    }

    /**
     * Reads the resource's type and name, queues mapper and rule inserts in stages, batches them,
     * then runs auto dependency, thresholds and template steps and refreshes the category count.
     * Returns false only when a SQLException escapes the query stages; later step failures are
     * caught and ignored.
     */
    public boolean addInterDependentAttributes(int resourceID, boolean synchRCAMapper, String parentResourceType) {
        try {
            String resourceType = "";
            String resourceName = "";
            ResultSet attr = null;
            try {
                // When no row matches, type and name stay empty strings and none of the type
                // branches below apply; with several rows the last one wins.
                attr = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.TYPE, RESOURCENAME" + " from AM_ManagedObject where AM_ManagedObject.RESOURCEID=" + resourceID);
                while (attr.next()) {
                    resourceType = attr.getString(1);
                    resourceName = attr.getString(2);
                }
            } finally {
                AMConnectionPool.closeResultSet(attr);
            }
            ArrayList<String> mappingQueries = new ArrayList<String>();
            // For these types, dependency pairs come from the screen attributes configured for
            // this resource in the AM_CAM tables.
            if (resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("WebSphere-server") || resourceType.equals("WEBLOGIC-Integration")) {
                // Keeps only dependency rows whose child attribute is one of this resource's
                // screen attributes.
                String query = "SELECT dep.* FROM AM_ATTRIBUTESDEPENDENCY dep,AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID=" + resourceID + " and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=dep.childid";
                ResultSet rs1 = null;
                try {
                    rs1 = AMConnectionPool.executeQueryStmt(query);
                    while (rs1.next()) {
                        // Parent and child resource are both resourceID, so this maps attributes
                        // within one resource.
                        String insertQuery = "INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID + "," + rs1.getLong("PARENTID") + "," + resourceID + "," + rs1.getLong("CHILDID") + ")";
                        mappingQueries.add(insertQuery);
                        if (synchRCAMapper) {
                            EnterpriseUtil.addUpdateQueryToFile(insertQuery);
                        }
                    }
                } finally {
                    AMConnectionPool.closeResultSet(rs1);
                }

                // Every screen attribute gets a rule row; these rule inserts are not passed to
                // addUpdateQueryToFile.
                String tmpQuery = "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID=" + resourceID;
                ResultSet rs2 = null;
                try {
                    rs2 = AMConnectionPool.executeQueryStmt(tmpQuery);
                    while (rs2.next()) {
                        String insertQuery = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + resourceID + "," + rs2.getLong("ATTRIBUTEID") + ",1)";
                        mappingQueries.add(insertQuery);
                    }
                } finally {
                    AMConnectionPool.closeResultSet(rs2);
                }
            }

            ResultSet rs = null;
            // Both PARENTID and CHILDID must be attributes of the resource's own type. The filters
            // appended below add to the ON condition of the last join.
            String dependencyQuery = "select ad.PARENTID, ad.CHILDID from AM_ATTRIBUTESDEPENDENCY ad" +
                    " join (select ATTRIBUTEID from AM_ATTRIBUTES am1 inner join AM_ManagedObject amo on amo.TYPE=am1.RESOURCETYPE where amo.RESOURCEID=" + resourceID + ")as RES_ATTR on RES_ATTR.ATTRIBUTEID=ad.PARENTID" +
                    " inner join (select ATTRIBUTEID from AM_ATTRIBUTES am1 inner join AM_ManagedObject amo on amo.TYPE=am1.RESOURCETYPE where amo.RESOURCEID=" + resourceID + ")as RES_ATTR2 on RES_ATTR2.ATTRIBUTEID=ad.CHILDID";
            // Server types other than AS400/iSeries get a row from their health attribute to
            // attribute 10008.
            if (Constants.serverResTypes.contains(resourceType) && !"AS400/iSeries".equalsIgnoreCase(resourceType)) {
                Long parentId = AMSecurityUtil.parseLong(AMAttributesCache.getHealthId(resourceType));
                String insertQuery = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID + "," + parentId + "," + resourceID + ",10008)";
                mappingQueries.add(insertQuery);
                if (synchRCAMapper) {
                    EnterpriseUtil.addUpdateQueryToFile(insertQuery);
                }
            }
            if ("DataBase".equals(resourceType)) {
                // Exclude some parent attributes for databases, depending on the parent server type
                if ("MSSQL-DB-server".equals(parentResourceType)) {
                    dependencyQuery += " and ad.PARENTID not in(116,117)";
                } else if ("MYSQL-DB-server".equals(parentResourceType)) {
                    // A null parentResourceType, as passed by the two-argument overload, matches
                    // neither branch and leaves the database query unfiltered.
                    dependencyQuery += " and ad.PARENTID not in(3101,3150)";
                }
            }

            // Child attributes 783 to 787 are removed unless the parent type is Linux or AIX; a
            // null parent type counts as neither, so the removal applies.
            if ("Disk".equals(resourceType) && !"Linux".equals(parentResourceType) && !"AIX".equals(parentResourceType)) {
                dependencyQuery += " and ad.CHILDID not in(783,784,785,786,787)";
            }

            // For these two types child attribute IDs of 10000000 and above are dropped.
            if (resourceType.equals("JMX1.2-MX4J-RMI") || "RESTAPIMonitor".equals(resourceType)) {
                dependencyQuery += " and ad.childid < 10000000";
            }
            // Stays null if the dependency query reads no row.
            Long healthId = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(dependencyQuery);
                while (rs.next()) {
                    String insertQuery = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID + "," + rs.getLong("PARENTID") + "," + resourceID + "," + rs.getLong("CHILDID") + ")";
                    mappingQueries.add(insertQuery);
                    if (synchRCAMapper) {
                        // This copy is built separately from getString values and does not reuse
                        // insertQuery.
                        EnterpriseUtil.addUpdateQueryToFile("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID + "," + rs.getString("PARENTID") + "," + resourceID + "," + rs.getString("CHILDID") + ")");
                    }
                    // Overwritten on every row, so after the loop it holds the PARENTID of the
                    // last row read.
                    healthId = rs.getLong("PARENTID");
                }
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            // For server related errors
            if (resourceType.equals("Linux") || resourceType.toLowerCase().contains("windows") || resourceType.equals("Novell") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS") || resourceType.equals("SUN") || resourceType.equals("AIX") || resourceType.equals("HP-UX") || resourceType.equals("HP-TRU64") || resourceType.equals("AS400/iSeries")) {
                //Adding Server Error(721) attribute as a child and Server Restart Error(756) attributes as a child
                String errorAttributeQuery = "INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID + "," + healthId + "," + resourceID + ",721)";
                String serverRestartErrorAttributeQuery = "INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID + "," + healthId + "," + resourceID + ",756)";
                // Both rows use healthId as parent and are queued after the dependency rows.
                mappingQueries.add(errorAttributeQuery);
                mappingQueries.add(serverRestartErrorAttributeQuery);
                if (synchRCAMapper) {
                    EnterpriseUtil.addUpdateQueryToFile(errorAttributeQuery);
                    EnterpriseUtil.addUpdateQueryToFile(serverRestartErrorAttributeQuery);
                }
            }

            // The variable is reused for a different query: all attributes of the resource's type,
            // each of which gets a rule row.
            dependencyQuery = "select attr.ATTRIBUTEID from AM_ATTRIBUTES attr,AM_ManagedObject mo where mo.resourceid=" + resourceID + " and  attr.resourcetype=mo.type";
            // Only the JMX type is capped here; RESTAPIMonitor, capped above, is not capped for
            // rule rows.
            if (resourceType.equals("JMX1.2-MX4J-RMI")) {
                dependencyQuery += " and attr.ATTRIBUTEID < 10000000";
            }
            ResultSet attributeRs = null;
            try {
                attributeRs = AMConnectionPool.executeQueryStmt(dependencyQuery);
                while (attributeRs.next()) {
                    String insertQuery = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + resourceID + "," + attributeRs.getLong("ATTRIBUTEID") + ",1)";
                    mappingQueries.add(insertQuery);
                }
            } finally {
                AMConnectionPool.closeResultSet(attributeRs);
            }
            try {
                // Runs the statements in the order queued: screen mappings, screen rules, server
                // health row, dependency rows, server error rows, then attribute rules. A batch
                // failure is printed and the method goes on.
                AMBatchStmtExecutor.executeBatch(mappingQueries);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Auto dependency is skipped on the admin server and for custom, script, file,
                // directory and Node types; its errors do not change the result.
                if (!EnterpriseUtil.isAdminServer()) {
                    if (FaultUtil.isMonitorLevelResource(resourceType) && !DBUtil.isCustomMonitor(resourceType) && !"Script Monitor".equalsIgnoreCase(resourceType) && !"file".equalsIgnoreCase(resourceType) && !"directory".equalsIgnoreCase(resourceType) && !resourceType.equalsIgnoreCase("Node")) {
                        // to configure/check any suitable dependant device is available for newly created monitor
                        DependentDeviceUtil.configureAutoDependency(resourceID, resourceType, resourceName);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // update threshold value in corresponding attribute
                AMPredefinedThresholdConfiguration.updateThreshold(resourceID);
                // The parent type, when given, takes priority over the resource's own type for
                // template selection.
                String resourceTypeForTemplate = parentResourceType != null ? parentResourceType : resourceType;
                AttributesDependencyUtil.applyAvailableTemplateForResource(-1, resourceID, resourceTypeForTemplate, true);
            } catch (Exception et) {
                // Failures in the threshold or template step are ignored and the method continues
                // to the count refresh.
                et.getMessage();
            }
            // Runs on every path that gets past the query stages, even when the batch or later
            // steps failed.
            Constants.refreshSAMCategoryCount();
        } catch (SQLException e) {
            e.printStackTrace();
            // Only a SQLException from the query stages leads to false.
            return false;
        }

        return true;
    }

    /**
     * Inserts the mapper row only when the attribute pair exists in AM_ATTRIBUTESDEPENDENCY and
     * the identical row is not already in AM_RCAMAPPER, so repeated calls add nothing. A rule row
     * for the parent attribute is added when missing. Errors are printed, not thrown.
     */
    public void checkAndAdd(int parentResID, int parentAttribID, int childResId, int childAttribID) {
        ResultSet criteriaForRelation = null;
        ResultSet alreadyAdded = null;
        ResultSet forRCARules = null;
        try {
            criteriaForRelation = pool.executeQueryStmt("select PARENTID from AM_ATTRIBUTESDEPENDENCY where PARENTID=" + parentAttribID + " and CHILDID=" + childAttribID);

            if (criteriaForRelation.next()) {
                alreadyAdded = pool.executeQueryStmt("select PARENTRESOURCEID from AM_RCAMAPPER where PARENTRESOURCEID=" + parentResID + " and PARENT_RESOURCEATTRIBUTEMAPPERID=" + parentAttribID + " and CHILDRESOURCEID=" + childResId + " and CHILD_RESOURCEATTRIBUTEMAPPERID=" + childAttribID);

                // The duplicate check matches all four columns.
                if (!alreadyAdded.next()) {
                    pool.executeUpdateStmt("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + parentResID + "," + parentAttribID + "," + childResId + "," + childAttribID + ")");

                    // The rule check is keyed on parent resource and parent attribute only, so one
                    // rule row serves every child mapped from that attribute.
                    forRCARules = pool.executeQueryStmt("select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID=" + parentResID + " and ATTRIBUTE=" + parentAttribID);

                    if (!forRCARules.next()) {
                        pool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + parentResID + "," + parentAttribID + ",1)");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Result sets not reached in the steps above are still null here.
            AMConnectionPool.closeResultSet(criteriaForRelation);
            AMConnectionPool.closeResultSet(alreadyAdded);
            AMConnectionPool.closeResultSet(forRCARules);
        }
    }

    /**
     * Same duplicate check and insert as checkAndAdd, but without the dependency-table check or
     * the rule row, and with long resource IDs.
     */
    public void checkAndAddRCAMapperEntry(long parentResID, int parentAttribID, long childResId, int childAttribID) {
        ResultSet alreadyAdded = null;
        try {
            alreadyAdded = pool.executeQueryStmt("select PARENTRESOURCEID from AM_RCAMAPPER where PARENTRESOURCEID=" + parentResID + " and PARENT_RESOURCEATTRIBUTEMAPPERID=" + parentAttribID + " and CHILDRESOURCEID=" + childResId + " and CHILD_RESOURCEATTRIBUTEMAPPERID=" + childAttribID);

            if (!alreadyAdded.next()) {
                pool.executeUpdateStmt("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + parentResID + "," + parentAttribID + "," + childResId + "," + childAttribID + ")");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(alreadyAdded);
        }
    }

    public void deleteInterDependantAttributes(int resourceid) {
        // Delegates with synchRCAMapper false.
        deleteInterDependantAttributes(resourceid, false);
    }

    /**
     * Removes only mapper rows where the resource is both parent and child, then every rule row
     * for it. Each delete has its own try, so a failure in the first still lets the second run.
     * Only the mapper delete is passed to addUpdateQueryToFile.
     */
    public void deleteInterDependantAttributes(int resourceid, boolean synchRCAMapper) {
        String deletequery = "delete from AM_RCAMAPPER where AM_RCAMAPPER.PARENTRESOURCEID=" + resourceid + " and AM_RCAMAPPER.CHILDRESOURCEID=" + resourceid;
        try {
            pool.executeUpdateStmt(deletequery);
            if (synchRCAMapper) {
                EnterpriseUtil.addUpdateQueryToFile(deletequery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        deletequery = "delete from AM_RCARULESMAPPER where AM_RCARULESMAPPER.RESOURCEID=" + resourceid;
        try {
            pool.executeUpdateStmt(deletequery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDependantAttributes(int parentid, int childid) {
        // Delegates with synchRCAMapper false.
        deleteDependantAttributes(parentid, childid, false);
    }

    /**
     * Deletes rows in one direction only: rows with parentid as child and childid as parent stay.
     */
    public void deleteDependantAttributes(int parentid, int childid, boolean synchRCAMapper) {
        String deletequery = "delete from AM_RCAMAPPER where AM_RCAMAPPER.PARENTRESOURCEID=" + parentid + " and AM_RCAMAPPER.CHILDRESOURCEID=" + childid;
        try {
            pool.executeUpdateStmt(deletequery);
            if (synchRCAMapper) {
                EnterpriseUtil.addUpdateQueryToFile(deletequery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The child is resolved in AM_Secondary_ManagedObject and all statements are parameterised.
     * Unlike addDependentAttributes, the template check applies only when a template is applied to
     * the parent.
     */
    public void addDependentAttributesForSecondaryMO(long parentResourceID, long childResourceID) {
        PreparedStatement depPs = null;
        ResultSet rs = null;
        try {
            AMPredefinedThresholdConfiguration.updateThreshold(childResourceID, parentResourceID);
            String parentQuery = "SELECT 1 FROM AM_HOLISTICAPPLICATION WHERE GROUPTYPE IN (1010,1012,1015,1016) AND HAID=?";
            boolean isHolisticApp = false;
            PreparedStatement parentPs = null;
            ResultSet rs1 = null;
            try {
                parentPs = AMConnectionPool.getPreparedStatement(parentQuery);
                parentPs.setLong(1, parentResourceID);
                rs1 = parentPs.executeQuery();
                if (rs1.next()) {
                    isHolisticApp = true;
                }
            } catch (Exception e) {
                // A failed lookup is printed and leaves isHolisticApp false, so the 'HAI'
                // exclusion is applied.
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs1, parentPs);
            }

            String dependencyQuery = "SELECT DEP.PARENTID, DEP.CHILDID FROM AM_ManagedObject M1,AM_Secondary_ManagedObject M2,AM_ATTRIBUTES A1,AM_ATTRIBUTES A2,AM_ATTRIBUTESDEPENDENCY DEP WHERE M1.RESOURCEID=? AND M2.RESOURCEID=? AND A1.RESOURCETYPE=M1.TYPE AND A2.RESOURCETYPE=M2.TYPE AND DEP.PARENTID=A1.ATTRIBUTEID AND DEP.CHILDID=A2.ATTRIBUTEID";
            // The 'HAI' exclusion is applied unless the parent matched one of the four group
            // types.
            if (!isHolisticApp) {
                dependencyQuery += " AND A2.RESOURCETYPE<>'HAI'";
            }
            depPs = AMConnectionPool.getPreparedStatement(dependencyQuery);
            depPs.setLong(1, parentResourceID);
            depPs.setLong(2, childResourceID);
            rs = depPs.executeQuery();

            String insertQuery = "INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES(?,?,?,?)";
            List<String> insertQueries = new ArrayList<String>();
            List<List<Object>> insertParams = new ArrayList<List<Object>>();
            // Computed once before the loop, since it depends only on the parent.
            boolean isTemplateApplied = AttributesDependencyUtil.isTemplateAppliedForResource(parentResourceID);
            while (rs.next()) {
                int parentId = rs.getInt("PARENTID");
                int childId = rs.getInt("CHILDID");
                // check whether the attributes are related in template
                if (isTemplateApplied && ! AttributesDependencyUtil.isAttributesRelatedInTemplate(parentResourceID, parentId, childId)){
                    continue;
                }
                // The same SQL text is added once per row, paired by index with insertParams, so
                // both lists must grow together.
                insertQueries.add(insertQuery);
                List<Object> params = new ArrayList<Object>();
                // For parent 5, PARENTID 700, child 9 and CHILDID 701 the params are [5, 700, 9,
                // 701], all as Long.
                params.add(parentResourceID);
                params.add(Long.valueOf(parentId));
                params.add(childResourceID);
                params.add(Long.valueOf(childId));
                insertParams.add(params);
            }
            // With no qualifying rows both lists are empty.
            AMBatchStmtExecutor.executeBatchPrepared(insertQueries, insertParams);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, depPs);
        }
    }

    /**
     * Maps dependency pairs where both attributes belong to the secondary object's type, then adds
     * a rule row for every attribute of that type, all in one prepared batch. There is no
     * RCA-enabled check and no synch step here.
     */
    public void addInterDependentAttributesForSecondaryMO(long resourceID) {
        ResultSet rs = null;
        ResultSet rs1 = null;
        PreparedStatement depPs = null;
        PreparedStatement attrPs = null;
        try {
            // Both joins on AMO.TYPE require the parent and child attribute to share the
            // resource's type.
            String dependencyQuery = "SELECT AD.PARENTID, AD.CHILDID FROM AM_ATTRIBUTESDEPENDENCY AD"
                    + " INNER JOIN AM_ATTRIBUTES A1 ON A1.ATTRIBUTEID = AD.PARENTID"
                    + " INNER JOIN AM_ATTRIBUTES A2 ON A2.ATTRIBUTEID = AD.CHILDID"
                    + " INNER JOIN AM_Secondary_ManagedObject AMO ON AMO.TYPE = A1.RESOURCETYPE AND AMO.TYPE = A2.RESOURCETYPE WHERE AMO.RESOURCEID = ?";

            depPs = AMConnectionPool.getPreparedStatement(dependencyQuery);
            depPs.setLong(1, resourceID);
            rs = AMConnectionPool.executeQuery(depPs);
            String rcaInsertQuery = "INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES(?,?,?,?)";
            List<String> insertQueries = new ArrayList<String>();
            List<List<Object>> insertParams = new ArrayList<List<Object>>();
            while (rs.next()) {
                // Mapper and rule inserts share one pair of lists, so index i of insertQueries
                // matches index i of insertParams.
                insertQueries.add(rcaInsertQuery);
                List<Object> params = new ArrayList<Object>();
                params.add(resourceID);
                params.add(rs.getLong("PARENTID"));
                params.add(resourceID);
                params.add(rs.getLong("CHILDID"));
                insertParams.add(params);
            }
            String attrQuery = "SELECT ATTR.ATTRIBUTEID FROM AM_ATTRIBUTES"
                    + " ATTR,AM_Secondary_ManagedObject MO WHERE MO.RESOURCEID=? AND ATTR.RESOURCETYPE=MO.TYPE";
            attrPs = AMConnectionPool.getPreparedStatement(attrQuery);
            attrPs.setLong(1, resourceID);
            rs1 = AMConnectionPool.executeQuery(attrPs);
            String rulesInsertQuery = "INSERT INTO AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) VALUES(?,?,?)";
            while (rs1.next()) {
                insertQueries.add(rulesInsertQuery);
                List<Object> params = new ArrayList<Object>();
                params.add(resourceID);
                params.add(rs1.getLong("ATTRIBUTEID"));
                // ANYCONDITIONVALUE is passed as an Integer, while the ID parameters are Longs.
                params.add(1);
                insertParams.add(params);
            }
            // One batch runs the mapper inserts first, then the rule inserts.
            AMBatchStmtExecutor.executeBatchPrepared(insertQueries, insertParams);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each result set is closed with the statement that produced it.
            AMConnectionPool.closeResultSetandPrepStmt(rs, depPs);
            AMConnectionPool.closeResultSetandPrepStmt(rs1, attrPs);
        }

    }

}
