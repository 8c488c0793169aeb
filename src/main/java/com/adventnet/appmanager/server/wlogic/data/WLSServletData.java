/*
 * Holds one sample of a servlet's name, URL, invocation count and total, high, low and average
 * execution times, read from and written to a Properties bag. setProperties removes its own keys
 * before passing the rest to AMApplnData, and getProperties adds them on top of the superclass's
 * bag. Numeric fields start at -1, and the name and URL start at null.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

public class WLSServletData extends AMApplnData {
private String servlet_name=null;
/**
 * invocation_total_count is an int, unlike the long timings, so InvocationTotalCount must fit the
 * int range.
 */
private int id=-1,invocation_total_count=-1;
private long exec_time_total=-1,exec_time_high=-1,exec_time_low=-1,exec_time_avg=-1;
private String servlet_url=null;
public WLSServletData()
{
}

/**
 * The key is the id, a tab and the collection time; id 3 at 900 gives "3\t900".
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
	Properties props=super.getProperties();
	// Properties rejects null values, so a null name or URL is skipped and its key is missing from
	// the bag instead of empty.
	if(servlet_name != null)
	{
		props.setProperty("ServletName",servlet_name);
	}
	if(servlet_url != null)
	{
		props.setProperty("URL",servlet_url);
	}
	props.setProperty("ExecutionTimeTotal",String.valueOf(exec_time_total));
	props.setProperty("ExecutionTimeHigh",String.valueOf(exec_time_high));
	props.setProperty("ExecutionTimeLow",String.valueOf(exec_time_low));
	props.setProperty("ExecutionTimeAverage",String.valueOf(exec_time_avg));
	props.setProperty("InvocationTotalCount",String.valueOf(invocation_total_count));
	props.setProperty("id",String.valueOf(id));

	return props;
}

public void setProperties(Properties props)
{
	String temp=null;
	// An absent key leaves its field as it was. A non-numeric timing, count or id throws
	// NumberFormatException before super.setProperties runs.
	if((temp=(String)props.remove("ServletName"))!=null)
	{
		servlet_name=temp;
	}
	if((temp=(String)props.remove("URL"))!=null)
	{
		servlet_url=temp;
	}
	
	if((temp=(String)props.remove("ExecutionTimeTotal"))!=null)
	{
		exec_time_total=Long.parseLong(temp);
	}	
	if((temp=(String)props.remove("ExecutionTimeHigh"))!=null)
	{
		exec_time_high=Long.parseLong(temp);
	}

	if((temp=(String)props.remove("ExecutionTimeLow"))!=null)
	{
		exec_time_low=Long.parseLong(temp);
	}

	if((temp=(String)props.remove("ExecutionTimeAverage"))!=null)
	{
		exec_time_avg=Long.parseLong(temp);
	}
	if((temp=(String)props.remove("InvocationTotalCount"))!=null)
	{
		invocation_total_count=Integer.parseInt(temp);
	}
	if((temp=(String)props.remove("id"))!=null)
	{
		id=Integer.parseInt(temp);
	}	
	// Only the keys not removed above reach the superclass.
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
