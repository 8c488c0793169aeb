package com.adventnet.adaptors.clients.weblogic;

import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Management interface of JMXUtility; only getAttributes is exposed to clients.
 */
public interface JMXUtilityMBean
{

	/**
     * Get the values of several attributes of a Managed Bean.
     *
     * @param oname The ObjectName of the Managed Bean for which the
     *             attribute is to be retrieved.
     * @param attributeNames A list of the attributes to be retrieved.
     *
     * @return  The list of attributes retrieved. This will be 
     * an empty list in case none of the attributes could be fetched.
     */
    public AttributeList getAttributes(ObjectName oname, String[] attributeNames);

}
