package com.adventnet.nms.alertdb.corba;

/**
 *	Generated from IDL interface "Alert_CI"
 */

public interface Alert_CI
	extends org.omg.CORBA.Object,org.omg.CORBA.portable.IDLEntity
{
	/**
	 * Operation dateString
	 */
	public String dateString();

	/**
	 * Operation getCategory
	 */
	public String getCategory();

	/**
	 * Operation getCreateTime
	 */
	public long getCreateTime();

	/**
	 * Operation getEntity
	 */
	public String getEntity();

	/**
	 * Operation getGroupName
	 */
	public String getGroupName();

	/**
	 * Operation getId
	 */
	public int getId();

	/**
	 * Operation getKey
	 */
	public String getKey();

	/**
	 * Operation getKeyName
	 */
	public String getKeyName();

	/**
	 * Operation getMapname
	 */
	public String getMapname();

	/**
	 * Operation getMessage
	 */
	public String getMessage();

	/**
	 * Operation getModTime
	 */
	public long getModTime();

	/**
	 * Operation getNotes
	 */
	public String getNotes();

	/**
	 * Operation getPreviousSeverity
	 */
	public int getPreviousSeverity();

	/**
	 * Operation getProperties_CT
	 */
	public com.adventnet.nms.common.corba.Property_CT[] getProperties_CT();

	/**
	 * Operation getSeverity
	 */
	public int getSeverity();

	/**
	 * Operation getSource
	 */
	public String getSource();

	/**
	 * Operation getStage
	 */
	public int getStage();

	/**
	 * Operation getUserProperties_CT
	 */
	public com.adventnet.nms.common.corba.Property_CT[] getUserProperties_CT();

	/**
	 * Operation getWebNMS
	 */
	public String getWebNMS();

	/**
	 * Operation getWho
	 */
	public String getWho();

	/**
	 * Operation removeUserProperty
	 */
	public String removeUserProperty(String propertyName);

	/**
	 * Operation setCategory
	 */
	public void setCategory(String category);

	/**
	 * Operation setCreateTime
	 */
	public void setCreateTime(long createTime);

	/**
	 * Operation setEntity
	 */
	public void setEntity(String entity);

	/**
	 * Operation setGroupName
	 */
	public void setGroupName(String group);

	/**
	 * Operation setId
	 */
	public void setId(int id);

	/**
	 * Operation setMapname
	 */
	public void setMapname(String mapName);

	/**
	 * Operation setMessage
	 */
	public void setMessage(String message);

	/**
	 * Operation setModTime
	 */
	public void setModTime(long modTime);

	/**
	 * Operation setNotes
	 */
	public void setNotes(String notes);

	/**
	 * Operation setPreviousSeverity
	 */
	public void setPreviousSeverity(int previousSeverity);

	/**
	 * Operation setProperties_CT
	 */
	public void setProperties_CT(com.adventnet.nms.common.corba.Property_CT[] prop);

	/**
	 * Operation setSeverity
	 */
	public void setSeverity(int severity);

	/**
	 * Operation setSource
	 */
	public void setSource(String source);

	/**
	 * Operation setStage
	 */
	public void setStage(int stage);

	/**
	 * Operation setUserProperty
	 */
	public void setUserProperty(String property,String value);

	/**
	 * Operation setValues
	 */
	public void setValues();

	/**
	 * Operation setWebNMS
	 */
	public void setWebNMS(String url);

	/**
	 * Operation setWho
	 */
	public void setWho(String who);

	/**
	 * Operation severityStr
	 */
	public String severityStr();

	/**
	 * Operation toLogString
	 */
	public String toLogString();

}
