/*
 * Acts as the client-side proxy for a remote custom-view service: every public method forwards its
 * arguments to the remote object reached through the inherited ref and returns the reply, so
 * callers use it like a local implementation of the two interfaces. A static initializer runs once
 * per class load and picks one of two call styles for all instances. When RemoteRef offers the
 * four-argument invoke, each call goes through a cached reflective Method plus a per-method hash.
 * Otherwise it opens a RemoteCall by index into the operations table, writes the arguments,
 * invokes, reads the result and releases the call. All shared state is static and written only
 * during class initialization, and every method maps failures the same way.
 */
package com.adventnet.nms.fe.config;

import com.adventnet.nms.fe.common.ClientSession;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.ServerCustomViewAPI;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.server.NmsTableModelListener;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Properties;

/**
 * Stub class for the RemoteObject
 * 
 */
public final class AuditCVAPIImpl_Stub extends RemoteStub implements AuditCustomViewAPI, ServerCustomViewAPI, Remote
{
	/** operations string for the remote calls */
	private static final Operation[] operations = {
			new Operation(
					"boolean createCustomView(java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.adventnet.nms.fe.common.TableColumn[], java.util.Properties, java.util.Properties)"),
			new Operation(
					"java.lang.String createCustomView(java.lang.String, java.lang.String, java.util.Properties)"),
			new Operation(
					"java.lang.String createCustomView(java.lang.String, java.lang.String, java.util.Properties, com.adventnet.nms.fe.common.TableColumn[])"),
			new Operation("void endSession(java.lang.String)"),
			new Operation("java.lang.String getAllCustomViewNames(java.lang.String)[]"),
			new Operation(
					"com.adventnet.nms.fe.common.ViewData getData(java.lang.String, com.adventnet.nms.server.NmsTableModelListener, com.adventnet.nms.fe.common.ViewCriteria)"),
			new Operation("java.util.Properties getPropertiesOfObject(java.lang.String, java.lang.String)"),
			new Operation("java.lang.String getSessionId(com.adventnet.nms.fe.common.ClientSession, java.lang.String)"),
			new Operation(
					"com.adventnet.nms.fe.common.CustomViewProperties getViewProperties(java.lang.String, java.lang.String)"),
			new Operation("void initForUser(java.lang.String)"),
			new Operation(
					"boolean modifyCustomView(java.lang.String, java.lang.String, com.adventnet.nms.fe.common.TableColumn[], java.util.Properties, java.util.Properties)"),
			new Operation(
					"void registerForUpdates(java.lang.String, java.lang.String, java.lang.String, com.adventnet.nms.server.NmsTableModelListener)"),
			new Operation("boolean removeCustomView(java.lang.String, java.lang.String)"),
			new Operation("boolean renameCustomView(java.lang.String, java.lang.String, java.lang.String)"),
			new Operation(
					"boolean unRegisterForUpdates(java.lang.String, com.adventnet.nms.server.NmsTableModelListener)"),
			new Operation("boolean updateClientStatus(java.lang.String)") };
	/** hash value for the interface */
	private static final long interfaceHash = 8899880918984444345L;
	/**
	 * Fixed serialization version for this stub class; a serialized stub whose recorded value
	 * differs from this one is rejected when it is read back.
	 */
	private static final long serialVersionUID = 2;

	/**
	 * Chosen once in the static initializer and read by every method: true selects the reflective
	 * ref.invoke(Remote, Method, Object[], long) path, false selects the newCall/invoke/done path
	 * driven by the operations table. As a static boolean it is false until the initializer sets
	 * it.
	 */
	private static boolean useNewInvoke;
	/**
	 * Reflective handles for each remote method, filled by the static initializer and read only on
	 * the reflective path. The numeric suffix matches the index of the same method's signature in
	 * operations; for example, $method_getData_5 pairs with operations[5], the getData entry.
	 */
	private static java.lang.reflect.Method $method_createCustomView_0;
	private static java.lang.reflect.Method $method_createCustomView_1;
	private static java.lang.reflect.Method $method_createCustomView_2;
	private static java.lang.reflect.Method $method_endSession_3;
	private static java.lang.reflect.Method $method_getAllCustomViewNames_4;
	private static java.lang.reflect.Method $method_getData_5;
	private static java.lang.reflect.Method $method_getPropertiesOfObject_6;
	private static java.lang.reflect.Method $method_getSessionId_7;
	private static java.lang.reflect.Method $method_getViewProperties_8;
	private static java.lang.reflect.Method $method_initForUser_9;
	private static java.lang.reflect.Method $method_modifyCustomView_10;
	private static java.lang.reflect.Method $method_registerForUpdates_11;
	private static java.lang.reflect.Method $method_removeCustomView_12;
	private static java.lang.reflect.Method $method_renameCustomView_13;
	private static java.lang.reflect.Method $method_unRegisterForUpdates_14;
	private static java.lang.reflect.Method $method_updateClientStatus_15;

	/**
	 * These four are loaded eagerly. Static initializers run in textual order, so they are set
	 * before the static block below, whose first lookup needs them to describe the invoke
	 * signature being probed.
	 */
	static Class $class_java_rmi_server_RemoteRef = classForName("java.rmi.server.RemoteRef");
	static Class $class_java_rmi_Remote = classForName("java.rmi.Remote");
	static Class $class_java_lang_reflect_Method = classForName("java.lang.reflect.Method");
	static Class $class_array$$Ljava_lang_Object = classForName("[Ljava.lang.Object;");
	/**
	 * These stay null until first needed and are then filled in by the conditional expressions in
	 * the static block. A class named in several parameter lists is therefore loaded on its first
	 * mention and reused after that.
	 */
	static Class $class_com_adventnet_nms_fe_common_ServerCustomViewAPI;
	static Class $class_java_lang$String;
	static Class $class_array$Lcom_adventnet_nms_fe_common_TableColumn;
	static Class $class_java_util_Properties;
	static Class $class_com_adventnet_nms_server_NmsTableModelListener;
	static Class $class_com_adventnet_nms_fe_common_ViewCriteria;
	static Class $class_com_adventnet_nms_fe_common_ClientSession;

	/**
	 * Runs once when the class initializes. The first lookup decides the call style. The lookups
	 * that follow resolve each remote method on ServerCustomViewAPI by name and exact parameter
	 * types, which is how the three createCustomView overloads end up in separate fields.
	 */
	static
	{
		try
		{
			// Probes RemoteRef for invoke(Remote, Method, Object[], long). The returned Method is
			// discarded because only whether the lookup succeeds matters. If it is absent,
			// NoSuchMethodException jumps straight to the catch, so no $method_ field is assigned
			// and useNewInvoke is set false.
			$class_java_rmi_server_RemoteRef.getMethod("invoke", new Class[] {$class_java_rmi_Remote,
					$class_java_lang_reflect_Method, $class_array$$Ljava_lang_Object, long.class });
			// Set before the per-method lookups; if any getMethod below throws
			// NoSuchMethodException, the catch at the end of this block turns it back off.
			useNewInvoke = true;
			// Each class slot uses the pattern field != null ? field : (field =
			// classForName(...)), so the first occurrence loads and caches the class and later
			// ones reuse it. In this seven-parameter overload, String appears four times: the
			// first slot loads it and the next three read the cached field. The two Properties
			// slots work the same way.
			$method_createCustomView_0 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("createCustomView",
									new Class[] { $class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")),
											$class_java_lang$String != null ? $class_java_lang$String
													: ($class_java_lang$String = AuditCVAPIImpl_Stub
															.classForName("java.lang.String")),
											$class_java_lang$String != null ? $class_java_lang$String
													: ($class_java_lang$String = AuditCVAPIImpl_Stub
															.classForName("java.lang.String")),
											$class_java_lang$String != null ? $class_java_lang$String
													: ($class_java_lang$String = AuditCVAPIImpl_Stub
															.classForName("java.lang.String")),
											$class_array$Lcom_adventnet_nms_fe_common_TableColumn != null
													? $class_array$Lcom_adventnet_nms_fe_common_TableColumn
													: ($class_array$Lcom_adventnet_nms_fe_common_TableColumn = AuditCVAPIImpl_Stub
															.classForName("[Lcom.adventnet.nms.fe.common.TableColumn;")),
											$class_java_util_Properties != null ? $class_java_util_Properties
													: ($class_java_util_Properties = AuditCVAPIImpl_Stub
															.classForName("java.util.Properties")),
											$class_java_util_Properties != null ? $class_java_util_Properties
													: ($class_java_util_Properties = AuditCVAPIImpl_Stub
															.classForName("java.util.Properties")) });

			// Three-parameter createCustomView (String, String, Properties). getMethod separates
			// it from the other overloads only by this exact parameter list, so the types and
			// their order must match the interface declaration.
			$method_createCustomView_1 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("createCustomView",
									new Class[] { $class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")),
											$class_java_lang$String != null ? $class_java_lang$String
													: ($class_java_lang$String = AuditCVAPIImpl_Stub
															.classForName("java.lang.String")),
											$class_java_util_Properties != null ? $class_java_util_Properties
													: ($class_java_util_Properties = AuditCVAPIImpl_Stub
															.classForName("java.util.Properties")) });

			// Four-parameter overload whose TableColumn[] comes last. The array class is named in
			// its descriptor form [L...; because Class.forName needs that spelling for array
			// types.
			$method_createCustomView_2 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("createCustomView",
									new Class[] { $class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")),
											$class_java_lang$String != null ? $class_java_lang$String
													: ($class_java_lang$String = AuditCVAPIImpl_Stub
															.classForName("java.lang.String")),
											$class_java_util_Properties != null ? $class_java_util_Properties
													: ($class_java_util_Properties = AuditCVAPIImpl_Stub
															.classForName("java.util.Properties")),
											$class_array$Lcom_adventnet_nms_fe_common_TableColumn != null
													? $class_array$Lcom_adventnet_nms_fe_common_TableColumn
													: ($class_array$Lcom_adventnet_nms_fe_common_TableColumn = AuditCVAPIImpl_Stub
															.classForName("[Lcom.adventnet.nms.fe.common.TableColumn;")) });

			// This and the other single-String lookups reuse the String class cached by the
			// earlier lookups instead of loading it again.
			$method_endSession_3 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("endSession", new Class[] { $class_java_lang$String != null
									? $class_java_lang$String
									: ($class_java_lang$String = AuditCVAPIImpl_Stub
											.classForName("java.lang.String")) });

			$method_getAllCustomViewNames_4 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("getAllCustomViewNames", new Class[] { $class_java_lang$String != null
									? $class_java_lang$String
									: ($class_java_lang$String = AuditCVAPIImpl_Stub
											.classForName("java.lang.String")) });

			// The listener and criteria classes are loaded here for the first time in this block.
			// If either is missing from the classpath, the failure surfaces as
			// NoClassDefFoundError from classForName during class initialization.
			$method_getData_5 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("getData",
									new Class[] {
											$class_java_lang$String != null ? $class_java_lang$String
													: ($class_java_lang$String = AuditCVAPIImpl_Stub
															.classForName("java.lang.String")),
											$class_com_adventnet_nms_server_NmsTableModelListener != null
													? $class_com_adventnet_nms_server_NmsTableModelListener
													: ($class_com_adventnet_nms_server_NmsTableModelListener = AuditCVAPIImpl_Stub
															.classForName("com.adventnet.nms.server.NmsTableModelListener")),
											$class_com_adventnet_nms_fe_common_ViewCriteria != null
													? $class_com_adventnet_nms_fe_common_ViewCriteria
													: ($class_com_adventnet_nms_fe_common_ViewCriteria = AuditCVAPIImpl_Stub
															.classForName("com.adventnet.nms.fe.common.ViewCriteria")) });

			$method_getPropertiesOfObject_6 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("getPropertiesOfObject", new Class[] {
									$class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")),
									$class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")) });

			// ClientSession is loaded here and only here, because no other remote method takes it.
			// Its slot comes first, matching the parameter order of getSessionId.
			$method_getSessionId_7 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("getSessionId",
									new Class[] {
											$class_com_adventnet_nms_fe_common_ClientSession != null
													? $class_com_adventnet_nms_fe_common_ClientSession
													: ($class_com_adventnet_nms_fe_common_ClientSession = AuditCVAPIImpl_Stub
															.classForName("com.adventnet.nms.fe.common.ClientSession")),
											$class_java_lang$String != null ? $class_java_lang$String
													: ($class_java_lang$String = AuditCVAPIImpl_Stub
															.classForName("java.lang.String")) });

			$method_getViewProperties_8 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("getViewProperties", new Class[] {
									$class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")),
									$class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")) });

			$method_initForUser_9 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("initForUser", new Class[] { $class_java_lang$String != null
									? $class_java_lang$String
									: ($class_java_lang$String = AuditCVAPIImpl_Stub
											.classForName("java.lang.String")) });

			// The parameter list is the seven-parameter createCustomView without its workspace and
			// table names: two Strings, the TableColumn[] array, then two Properties.
			$method_modifyCustomView_10 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("modifyCustomView",
									new Class[] { $class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")),
											$class_java_lang$String != null ? $class_java_lang$String
													: ($class_java_lang$String = AuditCVAPIImpl_Stub
															.classForName("java.lang.String")),
											$class_array$Lcom_adventnet_nms_fe_common_TableColumn != null
													? $class_array$Lcom_adventnet_nms_fe_common_TableColumn
													: ($class_array$Lcom_adventnet_nms_fe_common_TableColumn = AuditCVAPIImpl_Stub
															.classForName("[Lcom.adventnet.nms.fe.common.TableColumn;")),
											$class_java_util_Properties != null ? $class_java_util_Properties
													: ($class_java_util_Properties = AuditCVAPIImpl_Stub
															.classForName("java.util.Properties")),
											$class_java_util_Properties != null ? $class_java_util_Properties
													: ($class_java_util_Properties = AuditCVAPIImpl_Stub
															.classForName("java.util.Properties")) });

			// Three Strings followed by the listener. Every one of these classes is already cached
			// by this point, so this lookup loads nothing new.
			$method_registerForUpdates_11 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("registerForUpdates",
									new Class[] { $class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")),
											$class_java_lang$String != null ? $class_java_lang$String
													: ($class_java_lang$String = AuditCVAPIImpl_Stub
															.classForName("java.lang.String")),
											$class_java_lang$String != null ? $class_java_lang$String
													: ($class_java_lang$String = AuditCVAPIImpl_Stub
															.classForName("java.lang.String")),
											$class_com_adventnet_nms_server_NmsTableModelListener != null
													? $class_com_adventnet_nms_server_NmsTableModelListener
													: ($class_com_adventnet_nms_server_NmsTableModelListener = AuditCVAPIImpl_Stub
															.classForName("com.adventnet.nms.server.NmsTableModelListener")) });

			$method_removeCustomView_12 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("removeCustomView", new Class[] {
									$class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")),
									$class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")) });

			// Three String parameters, all resolved from the single cached String class.
			$method_renameCustomView_13 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("renameCustomView", new Class[] {
									$class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")),
									$class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")),
									$class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")) });

			$method_unRegisterForUpdates_14 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("unRegisterForUpdates",
									new Class[] { $class_java_lang$String != null ? $class_java_lang$String
											: ($class_java_lang$String = AuditCVAPIImpl_Stub
													.classForName("java.lang.String")),
											$class_com_adventnet_nms_server_NmsTableModelListener != null
													? $class_com_adventnet_nms_server_NmsTableModelListener
													: ($class_com_adventnet_nms_server_NmsTableModelListener = AuditCVAPIImpl_Stub
															.classForName("com.adventnet.nms.server.NmsTableModelListener")) });

			// Last lookup in the block. If it succeeds, all sixteen Method fields are set and
			// useNewInvoke stays true.
			$method_updateClientStatus_15 = ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI != null
					? $class_com_adventnet_nms_fe_common_ServerCustomViewAPI
					: ($class_com_adventnet_nms_fe_common_ServerCustomViewAPI = AuditCVAPIImpl_Stub
							.classForName("com.adventnet.nms.fe.common.ServerCustomViewAPI")))
							.getMethod("updateClientStatus", new Class[] { $class_java_lang$String != null
									? $class_java_lang$String
									: ($class_java_lang$String = AuditCVAPIImpl_Stub.classForName("java.lang.String")) });

		}
		catch (NoSuchMethodException e)
		{
			// Reached when the invoke probe or any per-method lookup fails. Every method then
			// takes the operations-table path, which needs none of the Method fields.
			useNewInvoke = false;
		}
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so the static initializers
	 * can call it without a checked-exception handler. Thrown during class initialization, that
	 * Error propagates out of initialization and the stub class becomes unusable.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * constructor
	 */
	public AuditCVAPIImpl_Stub()
	{
	}

	/**
	 * constructor passes the remoteRef to the super class
	 */
	public AuditCVAPIImpl_Stub(RemoteRef remoteRef)
	{
		// The RemoteRef given here becomes the inherited ref field that every method below calls
		// through. The no-argument constructor leaves ref unset, so a stub built that way works
		// only once ref is restored, for example when it is deserialized.
		super(remoteRef);
	}

	/**
	 * 
	 * @param userName
	 * @param workspaceName
	 * @param tableName
	 * @param viewName
	 * @param columns
	 * @param viewProperties
	 * @param objectProperties
	 * @throws com.adventnet.nms.fe.common.CustomViewException
	 */
	public boolean createCustomView(String userName, String workspaceName, String tableName, String viewName,
			TableColumn[] columns, Properties viewProperties, Properties objectProperties)
					throws RemoteException, CustomViewException
	{
		try
		{
			// On the reflective path the arguments travel as one Object[] in declaration order.
			// The long literal is this method's hash, which the remote side uses to identify the
			// method, so it must stay paired with $method_createCustomView_0.
			if (useNewInvoke)
			{
				Object result = ref.invoke(this, $method_createCustomView_0,
						new Object[] { userName, workspaceName, tableName, viewName, columns,
								viewProperties, objectProperties },
						5985260139195015394L);
				// A primitive boolean result comes back boxed as a Boolean from the reflective
				// invoke and is unboxed here. The fallback path reads the same value with
				// readBoolean instead.
				return ((Boolean) result).booleanValue();
			}
			// Index 0 selects the seven-parameter createCustomView signature in operations.
			// interfaceHash identifies the interface as a whole, so both the index and the table
			// order have to agree with the remote side.
			RemoteCall remoteCall = ref.newCall(this, operations, 0, interfaceHash);
			try
			{
				// Arguments are written in parameter order. The receiving side reads them back in
				// that same order, so reordering these writes would hand values to the wrong
				// parameters.
				ObjectOutput output = remoteCall.getOutputStream();
				output.writeObject(userName);
				output.writeObject(workspaceName);
				output.writeObject(tableName);
				output.writeObject(viewName);
				output.writeObject(columns);
				output.writeObject(viewProperties);
				output.writeObject(objectProperties);
			}
			catch (IOException e)
			{
				// MarshalException is a RemoteException, so this failure leaves through the
				// RemoteException catch below unchanged instead of being wrapped.
				throw new MarshalException("error marshalling arguments", e);
			}
			// Sends the call and waits for the reply. An exception raised by the remote method is
			// rethrown from here, before any result is read.
			ref.invoke(remoteCall);
			boolean result;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				// The result was written as a primitive, so it is read with readBoolean rather
				// than readObject. That is also why this method needs no ClassNotFoundException
				// catch.
				result = input.readBoolean();
			}
			catch (IOException e)
			{
				throw new UnmarshalException("error unmarshalling return", e);
			}
			finally
			{
				// Placed in finally so the call is released whether reading the result succeeds or
				// throws.
				ref.done(remoteCall);
			}
			return result;
		}
		catch (RuntimeException e)
		{
			// Catch order matters. RuntimeException, RemoteException (including the Marshal and
			// Unmarshal exceptions thrown above) and the declared CustomViewException pass through
			// untouched.
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (CustomViewException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// The reflective ref.invoke is declared to throw Exception, so any other checked
			// exception lands here. It is wrapped in UnexpectedException, which is itself a
			// RemoteException, so callers only ever see declared types.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * 
	 * @param userName
	 * @param tableName
	 * @param viewProperties
	 */
	public String createCustomView(String userName, String tableName, Properties viewProperties)
			throws RemoteException, CustomViewException
	{
		try
		{
			if (useNewInvoke)
			{
				// Same reflective pattern, with three arguments and the hash that pairs with the
				// three-parameter overload.
				Object result = ref.invoke(this, $method_createCustomView_1,
						new Object[] { userName, tableName, viewProperties }, -1427999836439458176L);
				// A null reply passes through this cast as null. A reply of any other type would
				// fail with ClassCastException, which the RuntimeException catch passes through.
				return (String) result;
			}
			// Index 1 is the three-parameter createCustomView entry in operations.
			RemoteCall remoteCall = ref.newCall(this, operations, 1, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				output.writeObject(userName);
				output.writeObject(tableName);
				output.writeObject(viewProperties);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			String result;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				// readObject can also throw ClassNotFoundException when the reply's class cannot
				// be resolved locally, hence the second catch below. Both failures are reported as
				// UnmarshalException.
				Object value = input.readObject();
				result = (String) value;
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
				// Releases the call after the reply is read or after either unmarshalling failure.
				ref.done(remoteCall);
			}
			return result;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (CustomViewException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * 
	 * @param userName
	 * @param tableName
	 * @param viewProperties
	 * @param columns
	 * @return java.lang.String
	 * @throws com.adventnet.nms.fe.common.CustomViewException
	 */
	public String createCustomView(String userName, String tableName, Properties viewProperties,
			TableColumn[] columns) throws RemoteException, CustomViewException
	{
		try
		{
			if (useNewInvoke)
			{
				// Four arguments, ending with the column array, paired with this overload's own
				// hash and Method field.
				Object result = ref.invoke(this, $method_createCustomView_2,
						new Object[] { userName, tableName, viewProperties, columns },
						8919334513782774786L);
				return (String) result;
			}
			// Index 2 is the overload whose TableColumn[] comes last. It differs from index 1 only
			// by that trailing argument, so swapping the two indices would send a mismatched
			// argument count.
			RemoteCall remoteCall = ref.newCall(this, operations, 2, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				output.writeObject(userName);
				output.writeObject(tableName);
				output.writeObject(viewProperties);
				// The whole column array is written as one object; a null array is written as null
				// like any other argument.
				output.writeObject(columns);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			String result;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				Object value = input.readObject();
				result = (String) value;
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
				ref.done(remoteCall);
			}
			return result;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (CustomViewException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * 
	 * @param sessionId
	 */
	public void endSession(String sessionId) throws RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// No result is expected, so the value returned by the reflective invoke is
				// ignored.
				ref.invoke(this, $method_endSession_3, new Object[] { sessionId }, -1448944208297218095L);
			}
			else
			{
				// Index 3 is the endSession entry, the first void method in operations.
				RemoteCall remoteCall = ref.newCall(this, operations, 3, interfaceHash);
				try
				{
					ObjectOutput output = remoteCall.getOutputStream();
					output.writeObject(sessionId);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				// With nothing to read back, the call is released right after invoke returns.
				ref.invoke(remoteCall);
				ref.done(remoteCall);
			}
			return;
		}
		catch (RuntimeException e)
		{
			// This method does not declare CustomViewException, so only runtime and remote
			// exceptions pass through. Any other checked exception reaches the final catch and is
			// wrapped.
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
	 * 
	 * @param workspace
	 * @return java.lang.String[]
	 * @throws com.adventnet.nms.fe.common.CustomViewException
	 */
	public String[] getAllCustomViewNames(String workspace) throws RemoteException, CustomViewException
	{
		try
		{
			if (useNewInvoke)
			{
				// The single workspace argument is still passed inside an Object[], as the
				// reflective invoke requires.
				Object result = ref.invoke(this, $method_getAllCustomViewNames_4, new Object[] { workspace },
						-7683026590747834682L);
				return (String[]) result;
			}
			// Index 4 picks operations[4], whose signature string ends in [] because the method
			// returns String[].
			RemoteCall remoteCall = ref.newCall(this, operations, 4, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				output.writeObject(workspace);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			String[] viewNames;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				Object value = input.readObject();
				// The reply is cast as one array. A null reply stays null, and an empty array
				// comes back empty.
				viewNames = (String[]) value;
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
				ref.done(remoteCall);
			}
			return viewNames;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (CustomViewException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * 
	 * @param viewName
	 * @param listener
	 * @param criteria
	 * @return com.adventnet.nms.fe.common.ViewData
	 * @throws com.adventnet.nms.fe.common.CustomViewException
	 */
	public ViewData getData(String viewName, NmsTableModelListener listener,
			ViewCriteria criteria) throws RemoteException, CustomViewException
	{
		try
		{
			if (useNewInvoke)
			{
				// The view name, listener and criteria travel together as one argument array.
				Object result = ref.invoke(this, $method_getData_5,
						new Object[] { viewName, listener, criteria },
						-5426798348386712275L);
				return (ViewData) result;
			}
			// Index 5 is the getData entry; its argument order must match the types listed in
			// operations[5].
			RemoteCall remoteCall = ref.newCall(this, operations, 5, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				output.writeObject(viewName);
				// The listener is written like any other argument, between the view name and the
				// criteria, in the order the signature lists them.
				output.writeObject(listener);
				output.writeObject(criteria);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			ViewData viewData;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				Object value = input.readObject();
				// The reply is cast to ViewData; unmarshalling failures are reported as
				// UnmarshalException below, and the call is released in finally either way.
				viewData = (ViewData) value;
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
				ref.done(remoteCall);
			}
			return viewData;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (CustomViewException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * 
	 * @param objectType
	 * @param objectName
	 * @return java.util.Properties
	 */
	public Properties getPropertiesOfObject(String objectType, String objectName) throws RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// Object type first, then object name, matching the parameter order in the Method
				// lookup.
				Object result = ref.invoke(this, $method_getPropertiesOfObject_6,
						new Object[] { objectType, objectName }, 974594675062946024L);
				return (Properties) result;
			}
			// Index 6 is getPropertiesOfObject. This method does not declare CustomViewException,
			// so its catch list lacks that case.
			RemoteCall remoteCall = ref.newCall(this, operations, 6, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				output.writeObject(objectType);
				output.writeObject(objectName);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			Properties properties;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				Object value = input.readObject();
				// The reply is cast to Properties; a null reply stays null.
				properties = (Properties) value;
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
				ref.done(remoteCall);
			}
			return properties;
		}
		catch (RuntimeException e)
		{
			// Only runtime and remote exceptions pass through unchanged here. Any other checked
			// exception is wrapped in UnexpectedException by the last catch.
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
	 * Forwards a client session and a user name, then returns the session identifier string from
	 * the reply. It declares no CustomViewException, so only runtime and remote exceptions pass
	 * through unwrapped and any other checked exception is wrapped.
	 */
	public String getSessionId(ClientSession clientSession, String userName) throws RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				Object result = ref.invoke(this, $method_getSessionId_7,
						new Object[] { clientSession, userName }, -8992667297406090340L);
				return (String) result;
			}
			// Index 7 is getSessionId; the session object is written before the user name.
			RemoteCall remoteCall = ref.newCall(this, operations, 7, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				output.writeObject(clientSession);
				output.writeObject(userName);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			String result;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				Object value = input.readObject();
				result = (String) value;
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
				ref.done(remoteCall);
			}
			return result;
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
	 * 
	 * @param workspaceName
	 * @param viewName
	 * @return com.adventnet.nms.fe.common.CustomViewProperties
	 * @throws com.adventnet.nms.fe.common.CustomViewException
	 */
	public CustomViewProperties getViewProperties(String workspaceName, String viewName)
			throws RemoteException, CustomViewException
	{
		try
		{
			if (useNewInvoke)
			{
				// Workspace name first, then view name, as in the getViewProperties Method lookup.
				Object result = ref.invoke(this, $method_getViewProperties_8,
						new Object[] { workspaceName, viewName }, -5081748687744656530L);
				return (CustomViewProperties) result;
			}
			// Index 8 is getViewProperties.
			RemoteCall remoteCall = ref.newCall(this, operations, 8, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				output.writeObject(workspaceName);
				output.writeObject(viewName);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			CustomViewProperties viewProperties;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				Object value = input.readObject();
				// The reply is cast to CustomViewProperties; a reply of another type fails the
				// cast with a runtime exception, which is passed through.
				viewProperties = (CustomViewProperties) value;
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
				ref.done(remoteCall);
			}
			return viewProperties;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (CustomViewException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * 
	 * @param userName
	 * @throws com.adventnet.nms.fe.common.CustomViewException
	 */
	public void initForUser(String userName) throws RemoteException, CustomViewException
	{
		try
		{
			if (useNewInvoke)
			{
				// A void call, so the reflective invoke's return value is discarded, as in
				// endSession.
				ref.invoke(this, $method_initForUser_9, new Object[] { userName }, 4937642921838285646L);
			}
			else
			{
				// Index 9 is initForUser. It is void like endSession, but it also declares
				// CustomViewException.
				RemoteCall remoteCall = ref.newCall(this, operations, 9, interfaceHash);
				try
				{
					ObjectOutput output = remoteCall.getOutputStream();
					output.writeObject(userName);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(remoteCall);
				// There is no result to read, so the call is released straight after invoke.
				ref.done(remoteCall);
			}
			return;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (CustomViewException e)
		{
			// Unlike endSession, this method declares CustomViewException, so a
			// CustomViewException passes through here instead of being wrapped.
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * 
	 * @param userName
	 * @param viewName
	 * @param columns
	 * @param viewProperties
	 * @param objectProperties
	 * @throws com.adventnet.nms.fe.common.CustomViewException
	 */
	public boolean modifyCustomView(String userName, String viewName, TableColumn[] columns,
			Properties viewProperties, Properties objectProperties) throws RemoteException, CustomViewException
	{
		try
		{
			if (useNewInvoke)
			{
				// Five arguments in declaration order, paired with modifyCustomView's own hash.
				Object result = ref.invoke(this, $method_modifyCustomView_10, new Object[] { userName,
						viewName, columns, viewProperties, objectProperties },
						-1545365189568868666L);
				return ((Boolean) result).booleanValue();
			}
			// Index 10 is modifyCustomView.
			RemoteCall remoteCall = ref.newCall(this, operations, 10, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				// The write order is user, view, columns, view properties and object properties,
				// the same order as the parameter list in operations[10].
				output.writeObject(userName);
				output.writeObject(viewName);
				output.writeObject(columns);
				output.writeObject(viewProperties);
				output.writeObject(objectProperties);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			boolean result;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				// The result is read as a primitive boolean, so only IOException can arise while
				// reading it.
				result = input.readBoolean();
			}
			catch (IOException e)
			{
				throw new UnmarshalException("error unmarshalling return", e);
			}
			finally
			{
				ref.done(remoteCall);
			}
			return result;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (CustomViewException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * 
	 * @param sessionId
	 * @param viewName
	 * @param workspaceName
	 * @param listener
	 */
	public void registerForUpdates(String sessionId, String viewName, String workspaceName,
			NmsTableModelListener listener) throws RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// A void call with four arguments; the reflective result is discarded.
				ref.invoke(this, $method_registerForUpdates_11,
						new Object[] { sessionId, viewName, workspaceName, listener },
						3114841864595092549L);
			}
			else
			{
				// Index 11 is registerForUpdates.
				RemoteCall remoteCall = ref.newCall(this, operations, 11, interfaceHash);
				try
				{
					ObjectOutput output = remoteCall.getOutputStream();
					output.writeObject(sessionId);
					output.writeObject(viewName);
					output.writeObject(workspaceName);
					// The listener is written last, matching its position in the signature.
					output.writeObject(listener);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(remoteCall);
				// With no result to read, the call is released right after invoke returns.
				ref.done(remoteCall);
			}
			return;
		}
		catch (RuntimeException e)
		{
			// No CustomViewException is declared here, so any checked exception other than
			// RemoteException is wrapped.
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
	 * 
	 * @param userName
	 * @param viewName
	 * @return boolean
	 * @throws com.adventnet.nms.fe.common.CustomViewException
	 */
	public boolean removeCustomView(String userName, String viewName) throws RemoteException, CustomViewException
	{
		try
		{
			if (useNewInvoke)
			{
				// The user name and view name are passed in that order.
				Object result = ref.invoke(this, $method_removeCustomView_12, new Object[] { userName, viewName },
						-7425126809693737426L);
				return ((Boolean) result).booleanValue();
			}
			// Index 12 is removeCustomView.
			RemoteCall remoteCall = ref.newCall(this, operations, 12, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				output.writeObject(userName);
				output.writeObject(viewName);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			boolean result;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				// The boolean reply is read as a primitive, and the call is released in finally.
				result = input.readBoolean();
			}
			catch (IOException e)
			{
				throw new UnmarshalException("error unmarshalling return", e);
			}
			finally
			{
				ref.done(remoteCall);
			}
			return result;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (CustomViewException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * 
	 * @param userName
	 * @param oldViewName
	 * @param newViewName
	 * @throws com.adventnet.nms.fe.common.CustomViewException
	 */
	public boolean renameCustomView(String userName, String oldViewName, String newViewName)
			throws RemoteException, CustomViewException
	{
		try
		{
			if (useNewInvoke)
			{
				// User name, then old name, then new name; swapping the two view names would
				// reverse the rename.
				Object result = ref.invoke(this, $method_renameCustomView_13,
						new Object[] { userName, oldViewName, newViewName }, 5849802659456999344L);
				return ((Boolean) result).booleanValue();
			}
			// Index 13 is renameCustomView, whose signature lists three Strings.
			RemoteCall remoteCall = ref.newCall(this, operations, 13, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				// The write order has to match the remote side's read order: user, old view name,
				// new view name.
				output.writeObject(userName);
				output.writeObject(oldViewName);
				output.writeObject(newViewName);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			boolean result;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				result = input.readBoolean();
			}
			catch (IOException e)
			{
				throw new UnmarshalException("error unmarshalling return", e);
			}
			finally
			{
				ref.done(remoteCall);
			}
			return result;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (CustomViewException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * 
	 * @param sessionId
	 * @param listener
	 */
	public boolean unRegisterForUpdates(String sessionId, NmsTableModelListener listener)
			throws RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// The session id and listener are passed in that order; the Boolean reply is
				// unboxed.
				Object result = ref.invoke(this, $method_unRegisterForUpdates_14,
						new Object[] { sessionId, listener }, -8950328247015769184L);
				return ((Boolean) result).booleanValue();
			}
			// Index 14 is unRegisterForUpdates. It returns a boolean, unlike the void
			// registerForUpdates at index 11.
			RemoteCall remoteCall = ref.newCall(this, operations, 14, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				output.writeObject(sessionId);
				output.writeObject(listener);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			boolean result;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				// The boolean is read as a primitive, so no ClassNotFoundException handling is
				// needed.
				result = input.readBoolean();
			}
			catch (IOException e)
			{
				throw new UnmarshalException("error unmarshalling return", e);
			}
			finally
			{
				ref.done(remoteCall);
			}
			return result;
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
	 * Sends a session id and returns the remote side's boolean reply, using index 15, the last
	 * entry in operations. Like the other boolean calls, it reads a primitive on the fallback
	 * path, and it declares no CustomViewException.
	 */
	public boolean updateClientStatus(String sessionId) throws RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				Object result = ref.invoke(this, $method_updateClientStatus_15, new Object[] { sessionId },
						-2590095959786561351L);
				return ((Boolean) result).booleanValue();
			}
			// Index 15 selects the updateClientStatus signature.
			RemoteCall remoteCall = ref.newCall(this, operations, 15, interfaceHash);
			try
			{
				ObjectOutput output = remoteCall.getOutputStream();
				output.writeObject(sessionId);
			}
			catch (IOException e)
			{
				throw new MarshalException("error marshalling arguments", e);
			}
			ref.invoke(remoteCall);
			boolean result;
			try
			{
				ObjectInput input = remoteCall.getInputStream();
				// The call is released in the finally below whether or not this read succeeds.
				result = input.readBoolean();
			}
			catch (IOException e)
			{
				throw new UnmarshalException("error unmarshalling return", e);
			}
			finally
			{
				ref.done(remoteCall);
			}
			return result;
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
			// Any checked exception other than RemoteException reaching here is wrapped in
			// UnexpectedException.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}
