/*
 * Rebuilds the AM_InventoryDetails table, which pairs each resource ID with a host-like name.
 * loadData empties the table and fills it from fixed source tables through
 * insertDataFromStaticTables. It then calls loadResourceName once for each monitor type that has
 * at least one managed object. Every step catches its own exceptions and prints them, so a failed
 * insert for one type does not stop the others.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;

public class InventoryDetailsLoader {
    /**
     * Truncation must run before any insert; otherwise rows from the previous run would stay next
     * to the new ones.
     */
    public static void loadData() {
        ResultSet rs = null;
        try {
            AMLog.debug("Reports : Inventory data loading started");
            String truncateQuery = "TRUNCATE TABLE AM_InventoryDetails";
            AMConnectionPool.executeUpdateStmt(truncateQuery);

            // Fills the rows that come from fixed tables. These rows do not depend on the type
            // loop that follows.
            insertDataFromStaticTables();

            // The join keeps only the types that have managed objects, so types with nothing to
            // list are never queried.
            String query = "SELECT distinct AM_MONITOR_TYPES.TYPENAME FROM AM_MONITOR_TYPES INNER JOIN " +
                    "AM_ManagedObject ON AM_ManagedObject.TYPE = AM_MONITOR_TYPES.TYPENAME";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // Each type gets its own insert and its own prepared statement. Any exception from
                // those stays inside loadResourceName.
                loadResourceName(rs.getString(1));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Adds one row per resource of the given type, taking the value from the column that type uses
     * to identify its host or account. Types that are not conf monitors are skipped. So are conf
     * monitors that none of the branches below match, because their columnName stays empty.
     */
    private static void loadResourceName(String resourceType) {
        ConfMonitorConfiguration cmc = ConfMonitorConfiguration.getInstance();
        if (cmc.isConfMonitor(resourceType)) {
            String sc = DBQueryUtil.getSpecialCharToAppend();
            // The type id picks the args table through the {1} placeholder. Child cloud types
            // replace it below with their parent's id.
            long typeId = Long.valueOf(Constants.getTypeId(resourceType));
            String columnName = "";
            String parentResourceType = "";
            boolean isResourceTypeNeeded = false;
            // The {0} column name is wrapped in the special character from DBQueryUtil on both
            // sides. That lets names with spaces, such as "Target Address" or "Host Name", be used
            // as columns.
            String query = "INSERT INTO AM_InventoryDetails SELECT RESOURCEID," + sc + "{0}" + sc + " FROM AM_ARGS_{1}";
            if ("Amazon".equals(resourceType)) {
                columnName = "accessKey";
            } else if ("MicrosoftAzure".equals(resourceType)) {
                columnName = "SubscriptionID";
            } else if ("SkypeForBusinessOnline".equals(resourceType)) {
                columnName = "TenantName";
            } else if ("OpenStack".equals(resourceType)) {
                columnName = "tenantName";
            } else if ("GoogleCloudPlatform".equals(resourceType)) {
                columnName = "ProjectID";
            } else if ("OracleCloud".equals(resourceType)) {
                columnName = "TenancyOCID";
            } else if ("AlibabaCloud".equals(resourceType) || "HuaweiCloud".equals(resourceType)) {
                columnName = "accessKey";
            } else if ("Hadoop".equals(resourceType)) {
                columnName = "NameNodeHost";
            } else if ("RESTAPIMonitor".equals(resourceType)) {
                columnName = "API";
            } else if ("ElasticSearchCluster".equals(resourceType) || "ElasticSearchNode".equals(resourceType) ||
                    "ApacheSparkWorker".equals(resourceType) || "Hyper-V-Server".equals(resourceType) ||
                    "RHEV Host".equals(resourceType)) {
                columnName = "HostName";
            } else if ("WebsiteDefacementMonitor".equals(resourceType)) {
                columnName = "DomainURL";
            } else if ("WebpageAnalyzer".equals(resourceType)) {
                columnName = "webpageURL";
            } else if ("OraclePDB".equals(resourceType)) {
                columnName = "host";
            } else if ("DNSMonitor".equals(resourceType) || "FTPMonitor".equals(resourceType)) {
                columnName = "Target Address";
            } else if ("LDAP Server".equals(resourceType)) {
                columnName = "LDAP Server";
            } else if ("ExchangeOnline".equals(resourceType) || "SharepointOnline".equals(resourceType)) {
                columnName = "TenantName";
            } else if ("Office365".equals(resourceType)) {
                columnName = "Office365TenantName";
            } else if ("WebsphereMQ".equals(resourceType)) {
                columnName = "Host Name";
            } else if ("WebpageDefacementMonitor".equals(resourceType)) {
                columnName = "linkURL";
            } else if (Constants.AMAZON_CHILDMONITORTYPES.contains(resourceType) || Constants.AZURE_CHILDMONITORTYPES.contains(resourceType) ||
                    Constants.OCI_CHILDMONITORTYPES.contains(resourceType) || Constants.GCP_CHILDMONITORTYPES.contains(resourceType) ||
                    Constants.ALIBABACLOUD_CHILDMONITORTYPES.contains(resourceType) || Constants.HUAWEICLOUD_CHILDMONITORTYPES.contains(resourceType)) {
                isResourceTypeNeeded = true;
                // The first ? restricts the child rows to this type and the second restricts the
                // parents to the cloud account type. The args table is the parent's, so each
                // child's row carries the parent's value, such as its accessKey.
                query = "INSERT INTO AM_InventoryDetails SELECT pcm.CHILDID as RESOURCEID, args." + sc + "{0}" + sc + " as HOSTNAME FROM AM_ManagedObject mo " +
                        "INNER JOIN AM_PARENTCHILDMAPPER pcm ON mo.RESOURCEID = pcm.CHILDID and mo.TYPE =? " +
                        "INNER JOIN AM_ManagedObject pmo ON pmo.RESOURCEID = pcm.PARENTID AND pmo.TYPE = ? " +
                        "INNER JOIN AM_ARGS_{1} args ON args.RESOURCEID = pmo.RESOURCEID";
                // The parent type sets three things together: the args table to read, the value
                // bound to the second ?, and the column to select.
                if (Constants.AMAZON_CHILDMONITORTYPES.contains(resourceType)) {
                    typeId = Long.valueOf(Constants.getTypeId("Amazon"));
                    parentResourceType = "Amazon";
                    columnName = "accessKey";
                } else if (Constants.AZURE_CHILDMONITORTYPES.contains(resourceType)) {
                    typeId = Long.valueOf(Constants.getTypeId("MicrosoftAzure"));
                    parentResourceType = "MicrosoftAzure";
                    columnName = "SubscriptionID";
                } else if (Constants.OCI_CHILDMONITORTYPES.contains(resourceType)) {
                    typeId = Long.valueOf(Constants.getTypeId("OracleCloud"));
                    parentResourceType = "OracleCloud";
                    columnName = "TenancyOCID";
                } else if (Constants.GCP_CHILDMONITORTYPES.contains(resourceType)) {
                    typeId = Long.valueOf(Constants.getTypeId("GoogleCloudPlatform"));
                    parentResourceType = "GoogleCloudPlatform";
                    columnName = "ProjectID";
                } else if (Constants.ALIBABACLOUD_CHILDMONITORTYPES.contains(resourceType)) {
                    typeId = Long.valueOf(Constants.getTypeId("AlibabaCloud"));
                    parentResourceType = "AlibabaCloud";
                    columnName = "accessKey";
                } else if (Constants.HUAWEICLOUD_CHILDMONITORTYPES.contains(resourceType)) {
                    typeId = Long.valueOf(Constants.getTypeId("HuaweiCloud"));
                    parentResourceType = "HuaweiCloud";
                    columnName = "accessKey";
                }
            }
            PreparedStatement ps = null;
            try {
                // An empty column name means no mapping was found. No statement is prepared and no
                // row is added.
                if (columnName.length() > 0) {
                    // The type id is passed as a String so that MessageFormat writes it as plain
                    // digits. A Long argument would be formatted with grouping, so 1234 would
                    // become "1,234" and yield an invalid table name. For example, "Hadoop" with a
                    // type id of 1234 gives an insert that selects the wrapped NameNodeHost column
                    // FROM AM_ARGS_1234.
                    query = MessageFormat.format(query, new String[]{columnName, String.valueOf(typeId)});
                    ps = AMConnectionPool.getPreparedStatement(query);
                    // Only the child query has ? placeholders, so parameters are bound only for
                    // that branch.
                    if (isResourceTypeNeeded) {
                        ps.setString(1, resourceType);
                        ps.setString(2, parentResourceType);
                    }
                    AMConnectionPool.executeUpdateStmt(ps);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }

    private static void insertDataFromStaticTables() {
        try {
            // Three sources are merged with UNION. InetService targets are matched by resource
            // name, with SAP resources excluded because AM_SAP_Config supplies their host.
            // Script-host details are joined through HOSTID.
            String query = "INSERT INTO AM_InventoryDetails SELECT mo.RESOURCEID,ins.TARGETNAME as HOSTNAME FROM AM_ManagedObject mo,InetService ins WHERE ins.NAME = mo.RESOURCENAME " +
                    "and  mo.TYPE != 'SAP' " +
                    "UNION SELECT RESOURCEID,HOST AS HOSTNAME FROM AM_SAP_Config " +
                    "UNION SELECT camext.RESOURCEID,shd.HOSTNAME FROM AM_CAM_WMI_EXT_INFO camext,AM_SCRIPTHOSTDETAILS shd WHERE shd.ID = camext.HOSTID";
            AMConnectionPool.executeUpdateStmt(query);
            // Virtual machine types list their display name as the host name. If the first insert
            // throws, this one is skipped.
            String virtualQuery = "INSERT INTO AM_InventoryDetails  SELECT RESOURCEID,DISPLAYNAME as HOSTNAME FROM AM_ManagedObject WHERE TYPE IN ('KVMVirtualMachine','VirtualMachine','XenServerVM'," +
                    "'HyperVVirtualMachine','OVMVirtualMachine','NutanixVirtualMachine','RHEVVirtualMachine')";
            AMConnectionPool.executeUpdateStmt(virtualQuery);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
