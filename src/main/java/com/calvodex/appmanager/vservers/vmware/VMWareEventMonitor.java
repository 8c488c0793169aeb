/*
 * Connects to a vSphere SDK endpoint, reads the recent events of the configured types under the
 * root folder, stores them in AM_VMWARE_EVENTS and returns a text summary of the most severe group
 * found. eventCollector drives the work: it opens the session into the static si, builds an event
 * history collector whose start time comes from hostVsServerTimeMap, watches the collector's
 * latestPage through a property filter, asks once for updates and passes them to handleUpdate.
 * handleUpdate fills the static critical, warning and clear buffers, which eventCollector reads
 * afterwards. All state is held in static fields, so each call overwrites what the previous call
 * left.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.vmware.vim25.ArrayOfEvent;
import com.vmware.vim25.Event;
import com.vmware.vim25.EventFilterSpec;
import com.vmware.vim25.EventFilterSpecByEntity;
import com.vmware.vim25.EventFilterSpecByTime;
import com.vmware.vim25.EventFilterSpecRecursionOption;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ObjectUpdate;
import com.vmware.vim25.ObjectUpdateKind;
import com.vmware.vim25.PropertyChange;
import com.vmware.vim25.PropertyChangeOp;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertyFilterUpdate;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.UpdateSet;
import com.vmware.vim25.WaitOptions;
import com.vmware.vim25.mo.EventHistoryCollector;
import com.vmware.vim25.mo.EventManager;
import com.vmware.vim25.mo.PropertyCollector;
import com.vmware.vim25.mo.PropertyFilter;
import com.vmware.vim25.mo.ServiceInstance;

import java.net.URL;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

public class VMWareEventMonitor {
	
	private static ServiceInstance si = null;
	private static EventManager eventManager;
	/**
	 * Each buffer holds one line per event in the form "severity | type : message"; handleUpdate
	 * empties all three first, and eventCollector reads them after it returns.
	 */
	static StringBuffer critical = new StringBuffer(); 
	static StringBuffer warning = new StringBuffer(); 
	static StringBuffer clear = new StringBuffer(); 

	private static EventHistoryCollector eventHistoryCollector;
	/**
	 * Keyed by the ESX host address or the resource name, valued with the server clock in
	 * milliseconds when a collector was last built; it persists across calls and sets how far back
	 * the next collector looks.
	 */
	public static HashMap<String, Long> hostVsServerTimeMap = new HashMap<String, Long>();
	private static PropertyFilter propFilter;  // property filter
	private static PropertyCollector propColl;
	
	private static Calendar startTime;

	
	/**
	 * Sets eventHistoryCollector to a collector limited by start time, root-folder subtree and the
	 * event type names in eventsList. Exceptions are printed and swallowed, so
	 * eventHistoryCollector keeps its earlier value, which is null before any success.
	 */
	private static void createEventHistoryCollector(String hostname, int pollingIntervalInMin,String resourceName,HashMap<String,String> eventsList) {
		try {
			String currentHostname = new String();
			EventFilterSpecByEntity entitySpec = new EventFilterSpecByEntity();
			// A direct ESX API connection uses the host's own root folder and keys the time map by
			// hostname; otherwise the root folder is looked up for resourceName and the map is
			// keyed by resourceName.
			boolean isESXAPI = VMWareAPIUtil.isESXAPI(hostname);
			EventFilterSpecByTime tFilter = new EventFilterSpecByTime();
			startTime = si.currentTime();
			if (isESXAPI) {
				entitySpec.setEntity(VMWareAPIUtil.getRootFolderRef(hostname));
				currentHostname = hostname;
			}else{
				entitySpec.setEntity(VMWareAPIUtil.getRootFolderRef(hostname,resourceName));
				currentHostname = resourceName;
			}

			if(hostVsServerTimeMap.get(currentHostname)!=null){ // start from the last polled server time so no events are lost
				
				// Moves startTime back by the whole seconds since the last poll, e.g. server now
				// minus stored value = 300000 ms gives 300 s, so startTime goes back 300 s;
				// integer division drops any sub-second remainder.
				startTime.add(Calendar.SECOND, ((int)(-((si.currentTime().getTimeInMillis() - hostVsServerTimeMap.get(currentHostname)) / 1000))) );
				AMLog.debug("#### last server polled Time ==> " +currentHostname+"          "+ si.currentTime().getTimeInMillis() +"     "+ hostVsServerTimeMap.get(currentHostname) +"      "+ ((si.currentTime().getTimeInMillis() - hostVsServerTimeMap.get(currentHostname)) / 1000));
			}else{
				
				// First poll for this key: look back one polling interval, e.g.
				// pollingIntervalInMin 5 moves startTime back 300 seconds.
				startTime.add(Calendar.SECOND, -(60 * pollingIntervalInMin)); //60 is seconds, pollingIntervalInMin is the polling interval of Eventmonitor
			}
			
			// Recorded after the start time is computed so the next call begins where this one
			// ends.
			hostVsServerTimeMap.put(currentHostname, si.currentTime().getTimeInMillis());
			
			tFilter.setBeginTime(startTime);
			// children recursion makes events of every entity below the root folder match, not
			// only the folder's own events.
			entitySpec.setRecursion(EventFilterSpecRecursionOption.children);
			EventFilterSpec eventFilter = new EventFilterSpec();
			eventFilter.setTime(tFilter);
			eventFilter.setEntity(entitySpec);
			
			// Only the keys are sent as event types; the values are the severities that
			// handleUpdate reads.
			Set<String> keys = eventsList.keySet();// configured event types
			String[] eventsArr = keys.toArray(new String[keys.size()]);
			eventFilter.setType(eventsArr);
			eventHistoryCollector = eventManager.createCollectorForEvents(eventFilter);
			// Sets how many of the newest events the collector's latestPage holds.
			eventHistoryCollector.setCollectorPageSize(500);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a spec that watches only the latestPage property of the collector made just before,
	 * so it must run after createEventHistoryCollector; it returns null if that collector is
	 * missing or any step throws.
	 */
	private static PropertyFilterSpec createEventFilterSpec() {
		try {
			// The same false value means only the listed path is reported (setAll) and the
			// collector object itself is not skipped (setSkip).
			Boolean setProperty = false;
			PropertySpec propSpec = new PropertySpec();
			propSpec.setAll(setProperty);
			propSpec.setPathSet(new String[] { "latestPage" });
			propSpec.setType(eventHistoryCollector.getMOR().getType());
			PropertySpec[] propSpecAry = { propSpec };
			ObjectSpec objSpec = new ObjectSpec();
			objSpec.setObj(eventHistoryCollector.getMOR());
			objSpec.setSkip(setProperty);
			objSpec.setSelectSet(new SelectionSpec[] {});
			ObjectSpec[] objSpecAry = { objSpec };
			PropertyFilterSpec spec = new PropertyFilterSpec();
			spec.setPropSet(propSpecAry);
			spec.setObjectSet(objSpecAry);
			return spec;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Turns each latestPage change into one batched row per event and one summary line in the
	 * matching severity buffer. Exceptions are logged at debug level and swallowed; because
	 * executeBatch runs only after the loops end, a failure partway through inserts no rows.
	 */
	static void handleUpdate(UpdateSet update,long resourceID,long pollingVia,HashMap<String,String> eventsList) throws Exception
	{
		// Emptied first so that eventCollector sees only this update's events.
		critical.setLength(0);
		warning.setLength(0);
		clear.setLength(0);
		
		PreparedStatement ps1 = null;
		try
		{
			PropertyFilterUpdate[] pfus = update.getFilterSet();
			
			ps1 = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_VMWARE_EVENTS(RESOURCEID,POLLING_VIA,EVENTNAME,MESSAGE,SEVERITY,TIME,COLLECTIONTIME) VALUES(?,?,?,?,?,?,?)");
			// Parameters 1 and 2 stay fixed for every row; 3 to 7 are set for each event before
			// addBatch.
			ps1.setLong(1, resourceID);
			ps1.setLong(2, pollingVia);
			
			// One collection time is shared by every row from this update.
			long time = System.currentTimeMillis();
			
			for (int pfui = 0; pfui < pfus.length; pfui++) {
				ObjectUpdate[] vmUpdates = pfus[pfui].getObjectSet();
				for (ObjectUpdate vmi : vmUpdates) {
					PropertyChange[] pc = vmi.getChangeSet();
					if (vmi.getKind() == ObjectUpdateKind.enter
							|| vmi.getKind() == ObjectUpdateKind.leave
							|| vmi.getKind() == ObjectUpdateKind.modify) {

						for (int pci = 0; pci < pc.length; pci++) {
							Object value = pc[pci].getVal();
							PropertyChangeOp op = pc[pci].getOp();
							
							
							// Null values and removals carry no events; the cast relies on
							// latestPage being the only watched property.
							if(value!=null && op!=PropertyChangeOp.remove)
							{
								ArrayOfEvent aoe = (ArrayOfEvent) value;
								Event[] evts = aoe.getEvent();
								
								String typeName ;
								if(evts != null){
									for (int evtID = 0; evtID < evts.length; evtID++) {
										Event anEvent = evts[evtID];
										// Strips the package so the name matches eventsList keys,
										// e.g. com.vmware.vim25.VmPoweredOffEvent becomes
										// VmPoweredOffEvent.
										typeName = (anEvent).getClass().getName();
										int lastDot = typeName.lastIndexOf('.');
										if (lastDot != -1) {
											typeName = typeName.substring(lastDot + 1);
										}

										ps1.setString(3, typeName);
										ps1.setString(4, anEvent.getFullFormattedMessage());

										// Severity text is compared case-insensitively and stored
										// as 1 for Critical, 4 for Warning and 5 for Clear.
										if("Critical".equalsIgnoreCase(eventsList.get(typeName)))
										{
											ps1.setInt(5, 1);
											critical.append(1).append(" | ").append(typeName).append(" : ").append(anEvent.getFullFormattedMessage()).append("\n");
										}
										else if("Warning".equalsIgnoreCase(eventsList.get(typeName)))
										{
											ps1.setInt(5, 4);
											warning.append(4).append(" | ").append(typeName).append(" : ").append(anEvent.getFullFormattedMessage()).append("\n");
										}
										else if("Clear".equalsIgnoreCase(eventsList.get(typeName)))
										{
											ps1.setInt(5, 5);
											clear.append(5).append(" | ").append(typeName).append(" : ").append(anEvent.getFullFormattedMessage()).append("\n");
										}
										
										// Formats with a leading space, a 12-hour clock with AM/PM
										// marker, then year, abbreviated month and day, in the
										// JVM's default zone and locale.
										SimpleDateFormat sdf=new SimpleDateFormat(" hh:mm:ss aa yyyy-MMM-dd");
										java.util.Calendar calendar= anEvent.getCreatedTime();
										ps1.setString(6, sdf.format(calendar.getTime()));
										
										AMLog.info("EVENT TIME ==>"+sdf.format(calendar.getTime()));
										ps1.setLong(7, time);
										ps1.addBatch();
									}
								}	
							}
						}
						
						// The full buffer dump is logged only when the log level is 4.
						if(AMLog.getLogLevel() == 4)
						{
							AMLog.info("#### EventsList ---- Critical==>"+critical.toString() + "Warning ===>"+warning.toString()+"Clear ==>"+clear.toString());
						}
						
					}
				}
			}
			ps1.executeBatch();
		} catch (Exception e) {
			AMLog.debug("Exception occured while handling updateSet in eventMonitor");
			return;
		}finally {
			AMConnectionPool.closePreparedStatement(ps1);
			
		}
	}
	
	
	/**
	 * Expects pollingIntervalInMin as an Integer and esxRESID and pollingVia as Long objects in
	 * props; a wrong type throws, the exception is caught, and the method returns null if that
	 * happens before LatestEvents is set.
	 */
	public static String eventCollector(Properties props,HashMap<String,String> eventsList){
		
		String LatestEvents = null;
		
		try {
			
			String URL1 = "https://"+props.getProperty("esx_host_address")+":"+props.getProperty("port")+"/sdk";
			
			AMLog.debug("Connecting to URL ===> "+URL1);
			
			si = new ServiceInstance(new URL(URL1), props.getProperty("userName"), props.getProperty("password"), false);
			
			AMLog.debug("info---"+si.getAboutInfo().getFullName());
			eventManager = si.getEventManager();
			createEventHistoryCollector(props.getProperty("esx_host_address"),(Integer) props.get("pollingIntervalInMin"),props.getProperty("resourceName"),eventsList  );
			PropertyFilterSpec eventFilterSpec = createEventFilterSpec();
			propColl = si.getPropertyCollector();
			propFilter = propColl.createFilter(eventFilterSpec, true);
			WaitOptions waitOptions = new WaitOptions();
			// An empty version string asks for the new filter's initial state, so this single call
			// returns the current latestPage.
			UpdateSet update = propColl.waitForUpdatesEx("",waitOptions);

			if(update != null && update.getFilterSet() != null){
				handleUpdate(update,(Long) props.get("esxRESID"),(Long) props.get("pollingVia"),eventsList);
			}
			
			// Only one group is returned, chosen in the order critical, warning, clear; if none
			// are present, a severity-5 line with a localized no-events text is returned.
			if(critical.length() != 0){
				LatestEvents  = critical.toString();
			}
			else if(warning.length() != 0){
				LatestEvents  = warning.toString();
			}
			else if(clear.length() != 0){
				LatestEvents  = clear.toString();
			}
			else{
				LatestEvents  = ("5 | "+FormatUtil.getString("am.webclient.events.no.latest.events") + "\n");
			}

			// Runs only when nothing above threw.
			destroyEventCollector();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AMLog.info("### VMWare HostName    LatestEvents  ===>  "+props.getProperty("esx_host_address")+"      "+LatestEvents );
		return LatestEvents;
	}
	
	/**
	 * Destroys the property filter from the most recent call; errors are printed and ignored.
	 */
	private static void destroyEventCollector() {
		if (propFilter != null) {
			try {
				propFilter.destroyPropertyFilter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
