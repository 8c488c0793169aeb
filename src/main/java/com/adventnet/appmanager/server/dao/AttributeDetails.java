/*
 * Holds a resource id with one attribute name and its value. hasEqualMapping compares two such
 * objects field by field, and toString prints the name and value.
 */
package com.adventnet.appmanager.server.dao;

import java.io.Serializable;

public class AttributeDetails implements Cloneable, Serializable
{
	/**
	 * Plain int, so it is 0 when the no-argument constructor is used.
	 */
	private int ResourceId;
	private String AttributeName;
	private String Value;


	public AttributeDetails(){}
	public AttributeDetails(int ResourceId)
	{
		this.ResourceId=ResourceId;
	}

	public int getResourceId() { return ResourceId ; }
	public void setResourceId(int ResourceId)
	{
		this.ResourceId = ResourceId ; 
	}


	public String getAttributeName(){ return AttributeName;	}
	public void setAttributeName(String AttributeNameIn)
	{
		this.AttributeName=AttributeNameIn; 
	}

	public String getValue(){ return Value; }
	public void setValue(String ValueIn)
	{
		this.Value=ValueIn;
	}

	/**
	 * The first parameter, despite its name, sets ResourceId.
	 */
	public void setAll(int ResourceNameIn,String AttributeNameIn, String ValueIn)
	{
		this.ResourceId = ResourceNameIn;
		this.AttributeName=AttributeNameIn;
		this.Value=ValueIn;

	}


	/**
	 * All three fields must match. A null name or value equals only null, and ids compare as ints,
	 * so the -1 branch gives the same result as the plain comparison. For example, (7, "heap",
	 * null) matches (7, "heap", null) but not (7, "heap", ""). A null argument throws
	 * NullPointerException.
	 */
	public boolean hasEqualMapping(AttributeDetails valueObject) 
	{

		if (this.ResourceId == -1) 
		{
			if (valueObject.getResourceId() != -1) {
				return false;
			}
		}else if (this.ResourceId != valueObject.getResourceId()) {
			return false;
		}
		if (this.AttributeName== null)
		{
			if (valueObject.getAttributeName() != null) {
				return false;
			}
		} else if (!this.AttributeName.equals(valueObject.getAttributeName())) {
			return false;
		}
		if (this.Value== null)
		{
			if (valueObject.getValue()!= null) {
				return false;
			}
		} else if (!this.Value.equals(valueObject.getValue())) {
			return false;
		}
		return true;
	}


	/**
	 * ResourceId is not printed; only the name and value appear under the header.
	 */
	@Override
	public String toString() {

		StringBuffer out = new StringBuffer();
		out.append("\nclass AttributeDetails, representing table AM_JBOSS_DETAILS\n");
		out.append("Persistent attributes: \n"); 
		out.append("AttributeName = " + this.AttributeName + "\n"); 
		out.append("Value = " + this.Value + "\n"); 
		out.append("Non persistent attributes: \n"); 


		return out.toString();
	}
}
