package com.adventnet.appmanager.fault;

/**
 * Holds one resource attribute's state for root-cause analysis; getEntity combines the resource
 * and attribute ids into its key.
 */
public class RCAUserObject
{
	
	private long resourceID;
	private long attributeID;
	private int attributeType;
	/**
	 * Severity codes with a label are 1, 4 and 5; any other value has none.
	 */
	private int severity = 0;
	private boolean statusChanged;
    /**
     * -1 until a previous severity is set.
     */
    private int previousSeverity = -1;
	
    private int level;
	private String resourceDisplayName = "";
	
	private String eventMessage;
	/**
	 * Starts at -5 until it is set.
	 */
	private int rcaVal=-5;	
    private String attributeName ="";
    private String resourceType ="";
    
    private String modTime = null;
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	public int getRcaVal() {
		return rcaVal;
	}
	public void setRcaVal(int rcaVal) {
		this.rcaVal = rcaVal;
	}

	/**
	 * Severities 1 and 5 read as down/up when attributeType is 1, and as critical/clear otherwise;
	 * 4 reads as warning. Other values return an empty string.
	 */
	public String getSeverityString()
	{
		String severityString = "";
		if (getSeverity() == 1)//severity 1
		{
			if (getAttributeType() == 1)
			{
				severityString = com.adventnet.appmanager.fault.FaultUtil.getString("am.fault.rca.status.down");
			}
			else
			{
				severityString = com.adventnet.appmanager.fault.FaultUtil.getString("am.fault.rca.status.critical");
			}
		} 
		else if(getSeverity() == 4)
		{
			severityString = com.adventnet.appmanager.fault.FaultUtil.getString("am.fault.rca.status.warning");
		}
		else if (getSeverity() == 5)//severity 5
		{

			if (getAttributeType() == 1)
			{
				severityString = com.adventnet.appmanager.fault.FaultUtil.getString("am.fault.rca.status.up");
			}
			else
			{
				severityString = com.adventnet.appmanager.fault.FaultUtil.getString("am.fault.rca.status.clear");
			}

		}
		return severityString;
	}
	
	
	
	
	/**
	 * @return Returns the eventMessage.
	 */
	public String getEventMessage() {
		return eventMessage;
	}
	/**
	 * @param eventMessage The eventMessage to set.
	 */
	public void setEventMessage(String eventMessage) {
		this.eventMessage = eventMessage;
	}
	/**
	 * @return Returns the resourceDisplayName.
	 */
	public String getResourceDisplayName() {
		return resourceDisplayName;
	}
	/**
	 * @param resourceDisplayName The resourceDisplayName to set.
	 */
	public void setResourceDisplayName(String resourceDisplayName) {
		this.resourceDisplayName = resourceDisplayName;
	}

	/**
	 * Method to set <b>level</b>
	 * @param level - level
	 */
	public void setLevel(int level){
		this.level = level;
	}

    /**
     * Method to get <b>level</b>
     * @return int <b>level</b>
     */
    public int getLevel(){
	return level;
    }
	
	/**
	 * @return Returns the previousSeverity.
	 */
    public int getPreviousSeverity() {
		return previousSeverity;
	}
    
	/**
	 * @param previousSeverity The previousSeverity to set.
	 */
	public void setPreviousSeverity(int previousSeverity) {
		this.previousSeverity = previousSeverity;
	}
	/**
	 * @return Returns the statusChanged.
	 */
	public boolean isStatusChanged() {
		return statusChanged;
	}
	/**
	 * @param statusChanged The statusChanged to set.
	 */
	public void setStatusChanged(boolean statusChanged) {
		this.statusChanged = statusChanged;
	}
	/**
	 * @return Returns the severity.
	 */
	public int getSeverity() {
		return severity;
	}
	/**
	 * @param severity The severity to set.
	 */
	public void setSeverity(int severity) {
		this.severity = severity;
	}
	/**
	 * @return Returns the attributeType.
	 */
	public int getAttributeType() {
		return attributeType;
	}
	/**
	 * @param attributeType The attributeType to set.
	 */
	public void setAttributeType(int attributeType) {
		this.attributeType = attributeType;
	}
	/**
	 * @return Returns the attributeID.
	 */
	public long getAttributeID() {
		return attributeID;
	}
	/**
	 * @param attributeID The attributeID to set.
	 */
	public void setAttributeID(long attributeID) {
		this.attributeID = attributeID;
	}
    
    
    public void setModTime(String modTime){
    	this.modTime = modTime;
    }
    
	/**
	 * @return Returns the resourceID.
	 */
	public long getResourceID() {
		return resourceID;
	}
	/**
	 * @param resourceID The resourceID to set.
	 */
	public void setResourceID(long resourceID) {
		this.resourceID = resourceID;
	}
    
    /**
     * Returns the attribute name
     * @return String <b>attributeName</b>
     */
    public String getAttributeName() {
        return attributeName;
    }
    
    /**
     * Sets the attribute name
     */
    public void setAttributeName(String attributeNameArg) {
        this.attributeName = attributeNameArg;
    }	
	
    /**
     * Method to get <b>e</b>ntity
     * @return String <b>entity</b>
     */
    public String getEntity(){
		// For example, resourceID 10001 and attributeID 700 give "10001_700".
		return String.valueOf(this.resourceID) + "_" + String.valueOf(this.attributeID);
    }
    
	public String toString()
	{
		StringBuilder string = new StringBuilder();
		string.append("<"+resourceDisplayName+">");
		string.append("(");
		// These default to empty strings and can be set to null, in which case "null" is printed
		// here.
		string.append(resourceType).append("_").append(attributeName);
		string.append(")");
		string.append("[");
		// modTime has no getter and is only shown here; it prints "null" until setModTime is
		// called.
		string.append("Level:").append(level).append(",").append("Severity:").append(severity).append(",").append("ModTime:").append(modTime).append(",").append("Entity:").append(getEntity());
		string.append("]");
		return string.toString();
	}
}
