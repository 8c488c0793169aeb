package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.alertdb.AlertAnnotation;
import com.adventnet.nms.alertdb.AlertHistory;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.fe.alert.AlertFE;
import com.adventnet.nms.fe.alert.AlertSessionBean;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.TimeoutException;
import com.adventnet.nms.webclient.common.StatusIconConfigurationPopulator;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

public class AlarmOperationsUtility {
	private AlertSessionBean alertSession = null;
	private static AlarmOperationsUtility handle = null;
	private Properties statusVsIcon = null;
	private AlertAPI apiHandle=null;
	private AlarmOperationsUtility()	{
		try {
			alertSession = AlertFE.getAlertSession();	
			StatusIconConfigurationPopulator.getInstance();
			statusVsIcon = StatusIconConfigurationPopulator.getStatusVsIconConfiguration();
			apiHandle = (AlertAPI)NmsUtil.getAPI("AlertAPI"); 
			if(apiHandle==null)
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Unable to Get the AlertAPI handle from the AlarmOperationsUtility"),null);
		}catch(ModuleNotInitializedException mnie) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.exception.gettingalertsession"), mnie);
		}
	}
	
	/**
	 * Lazy singleton without synchronization, so concurrent first calls can construct more than
	 * one instance. If the alert module was not initialized, the instance keeps a null
	 * alertSession, and the next call builds a new instance that tries again.
	 */
	public static AlarmOperationsUtility getInstance(){
		if(handle == null || handle.alertSession == null){
			handle = new AlarmOperationsUtility();
		}
		return handle;
	}
	/**
	 * Retries the AlertAPI lookup on each call until it succeeds, so an API that becomes available
	 * after construction is still picked up.
	 */
	private boolean checkApiInitialized(){
		if(apiHandle!=null)
			return true;
		apiHandle = (AlertAPI)NmsUtil.getAPI("AlertAPI");	
		if(apiHandle==null){ 
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Unable to Get the AlertAPI handle from the AlarmOperationsUtility"),null);
			return false;
		}
		return true;
	}
	/**
	 * @param entityName Name of the Entity to which this alert belongs
	 * @param objectName Name of the Object for which the information has to be extracted
	 * @return <code>Properties</code> object replied with the alert property for that object
	 */
	public Properties getAlertProperties(String entityName, String objectName){
		Properties property = null;
		try {
			property = alertSession.getPropertiesOfObject(entityName, objectName);
		}catch(RemoteException re){
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.gettingalertproperties"), re);
		}
		return property;
	}
	
	/**
	 * @param dateFormat DateFormat String for formatting Date Properties
	 * @param property Properties which has to be customized
	 * @return <code>Properties</code> object replied with the formatted Date for
	 * 'createTime' and 'modTime'. Also if 'prestatus' is not avaliable this
	 * Method sets the -(hyphen) to avoid NULL Pointer Exception.
	 */
	public Properties customizeTheProperties(String dateFormat,Properties property){
		//createTime customization
		//getProperty by Key 'createTime'.
		String create =(String)property.remove("createTime");
		// Both createTime and modTime must be present and hold decimal millisecond values. A
		// missing key throws NumberFormatException from parseLong, because the string is null.
		// Each key is removed and written back in its formatted form, so a second call on the same
		// Properties would fail to parse.
		String createTime = WebClientUtil.formatDate(dateFormat,Long.parseLong(create));
		property.setProperty("createTime",createTime);

		//modTime customization
		String modify =(String)property.remove("modTime");
		String modTime = WebClientUtil.formatDate(dateFormat,Long.parseLong(modify));;
		property.setProperty("modTime",modTime);

		//previousSeverity customization
		String preSev = property.getProperty("stringpreviousseverity");
		if(preSev == null || preSev.equals("")){
			property.setProperty("stringpreviousseverity","-");
		}
		if((property.getProperty("groupName")) == null){
			property.setProperty("groupName","-");
		}
		// The server key "who" is renamed to "owner" for the page, with "-" used when it is
		// absent.
		String owner = (String)property.remove("who");
		//owner customization
		if(owner == null){
			property.setProperty("owner","-");
		}else{
			property.setProperty("owner",owner);
		}

		String prevSeverity = (String)property.remove("previousSeverity");
		// A previous severity of "-1", or a missing one, means there is nothing to show, so "-" is
		// used instead of an icon.
		if(prevSeverity == null || prevSeverity.equals("-1")){
			property.setProperty("prestatusImg","-");
		}else{
			String pStatIcon = "";
			try{
				// If the severity has no entry in statusVsIcon, getProperty returns null and
				// setProperty then throws NullPointerException. The catch turns that case into the
				// unknown-health icon. It does the same when statusVsIcon itself is null.
				pStatIcon = statusVsIcon.getProperty(prevSeverity);
				property.setProperty("prestatusImg", pStatIcon);
			}catch(Exception e){
				e.printStackTrace();
				property.setProperty("prestatusImg","/images/icon_health_unknown.gif");
			}
		}
		//remove ID property.
		property.remove("id");
		//remove Notes property
		property.remove("notes");
		//remove stage property
		property.remove("stage");
		//currentseverity customization
		String currentSeverity = (String)property.remove("severity");
		try{
			property.setProperty("currentstatusImg",statusVsIcon.getProperty(currentSeverity));
		}catch(Exception e){
			e.printStackTrace();
			property.setProperty("currentstatusImg","/images/icon_health_unknown.gif");
		}
		return property;
	}
	
	/**
	 * @param entityName Name of the Entity in which the Object resides
	 * @param objectName Name of the Object whose OtherFailures are needed
	 * @param groupName Name of the Group to which this Alert belongs
	 * @return <code>Properties</code> object replied with the all alerts of
	 * the same group and same entity.
	 */
	public Properties getOtherFailures(String entityName,String objectName,String groupName){
		Properties otherFailures = new Properties();
		//other failures will have name as Key
		//and severity/message properties for the value. 
		Properties properties = new Properties();
		properties.put("groupName", groupName);
		try{
			Vector vect = alertSession.getObjectNamesWithProps(entityName,properties);
			// The requested object is taken out of the list so that only the other members of its
			// group are reported. Only the first equal name is removed.
			vect.remove(objectName);
			Properties objectProps = null;
			for(int i=0,j=vect.size();i<j;i++){
				objectProps = alertSession.getPropertiesOfObject(entityName,(String)vect.elementAt(i));
				Properties objImgProp  = new Properties();
				String stringSev = (String)objectProps.remove("stringseverity");
				// The severity or message may be missing, and setProperty throws on a null value.
				// That exception is not a RemoteException, so it is not caught here.
				objImgProp.setProperty("severity",stringSev ); 
				String message = (String)objectProps.remove("message");
				objImgProp.setProperty("message",message);
				otherFailures.put(vect.elementAt(i),objImgProp);
			}
		}catch(RemoteException re){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.gettingotherfailures"), re);
		}
		return otherFailures;
	}

	/**
	 * @param user Name of the user who picks up teh alarm.
	 * @param alertID ID of the Alert
	 * @return <code>String</code> replied with the success/failure message. 
	 */
	public String pickTheAlert(String user,String alertID){
		return pickTheAlert(user,alertID,false);
	}
	public String pickTheAlert(String user,String alertID,boolean verbose){
		// This sentinel string is returned in place of the usual "true" or failure message. The
		// verbose flag is not read.
		if(!checkApiInitialized())
			return "API_NOT_INITIALIZED";
		String status = "true";
		try {
			apiHandle.pickUpAlert(alertID,user);
		}catch (Exception e) {	
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.pickingalarm"),e);
			// Any failure yields the localized failure prefix followed by the exception message,
			// and "true" is returned only on success.
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+e.getMessage();
		}
		return status;
	}

	/**
	 * @param user Name of the user who unpicks up the alarm.
	 * @param alertID ID of the Alert
	 * @return <code>String</code> replied with the success/failure message. 
	 */
	public String unPickTheAlert(String user,String alertID){
		return unPickTheAlert(user,alertID,false);
	}
	public String unPickTheAlert(String user,String alertID,boolean verbose){
		if(!checkApiInitialized())
			return "API_NOT_INITIALIZED";
		String status = "true";
		try {
			apiHandle.unPickAlert(alertID,user);
		}catch(Exception e) {	 
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.unpickingalarm"),e);
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+e.getMessage();
		}
		return status;
	}

	/**
	 * @param user Name of the user who clears the alert.
	 * @param alertID ID of the Alert.
	 * @return <code>String</code> replied with the success/failure message. 
	 */
	public String clearTheAlert(String user,String alertID){
		if(!checkApiInitialized())
			return "API_NOT_INITIALIZED";
		String status = "true";
		com.adventnet.nms.alertdb.Alert aCheckOutedAlert = null;
		try {
			// The alert is checked out, and so locked, before it is cleared. The finally block
			// unlocks it on every path, including when checkOut returned null or threw. Exceptions
			// from that unlock are ignored so they do not replace the status computed here.
			aCheckOutedAlert = apiHandle.checkOut(alertID,5);
			if(aCheckOutedAlert != null) {
				apiHandle.clearAlert(aCheckOutedAlert, true);
			}
		}catch(RemoteException re) {	
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.clearingalarm"),re);
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+re.getMessage();
		}catch(FaultException fe) {	
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.clearingalarm"),fe);
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+fe.getMessage();
		}catch(TimeoutException te) {	
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.clearingalarm"),te);
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+te.getMessage();
		}catch(AccessDeniedException ade) {	
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.clearingalarm"),ade);
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ade.getMessage();
		}
		catch(UserTransactionException ute) {	
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.clearingalarm"),ute);
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ute.getMessage();
		}finally{
			try{
			apiHandle.unlock(aCheckOutedAlert);
			}catch(RemoteException re) {	
			}catch(FaultException fe) {	
			}
		}
		return status;
	}
	/**
	 * @param user Name of the user who deletes the alert.
	 * @param alertID ID of the Alert.
	 * @return <code>String</code> replied with the success/failure message. 
	 */
	public String deleteTheAlert(String user,String alertID){
		if(!checkApiInitialized())
			return "API_NOT_INITIALIZED";
		String status = "true";
		com.adventnet.nms.alertdb.Alert aCheckOutedAlert = null;
		try {
			// Unlike clearTheAlert, this uses checkOutIfAvailable. When it yields null nothing is
			// deleted and the status stays "true".
			aCheckOutedAlert = apiHandle.checkOutIfAvailable(alertID);
			if(aCheckOutedAlert != null) {	
				apiHandle.deleteAlert(aCheckOutedAlert, true);
			}
		}catch(RemoteException re) {	
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.deletingalarm"),re);
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+re.getMessage();
		} catch(FaultException fe) {	
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.deletingalarm"),fe);
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+fe.getMessage();
		}catch(TimeoutException te) {	
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.deletingalarm"),te);
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+te.getMessage();
		}catch(AccessDeniedException ade) {	
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.deletingalarm"),ade);
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ade.getMessage();
		}
		catch(UserTransactionException ute) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.deletingalarm"),ute);
			status = NmsUtil.GetString("webclient.fault.alarm.operations.failuremessage")+ute.getMessage();
		}finally{
			try{
				apiHandle.unlock(aCheckOutedAlert);
			}catch(RemoteException re) {	
			}catch(FaultException fe) {	
			}
		}
		return status;
	}
	
	/**
	 * @param entityName Name of the Entity and ObjectName Name of
	 * the Object to which this alert belongs.
	 * @param notes Notes that need to be added to Annotation.
	 * @return <code>boolean</code> telling whether the notes were updated. 
	 */
	public boolean setAlertAnnotation(String entityName,String objectName, String notes){
		boolean status = false;
		try{
			// Returns false both when the server reports no update and when the remote call fails.
			status = alertSession.updateNotes( entityName,objectName, notes);
		}catch(RemoteException re){
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.updatingnotes"), re);
		}
		return status;
	}

	/**
	 * @param dateFormat DateFormat String for formatting Date Properties
	 * @param objectName Name of the Object whose annotation information has to be extracted.
	 * @return <code>Vector</code> of <code>Properties</code> object, each replied with the
	 * alert annotation property for that object formatting modTime after retrival.
	 */
	public Vector getAlertAnnotationNotes(String dateFormat,String objectName){
		Vector annotationVect = null;
		Vector annotationVctForProperty = new Vector();
		try{
			annotationVect = alertSession.getAnnotation(dateFormat, objectName);
		}catch(RemoteException re){
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.gettingannotation"), re);
		}
		if(annotationVect == null){
			return annotationVctForProperty;
		}

		AlertAnnotation aAnnotation = null;
		Properties property = null;
		String modTimeStampStr = null;
		String noteStr = null;
		int i=0,j=annotationVect.size()-1;
		// Walks the server's annotation list from its last element to its first, so the output
		// vector holds the annotations in the opposite order to the one returned by getAnnotation.
		for(;j>=i;j--){
			aAnnotation = (AlertAnnotation)annotationVect.elementAt(j);
			property = aAnnotation.getProperties();
			noteStr = "";
			// The text is escaped first and line breaks are turned into <br> afterwards. Reversing
			// the order would escape the inserted tags as well. Each "\n" becomes one <br>, so
			// "a\nb\n" yields "a<br>b<br>".
			String aAStr = escapeHtml(property.getProperty("notes"));
			// turn each line break into <br>
			if(aAStr.indexOf("\n") != -1){
			while(aAStr.indexOf("\n") != -1){
				int index = aAStr.indexOf("\n");
				String line = aAStr.substring(0,index);
				noteStr = noteStr+line+"<br>";
				aAStr = aAStr.substring(index+1,aAStr.length());
			}
				noteStr = noteStr+aAStr;
			}else{
				noteStr = aAStr;
			}
			property.setProperty("notes", noteStr);
			// modTime must hold a decimal millisecond string, or parseLong throws. The value is
			// overwritten in place on the Properties object returned by getProperties.
			modTimeStampStr = WebClientUtil.formatDate(dateFormat,Long.parseLong(property.getProperty("modTime")));
			property.setProperty("modTime",modTimeStampStr);
			annotationVctForProperty.addElement(property);
		}
		return annotationVctForProperty;
	}
	
	/**
	 * @param dateFormat DateFormat String for formatting Date Properties
	 * @param objectName Name of the Object whose Status History information has to be extracted.
	 * @return <code>Vector</code> of <code>Properties</code> object, each replied with the
	 * alert history property for that object formatting modTime after retrival.
	 */
	public Vector getAlertHistory(String dateFormat,String objectName){
		Vector historyVect = null;
		Vector vectorForProperty = new Vector();
		try{
			historyVect = alertSession.getHistory(dateFormat,objectName);
		}catch(RemoteException re){
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.gettinghistory"), re);
		}
		
		if(historyVect == null){
			return vectorForProperty;
		}	

		AlertHistory aHistory = null;
		Properties property = null;
		String modTimeStampStr = null;
		// Iterates in reverse, so the returned vector holds the history in the opposite order to
		// the one getHistory returned.
		for(int i=historyVect.size()-1;i>=0;i--){
			aHistory = (AlertHistory)historyVect.elementAt(i);
			property = aHistory.getProperties();
			modTimeStampStr = WebClientUtil.formatDate(dateFormat,Long.parseLong(property.getProperty("modTime")));
			property.setProperty("modTime",modTimeStampStr);
			vectorForProperty.addElement(property);
		}
		return vectorForProperty;
	}

	/**
	 * @param dateFormat DateFormat String for formatting Date Properties
	 * @param objectName Name of the Object whose Status History information has to be extracted
	 * @return <code>Vector</code> replied with the Status History & Change Log Records of alert.
	 * If both Status History & Change Log Records are non-empty, this method returns merged sorted Vector
	 * of Properties(of type AlertHistory & AlertAnnotation), each replied with the
	 * Change Log property for that object along with the corresponding owner name, formatting 
	 * modTime after retrival.
	 */
	public Vector getAlertMergedNotes(String dateFormat,String objectName){	
		Vector aHistoryVct = null;
		Vector aNotesJournalVct = null;
		try{
			aHistoryVct = alertSession.getHistory(dateFormat,objectName);
			aNotesJournalVct = alertSession.getAnnotation(dateFormat, objectName);
		}catch(RemoteException re){
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmdetails.exception.gettingannotationandhistory"), re);
		}
		Vector vectorForProperty = new Vector();
		long historyArr[] = new long[0];
		String owner1Arr[] = new String[0];
		String stringHArr[] = new String[0];
		
		long aNotesJournalArr[] = new long[0];
		String owner2Arr[] = new String[0];
		String stringNJArr[] = new String[0];
		
		int historyLength = 0;
		int aNotesJournalLength = 0;
		if(aHistoryVct!=null && aHistoryVct.size()>0){
			historyLength = aHistoryVct.size();
			historyArr = new long[historyLength];
			owner1Arr  = new String[historyLength];
			stringHArr = new String[historyLength];
			
			AlertHistory aHistory = null;
			for(int i=0;i<historyLength;i++){
				aHistory = (AlertHistory)aHistoryVct.elementAt(i);
				historyArr[i] = aHistory.getModTime();
				//history entries are shown without owner
				owner1Arr[i] = aHistory.getOwnerName();
				// The owner name read on the line above is always overwritten, so history rows
				// always show "-" as their owner.
				owner1Arr[i] = "-";
				stringHArr[i] = aHistory.getNotes();
			}
		}
		if(aNotesJournalVct!=null && aNotesJournalVct.size()>0){
		   aNotesJournalLength = aNotesJournalVct.size();
			aNotesJournalArr = new long[aNotesJournalLength];
			owner2Arr  = new String[aNotesJournalLength];
			stringNJArr = new String[aNotesJournalLength];
			
			AlertAnnotation aAnnotation = null;
			for(int i=0;i<aNotesJournalLength;i++){
				aAnnotation = (AlertAnnotation)aNotesJournalVct.elementAt(i);
				aNotesJournalArr[i] = aAnnotation.getModTime();
				owner2Arr[i] = aAnnotation.getWho();
				stringNJArr[i] = aAnnotation.getNotes();
			}
		}
		int vectorSize = historyLength + aNotesJournalLength;
		
		long[] longValues = new long[vectorSize];
		String[] owners	= new String[vectorSize];
		String[] stringValues = new String[vectorSize];
		
		// merge both lists in ascending modTime order
		int i = 0, historyVindex =0, anJVindex = 0;
		while (i < vectorSize) 
		{
			// The index i advances only when an element is copied. Every branch that can run while
			// i < vectorSize copies exactly one element, since vectorSize is the sum of both
			// lengths.
			if((historyVindex < historyLength) && (anJVindex < aNotesJournalLength))
			{
				if (historyArr[historyVindex] > aNotesJournalArr[anJVindex])	
				{
					longValues[i] = aNotesJournalArr[anJVindex];
					owners[i] = owner2Arr[anJVindex];
					stringValues[i++] = stringNJArr[anJVindex];
					anJVindex++;
				}
				else
				{
					longValues[i] = historyArr[historyVindex];
					owners[i] = owner1Arr[historyVindex];
					stringValues[i++] = stringHArr[historyVindex];
					historyVindex++;
				}
			}
			else
			{	
				if (historyVindex >= historyLength)
				{				
					if(anJVindex >= aNotesJournalLength)
						continue;
					else 
					{
						longValues[i] = aNotesJournalArr[anJVindex];
						owners[i] = owner2Arr[anJVindex];
						stringValues[i++] = stringNJArr[anJVindex];
						anJVindex++;
					}
				}
				else if(anJVindex >= aNotesJournalLength)
				{
					if(historyVindex < historyLength)
					{
						longValues[i] = historyArr[historyVindex];
						owners[i] = owner1Arr[historyVindex];
						stringValues[i++] = stringHArr[historyVindex];
						historyVindex++;
					}
				}
			}
		}	
		
		Properties property = null;
		String modTimeStampStr = null;
		// newest entries first
		for(int j = (vectorSize -1);j>=0;j--){
			property = new Properties();
			modTimeStampStr = WebClientUtil.formatDate(dateFormat,longValues[j]);
			property.setProperty("modTime",modTimeStampStr);
			property.setProperty("who",owners[j]);
			
			// Escaping runs before the <br> tags are inserted, so those tags stay live markup
			// while any angle brackets in the note text are shown literally. A null note makes
			// escapeHtml return null, and the indexOf call below then throws.
			String aAStr = escapeHtml(stringValues[j]);
			String noteStr = "";
			// turn each line break into <br>
			if(aAStr.indexOf("\n") != -1){
			while(aAStr.indexOf("\n") != -1){
				int index = aAStr.indexOf("\n");
				String line = aAStr.substring(0,index);
				noteStr = noteStr+line+"<br>";
				aAStr = aAStr.substring(index+1,aAStr.length());
			}
				noteStr = noteStr+aAStr;
			}else{
				noteStr = aAStr;
			}
			
			property.setProperty("notes",noteStr);
			vectorForProperty.addElement(property);
		}
		return vectorForProperty;
	}

	/**
	 * Returns null for null input. It replaces the five HTML-special characters with entities, so
	 * a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	private static String escapeHtml(String text){
		if(text == null){
			return null;
		}
		StringBuffer buf = new StringBuffer(text.length());
		for(int k=0;k<text.length();k++){
			char c = text.charAt(k);
			switch(c){
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
