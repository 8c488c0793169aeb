/*
 * Holds one sample of a memory pool's committed, initial, max, current and peak sizes, converting
 * byte counts to whole megabytes as they arrive. setProperties fills the fields from a Properties
 * bag, and getProperties writes them back. setPreparedStatement binds them into the
 * eight-placeholder insert, and getAttributeValueMap keys them by numeric attribute ids.
 * getProperties writes sizes that are already in MB, so passing that bag through setProperties
 * again would divide them a second time.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class WLSMemPoolData extends AMApplnData {
	private int id=-1;
	private String type="";
	private long commited=-1;
	private long init=-1;
	private long max=-1;
	private long usage=-1;
	private long peakUsage=-1;
	/**
	 * Eight placeholders, bound in order by setPreparedStatement: id, type, the five sizes, then
	 * the collection time.
	 */
	private String insertStatement="INSERT INTO AM_WLS_MemPoolData VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Attribute ids that getAttributeValueMap uses as map keys, one for availability and one for
	 * each size field.
	 */
	private final String memPoolAvailability="295";
	private final String commitedAttribute="289";
	private final String initAttribute="290";
	private final String maxAttribute="291";
	private final String usageAttribute="292";
	private final String peakUsageAttribute="293";
	public WLSMemPoolData() {
		
	}//constructor
	
	public String getKey()
	{
		return id+"\t"+getCollectionTime();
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
		props.setProperty("id",String.valueOf(id));
		props.setProperty("Type",type);
		props.setProperty("Commited",String.valueOf(commited));
		props.setProperty("Init",String.valueOf(init));
		props.setProperty("Max",String.valueOf(max));
		props.setProperty("Usage",String.valueOf(usage));
		props.setProperty("PeakUsage",String.valueOf(peakUsage));
		return props;
	}
	
	public void setProperties(Properties props)
	{
		String temp=null;
		if((temp=(String)props.remove("id"))!=null)
		{
			id=Integer.parseInt(temp);
		}
		if((temp=String.valueOf(props.remove("Type")))!=null) {
			type=temp;
		}
		// sizes arrive in bytes and are stored in MB
		if ((temp=String.valueOf(props.remove("Commited")))!=null) {
			try
			{
				// Integer division truncates; 3,145,727 bytes gives 3071 and then 2 MB. A missing
				// key reaches parseLong as the text "null", so it falls to the catch and sets -1,
				// as any non-numeric value does.
				commited = Long.parseLong(temp);
				commited = commited/1024/1024;
			} catch (Exception e) {
				commited=-1;
			}
			
		}
		
		if ((temp=String.valueOf(props.remove("Init")))!=null) {
			try
			{
				init = Long.parseLong(temp);
				init = init/1024/1024;
			} catch (Exception e) {
				init=-1;
			}
		}
		
		if ((temp=String.valueOf(props.remove("Max")))!=null) {
			try
			{
				max = Long.parseLong(temp);
				max = max/1024/1024;
			} catch (Exception e) {
				max=-1;
			}
		}
		if ((temp=String.valueOf(props.remove("Usage")))!=null) {
			try
			{
				usage = Long.parseLong(temp);
				usage = usage/1024/1024;
			} catch (Exception e) {
				usage=-1;
			}
		}
		if ((temp=String.valueOf(props.remove("PeakUsage")))!=null) {
			try
			{
				peakUsage = Long.parseLong(temp);
				peakUsage = peakUsage/1024/1024;
			} catch (Exception e) {
				peakUsage=-1;
			}
		}
		// Runs after all six pool keys are removed, so only the remaining keys reach the
		// superclass.
		super.setProperties(props);
	}	

	public void setPreparedStatement(PreparedStatement stmt){
		try{
			// A null statement is skipped. If a setter throws, the stack trace is printed and the
			// parameters after it are left unbound.
			if(stmt != null){
				stmt.setInt(1,id);
				stmt.setString(2,type);
				stmt.setLong(3,commited);
				stmt.setLong(4,init);
				stmt.setLong(5,max);
				stmt.setLong(6,usage);
				stmt.setLong(7,peakUsage);
				// The collection time fills the eighth and last placeholder of the insert.
				stmt.setLong(8,getCollectionTime());
				
			}
		}catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public Map getAttributeValueMap(){
			HashMap attributeValueMap=new HashMap();
			// Always reports the pool as available, whatever the sizes. Sizes still at -1 pass
			// through as "-1".
			attributeValueMap.put(memPoolAvailability,"1");
			attributeValueMap.put(commitedAttribute,String.valueOf(commited));
			attributeValueMap.put(initAttribute,String.valueOf(init));
			attributeValueMap.put(maxAttribute,String.valueOf(max));
			attributeValueMap.put(usageAttribute,String.valueOf(usage));
			attributeValueMap.put(peakUsageAttribute,String.valueOf(peakUsage));
			return attributeValueMap;
	}
	
	public String getInsertStatement(){
		return insertStatement;
	}
	
	public int getAvailabilityId(){
		return 0;
	}
	
}
