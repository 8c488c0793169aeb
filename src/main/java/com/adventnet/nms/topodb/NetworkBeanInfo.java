/*
 * Describes the Network bean to the java.beans Introspector in the same way as the ManagedObject
 * bean info. The class is resolved once at initialization, and the name getter and setter are
 * exposed as methods. Only name, discover and discoveryStatus are exposed as properties, and each
 * short description holds that descriptor's array index.
 */
package com.adventnet.nms.topodb;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public  class NetworkBeanInfo extends SimpleBeanInfo {

    // lazily resolved Network class
    static Class networkClass;

    private static final Class beanClass = (networkClass == null) ? (networkClass = classForName("com.adventnet.nms.topodb.Network")) : networkClass;

    public BeanDescriptor getBeanDescriptor() {
	return new BeanDescriptor(beanClass);
    }

    public MethodDescriptor[] getMethodDescriptors() {
	try{
	    // Null parameter types select the no-argument getName method.
	    Method getNameMethod = beanClass.getMethod("getName", null);
	    MethodDescriptor getNameDescriptor = new MethodDescriptor(getNameMethod);
	    getNameDescriptor.setShortDescription("0");
	    Class[] cs = {new String().getClass()};
	    Method setNameMethod = beanClass.getMethod("setName", cs);
	    MethodDescriptor setNameDescriptor = new MethodDescriptor(setNameMethod);
	    setNameDescriptor.setShortDescription("1");
	    return new  MethodDescriptor[] {
		getNameDescriptor,
		setNameDescriptor,
	    };
	}catch(Exception e){
	    e.printStackTrace();
	}
	return null;	
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
	try{
	    // Network must have read and write accessors for each property; an IntrospectionException
	    // for any of them yields null for the whole array.
	    PropertyDescriptor nameDescriptor = new PropertyDescriptor("name", beanClass);
	    nameDescriptor.setDisplayName("PRIMARY KEY");
	    nameDescriptor.setShortDescription("0");
	    PropertyDescriptor discoverDescriptor = new PropertyDescriptor("discover", beanClass);
	    discoverDescriptor.setShortDescription("1");
	    PropertyDescriptor discoveryStatusDescriptor = new PropertyDescriptor("discoveryStatus", beanClass);
	    discoveryStatusDescriptor.setShortDescription("2");

	    return  new PropertyDescriptor[] {
		nameDescriptor,
		discoverDescriptor,
		discoveryStatusDescriptor
	    };
	}
	catch(IntrospectionException e){
	    // Only IntrospectionException is caught here, so runtime failures from the lookups
	    // propagate to the caller.
	    e.printStackTrace();
	}
	return null;  
    }
	
    static Class classForName(String className) {
	try{                        
            return Class.forName(className);
	}
	catch(ClassNotFoundException e){
            // Turns the checked lookup failure into an Error that the static initializer above can
            // throw.
            throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
