/*
 * Describes the Event class to JavaBeans introspection: a bean descriptor for Event, method
 * descriptors for getId and setId, and fourteen property descriptors. Each descriptor's short
 * description is a numeric string equal to its index in the array returned. If any reflective
 * lookup throws, the stack trace is printed and null is returned.
 */
package com.adventnet.nms.eventdb;

import java.beans.BeanDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class EventBeanInfo extends SimpleBeanInfo {

    private static final Class beanClass = Event.class;

    public BeanDescriptor getBeanDescriptor(){

        return new BeanDescriptor(beanClass);

    }

    public MethodDescriptor[] getMethodDescriptors(){
        try{
            // A null parameter-type array is treated as no parameters, so this finds the
            // no-argument getId.
            Method getMethod = beanClass.getMethod("getId", null);//No I18N
            MethodDescriptor getDescriptor = new MethodDescriptor(getMethod);
            getDescriptor.setShortDescription("0");
            // Integer.TYPE is the primitive int class, so only a setId(int) matches; a
            // setId(Integer) would throw NoSuchMethodException and the method would return null.
            Class paramTypeList[] = new Class[1];
            paramTypeList[0] = Integer.TYPE;
            Method setMethod = beanClass.getMethod("setId", paramTypeList);//No I18N
            MethodDescriptor setDescriptor = new MethodDescriptor(setMethod);
            setDescriptor.setShortDescription("1");
            MethodDescriptor methodDescriptor[] = {getDescriptor, setDescriptor};//No I18N
            return methodDescriptor;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Reached only after an exception; a null here tells the Introspector to fall back to
        // plain reflection for methods.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors(){
        try{
            // This constructor needs Event to have both a getter (or "is" method) and a setter for
            // the property; if any of the fourteen lacks one, the IntrospectionException drops the
            // whole array.
            PropertyDescriptor id = new PropertyDescriptor("id", beanClass);//No I18N
            // Only id gets a display name, which marks it as the primary key.
            id.setDisplayName("PRIMARY KEY");
            id.setShortDescription("0");
            PropertyDescriptor text = new PropertyDescriptor("text", beanClass);//No I18N
            text.setShortDescription("1");
            PropertyDescriptor category = new PropertyDescriptor("category", beanClass);//No I18N
            category.setShortDescription("2");
            PropertyDescriptor domain = new PropertyDescriptor("domain", beanClass);//No I18N
            domain.setShortDescription("3");
            PropertyDescriptor network = new PropertyDescriptor("network", beanClass);//No I18N
            network.setShortDescription("4");
            PropertyDescriptor node = new PropertyDescriptor("node", beanClass);//No I18N
            node.setShortDescription("5");
            PropertyDescriptor entity = new PropertyDescriptor("entity", beanClass);//No I18N
            entity.setShortDescription("6");
            PropertyDescriptor severity = new PropertyDescriptor("severity", beanClass);//No I18N
            severity.setShortDescription("7");
            PropertyDescriptor time = new PropertyDescriptor("time", beanClass);//No I18N
            time.setShortDescription("8");
            PropertyDescriptor source = new PropertyDescriptor("source", beanClass);//No I18N
            source.setShortDescription("9");
            PropertyDescriptor helpURL = new PropertyDescriptor("helpURL", beanClass);//No I18N
            helpURL.setShortDescription("10");
            PropertyDescriptor webNMS = new PropertyDescriptor("webNMS", beanClass);//No I18N
            webNMS.setShortDescription("11");
            PropertyDescriptor groupName = new PropertyDescriptor("groupName", beanClass);//No I18N
            groupName.setShortDescription("12");
            PropertyDescriptor ownerName = new PropertyDescriptor("ownerName", beanClass);//No I18N
            ownerName.setShortDescription("13");
            // Keep this order in step with the short descriptions above, so that element i carries
            // "i" (id is "0", ownerName is "13").
            PropertyDescriptor propertyDescriptors[] = {id, text,
                                                        category,domain, network, node,
                                                        entity, severity, time, source,
                                                        helpURL, webNMS, groupName, ownerName};//No I18N
            return propertyDescriptors;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
