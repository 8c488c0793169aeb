/*
 * Adapts an MBean server object, whose JMX classes may come from a different class loader, to this
 * side's javax.management.MBeanServer interface. The constructors store the server and a class
 * loader, then assignMethods resolves the server's methods once by reflection, building parameter
 * types from that loader, and keeps the Method objects in fields. Each forwarding method rebuilds
 * its JMX arguments for the server with JMXConverter, invokes the stored Method, and converts
 * results back where the code asks for it. A failure is either rethrown as this side's exception
 * class or logged and turned into null, false or a set. Listener registration and removal always
 * throw RuntimeException, while the deserialize forms and registerAsModelMBean return null without
 * contacting the server. getDomains, getClassLoaderFor, getClassLoader and
 * getClassLoaderRepository look up their server method on every call, and dispose clears the
 * server and Method references, so it must be the last call.
 */
package com.adventnet.adaptors.clients;

import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.ReflectionException;

/**
 * Works with any object that has public methods matching the MBeanServer signatures; it does not
 * need the wrapped object to implement this side's interface, and it keeps no MBean state of its
 * own.
 */
public class ProxyMBeanServer implements javax.management.MBeanServer {

  /**
   * Typed as Object because the server's MBeanServer interface may be a different Class from this
   * side's. It is the target of every reflective call, and dispose sets it to null.
   */
  private Object server = null;
  /**
   * Loads the server side's JMX classes for method lookup and is passed to JMXConverter to rebuild
   * arguments and results. dispose leaves it set, and getLoader returns it as its fallback.
   */
  private ClassLoader loader = null;
  /**
   * These are resolved server methods, one per overload, and the numeric suffix tells the
   * overloads apart. Field 1 takes a listener object, while field 2 takes the listener's
   * ObjectName. A field stays null when the server lacks that signature or the lookup in
   * assignMethods stopped early.
   */
  private Method addNotificationListener1 = null;
  private Method addNotificationListener2 = null;
  /**
   * Field 1 takes (String, ObjectName). Field 2 adds params and signature. Field 3 adds a loader
   * ObjectName. Field 4 takes the loader name, params and signature together.
   */
  private Method createMBean1 = null;
  private Method createMBean2 = null;
  private Method createMBean3 = null;
  private Method createMBean4 = null;
  /**
   * Field 1 takes (ObjectName, byte[]). Field 2 takes (String, byte[]). Field 3 takes (String,
   * ObjectName, byte[]).
   */
  private Method deserialize1 = null;
  private Method deserialize2 = null;
  private Method deserialize3 = null;
  private Method getAttribute = null;
  private Method getAttributes = null;
  private Method getDefaultDomain = null;
  private Method getMBeanCount = null;
  private Method getMBeanInfo = null;
  private Method getObjectInstance = null;
  /**
   * Field 1 takes (String). Field 2 takes (String, Object[], String[]). Field 3 takes (String,
   * ObjectName). Field 4 takes (String, ObjectName, Object[], String[]).
   */
  private Method instantiate1 = null;
  private Method instantiate2 = null;
  private Method instantiate3 = null;
  private Method instantiate4 = null;
  private Method invoke = null;
  private Method isInstanceOf = null;
  private Method isRegistered = null;
  private Method queryMBeans = null;
  private Method queryNames = null;
  private Method registerMBean = null;
  /**
   * Field 1 takes a listener object, while field 2 takes a listener ObjectName.
   */
  private Method removeNotificationListener1 = null;
  private Method removeNotificationListener2 = null;
  private Method setAttribute = null;
  private Method setAttributes = null;
  private Method unregisterMBean  = null;

  /**
   * Uses the loader that defined the server's class, so the JMX types are the ones the server's
   * own signatures refer to. This expression runs before the two-argument constructor's null
   * check, so a null server fails here with NullPointerException instead of
   * IllegalArgumentException.
   */
  public ProxyMBeanServer(Object mbeanserver){
    this(mbeanserver, mbeanserver.getClass().getClassLoader());
  }

  /**
   * Only a null server is rejected. A null loader is accepted, but the first loadClass in
   * assignMethods then throws NullPointerException, which assignMethods catches and logs, and
   * every Method field stays null.
   */
  public ProxyMBeanServer(Object mbeanserver, ClassLoader cloader){
    if(mbeanserver == null){
      throw new IllegalArgumentException("MBeanServer is null");
    }
    this.server = mbeanserver;
    this.loader = cloader;
    // Must run after both fields are set, because the lookup reads the server's class and the
    // loader.
    assignMethods();
  }

  /**
   * Drops the server and all Method references so they can be collected. The loader field and the
   * static class cache are kept. Forwarding calls made afterwards meet null fields and end in
   * their catch blocks, so nothing should call the instance after dispose.
   */
  public void dispose(){
    server = null;
    addNotificationListener1 = null;
    addNotificationListener2 = null;
    createMBean1 = null;
    createMBean2 = null;
    createMBean3 = null;
    createMBean4 = null;
    deserialize1 = null;
    deserialize2 = null;
    deserialize3 = null;
    getAttribute = null;
    getAttributes = null;
    getDefaultDomain = null;
    getMBeanCount = null;
    getMBeanInfo = null;
    getObjectInstance = null;
    instantiate1 = null;
    instantiate2 = null;
    instantiate3 = null;
    instantiate4 = null;
    invoke = null;
    isInstanceOf = null;
    isRegistered = null;
    queryMBeans = null;
    queryNames = null;
    registerMBean = null;
    removeNotificationListener1 = null;
    removeNotificationListener2 = null;
    setAttribute = null;
    setAttributes = null;
    unregisterMBean  = null;
  }

  // Looks up the wrapped server's methods, resolving the JMX types through the given class loader.
  private void assignMethods(){
    // Methods are matched against the server's runtime class, so Class.getMethod finds the public
    // methods the class declares or inherits.
    Class c = server.getClass();
    // String, Object[], String[], byte[] and Object are loaded with this class's loader and cached
    // in static fields. They are core classes, so they are the same Class objects the server's
    // signatures use, whichever loader it has.
    Class strc = stringClass != null? stringClass:(stringClass = classForName("java.lang.String"));
    Class objarrc = objectArrayClass != null ? objectArrayClass:(objectArrayClass = classForName("[Ljava.lang.Object;"));
    Class strarrc = stringArrayClass != null ? stringArrayClass:(stringArrayClass = classForName("[Ljava.lang.String;"));
    Class bytearrc = byteArrayClass != null ? byteArrayClass:(byteArrayClass = classForName("[B"));
    // The JMX types start null and are loaded below from the given loader. That way they match the
    // server's parameter types even when this side's javax.management classes are distinct Class
    // objects.
    Class onamec = null;
    Class nlistc = null;
    Class nfiltc = null;
    Class attrc = null;
    Class attrlistc = null;
    Class queryc = null;
    // All lookups share one try. If a loadClass throws, every Method field assigned after that
    // point stays null. A single missing method only leaves its own field null, because
    // getMethodObj returns null instead of throwing.
    try {
      onamec = loader.loadClass("javax.management.ObjectName");
      nlistc = loader.loadClass("javax.management.NotificationListener");
      nfiltc = loader.loadClass("javax.management.NotificationFilter");
      attrc = loader.loadClass("javax.management.Attribute");
      attrlistc = loader.loadClass("javax.management.AttributeList");
      queryc = loader.loadClass("javax.management.QueryExp");

      // This is the (ObjectName, NotificationListener, NotificationFilter, Object) overload. The
      // next lookup differs only in taking the listener's ObjectName as its second parameter.
      addNotificationListener1 = getMethodObj(c, "addNotificationListener", new Class[]{
              onamec, 
              nlistc, 
              nfiltc, 
              objectClass != null ? objectClass:(objectClass = classForName("java.lang.Object"))});

      addNotificationListener2 = getMethodObj(c, "addNotificationListener", new Class[]{
              onamec, 
              onamec, 
              nfiltc, 
              objectClass != null ? objectClass:(objectClass = classForName("java.lang.Object"))});

      // The four createMBean lookups differ only in whether they take a loader name and whether
      // they take a params and signature pair.
      createMBean1 = getMethodObj(c, "createMBean", new Class[]{
                      strc, 
                      onamec
              });

      createMBean2 = getMethodObj(c, "createMBean", new Class[]{
                      strc, 
                      onamec, 
                      objarrc, 
                      strarrc
              });

      createMBean3 = getMethodObj(c, "createMBean", new Class[]{
                      strc, 
                      onamec, 
                      onamec
              });

      createMBean4 = getMethodObj(c, "createMBean", new Class[]{
                      strc, 
                      onamec, 
                      onamec, 
                      objarrc, 
                      strarrc
              });

      deserialize1 = getMethodObj(c, "deserialize", new Class[]{
                      onamec, 
                      bytearrc
              });

      deserialize2 = getMethodObj(c, "deserialize", new Class[]{
                      strc, 
                      bytearrc
              });

      deserialize3 = getMethodObj(c, "deserialize", new Class[]{
                      strc, 
                      onamec, 
                      bytearrc
              });

      getAttribute = getMethodObj(c, "getAttribute", new Class[]{
                      onamec, 
                      strc
              });

      getAttributes = getMethodObj(c, "getAttributes", new Class[]{
                      onamec, 
                      strarrc
              });

      // A null parameter array makes Class.getMethod look for the no-argument form.
      getDefaultDomain = getMethodObj(c, "getDefaultDomain", null);

      getMBeanCount = getMethodObj(c, "getMBeanCount", null);

      getMBeanInfo = getMethodObj(c, "getMBeanInfo", new Class[]{
                      onamec
              });

      getObjectInstance = getMethodObj(c, "getObjectInstance", new Class[]{
                      onamec
              });

      instantiate1 = getMethodObj(c, "instantiate", new Class[]{
                      strc
              });

      instantiate2 = getMethodObj(c, "instantiate", new Class[]{
                      strc, 
                      objarrc, 
                      strarrc
              });

      instantiate3 = getMethodObj(c, "instantiate", new Class[]{
                      strc, 
                      onamec
              });

      instantiate4 = getMethodObj(c, "instantiate", new Class[]{
                      strc, 
                      onamec, 
                      objarrc, 
                      strarrc
              });

      invoke = getMethodObj(c, "invoke", new Class[]{
                      onamec, 
                      strc, 
                      objarrc, 
                      strarrc
              });

      isInstanceOf = getMethodObj(c, "isInstanceOf", new Class[]{
                      onamec, 
                      strc
              });

      isRegistered = getMethodObj(c, "isRegistered", new Class[]{
                      onamec
              });

      queryMBeans = getMethodObj(c, "queryMBeans", new Class[]{
                      onamec, 
                      queryc
              });

      queryNames= getMethodObj(c, "queryNames", new Class[]{
                      onamec, 
                      queryc
              });

      // Looked up with Object as the first parameter, so both registerMBean overloads of this
      // class can pass their first argument through this one Method.
      registerMBean = getMethodObj(c, "registerMBean", new Class[]{
                      objectClass != null ? objectClass:(objectClass = classForName("java.lang.Object")), 
                      onamec
              });

      removeNotificationListener1 = getMethodObj(c, "removeNotificationListener", new Class[]{
                      onamec, 
                      nlistc
              });

      removeNotificationListener2 = getMethodObj(c, "removeNotificationListener", new Class[]{
                      onamec, 
                      onamec
              });

      setAttribute = getMethodObj(c, "setAttribute", new Class[]{
                      onamec, 
                      attrc
              });

      setAttributes = getMethodObj(c, "setAttributes", new Class[]{
                      onamec, 
                      attrlistc
              });

      unregisterMBean = getMethodObj(c, "unregisterMBean", new Class[]{onamec});
    }
    catch(Exception e){
      ClientFactory.getLogger().error("Method not found", e);
    }
    c = null;
    onamec = null;
    nlistc = null;
    nfiltc = null;
    queryc = null;
    attrc = null;
    attrlistc = null;
    strc = null;
    objarrc = null;
    strarrc = null;
     bytearrc = null;
  }

  /**
   * Returns the public method with this exact name and parameter types, or null when there is
   * none, after logging a warning. The setAccessible attempt only logs on failure, and the Method
   * is returned either way.
   */
  private Method getMethodObj(Class c, String methName, Class[] clArr){
    try {
      Method meth = c.getMethod(methName, clArr);
      try {
        // This matters when the server's class is not public. getMethod still finds its public
        // methods, but Method.invoke refuses a method reached through a non-public class in
        // another package unless access checks are turned off.
        meth.setAccessible(true);
      }
      catch(Exception ee){
        ClientFactory.getLogger().warn("getMethodObj: "+methName);
      }
      return meth;
    }
    catch(NoSuchMethodException e){
      ClientFactory.getLogger().warn("Method not found: "+methName);
    }
    return null;
  }

  /**
   * Listener registration is never forwarded. Callers always get RuntimeException, whatever the
   * arguments, and never InstanceNotFoundException.
   */
  public void addNotificationListener(ObjectName name, 
		  							          NotificationListener listener, 
		  								        NotificationFilter filter, 
		  								        Object handback) 
		  								        throws InstanceNotFoundException{
    throw new RuntimeException("Not supported");
  }

  public void addNotificationListener(ObjectName name, 
											                ObjectName listener, NotificationFilter filter, 
											                Object handback) 
											                throws InstanceNotFoundException{
    throw new RuntimeException("Not supported");
  }

  public javax.management.ObjectInstance createMBean(String className, 
		  													                       ObjectName name)
		  													                   throws ReflectionException, 
		  															                      InstanceAlreadyExistsException, 
		  															                      MBeanRegistrationException, 
		  															                      MBeanException, 
		  															                      NotCompliantMBeanException{
    // The ObjectName is rebuilt in the server's loader before the call and the returned instance
    // is converted back. Registration failures raised by the server are thrown as this side's JMX
    // exceptions; any other failure is logged and null is returned.
    try {
      // createObjectName rebuilds the name with the server's loader. Passing this side's
      // ObjectName instead could fail the argument type check of Method.invoke when the two
      // ObjectName classes differ.
      return JMXConverter.convertObjectInstance(createMBean1.invoke(server, 
    		  														className,
    		  														JMXConverter.createObjectName(loader, name)));
    }
    catch(Exception e){
      rethrowRegistration(e);
      ClientFactory.getLogger().error("createMBean", e);
    }
    return null;
  }
  
  public javax.management.ObjectInstance createMBean(String className, 
			  											                 javax.management.ObjectName name,
			  											                 Object[] params,
			  											                 String[] signature)
			  											                 throws ReflectionException, 
					  										                        InstanceAlreadyExistsException, 
					  										                        MBeanRegistrationException, 
					  										                        MBeanException, 
					  										                        NotCompliantMBeanException{
    // Here every failure is logged and gives null, including a server-side registration exception
    // wrapped in InvocationTargetException. params and signature are passed to the server as
    // given.
    try {
      return JMXConverter.convertObjectInstance(createMBean2.invoke(server, 
    		  														className,
    		  														JMXConverter.createObjectName(loader, name),
    		  														params,
    		  														signature));
    }
    catch(Exception e){
      ClientFactory.getLogger().error("createMBean", e);
    }
    return null;
  }

  public ObjectInstance createMBean(String className, 
			  										              ObjectName name, 
			  										              ObjectName loaderName)
			  										              throws ReflectionException, 
					  													          InstanceAlreadyExistsException, 
					  													          MBeanRegistrationException, 
					  													          MBeanException, 
					  													          NotCompliantMBeanException, 
					  													          InstanceNotFoundException{
    // Both the new MBean's name and the loader's name are rebuilt in the server's loader. Every
    // failure is logged and gives null.
    try {
      return JMXConverter.convertObjectInstance(createMBean3.invoke(server, 
    		  														className,
    		  														JMXConverter.createObjectName(loader, name),
    		  														JMXConverter.createObjectName(loader, loaderName)));
    }
    catch(Exception e){
      ClientFactory.getLogger().error("createMBean", e);
    }
    return null;
  }

  public ObjectInstance createMBean(String className, 
			  										              ObjectName name, 
			  										              ObjectName loaderName, 
			  										              Object[] params, 
			  										              String[] signature)
			  										              throws ReflectionException, 
					  											              InstanceAlreadyExistsException, 
					  											              MBeanRegistrationException, 
					  											              MBeanException, 
					  											              NotCompliantMBeanException, 
		    													                InstanceNotFoundException{
    // Only the two names are rebuilt. params and signature go to the server unchanged, and every
    // failure is logged and gives null.
    try {
      return JMXConverter.convertObjectInstance(createMBean4.invoke(server, 
    		  														className,
    		  														JMXConverter.createObjectName(loader, name),
    		  														JMXConverter.createObjectName(loader, loaderName),
    		  														params,
    		  														signature));
    }
    catch(Exception e){
      ClientFactory.getLogger().error("createMBean", e);
    }
    return null;
  }

  /**
   * Returns null without contacting the server, and so do the other two deserialize forms.
   */
  public ObjectInputStream deserialize(javax.management.ObjectName objectName, 
		  									                   byte[] data) 
		  									                   throws InstanceNotFoundException,
																   OperationsException{
    return null;
  }
  public java.io.ObjectInputStream deserialize(java.lang.String className, 
		  											                        byte[] data) 
		  											                        throws OperationsException,
																																                    ReflectionException{
    return null;
  }

  public java.io.ObjectInputStream deserialize(java.lang.String className, 
			  										                           javax.management.ObjectName objectName, 
			  										                           byte[] data) 
			  										                           throws InstanceNotFoundException,
    															                          OperationsException,
    															                          ReflectionException{
    return null;
  }

  public Object getAttribute(javax.management.ObjectName name, 
		  								         java.lang.String attribute) 
		  								         throws MBeanException,
    															         AttributeNotFoundException,
    															         InstanceNotFoundException,
    															         ReflectionException{
    try {
      // The server's return value goes through convertAttributeValue with the loader before it
      // reaches the caller. A failure inside that conversion lands in the same catch as a failure
      // of the call itself.
      return JMXConverter.convertAttributeValue(loader, getAttribute.invoke(server, 
    		  																JMXConverter.createObjectName(loader, name), 
    		  																attribute));
    }
    catch(Exception e){
      // These tests read the class name of the caught exception itself, so they match only an
      // exception thrown with that JMX name directly. An exception raised inside the server
      // arrives wrapped in InvocationTargetException and is handled by the branch below.
      if((e.getClass().getName()).startsWith("javax.management.MBeanException")){
        throw JMXConverter.convertMBeanException(e);
      }
      else if((e.getClass().getName()).startsWith("javax.management.AttributeNotFoundException")){
        throw JMXConverter.convertAttributeNotFoundException(e);
      }
      else if((e.getClass().getName()).startsWith("javax.management.InstanceNotFoundException")){
        throw JMXConverter.convertInstanceNotFoundException(e);
      }
      else if((e.getClass().getName()).startsWith("javax.management.ReflectionException")){
        throw JMXConverter.convertReflectionException(e);
      }
      else if(e instanceof InvocationTargetException){
        throw JMXConverter.convertInvocationTargetException((InvocationTargetException)e);
      }
      else if(e instanceof RuntimeException){
        throw (RuntimeException)e;
      }
      else{
        ClientFactory.getLogger().error("getAttribute", e);
      }
    }
    return null;
  }

  public javax.management.AttributeList getAttributes(javax.management.ObjectName name, 
		  											                              java.lang.String[] attributes)
		  											                              throws InstanceNotFoundException,
    															                             ReflectionException{
    try{
      // The requested names pass as a plain String[], and the server's list is rebuilt by
      // convertAttributeList with the loader. The failure handling matches getAttribute without
      // its MBeanException and AttributeNotFoundException branches.
      return JMXConverter.convertAttributeList(loader, getAttributes.invoke(server, 
    		  																JMXConverter.createObjectName(loader, name), 
    		  																attributes));
    }
    catch(Exception e){
      if( (e.getClass().getName()).startsWith("javax.management.InstanceNotFoundException")){
        throw JMXConverter.convertInstanceNotFoundException(e);
      }
      else if((e.getClass().getName()).startsWith("javax.management.ReflectionException")){
        throw JMXConverter.convertReflectionException(e);
      }
      else if(e instanceof InvocationTargetException){
        throw JMXConverter.convertInvocationTargetException((InvocationTargetException)e);
      }
      else if(e instanceof RuntimeException){
        throw (RuntimeException)e;
      }
      else{
        ClientFactory.getLogger().error("getAttributes", e);
      }
    }
    return null;
  }

  public java.lang.String getDefaultDomain(){
    try {
      // A null argument array is an empty argument list for Method.invoke, which matches the
      // no-argument lookup. The String result needs no conversion.
      return (String)getDefaultDomain.invoke(server, (Object [])null);
    }
    catch(Exception e){
      if(e instanceof InvocationTargetException){
        throw JMXConverter.convertInvocationTargetException((InvocationTargetException)e);
      }
      else if(e instanceof RuntimeException){
        throw (RuntimeException)e;
      }
      else{
        ClientFactory.getLogger().error("getDefaultDomain", e);
      }
    }
    return null;
  }

  public java.lang.Integer getMBeanCount(){
    try {
      // Every failure, including a server exception or an unresolved Method field, is logged, and
      // null is returned instead of being thrown.
      return (Integer)getMBeanCount.invoke(server, (Object [])null);
    }
    catch(Exception e){
      ClientFactory.getLogger().error("getMBeanCount", e);
    }
    return null;
  }

  public javax.management.MBeanInfo getMBeanInfo(javax.management.ObjectName name)
		  										                           throws InstanceNotFoundException,
    															                          IntrospectionException,
    															                          ReflectionException{
    try{
      Object obj =  getMBeanInfo.invoke(server, 
    		  						    JMXConverter.createObjectName(loader, name));
      // The server's MBeanInfo is rebuilt through JMXConverter with the same loader. An unknown
      // name or a failed introspection is thrown; any other failure in either step is logged
      // together with the name and yields null.
      return JMXConverter.convertMBeanInfo(loader, obj);
    }
    catch(Exception ee){
      Exception t;
      // raised unwraps the InvocationTargetException and matches the exact class name of the
      // server's exception. For example, the server's InstanceNotFoundException for an unknown
      // name is thrown as this side's class, but an IllegalArgumentException from Method.invoke
      // gives null here and is only logged.
      if((t = raised(ee, "javax.management.InstanceNotFoundException")) != null){
        throw JMXConverter.convertInstanceNotFoundException(t);
      }
      if((t = raised(ee, "javax.management.IntrospectionException")) != null){
        // Only the message carries over. The server's exception and its stack trace are not
        // attached.
        throw new IntrospectionException(t.getMessage());
      }
      ClientFactory.getLogger().error("getMBeanInfo for "+name, ee);
    }
    return null;
  }

  public javax.management.ObjectInstance getObjectInstance(ObjectName name)
		  										                             throws InstanceNotFoundException{
    try{
      // Every failure is logged and null is returned, including a server InstanceNotFoundException
      // wrapped by Method.invoke.
      return JMXConverter.convertObjectInstance(getObjectInstance.invoke(server, 
    		  														     JMXConverter.createObjectName(loader, name)));
    }
    catch(Exception e){
      ClientFactory.getLogger().error("getObjectInstance", e);
    }
    return null;
  }

  public java.lang.Object instantiate(java.lang.String className)
		  										                    throws ReflectionException,
    												                               MBeanException{
    try{
      // The object the server builds is returned without any JMXConverter step. Every failure is
      // logged and gives null, and the same holds for the other instantiate forms.
      return instantiate1.invoke(server, className);
    }
    catch(Exception e){
      ClientFactory.getLogger().error("instantiate", e);
    }
    return null;
  }

  public java.lang.Object instantiate(java.lang.String className, 
											                java.lang.Object[] params, 
											                java.lang.String[] signature)
											                throws ReflectionException,
	  														             MBeanException{
    try{
      return instantiate2.invoke(server, className, params, signature);
    }
    catch(Exception e){
      ClientFactory.getLogger().error("instantiate", e);
    }
    return null;
  }

  public java.lang.Object instantiate(java.lang.String className, 
		  												                ObjectName loaderName)
		  												                throws ReflectionException,
    											                                  MBeanException,
    											                                  InstanceNotFoundException{
    try{
      // Only the loader name is rebuilt in the server's loader, while className goes through
      // unchanged.
      return instantiate3.invoke(server, className, JMXConverter.createObjectName(loader, loaderName));
    }
    catch(Exception e){
      ClientFactory.getLogger().error("instantiate", e);
    }
    return null;
  }

  public java.lang.Object instantiate(java.lang.String className, 
													            javax.management.ObjectName loaderName, 
	    											                java.lang.Object[] params, 
	    											                java.lang.String[] signature)
	    											                throws ReflectionException,
	    												                         MBeanException,
	    											                	         InstanceNotFoundException{
    try{
      // The loader name is rebuilt, while params and signature are passed exactly as the caller
      // gave them.
      return instantiate4.invoke(server, className, 
    		  					 JMXConverter.createObjectName(loader, loaderName), 
    		  					 params, 
    		  					 signature);
    }
    catch(Exception e){
      ClientFactory.getLogger().error("instantiate", e);
    }
    return null;
  }

  public java.lang.Object invoke(javax.management.ObjectName name, 
												 java.lang.String actionName, 
												 java.lang.Object[] params, 
												 String[] signature) 
												 throws InstanceNotFoundException,
														          MBeanException,
														          ReflectionException{
    try{
      // Unlike getAttribute, the operation's result is returned exactly as the server produced it,
      // with no conversion. params also go through unconverted.
      Object obj = invoke.invoke(server, 
    		  					 JMXConverter.createObjectName(loader, name), 
    		  					 actionName, 
    		  					 params, 
    		  					 signature);
      return obj;
    }
    catch(Exception e){
      // The dispatch is the same as in getAttribute without the AttributeNotFoundException branch.
      // A server exception arrives wrapped and goes to convertInvocationTargetException.
      if((e.getClass().getName()).startsWith("javax.management.MBeanException")){
        throw JMXConverter.convertMBeanException(e);
      }
      else if((e.getClass().getName()).startsWith("javax.management.InstanceNotFoundException")){
        throw JMXConverter.convertInstanceNotFoundException(e);
      }
      else if( (e.getClass().getName()).startsWith("javax.management.ReflectionException")){
        throw JMXConverter.convertReflectionException(e);
      }
      else if(e instanceof InvocationTargetException){
        throw JMXConverter.convertInvocationTargetException((InvocationTargetException)e);
      }
      else if(e instanceof RuntimeException){
        throw (RuntimeException)e;
      }
      else{
        ClientFactory.getLogger().error("invoke", e);
      }
    }
    return null;
  }

  public boolean isInstanceOf(javax.management.ObjectName name, 
		  										                java.lang.String className)
		  										                throws InstanceNotFoundException{
    try{
      // The Boolean result is unboxed. Every failure, including a server
      // InstanceNotFoundException, is logged and reported as false, so false alone does not show
      // that the MBean is not of that class.
      return (Boolean)isInstanceOf.invoke(server, 
    		  							  JMXConverter.createObjectName(loader, name), 
    		  							  className);
    }
    catch(Exception e){
      ClientFactory.getLogger().error("isInstanceOf", e);
    }
    return false;
  }

  public boolean isRegistered(javax.management.ObjectName name){
    try{
      // A failed call also yields false, so the return value cannot tell an unregistered name from
      // a failure. Failures show up only in the log.
      return (Boolean)isRegistered.invoke(server, JMXConverter.createObjectName(loader, name));
    }
    catch(Exception e){
      ClientFactory.getLogger().error("isRegistered", e);
    }
    return false;
  }

  public java.util.Set queryMBeans(javax.management.ObjectName name, 
										                 javax.management.QueryExp query){
    // The set is created before the call, so a failure still returns a set, possibly holding the
    // instances converted before the failure. A null from the server makes toArray throw, and an
    // empty set comes back.
    HashSet toRet = new HashSet();
    try{
      Set set = (Set)queryMBeans.invoke(server, 
    		  							JMXConverter.createObjectName(loader, name), 
    		  							JMXConverter.createQueryExp(loader, query));
      Object vals[] = set.toArray();
      for(int k=0;k<vals.length;k++){
        // Each server ObjectInstance is converted on its own. Instances that convert to equal
        // objects collapse to a single entry in the HashSet.
        toRet.add(JMXConverter.convertObjectInstance(vals[k]));
      }
      return toRet;
    }
    catch(Exception e){
      ClientFactory.getLogger().error("queryMBeans", e);
    }
    return toRet;
  }

  public java.util.Set queryNames(javax.management.ObjectName name, javax.management.QueryExp query){
    // As in queryMBeans, a failure part-way returns the names converted up to that point.
    HashSet toRet = new HashSet();
    try{
      Object set = queryNames.invoke(server, 
    		  						 JMXConverter.createObjectName(loader, name), 
    		  						 JMXConverter.createQueryExp(loader, query));
      Object vals[] = ((Set)set).toArray();

      for(int k=0;k<vals.length;k++){
        toRet.add(JMXConverter.convertObjectName(vals[k]));
      }
      return toRet;
    }
    catch(Exception e){
      // Unlike queryMBeans, server exceptions and runtime failures are thrown here, including the
      // NullPointerException from a null result set. Only other checked failures are logged, and
      // they return whatever names were already converted.
      if(e instanceof InvocationTargetException){
        throw JMXConverter.convertInvocationTargetException((InvocationTargetException)e);
      }
      else if(e instanceof RuntimeException){
        throw (RuntimeException)e;
      }
      else{
        ClientFactory.getLogger().error("queryNames", e);
      }
    }
    return toRet;
  }

  public javax.management.ObjectInstance registerMBean(java.lang.String className, 
		  															                   javax.management.ObjectName name)
		  															                   throws  InstanceAlreadyExistsException,
    															                            MBeanRegistrationException,
    															                            NotCompliantMBeanException{
    try{
      // className itself is forwarded as the object argument of the server's registerMBean(Object,
      // ObjectName), through the same Method as the Object overload below.
      return JMXConverter.convertObjectInstance(registerMBean.invoke(server, 
    		  														 className, 
    		  														 JMXConverter.createObjectName(loader, name)));
    }
    catch(Exception e){
      rethrowRegistration(e);
      ClientFactory.getLogger().error("registerMBean", e);
    }
    return null;
  }

  public javax.management.ObjectInstance registerMBean(java.lang.Object object, 
		  												                              javax.management.ObjectName objectName)
		  												                              throws InstanceAlreadyExistsException,
																                               MBeanRegistrationException,
																                               NotCompliantMBeanException{
    try{
      // The object is passed as given, and only its name is rebuilt in the server's loader.
      return JMXConverter.convertObjectInstance(registerMBean.invoke(server, 
                                                                     object, 
                                                                     JMXConverter.createObjectName(loader, objectName)));
    }
    catch(Exception e){
      rethrowRegistration(e);
      ClientFactory.getLogger().error("registerMBean", e);
    }
    return null;
  }

  public ObjectInstance registerAsModelMBean(Object mbean, 
			  												                String xmlFile, 
			  												                ObjectName name)
			  												                throws InstanceAlreadyExistsException,
					  												                 MBeanRegistrationException,
					  												                 NotCompliantMBeanException{
	// Returns null without contacting the server. Neither the XML file nor the name is used.
	return null;
  }

  public void removeNotificationListener(ObjectName name, 
			  											                NotificationListener listener)
			  											                throws InstanceNotFoundException,
		  														                 ListenerNotFoundException{
    // Removal is not forwarded in any form. This overload and the next throw RuntimeException
    // regardless of their arguments.
    throw new RuntimeException("Not Supported");
  }

  public void removeNotificationListener(ObjectName name, 
		                                 javax.management.ObjectName listener)
		  								                    throws InstanceNotFoundException,
		  							                     	 ListenerNotFoundException{
    throw new RuntimeException("Not Supported");
  }

  public void setAttribute(ObjectName name, javax.management.Attribute attribute)
		  										                     	throws	InstanceNotFoundException,
		  														                    AttributeNotFoundException,
		  														                    InvalidAttributeValueException,
		  														                    MBeanException,
		  														                    ReflectionException{
    try{
      // Both the name and the Attribute are rebuilt in the server's loader before the call, and
      // the server's return value is ignored.
      setAttribute.invoke(server, 
    		  			  JMXConverter.createObjectName(loader, name), 
    		  			  JMXConverter.createAttribute(loader, attribute));
    }
    catch(Exception e){
      // JMX exceptions raised by the server are thrown as this side's classes; any other failure
      // is only logged.
      Exception t;
      if((t = raised(e, "javax.management.InstanceNotFoundException")) != null){
        throw JMXConverter.convertInstanceNotFoundException(t);
      }
      if((t = raised(e, "javax.management.AttributeNotFoundException")) != null){
        throw JMXConverter.convertAttributeNotFoundException(t);
      }
      if((t = raised(e, "javax.management.InvalidAttributeValueException")) != null){
        // Only the message carries over into the new exception.
        throw new InvalidAttributeValueException(t.getMessage());
      }
      if((t = raised(e, "javax.management.MBeanException")) != null){
        throw JMXConverter.convertMBeanException(t);
      }
      if((t = raised(e, "javax.management.ReflectionException")) != null){
        throw JMXConverter.convertReflectionException(t);
      }
      ClientFactory.getLogger().error("setAttribute", e);
    }
  }

  public javax.management.AttributeList setAttributes(javax.management.ObjectName name, 
		  											                                  javax.management.AttributeList attributes)
		  											                                  throws  InstanceNotFoundException,
    															                             ReflectionException{
    try{
      // Both lists cross the loader boundary through JMXConverter. The request is rebuilt with
      // createAttributeList, and the reply with convertAttributeList.
      return JMXConverter.convertAttributeList(loader, 
    		  								   setAttributes.invoke(server, 
    		  												  	  			JMXConverter.createObjectName(loader, name), 
    				  							    						JMXConverter.createAttributeList(loader, attributes)));
    }
    catch(Exception e){
      Exception t;
      // Matching uses the exact class name of the unwrapped server exception. A subclass raised by
      // the server therefore matches no branch and is only logged.
      if((t = raised(e, "javax.management.InstanceNotFoundException")) != null){
        throw JMXConverter.convertInstanceNotFoundException(t);
      }
      if((t = raised(e, "javax.management.ReflectionException")) != null){
        throw JMXConverter.convertReflectionException(t);
      }
      ClientFactory.getLogger().error("setAttributes", e);
    }
    return null;
  }

  public void unregisterMBean(javax.management.ObjectName name)
		  								                     	throws	InstanceNotFoundException,
		  											                     MBeanRegistrationException{
    try{
      // As with setAttribute, JMX exceptions raised by the server are thrown; any other failure
      // is only logged.
      unregisterMBean.invoke(server, 
    		  				 JMXConverter.createObjectName(loader, name));
    }
    catch(Exception e){
      Exception t;
      if((t = raised(e, "javax.management.InstanceNotFoundException")) != null){
        throw JMXConverter.convertInstanceNotFoundException(t);
      }
      if((t = raised(e, "javax.management.MBeanRegistrationException")) != null){
        // The server's exception is kept as the cause here, unlike the message-only conversions in
        // setAttribute.
        throw new MBeanRegistrationException(t, t.getMessage());
      }
      ClientFactory.getLogger().error("unregisterMBean", e);
    }
  }

  /**
   * The server's domains, asked of the server itself; null when it cannot tell.
   */
  public java.lang.String[] getDomains(){
    try {
      // Looked up on each call rather than in assignMethods. A server without getDomains makes
      // getMethodObj log a warning, and null is returned.
      Method getDomains = getMethodObj(server.getClass(), "getDomains", null);
      return getDomains == null ? null : (String[]) getDomains.invoke(server);
    }
    catch(Exception e){
      ClientFactory.getLogger().error("getDomains", e);
    }
    return null;
  }

  /**
   * As with the two-argument forms, listener removal is never forwarded.
   */
  public void removeNotificationListener(ObjectName name,
                                         NotificationListener listener,
                                         NotificationFilter filter,
                                         Object handback)
                                         throws InstanceNotFoundException,
                                                ListenerNotFoundException{
    throw new RuntimeException("Not Supported");
  }

  public void removeNotificationListener(ObjectName name,
                                         ObjectName listener,
                                         NotificationFilter filter,
                                         Object handback)
                                         throws InstanceNotFoundException,
                                                ListenerNotFoundException{
    throw new RuntimeException("Not Supported");
  }

  /**
   * Asked of the server with the name rebuilt in its loader; when the server cannot tell, the
   * loader this proxy was given stands for the server's MBeans.
   */
  public ClassLoader getClassLoaderFor(ObjectName mbeanName) throws InstanceNotFoundException{
    return getLoader("getClassLoaderFor", mbeanName);
  }

  public ClassLoader getClassLoader(ObjectName loaderName) throws InstanceNotFoundException{
    // Follows the same path as getClassLoaderFor, through getLoader, with the server's
    // getClassLoader method.
    return getLoader("getClassLoader", loaderName);
  }

  /**
   * Resolves methName on the server with the loader's ObjectName class, invokes it and casts the
   * result. A missing method or any failure other than an InstanceNotFoundException returns this
   * proxy's loader. A null comes back only when the server itself returns null.
   */
  private ClassLoader getLoader(String methName, ObjectName name) throws InstanceNotFoundException{
    try {
      Method meth = getMethodObj(server.getClass(), methName, new Class[]{loader.loadClass("javax.management.ObjectName")});
      if(meth != null){
        return (ClassLoader) meth.invoke(server, JMXConverter.createObjectName(loader, name));
      }
    }
    catch(Exception e){
      // This test reads the caught exception directly. The server's own InstanceNotFoundException
      // arrives wrapped by Method.invoke, so the next check handles it and keeps only its message.
      if((e.getClass().getName()).startsWith("javax.management.InstanceNotFoundException")){
        throw JMXConverter.convertInstanceNotFoundException(e);
      }
      // Uses startsWith on the wrapped exception's class name, while raised requires an exact
      // match.
      if(e instanceof InvocationTargetException
         && ((InvocationTargetException)e).getTargetException().getClass().getName().startsWith("javax.management.InstanceNotFoundException")){
        throw new InstanceNotFoundException(((InvocationTargetException)e).getTargetException().getMessage());
      }
      ClientFactory.getLogger().error(methName, e);
    }
    return loader;
  }

  /**
   * The server's repository when it is one this side can use; otherwise not supported.
   */
  public javax.management.loading.ClassLoaderRepository getClassLoaderRepository(){
    try {
      Method getRepository = getMethodObj(server.getClass(), "getClassLoaderRepository", null);
      // A missing method leaves repository null, and null then fails the instanceof test below.
      Object repository = getRepository == null ? null : getRepository.invoke(server);
      // The object must implement this side's ClassLoaderRepository interface. One implementing a
      // copy of the interface loaded elsewhere fails this test.
      if(repository instanceof javax.management.loading.ClassLoaderRepository){
        return (javax.management.loading.ClassLoaderRepository) repository;
      }
    }
    catch(Exception e){
      ClientFactory.getLogger().error("getClassLoaderRepository", e);
    }
    // Reached after a missing method, a failed call or a repository of the wrong type, so this
    // method never returns null.
    throw new RuntimeException("Not supported");
  }

  /**
   * The exception the server raised when its class has the given name; otherwise null.
   */
  private static Exception raised(Exception e, String className){
    // Only an exception thrown inside the server arrives wrapped. Any other exception, including
    // IllegalAccessException or IllegalArgumentException from Method.invoke itself, gives null. A
    // wrapped Error also gives null.
    Throwable t = e instanceof InvocationTargetException ? ((InvocationTargetException)e).getTargetException() : null;
    // The class name must match exactly. For example, a server InstanceNotFoundException matches
    // only the name "javax.management.InstanceNotFoundException", not a subclass name.
    return t instanceof Exception && t.getClass().getName().equals(className) ? (Exception)t : null;
  }

  /**
   * Throws, as this side's class, a registration exception that the server raised.
   */
  private static void rethrowRegistration(Exception e) throws InstanceAlreadyExistsException,
                                                               MBeanRegistrationException,
                                                               NotCompliantMBeanException{
    Exception t;
    // The checks run in a fixed order, and the first match is thrown. When none matches, the
    // method returns normally and the caller goes on to log the failure.
    if((t = raised(e, "javax.management.InstanceAlreadyExistsException")) != null){
      // Rebuilt from the message alone. Only MBeanRegistrationException below keeps the server
      // exception, as its cause.
      throw new InstanceAlreadyExistsException(t.getMessage());
    }
    if((t = raised(e, "javax.management.MBeanRegistrationException")) != null){
      throw new MBeanRegistrationException(t, t.getMessage());
    }
    if((t = raised(e, "javax.management.NotCompliantMBeanException")) != null){
      throw new NotCompliantMBeanException(t.getMessage());
    }
  }

  /**
   * Loads through the loader of this class. A missing class becomes NoClassDefFoundError, an
   * unchecked Error, so the lazy cache expressions in assignMethods need no try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Lazily filled caches shared by all instances. The first assignMethods call fills them, later
   * calls reuse them, and dispose never clears them.
   */
  static Class stringClass, objectArrayClass, stringArrayClass, byteArrayClass, objectClass;
}
