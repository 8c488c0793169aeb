/*
 * Client-side RMI proxy that forwards ten remote operations of ProvisioningAPI and ExtensionAPI to
 * a server object through the RemoteRef inherited from RemoteStub. The static initializer checks
 * once whether RemoteRef offers the reflective invoke(Remote, Method, Object[], long) form. If it
 * does, it caches one Method per operation, and each call goes through that single invoke with its
 * own per-method hash. If not, each method uses the older stream protocol: newCall with its index
 * into the operations table, write the arguments, invoke, read the return value, then done.
 * Runtime exceptions, RemoteExceptions and each method's declared exceptions pass through
 * unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.adventnet.nms.fe.provisioning;

import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.provisioning.ExtensionNotFoundException;
import com.adventnet.nms.provisioning.IncompleteOperationException;
import com.adventnet.nms.provisioning.NoSuchOperationException;
import com.adventnet.nms.provisioning.OperationFailedException;
import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.TemplateInitializationException;
import com.adventnet.nms.provisioning.TemplateNotFoundException;
import com.adventnet.nms.provisioning.ext.ExtensionAPI;
import com.adventnet.nms.provisioning.ext.RemoteMO;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class GenericExtensionProxy_Stub
  extends RemoteStub
  implements ExtensionAPI, ProvisioningAPI, Remote
{
  /**
   * Signatures for the older protocol, where newCall identifies an operation by its position in
   * this array. Each method passes a fixed index, for example 6 for the two-argument getTemplate,
   * so reordering or inserting entries changes which remote operation every later index selects.
   */
  private static final Operation[] operations = {
    new Operation("void cleanUpResources()"),
    new Operation("com.adventnet.nms.provisioning.ProvisioningAPI getExtensionAPI(java.lang.String)"),
    new Operation("com.adventnet.nms.provisioning.ext.RemoteMO getRemoteMO(java.lang.String)"),
    new Operation("java.lang.String getResult(java.lang.String)"),
    new Operation("java.lang.String getStatus(java.lang.String)"),
    new Operation("java.lang.String getTemplate(java.lang.String)"),
    new Operation("java.lang.String getTemplate(java.lang.String, java.lang.String)"),
    new Operation("java.lang.String getTemplateList()[]"),
    new Operation("java.lang.String getTemplateParameters(java.lang.String)"),
    new Operation("java.lang.String provision(java.lang.String)")
  };
  
  /**
   * Its value equals the literal that every method passes to newCall as the interface hash.
   */
  private static final long interfaceHash = -1370396445613398831L;
  /**
   * RemoteStub is serializable through RemoteObject, so the stub itself can be sent across the
   * wire.
   */
  private static final long serialVersionUID = 2L;
  
  /**
   * Written only in the static initializer and read by every method to choose between the
   * reflective and the stream-based call path.
   */
  private static boolean useNewInvoke;
  /**
   * The Method fields are filled only on the path that ends with useNewInvoke set to true.
   * Otherwise they stay null, and they are not read because every method checks the flag first.
   */
  private static Method $method_cleanUpResources_0;
  private static Method $method_getExtensionAPI_1;
  private static Method $method_getRemoteMO_2;
  private static Method $method_getResult_3;
  private static Method $method_getStatus_4;
  private static Method $method_getTemplate_5;
  private static Method $method_getTemplate_6;
  private static Method $method_getTemplateList_7;
  private static Method $method_getTemplateParameters_8;
  private static Method $method_provision_9;
  
  static
  {
    try
    {
      // The reflective invoke form is only available on newer RMI runtimes
      java.rmi.server.RemoteRef.class.getMethod("invoke", new Class[] { Remote.class, Method.class, Object[].class, Long.TYPE });
      
      // The flag is set before the lookups, but if any getMethod below throws
      // NoSuchMethodException the catch sets it back to false. So a true flag means all ten Method
      // fields were resolved.
      useNewInvoke = true;
      // Each Method is resolved from the interface that declares it, with exact parameter types,
      // so the remote side can match it.
      $method_cleanUpResources_0 = com.adventnet.nms.provisioning.ProvisioningAPI.class.getMethod("cleanUpResources", new Class[0]);
      $method_getExtensionAPI_1 = com.adventnet.nms.provisioning.ProvisioningAPI.class.getMethod("getExtensionAPI", new Class[] { String.class });
      // getRemoteMO is the one operation resolved from ExtensionAPI rather than ProvisioningAPI.
      $method_getRemoteMO_2 = com.adventnet.nms.provisioning.ext.ExtensionAPI.class.getMethod("getRemoteMO", new Class[] { String.class });
      $method_getResult_3 = com.adventnet.nms.provisioning.ProvisioningAPI.class.getMethod("getResult", new Class[] { String.class });
      $method_getStatus_4 = com.adventnet.nms.provisioning.ProvisioningAPI.class.getMethod("getStatus", new Class[] { String.class });
      $method_getTemplate_5 = com.adventnet.nms.provisioning.ProvisioningAPI.class.getMethod("getTemplate", new Class[] { String.class });
      // The two getTemplate overloads are told apart only by their parameter type arrays.
      $method_getTemplate_6 = com.adventnet.nms.provisioning.ProvisioningAPI.class.getMethod("getTemplate", new Class[] { String.class, String.class });
      $method_getTemplateList_7 = com.adventnet.nms.provisioning.ProvisioningAPI.class.getMethod("getTemplateList", new Class[0]);
      $method_getTemplateParameters_8 = com.adventnet.nms.provisioning.ProvisioningAPI.class.getMethod("getTemplateParameters", new Class[] { String.class });
      $method_provision_9 = com.adventnet.nms.provisioning.ProvisioningAPI.class.getMethod("provision", new Class[] { String.class });
    }
    catch (NoSuchMethodException e)
    {
      // Falling back leaves the stub usable through newCall and the operations table.
      useNewInvoke = false;
    }
  }
  
  /**
   * Leaves the inherited ref unset. Calls need a ref, which the other constructor supplies or
   * which RemoteObject restores when the stub is deserialized.
   */
  public GenericExtensionProxy_Stub() {}
  
  /**
   * The RemoteRef carries the endpoint and object identity that every invoke and newCall below
   * uses.
   */
  public GenericExtensionProxy_Stub(RemoteRef remoteRef)
  {
    super(remoteRef);
  }
  
  /**
   * Takes no arguments and returns nothing, so the reflective path passes null as the argument
   * array and the stream path writes and reads nothing.
   */
  public void cleanUpResources()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        this.ref.invoke(this, $method_cleanUpResources_0, null, -7754621102471510122L);
      }
      else
      {
        // Index 0 selects "void cleanUpResources()" in the operations table.
        RemoteCall call = this.ref.newCall(this, operations, 0, -1370396445613398831L);
        
        this.ref.invoke(call);
        // The call is released right after invoke returns, because there is no return value to
        // read.
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      // Runtime exceptions are caught first so the catch for Exception below does not wrap them.
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Any checked exception the interface method does not declare is wrapped, so callers only
      // see declared types or a RemoteException subtype.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Returns the object that the server sends back, cast to ProvisioningAPI.
   * ExtensionNotFoundException thrown by the server reaches the caller unchanged.
   */
  public ProvisioningAPI getExtensionAPI(String name)
    throws RemoteException, ExtensionNotFoundException
  {
    try
    {
      if (useNewInvoke) {
        return (ProvisioningAPI)this.ref.invoke(this, $method_getExtensionAPI_1, new Object[] { name }, -5223205193717519407L);
      }
      // Index 1 selects the getExtensionAPI entry in the operations table.
      RemoteCall call = this.ref.newCall(this, operations, 1, -1370396445613398831L);
      try
      {
        // The argument is written before invoke runs. An IOException here becomes
        // MarshalException, which is a RemoteException.
        call.getOutputStream().writeObject(name);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      // Sends the call and waits for the reply. An exception raised on the server is rethrown here
      // and handled by the outer catch clauses.
      this.ref.invoke(call);
      try
      {
        // A return value that cannot be read, or whose class cannot be loaded, becomes
        // UnmarshalException.
        return (ProvisioningAPI)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        // In the finally block, the call is released whether reading the return value succeeds or
        // fails.
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (ExtensionNotFoundException e)
    {
      // Caught separately so the declared exception is not wrapped by the catch for Exception
      // below.
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Declares only RemoteException, so any other checked exception from the server reaches the
   * caller as UnexpectedException.
   */
  public RemoteMO getRemoteMO(String name)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (RemoteMO)this.ref.invoke(this, $method_getRemoteMO_2, new Object[] { name }, -839459272032905487L);
      }
      // Index 2 selects the getRemoteMO entry in the operations table.
      RemoteCall call = this.ref.newCall(this, operations, 2, -1370396445613398831L);
      try
      {
        call.getOutputStream().writeObject(name);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        return (RemoteMO)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * IncompleteOperationException from the server passes through to the caller unchanged.
   */
  public String getResult(String operationId)
    throws RemoteException, IncompleteOperationException
  {
    try
    {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, $method_getResult_3, new Object[] { operationId }, 8206639354068456018L);
      }
      // Index 3 selects the getResult entry in the operations table.
      RemoteCall call = this.ref.newCall(this, operations, 3, -1370396445613398831L);
      try
      {
        call.getOutputStream().writeObject(operationId);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        return (String)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (IncompleteOperationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * NoSuchOperationException from the server passes through to the caller unchanged.
   */
  public String getStatus(String operationId)
    throws RemoteException, NoSuchOperationException
  {
    try
    {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, $method_getStatus_4, new Object[] { operationId }, -6196225113709580999L);
      }
      // Index 4 selects the getStatus entry in the operations table.
      RemoteCall call = this.ref.newCall(this, operations, 4, -1370396445613398831L);
      try
      {
        call.getOutputStream().writeObject(operationId);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        return (String)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (NoSuchOperationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Both TemplateNotFoundException and TemplateInitializationException pass through to the caller
   * unchanged.
   */
  public String getTemplate(String templateName)
    throws RemoteException, TemplateNotFoundException, TemplateInitializationException
  {
    try
    {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, $method_getTemplate_5, new Object[] { templateName }, -593804649185801458L);
      }
      // Index 5 selects the one-argument getTemplate entry in the operations table.
      RemoteCall call = this.ref.newCall(this, operations, 5, -1370396445613398831L);
      try
      {
        call.getOutputStream().writeObject(templateName);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        return (String)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (TemplateNotFoundException e)
    {
      throw e;
    }
    catch (TemplateInitializationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public String getTemplate(String templateName, String templateArg)
    throws RemoteException, TemplateNotFoundException, TemplateInitializationException
  {
    try
    {
      if (useNewInvoke) {
        // Arguments go in declaration order, matching the parameter types cached for this
        // overload.
        return (String)this.ref.invoke(this, $method_getTemplate_6, new Object[] { templateName, templateArg }, -4396855540849127780L);
      }
      // Index 6 selects the two-argument getTemplate entry in the operations table.
      RemoteCall call = this.ref.newCall(this, operations, 6, -1370396445613398831L);
      try
      {
        // Both arguments share one output stream. templateName must be written before templateArg,
        // in the same order as the operation signature.
        ObjectOutput out = call.getOutputStream();
        out.writeObject(templateName);
        out.writeObject(templateArg);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        return (String)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (TemplateNotFoundException e)
    {
      throw e;
    }
    catch (TemplateInitializationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Takes no arguments, so the reflective path passes null as the argument array and the stream
   * path goes straight from newCall to invoke.
   */
  public String[] getTemplateList()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String[])this.ref.invoke(this, $method_getTemplateList_7, null, -1091654325474735445L);
      }
      // Index 7 selects the entry written "getTemplateList()[]", the form used in the operations
      // table for a method returning a String array.
      RemoteCall call = this.ref.newCall(this, operations, 7, -1370396445613398831L);
      
      this.ref.invoke(call);
      try
      {
        return (String[])call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * TemplateNotFoundException passes through to the caller unchanged, and any other checked
   * exception is wrapped.
   */
  public String getTemplateParameters(String templateName)
    throws RemoteException, TemplateNotFoundException
  {
    try
    {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, $method_getTemplateParameters_8, new Object[] { templateName }, 6614465449435406615L);
      }
      // Index 8 selects the getTemplateParameters entry in the operations table.
      RemoteCall call = this.ref.newCall(this, operations, 8, -1370396445613398831L);
      try
      {
        call.getOutputStream().writeObject(templateName);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        return (String)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (TemplateNotFoundException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * InvalidTemplateException and OperationFailedException from the server pass through to the
   * caller unchanged.
   */
  public String provision(String request)
    throws RemoteException, InvalidTemplateException, OperationFailedException
  {
    try
    {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, $method_provision_9, new Object[] { request }, -6277716210360945238L);
      }
      // Index 9 selects the provision entry, the last one in the operations table.
      RemoteCall call = this.ref.newCall(this, operations, 9, -1370396445613398831L);
      try
      {
        call.getOutputStream().writeObject(request);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        return (String)call.getInputStream().readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (InvalidTemplateException e)
    {
      throw e;
    }
    catch (OperationFailedException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
