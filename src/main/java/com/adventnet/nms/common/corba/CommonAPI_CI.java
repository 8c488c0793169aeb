package com.adventnet.nms.common.corba;

/**
 * Remote interface whose three operations carry properties as "objectName.propertyName" strings or
 * Property_CT pairs.
 */
public interface CommonAPI_CI extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {

	/**
	 * Returns an array of strings, containing the properties supported by the NMS server Properties are listed with a
	 * specific format: objectName.propertyName
	 *
	 */
	String[] getCompleteList_CT();

	/**
	 * This operation takes as input a list of properties and returns the names of the objects having these properties
	 *
	 */
	String[] getObjectNamesWithProps_CT(Property_CT[] props);

	/**
	 * This operation takes an object name as input and returns the properties supported by that object
	 *
	 */
	Property_CT[] getPropertiesOfObject_CT(String objectName);
} // interface CommonAPI_CI
