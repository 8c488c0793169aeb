/*
 * Holds one sample of execute-thread counts, the pending request count, a name and a state,
 * exchanged through a Properties bag that uses the same key names in both directions.
 * setProperties removes its keys and passes the rest to AMApplnData, and getProperties adds them
 * to the superclass's bag. Counts start at -1, and the name and state start at null.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

public class WLSThreadData extends AMApplnData {
private int id=-1;
private String name=null;
private int executeThreadCurrentIdleCount=-1,pendingRequestCurrentCount=-1,executeThreads=-1;
private String state=null;
/**
 * Fixed at 297 and returned by getAvailabilityId; nothing in this class changes it.
 */
private int availabilityId = 297;
public WLSThreadData()
{
}

/**
 * Returns the id, a tab and the collection time; id 2 at 400 gives "2\t400", the same string as
 * getKeyName.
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

/**
 * Properties rejects null values, so Name and State are written only when set.
 */
public Properties getProperties()
{
	Properties props=super.getProperties();
	props.setProperty("ExecuteThreadCurrentIdleCount",String.valueOf(executeThreadCurrentIdleCount));
	props.setProperty("ExecuteThreads",String.valueOf(executeThreads));
	props.setProperty("PendingRequestCurrentCount",String.valueOf(pendingRequestCurrentCount));
	if(name != null)
		props.setProperty("Name",name);
	props.setProperty("id",String.valueOf(id));
	if(state != null)
		props.setProperty("State",state);
	return props;
}

public void setProperties(Properties props)
{
	String temp=null;
	// All three counts and the id are ints. A value that is not a decimal int throws
	// NumberFormatException before super.setProperties runs, and later keys stay in props.
	if((temp=(String)props.remove("ExecuteThreadCurrentIdleCount"))!=null)
	{
		executeThreadCurrentIdleCount=Integer.parseInt(temp);
	}	
	if((temp=(String)props.remove("ExecuteThreads"))!=null)
	{
		executeThreads=Integer.parseInt(temp);
	}
	
	if((temp=(String)props.remove("PendingRequestCurrentCount"))!=null)
	{
		pendingRequestCurrentCount=Integer.parseInt(temp);
	}
	if((temp=(String)props.remove("Name"))!=null)
	{
		name=temp;
	}
	if((temp=(String)props.remove("id"))!=null)
	{
		id=Integer.parseInt(temp);
	}	
	if((temp=(String)props.remove("State"))!=null)
	{
		state=temp;
	}		
	// Called after every key is read, so the superclass gets only the leftovers.
	super.setProperties(props);
}	

public void setPreparedStatement(PreparedStatement stmt){
}

public Map getAttributeValueMap(){
		return null;
}

public int getAvailabilityId(){
	return availabilityId;
}
}
