/*
 * Describes SnmpInterface to java.beans introspection: the bean class is loaded once by name into
 * a static field, and each descriptor method builds new descriptors from it on every call. Only
 * the name accessors are published as methods, while the property list covers name plus seven
 * interface fields, each tagged with a numeric short description.
 */
package com.adventnet.nms.topodb;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * Bean information for SnmpInterface.
 */
public class SnmpInterfaceBeanInfo extends SimpleBeanInfo 
{
	static Class cachedBeanClass;

	/**
	 * cachedBeanClass has no initial value and is declared first, so it is still null here and the
	 * class is always looked up by name; a failed lookup aborts loading of this BeanInfo.
	 */
	private static final Class beanClass =
				(cachedBeanClass == null)?
				(cachedBeanClass = classForName("com.adventnet.nms.topodb.SnmpInterface")):
				(cachedBeanClass);

	public BeanDescriptor getBeanDescriptor()
	{
		return new BeanDescriptor(beanClass);
	}

	/**
	 * If either accessor lookup fails, the stack trace is printed and null is returned, which
	 * java.beans treats as having no explicit method information.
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
	 * Each name must resolve to a getter and setter pair on SnmpInterface, e.g. "ifIndex" to
	 * getIfIndex and setIfIndex; one missing pair makes the whole method return null rather than a
	 * partial list.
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
            PropertyDescriptor ifIndexDescriptor = new PropertyDescriptor("ifIndex",beanClass);
            ifIndexDescriptor.setShortDescription( "2" );     
            PropertyDescriptor physMediaDescriptor = new PropertyDescriptor("physMedia",beanClass);
            physMediaDescriptor.setShortDescription( "3" );
            PropertyDescriptor physAddrDescriptor = new PropertyDescriptor("physAddr",beanClass);
            physAddrDescriptor.setShortDescription( "4" );
            PropertyDescriptor ifSpeedDescriptor = new PropertyDescriptor("ifSpeed",beanClass);
            ifSpeedDescriptor.setShortDescription( "5" );
	    PropertyDescriptor ifDescrDescriptor = new PropertyDescriptor("ifDescr",beanClass);
	    ifDescrDescriptor.setShortDescription( "6" );
            PropertyDescriptor sysOIDDescriptor = new PropertyDescriptor("sysOID",beanClass);
            sysOIDDescriptor.setShortDescription( "7" );
            
		    // The short descriptions "0" to "7" equal each descriptor's position in this array.
		    PropertyDescriptor rv[] = {nameDescriptor,hostNetmaskDescriptor,ifIndexDescriptor,physMediaDescriptor,physAddrDescriptor,ifSpeedDescriptor,ifDescrDescriptor,sysOIDDescriptor};
		    return rv;
		} catch (IntrospectionException e) {
		    e.printStackTrace();
		    return null;
		}
	}
	
	/**
	 * Wrapping the checked ClassNotFoundException in an unchecked error lets the static field
	 * initializer call this.
	 */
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
