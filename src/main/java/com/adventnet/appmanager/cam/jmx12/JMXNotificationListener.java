package com.adventnet.appmanager.cam.jmx12;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.eventdb.Event;

import java.sql.ResultSet;
import java.util.Properties;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * This class implemets the NotificationListener for the notifications registered
 * with the mbeans.
 */
public class JMXNotificationListener implements NotificationListener{

	private AMConnectionPool cp = AMConnectionPool.getInstance();

	/**
      * This method will be called when any notification is raised from mbean.
      *
      * @param notification  - Notification object associatred with the mbean for which listener is registered.
      * @param handback - The handback object, id of its profile associated.
      */
	@Override
	public void handleNotification (Notification notification, Object handback ){
		AMLog.debug("JMXNOTIFICATION : Listener Handback object is called for "+handback);
		ResultSet rs = null;
		try{
			long dataCollectionTime = System.currentTimeMillis();
			// The handback is concatenated straight into the SQL as the profile ID, so it must be
			// a numeric ID for the query to parse.
			String query = "select AM_JMXNOTIFICATION_PROFILES.NAME,"
							+"AM_JMXNOTIFICATION_PROFILES.RESOURCEID,"
							+"AM_JMXNOTIFICATION_PROFILES.MBEANRESOURCEID,"
							+"AM_ManagedObject.DISPLAYNAME,"
							+"AM_JMXNOTIFICATION_PROFILES.OBJECTNAME,"
							+"AM_JMXNOTIFICATION_PROFILES.STATUS,"
							+"AM_JMXNOTIFICATION_PROFILES.SEVERITY "
							+"from AM_JMXNOTIFICATION_PROFILES,AM_ManagedObject where AM_JMXNOTIFICATION_PROFILES.MBEANRESOURCEID=AM_ManagedObject.RESOURCEID "
							+"and AM_JMXNOTIFICATION_PROFILES.ID="+handback;
			// This local copy is never read; the query runs through the static pool method.
			AMConnectionPool cp = this.cp;
			rs = AMConnectionPool.executeQueryStmt(query);
			String text = "";
			// Each matching profile row raises its own event; with no rows nothing is raised and
			// nothing is logged beyond the entry line.
			while(rs.next()) {
				text =FaultUtil.getString("am.fault.jmxnotification.message",new Object[]{rs.getString(4),FormatUtil.formatDT(""+dataCollectionTime),notification.getSource(),notification.getType(),notification.getMessage()});//No I18nVk
				// Events from every notification profile share category 3300, so the entity key is
				// resource ID plus 3300, e.g. "10000123_3300".
				int attributeID=3300;
				long resourceID=rs.getLong(2);
				int severity = rs.getInt(7);
				int status = rs.getInt(6);
				
				
					AMLog.debug("JMXNOTIFICATION : Listener enabled for "+handback+" "+(status==1 ? 1 : 0));
					// Only status 1 raises an event; any other value leaves the notification
					// logged but unacted.
					if(status == 1){
					java.util.Properties eventProp = new java.util.Properties();
					com.adventnet.nms.eventdb.Event event = new com.adventnet.nms.eventdb.Event();

					eventProp.put("node","");//No I18nVk
					eventProp.put("source",""+resourceID);//No I18nVk
					eventProp.put("category",""+attributeID);//No I18nVk
					eventProp.put("groupName" ,"AppManager");//No I18nVk
					eventProp.put("entity",resourceID+"_"+attributeID);//No I18nVk
					eventProp.put("time",String.valueOf(dataCollectionTime));//No I18nVk
					eventProp.put("statusChangedTime",String.valueOf(dataCollectionTime));//No I18nVk
					eventProp.put("severity",String.valueOf(severity));//No I18nVk
					eventProp.put("text",text);//No I18nVk
					event.setProperties(eventProp);
					// A previous severity of -1 marks the event as having no earlier state for
					// this entity.
					event.setUserProperty("previousSeverity","-1");//No I18nVk
					FaultUtil.addEvent(event);
					AMRCAnalyser rca = new AMRCAnalyser();
					// RCA runs against the MBean resource from column 3, not the profile's
					// resource from column 2.
					rca.applyRCA(rs.getInt(3), 1861 ,dataCollectionTime);
					if(FaultUtil.ACTIONS_ENABLED){
						AMActionExecuter.executeAction(resourceID,attributeID,severity,text);
					}
				
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
}
