/*
 * Describes SnmpNode to java.beans introspection in the same way as its interface counterpart: a
 * statically loaded class object feeds freshly built descriptors. The method list holds only the
 * name accessors, and the property list holds name plus the four SNMP node fields, numbered in
 * array order.
 */
package com.adventnet.nms.topodb;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * Bean information for SnmpNode.
 */
public class SnmpNodeBeanInfo extends SimpleBeanInfo 
{
	static Class cachedBeanClass;

	/**
	 * Evaluated once when this class initializes; a missing SnmpNode surfaces as
	 * NoClassDefFoundError from classForName.
	 */
	private static final Class beanClass =
				(cachedBeanClass == null)?
				(cachedBeanClass = classForName("com.adventnet.nms.topodb.SnmpNode")):
				(cachedBeanClass);

	public BeanDescriptor getBeanDescriptor()
	{
		return new BeanDescriptor(beanClass);
	}

	/**
	 * getMethod with a null argument array looks up the no-argument getName; setName is then
	 * matched by its single String parameter.
	 */
	public MethodDescriptor[] getMethodDescriptors()
	{
		MethodDescriptor methodDescriptors[];
		try 
		{
		    Method getn = beanClass.getMethod( "getName", null);
		    MethodDescriptor getNameDescriptor = new MethodDescriptor( getn );
		    getNameDescriptor.setShortDescription( "0" );
		    Class argTypes[] = { new String().getClass() };
		    Method setn = beanClass.getMethod("setName", argTypes );
		    MethodDescriptor setNameDescriptor = new MethodDescriptor( setn );
		    setNameDescriptor.setShortDescription( "1" );
		    methodDescriptors = new MethodDescriptor[] { getNameDescriptor, setNameDescriptor };
		    return  methodDescriptors;
		} catch (Exception e) {
		    e.printStackTrace();
		    return null;
		}
	}

	/**
	 * A property without both accessors on SnmpNode throws IntrospectionException, and the catch
	 * then returns null for the entire list.
	 */
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try 
		{
		    PropertyDescriptor nameDescriptor = new PropertyDescriptor("name",beanClass);
		    nameDescriptor.setDisplayName("PRIMARY KEY");
		    nameDescriptor.setShortDescription( "0" );
            PropertyDescriptor hostNetmaskDescriptor=new PropertyDescriptor("hostNetmask",beanClass);
            hostNetmaskDescriptor.setShortDescription( "1" );  
            PropertyDescriptor sysDescrDescriptor = new PropertyDescriptor("sysDescr",beanClass);
            sysDescrDescriptor.setShortDescription( "2" );     
            PropertyDescriptor sysNameDescriptor = new PropertyDescriptor("sysName",beanClass);
            sysNameDescriptor.setShortDescription( "3" );
            PropertyDescriptor sysOIDDescriptor = new PropertyDescriptor("sysOID",beanClass);
            sysOIDDescriptor.setShortDescription( "4" );
            
		    // Short descriptions "0" to "4" follow this order, so name stays first as "0".
		    PropertyDescriptor rv[] = {nameDescriptor,hostNetmaskDescriptor,sysDescrDescriptor,sysNameDescriptor,sysOIDDescriptor};
		    return rv;
		} catch (IntrospectionException e) {
		    e.printStackTrace();
		    return null;
		}
	}
	
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException exception)
		{
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
