package com.adventnet.appmanager.cam;

/**
 * Id, name, type and display type of a CAM attribute.
 */
public class AttributeInfo
{
	private String name;
	private int type; 
	private int thresholdHandlingType;
	private int id;
	private int dispType;

	public AttributeInfo(int id,String name, int type,int dispType,int thresholdHandlingType)
	{
		this.id=id;
		this.name=name;
		this.type=type;
		this.dispType=dispType;
		this.thresholdHandlingType=thresholdHandlingType;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String s)
	{
		this.name=s;
	}
	
	/**
	 * Get the type of this Attribute
	 * @see  #setType
	 * @see  #getThresholdHandlingType
	 * @return the type of this Attribute
	 */
	public int getType()
	{
		return this.type;
	}

	public void setType(int i)
	{
		this.type=i;
	}

	public void setDispType(int dispType)
	{
		this.dispType=dispType;
	}

	public int getDispType()
	{
		return this.dispType;
	}

	/** 
	 * Get the Threshold Handling Type, which is set to the type of this Attribute
	 * @see  #getType
	 * @see  #setThresholdHandlingType
	 * @return the Threshold Handing Type
	 */
	public int getThresholdHandlingType()
	{
		// The getter overwrites the field with type, so a value from the constructor or
		// setThresholdHandlingType is never returned.
		thresholdHandlingType=type;
		return this.thresholdHandlingType;
	}
	/**
	 * Set the Threshold Handling Type
	 * @see  #getThresholdHandlingType
	 */
	public void setThresholdHandlingType(int t)
	{
		this.thresholdHandlingType=t;
	}
	
	public int getId()
	{
		return this.id;
	}

	public void setId(int i)
	{
		this.id=i;
	}
}
