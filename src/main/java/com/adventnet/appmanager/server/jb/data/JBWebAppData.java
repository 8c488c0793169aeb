package com.adventnet.appmanager.server.jb.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

/**
*  An implementation of property container to hold JBWebApp data.
*/

public class JBWebAppData extends AMApplnData implements Cloneable,Serializable
{
	private String contextPath;
	private String webApp;
	/**
	 * -1 marks a counter never supplied; getProperties() still emits it, as "-1".
	 */
	private int servlets_count = -1;
	private int webAppId = -1;
	private int sessionCounter = -1;
	private int activeSessions = -1;
	private int maxActive = -1;
	private int expiredSessions = -1;
	private int rejectedSessions = -1;
	private int duplicates = -1;
	private int sessionAverageAliveTime = -1; 

	/**
	 * Key is the web app id and collection time joined by a tab, e.g. "12\t1700000000000";
	 * getKeyName() returns the same string.
	 */
	public String getKey()
	{
		return webAppId+"\t"+getCollectionTime();
	}

	public String getKeyName()
	{
		return webAppId+"\t"+getCollectionTime();
	}

	public int getID()
	{
		return webAppId;
	}

	/**
	*  All the data available in the props are retrieved 
	*  from the Properties and put as the attributes of this
	*  object. Rest of the data are passed on to the
	*  base properties.
	*  @param props The Properties containing the key-value 
	*                   pairs
	*/

	public void setProperties( Properties props)
	{
        	String temp = null;

		// remove() takes each known key out of the caller's Properties, so the base class never
		// stores a second copy; the caller's object is changed.
		if((temp = (String)props.remove("contextPath")) != null)	//No I18N
			contextPath = temp;
		if((temp = (String)props.remove("webApp")) != null)	//No I18N
			webApp = temp;
		if((temp = (String)props.remove("servlets_count")) != null)	//No I18N
			servlets_count = Integer.parseInt(temp);
		if((temp = (String)props.remove("webAppId")) != null)	//No I18N
			webAppId = Integer.parseInt(temp);
		if((temp = (String)props.remove("sessionCounter")) != null)	//No I18N
			sessionCounter = Integer.parseInt(temp);
		if((temp = (String)props.remove("activeSessions")) != null)	//No I18N
			activeSessions = Integer.parseInt(temp);
		if((temp = (String)props.remove("maxActive")) != null)	//No I18N
			maxActive = Integer.parseInt(temp);
		if((temp = (String)props.remove("expiredSessions")) != null)	//No I18N
			expiredSessions = Integer.parseInt(temp);
		if((temp = (String)props.remove("rejectedSessions")) != null)	//No I18N
			rejectedSessions = Integer.parseInt(temp);
		if((temp = (String)props.remove("duplicates")) != null)	//No I18N
			duplicates = Integer.parseInt(temp);
		if((temp = (String)props.remove("sessionAverageAliveTime")) != null)	//No I18N
			sessionAverageAliveTime = Integer.parseInt(temp);
		// Runs last, so only the keys not consumed above reach the base class.
		super.setProperties(props);
	}

	/**
	*  This will build the properties and will return all
	*  the attributes of this object, along with the data
	*  stored in the base properties.
	*  @return Properties the properties containing the key-
	*                        value pairs
	*/

	public Properties getProperties()
	{
		Properties props = super.getProperties();
        	
		// String fields are written only when set, while int fields are always written, -1
		// included.
		if(contextPath != null)
			props.setProperty("contextPath",contextPath);	//No I18N
		if(webApp != null)
			props.setProperty("webApp",webApp);	//No I18N
		props.setProperty("servlets_count",String.valueOf(servlets_count));	//No I18N
		props.setProperty("webAppId",String.valueOf(webAppId));	//No I18N
		props.setProperty("sessionCounter",String.valueOf(sessionCounter));	//No I18N
		props.setProperty("activeSessions",String.valueOf(activeSessions));	//No I18N
		props.setProperty("maxActive",String.valueOf(maxActive));	//No I18N
		props.setProperty("expiredSessions",String.valueOf(expiredSessions));	//No I18N
		props.setProperty("rejectedSessions",String.valueOf(rejectedSessions));	//No I18N
		props.setProperty("duplicates",String.valueOf(duplicates));	//No I18N
		props.setProperty("sessionAverageAliveTime",String.valueOf(sessionAverageAliveTime));	//No I18N

		return props;
	}

	public String toString()
	{
		return getProperties().toString();
	}
	@Override
	public void setPreparedStatement(PreparedStatement pstmt) {
	}
	@Override
	public Map getAttributeValueMap() {
		return null;
	}
	@Override
	public int getAvailabilityId() {
		return 0;
	}
	
}
