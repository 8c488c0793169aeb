package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.webclient.fault.alarm.AlarmOperationsUtility;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers that turn external product alarm and attribute XML into APM events,
 * alert pickups and stored device records.
 */
public class ExtProdUtil {
    private int psId_MOLUNS_SELECT;

    /**
     * Sets the message attribute of each Interface node from its health and
     * availability status.
     * 
     * @param root
     */
    public static void changeInterfaceNodesMsg(Element root) {
        try {
            NodeList listOfInterfaces = root.getElementsByTagName("Interface");
            int noOfInterfaces = listOfInterfaces.getLength();
            for (int i = 0; i < noOfInterfaces; i++) {
                Element interfaceEle = (Element) listOfInterfaces.item(i);
                String healthAttr = interfaceEle.getAttribute("healthStatus");
                String availAttr = interfaceEle.getAttribute("availabilityStatus");
                // The message attribute is overwritten on every interface, even when the result is
                // an empty string.
                interfaceEle.setAttribute("message", getAlarmMessage(healthAttr, availAttr));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getAlarmMessage(String healthAttr, String availAttr) {
        // Availability "2" takes precedence over any health value. Health "1" to "4" gives the
        // critical message. Any other combination yields an empty string.
        if (availAttr.equals("2")) {
            return "Resource is down";
        } else if ((!availAttr.equals("2") && healthAttr.equals("1")) || healthAttr.equals("2") || healthAttr.equals("3") || healthAttr.equals("4")) {
            return "Health is critical";
        }
        return "";
    }

    public static void generateAlarmsFromList(Element el) {
        NodeList listOfAlarms = el.getElementsByTagName("AlarmList");
        int noOfAlarms = listOfAlarms.getLength();
        for (int i = 0; i < noOfAlarms; i++) {
            Element alarmListNode = (Element) listOfAlarms.item(i);
            // generateAPMAlert reads the name, type and availability from the element it is given,
            // so the parent's values are copied onto each AlarmList node first.
            // getElementsByTagName also finds nested AlarmList nodes at any depth.
            alarmListNode.setAttribute("name", el.getAttribute("name"));
            alarmListNode.setAttribute("type", el.getAttribute("type"));
            alarmListNode.setAttribute("availabilityStatus", el.getAttribute("availabilityStatus"));
            AMLog.debug("Alarm node:" + alarmListNode);
            generateAPMAlert(alarmListNode, true);
        }
    }

    public static void generateAPMAlert(Element el) {
        generateAPMAlert(el, false);
    }

    public static void generateAPMAlert(Element el, boolean skipRCAForHealth) {
        try {
            String resName = el.getAttribute("name");
            String opmSeverity = el.getAttribute("severity");
            String message = el.getAttribute("message");
            String attrName = el.getAttribute("attrName");
            String setHealthMessage = el.getAttribute("setHealthMessage");
            String healthMessage = el.getAttribute("healthMessage");
            String healthStatus = el.getAttribute("healthStatus");
            if (attrName == null || "".equals(attrName)) {
                AMLog.debug("[generateAPMAlert] Empty attriubutes are received" + attrName);
                return;
            }
            boolean shouldApplyRcaForHealth = setHealthMessage != null ? setHealthMessage.equals("true") : false;
            String resourceType = el.getAttribute("type");
            String availabilityStatus = el.getAttribute("availabilityStatus");
            String deviceType = FormatUtil.getModifiedType(resourceType, "OpManager");
            String resourceId = ExtProdUtil.getResId(resName, deviceType);
            long currentTime = System.currentTimeMillis();

            // External severities "2" and "3" become "4", and "-1" becomes "5". Any other value
            // passes through unchanged, so "1" stays "1".
            String severity = opmSeverity;
            if (opmSeverity.equals("2") || opmSeverity.equals("3")) {
                severity = "4";
            }
            if (opmSeverity.equals("-1")) {
                severity = "5";
            }
            AMThresholdApplier threshold = new AMThresholdApplier();
            String incomingAttrName = attrName;
            // Interface attributes carry the interface index after the last underscore, so
            // "IF-InTraffic_5" becomes attribute "IF-InTraffic" on interface index 5. The name
            // must contain an underscore; otherwise substring(0, -1) throws, and only
            // NumberFormatException is caught here. The resource name, type and id are then
            // switched to the interface.
            if (incomingAttrName.contains("IF_") || incomingAttrName.contains("IF-")) {
                String ifIndex = attrName.substring(attrName.lastIndexOf("_") + 1);
                attrName = attrName.substring(0, attrName.lastIndexOf("_"));
                resName = ExtProdUtil.getInterfaceName(resName, ifIndex);
                deviceType = FormatUtil.getModifiedType("Interface", "OpManager");
                resourceId = ExtProdUtil.getResId(resName, deviceType);
                resourceType = "Interface";
            }
            // This test uses the original name, so a polling attribute on an interface gets both
            // rewrites. Any severity below 5 becomes "1" for the Availability attribute, so a "3"
            // that was mapped to "4" above ends as "1". A non-numeric severity throws here and is
            // caught below.
            if (incomingAttrName.contains("_Poll")) {
                attrName = "Availability";
                if (Integer.parseInt(opmSeverity) < 5) {
                    severity = "1";
                }
            }

            // This runs after the interface switch, so it is the interface lookup that must
            // succeed.
            if (resourceId.equals("-1")) {
                AMLog.debug("[generateAPMAlert] Empty resourceId");
                return;
            }
            if (ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes")) {
                ExtProdUtil.populateAttrDetails(attrName, resourceType, resourceId);
            }
            String attrId = DBUtil.getAttrID(deviceType, attrName);

            AMLog.debug("ExtProdUtil ** generateAPMAlert *** resourceId : " + resourceId + " * attrName : " + attrName + "* deviceType : " + deviceType + "* attrId : " + attrId);
            int healthAttriId = Constants.getHealthIDforResourceID(resourceId);
            if (attrId != null && !attrId.equals("")) {
                HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceId + "_" + attrId);
                if (latestEvent != null) {
                    String latestSeverity = latestEvent.get("SEVERITY");
                    String latestMessage = latestEvent.get("MESSAGE");
                    // An event with the same severity and message as the latest one for this
                    // entity is dropped. The method returns here, so RCA is also not applied for a
                    // repeat.
                    if (latestSeverity.equals(severity) && latestMessage.equals(message)) {
                        return;
                    }
                }
                if (attrName.indexOf("_trap") != -1) {
                    addTrapEvent(resourceId, attrId, resourceType, String.valueOf(currentTime), severity, message);
                }
                else if (((healthAttriId - 1) != Integer.parseInt(attrId))) {//If the alarm generation is for availability attr, we are not opening an event
                    threshold.addEvent(resourceId, attrId, deviceType, 0, String.valueOf(currentTime), severity, message);
                }
            }
            // Callers set this for alarm list entries, which open events only and never run RCA.
            if (skipRCAForHealth) {
                return;
            }
            // An Availability alarm of severity "1" always runs RCA with health status "-1". Other
            // alarms run RCA only when setHealthMessage is "true" and a health message is present.
            if (severity.equals("1") && attrName.equals("Availability")) {
                ExtProdUtil.applyRCAForExtDevices(Integer.parseInt(resourceId), healthAttriId, availabilityStatus, System.currentTimeMillis(), null, null, "-1", null);
            } else {
                if (shouldApplyRcaForHealth && healthMessage != null && !healthMessage.equals("")) {
                    ExtProdUtil.applyRCAForExtDevices(Integer.parseInt(resourceId), healthAttriId, availabilityStatus, System.currentTimeMillis(), null, healthMessage, healthStatus, null);
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static void addTrapEvent(String resourceID, String attributeID, String resourceType, String dataCollectionTime, String severity, String text) {
        try {
            Properties eventProp = new Properties();
            Event event = new Event();
            eventProp.put("node", "");
            eventProp.put("source", resourceID);
            eventProp.put("category", "" + attributeID);
            eventProp.put("groupName", "AppManager_OPM_Trap");
            // The entity uses the same resourceId_attributeId key that generateAPMAlert reads back
            // through FaultUtil.getLatestEvent, which is what lets repeats be detected.
            eventProp.put("entity", resourceID + "_" + attributeID);
            eventProp.put("time", String.valueOf(dataCollectionTime));
            eventProp.put("statusChangedTime", String.valueOf(dataCollectionTime));
            eventProp.put("severity", severity);
            eventProp.put("text", text);
            event.setProperties(eventProp);
            event.setUserProperty("previousSeverity", "-1");
            AMLog.debug("OPMTRAPEVENT:" + resourceID + "_" + attributeID + ": " + eventProp);
            FaultUtil.addEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the pick up or unpick state of an external alarm to the matching APM alerts.
     *
     */
    public static void handleAlertPickupAndUnpickup(Element el) {
        try {
            String resName = el.getAttribute("name");
            Properties alarmDetails = ExtProdUtil.getAlarmDetails(el);
            if (alarmDetails != null) {
                // A non-empty alarmGenDev names the device that actually raised the alarm, and it
                // replaces the element name for the lookup.
                if (alarmDetails.getProperty("alarmGenDev") != null) {
                    String alarmGenInterface = (String) alarmDetails.getProperty("alarmGenDev");
                    if (alarmGenInterface != null && !alarmGenInterface.equals("")) {
                        resName = alarmGenInterface;
                    }
                }
                String assignedTo = (String) alarmDetails.getProperty("assignedto");
                String resourceType = el.getAttribute("type");
                String deviceType = FormatUtil.getModifiedType(resourceType, "OpManager");
                String resId = ExtProdUtil.getResId(resName, deviceType);
                AMLog.debug("Alarm Generated Device - " + resName + " & its resID -" + resId + ", assignedTo value - " + assignedTo + " , availabilty status -" + el.getAttribute("availabilityStatus"));

                if (assignedTo != null && !assignedTo.equals("")) {
                    // Availability status "2" or "6" also updates the availability alert. The
                    // health alert is updated for every non-empty assignee. Both entities use the
                    // form resourceId_attributeId.
                    if (el.getAttribute("availabilityStatus").equals("2") || el.getAttribute("availabilityStatus").equals("6")) {
                        String tempEntityForAvail = resId + "_" + Integer.toString(Constants.getAvailIDforResourceID(resId));
                        AMLog.debug("alert pickup/unpickup : tempEntityForAvail - " + tempEntityForAvail);
                        ExtProdUtil.doAlertPickUpAndUnpickForEntity(tempEntityForAvail, assignedTo);
                    }
                    String tempEntityForHealth = resId + "_" + Integer.toString(Constants.getHealthIDforResourceID(resId));
                    AMLog.debug("alert pickup/unpickup : tempEntityForHealth - " + tempEntityForHealth);
                    ExtProdUtil.doAlertPickUpAndUnpickForEntity(tempEntityForHealth, assignedTo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void populateAttrDetails(Element root, String devType, String resName) {
        try {
            Hashtable attrNameVsDetails = new Hashtable();
            String deviceType = FormatUtil.getModifiedType(devType, "OpManager");
            Vector attrNameList = DBUtil.getAttrNames(deviceType);
            NodeList listOfAttrs = root.getElementsByTagName("Attr");
            for (int j = 0; j < listOfAttrs.getLength(); j++) {
                Element AttrElement = (Element) listOfAttrs.item(j);
                String attrName = AttrElement.getAttribute("name");
                String unit = AttrElement.getAttribute("unit");
                String displayName = AttrElement.getAttribute("displayName");
                Properties attrProps = new Properties();
                // Attributes already known for this type are skipped. If a name repeats in the
                // XML, the later entry replaces the earlier one. The table and the dependency step
                // run only when at least one attribute is new.
                if (attrNameList.contains(attrName)) {
                    continue;
                }
                attrProps.setProperty("unit", unit);
                attrProps.setProperty("displayName", displayName);
                attrNameVsDetails.put(attrName, attrProps);
            }
            if (!attrNameVsDetails.isEmpty()) {
                ExtProdUtil.addAMAttributesTable(deviceType, attrNameVsDetails);
                String resourceId = ExtProdUtil.getResId(resName, deviceType);
                AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                adder.addInterDependentAttributes(Integer.parseInt(resourceId));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void populateAttrDetails(String attrName, String devType, String resourceId) {
        try {
            if (attrName == null || "".equals(attrName)) {
                AMLog.debug("Empty attriubutes are received" + attrName);
                return;
            }
            Hashtable attrNameVsDetails = new Hashtable();
            String deviceType = FormatUtil.getModifiedType(devType, "OpManager");
            Vector attrNameList = DBUtil.getAttrNames(deviceType);
            if (!attrNameList.contains(attrName)) {
                Properties attrProps = new Properties();
                // No unit is available here, so the literal "unit" is stored and the display name
                // is the attribute name itself.
                attrProps.setProperty("unit", "unit");
                attrProps.setProperty("displayName", attrName);
                attrNameVsDetails.put(attrName, attrProps);
            }
            if (!attrNameVsDetails.isEmpty()) {
                ExtProdUtil.addAMAttributesTable(deviceType, attrNameVsDetails);
                AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                adder.addInterDependentAttributes(Integer.parseInt(resourceId));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void doAlertPickUpAndUnpickForEntity(String tempEntity, String assignedTo) {
        try {
            String who = ExtProdUtil.getAlertWho(tempEntity);

            AMLog.debug("alert pickup/unpickup : who value - " + who);

            // The operations class is loaded and created by reflection. A failure to load it is
            // printed and the alert is left as it is.
            Class aouc = Class.forName("com.adventnet.nms.webclient.fault.alarm.AlarmOperationsUtility");
            AlarmOperationsUtility aou = (AlarmOperationsUtility) aouc.newInstance();

            // "Unacknowledge" asks for the alert to be unpicked. A WHO of null or the text "NULL"
            // means nobody holds it. If the alert already has the requested owner, or is already
            // unheld, nothing is changed.
            if ((assignedTo.equals("Unacknowledge") && ((who == null) || (who.equalsIgnoreCase("NULL")))) || (who != null && assignedTo.equals(who))) {
                // the alert is already in the requested state in apm. no need to do anything.
                AMLog.debug("alert pickup/unpickup : returning - " + who);
                return;
            }

            if (assignedTo.equals("Unacknowledge")) {
                if (who != null) {
                    // who has non-null value. unpick the alert in apm.
                    AMLog.debug("alert pickup/unpickup : unpicking the alert - " + who);
                    aou.unPickTheAlert(assignedTo, tempEntity);
                }
            } else {
                // pick the alert in apm for the assigned user.
                AMLog.debug("alert pickup/unpickup : picking up the alert - " + assignedTo);
                aou.unPickTheAlert(assignedTo, tempEntity);
            }

        } catch (ClassNotFoundException cnf) {
            cnf.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        }
    }

    public static String getAlertWho(String entity) {
        String who = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select * FROM Alert WHERE Alert.ENTITY = ?");
            ps.setString(1, entity);
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is read. The result is null when there is no alert or
            // the query fails.
            if (rs.next()) {
                who = rs.getString("WHO");
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return who;
    }

    public static HashMap getAddedExtDevices(int prodId, boolean excludeInterfaces) {
        return getAddedExtDevices(null, prodId, excludeInterfaces);
    }

    public static HashMap getAddedExtDevices(String deviceName, int prodId, boolean excludeInterfaces) {
        HashMap<String, ArrayList> addedMap = new HashMap<String, ArrayList>();
        ResultSet set = null;
        Statement stmt = null;
        try {
            // A null or blank device name drops the name filter, so every device of the product is
            // returned.
            String tempStr = (deviceName != null && !deviceName.trim().equals("")) ? ("AM_ManagedObject.RESOURCENAME='" + deviceName + "' and ") : "";
            // LUNs are excluded here and are read by getAddedExtLUNs instead. The join with type 2
            // attributes can give several rows per device. The map is keyed by resource name, so
            // the last row wins.
            String query = "select RESOURCENAME,RESOURCEID,AM_ManagedObject.DISPLAYNAME,ATTRIBUTEID,IPADDRESS from AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=2 and AM_ManagedObject.TYPE!='OpStor-LUN-" + EnterpriseUtil.getManagedServerIndex() + "' and AM_AssociatedExtDevices.PRODUCTID=" + prodId;
            // The admin server keeps only resource ids below EnterpriseUtil.RANGE.
            if (EnterpriseUtil.isAdminServer) {
                query = query + " and  AM_ManagedObject.RESOURCEID < " + EnterpriseUtil.RANGE;
            }
            if (excludeInterfaces) {
                query = query + " and AM_ManagedObject.TYPE NOT LIKE 'OpManager-Interface%'";
            }
            AMConnectionPool.getInstance();
            ArrayList tempList = null;
            stmt = AMConnectionPool.getConnection().createStatement();
            set = stmt.executeQuery(query);
            while (set.next()) {
                // Each list is ordered RESOURCEID, DISPLAYNAME, ATTRIBUTEID, IPADDRESS, and
                // readers index it by that position.
                tempList = new ArrayList();
                tempList.add(set.getString("RESOURCEID"));
                tempList.add(set.getString("DISPLAYNAME"));
                tempList.add(set.getString("ATTRIBUTEID"));
                tempList.add(set.getString("IPADDRESS"));
                addedMap.put(set.getString("RESOURCENAME"), tempList);
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (set != null) {
                AMConnectionPool.closeStatement(set);
            }

        }
        // On any error the map holds only the rows read so far, possibly none.
        return addedMap;
    }

    public Hashtable<String, Properties> getAddedExtLUNs(int prodId, ArrayList<String> resIdsList, ArrayList<String> attIdsList) {
        Hashtable<String, Properties> lunsMap = new Hashtable<String, Properties>();
        ResultSet set = null;
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(this.psId_MOLUNS_SELECT);
        PreparedStatement ps = null;
        try {
            ps = psw.getPreparedStatement();
            ps.setInt(1, prodId);
            ps.setString(2, "OpStor-LUN-" + EnterpriseUtil.getManagedServerIndex());
            set = ps.executeQuery();

            while (set.next()) {
                Properties lunProps = new Properties();
                String resId = set.getString("RESOURCEID");
                String attrId = set.getString("ATTRIBUTEID");
                lunProps.setProperty("RESOURCEID", resId);
                lunProps.setProperty("DISPLAYNAME", set.getString("DISPLAYNAME"));
                lunProps.setProperty("ATTRIBUTEID", attrId);
                // The id lists get one entry per row, even when a repeated resource name replaces
                // an earlier map entry. That means the lists can be longer than the map.
                if (resIdsList != null) {
                    resIdsList.add(resId);
                }
                if (attIdsList != null) {
                    attIdsList.add(attrId);
                }
                String wwn = set.getString("IPADDRESS");
                // IPADDRESS holds the LUN's WWN. It is set only when present because Properties
                // does not accept null values.
                if (wwn != null) {
                    lunProps.setProperty("IPADDRESS", wwn);
                }
                lunsMap.put(set.getString("RESOURCENAME"), lunProps);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
            // The wrapper goes back to the pool even after a failure, so the pooled statement can
            // be reused.
            AMConnectionPool.returnPreparedStatement(psw);
        }
        return lunsMap;
    }

    public static void deleteExtDevices(ArrayList toDeleteList) {
        // Every element must be a String, or toArray throws ArrayStoreException.
        ExtProdUtil.deleteExtDevice((String[]) toDeleteList.toArray(new String[toDeleteList.size()]));

    }

    public static void saveDocument(Document doc, String dirName, String fileName) {
        String outputFileStr = dirName + File.separator + fileName;

        try {
            File dir = new File(dirName);
            //If the directory doesn't exists, create a new directory
            if (!dir.exists()) {
                // mkdir creates only the last directory level, so the parent directory must
                // already exist.
                dir.mkdir();
            }

            File outputFile = new File(dirName, fileName);
            //If the file doesn't exists, create a new file
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            doc.getDoctype();
            Transformer transformer = AMSecurityUtil.getSecureTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The file is written indented and in ISO-8859-1. Errors are only logged, so the
            // caller cannot tell whether the file was written.
            transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");

            StreamResult result = new StreamResult(new FileOutputStream(outputFile));
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
            AMLog.debug("Successfully saved the External Product to APM Synch File at " + outputFileStr);
        } catch (Exception e) {
            AMLog.debug("ProdIntegThread * Exception while copying the servlet contents into file : " + outputFileStr + " * reason : " + e.getMessage());
            e.printStackTrace();
        }
    }

}
