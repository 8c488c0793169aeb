/*
 * Describes Node to JavaBeans introspection. It supplies a bean descriptor for the class, method
 * descriptors for getName and setName, and property descriptors for name and isRouter. Each
 * descriptor gets a short description of "0" or "1", which matches its index in the returned
 * array.
 */
package com.adventnet.nms.topodb;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * The bean information source for Node
 */

public class NodeBeanInfo extends SimpleBeanInfo
{
    private static final Class beanClass = Node.class;

    public BeanDescriptor getBeanDescriptor()
    {
	return new BeanDescriptor (beanClass);
    }	

    public MethodDescriptor[] getMethodDescriptors ()
    {
	try{
	    // A null parameter array means the no-argument getName. If either lookup fails, the trace
	    // is printed and the method returns null.
	    Method m = beanClass.getMethod ("getName", null);
	    MethodDescriptor md = new MethodDescriptor (m);
	    md.setShortDescription ("0");
	    Class []c = {new String().getClass()};
	    Method m1 = beanClass.getMethod ("setName", c);
	    MethodDescriptor md1 = new MethodDescriptor (m1);
	    md1.setShortDescription ("1");
	    return new MethodDescriptor [] {md, md1};
	}
	catch (Exception e){
	    e.printStackTrace ();
	}
	return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
	try{
	    PropertyDescriptor pd0 = new PropertyDescriptor("name", beanClass);
            pd0.setDisplayName("PRIMARY KEY");
	    pd0.setShortDescription ("0");
	    // The library looks for accessors named isIsRouter or getIsRouter and setIsRouter on Node.
	    // If they are absent, this throws and null is returned.
	    PropertyDescriptor pd = new PropertyDescriptor("isRouter", beanClass);
	    pd.setShortDescription ("1");
	    return new PropertyDescriptor[] {pd0, pd};
	}
	catch(IntrospectionException e) {
	    e.printStackTrace();
	    return null;
	}
    }
}
