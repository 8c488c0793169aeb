package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import javax.servlet.http.HttpServletRequest;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtProdUtil {

    /**
     * Builds alert queries into a list that the finally block flushes even if RCA fails midway.
     * One query runs directly and several run as a batch.
     */
    public static void updateAlertInfo(Element el, String resName){
        AMLog.debug("resName = "+resName);
        String attributeID = "";
        String avaSt="";
        String healthSt="";
        String managedObjId = "";
        String message ="";
        new AMThresholdApplier();
        ArrayList<String> queries = new ArrayList<String>(); 
        try{
            // A null or empty resource name does nothing.
            if(resName != null && !resName.equals("")){
            String resourceType = el.getAttribute("type");
            String deviceType = FormatUtil.getModifiedType(resourceType, "OpStor"); 
            managedObjId = getResId(resName, deviceType);
            AMLog.debug("managedObjId = "+managedObjId);
            // "-1" means no resource exists for this name and type, so no alert is raised.
            if(managedObjId.equals("-1")){
               return;
            }
            avaSt = el.getAttribute("availabilityStatus");
            healthSt = el.getAttribute("healthStatus");
            AMLog.debug(" avaSt = "+avaSt+", healthSt = "+healthSt);
            // Health statuses 2 and 3 are both reported as 4.
            if(healthSt.equals("3")||healthSt.equals("2")){
                healthSt="4";
            }
            // Availability 0 or 2 counts as down. Health is then forced to 1 and the fixed message
            // replaces the element's message.
            if(avaSt.equals("2")|| avaSt.equals("0")){
                message="Resource is down";
                attributeID = Integer.toString(Constants.getAvailIDforResourceID(managedObjId));
                healthSt = "1";
            }else{
               message = el.getAttribute("message");
               attributeID = Integer.toString(Constants.getHealthIDforResourceID(managedObjId));
            }
            // With no message, no RCA is applied and no queries are produced.
            if (!message.equals("")){
                int healthAttriId = Constants.getHealthIDforResourceID(managedObjId);
                long currTime = System.currentTimeMillis();
                applyRCAForExtDevices(Integer.parseInt(managedObjId), healthAttriId, avaSt, currTime,null, message, healthSt, queries);
                AMLog.debug("successfully update alert info for SAN devices");
            }
            }
        }catch(Exception e){
             e.printStackTrace();
        }finally {
                if (queries != null && !queries.isEmpty()){
                    if (queries.size() == 1){
                        try {
                            AMConnectionPool.executeUpdateStmt(queries.get(0));
                        } catch (SQLException ex) {
                            AMLog.warning("Exception while executing queries in updateAlertInfo", ex);
                        }
                    } else {
                        AMBatchStmtExecutor.executeBatch(queries);
                    }
                }
        }
    }

    public static void updateDevice(Element root, String resName, String devType, String category, String prodId, HashMap addedMap) {
        updateDevice(null, root, resName, devType, category, prodId, addedMap);
    }

    public static void updateDevice(HttpServletRequest rq, Element root, String resName, String devType, String category, String prodId, HashMap addedMap){
        updateDevice(root, resName, devType, category, prodId, addedMap,"");
    }

    public static void updateDevice(Element root, String resName, String devType, String category, String prodId, HashMap addedMap, String productName){
        updateDevice(null, root, resName, devType, category, prodId, addedMap,productName);
    }

    /**
     * Sets the DEVICE_UPDATED action before any other call, so code reached from here can see it.
     * devType is rebuilt as product-type plus "-masId" on a managed server. For example,
     * "OpManager-Router-2", or "OpManager-Router" on the admin server.
     */
    public static void updateDevice(HttpServletRequest rq, Element root, String resName, String devType, String category, String prodId, HashMap addedMap,String productName){
        try{
            AMLog.debug("Setting DEVICE_UPDATED action for the thread local");
            MyThreadLocal.set("DEVICE_UPDATED");
            int prodIdInt = Integer.parseInt(prodId);
            String prodName = "";
            // A supplied product name avoids the lookup by product id.
            if (productName != null && !productName.isEmpty()) {
                prodName = productName;
            } else {
                prodName = getProductName(prodIdInt);
            }
            String idToAppend = "";
            if (!EnterpriseUtil.isAdminServer()) {
                int masId = EnterpriseUtil.getManagedServerIndex();
                idToAppend = "-" + masId;
            }
            devType = prodName + "-" + devType + idToAppend;
            String resId = getResId(resName, devType);
            int healthAttriId = -1;
            Hashtable attributeTable = addAMAttributesTable(devType);
            // Both branches need the health attribute id. Only a type not added before is
            // registered through handleNewTypeAddition.
            if (attributeTable.get("ALREADYADDED") != null && (Boolean)attributeTable.get("ALREADYADDED")) {
                healthAttriId = (Integer)attributeTable.get("HEALTHATTRID");
            } else {
                healthAttriId = (Integer)attributeTable.get("HEALTHATTRID");
                String categoryParam = prodName + "-" + category + idToAppend;
                handleNewTypeAddition(rq, devType, categoryParam, prodName, attributeTable);
            }
            insertIntoExtDevicesTables(root, Integer.parseInt(prodId), new HashMap(), new HashMap(), prodName, true);
            // Interface handling is skipped entirely unless this connector property is true.
            if (ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")) {
                handleInterfacesAddition(rq, resName, root, resId, prodId);
            }
            doDeviceUpdation(root, Integer.parseInt(resId), healthAttriId, Integer.parseInt(prodId), prodName);
            if (ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")) {
                getInterfaceDetails(root, new HashMap<String, ArrayList>(), addedMap, Integer.parseInt(prodId), "DEVICE_UPDATED", prodName);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void handleInterfacesAddition(HttpServletRequest rq, String routerName, Element root, String resId, String prodId) {
        try {
            // The work is done on a deep copy so that pruning known interfaces leaves the caller's
            // root untouched. updateDevice later passes the full root to getInterfaceDetails.
            Element rootElementCopy = (Element)root.cloneNode(true);
            NodeList incomingIntfList = rootElementCopy.getElementsByTagName("Interface");
            int inComingIntfLength = incomingIntfList.getLength();
            ArrayList<String> existingIntfList = getAllInterfacesOfRouter(routerName);
            ArrayList<String> incomingIntfArrayList = new ArrayList<String>();
            String source = MyThreadLocal.getSource();
            boolean fromServlet = source != null && source.equals("FROM_EXT_SYNCH_SERVLET");
            AMLog.debug("handleInterfacesAddition ** source : "+source+" **** fromServlet : "+fromServlet+" * routerName : "+routerName+" * incomingIntfLength : "+inComingIntfLength+" * existingIntfLength : "+existingIntfList.size());
            // A sync from the servlet that carries no interfaces removes every interface currently
            // held for this router.
            if (inComingIntfLength == 0 && fromServlet) {
                String[] interfaceIds = getInterfaceIds(routerName);
                if (interfaceIds != null) {
                    deleteExtDevice(interfaceIds);
                }
            }
            Node parentNode = null;
            ArrayList<String> intfToBeAdded = new ArrayList<String>();
            int masId = 1;
            // Unlike the "-id" suffix in updateDevice, this defaults to 1 on the admin server, so
            // the type there is "OpManager-Interface-1".
            if (!EnterpriseUtil.isAdminServer) {
                masId = EnterpriseUtil.getManagedServerIndex();
            }
            String interfaceType = "OpManager-Interface-" + masId;
            for (int i=0;i<inComingIntfLength;i++) {
                Element interfaceEle = (Element)incomingIntfList.item(i);
                if (interfaceEle != null) {
                    String interfaceName = interfaceEle.getAttribute("name");
                    incomingIntfArrayList.add(interfaceName);
                    // getElementsByTagName returns a live list, so removing a node shifts the next
                    // interface into index i. The i-- makes the loop read that index again instead
                    // of skipping an element.
                    if (existingIntfList.contains(interfaceName)) {
                        parentNode = incomingIntfList.item(i).getParentNode();
                        if(parentNode != null) {
                            parentNode.removeChild(incomingIntfList.item(i));
                            i--;
                        }
                    } else {
                        intfToBeAdded.add(interfaceName);
                    }
                }
            }
            // The copy now holds only interfaces not yet known, so details are fetched and devices
            // added just for those.
            if (intfToBeAdded.size() > 0) {
                getInterfaceDetails(rootElementCopy, new HashMap<String, ArrayList>(), new HashMap<String, ArrayList>(), Integer.parseInt(prodId), "DEVICE_ADDED", "OpManager");
                for(int i = 0; i < intfToBeAdded.size(); i++) {
                    addAndAssociateDevices(intfToBeAdded.get(i), null, rq, prodId, "OpManager");
                }
            }
            // Stale interfaces are pruned only for servlet-originated syncs. Names that exist but
            // were not sent are resolved to resource ids with the per-server interface type and
            // deleted.
            if (fromServlet) {
                ArrayList<String> intfToBeDeleted = new ArrayList<String>();
                for (int j=0;j<existingIntfList.size();j++) {
                    if(!incomingIntfArrayList.contains(existingIntfList.get(j))) {
                        intfToBeDeleted.add(getResId(existingIntfList.get(j), interfaceType));
                    }
                }
                if(intfToBeDeleted.size() > 0) {
                    String[] interfaceIds = intfToBeDeleted.toArray(new String[intfToBeDeleted.size()]);
                    deleteExtDevice(interfaceIds);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Interfaces of the device are deleted before the device itself. Any exception returns false,
     * even if some deletes already happened.
     */
    public static boolean deleteDevice(String resName,int prodId){
        try{
           String resId = getResId(resName, prodId);
           String[] resourceId = {resId};
           String[] interfaceIds = getInterfaceIds(resName);
           if (interfaceIds != null){
                deleteExtDevice(interfaceIds);
           }
           deleteExtDevice(resourceId);
           return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static void addAndAssociateDevices(String resName,String haid, HttpServletRequest request, String prodId) {
        addAndAssociateDevices(resName,haid,request,prodId,null);
    }

    public static void addAndAssociateDevices(String resName,String haid, HttpServletRequest request, String prodId,String prodName) {
        addAndAssociateDevices(resName, haid, request, prodId, prodName, null);
    }
//this method retrieves device details from the corresponding tables(using resource name and productid), adds attributes of the device,
//adds and associates the device.
    public static void addAndAssociateDevices(String resName,String haid, HttpServletRequest request, String prodId, String prodName, String category) {
        try {
        int resId = -1;
        long avaStatus = -1;
        int healthStatus = -1;
        String resourceName = resName;
        String dispName = null, type = null, message = null, deviceLink = null, ipAddress = null;
        ResultSet rs = null;
        long currentTime = System.currentTimeMillis();
        boolean isLUN = false;
        PreparedStatement ps1 = null, ps2 = null, ps3 = null, ps4 = null;
        try {
            if (category != null && category.equals("LUN")) {
                isLUN = true;
                ps1 = AMConnectionPool.getPreparedStatement("select UID,NAME,AVASTATUS,HEALTHSTATUS,MMESSAGE,LINK from ExternalLUNDetails where UID= ? ");
                ps1.setString(1, resName);
                rs = AMConnectionPool.executeQuery(ps1);
                if (rs.next()) {
                    ipAddress = rs.getString(
                            "UID");
                    dispName = rs.getString(
                            "NAME");
                    type = "OpStor-LUN-" + EnterpriseUtil.getManagedServerIndex();
                    category = "OpStor-LUN";
                    avaStatus = rs.getLong("AVASTATUS");
                    healthStatus = rs.getInt(
                            "HEALTHSTATUS");
                    message = rs.getString("MMESSAGE");
                    deviceLink = rs.getString("LINK");
                }
            } else {
                ps1 = AMConnectionPool.getPreparedStatement("select PRODUCTID,NAME,DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK,IPADDRESS from ExternalDeviceDetails where NAME= ? and ExternalDeviceDetails.PRODUCTID=?");
                ps1.setString(1, resName);
                ps1.setInt(2, Integer.parseInt(prodId));
                rs = AMConnectionPool.executeQuery(ps1);
                if (rs.next()) {
                    dispName = rs.getString("DISPLAYNAME");
                    type = rs.getString("TYPE");
                    category = rs.getString("CATEGORY");
                    avaStatus = rs.getLong("AVASTATUS");
                    healthStatus = rs.getInt("HEALTHSTATUS");
                    message = rs.getString("MESSAGE");
                    deviceLink = rs.getString("LINK");
                    ipAddress = rs.getString("IPADDRESS");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps1);
        }
        Hashtable table = addAMMOTable(resourceName, type, dispName);
        int attriID = -1;
        // Only a managed object added just now gets attributes, external table links, thresholds,
        // RCA and an initial data row. An existing one only gets the parent link below.
        if (table.get("ALREADYADDED") != null && (Boolean)table.get("ALREADYADDED")) {
            resId = Integer.parseInt((String)table.get("RESID"));
        } else {
            resId = Integer.parseInt((String)table.get("RESID"));
            String productName = prodName;
            if(productName==null){
                productName = ExtProdUtil.getProductName(Integer.parseInt(prodId));
            } 
            Hashtable attributeTable = addAMAttributesTable(type);
            if (attributeTable != null) {
                if ((table.get("ALREADYADDED") != null) && (attributeTable.get("ALREADYADDED") != null && (Boolean)attributeTable.get("ALREADYADDED"))) {
                    attriID = (Integer)attributeTable.get("HEALTHATTRID");
                } else {
                    attriID = (Integer)attributeTable.get("HEALTHATTRID");
                    handleNewTypeAddition(request, type, category, productName, attributeTable);
                }
            } else {
                AMLog.debug("attributeTable is null...");
            }
            try {
                long masId = 0;
                if (!EnterpriseUtil.isAdminServer) {
                    masId = EnterpriseUtil.getManagedServerIndex();
                }
                Long currentTime1 = new Long(System.currentTimeMillis());
                if (isDeviceExistInExternalDeviceTable(resName, "ExternalDeviceDetails")) {
                    ps2 = AMConnectionPool.getPreparedStatement("update ExternalDeviceDetails set RID= ?,MODTIME= ? where NAME= ? and PRODUCTID= ?");
                    // MSSQL binds RID as long and MODTIME as BigDecimal. Other databases bind int
                    // and long.
                    if (DBQueryUtil.isMssql()) {
                        ps2.setLong(1, resId);
                        ps2.setBigDecimal(2, new BigDecimal(currentTime1.longValue()));
                    } else {
                        ps2.setInt(1, resId);
                        ps2.setLong(2, currentTime1);
                    }
                    ps2.setString(3, resName);
                    ps2.setInt(4, Integer.parseInt(prodId));
                    ps2.execute();
                }
                if (isDeviceExistInExternalDeviceTable(resName, "ExternalDeviceInterfaceDetails")) {
                    ps3 = AMConnectionPool.getPreparedStatement("update ExternalDeviceInterfaceDetails set RID= ?, MODTIME= ? where NAME= ? and PRODUCTID= ?");
                    if (DBQueryUtil.isMssql()) {
                        ps3.setLong(1, resId);
                        ps3.setBigDecimal(2, new BigDecimal(currentTime1.longValue()));
                    } else {
                        ps3.setInt(1, resId);
                        ps3.setLong(2, currentTime1);
                    }
                    ps3.setString(3, resName);
                    ps3.setInt(4, Integer.parseInt(prodId));
                    ps3.execute();
                }
                // MODTIME is concatenated into the SQL as a quoted literal. It is built from
                // currentTimeMillis, so it holds only digits.
                ps4 = AMConnectionPool.getPreparedStatement(
                            "insert into AM_AssociatedExtDevices (RESID,PRODUCTID,DEVICELINK,MASID,IPADDRESS,MODTIME) values( ?, ?, ?, ?, ?,'"
                            + currentTime1 + "')"
                        );
                // MySQL binds RESID as int, other databases as long.
                if (DBQueryUtil.isMysql()) {
                    ps4.setInt(1, resId);
                } else {
                    ps4.setLong(1, resId);
                }
                ps4.setLong(2, Long.parseLong(prodId));
                ps4.setString(3, deviceLink);
                ps4.setLong(4, masId);
                ps4.setString(5, ipAddress);
                ps4.execute();
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps2);
                AMConnectionPool.closePreparedStatement(ps3);
                AMConnectionPool.closePreparedStatement(ps4);
            }
            AMThresholdApplier threshold = new AMThresholdApplier();
            String reason = "";
            // Folds the stored availability into 0 (down, for stored 0 or 2) or 1 (up, for
            // anything else). The -1 left when no detail row was found also becomes 1.
            avaStatus = (avaStatus != 0 && avaStatus != 2) ? 1 : 0;
            // The availability attribute id is always the health id minus one. For example,
            // HEALTHATTRID 5001 gives availability 5000, matching handleNewTypeAddition.
            threshold.applyThreshold(resId, attriID - 1, avaStatus, currentTime,
                    reason);
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            adder.addInterDependentAttributes(resId);
            int health = -1;
            // Down resources get RCA from the message alone. Up resources also pass the stored
            // health status.
            if (avaStatus == 0) {
                health = new AMRCAnalyser().applyRCA(resId, attriID, currentTime, message);
            }
            if (avaStatus == 1) {
                health = new AMRCAnalyser().applyRCA(resId, attriID, currentTime, message, healthStatus);
            }
            // Interface types get no AM_ManagedObjectData row.
            if (type.indexOf("OpManager-Interface") == -1) {
                try {
                    String insertAMMODataQuery = "insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values('" + resId + "','" + avaStatus + "','" + health + "','-1','" + currentTime + "')";
                    AMConnectionPool.executeUpdateStmt(insertAMMODataQuery);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The parent association is made whether the object was new or already present.
        if (haid != null) {
            insertParentChild(haid, String.valueOf(resId));
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a newly seen type. Its availability id is derived as HEALTHATTRID - 1.
     * attributeTable must hold HEALTHATTRID, or the unboxing throws before anything is registered.
     */
    public static void handleNewTypeAddition(HttpServletRequest request, String type, String category, String productName, Hashtable attributeTable) throws Exception{
        int attriID = (Integer)attributeTable.get("HEALTHATTRID");
        addAMManResourcetypeTable(type, category, productName);
        insertAMAttriDependencyTable(attriID);
        AMAvailabilityEventListener.updateAttributesList(""+(attriID-1));
        // Availability and health ids differ by one, e.g. health 5001 gives availability 5000.
        String availID = String.valueOf(attriID-1);
        String healthID = String.valueOf(attriID);
        

        Hashtable availabilitykeys = null;
        Hashtable healthkeys = null;
        // With a request, the key maps come from the servlet context, otherwise from the global
        // objects. Either way they end up published as global objects below.
        if(request != null){
            availabilitykeys = (Hashtable)request.getSession().getServletContext().getAttribute("availabilitykeys");
            healthkeys = (Hashtable)request.getSession().getServletContext().getAttribute("healthkeys");
            availabilitykeys.put(type, availID);
            healthkeys.put(type, healthID);
            request.getSession().getServletContext().setAttribute("availabilitykeys",availabilitykeys);
            request.getSession().getServletContext().setAttribute("healthkeys",healthkeys);
        } else {
            availabilitykeys = (Hashtable) Constants.getGlobalObject("availabilitykeys");
            healthkeys = (Hashtable) Constants.getGlobalObject("healthkeys");
            availabilitykeys.put(type, availID);
            healthkeys.put(type, healthID);
        }
        
        if (availabilitykeys != null) {
            Constants.putGlobalObject("availabilitykeys", availabilitykeys);
        }
        if (healthkeys != null) {
            Constants.putGlobalObject("healthkeys", healthkeys);
        }
        AMLog.debug("[FAULT] adding health and avail ID of new types in cache:");
        FaultUtil.singleHealthandAvailId(availID,healthID);
        // "OpManager" is tested first, so a name containing both words goes to NWD. A product
        // matching neither gets no AM_MONITOR_TYPES row.
        if(productName.indexOf("OpManager") != -1){
            insertAMMonitorResType(type, category, "NWD");
        }else if(productName.indexOf("OpStor") != -1){
            insertAMMonitorResType(type, category,"SAN");
        }
    }

    /**
     * TYPEID reuses RESOURCETYPEID from AM_ManagedResourceType, so the type must already be
     * registered there for resGroup. With no row, parseInt(null) throws, nothing is inserted and
     * setResourceTypes is not called.
     */
    public static void insertAMMonitorResType(String type, String category, String resGroup) {
        ResultSet rs = null;
        PreparedStatement selectStmt = null, insertStmt = null;
        try {
            long masId = 0;
            if (!EnterpriseUtil.isAdminServer) {
                masId = EnterpriseUtil.getManagedServerIndex();
            }
            AMConnectionPool.getInstance();
            String selectQuery = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE=? and RESOURCEGROUP=?";
            selectStmt = AMConnectionPool.getPreparedStatement(selectQuery);
            selectStmt.setString(1, type);
            selectStmt.setString(2, resGroup);
            String startInd = null;
            rs = AMConnectionPool.executeQuery(selectStmt);
            if (rs.next()) {
                startInd = rs.getString("RESOURCETYPEID");
            }
            String insertQuery = "insert into AM_MONITOR_TYPES (TYPEID,TYPENAME,BASETYPE,MASID) values(?, ?, ?, ?)";
            insertStmt = AMConnectionPool.getPreparedStatement(insertQuery);
            insertStmt.setInt(1, Integer.parseInt(startInd));
            insertStmt.setString(2, type);
            insertStmt.setString(3, category);
            insertStmt.setLong(4, masId);
            insertStmt.execute();
            Constants.setResourceTypes(type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(selectStmt);
            AMConnectionPool.closePreparedStatement(insertStmt);
        }
    }
}
