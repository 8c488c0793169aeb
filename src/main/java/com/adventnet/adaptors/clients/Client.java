package com.adventnet.adaptors.clients;

import java.io.ObjectInputStream;
import java.net.ConnectException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * A client of a remote MBean server (an application server's JMX agent): it connects to the
 * agent's host and port, then offers the agent's MBean server operations.
 */
public interface Client {

    /**
     * Connects to the agent; adaptorInfo carries what the client type needs (libraries, JNDI
     * properties, credentials).
     */
    void connect(String host, int port, Object adaptorInfo) throws ConnectException;

    void disconnect();

    /**
     * AbstractClient's heart beat counts null, like FALSE, as the agent not alive.
     */
    Boolean isConnectedWithAdaptor();

    void addHeartBeatListener(HeartBeatListener listener);

    void removeHeartBeatListener(HeartBeatListener listener);

    void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback)
            throws InstanceNotFoundException;

    /**
     * Here the listener is itself an MBean on the agent, named by its ObjectName.
     */
    void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback)
            throws InstanceNotFoundException;

    /**
     * Removes every registration of the listener, whatever filter and handback it was added with.
     */
    void removeNotificationListener(ObjectName name, NotificationListener listener)
            throws InstanceNotFoundException, ListenerNotFoundException;

    void removeNotificationListener(ObjectName name, ObjectName listener)
            throws InstanceNotFoundException, ListenerNotFoundException;

    ObjectInstance createMBean(String className, ObjectName name)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException;

    /**
     * params and signature run in parallel: signature holds the class name of each parameter, in
     * order.
     */
    ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException;

    /**
     * loaderName names the class loader MBean on the agent that loads className.
     */
    ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
            NotCompliantMBeanException, InstanceNotFoundException;

    ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
            NotCompliantMBeanException, InstanceNotFoundException;

    /**
     * ProxyMBeanServerConnection rejects this, as a remote connection cannot register an object of
     * this JVM.
     */
    ObjectInstance registerMBean(Object object, ObjectName name)
            throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException;

    void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException;

    /**
     * Deprecated in the JMX MBeanServer; the proxy server throws for every form.
     */
    ObjectInputStream deserialize(ObjectName name, byte[] data) throws InstanceNotFoundException, OperationsException;

    ObjectInputStream deserialize(String className, byte[] data) throws OperationsException, ReflectionException;

    ObjectInputStream deserialize(String className, ObjectName loaderName, byte[] data)
            throws InstanceNotFoundException, OperationsException, ReflectionException;

    Object getAttribute(ObjectName name, String attribute)
            throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException;

    /**
     * Per JMX, attributes that cannot be read are left out of the list rather than thrown, so it
     * may be shorter than attributes.
     */
    AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException, ReflectionException;

    void setAttribute(ObjectName name, Attribute attribute)
            throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException;

    /**
     * Likewise returns only the attributes actually set.
     */
    AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException, ReflectionException;

    Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException;

    String getDefaultDomain();

    Integer getMBeanCount();

    MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException, ReflectionException;

    ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException;

    /**
     * Creates an object without registering it as an MBean.
     */
    Object instantiate(String className) throws ReflectionException, MBeanException;

    Object instantiate(String className, Object[] params, String[] signature) throws ReflectionException, MBeanException;

    Object instantiate(String className, ObjectName loaderName) throws ReflectionException, MBeanException, InstanceNotFoundException;

    Object instantiate(String className, ObjectName loaderName, Object[] params, String[] signature)
            throws ReflectionException, MBeanException, InstanceNotFoundException;

    boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException;

    boolean isRegistered(ObjectName name);

    /**
     * A null name or query matches every MBean.
     */
    Set queryMBeans(ObjectName name, QueryExp query);

    Set queryNames(ObjectName name, QueryExp query);
}
