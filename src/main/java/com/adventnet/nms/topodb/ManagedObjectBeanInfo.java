/*
 * Describes the ManagedObject bean to the java.beans Introspector. The class is resolved once,
 * when this class initializes. The getters then build descriptors for the name getter and setter
 * and for seventeen named properties, and each descriptor's short description holds its index in
 * the returned array. A failed lookup prints a stack trace and yields null, which leaves the
 * Introspector to fall back on plain reflection.
 */
package com.adventnet.nms.topodb;

import java.beans.BeanDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public  class ManagedObjectBeanInfo extends SimpleBeanInfo {

    // lazily resolved ManagedObject class
    static Class managedObjectClass;

    /**
     * Resolved during class initialization; if ManagedObject cannot be loaded, classForName throws
     * NoClassDefFoundError and this class fails to initialize.
     */
    private static final Class beanClass = (managedObjectClass == null) ? (managedObjectClass = classForName("com.adventnet.nms.topodb.ManagedObject")) : managedObjectClass;

    public BeanDescriptor getBeanDescriptor() {
	    return new BeanDescriptor(beanClass);
    }

    public MethodDescriptor[] getMethodDescriptors() {
	    try{
            // A null parameter-type array selects the no-argument getName method.
            Method getNameMethod = beanClass.getMethod("getName", null);
            MethodDescriptor getNameDescriptor = new MethodDescriptor(getNameMethod);
            // Short descriptions carry each descriptor's position in the returned array: 0 for
            // getName, 1 for setName.
            getNameDescriptor.setShortDescription("0");
            // Equivalent to String.class, so setName is matched only with a single String
            // parameter.
            Class[] cs = {new String().getClass()};
            Method setNameMethod = beanClass.getMethod("setName", cs);
            MethodDescriptor setNameDescriptor = new MethodDescriptor(setNameMethod);
            setNameDescriptor.setShortDescription("1");
            return new  MethodDescriptor[] {getNameDescriptor, setNameDescriptor};
        }catch(Exception e){
        	// Reflection failures such as NoSuchMethodException land here; after the stack trace
        	// the method falls through to return null.
        	e.printStackTrace();
	    }
	    // Null tells the Introspector there is no explicit method info, so it derives the methods
	    // by reflection.
	    return null;	
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
	    try{
            // Each PropertyDescriptor constructor needs a read accessor (isX or getX) and a setX
            // method on ManagedObject; otherwise it throws IntrospectionException, which loses the
            // whole array, not just that property.
            PropertyDescriptor nameDescriptor = new PropertyDescriptor("name", beanClass);
            // Display name marks name as the key property; the short descriptions then number the
            // properties 0 to 16 in array order.
            nameDescriptor.setDisplayName("PRIMARY KEY");
            nameDescriptor.setShortDescription("0");
            PropertyDescriptor typeDescriptor = new PropertyDescriptor("type", beanClass);
            typeDescriptor.setShortDescription("1");
            PropertyDescriptor managedDescriptor = new PropertyDescriptor("managed", beanClass);
            managedDescriptor.setShortDescription("2");
            PropertyDescriptor statusDescriptor = new PropertyDescriptor("status", beanClass);
            statusDescriptor.setShortDescription("3");
	        PropertyDescriptor failureThresholdDescriptor = new PropertyDescriptor("failureThreshold", beanClass);
            failureThresholdDescriptor.setShortDescription("4");
	        PropertyDescriptor failureCountDescriptor = new PropertyDescriptor("failureCount", beanClass);
            failureCountDescriptor.setShortDescription("5");
	        PropertyDescriptor pollIntervalDescriptor = new PropertyDescriptor("pollInterval", beanClass);
            pollIntervalDescriptor.setShortDescription("6");
	        PropertyDescriptor statusChangeTimeDescriptor = new PropertyDescriptor("statusChangeTime", beanClass);
            statusChangeTimeDescriptor.setShortDescription("7");
	        PropertyDescriptor statusUpdateTimeDescriptor = new PropertyDescriptor("statusUpdateTime", beanClass);
            statusUpdateTimeDescriptor.setShortDescription("8");
	        PropertyDescriptor testerDescriptor = new PropertyDescriptor("tester", beanClass);
            testerDescriptor.setShortDescription("9");
	        PropertyDescriptor uClassDescriptor = new PropertyDescriptor("uClass", beanClass);
            uClassDescriptor.setShortDescription("10");
	        PropertyDescriptor classnameDescriptor = new PropertyDescriptor("classname", beanClass);
            classnameDescriptor.setShortDescription("11");
	        PropertyDescriptor webNMSDescriptor = new PropertyDescriptor("webNMS", beanClass);
            webNMSDescriptor.setShortDescription("12");
	        PropertyDescriptor ownerNameDescriptor = new PropertyDescriptor("ownerName", beanClass);
            ownerNameDescriptor.setShortDescription("13");
	        PropertyDescriptor statusPollEnabledDescriptor = new PropertyDescriptor("statusPollEnabled", beanClass);
            statusPollEnabledDescriptor.setShortDescription("14");
	        // The property name already begins with is, so the accessors looked up are built on
	        // IsContainer, for example setIsContainer.
	        PropertyDescriptor isContainerDescriptor = new PropertyDescriptor("isContainer", beanClass);
            isContainerDescriptor.setShortDescription("15");
	        PropertyDescriptor isGroupDescriptor = new PropertyDescriptor("isGroup", beanClass);
            isGroupDescriptor.setShortDescription("16");
            
            // The array order must match the short-description indices, so reordering here means
            // renumbering above.
            return  new PropertyDescriptor[] {nameDescriptor, typeDescriptor, managedDescriptor, statusDescriptor, 
            failureThresholdDescriptor, failureCountDescriptor, pollIntervalDescriptor, statusChangeTimeDescriptor, 
            statusUpdateTimeDescriptor, testerDescriptor, uClassDescriptor, classnameDescriptor, webNMSDescriptor, ownerNameDescriptor, 
            statusPollEnabledDescriptor, isContainerDescriptor, isGroupDescriptor};
        }catch(Exception e){
            e.printStackTrace();
	    }
        return null;	
    }
	
    /**
     * Converts the checked ClassNotFoundException into an Error so that it can escape the static
     * field initializer, which cannot throw checked exceptions.
     */
    static Class classForName(String className) {
	    try{                        
            return Class.forName(className);
	    }
	    catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
	    }
    }
}
