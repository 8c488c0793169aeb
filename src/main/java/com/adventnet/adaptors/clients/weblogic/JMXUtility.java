package com.adventnet.adaptors.clients.weblogic;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Standard MBean exposing a bulk attribute read; it learns its server only through registration.
 */
public class JMXUtility implements JMXUtilityMBean, MBeanRegistration
{

    private MBeanServer server = null;

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception
    {
        // Kept so getAttributes can reach the server; before registration it is null and every
        // lookup fails.
        this.server = server;

        return name;
    }

    public void postRegister(Boolean registrationDone)
    {

    }

    public void preDeregister() throws Exception
    {

    }

    public void postDeregister()
    {

    }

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
    public AttributeList getAttributes(ObjectName oname, String[] attributeNames)
    {
        // Sized for the best case; names whose read fails are left out, so the result can be
        // shorter.
        AttributeList list 	= new AttributeList(attributeNames.length);
        Attribute att 		= null;
    
        for (int i = 0; i < attributeNames.length; i++)
        {
        	// Each name is read on its own, so one failing attribute does not stop the rest.
        	try
        	{
        		Object val = server.getAttribute(oname, attributeNames[i]);
        		att = new Attribute(attributeNames[i], val);
        		list.add(att);
        	}
        	catch (Exception e)
        	{
        	
        	}
        }

        return list;
	}

}
