/*
 * Holds one sample of a web application's session counts, servlet count and state, exchanged
 * through a Properties bag. setProperties removes its keys and then passes the remaining ones to
 * AMApplnData, and getProperties layers them over the superclass's bag using the same names.
 * Counts start at -1 and the state starts at null.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

public class WLSWebAppData extends AMApplnData {
public WLSWebAppData()
{
}
/**
 * webAppId is the record id. It is read from and written to the WebAppId key, not "id", and it is
 * used in the key.
 */
private int open_session_current_count=-1,open_session_high_count=-1,open_session_total_count=-1,servlets_count=-1,webAppId=-1;
private String state=null;
/**
 * Fixed at 296 and returned by getAvailabilityId.
 */
private int availabilityId = 296;

/**
 * For example, webAppId 4 at 800 gives "4\t800".
 */
public String getKey()
{
	return webAppId+"\t"+this.getCollectionTime();
}

public String getKeyName()
{
	return webAppId+"\t"+getCollectionTime();
}	

public int getID()
{
	return webAppId;
}

public void setProperties(Properties props)
{
	String temp=null;
	// Every count is parsed as an int. A non-numeric value throws NumberFormatException before
	// later keys are removed or the superclass is called.
	if((temp=(String)props.remove("OpenSessionsCurrentCount"))!=null)
	{
		open_session_current_count=Integer.parseInt(temp);
	}	
	if((temp=(String)props.remove("OpenSessionsHighCount"))!=null)
	{
		open_session_high_count=Integer.parseInt(temp);
	}

	if((temp=(String)props.remove("SessionsOpenedTotalCount"))!=null)
	{
		open_session_total_count=Integer.parseInt(temp);
	}

	// Servlets carries a count, not names, so it is parsed like the session counts.
	if((temp=(String)props.remove("Servlets"))!=null)
	{
		servlets_count=Integer.parseInt(temp);
	}
	if((temp=(String)props.remove("WebAppId"))!=null)
	{
		webAppId=Integer.parseInt(temp);
	}
	if((temp=(String)props.remove("State"))!=null)
	{
		state=temp;
	}	
	super.setProperties(props);
}	

/**
 * State defaults to null, and setProperty rejects a null value, so State is written only when set.
 */
public Properties getProperties()
{
	Properties props=super.getProperties();
	props.setProperty("OpenSessionsCurrentCount",String.valueOf(open_session_current_count));
	props.setProperty("OpenSessionsHighCount",String.valueOf(open_session_high_count));
	props.setProperty("SessionsOpenedTotalCount",String.valueOf(open_session_total_count));
	props.setProperty("Servlets",String.valueOf(servlets_count));
	props.setProperty("WebAppId",String.valueOf(webAppId));
	if(state != null)
		props.setProperty("State",state);
	return props;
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
