/*
 * Runs JMX management operations against the MBeanServerConnection held in server. For each call,
 * the current thread's context class loader is swapped for the loader a subclass returns from
 * getClassLoader. Every method follows the same sequence: save the thread's loader, install the
 * subclass loader, delegate the call, then restore the saved loader in a finally block, so it is
 * put back on normal return and on any exception. Subclasses must assign server before any call,
 * and the register, instantiate and deserialize methods cast it to MBeanServer, so they need a
 * local server. An IOException from the connection is handled per method: rethrown unchecked,
 * turned into null or false, or only printed.
 */
package com.adventnet.adaptors.clients;

import java.io.ObjectInputStream;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 *
 * This class provides methods to access MBeanServerConnection methods
 * and run them in the context of the class loader returned by
 * getClassLoader().
 * This class is just a passthrough that takes care of setting the class
 * loader.
 *
 */

public abstract class AbstractJMXConnector extends AbstractClient 
{

   /**
    * Delegate for every operation. It starts null, so a subclass must assign it before first use;
    * otherwise each method fails with NullPointerException inside its try block, after the loader
    * swap, and the finally block still restores the caller's loader.
    */
   protected MBeanServerConnection server = null;

   /**
    * Supplies the loader that every method installs as the thread's context loader for one
    * delegated call. It is called afresh on each operation, so a subclass can change it between
    * calls. Thread.setContextClassLoader accepts null, in which case the delegate runs with no
    * context loader.
    */
   protected abstract ClassLoader getClassLoader();

   public void unregisterMBean(ObjectName ob) throws 
	javax.management.InstanceNotFoundException, javax.management.MBeanRegistrationException 
   {
	// Saved before switching so the finally block can put back exactly the caller's loader. For
	// example, a thread running with loader A, calling here while getClassLoader returns B, runs
	// unregisterMBean under B and leaves with A again.
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	// The switch happens before try, so if getClassLoader throws, nothing has changed yet and
	// there is nothing to restore.
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		server.unregisterMBean(ob);	
	}catch (java.io.IOException ioe) {
		// An IOException from the connection is printed and rethrown unchecked, since the MBean may
		// still be registered.
		ioe.printStackTrace();
		throw new RuntimeException(ioe);
	}finally{
		// Runs on normal return, on the rethrown RuntimeException and on any declared JMX
		// exception, so no path leaves the subclass loader installed on the caller's thread.
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public void setAttribute(ObjectName name, Attribute attribute) throws 
	javax.management.InstanceNotFoundException,
	javax.management.AttributeNotFoundException,
	javax.management.InvalidAttributeValueException,
	javax.management.MBeanException,
	javax.management.ReflectionException

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		server.setAttribute(name, attribute);
	}catch (java.io.IOException ioe) {
		// As with unregisterMBean, a connection failure is printed and rethrown unchecked, since
		// the attribute has not been set.
		ioe.printStackTrace();
		throw new RuntimeException(ioe);
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws 
	javax.management.InstanceNotFoundException,
	javax.management.ReflectionException
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// On a connection failure the caller gets null rather than an AttributeList, so null says
		// nothing about which attributes were set, unlike an empty list returned by the server.
		return server.setAttributes(name, attributes);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public void removeNotificationListener(ObjectName name, NotificationListener listener) throws 
	javax.management.InstanceNotFoundException,
	javax.management.ListenerNotFoundException

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// A connection failure is only printed: the method returns normally and the caller cannot
		// tell whether the listener was removed.
		server.removeNotificationListener(name, listener);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public void removeNotificationListener(ObjectName name, ObjectName listener) throws 
	javax.management.InstanceNotFoundException,
	javax.management.ListenerNotFoundException

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// As in the other overload, an IOException is printed and swallowed, so a normal return
		// does not prove the listener was removed.
		server.removeNotificationListener(name, listener);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public ObjectInstance registerMBean(String className, ObjectName name) throws 
	javax.management.InstanceAlreadyExistsException,
	javax.management.MBeanRegistrationException,
	javax.management.NotCompliantMBeanException

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// The cast needs server to be a local MBeanServer; a remote connection fails here with
		// ClassCastException, and because the cast is inside try the loader is still restored. No
		// IOException catch is needed since MBeanServer methods do not declare it.
		return ((MBeanServer)server).registerMBean(className, name);
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public ObjectInstance registerMBean(Object object, ObjectName objectName) throws 
	javax.management.InstanceAlreadyExistsException,
	javax.management.MBeanRegistrationException,
	javax.management.NotCompliantMBeanException

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Same cast precondition as the String overload; the object is registered under objectName
		// in the local server.
		return ((MBeanServer)server).registerMBean(object, objectName);
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public java.util.Set queryMBeans(ObjectName name, QueryExp query){
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Returns null on connection failure, which callers must tell apart from an empty set
		// meaning no MBean matched the name pattern and query.
		return server.queryMBeans(name, query);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }
   
   public java.util.Set queryNames(ObjectName name, QueryExp query){
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// As with queryMBeans, null signals a connection failure, while an empty set means nothing
		// matched.
		return server.queryNames(name, query);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public boolean isRegistered(ObjectName name){
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// A connection failure yields false, the same answer as for an unregistered name, so
		// callers cannot distinguish the two from the result alone.
		return server.isRegistered(name);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return false;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }
   
   public boolean isInstanceOf(ObjectName name, String className) throws 
	javax.management.InstanceNotFoundException

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Returns false on connection failure, indistinguishable from a genuine negative; an
		// unknown name still surfaces as InstanceNotFoundException from the delegate.
		return server.isInstanceOf(name, className);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return false;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public Object invoke(ObjectName name, String actionName, Object[] params, String[] signature) throws 
	javax.management.InstanceNotFoundException,
	javax.management.MBeanException,
	javax.management.ReflectionException

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// params and signature are passed through unchanged; signature lists the parameter type
		// names the server uses to select the operation.
		return server.invoke(name, actionName, params, signature);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		// A connection failure is rethrown unchecked so it is not mistaken for a null result.
		throw new RuntimeException(ioe);
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public Object instantiate(String className, Object[] params, String[] signature) throws 
	javax.management.ReflectionException,
	javax.management.MBeanException
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// All four instantiate overloads cast to MBeanServer and so work only against a local
		// server. The object is created but not registered.
		return ((MBeanServer)server).instantiate(className, params, signature);
	}	finally {
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public Object instantiate(String className, ObjectName loaderName) throws 
	javax.management.ReflectionException,
	javax.management.MBeanException,
	javax.management.InstanceNotFoundException
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Loads className through the class loader registered as the MBean loaderName; the
		// delegate raises InstanceNotFoundException when no such MBean exists.
		return ((MBeanServer)server).instantiate(className, loaderName);
	}	finally {
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public Object instantiate(String className, ObjectName loaderName, Object[] params, String[] signature) throws 
	javax.management.ReflectionException,
	javax.management.MBeanException,
	javax.management.InstanceNotFoundException

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Combines the loaderName lookup with a constructor chosen by signature and called with
		// params.
		return ((MBeanServer)server).instantiate(className, loaderName, params, signature);
	}	finally {
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public Object instantiate(String className) throws 
	javax.management.ReflectionException,
	javax.management.MBeanException

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Loads className through the server's class loader repository and calls its no-argument
		// constructor.
		return ((MBeanServer)server).instantiate(className);
	}	finally {
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   
   public ObjectInstance getObjectInstance(ObjectName name) throws  javax.management.InstanceNotFoundException {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Null on connection failure; an unregistered name instead raises
		// InstanceNotFoundException, so a null return points to the connection.
		return server.getObjectInstance(name);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public MBeanInfo getMBeanInfo(ObjectName name) throws  
	javax.management.InstanceNotFoundException, 
	javax.management.IntrospectionException,
	javax.management.ReflectionException
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Same convention as getObjectInstance: null on IOException, while JMX failures propagate
		// as declared.
		return server.getMBeanInfo(name);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public Integer getMBeanCount() {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Returns Integer, not int, so the IOException case can return null; callers that unbox it
		// without a check get a NullPointerException.
		return server.getMBeanCount();
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public String getDefaultDomain() {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Null here means the connection failed, since the string is returned from the delegate
		// unchanged otherwise.
		return server.getDefaultDomain();
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }
   
   public AttributeList getAttributes(ObjectName name, String[] attributes) throws  
	javax.management.InstanceNotFoundException,
	javax.management.ReflectionException
	
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Attributes that cannot be read are absent from the returned list, so its size can be
		// smaller than attributes.length. A null return means the connection failed.
		return server.getAttributes(name, attributes);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public Object getAttribute(ObjectName name, String attribute) throws  
	javax.management.MBeanException,
	javax.management.AttributeNotFoundException,
	javax.management.InstanceNotFoundException,
	javax.management.ReflectionException

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// A null return is ambiguous: it is produced for a connection failure and may also be the
		// attribute's actual value.
		return server.getAttribute(name, attribute);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public ObjectInputStream deserialize(ObjectName objectName, byte[] data) throws 
	javax.management.InstanceNotFoundException, 
	javax.management.OperationsException 

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// The deserialize overloads also require a local MBeanServer. This one returns a stream
		// that reads data using the class loader of the MBean named objectName.
		return ((MBeanServer)server).deserialize(objectName, data);
	}	finally {
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public ObjectInputStream deserialize(String className, byte[] data) throws 
	javax.management.OperationsException,
	javax.management.ReflectionException 
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Resolves className through the server's class loader repository and reads data with that
		// class's loader.
		return ((MBeanServer)server).deserialize(className, data);
	}	finally {
		Thread.currentThread().setContextClassLoader(current);
	}

   }

   public ObjectInputStream deserialize(String className, ObjectName objectName, byte[] data) throws 
	javax.management.InstanceNotFoundException, 
	javax.management.OperationsException ,
	javax.management.ReflectionException 

   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Loads className with the loader registered as objectName, then reads data with that
		// class's loader.
		return ((MBeanServer)server).deserialize(className, objectName, data);
	}	finally {
		Thread.currentThread().setContextClassLoader(current);
	}
   }
   
   public ObjectInstance createMBean(String className, ObjectName name) throws 
	javax.management.ReflectionException, 
	javax.management.InstanceAlreadyExistsException, 
	javax.management.MBeanRegistrationException,
	javax.management.MBeanException,
	javax.management.NotCompliantMBeanException
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Unlike registerMBean, this goes through the MBeanServerConnection interface, so it works
		// for both local and remote servers. A connection failure is rethrown unchecked.
		return server.createMBean(className, name);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		throw new RuntimeException(ioe);
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature) throws 
	javax.management.ReflectionException, 
	javax.management.InstanceAlreadyExistsException, 
	javax.management.MBeanRegistrationException,
	javax.management.MBeanException,
	javax.management.NotCompliantMBeanException
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Unlike the two-argument overload, a connection failure here returns null instead of
		// throwing, so callers must check the result.
		return server.createMBean(className, name, params, signature);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName) throws 
	javax.management.ReflectionException, 
	javax.management.InstanceAlreadyExistsException, 
	javax.management.MBeanRegistrationException,
	javax.management.MBeanException,
	javax.management.NotCompliantMBeanException,
	javax.management.InstanceNotFoundException
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Creates the MBean using classes from the loader registered as loaderName, and returns
		// null on connection failure.
		return server.createMBean(className, name, loaderName);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature) throws 
	javax.management.ReflectionException, 
	javax.management.InstanceAlreadyExistsException, 
	javax.management.MBeanRegistrationException,
	javax.management.MBeanException,
	javax.management.NotCompliantMBeanException,
	javax.management.InstanceNotFoundException
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Combines loaderName with a constructor selected by signature; a connection failure again
		// returns null.
		return server.createMBean(className, name, loaderName, params, signature);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		return null;
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws 
	javax.management.InstanceNotFoundException 
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// A failed connection is printed and rethrown unchecked, since the listener may not be
		// registered.
		server.addNotificationListener(name, listener, filter, handback);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		throw new RuntimeException(ioe);
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }

   public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) throws 
	javax.management.InstanceNotFoundException 
   {
	ClassLoader current =   Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader(this.getClassLoader());
	try {
		// Unlike the NotificationListener overload, which rethrows, this one only prints an
		// IOException. Here the listener is itself an MBean identified by name.
		server.addNotificationListener(name, listener, filter, handback);
	}catch (java.io.IOException ioe) {
		ioe.printStackTrace();
	}finally{
		Thread.currentThread().setContextClassLoader(current);
	}
   }
}
