package com.adventnet.adaptors.clients;

import java.io.IOException;
import java.io.ObjectInputStream;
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
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;

/**
 * An MBean server that hands every call on to a remote connection (JSR-160). A failure of the
 * connection itself is a ConnectionLostException; what only a local server can do (register an
 * object, instantiate, deserialize, class loaders) is not supported.
 */
public class ProxyMBeanServerConnection implements MBeanServer {

    /**
     * Null after dispose; any call after that fails with NullPointerException instead of
     * ConnectionLostException.
     */
    private MBeanServerConnection connection;

    public ProxyMBeanServerConnection(MBeanServerConnection connection) {
        // Rejected here so the failure shows at construction rather than at the first call.
        if (connection == null) {
            throw new IllegalArgumentException("MBeanServerConnection is null");
        }
        this.connection = connection;
    }

    public MBeanServerConnection getConnection() {
        return connection;
    }

    /**
     * Drops the reference only; nothing is closed.
     */
    public void dispose() {
        connection = null;
    }

    /**
     * Unchecked because the MBeanServer signatures declare no IOException. Only the exception's
     * text is kept, not its cause or stack trace.
     */
    private static RuntimeException lost(IOException e) {
        return new ConnectionLostException(e.toString());
    }

    /**
     * A plain RuntimeException, so a catch of ClientRuntimeException does not catch it.
     */
    private static RuntimeException notSupported() {
        return new RuntimeException("Not supported");
    }

    /**
     * Exceptions the agent raises pass through unchanged; only an IOException from the connection
     * itself becomes ConnectionLostException. The same holds for every call below.
     */
    public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException, InstanceAlreadyExistsException,
            MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
        try {
            return connection.createMBean(className, name);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName) throws ReflectionException,
            InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
        try {
            return connection.createMBean(className, name, loaderName);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature) throws ReflectionException,
            InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
        try {
            return connection.createMBean(className, name, params, signature);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException,
            InstanceNotFoundException {
        try {
            return connection.createMBean(className, name, loaderName, params, signature);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    /**
     * MBeanServerConnection has no registerMBean: an object of this JVM cannot be registered on
     * the remote server.
     */
    public ObjectInstance registerMBean(Object object, ObjectName name) throws InstanceAlreadyExistsException, MBeanRegistrationException,
            NotCompliantMBeanException {
        throw notSupported();
    }

    public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {
        try {
            connection.unregisterMBean(name);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException {
        try {
            return connection.getObjectInstance(name);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    /**
     * A null name and null query together return every MBean of the agent.
     */
    public Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query) {
        try {
            return connection.queryMBeans(name, query);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public Set<ObjectName> queryNames(ObjectName name, QueryExp query) {
        try {
            return connection.queryNames(name, query);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    /**
     * A lost connection throws rather than returning false, so false means the agent answered that
     * the name is not registered.
     */
    public boolean isRegistered(ObjectName name) {
        try {
            return connection.isRegistered(name);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    /**
     * Counts the agent's MBeans, not this JVM's.
     */
    public Integer getMBeanCount() {
        try {
            return connection.getMBeanCount();
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public Object getAttribute(ObjectName name, String attribute) throws MBeanException, AttributeNotFoundException, InstanceNotFoundException,
            ReflectionException {
        try {
            return connection.getAttribute(name, attribute);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException, ReflectionException {
        try {
            return connection.getAttributes(name, attributes);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException, AttributeNotFoundException,
            InvalidAttributeValueException, MBeanException, ReflectionException {
        try {
            connection.setAttribute(name, attribute);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException, ReflectionException {
        try {
            return connection.setAttributes(name, attributes);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature) throws InstanceNotFoundException,
            MBeanException, ReflectionException {
        try {
            return connection.invoke(name, operationName, params, signature);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public String getDefaultDomain() {
        try {
            return connection.getDefaultDomain();
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public String[] getDomains() {
        try {
            return connection.getDomains();
        } catch (IOException e) {
            throw lost(e);
        }
    }

    /**
     * The listener object stays in this JVM; the connection forwards the agent's notifications to
     * it.
     */
    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback)
            throws InstanceNotFoundException {
        try {
            connection.addNotificationListener(name, listener, filter, handback);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    /**
     * Here the listener is an MBean on the agent, so the agent delivers the notifications to it.
     */
    public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback)
            throws InstanceNotFoundException {
        try {
            connection.addNotificationListener(name, listener, filter, handback);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    /**
     * Removes every registration of that listener MBean, whatever its filter and handback.
     */
    public void removeNotificationListener(ObjectName name, ObjectName listener) throws InstanceNotFoundException, ListenerNotFoundException {
        try {
            connection.removeNotificationListener(name, listener);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    /**
     * Removes only the registration with this exact filter and handback.
     */
    public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback)
            throws InstanceNotFoundException, ListenerNotFoundException {
        try {
            connection.removeNotificationListener(name, listener, filter, handback);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    /**
     * Removes every registration of this listener object, whatever filter and handback it was
     * added with.
     */
    public void removeNotificationListener(ObjectName name, NotificationListener listener) throws InstanceNotFoundException,
            ListenerNotFoundException {
        try {
            connection.removeNotificationListener(name, listener);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    /**
     * Removes only the registration matching this filter and handback.
     */
    public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback)
            throws InstanceNotFoundException, ListenerNotFoundException {
        try {
            connection.removeNotificationListener(name, listener, filter, handback);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        try {
            return connection.getMBeanInfo(name);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException {
        try {
            return connection.isInstanceOf(name, className);
        } catch (IOException e) {
            throw lost(e);
        }
    }

    /**
     * MBeanServerConnection has no instantiate, so none of the four forms can be passed on.
     */
    public Object instantiate(String className) throws ReflectionException, MBeanException {
        throw notSupported();
    }

    public Object instantiate(String className, ObjectName loaderName) throws ReflectionException, MBeanException, InstanceNotFoundException {
        throw notSupported();
    }

    public Object instantiate(String className, Object[] params, String[] signature) throws ReflectionException, MBeanException {
        throw notSupported();
    }

    public Object instantiate(String className, ObjectName loaderName, Object[] params, String[] signature) throws ReflectionException,
            MBeanException, InstanceNotFoundException {
        throw notSupported();
    }

    /**
     * Deprecated in MBeanServer and absent from MBeanServerConnection; present only because the
     * interface requires it.
     */
    @Deprecated
    public ObjectInputStream deserialize(ObjectName name, byte[] data) throws InstanceNotFoundException, OperationsException {
        throw notSupported();
    }

    @Deprecated
    public ObjectInputStream deserialize(String className, byte[] data) throws OperationsException, ReflectionException {
        throw notSupported();
    }

    @Deprecated
    public ObjectInputStream deserialize(String className, ObjectName loaderName, byte[] data) throws InstanceNotFoundException,
            OperationsException, ReflectionException {
        throw notSupported();
    }

    /**
     * Class loaders live in the remote JVM and cannot be returned through the connection.
     */
    public ClassLoader getClassLoaderFor(ObjectName mbeanName) throws InstanceNotFoundException {
        throw notSupported();
    }

    public ClassLoader getClassLoader(ObjectName loaderName) throws InstanceNotFoundException {
        throw notSupported();
    }

    public ClassLoaderRepository getClassLoaderRepository() {
        throw notSupported();
    }
}
