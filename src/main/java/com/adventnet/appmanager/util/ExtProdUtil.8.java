package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExtProdUtil {

	/**
	 * Stores each Interface child of the device element root in ExternalDeviceDetails and
	 * ExternalDeviceInterfaceDetails, updates status and unmanaged state, and returns deviceMap
	 * filled with name to display-name entries.
	 */
	public static HashMap getInterfaceDetails(Element root,
											  HashMap deviceMap,
											  HashMap<String, ArrayList> addedMap, int prodID, String updateType, String prodName) {
		AMConnectionPool pool = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		String unmanagedNodeQry = "";
		String idToAppend = "";
		// On non-admin servers TYPE gets a server suffix, such as "OpManager-Interface-3" for
		// index 3. The full-update delete pattern 'OpManager-Interface-%' matches these suffixed
		// types.
		if(!EnterpriseUtil.isAdminServer()) {
			int masId = EnterpriseUtil.getManagedServerIndex();
			idToAppend = "-" + masId;
		}

		try {
			pool = AMConnectionPool.getInstance();
			// A full update empties both tables first, so every interface below is inserted again
			// rather than updated.
			if (updateType != null && updateType.equalsIgnoreCase("FULLUPDATE")) {
				AMConnectionPool.executeUpdateStmt("delete from ExternalDeviceInterfaceDetails") ;
				AMConnectionPool.executeUpdateStmt("delete from ExternalDeviceDetails where TYPE like 'OpManager-Interface-%'") ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Element interfaces;
		try {
			// Prepared once and reused for each interface. If preparing fails, each interface's
			// insert fails separately inside its own try.
			ps1 = AMConnectionPool.getConnection().prepareStatement("insert into ExternalDeviceDetails (PRODUCTID,NAME,DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK,PRODNAME,IPADDRESS,ALARMLINK) values(?,?,?,?,?,?,?,?,?,?,?,?)");
			ps2 = AMConnectionPool.getConnection().prepareStatement("insert into ExternalDeviceInterfaceDetails (PRODUCTID, NAME, ROUTERNAME, IFINDEX, LINK,ROUTERIPADDRESS) values(?,?,?,?,?,?)");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String routerName = null;
			interfaces = root;
			String ipAddress = root.getAttribute("ipAddress");
			String displayName = root.getAttribute("displayName");
			routerName = interfaces.getAttribute("name");
			NodeList listOfInterfaces = interfaces.getElementsByTagName("Interface");
			int totalInterfaceofDevice = listOfInterfaces.getLength();
			String deviceHealthStatus ;
			String deviceAvailabilityStatus ;
			for (int j = 0; j < totalInterfaceofDevice; j++) {
				unmanagedNodeQry = "";
				interfaces = (Element) listOfInterfaces.item(j);
				String deviceName = interfaces.getAttribute("name");

				String intfAlarmLink = "";		
				if(((Element)interfaces).getAttribute("IntfAlarmLink") != null){
					intfAlarmLink = ((Element)interfaces).getAttribute("IntfAlarmLink");
				}

				deviceHealthStatus = interfaces.getAttribute("healthStatus");
				deviceAvailabilityStatus = interfaces.getAttribute("availabilityStatus");
				// A missing or non-numeric status throws here, outside the per-interface try, so
				// the remaining interfaces are skipped.
				int healthStatus = Integer.parseInt(deviceHealthStatus);
				int availabilityStatus = Integer.parseInt(deviceAvailabilityStatus);

				// Map the external product's status codes to the local health/availability values
				int origAvailStatus = availabilityStatus;
				// Maps the source codes to local ones. For example, health 3 with availability 1
				// becomes health 4 and availability 1, and availability 2 forces health 1 and
				// availability 0. Any availability other than 0 or 2 becomes 1.
				if (healthStatus == 2 || healthStatus == 3) {
					healthStatus = 4;
				}
				if (availabilityStatus == 2) {
					healthStatus = 1;
					availabilityStatus = 0;
				}
				if (availabilityStatus == 0 || availabilityStatus == 2) {
					availabilityStatus = 0;
				} else {
					availabilityStatus = 1;
				}
				deviceHealthStatus = healthStatus + "";
				deviceAvailabilityStatus = availabilityStatus + "";

				String deviceEventMessage = null;
				if(interfaces.getAttribute("message") != null && !interfaces.getAttribute("message").equals("")){
					if(interfaces.getAttribute("message").contains("'")){
						interfaces.setAttribute("message",ExtProdUtil.removeChar(interfaces.getAttribute("message"),'\''));
					}
					deviceEventMessage = interfaces.getAttribute("message");

					if (availabilityStatus == 0) {
						deviceEventMessage = "Resource is down";
					}

					// Uses the value received from the source, because availabilityStatus has
					// already been rewritten. The health-based message only replaces the source
					// message when the source reported availability 1.
					if (origAvailStatus == 1) {
						if (healthStatus == 4) {
							if (deviceEventMessage.equalsIgnoreCase("Health is clear")) {
								deviceEventMessage = "Health is warning";
							}
						} else if (healthStatus == 1) {
							if (deviceEventMessage.equalsIgnoreCase("Health is clear")) {
								deviceEventMessage = "Health is Critical";
							}
						} else if (healthStatus == 5) {
							deviceEventMessage = "Health is Clear";
						}
					}
				}

				{
					String productName = prodName;
					if(productName == null) {
						productName = ExtProdUtil.getProductName(prodID);
					}
					String interfaceType = FormatUtil.getModifiedType("Interface", productName);
					String resourceId = ExtProdUtil.getResId(deviceName, interfaceType);

					// Health 7 adds the resource to AM_UnManagedNodes and skips RCA below. Any
					// other health removes the resource if it is listed. The query runs only after
					// the table rows are written.
					if (healthStatus == 7) {
						if (!ExtProdUtil.checkInUnManageNode(resourceId)) {
							unmanagedNodeQry = "insert into AM_UnManagedNodes(resid) values(" + Integer.parseInt(resourceId) + ")";
						}
					} else if (ExtProdUtil.checkInUnManageNode(resourceId)) {
						unmanagedNodeQry = "delete from AM_UnManagedNodes where resid="+Integer.parseInt(resourceId);
					}
				}

				// The reassignment only changes this local reference. The caller's map is not
				// updated.
				if ( addedMap.get(deviceName) == null ) {
					addedMap = ExtProdUtil.getAddedExtDevices(deviceName, prodID, false);
				}

				ArrayList tempList = (ArrayList) addedMap.get(deviceName);
				if (tempList != null) {
					try {
						int resId;
						int healthAttriId;
						// Index 0 holds the resource id and index 2 holds the health attribute id,
						// both as strings.
						resId = Integer.parseInt((String) tempList.get(0));
						healthAttriId = Integer.parseInt((String) tempList.get(2));

						AMLog.debug("from tempList -  resId > " + resId + ", healthAttriId - " + healthAttriId);

						if (healthStatus != 7) {
							ExtProdUtil.applyRCAForExtDevices(resId, healthAttriId, deviceAvailabilityStatus, System.currentTimeMillis(), "", deviceEventMessage, deviceHealthStatus, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				deviceMap.put(deviceName, interfaces.getAttribute("displayName") + "(" + displayName + ")");
				try {
					if (!ExtProdUtil.isDeviceExistInExternalDeviceTable(deviceName, "ExternalDeviceDetails")) {
						AMLog.debug("ExtProdUtil : Adding interface " + deviceName + " in ExternalDeviceDetails");
						ps1.setInt(1, prodID);
						ps1.setString(2, deviceName);
						// The device display name goes in parentheses, for example
						// "eth0(core-sw)".
						ps1.setString(3, interfaces.getAttribute("displayName") + "(" + displayName + ")");
						ps1.setString(4, "OpManager-Interface"+idToAppend);
						ps1.setString(5, "OpManager-Interface");
						ps1.setLong(6, availabilityStatus);
						ps1.setLong(7, healthStatus);
						ps1.setString(8, deviceEventMessage);
						ps1.setString(9, "/" + interfaces.getAttribute("link") + "&extProdName=" + prodName);
						ps1.setString(10, prodName);
						ps1.setString(11, ipAddress);
						ps1.setString(12,"/"+intfAlarmLink);
						ps1.executeUpdate();
					}else{
						AMLog.debug("ExtProdUtil : updating interface " + deviceName + " in ExternalDeviceDetails");
						AMConnectionPool.getInstance();
						// Matches by NAME only, so rows with the same name from another product
						// are updated too.
						PreparedStatement updatePs = AMConnectionPool.getConnection().prepareStatement("update ExternalDeviceDetails set ALARMLINK=?,AVASTATUS=?,HEALTHSTATUS=?,MODTIME=? where NAME=?");
						try {
							updatePs.setString(1, "/" + intfAlarmLink);
							updatePs.setString(2, deviceAvailabilityStatus);
							updatePs.setString(3, deviceHealthStatus);
							updatePs.setLong(4, System.currentTimeMillis());
							updatePs.setString(5, deviceName);
							updatePs.executeUpdate();
						} finally {
							AMConnectionPool.closePreparedStatement(updatePs);
						}
					}

					if (!ExtProdUtil.isDeviceExistInExternalDeviceTable(deviceName, "ExternalDeviceInterfaceDetails")) {
						AMLog.debug("ExtProdUtil : Adding interface " + deviceName + " in ExternalDeviceInterfaceDetails");
						ps2.setInt(1, prodID);
						ps2.setString(2, deviceName);
						ps2.setString(3, routerName);
						ps2.setString(4, interfaces.getAttribute("ifIndex"));
						ps2.setString(5, interfaces.getAttribute("link"));
						ps2.setString(6, ipAddress);
						ps2.executeUpdate();
					}
					if(!unmanagedNodeQry.equals("")){
						AMConnectionPool.executeUpdateStmt(unmanagedNodeQry);
					}
					if(EnterpriseUtil.isManagedServer && !unmanagedNodeQry.equals("")){
						EnterpriseUtil.addUpdateQueryToFile(unmanagedNodeQry);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
		return deviceMap;
	}

}
