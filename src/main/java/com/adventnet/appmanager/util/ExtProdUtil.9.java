package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExtProdUtil {

    public static void doDeviceUpdation(Element root, int resId, int healthAttriId, int prodId, String prodName) {
        String extDevDetUpdateQry = "", extDevDetHealthAvailUpdateQry = "", manObjectUpdateQry = "";
		String unmanagedNodeQry = "";
		List queries = new ArrayList();
        String idToAppend = "";
        String reason = "";
        if(!EnterpriseUtil.isAdminServer()) {
            int masId = EnterpriseUtil.getManagedServerIndex();
            idToAppend = "-"+masId; //No I18N
        }
        PreparedStatement extDevDetupdate = null, extDevDetHealthAvailUpdate = null, manObjectUpdate = null;
        String extDevDetHealthAvailUpdatePSQuery = null;
        try {
            try {
				Element el = root;
                String deviceName = el.getAttribute("name");
                String deviceDisplayName = el.getAttribute("displayName");
				String origDevDispName = deviceDisplayName;
				if(deviceName.indexOf("\"") != -1){ //No I18N
					deviceName = URLEncoder.encode(deviceName);
				}
				if(deviceName.indexOf("'") != -1){ //No I18N
					deviceName = EnterpriseUtil.modStringForSingleQuote(deviceName);
				}
				if(deviceDisplayName.indexOf("\"") != -1){ //No I18N
					deviceDisplayName = URLEncoder.encode(deviceDisplayName);
				}
				if(deviceDisplayName.indexOf("'") != -1){ //No I18N
					deviceDisplayName = EnterpriseUtil.modStringForSingleQuote(deviceDisplayName);
				}
				
                String ipAddress = el.getAttribute("ipAddress"); //No I18N
                String deviceType = el.getAttribute("type"); //No I18N
                deviceType = FormatUtil.getModifiedType(deviceType, prodName);

                String deviceCategory = el.getAttribute("category"); //No I18N
                deviceCategory = prodName + "-" + deviceCategory; //No I18N
				String resourceId = getResId(deviceName, deviceType); //Id for the association in ExternalDeviceDetails & AM_ManagedObject
                String deviceAvaStatus = el.getAttribute("availabilityStatus"); //No I18N
                String deviceHealthStatus = el.getAttribute("healthStatus"); //No I18N
				int healthStatus = Integer.parseInt(deviceHealthStatus);
				if((healthStatus == 2) || (healthStatus == 3)) {
					healthStatus = 4;
				}


                /**** Making the device unmanaged *****/
                if(prodName.equals("OpStor")) { //No I18N
                    String isManagedAttr = el.getAttribute("isManaged"); //No I18N
                    if(isManagedAttr != null && !isManagedAttr.equals("true")) {
                        healthStatus = 7;
                    }
                }
                if(!checkInUnManageNode(resourceId) && healthStatus == 7){
					unmanagedNodeQry = "insert into AM_UnManagedNodes(resid) values(" + Integer.parseInt(resourceId)+")"; //No I18N
				}else if(checkInUnManageNode(resourceId) && healthStatus != 7){
					unmanagedNodeQry = "delete from AM_UnManagedNodes where resid="+Integer.parseInt(resourceId); //No I18N
				}
				int availabilityStatus = Integer.parseInt(deviceAvaStatus);
				int origAvailStatus = availabilityStatus;
				if(availabilityStatus == 2){
					healthStatus = 1;//critical
					availabilityStatus = 0;
				}

				availabilityStatus = (availabilityStatus == 0 || availabilityStatus == 2)?0:1;
				deviceHealthStatus = healthStatus+"";

				deviceAvaStatus = availabilityStatus+"";


				String deviceEventMessage = null;
				if(el.getAttribute("message") != null && !el.getAttribute("message").equals("")){
					if(el.getAttribute("message").contains("'")){
						el.setAttribute("message", removeChar(el.getAttribute("message"),'\''));
					}
					deviceEventMessage = el.getAttribute("message");
					if(healthStatus == 4 && deviceEventMessage.equalsIgnoreCase("Health is clear")){// ha is warning but message is health is clear so changing the msg to warning/critical based on the health status
						deviceEventMessage = "Health is warning";
					}else if(healthStatus == 1 && deviceEventMessage.equalsIgnoreCase("Health is clear")){
						deviceEventMessage = "Health is Critical";
					}

					if(availabilityStatus == 0){
						deviceEventMessage = "Resource is down";
					}
					if((origAvailStatus ==3) || (origAvailStatus==6)){
						if(healthStatus != 5){
							availabilityStatus = 0;
						}else{
							if(origAvailStatus ==3){//Health
								if(!deviceEventMessage.contains("unavailable")){
									deviceEventMessage = "Dependent device is available";
								}
							}else if(origAvailStatus ==6){//Avail
								if(!deviceEventMessage.contains("Parent")){
									deviceEventMessage = "Health is clear";
								}
							}
						}
					}
				}

				if(el.getAttribute("category").equals("VoIP Monitor") || el.getAttribute("category").equals("WAN RTT Monitor")){
					if(availabilityStatus == 0){
						deviceEventMessage = "Resource is down";
					}
					if(origAvailStatus == 1){
						if(healthStatus == 4){
							deviceEventMessage = "Health is Warning";
						}else if(healthStatus == 1){
							deviceEventMessage = "Health is Critical";
						}else if(healthStatus == 5){
							deviceEventMessage = "Health is Clear";
						}
					}
					AMLog.audit("#--#: ExtProdUtil: deviceEventMessage is changed for IPSLA monitors: " + deviceEventMessage);
				}
				String deviceJumpToLink = getDeviceLink(el, "Link"); //No I18N
				String alarmLink = null;
				Properties alarmProps = getAlarmDetails(el);
				if(alarmProps != null){
					if(alarmProps.getProperty("link") != null){
						alarmLink = "/"+alarmProps.getProperty("link");
					}
				}
				deviceJumpToLink = "/"+deviceJumpToLink+"&extProdName="+prodName; //No I18N

				AMLog.debug("doDeviceUpdation ::: deviceJumoToLink - "+deviceJumpToLink+" alarmLink -"+alarmLink); //No I18N
					extDevDetUpdateQry =  "update ExternalDeviceDetails set PRODUCTID="+prodId+" ,TYPE='"+quoteForLiteral(deviceType)+"' ,CATEGORY='"+quoteForLiteral(deviceCategory)+"',MODTIME="+System.currentTimeMillis()+" ,LINK='"+quoteForLiteral(deviceJumpToLink)+"'" +" ,PRODNAME='"+quoteForLiteral(prodName)+"' ,IPADDRESS='"+quoteForLiteral(ipAddress)+"' where RID= "+Long.parseLong(resourceId); //No I18N
					extDevDetupdate = AMConnectionPool.getPreparedStatement("UPDATE ExternalDeviceDetails SET PRODUCTID=?, TYPE=?, CATEGORY=?, MODTIME=?, LINK=?, PRODNAME=?, IPADDRESS=? WHERE RID=?"); //No I18N
					extDevDetupdate.setInt(1, prodId);
					extDevDetupdate.setString(2, deviceType);
					extDevDetupdate.setString(3, deviceCategory);
					extDevDetupdate.setString(5, deviceJumpToLink);
					extDevDetupdate.setString(6, prodName);
					extDevDetupdate.setString(7, ipAddress);
					if(DBQueryUtil.isMssql()){
						extDevDetupdate.setLong(8, Long.parseLong(resourceId));
						extDevDetupdate.setBigDecimal(4, new BigDecimal(System.currentTimeMillis()));
					}
					else{
						extDevDetupdate.setInt(8, Integer.parseInt(resourceId));
						extDevDetupdate.setLong(4, System.currentTimeMillis());
					}

					extDevDetHealthAvailUpdateQry = "update ExternalDeviceDetails set AVASTATUS='"+quoteForLiteral(deviceAvaStatus)+"',MODTIME="+System.currentTimeMillis() +" ,HEALTHSTATUS="+deviceHealthStatus+(deviceEventMessage!=null?",MESSAGE='"+quoteForLiteral(deviceEventMessage)+"'":"")+(alarmLink!=null?",ALARMLINK='"+quoteForLiteral(alarmLink)+"'":"") +" where RID="+Long.parseLong(resourceId); //No I18N
					extDevDetHealthAvailUpdatePSQuery = "UPDATE ExternalDeviceDetails SET AVASTATUS=?, MODTIME=?, HEALTHSTATUS=?"+(deviceEventMessage!=null?", MESSAGE=?":"")+(alarmLink!=null?", ALARMLINK=?":"") +" WHERE RID=?";

					manObjectUpdateQry = "update AM_ManagedObject set TYPE='"+quoteForLiteral(deviceType)+"' where RESOURCEID="+Long.parseLong(resourceId); //No I18N
					manObjectUpdate = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET TYPE=? WHERE RESOURCEID=?"); //No I18N
					manObjectUpdate.setString(1, deviceType);
					manObjectUpdate.setLong(2, Long.parseLong(resourceId));

					String oldDispName = decodeString(DBUtil.getDisplaynameforResourceID(Integer.toString(resId)));
					String oldIpAddress = getIpAddressForResource(deviceName);

					if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")){
						updateInterfacesNames(root, origDevDispName, prodName);
					}
					if(!oldIpAddress.equals(ipAddress)) {
						updateIPAddress(deviceName, ipAddress, prodName);
					}
					if(!oldDispName.equals(origDevDispName)) {
						updateDeviceDisplayName(oldDispName, origDevDispName, deviceName, deviceType);
					}

					if(alarmProps != null && !alarmProps.isEmpty()) {
						String alarmGenDev = alarmProps.getProperty("alarmGenDev");
						int sourceHealthAttrId = healthAttriId;
						String sourceAvaStatus = deviceAvaStatus;
						if(alarmGenDev != null && !alarmGenDev.equals("")) {
							String interfaceType = FormatUtil.getModifiedType("Interface", prodName);
							String intfResId = getResId(alarmGenDev, interfaceType);
							int alarmGenResId = Integer.parseInt(intfResId);
							if(resId != alarmGenResId) {
								if(alarmGenDev.indexOf("\"") != -1){ //No I18N
									alarmGenDev = URLEncoder.encode(alarmGenDev);
								}
								Properties props = getSpecifiedInterfaceDetails(el, alarmGenDev, Integer.toString(alarmGenResId));
								if(props != null && !props.isEmpty()) {
									if(props.getProperty("healthAttriId") != null && !props.getProperty("healthAttriId").equals("")) {
										healthAttriId = Integer.parseInt(props.getProperty("healthAttriId"));

										String attrName = alarmProps.getProperty("entity");
										if(attrName != null && attrName.indexOf("IF_") !=  -1) {
											if(attrName.indexOf("_Poll") != -1) { //No I18N
												attrName = "Availability"; //No I18N
											} else {
												attrName = attrName.substring(0, attrName.lastIndexOf("_")); //No I18N
											}
											AMThresholdApplier threshold = new AMThresholdApplier();
											if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes")) {
												populateAttrDetails(attrName, "Interface", resourceId);
											}
											String attrId = DBUtil.getAttrID(interfaceType, attrName);
											if(attrId != null && !attrId.equals("") && attrName != "Availability"){ //No I18N
												threshold.addEvent(resourceId, attrId, deviceType, 0, String.valueOf(System.currentTimeMillis()), deviceHealthStatus, deviceEventMessage);
											}
										}
									}
									if(props.getProperty("deviceAvaStatus") != null && !props.getProperty("deviceAvaStatus").equals("")) {
										deviceAvaStatus = props.getProperty("deviceAvaStatus");
									}
									if(healthAttriId != -1){
										deviceName = alarmGenDev;
										resId = alarmGenResId;
									}else{
										healthAttriId = sourceHealthAttrId;
										deviceAvaStatus = sourceAvaStatus;
									}

									AMLog.debug("getSpecifiedInterfaceDetails healthAttriId:"+healthAttriId+" deviceAvaStatus:"+deviceAvaStatus); //No I18N
								}
								extDevDetHealthAvailUpdateQry = "update ExternalDeviceDetails set AVASTATUS='"+quoteForLiteral(deviceAvaStatus)+"',MODTIME="+System.currentTimeMillis() +
								" ,HEALTHSTATUS="+deviceHealthStatus+(deviceEventMessage!=null?",MESSAGE='"+quoteForLiteral(deviceEventMessage)+"'":"")+(alarmLink!=null?",ALARMLINK='"+quoteForLiteral(alarmLink)+"'":"") +" where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resId+")"; //No I18N
								extDevDetHealthAvailUpdatePSQuery = "UPDATE ExternalDeviceDetails SET AVASTATUS=?, MODTIME=?, HEALTHSTATUS=?"+(deviceEventMessage!=null?", MESSAGE=?":"")+(alarmLink!=null?", ALARMLINK=?":"") +" WHERE NAME = (SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID=?)";
								resourceId = String.valueOf(resId);
							}
						}
					}

					try {
						extDevDetupdate.executeUpdate();

						extDevDetHealthAvailUpdate = AMConnectionPool.getPreparedStatement(extDevDetHealthAvailUpdatePSQuery);
						extDevDetHealthAvailUpdate.setLong(1, Long.parseLong(deviceAvaStatus));
						extDevDetHealthAvailUpdate.setLong(2, System.currentTimeMillis());
						extDevDetHealthAvailUpdate.setLong(3, Long.parseLong(deviceHealthStatus));
						int paramIndex = 4;
						if(deviceEventMessage != null) {
							extDevDetHealthAvailUpdate.setString(paramIndex++, deviceEventMessage);
						}
						if(alarmLink != null) {
							extDevDetHealthAvailUpdate.setString(paramIndex++, alarmLink);
						}
						extDevDetHealthAvailUpdate.setInt(paramIndex, Integer.parseInt(resourceId));
						extDevDetHealthAvailUpdate.executeUpdate();

						manObjectUpdate.executeUpdate();
						if(!unmanagedNodeQry.equals("")){
							AMConnectionPool.executeUpdateStmt(unmanagedNodeQry);
						}
						if(EnterpriseUtil.isManagedServer) {
							EnterpriseUtil.addUpdateQueryToFile(extDevDetUpdateQry);
							EnterpriseUtil.addUpdateQueryToFile(extDevDetHealthAvailUpdateQry);
							EnterpriseUtil.addUpdateQueryToFile(manObjectUpdateQry);
							if(!unmanagedNodeQry.equals("")){
								EnterpriseUtil.addUpdateQueryToFile(unmanagedNodeQry);
							}
						}

						if(!EnterpriseUtil.isAdminServer){
							DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
							DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						AMConnectionPool.closePreparedStatement(extDevDetupdate);
						AMConnectionPool.closePreparedStatement(extDevDetHealthAvailUpdate);
						AMConnectionPool.closePreparedStatement(manObjectUpdate);
					}

					AMLog.debug("doDeviceUpdation ::: deviceAvaStatus: "+deviceAvaStatus+"deviceHealthStatus: "+deviceHealthStatus); //No I18N
					AMLog.audit("#--#: ExtProdUtil: deviceName"+deviceName+" deviceEventMessage: "+deviceEventMessage+" doDeviceUpdation ::: deviceAvaStatus: "+deviceAvaStatus+"deviceHealthStatus: "+deviceHealthStatus); //No I18N

					// Enabling the RCA for ExternalProducts
					if(healthStatus != 7) {
						if(!el.getAttribute("category").equals("VoIP Monitor") && !el.getAttribute("category").equals("WAN RTT Monitor")){
							if(healthStatus == 5 && deviceEventMessage.equalsIgnoreCase("Health is clear")){
								AMLog.audit("#--#: ExtProdUtil: 2. resId:"+resId+" healthAttr: "+healthAttriId+" Message is Health is clear status: 5 - use avail attr to create RCA" );
								applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), null, null, "-1", queries ); //No I18N
							}else{
        			AMLog.audit("#--#: ExtProdUtil: 3. resId:"+resId+" healthAttr: "+healthAttriId+" Message: "+deviceEventMessage+" status: "+deviceHealthStatus );
				    			applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), reason, deviceEventMessage, deviceHealthStatus, queries );
							}
						}else{//voip
							if(deviceEventMessage.equals("Health is clear") && Integer.parseInt(deviceHealthStatus) != 5 ){
								AMLog.audit("#--#: ExtProdUtil: Not raising Alert bcoz: Message is 'Health is clear' but status is "+deviceHealthStatus);
							}else{
								AMLog.audit("#--#: ExtProdUtil: 1. resId:"+resId+" healthAttr: "+healthAttriId+" Message: "+deviceEventMessage+" status: "+deviceHealthStatus );
        				applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), reason, deviceEventMessage, deviceHealthStatus, queries );
							}

						}
					}
					if("DEVICE_UPDATED".equalsIgnoreCase(el.getAttribute("EVENT_TYPE"))) { //No I18N
						if("OpStor".equalsIgnoreCase(el.getAttribute("product"))) { //No I18N
							AMLog.debug("OpStor Device update ::: doDeviceUpdation ::: deviceAvaStatus: "+deviceAvaStatus+"deviceHealthStatus: "+deviceHealthStatus); //No I18N
						    applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), reason, deviceEventMessage, deviceHealthStatus, queries );
						}
					}

            } catch (Exception e) {
                e.printStackTrace();
            }

        }finally {
            try {
                if(queries != null && !queries.isEmpty()) {
                    AMBatchStmtExecutor.executeBatch(queries);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private static String quoteForLiteral(String value){
        if(value != null && value.indexOf("'") != -1){ //No I18N
            return EnterpriseUtil.modStringForSingleQuote(value);
        }
        return value;
    }
    private static int execUpdateQueries(String query){
        Statement stmt1 = null;
        try{
            AMConnectionPool.getInstance();
            stmt1 = AMConnectionPool.getConnection().createStatement();
            stmt1.executeUpdate(query);
            return 1;
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }finally{
            if(stmt1!= null){
                try
                {
                    stmt1.close();
                } catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }

        }
    }
	public static boolean checkInUnManageNode(String resourceId){
		boolean isPresent = false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select resid from AM_UnManagedNodes where resid= ?");
    	    ps.setInt(1, Integer.parseInt(resourceId));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				isPresent = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isPresent;
	}
	public static Properties getSpecifiedInterfaceDetails(Element el, String interfaceName, String interfaceId) {
		Properties interfaceProps = new Properties();
		try {
			NodeList listOfInterfaces = el.getElementsByTagName("Interface"); //No I18N
			if(listOfInterfaces.getLength() > 0) {
				for (int i = 0; i < listOfInterfaces.getLength(); i++) {
					Element interfaceEle = (Element) listOfInterfaces.item(i);
					String name = interfaceEle.getAttribute("name"); //No I18N
					if(name != null && name.equals(interfaceName)) {
						int intfHealthAttrId = Constants.getHealthIDforResourceID(interfaceId);
						interfaceProps.setProperty("deviceAvaStatus", interfaceEle.getAttribute("availabilityStatus")); //No I18N
						interfaceProps.setProperty("deviceHealthStatus", interfaceEle.getAttribute("healthStatus")); //No I18N
						interfaceProps.setProperty("deviceEventMessage", interfaceEle.getAttribute("message")); //No I18N
						interfaceProps.setProperty("healthAttriId", Integer.toString(intfHealthAttrId)); //No I18N
						return interfaceProps;
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return interfaceProps;
	}

}
