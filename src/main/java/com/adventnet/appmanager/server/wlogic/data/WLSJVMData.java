/*
 * Holds one sample of JVM memory, class-loading, thread and transaction counters, plus version,
 * version name and server name, and moves them in and out of a Properties bag. setProperties
 * removes the keys it knows and hands the rest to AMApplnData. getProperties starts from the
 * superclass's bag and writes every field back under a fixed key name. Numeric fields start at -1,
 * so a key that was never supplied comes back as "-1", and the version starts at "-".
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

public class WLSJVMData extends AMApplnData{
	/**
	 * Record id; together with the collection time it forms the key. It stays -1 until an "id"
	 * property is applied.
	 */
	private int id=-1;

	/**
	 * Memory and class-loading counters, each -1 until set. Each is read with Long.parseLong and
	 * written back with String.valueOf, so a value makes the round trip through Properties
	 * unchanged.
	 */
	private long heapFreeCurrent=-1,heapSizeCurrent=-1,heapSizeMax=-1,heapSizeComm=-1,nonheapFreeCurrent=-1,nonheapSizeCurrent=-1,nonheapSizeMax=-1,nonheapSizeComm=-1,classLoaded=-1,classUnLoaded=-1,totalClassLoaded=-1,pendingFinalization=-1;

	private long threadCount=-1,daemonthreadCount=-1,peakthreadCount=-1,totalthreadCount=-1;

	/**
	 * Transaction counters. applicationrolledback travels under the key RolledbackCount and
	 * resourcerolledback under ResourceRollbacks, in both directions.
	 */
	private long activetransaction=-1,commitedtransaction=-1,applicationrolledback=-1,resourcerolledback=-1,abortedtransaction=-1,nestedtransaction=-1,inflighttransaction=-1,heuristicstransaction=-1,timedouttransaction=-1;
	
	private String version = "-", versionName = "", serverName = "";

	public WLSJVMData()
	{
	}

	/**
	 * Returns the id, a tab and the collection time; id 7 collected at 1500 gives "7\t1500".
	 * getKeyName builds the same string, so both keys for one sample are equal.
	 */
	public String getKey()
	{
		return id+"\t"+this.getCollectionTime();
	}

	public String getKeyName()
	{
		return id+"\t"+getCollectionTime();
	}	

	public int getID()
	{
		return id;
	}

	public Properties getProperties()
	{
		// Builds on the superclass's bag, so inherited entries are kept; setProperty replaces any
		// entry below that has the same name.
		Properties props=super.getProperties();

		props.setProperty("HeapFreeCurrent",String.valueOf(heapFreeCurrent));
		props.setProperty("HeapSizeCurrent",String.valueOf(heapSizeCurrent));

		props.setProperty("id",String.valueOf(id));

		props.setProperty("HeapSizeMax",String.valueOf(heapSizeMax));
		props.setProperty("HeapSizeCommited",String.valueOf(heapSizeComm));
		props.setProperty("NonHeapFreeCurrent",String.valueOf(nonheapFreeCurrent));
		props.setProperty("NonHeapSizeCurrent",String.valueOf(nonheapSizeCurrent));
		props.setProperty("NonHeapSizeMax",String.valueOf(nonheapSizeMax));
		props.setProperty("NonHeapSizeCommited",String.valueOf(nonheapSizeComm));
		props.setProperty("ObjectPendingFinalizationCount",String.valueOf(pendingFinalization));
		props.setProperty("LoadedClassCount",String.valueOf(classLoaded));
		props.setProperty("UnloadedClassCount",String.valueOf(classUnLoaded));
		props.setProperty("TotalLoadedClassCount",String.valueOf(totalClassLoaded));
		props.setProperty("ThreadCount",String.valueOf(threadCount));
		props.setProperty("DaemonThreadCount",String.valueOf(daemonthreadCount));
		props.setProperty("PeakThreadCount",String.valueOf(peakthreadCount));
		props.setProperty("TotalStartedThreadCount",String.valueOf(totalthreadCount));
		props.setProperty("ActiveCount",String.valueOf(activetransaction));
		props.setProperty("CommittedCount",String.valueOf(commitedtransaction));
		props.setProperty("RolledbackCount",String.valueOf(applicationrolledback));
		props.setProperty("AbortedTransactions",String.valueOf(abortedtransaction));		
		props.setProperty("NestedTransactions",String.valueOf(nestedtransaction));		
		props.setProperty("ResourceRollbacks",String.valueOf(resourcerolledback));		
		props.setProperty("InflightTransactions",String.valueOf(inflighttransaction));
		props.setProperty("Heuristics",String.valueOf(heuristicstransaction));
		props.setProperty("TimedOutTransactions",String.valueOf(timedouttransaction));
		props.setProperty("Version",String.valueOf(version));
		props.setProperty("VersionName",String.valueOf(versionName));
		props.setProperty("ServerName",String.valueOf(serverName));
		return props;
	}
	
	public void setProperties(Properties props)
	{
		// Each known key is removed as it is read, so the bag passed on at the end holds only keys
		// this class does not consume. A key that is absent leaves its field as it was.
		String temp=null;
		if((temp=(String)props.remove("HeapFreeCurrent"))!=null)
		{
			// A non-numeric value throws NumberFormatException out of this method. Fields already
			// read stay updated, later keys stay in props, and super.setProperties is not reached.
			heapFreeCurrent=Long.parseLong(temp);
		}	
		if((temp=(String)props.remove("HeapSizeCurrent"))!=null)
		{
			heapSizeCurrent=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("id"))!=null)
		{
			// id is parsed as an int, so a value outside int range throws even though the other
			// counters accept long values.
			id=Integer.parseInt(temp);
		}
		if((temp=(String)props.remove("HeapSizeMax"))!=null)
		{
			heapSizeMax=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("HeapSizeCommited"))!=null)
		{
			heapSizeComm=Long.parseLong(temp);
		}

		if((temp=(String)props.remove("NonHeapFreeCurrent"))!=null)
		{
			nonheapFreeCurrent=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("NonHeapSizeCurrent"))!=null)
		{
			nonheapSizeCurrent=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("NonHeapSizeMax"))!=null)
		{
			nonheapSizeMax=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("NonHeapSizeCommited"))!=null)
		{
			nonheapSizeComm=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("ObjectPendingFinalizationCount"))!=null)
		{
			pendingFinalization=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("LoadedClassCount"))!=null)
		{
			classLoaded=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("UnloadedClassCount"))!=null)
		{
			classUnLoaded=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("TotalLoadedClassCount"))!=null)
		{
			totalClassLoaded=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("ThreadCount"))!=null)
		{
			threadCount=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("DaemonThreadCount"))!=null)
		{
			daemonthreadCount=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("PeakThreadCount"))!=null)
		{
			peakthreadCount=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("TotalStartedThreadCount"))!=null)
		{
			totalthreadCount=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("ActiveCount"))!=null)
		{
			activetransaction=Long.parseLong(temp);
		}
		// getProperties writes "CommittedCount"; JBossDataCollector hands it in as "CommitedCount".
		if((temp=(String)props.remove("CommittedCount"))!=null || (temp=(String)props.remove("CommitedCount"))!=null)
		{
			// If both spellings are present, the short-circuit uses CommittedCount and never
			// removes CommitedCount. That key then stays in props and reaches the superclass.
			commitedtransaction=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("RolledbackCount"))!=null)
		{
			applicationrolledback=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("ResourceRollbacks"))!=null)
		{
			resourcerolledback=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("AbortedTransactions"))!=null)
		{
			abortedtransaction=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("NestedTransactions"))!=null)
		{
			nestedtransaction=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("InflightTransactions"))!=null)
		{
			inflighttransaction=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("Heuristics"))!=null)
		{
			heuristicstransaction=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("TimedOutTransactions"))!=null)
		{
			timedouttransaction=Long.parseLong(temp);
		}
		if((temp=(String)props.remove("Version"))!=null)
		{
			// These three strings are stored as given, with no parsing, so they cannot throw. An
			// absent key keeps the defaults "-", "" and "".
			version=temp;
		}
		if((temp=(String)props.remove("VersionName"))!=null)
		{
			versionName=temp;
		}
		if((temp=(String)props.remove("ServerName"))!=null)
		{
			serverName=temp;
		}
		// Called last so that the superclass sees only the keys this class left behind.
		super.setProperties(props);
	}	

	public void setPreparedStatement(PreparedStatement stmt){
	}

	public Map getAttributeValueMap(){
			return null;
	}

	public int getAvailabilityId(){
		return 0;
	}
	
}
