package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExtProdUtil {

	public static String opstor = "OpStor";

	/**
	 * Nothing is sent on the IT360 MSP admin server, or when haid is null or "-1". When CUSTSITE
	 * is set, the device lookup is skipped and "action" is left as given.
	 */
	public static synchronized void doBVNotificationToOPM(Hashtable toNotifier, HttpServletRequest request, String haid){
		if(EnterpriseUtil.isIt360MSPAdminServer)
		{
			return;
		}
		try{
			if(haid != null && !haid.equals("-1"))
			{
				String ownersList = getOwnersListAsString(haid);
				// "-1" means the owner lookup failed and "" means no owners; neither is put into
				// the map.
				if(ownersList != null && !ownersList.equals("-1") && !ownersList.equals(""))
				{
					toNotifier.put("owners", ownersList);
				}
				if(request != null)
				{
					toNotifier.put("userName", request.getUserPrincipal().getName());
					toNotifier.put("cookies", request.getCookies().clone());
				}
				else
				{
					toNotifier.put("userName", "admin");
				}
				String custSite = (String)toNotifier.get("CUSTSITE");
				if(custSite == null || custSite.trim().equals("")) 
				{
					Properties opmDeviceDetails = BSIntegUtil.getOPMResources(haid);
					if(opmDeviceDetails != null && !opmDeviceDetails.isEmpty()){			
						String opmDevices = opmDeviceDetails.getProperty("DEVICES_LIST");
						String opmInterfaces = opmDeviceDetails.getProperty("INTERFACES_LIST");
						if(opmDevices != null && !opmDevices.trim().equals(""))
						{
							// Drops the last character of the list. The trim check above ensures
							// the string is not empty here.
							opmDevices = opmDevices.substring(0,opmDevices.length()-1);
							toNotifier.put("DEVICES_LIST",opmDevices);
						}
						if(opmInterfaces != null && !opmInterfaces.trim().equals(""))
						{
							opmInterfaces = opmInterfaces.substring(0,opmInterfaces.length()-1);
							toNotifier.put("INTERFACES_LIST",opmInterfaces);
						}
						// If there are devices, a missing "action" or a "Rename" becomes
						// "AddOrModify". If there are none, "Rename" is kept and anything else
						// becomes "allDevicesRemoved".
						if(!toNotifier.containsKey("action") || toNotifier.get("action").equals("Rename")){
						toNotifier.put("action", "AddOrModify");
						}
					}
					else
					{
						if(!toNotifier.containsKey("action") || !toNotifier.get("action").equals("Rename"))
							toNotifier.put("action", "allDevicesRemoved");
					}	
				}
				try {
					toNotifier.put("EventType", "Updated");
					AMLog.debug("In createBusinessService : "+"toNotifier -  " + toNotifier);
					MGActionNotifier notifyConsole = MGActionNotifier.getInstance();
					notifyConsole.setProperties(toNotifier);
					// The shared notifier runs on its own thread, so this method returns without
					// waiting for delivery.
					Thread t = new Thread(notifyConsole);
					t.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns owner names joined by commas, e.g. owners u1 and u2 give "u1,u2". Returns "" when
	 * there are no owners and "-1" on any failure, including a non-numeric haid.
	 */
	public static String getOwnersListAsString(String haid)
	{
		String ownersList = "";
		try{
			Vector ownersListVector = new Vector();
			// Long.parseLong makes sure only a number is concatenated into the SQL.
			String query = "select AM_UserPasswordTable.USERNAME from AM_UserPasswordTable Inner Join AM_HOLISTICAPPLICATION_OWNERS on AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID  where AM_HOLISTICAPPLICATION_OWNERS.HAID="+Long.parseLong(haid);
			ownersListVector = getQueryResultInVector(AMConnectionPool.getPreparedStatement(query));
			for(int i=0; i<ownersListVector.size(); i++)
			{
				if(i>=1)
				{
					ownersList = ownersList + "," + (String)ownersListVector.get(i);
				}
				else
					ownersList = ownersList + (String)ownersListVector.get(i);
				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			ownersList = "-1";
		}
		return ownersList;
	}

	public static HashMap insertIntoExtDevicesTables(Element root,int prodId,HashMap addedMap,HashMap deviceMap,String prodName,boolean onlyInsertIntoTable)
	{
		return insertIntoExtDevicesTables(root, prodId, addedMap, deviceMap, prodName, onlyInsertIntoTable, false);
	}
	public static HashMap insertIntoExtDevicesTables(Element root,int prodId,HashMap addedMap,HashMap deviceMap,String prodName,boolean onlyInsertIntoTable,boolean isRequestFromConfig)
	{
		// The root is either a "Devices" element with Device children, or a single device element
		// that is processed once.
		int totalDevices = 1;
		String tagName = root.getTagName();
		NodeList listOfDevices = root.getElementsByTagName("Device");
		if(tagName.equals("Devices"))
		totalDevices = listOfDevices.getLength();
		HashMap ipAddressMap = new HashMap();
		// Returns at once, without touching the database, when a "Devices" root has no Device
		// children.
		if(totalDevices==0)
		return ipAddressMap;
		
		PreparedStatement psExec = null,extDet=null;
		String reason = "";
		int resID =0;
		int attId = 0;
		String idToAppend = "";
		Statement stmt = null;
		if(!EnterpriseUtil.isAdminServer())
		{
			int masId =EnterpriseUtil.getManagedServerIndex();
			// On a managed server, types get a "-index" suffix. For example, prod "OpStor", type
			// "Array" and index 3 give "OpStor-Array-3". Categories get no suffix.
			idToAppend = "-"+masId;
		}
		try{
			stmt = AMConnectionPool.getConnection().createStatement();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			psExec = AMConnectionPool.getConnection().prepareStatement("insert into ExternalDeviceDetails (PRODUCTID,NAME,DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK,PRODNAME,IPADDRESS,ALARMLINK) values(?,?,?,?,?,?,?,?,?,?,?,?)");
			for(int i=0;i<totalDevices;i++)
			{
			Element el = root;
			boolean unkn = false;
			if(tagName.equals("Devices"))
			{
				el = (Element)listOfDevices.item(i);
			}
                        String deviceName =el.getAttribute("name");
                        String deviceDisplayName = el.getAttribute("displayName");
		        if (deviceName.indexOf("\"") != -1)
                        {
                                deviceName = URLEncoder.encode (deviceName);
                        }
			if(deviceDisplayName.indexOf("\"")!=-1){
				deviceDisplayName = URLEncoder.encode(deviceDisplayName);
			}
			String ipAddress = null;
			if(!onlyInsertIntoTable)
				deviceMap.put(deviceName,deviceDisplayName);
			ipAddress = el.getAttribute("ipAddress");
			ipAddressMap.put(deviceName,ipAddress);
			String deviceType = el.getAttribute("type");
			deviceType = prodName+"-"+deviceType + idToAppend;
			String deviceCategory = el.getAttribute("category");
			if(deviceCategory.equalsIgnoreCase("Unknown")){
				unkn=true;
			}
			deviceCategory = prodName+"-"+deviceCategory;
			if(unkn==false)
			{
			String deviceAvaStatus = el.getAttribute("availabilityStatus");
			String deviceHealthStatus = el.getAttribute("healthStatus");
			int healthStatus = Integer.parseInt(deviceHealthStatus);
			// Health 2 or 3 is stored as 4.
			if(healthStatus==2 || healthStatus==3)
			{
				healthStatus = 4;
			}
			int availabilityStatus = Integer.parseInt(deviceAvaStatus);
			// Availability 2 means down with health 1. After the next line, any availability other
			// than 0 becomes 1. For example, avail 2 and health 3 give health 1 and avail 0.
			if(availabilityStatus==2)
			{
				healthStatus = 1;
				availabilityStatus = 0;
			}
			availabilityStatus = (availabilityStatus == 0 || availabilityStatus == 2) ? 0 : 1 ;
			deviceHealthStatus = healthStatus+"";
			deviceAvaStatus = availabilityStatus+"";
			String deviceEventMessage = null;
			// The event message stays null when the element has no message. Single quotes are
			// stripped and written back to the element.
			if(el.getAttribute("message")!=null && !el.getAttribute("message").equals(""))
			{
			if(el.getAttribute("message").contains("\'"))
			{
				el.setAttribute("message", removeChar(el.getAttribute("message"), '\''));
			}
			deviceEventMessage = el.getAttribute("message");
			if(healthStatus==4 && deviceEventMessage.equalsIgnoreCase("Health is clear")){
				deviceEventMessage="Health is warning";
			}
			// Down overrides any other message, including the warning substitution above.
			if(availabilityStatus==0)
			{
				deviceEventMessage = "Resource is down";
			}
			}
			String deviceJumpToLink = getDeviceLink(el, "Link");
			String alarmLink = "";
			Properties alarmProps = getAlarmDetails(el);
			if(alarmProps != null && alarmProps.getProperty("link") != null) {
			    alarmLink = alarmProps.getProperty("link");
			}
			deviceJumpToLink = "/"+deviceJumpToLink+"&extProdName="+prodName;
			
			// An addedMap entry holds the resource id at index 0 and the attribute id at index 2,
			// both as strings.
			if(addedMap.get(deviceName)!=null)//if already added!!
			{
				try{
					ArrayList tempList = (ArrayList)addedMap.get(deviceName);
					resID = Integer.parseInt((String)tempList.get(0));
					attId = Integer.parseInt((String)tempList.get(2));
					applyRCAForExtDevices(resID,attId,deviceAvaStatus,System.currentTimeMillis(),reason,deviceEventMessage,deviceHealthStatus,null);
					ipAddress = el.getAttribute("ipAddress");
					String oldIpAddress = getIpAddressForResource(deviceName);
			    	        // The IP is rewritten when none is stored or it differs. Rows are
			    	        // matched by NAME alone.
			    	        if(oldIpAddress == null || !ipAddress.equals(oldIpAddress))
			    	           {//IP address of an already added device changed
						   long lastModTime = System.currentTimeMillis ();
						   String extQuery = "update ExternalDeviceDetails set IPADDRESS=? where NAME=?";
						   extDet = AMConnectionPool.getConnection().prepareStatement(extQuery);
						   try{
							extDet.setString(1, ipAddress);
							extDet.setString(2, deviceName);
							extDet.executeUpdate();
							}
						catch(Exception e){e.printStackTrace();}
						finally{if(extDet!=null){
							extDet.close();
							}
							}
			    	              }
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			try
			{
			// Devices not yet in the table are inserted. Existing rows get only their alarm link,
			// statuses and MODTIME updated.
			if(!isDeviceExistInExternalDeviceTable(deviceName,"ExternalDeviceDetails"))
			{
				AMLog.debug("insertIntoExtDevicesTables ::: deviceJumoToLink - "+deviceJumpToLink + " alarmLink -"+ alarmLink + " deviceType:"+deviceType);
			psExec.setInt(1, prodId);
			psExec.setString(2, deviceName);
			psExec.setString(3, deviceDisplayName);
			psExec.setString(4, deviceType);
			psExec.setString(5, deviceCategory);
			psExec.setInt(6,Integer.valueOf(deviceAvaStatus));
			psExec.setInt(7, Integer.valueOf(deviceHealthStatus));
			psExec.setString(8, deviceEventMessage);
			psExec.setString(9,deviceJumpToLink);
			psExec.setString(10, prodName);
			psExec.setString(11, ipAddress);
			// An empty alarm link is stored as "/".
			psExec.setString(12, "/" + alarmLink);
			psExec.executeUpdate();
                }

                         else
                            {
                                long lastModTime = System.currentTimeMillis ();
                                String query ="update ExternalDeviceDetails set ALARMLINK=?,AVASTATUS="+"'"+deviceAvaStatus+"',HEALTHSTATUS="+"'"+deviceHealthStatus+"',MODTIME="+lastModTime+" where NAME=?";
                                AMConnectionPool.getInstance();
                                PreparedStatement updateStmt = AMConnectionPool.getConnection().prepareStatement(query);
                                try{
                                    updateStmt.setString(1, "/"+alarmLink);
                                    updateStmt.setString(2, deviceName);
                                    updateStmt.executeUpdate();
                                }
                                finally{
                                    updateStmt.close();
                                }
                            }
							/*
								If the product is IT360 and the request is from config pulling, then add the devices in AM_ManagedObject
							*/
							if(Constants.isIt360 && prodName.equalsIgnoreCase("OpStor") && isRequestFromConfig){
								String siteId=null;
								if(EnterpriseUtil.isIt360MSPEdition){
									siteId = el.getAttribute("siteID");
								}
								addAndAssociateDevices(deviceName,siteId,null,Integer.toString(prodId));
								AMLog.debug("ExtprodUtil:Device added in AM_ManagedObject during configuration pull >>> "+deviceName);
							}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(psExec);
			try{
				if(stmt != null)
					stmt.close();
			}
                        catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return ipAddressMap;
	}


	/**
	 * Inserts one row per LUN of each Device. With isAlertUpdate, the ids of LUNs seen here are
	 * removed from resIdsList and attIdsList, so the lists end up holding ids that were not
	 * reported.
	 */
	public static Properties insertIntoExtLUNTable(Element root,int prodId,String prodName,boolean onlyInsertIntoTable,Hashtable<String,Properties> oldMap,boolean isAlertUpdate,ArrayList<String> resIdsList,ArrayList<String>attIdsList )
	{
		NodeList listOfDevices = root.getElementsByTagName("Device");
     	Properties lunChanges = new Properties();
		PreparedStatement psExec = null;
		String idToAppend = "";
		int resID,attId;
		if(!EnterpriseUtil.isAdminServer())
		{
			int masId =EnterpriseUtil.getManagedServerIndex();
			idToAppend = "-"+masId;
		}
		try
		{
			// The values are positional, so they must follow the column order of
			// ExternalLUNDetails.
			psExec = AMConnectionPool.getConnection().prepareStatement("insert into ExternalLUNDetails values(?,?,?,?,?,?,?,?,?,?,?)");
			for(int i=0;i<listOfDevices.getLength();i++)
			{
				Element deviceElmt = (Element)listOfDevices.item(i);
				String deviceName = deviceElmt.getAttribute("name");
				if (deviceName.indexOf("\"") != -1)
                                        deviceName = URLEncoder.encode (deviceName);
				NodeList lunNodes = deviceElmt.getElementsByTagName("LUN");
				int totalLuns = lunNodes.getLength();
				for(int lunIndex=0; lunIndex< totalLuns; lunIndex++)
				{
					Element lunElmt = (Element)lunNodes.item(lunIndex);
					String uID = lunElmt.getAttribute("name");
					String dispName = lunElmt.getAttribute("displayName");
					if(!onlyInsertIntoTable)
						lunChanges.setProperty(uID, dispName);
					if(dispName.indexOf("\"")!=-1){
					dispName = URLEncoder.encode(dispName);}

					String deviceType = lunElmt.getAttribute("type");
					deviceType = prodName + "-" + deviceType +idToAppend;

					String deviceCategory = lunElmt.getAttribute("category");
					deviceCategory = prodName + "-" + deviceCategory;

					String deviceJumpToLink = cookLink(lunElmt.getAttribute("link"));
					String reportLink = cookLink(lunElmt.getAttribute("reportlink"));
					String wwn = lunElmt.getAttribute("wwn");
					String healthStatus =lunElmt.getAttribute("healthStatus");
					String alarmMsg = lunElmt.getAttribute("message") ;
					// Any non-empty message forces LUN health to 1.
					healthStatus = (alarmMsg != null) && !(alarmMsg.equals(""))?"1":healthStatus;// LUNs health should be 1 always when alarm generated
					int lunHealthStatus = Integer.parseInt(healthStatus);
					String availStatus =lunElmt.getAttribute("availabilityStatus");
					int availabilityStatus = Integer.parseInt(availStatus);
					String meta = lunElmt.getAttribute("meta");
					psExec.setInt(1,prodId);
					psExec.setString(2,uID);
					psExec.setString(3,dispName);
					psExec.setString(4,deviceName);
					psExec.setString(5,wwn);
					psExec.setString(6,"/"+deviceJumpToLink+"&extProdName="+prodName);
					psExec.setString(7,"/"+reportLink+"&extProdName="+prodName);
					psExec.setInt(8,availabilityStatus);
					psExec.setInt(9,lunHealthStatus);
					psExec.setString(10,alarmMsg);
					psExec.setString(11,meta);
					psExec.addBatch();
					
					//RCA Code
					String deviceEventMessage = alarmMsg;
					// for LUN events/alarms/messages
					if(alarmMsg!=null && !alarmMsg.equals(""))
					{
						if(alarmMsg.contains("\'"))
						{
							// Quotes are stripped only from the message passed to RCA; the batch
							// above keeps the raw message.
							deviceEventMessage = removeChar(alarmMsg, '\'');
						}
						if(availabilityStatus==0)
						{
							deviceEventMessage = "Resource is down";
						}
					}
					if(oldMap.get(uID) != null)
					{
						Statement stmt = null; 
						try
						{
							Properties prop = oldMap.get(uID);
							resID = Integer.parseInt(prop.getProperty("RESOURCEID"));
							attId = Integer.parseInt(prop.getProperty("ATTRIBUTEID"));
							if(isAlertUpdate)
							{
								// remove(Object) takes out only the first matching string.
								resIdsList.remove(""+resID);
								attIdsList.remove(""+attId);
							}
							
							AMConnectionPool.getInstance();
							stmt = AMConnectionPool.getConnection().createStatement();
							applyRCAForExtDevices(resID, attId, availStatus, System.currentTimeMillis(), "", deviceEventMessage, healthStatus,null);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							if(stmt!=null)
								stmt.close();
						}
						
					}
					//RCA Code Ends Here
				}
				// The batch runs and is cleared once per Device, so one Device's failure ends the
				// loop for the rest.
				psExec.executeBatch();
				psExec.clearBatch();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(psExec !=null)psExec.close();
			}
			catch(Exception e){e.printStackTrace();}
		}
		return lunChanges;
	}
	
	/**
	 * The time argument is not passed on; the current time is used instead.
	 */
	public static void applyRCAForExtDevices(int resId,int healthAttriId,String deviceAvaStatus, long time,String reason,String deviceEventMessage, String deviceHealthStatus,List batchQueries)
	{
		applyRCAForExtDevices(resId,healthAttriId,deviceAvaStatus,System.currentTimeMillis(),reason,deviceEventMessage,deviceHealthStatus,batchQueries,null);
	}
	public static void applyRCAForExtDevices(int resId,int healthAttriId,String deviceAvaStatus, long time,String reason,String deviceEventMessage, String deviceHealthStatus,List batchQueries,String prodName)
	{
		String reasonn = reason;
		if(reason==null){
			reasonn="";
		}
		AMThresholdApplier threshold=  new AMThresholdApplier();
		int health = Integer.parseInt(deviceHealthStatus);
		int avaStatus =  Integer.parseInt(deviceAvaStatus);
		// Availability 0 or 2 is down (0); anything else is up (1).
		avaStatus = (avaStatus == 0 || avaStatus == 2) ? 0 : 1 ;
		AMLog.debug("ExtProdUtil ** applyRCAForExtDevices *** resId : "+resId + " * incoming deviceAvailabilityStatus : " + deviceAvaStatus + " * modifiedAvailStatus : " + avaStatus +" * health : "+health+ " * deviceEventMessage:"+deviceEventMessage);
		// The availability threshold goes to the attribute id just below the health id.
		threshold.applyThreshold( resId, healthAttriId-1, avaStatus, time, reasonn );	
		// When down, RCA runs without the reported message or health.
		if(avaStatus==0 )
		{
			health = new AMRCAnalyser().applyRCA(resId, healthAttriId, time);
		}
		else
		{
			health = new AMRCAnalyser().applyRCA(resId, healthAttriId, time, deviceEventMessage,Integer.parseInt(deviceHealthStatus));
		}
		try
		{
			// A data row is queued only for non-"OpManager-Interface" resources, and only when a
			// batch list is given.
			if(getResType(""+resId).indexOf("OpManager-Interface")==-1)
			{
				if(batchQueries!=null)
				{
					String query = "insert into AM_ManagedObjectData values('"+resId+"','"+avaStatus+"','"+health+"','-1','"+time+"')";
					batchQueries.add(query);
				}
			}
			if(Constants.isIt360 && opstor.equalsIgnoreCase(prodName) && avaStatus==0 && health==1){
				// re-apply RCA for OpStor devices that are down
				health = new AMRCAnalyser().applyRCA(resId, healthAttriId, time);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Returns the cooked text of the first matching child element, or null when there is none.
	 */
	public static String getDeviceLink(Element ele, String tagName) {
		String linkValue = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if(nl != null && nl.getLength()>0) {
			Element el = (Element)nl.item(0);
			return cookLink(el.getFirstChild().getNodeValue());
		}
		return linkValue;
	}
	
	/**
	 * Quotes become %22 and %26 becomes "&", e.g. a"b%26c gives a%22b&c.
	 */
	private static String cookLink(String linkValue)
	{
		if(linkValue.indexOf("\"")!=-1){
			linkValue = linkValue.replaceAll("\"","%22");
		}
		if(linkValue.indexOf("%26")!=-1){
			linkValue = linkValue.replaceAll("%26","&");
		}
		return linkValue;
	}
	
	/**
	 * Returns null when there is no Alarm element. Only the first Alarm is read.
	 */
	public static Properties getAlarmDetails(Element ele) {
		NodeList nl = ele.getElementsByTagName("Alarm");
		Properties props = null;
		String linkValue = "",assignedTo = "",alarmGenDev ="", entityValue = "";
		if(nl != null && nl.getLength()>0) {
			props = new Properties();
			Element el = (Element)nl.item(0);
			AMLog.debug("alarm element in getAlarmDetails method - "+el);
			linkValue = el.getAttribute("link");
			assignedTo = el.getAttribute("assignedto");
			alarmGenDev  = el.getAttribute("sourceIntf");
			if(linkValue != null && !linkValue.equals("")) {
				StringTokenizer st = new StringTokenizer(linkValue, "&");
				String nextToken , entity[];
				while(st.hasMoreTokens()) {
					nextToken	= st.nextToken();
					// The last token containing "entity" wins, and its value is the text after the
					// first "=", e.g. "x=1&entity=42" gives "42".
					if(nextToken.contains("entity")) {
						entity = nextToken.split("=");
						entityValue		= entity[1];
					}
				}	
				props.setProperty("entity", entityValue);
			}
			if(linkValue.indexOf("\"")!=-1){
				linkValue = linkValue.replaceAll("\"","%22");
			}
			props.setProperty("link", linkValue);
			props.setProperty("assignedto", assignedTo);
			props.setProperty("alarmGenDev", alarmGenDev);
			
		}
		return props;
	}

	
}
