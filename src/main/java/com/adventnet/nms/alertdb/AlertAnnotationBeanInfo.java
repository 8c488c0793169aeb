/*
 * Supplies JavaBeans introspection metadata for AlertAnnotation: a bean descriptor, two method
 * descriptors for getEntity and setEntity, and six property descriptors. Each descriptor's short
 * description is the string form of its index in the returned array. The bean class is loaded by
 * name once, during static initialization. If reflection fails in either descriptor method, the
 * stack trace is printed and null is returned.
 */
package com.adventnet.nms.alertdb;

import java.beans.BeanDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class AlertAnnotationBeanInfo extends SimpleBeanInfo {

    static Class alertAnnotationClassCache;

    /**
     * The static cache starts null, so the first initialization loads the class through loadClass
     * and stores it there. A missing class makes this initializer throw NoClassDefFoundError.
     */
    private static final Class beanClass = (alertAnnotationClassCache == null ? (alertAnnotationClassCache = loadClass("com.adventnet.nms.alertdb.AlertAnnotation")) : alertAnnotationClassCache);

    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(beanClass);
    }

    public MethodDescriptor[] getMethodDescriptors() {
        try {
            // Java treats a null parameter-type array as no parameters, so this finds the
            // no-argument getEntity.
            Method method = beanClass.getMethod("getEntity", null);
            MethodDescriptor methodDescriptor = new MethodDescriptor(method);
            methodDescriptor.setShortDescription("0");
            Class[] paraClass = {new String().getClass()};
            method = beanClass.getMethod("setEntity", paraClass);
            MethodDescriptor methodDescriptor2 = new MethodDescriptor(method);
            methodDescriptor2.setShortDescription("1");
            return new MethodDescriptor[]{ methodDescriptor, methodDescriptor2 };
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Each PropertyDescriptor(name, class) needs get/set accessors for that name on
            // AlertAnnotation or its superclasses. If any accessor is missing, the exception is
            // caught and the whole method returns null.
            PropertyDescriptor pdId = new PropertyDescriptor("id", beanClass);
            pdId.setShortDescription("0");
            PropertyDescriptor pd = new PropertyDescriptor("entity", beanClass);
            pd.setDisplayName("PRIMARY KEY");
            pd.setShortDescription("1");
            PropertyDescriptor pdTimestamp = new PropertyDescriptor("modTime", beanClass);
            pdTimestamp.setShortDescription("2");
            PropertyDescriptor pdWho = new PropertyDescriptor("who", beanClass);
            pdWho.setShortDescription("3");
            PropertyDescriptor pdNotes = new PropertyDescriptor("notes", beanClass);
            pdNotes.setShortDescription("4");
            PropertyDescriptor pdOwnerName = new PropertyDescriptor("ownerName", beanClass);
            pdOwnerName.setShortDescription("5");
            return new PropertyDescriptor[]{ pdId, pd, pdTimestamp, pdWho, pdNotes, pdOwnerName };
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    static Class loadClass(String newClassName) {
        try {
            return Class.forName(newClassName);
        } catch (ClassNotFoundException exp) {
            // Turns the checked ClassNotFoundException into an Error so it can be thrown from the
            // static field initializer.
            throw new NoClassDefFoundError(exp.getMessage());
        }
    }
}
