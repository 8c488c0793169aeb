package com.adventnet.nms.common.corba;

/**
 * A property of an object in the NMS server, with its name and value. The getPropertiesOfObject_CT and
 * getObjectNamesWithProps_CT operations use this data structure.
 *
 */
public final class Property_CT implements org.omg.CORBA.portable.IDLEntity {

	/**
	 * Name of the property
	 *
	 */
	public String name = null;

	/**
	 * Value for the property
	 *
	 */
	public String value = null;

	/**
	 * Both fields stay null until they are set; writing such an instance passes null to
	 * write_wstring.
	 */
	public Property_CT() {}

	/**
	 * Stores the name and value as given, with no checks, so either argument may be null.
	 */
	public Property_CT(String _name, String _value) {
		name = _name;
		value = _value;
	}
} // class Property_CT
