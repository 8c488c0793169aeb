/*
 * Keeps polled-data definitions and their collected values in a relational store, and starts the
 * polling scheduler that produces those values. startPoller hands the store, decoder, provider
 * table and tuning values to the static RunPoll, StoreData and DataCollectionConstants before
 * starting the scheduler, so it must run before polls can fire. Adds, updates, removals and each
 * batch of collected values run inside one begin/commit pair on the shared TransactionAPI, with
 * rollback on any exception. Saved rows go either through the store's default insert or through a
 * per-policy insert template filled in from the values and extra columns held in the
 * CollectedInfo.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.nms.store.relational.PollerToRelational;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handles the poller manager functionalities.
 */

public class PollerMgr {

	/**
	 * Retry count copied into DataCollectionConstants only when startPoller runs, so a later
	 * setSnmpRetries call changes only this field.
	 */
	transient int snmpRetries = 0;
	transient boolean isInitialized = false;

	PollerToRelational comtorel = null;
	private TransactionAPI transapi = null;

	/**
	 * Insert templates keyed by policy name plus polled-data name; null means every save uses the
	 * store's default insert.
	 */
	private Hashtable insertHash = null;
	/**
	 * Passed to RunPoll only inside startPoller, so a table set after that does not reach the
	 * scheduler.
	 */
	private Hashtable providerHash = null;
	/**
	 * Copied into DataCollectionConstants at start, so 15 OIDs per poll applies from then on.
	 */
	final int MAX_OIDS_IN_ONE_POLL = 15;

	/**
	 * Counts adds minus removals since this manager was built, and is written to the store after
	 * each change.
	 */
	private long pdCount = 0;

	private DataRequestHandler dataHandler = null;

	/**
	 * The transaction API comes from the same relational store, so every begin/commit here covers
	 * that store's writes.
	 */
	PollerMgr() {
		comtorel = new PollerToRelational();
		transapi = comtorel.commonRel.relapi.getTransactionAPI();
	}

	/**
	 * A negative value is ignored and the previous count kept.
	 */
	void setSnmpRetries(int sNmpRetries) {
		if (sNmpRetries < 0) {
			return;
		}
		this.snmpRetries = sNmpRetries;
	}

	public int getSnmpRetries() {
		return this.snmpRetries;
	}

	/**
	 * A negative day count is ignored and the store keeps its current setting.
	 */
	void setCleanOldLogs(int num) {
		if (num < 0) {
			return;
		}
		comtorel.setCleanOldLogsNumberOfDays(num);
	}

	int getCleanOldLogs() {
		return comtorel.getCleanOldLogsNumberOfDays();
	}

	boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * This will start the poller functionalities
	 */
	synchronized void startPoller() {
		// Set before anything else so collectors see the poller as started while the scheduler is
		// still being built.
		Collector.isInitialized = true;

		/** Telling the PureServerUtils to use JDBC */
		PureServerUtils.useJDBC = true;

		// RunPoll gets the store and provider table, and StoreData its decoder and store, before the
		// scheduler starts below, so the first poll it fires already reaches them.
		RunPoll.comifc = comtorel;
		RunPoll.providerHash = providerHash;

		/** Pass the Data Decoder instance to StoreData */
		StoreData.decoder = getDataDecoder();

		/** Get instance of Data Request handler */
		dataHandler = getDataHandler();

		/** Initializing the DataCollectionConstants */
		DataCollectionConstants.MAX_OIDS_IN_ONE_POLL = MAX_OIDS_IN_ONE_POLL;
		// Values are copied, not referenced: changing the fields afterward does not reach
		// DataCollectionConstants.
		DataCollectionConstants.snmpRetries = this.snmpRetries;

		/** Use the value set by the user */
		DataCollectionConstants.SNMP_TIMEOUT = Poller.SNMP_TIMEOUT;
		StoreData.comapi = comtorel;

		/** Starting Scheduler*/
		RunPoll.initializeScheduler();
		RunPoll.startScheduler();

		// Set last, so isInitialized reports true only after the scheduler has started.
		isInitialized = true;
	}

	/**
	 * This will add the given polldata to the store
	 * with its properties and instances.
	 */
	synchronized void addPoll(PolledData pd, boolean setOwnTime) {
		if(pd == null){
			return;
		}
		String dnsName = pd.getDnsName();

		// Agent and DNS name are stored lower-cased so lookups do not depend on the case the
		// caller used.
		pd.setAgent(pd.getAgent().toLowerCase());

		pd.setDnsName(dnsName.toLowerCase());

		pd.getKey();
		if(!setOwnTime){
			// Without its own time the first poll is set 5*60*1000 = 300000 ms, five minutes, from
			// now.
			pd.setTimeVal(System.currentTimeMillis()+(5*60*1000));
		}

		begin();
		try {
			// When the multiple flag is set but the object is a plain PolledData, the cast fails
			// and a fresh MultiplePolledData carrying only the id and properties is stored
			// instead.
			if (pd.getIsMultiplePolledData()) {
				MultiplePolledData mpd = null;
				try {
					mpd = (MultiplePolledData) pd;
				} catch (ClassCastException cce) {
					mpd = new MultiplePolledData();
					mpd.setId(pd.getId());
					mpd.setProperties(pd.getProperties());
				}
				comtorel.addObject(mpd);
				// The scheduler is told the next due time so a poll due sooner than its current
				// wait is not missed.
				RunPoll.notifySchedulerAboutNewPoll(mpd.getTimeVal());
			}
			else {
				comtorel.addObject(pd);
				RunPoll.notifySchedulerAboutNewPoll(pd.getTimeVal());
			}
			pdCount++;
			comtorel.setPdCount(pdCount);
		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail("exception adding the poll object"+e.getMessage(),e);
			// On failure the counter is left as it was, since the increment sits after the add
			// inside the try.
			rollback(e.getMessage());
			return;
		}
		commit();
	}

	/**
	 * This function will modify the given polldata Object.
	 */
	void modifyPoll(PolledData pd) {
		if(pd == null){
			return;
		}
		try {
			begin();
			comtorel.updateObject(pd);
			RunPoll.notifySchedulerAboutNewPoll(pd.getTimeVal());
			commit();
		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail("exception modifying the poll object"+e.getMessage(),e);
			rollback(e.getMessage());
		}
	}


	/**
	 * This will remove the object from the store with the id
	 */
	void removePoll(String id) {
		PolledData pd = null;
		try {
			begin();
			// An unknown id still commits an empty transaction and leaves pdCount unchanged.
			pd = (PolledData) comtorel.getObject(id);
			if (pd != null) {
				comtorel.deleteObject(pd);
				pdCount--;
				comtorel.setPdCount(pdCount);
			}
			commit();
		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail("Exception removing poll -"+id+" "+e,e);
			rollback(e.getMessage());
		}
	}

	/**
	 * Cleans the old logs through the relational store.
	 * @param fromDays the start day
	 * @param toDays the end day
	 */
	void cleanOldLogs(String fromDays, String toDays) {
		comtorel.cleanOldLogs(fromDays, toDays);
	}


	/**
	 * This will get the Data from the given polled data and Date.
	 */
	Vector getData(PolledData pd, Date start) {
		try {
			if (pd == null) {
				return null;
			}
			// Without an explicit instance, a MultiplePolledData is read at its current index; a
			// plain one passes a null instance.
			if (pd instanceof MultiplePolledData) {
				return (comtorel.getData(pd.getId(),((MultiplePolledData)pd).getCurrentIndex(),start,pd.getStatsDataTableName()));
			}
			else {
				return (comtorel.getData(pd.getId(),null,start,pd.getStatsDataTableName()));
			}

		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail("Exception getting the data for the poll "+pd.getKey()+" "+e.getMessage(),e);
		}
		return null;
	}

	/**
	 * This will get the Data from the given polled data and time range.
	 */
	Vector getData(PolledData pd, long start, long end) {
		try {
			if (pd == null) {
				return null;
			}
			if (pd instanceof MultiplePolledData) {
				return (comtorel.getData(pd.getId(),((MultiplePolledData)pd).getCurrentIndex(),start,end,pd.getStatsDataTableName()));
			}
			else {
				return (comtorel.getData(pd.getId(),null,start,end,pd.getStatsDataTableName()));
			}

		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail("Exception getting the data for the poll "+pd.getKey()+" "+e.getMessage(),e);
		}
		return null;
	}

	/**
	 * This will get the Data from the given polled data and long values.
	 */
	Vector getData(PolledData pd, long start) {
		try {
			if (pd == null) {
				return null;
			}
			if (pd instanceof MultiplePolledData) {
				// The open-ended variant reads from start up to the current clock time.
				return (comtorel.getData(pd.getId(),((MultiplePolledData)pd).getCurrentIndex(),start,System.currentTimeMillis(),pd.getStatsDataTableName()));
			}
			else {
				return (comtorel.getData(pd.getId(),null,start,System.currentTimeMillis(),pd.getStatsDataTableName()));
			}

		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail("Exception getting the data for the poll "+pd.getKey()+" "+e.getMessage(),e);
		}
		return null;
	}

	/**
	 * This will get the Data from the given polled data and Date.
	 */
	Vector getData(String instance ,PolledData pd, Date start) {
		try {
			if (pd == null) {
				return null;
			}
			// The caller's instance is used only for MultiplePolledData; a plain PolledData is
			// always read with a null instance.
			if (pd instanceof MultiplePolledData) {
				return (comtorel.getData(pd.getId(),instance,start,pd.getStatsDataTableName()));
			}
			else {
				return (comtorel.getData(pd.getId(),null,start,pd.getStatsDataTableName()));
			}

		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail("Exception getting the data for the poll "+pd.getKey()+" "+e.getMessage(),e);
		}
		return null;
	}

	/**
	 * This will get the Data from the given polled data and time range.
	 */
	Vector getData(String instance, PolledData pd, long start, long end) {
		try {
			if (pd == null) {
				return null;
			}
			if (pd instanceof MultiplePolledData) {
				return (comtorel.getData(pd.getId(),instance,start,end,pd.getStatsDataTableName()));
			}
			else {
				return (comtorel.getData(pd.getId(),null,start,end,pd.getStatsDataTableName()));
			}

		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail("Exception getting the data for the poll "+pd.getKey()+" "+e.getMessage(),e);
		}
		return null;
	}

	/**
	 * This will get the Data from the given polled data and long values.
	 */
	Vector getData(String instance, PolledData pd, long start) {
		try {
			if (pd == null) {
				return null;
			}
			if (pd instanceof MultiplePolledData) {
				return (comtorel.getData(pd.getId(),instance,start,System.currentTimeMillis(),pd.getStatsDataTableName()));
			}
			else {
				return (comtorel.getData(pd.getId(),null,start,System.currentTimeMillis(),pd.getStatsDataTableName()));
			}

		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail("Exception getting the data for the poll "+pd.getKey()+" "+e.getMessage(),e);
		}
		return null;
	}

	/**
	 * This function will save the data for the given  CollectedInfo.
	 */


	public void saveData(CollectedInfo info) {
		String agentName = "";
		try {
			// All poll IDs of one CollectedInfo are saved in a single transaction, so any
			// exception rolls back the whole batch.
			Vector pollIDs = info.getKeys();
			if(pollIDs == null){
				return;
			}
			long timeVal = info.getTime();
			begin();

			for (Enumeration e = pollIDs.elements();e.hasMoreElements();) {
				String pollID = (String) e.nextElement();
				Vector instances = info.getInstances(pollID);

				PolledData pd1 = null;
				String instance = null;

				// No instance list means only the polled data's last-time and save-count fields
				// are updated; no value is stored.
				if (instances == null) {
					pd1 = info.getPolledData(pollID);
					agentName = pd1.getAgent();
					if(DataCollectionConstants.DEBUGGING_MODE)
						NmsLogMgr.POLLUSER.log(NmsUtil.GetString("updating Pd properties for ")+agentName+": "+pd1.getOid(),2);
					updateLastValues(timeVal, -1, null, null, pd1, true);
					continue;
				}
				else{
					for (Enumeration inst = instances.elements(); inst.hasMoreElements();) {
						instance = (String) inst.nextElement();
						Object obj = info.getValue(pollID,instance);
						// -1 marks "no numeric value": a String result leaves it at -1, and an
						// object that is neither Long nor String leaves both at -1 and null, so
						// nothing is saved for it.
						long rValue = -1;
						String sValue = null;

						if (obj instanceof Long) {
							rValue = ((Long) obj).longValue();

						}
						else if (obj instanceof String) {
							sValue = obj.toString();
						}

						pd1 = info.getPolledData(pollID);
						agentName = pd1.getAgent();
						updateLastValues(timeVal, rValue, sValue, instance, pd1, false);
						if(DataCollectionConstants.DEBUGGING_MODE){
							if(obj instanceof Long){
								NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Saving data for ")+agentName+": "+pd1.getOid()+NmsUtil.GetString(" for the instance ")+instance+NmsUtil.GetString(" :Value is ")+rValue,2);
							}
							else{
								NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Saving data for ")+agentName+": "+pd1.getOid()+NmsUtil.GetString(" for the instance ")+instance+NmsUtil.GetString(" :Value is ")+sValue,2);
							}
						}
						// Thresholds and counters are updated before the save check, so saveData
						// sees the counts as already updated for this poll.
						saveData(timeVal,rValue,sValue,instance,pd1,info);
					}
				}
			}
			commit();
		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail("Exception saving the data "+e.getMessage(),e);
			rollback(e.getMessage());
		}
		// agentName holds the agent of the last polled data handled, or stays empty when the key
		// list was empty.
		if(DataCollectionConstants.DEBUGGING_MODE){
			NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Data Collection finished for ")+agentName+NmsUtil.GetString(" at ")+new Date(),2);
		}
		return;
	}


	private void updateLastValues(long timeval, long value, String svalue, String instance, PolledData pd, boolean modifyPdProperties) throws NmsPollException {
		if(modifyPdProperties == false){
			// Instance "-1" marks a single-valued poll, whose thresholds are checked against time
			// and value; any other instance uses the per-instance check on MultiplePolledData.
			if (value != -1) {
				if (!instance.equals("-1")) {
					((MultiplePolledData) pd).checkAgainstThresholds(value,instance);
				}
				else{
					pd.checkAgainstThresholds(timeval,value);
				}
			}
			else{
				// A string result moves a polled data still pointing at the numeric table pattern
				// to the string one, so later saves and reads use that table name.
				if(pd.getStatsDataTableName().equals("STATSDATA%")){
					pd.setStatsDataTableName("STRINGDATA%");
				}
				if (!instance.equals("-1")) {
					((MultiplePolledData) pd).checkAgainstThresholds(svalue,instance);
				}
				else{
					pd.checkAgainstThresholds(timeval,svalue);
				}
			}
		}
		pd.updateCurrentSaveCount();
		pd.setLastTimeValue(timeval);
		if(pd.getPeriod() == 0){
		}
		try {
			comtorel.updateLastValues(pd);
		}
		catch (Exception e) {
			// Store failures become NmsPollException so saveData(CollectedInfo) rolls back the
			// whole batch.
			throw new NmsPollException(NmsUtil.GetString("Exception in updating the last values of key : ")+pd.getKey()+" "+e.getMessage(),e);
		}
	}

	private void saveData(long timeval, long value, String svalue, String instance, PolledData pd, CollectedInfo info) throws NmsPollException {
		try {
			// Saves when saving is on and this poll reaches the save interval, e.g. savePollCount
			// 3 with current count 2 gives 2+1 == 3; or when saving on threshold with
			// savePollCount -1.
			if ((pd.getSave() && pd.getCurrentSaveCount() + 1 == pd.getSavePollCount()) || (pd.getSaveOnThreshold() && pd.getSavePollCount() == -1)) {
				String insertPropQuery = null;
				String key = pd.getName();
				String providerKey = pd.getPolicyName()+key;
				if(insertHash != null) {
					Object ob = insertHash.get(providerKey);
					if(ob != null){
						insertPropQuery = (String)ob;
					}
				}
				// a null instance is stored as -1
				if(instance == null){
					// A null instance is replaced before the template is filled, so column 4 gets
					// '-1' rather than 'null'.
					instance = "-1";
				}
				if(insertPropQuery != null){
					long pdId = pd.getId();

					// split the template at "values" and fill in its column list
					int start = insertPropQuery.indexOf("values");
					// Example: template "(ID,TTIME,EXTRA) values (1,2,EXTRA)" leaves prefix
					// "(ID,TTIME,EXTRA) " and token list "1,2,EXTRA"; the last character, assumed
					// ')', is dropped.
					String temp = insertPropQuery.substring(start);
					temp = temp.substring(temp.indexOf('(')+1,temp.length()-1);
					insertPropQuery = insertPropQuery.substring(0,start);
					StringTokenizer st = new StringTokenizer(temp,",");
					int count = 0;
					int pos  = 0;
					String indexs = "12345";
					String insertQuery = "";
					while(st.hasMoreTokens()){
						count++;
						String nextToken = st.nextToken();
						// Tokens found in "12345" pick a built-in value: 1 id, 2 time, 3 numeric
						// value, 4 instance, 5 string value; any other token is a column name
						// looked up in the CollectedInfo.
						if(indexs.indexOf(nextToken) > -1){
							pos = Integer.parseInt(nextToken);
						}
						else{
							pos = 6;
						}
						switch(pos){
						case 1:
							insertQuery = insertQuery + pdId;
							break;
						case 2:
							insertQuery = insertQuery + timeval;
							break;
						case 3:
							insertQuery = insertQuery + value;
							break;
						case 4:
							// Single quotes are doubled so instance and string values stay inside
							// their SQL literals.
							insertQuery = insertQuery + "'"+String.valueOf(instance).replace("'", "''")+"'";
							break;
						case 5:
							insertQuery = insertQuery + "'"+String.valueOf(svalue).replace("'", "''")+"'";
							break;
						case 6:
							Object o = null ;
							// A Long column value goes in unquoted; anything else is quoted
							// through toString.
							if((o = info.getValuesForColumn(pd.getKey(),instance,nextToken)) instanceof Long){
								long l = ((Long)o).longValue();
								insertQuery = insertQuery + l;
							}
							else{
								insertQuery = insertQuery +"'"+o.toString().replace("'", "''")+"'";
							}
							break;
						default :
							break;
						}
						insertQuery = insertQuery+",";

					}
					// Drops the comma added after the last token, so "1,2,EXTRA" yields
					// "(id,time,extraValue)".
					insertQuery = insertQuery.substring(0,insertQuery.length()-1);
					insertQuery = "("+insertQuery+")";
					insertPropQuery = "insert into  <> "+insertPropQuery+" values "+insertQuery;
				}
				// With value -1 and svalue null nothing is stored, even when the save condition
				// held.
				if (value != -1) {
					comtorel.saveData(timeval, value, pd.getId(), instance, pd.getStatsDataTableName(), insertPropQuery);
				}
				else if(svalue != null) {
					comtorel.saveData(timeval, svalue, pd.getId(), instance, pd.getStatsDataTableName(), insertPropQuery);
				}
			}
			else{
				if(DataCollectionConstants.DEBUGGING_MODE){
					NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Returning without saving data for ")+pd.getAgent()+": "+pd.getOid(),2);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new NmsPollException(e.getMessage(),e);
		}
	}

	/**
	 * This method will start the transaction
	 */
	private void begin() {
		try {
			// A failed begin is ignored, so the calls that follow still run and fail or commit on
			// their own.
			transapi.begin();
		}
		catch (Exception e) {
		}
	}

	/**
	 * This method will roll back the transaction
	 */

	private void rollback(String eStr) {
		try {
			if (eStr == null) {
				// The exception message, when there is one, is passed to rollback.
				transapi.rollback();
			}
			else
				transapi.rollback(eStr);
		}
		catch (Exception r) {}
	}

	/**
	 * This method will commit the transaction, rolling back if the commit fails
	 */

	private void commit() {
		try {
			transapi.commit();
		}
		catch (Exception e) {
			// A failed commit is rolled back with its message, so callers never see commit
			// failures.
			rollback(e.getMessage());
		}
	}

	void setInsertHash(Hashtable insertHash){
		this.insertHash = insertHash;
	}
	void setProviderHash(Hashtable providerHash){
		this.providerHash = providerHash;
 	}
	/**
	 * This will check for pd's which need to be polled by this particular
	 * poller and return only them.
	 */
	public Vector checkForPollerForPd(Vector pds){
		// Keeps only polled data whose poller name equals Poller.name; order of the input is kept.
		Vector newCollectedVector = new Vector();
		Enumeration e = pds.elements();
		while( e.hasMoreElements()){
			PolledData pd = (PolledData)e.nextElement();
			if(pd.getPollerName().equals(Poller.name)){
				newCollectedVector.addElement(pd);
			}
		}
		return newCollectedVector;
	}

	private DataDecoder getDataDecoder(){
		// The implementation class is named under "dataDecoder" in the interfaces list and built
		// with its no-argument constructor; a missing name or any load failure yields null.
		String className = (String)NmsUtil.loadInterfacesList().get("dataDecoder");
		DataDecoder dataDecoder = null;
		if(className != null){
			try{
				dataDecoder = (DataDecoder)Class.forName(className).newInstance();
			} catch(Exception e){
				NmsLogMgr.POLLERR.fail("Error in getting DataDecoder class "+e.getMessage(),e);
			}
			return dataDecoder;
		}
		else{
			return null;
		}
	}

	public Vector getInstances(MultiplePolledData mpd) {
		if(mpd == null){
			return null;
		}
		// A configured handler that accepts the request answers instead of the store; otherwise
		// the store's "current" instances are read.
		if(dataHandler != null) {
			if(dataHandler.canHandleRequest(mpd)) {
				return dataHandler.getInstances(mpd);
			}
		}
		try {
			return (comtorel.getInstances(mpd.getStatsDataTableName(), mpd.getId(), "current"));
		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Exception in getting the instances of MultiplePolledData")+mpd.getKey()+""+e.getMessage(),e);
		}
        return null;
    }

	private DataRequestHandler getDataHandler() {
        // Same lookup as the decoder, under the "dataHandler" key; null means getInstances always
        // reads from the store.
        String className = (String)NmsUtil.loadInterfacesList().get("dataHandler");
        DataRequestHandler dataHandler = null;
        if(className != null){
            try{
                dataHandler = (DataRequestHandler)Class.forName(className).newInstance();
            } catch(Exception e){
                NmsLogMgr.POLLERR.fail("Error in getting DataRequestHandlerclass "+e.getMessage(),e);
            }
            return dataHandler;
        }
        else{
            return null;
        }
    }
}
