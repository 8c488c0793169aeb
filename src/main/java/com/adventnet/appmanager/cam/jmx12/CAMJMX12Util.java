/*
 * Lets code browse and act on remote JMX agents: it lists domains, MBean attributes with their
 * table and composite column layouts, and callable operations, and it invokes operations. It also
 * attaches notification listeners for the profiles stored in AM_JMXNOTIFICATION_PROFILES.
 * Connection details arrive as an agentInfo map, either passed in or looked up by resource id
 * through CAMDBUtil, and JMXUtil builds the connector from them. The browse and invoke methods
 * each open a connector and close it in a finally block. The listener methods instead keep the
 * connector open and record it, together with its listener, in two static maps keyed by the
 * profile id string, which later deregistration and deletion calls read back.
 */
package com.adventnet.appmanager.cam.jmx12;

import com.adventnet.appmanager.cam.CAMDBUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.CAMJMXUtilInterface;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.jmx.JMXUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.management.Descriptor;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularType;
import javax.management.remote.JMXConnector;

public final class CAMJMX12Util implements CAMJMXUtilInterface {

	/**
	 * Profile id string to the JMXNotificationListener registered for it; deregistration passes
	 * this same instance to removeNotificationListener, because JMX matches listeners by object.
	 */
	private static HashMap idVsListener = new HashMap();
	 /**
	  * Profile id string to the connector kept open for that profile's listener; deregistration
	  * removes and closes it, and getMBeanServerConnectionForNotificationID hands it out.
	  */
	 private static HashMap idVsConnector = new HashMap();
	 private static AMConnectionPool cp = AMConnectionPool.getInstance();
     /**
      * Joins a column name and its type in getModelMBeanColumnNamesAndTypes entries, e.g.
      * "count|int".
      */
     private static final String NAME_TYPESEPARATOR = "|";

	/**
	 * Same as the two-argument form with the glassfish flag set to false.
	 */
	public static JMXConnector getConnector(Map agentInfo) throws Exception {

		return getConnector(agentInfo, false);
	}

	/**
	 * The flag is passed through unchanged, so what it changes is decided inside JMXUtil.
	 */
	public static JMXConnector getConnector(Map agentInfo, boolean glassfish) throws Exception {
		return JMXUtil.getConnector(agentInfo, glassfish);
	}

	/**
	 * Returns the agent's domain names as a list, and throws if no connector can be made; once
	 * connected, any failure returns what was gathered so far instead of throwing.
	 */
	public static Collection getDomains(Map agentInfo) throws Exception {

		List retC = new ArrayList();
		String domains[] = null;
		JMXConnector connector = getConnector(agentInfo);
		// Checked before the try, so the finally block never calls close on a null connector.
		if (connector == null) {
			AMLog.debug("CAM : Could not get domains for agent as unable to connect." + agentInfo);
			throw new Exception("CAM : Could not get domains for agent as unable to connect.");
		}
		try {
			MBeanServerConnection connection = connector.getMBeanServerConnection();

			domains = connection.getDomains();
			int size = domains.length;
			for (int i = 0; i < size; i++) {
				retC.add(domains[i]);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// Matched on the toString text (class name plus message), so an exception whose
			// message names that class also triggers it; the caller then gets a single "*" entry.
			if (ex.toString().indexOf("UnsupportedOperationException") != -1) {
				retC.add("*");
			}
			// The return still runs the finally block, so the connector is closed on this path
			// too.
			return retC;
		}
		finally {
			connector.close();
			connector = null;
		}
		return retC;

	}

	/**
	 * The result holds "mbeaninfo" (ObjectName to a list of attribute maps with NAME, TYPE,
	 * MBEAN_CLASSNAME) and "tablecolsinfo" (keys like "<objectname>_<attribute>_columnnames" and
	 * "_columntypes"); any Throwable returns whatever was filled so far.
	 */
	public static Map showMBeansOfDomain(Map agentInfo, String obNameStr) throws Exception
	{
		Map mapToReturn = new HashMap();
		JMXConnector connector = null;
		try {
			// Default limit; when am.cam.mbeanslistsize is unset, parseInt(null) throws
			// NumberFormatException, which is caught, so 250 stays.
			int maxmbeansCount = 250;
			int mbeansCount = 0;
			try {
				maxmbeansCount = Integer.parseInt(System.getProperty("am.cam.mbeanslistsize"));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			ObjectName obName = new ObjectName(obNameStr);
			Map map = new HashMap();
			Map colDetailsMap = new HashMap();
			connector = getConnector(agentInfo);
			MBeanServerConnection mbsc = connector.getMBeanServerConnection();
			// A null query expression keeps every MBean that matches the ObjectName pattern.
			Set mbeans = mbsc.queryMBeans(obName, null);
			Iterator it = mbeans.iterator();
			ObjectName oname = null;
			ObjectInstance ois = null;
			while (it.hasNext()) {
				// Per-MBean try: if reading one MBean fails, it is skipped, gets no entry in map,
				// does not count toward the limit, and the loop goes on.
				try {
					List mbeanInfoMap = new ArrayList();
					ois = (ObjectInstance) it.next();
					oname = ois.getObjectName();
					MBeanInfo mbI = mbsc.getMBeanInfo(oname);
					if (mbI == null || ois == null) {
						System.out.println("Ignoring the MBean with object name " + oname + " as no MBean Info is being returned by Agent.");
						continue;
					}
					MBeanAttributeInfo[] mbainfo = mbI.getAttributes();
					Map tmpMapForMBeanInfo = null;
					for (int i = 0; i < mbainfo.length; i++) {
						tmpMapForMBeanInfo = new HashMap();
						MBeanAttributeInfo mInfo = mbainfo[i];
						tmpMapForMBeanInfo.put("NAME", mInfo.getName());
						tmpMapForMBeanInfo.put("TYPE", mInfo.getType());
						// This is the class of the attribute-info object, e.g.
						// ModelMBeanAttributeInfo for model MBeans, not the class of the MBean.
						tmpMapForMBeanInfo.put("MBEAN_CLASSNAME", mInfo.getClass().getName());
						// For plain attribute infos the column layout comes from reading the live
						// value; for model MBeans it comes from the descriptor and is stored on
						// the attribute's own map.
						if (mInfo.getType().equals("javax.management.openmbean.TabularData")) {
							if (!(mInfo instanceof javax.management.modelmbean.ModelMBeanAttributeInfo)) {
								String tableName = mInfo.getName();
								// The helper runs once per put, so the attribute value is read
								// from the agent twice for each table.
								colDetailsMap.put(oname + "_" + tableName + "_columnnames", (getTabularDataColumnNamesAndTypes(mbsc, oname, tableName)).get("columnnames"));
								colDetailsMap.put(oname + "_" + tableName + "_columntypes", (getTabularDataColumnNamesAndTypes(mbsc, oname, tableName)).get("columntypes"));
							}
							else {
                                List list = getModelMBeanColumnNamesAndTypes(mInfo);
						        tmpMapForMBeanInfo.put("ModelMBeanAttributeInfo_ExtraInfo",list );
							}
						}
						else if ((mInfo.getType()).equals("javax.management.openmbean.CompositeData")) {
							String tableName = mInfo.getName();
							colDetailsMap.put(oname + "_" + tableName + "_columnnames", (getCompositeDataColumnNamesAndTypes(mbsc, oname, tableName)).get("columnnames"));
							colDetailsMap.put(oname + "_" + tableName + "_columntypes", (getCompositeDataColumnNamesAndTypes(mbsc, oname, tableName)).get("columntypes"));
						}

						mbeanInfoMap.add(tmpMapForMBeanInfo);
					}
					map.put(oname, mbeanInfoMap);
					// Counts stored MBeans only; with the default 250, storing the 250th makes the
					// count 250, the test fails, and the loop logs and stops, so at most
					// maxmbeansCount entries are kept.
					if (++mbeansCount < maxmbeansCount) {
						continue;
					}
					AMLog.debug("CAM : Reached the limit for max mbeans. Ignoring the rest of the MBeans in this domain. Could go out of memory. am.cam.mbeanslistsize " + maxmbeansCount);
					break;
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			mapToReturn.put("mbeaninfo", map);
			mapToReturn.put("tablecolsinfo", colDetailsMap);
			return mapToReturn;
		}
		catch (Throwable e) {
			e.printStackTrace();
			System.out.println("Exceptio " + e);
			return mapToReturn;
		}
		finally {
			// The connector is still null when ObjectName parsing or getConnector failed.
			if (connector != null) {
				connector.close();
				connector = null;
			}
		}
	}

	/**
	 * Columns come from the row type of the TabularType. Each gets code "3" when isNumeric accepts
	 * its class name and "2" otherwise, and colNames and colTypes stay aligned by index. A failed
	 * read leaves both vectors empty, and a value that is not TabularData throws
	 * ClassCastException to the caller.
	 */
	private static Map getTabularDataColumnNamesAndTypes(MBeanServerConnection mbsc, ObjectName mBeanName, String tableName) throws Exception {
		System.out.println(" mBean Name .." + mBeanName + " Table Name " + tableName);
		Vector colNames = new Vector();
		Vector colTypes = new Vector();
		Object tableData = null;
		try {
			tableData = mbsc.getAttribute(mBeanName, tableName);
		}
		catch (Exception exx) {
			System.out.println(" Could not get tabular data as attribute name was wrong");
			exx.printStackTrace();
		}
		if (tableData != null) {
			TabularData tabularData = (TabularData) tableData;
			TabularType ttype = tabularData.getTabularType();
			CompositeType ct = ttype.getRowType();
			Iterator itr = ct.keySet().iterator();
			String key = null;
			while (itr.hasNext()) {
				key = (String) itr.next();
				OpenType ot = ct.getType(key);
				String colName = key;
				// e.g. an item typed java.lang.Long gets "3", one typed java.lang.String gets "2".
				if (isNumeric(ot.getClassName())) {
					colTypes.add("3");
					colNames.add(colName);
				}
				else {
					colTypes.add("2");
					colNames.add(colName);
				}
			}
		}
		Map toReturn = new HashMap();
		toReturn.put("columnnames", colNames);
		toReturn.put("columntypes", colTypes);
		return toReturn;
	}

	/**
	 * Same coding as the tabular helper but from the CompositeType of the value; here a failed
	 * read is rethrown, and a null value gives empty vectors.
	 */
	private static Map getCompositeDataColumnNamesAndTypes(MBeanServerConnection mbsc, ObjectName mBeanName, String tableName) throws Exception {
		Vector colNames = new Vector();
		Vector colTypes = new Vector();
		Object compData = null;
		try {
			compData = mbsc.getAttribute(mBeanName, tableName);
		}
		catch (Exception exx) {
			System.out.println(" Could not get composite data as attribute name was wrong");
			exx.printStackTrace();
			throw exx;
		}
		if (compData != null) {
			CompositeData c = (CompositeData) compData;
			CompositeType type = c.getCompositeType();
			Set s = type.keySet();
			Iterator iter = s.iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				String atype = type.getType(name).getClassName();
				if (isNumeric(atype)) {
					colTypes.add("3");
					colNames.add(name);
				}
				else {
					colTypes.add("2");
					colNames.add(name);
				}
			}
		}

		Map toReturn = new HashMap();
		toReturn.put("columnnames", colNames);
		toReturn.put("columntypes", colTypes);
		return toReturn;
	}

	/**
	 * Exact class-name match: Long, Integer and Double, boxed or primitive, give true; anything
	 * else, e.g. "java.lang.Float" or "short", gives false, as does null.
	 */
	public static boolean isNumeric(String type) {
		if (type == null || type.equals("javax.jmx.openmbean.TabularData")) {
			return false;
		}
		else if (type.equals("java.lang.Long") || type.equals("java.lang.Integer") || type.equals("long") || type.equals("int") || type.equals("java.lang.Double") || type.equals("double")) {
			return true;
		}
		return false;
	}

    /**
     * Casts to ModelMBeanAttributeInfo, so other infos throw ClassCastException. Descriptor fields
     * whose name starts with "columnattribute" (a case-sensitive match on the lowercased prefix)
     * must hold a nested Descriptor, and each yields "name|type". For example, a field
     * "columnattribute1" with name=count and type=int yields "count|int".
     */
    public static List getModelMBeanColumnNamesAndTypes( MBeanAttributeInfo mbeanAttributeInfo )
	{
	    ArrayList columns = new ArrayList();
		String ATTRIBUTE_COLUMN = "columnAttribute";
	
		ModelMBeanAttributeInfo modelinfo = (ModelMBeanAttributeInfo)mbeanAttributeInfo;
		Descriptor desc = modelinfo.getDescriptor();
		String[] columndesc = desc.getFieldNames();
		for(int k=0;k<columndesc.length;k++)
		{
			if(columndesc[k].startsWith(ATTRIBUTE_COLUMN.toLowerCase()))
			{
				Descriptor columndescriptor = (Descriptor)desc.getFieldValue(columndesc[k]);
				String columnname = (String)columndescriptor.getFieldValue("name");
				columns.add(columnname + NAME_TYPESEPARATOR + columndescriptor.getFieldValue("type"));		
			}
		}
		return columns;
	}
	
	/**
	 * Sample run against one agent: lists operations of every MBean, then invokes one operation on
	 * resource 15, whose agent info comes from the database.
	 */
	public static void main(String arg[]) throws Exception {
		Map agentInfo = new HashMap();
		agentInfo.put("TYPE", "JMX1.2-MX4J-RMI");
		agentInfo.put("TARGETNAME", "agent-host.example");
		agentInfo.put("PORTNO", "1099");
		agentInfo.put("JNDIPATH", "/jmxconnector");
		showMBeansOperations(agentInfo, "*:*");
		System.out.println("Result after invoking operations is.. " + new CAMJMX12Util().invokeMBeansOperations(15, "SmartStdDomain:type=SimpleDM,name=dsc,PositionID=9", "changeValues", new Object[] { "TestValue", new Integer(5) }, new String[] { "java.lang.String", "java.lang.Integer" }));
	}

	/**
	 * Maps each MBean's ObjectName to the list of its supported operations. An MBean without a
	 * supported operation has no entry.
	 */
	public static Map showMBeansOperations(Map agentInfo, String obNameStr) throws Exception {
		Map map = new HashMap();
		JMXConnector connector = null;
		try {
			ObjectName obName = new ObjectName(obNameStr);
			connector = getConnector(agentInfo);
			MBeanServerConnection mbsc = connector.getMBeanServerConnection();
			Set mbeans = mbsc.queryMBeans(obName, null);
			Iterator it = mbeans.iterator();
			ObjectName oname = null;
			ObjectInstance ois = null;
			List mbeanInfoList = null;
			Map operationDetailsMap = null;
			MBeanInfo mbI = null;
			MBeanOperationInfo mBeanOpInfo = null;
			MBeanOperationInfo mBeanOpInfoArr[] = null;
			MBeanParameterInfo[] mBeanOperParameterInfoArr = null;
			MBeanParameterInfo mBeanOperParameterInfo = null;

			int numberOfOperations = 0;
			int numberOfParameters = 0;
			boolean isSupported = false;
			boolean hasOperations = false;
			String operParamType = null;
			String opernName = null;

			while (it.hasNext()) {
				mbeanInfoList = new ArrayList();
				ois = (ObjectInstance) it.next();
				oname = ois.getObjectName();
				mbI = mbsc.getMBeanInfo(oname);
				if (mbI == null || ois == null) {
					System.out.println("Ignoring the MBean with object name " + oname + " as no MBean Info is being returned by Agent.");
					continue;
				}

				mBeanOpInfoArr = mbI.getOperations();
				numberOfOperations = mBeanOpInfoArr.length;
				// An MBean with no operations gets no list entry in map.
				hasOperations = (numberOfOperations > 0);
				if (hasOperations) {
					for (int i = 0; i < numberOfOperations; i++) {
						isSupported = false;
						operationDetailsMap = new HashMap();
						mBeanOpInfo = mBeanOpInfoArr[i];
						opernName = mBeanOpInfo.getName();
						String returnType = mBeanOpInfo.getReturnType();
						mBeanOperParameterInfoArr = mBeanOpInfo.getSignature();
						numberOfParameters = mBeanOperParameterInfoArr.length;
						// A zero-parameter operation is supported outright, because the parameter
						// loop below does not run.
						if (numberOfParameters == 0) {
							isSupported = true;
						}
						String argsDisplay = "";
						ArrayList typeList = new ArrayList(numberOfParameters);
						for (int j = 0; j < numberOfParameters; j++) {
							mBeanOperParameterInfo = mBeanOperParameterInfoArr[j];
							operParamType = mBeanOperParameterInfo.getType();

							// Accepted parameter types are String, Boolean/boolean, Integer/int,
							// Long/long, Double/double and Float/float; the first other type ends
							// the loop with isSupported false.
							isSupported = (operParamType.equals("java.lang.String") || operParamType.equals("java.lang.Boolean") || operParamType.equals("boolean") || operParamType.equals("java.lang.Integer") || operParamType.equals("int") || operParamType.equals("java.lang.Long") || operParamType.equals("long") || operParamType.equals("java.lang.Double") || operParamType.equals("double") || operParamType.equals("java.lang.Float") || operParamType.equals("float"));
							if (!isSupported) {
								break;
							} // No need to iterate more if one of the parameter types are not supported
							typeList.add(operParamType);
							argsDisplay = argsDisplay + operParamType + " " + mBeanOperParameterInfo.getName() + ",";
						}
						if (isSupported) // Display this operation only when all its parameter types are supported
						{
							if (numberOfParameters > 0) {
								// Drops the trailing comma: parameters (int count, String label)
								// build "int count,java.lang.String label," and display as "void
								// reset (int count,java.lang.String label)".
								argsDisplay = argsDisplay.substring(0, argsDisplay.length() - 1);
								// paramtypelist is present only for operations that take
								// parameters.
								operationDetailsMap.put("paramtypelist", typeList);
							}
							operationDetailsMap.put("operationdisplayname", returnType + " " + opernName + " (" + argsDisplay  + ")");
							// Stored as a string, e.g. "2".
							operationDetailsMap.put("numberofparams", "" + numberOfParameters);
							operationDetailsMap.put("operationname", opernName);
							mbeanInfoList.add(operationDetailsMap); // Represents only one operation.
							// Re-puts the same list object for each supported operation, so the
							// entry ends up holding every supported operation of the MBean.
							map.put(oname, mbeanInfoList);
						}
					}
				}
			}

		}
		catch (Throwable e) {
			e.printStackTrace();
			System.out.println("Exception " + e);
			return map;
		}
		finally {
			if (connector != null) {
				connector.close();
				connector = null;
			}
		}
		return map;
	}

	@Override
	public Object invokeMBeansOperations(int resourceID, String obNameStr, String methodName, Object[] params, String[] signature) throws Exception {
		Object retVal = null;
		JMXConnector connector = null;
		Runtime rt = Runtime.getRuntime();
		long totalMemory = rt.totalMemory();
		try {
			ObjectName obName = new ObjectName(obNameStr);
            Map agentInfo = CAMDBUtil.getAMMOInfo(resourceID);
			connector = getConnector(agentInfo);
			MBeanServerConnection mbsc = connector.getMBeanServerConnection();
			// params and signature must line up by index, signature holding class names as in
			// main, e.g. "java.lang.Integer" for new Integer(5).
			retVal = mbsc.invoke(obName, methodName, params, signature);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new Exception("Error occured when invoking the operation "+methodName +". Reason : " + e.getMessage());
		}
		finally {
			if (connector != null) {
				connector.close();
				connector = null;
			}
		}
		return retVal;
	}

	/**
	 * Returns the ObjectNames of matching MBeans that can emit notifications, i.e. the ones a
	 * listener can be attached to; any Throwable returns the list built so far.
	 */
	public static List showMBeansWithListenerCompatibility(Map agentInfo, String obNameStr) throws Exception {
		List toReturn = new ArrayList();
		JMXConnector connector = null;
		try {
			ObjectName obName = new ObjectName(obNameStr);
			connector = getConnector(agentInfo);
			MBeanServerConnection mbsc = connector.getMBeanServerConnection();
			Set mbeans = mbsc.queryMBeans(obName, null);
			Iterator it = mbeans.iterator();
			ObjectName oname = null;
			ObjectInstance ois = null;
			List mbeanInfoList = null;
			MBeanInfo mbI = null;
			while (it.hasNext()) {
				mbeanInfoList = new ArrayList();
				ois = (ObjectInstance) it.next();
				oname = ois.getObjectName();
				mbI = mbsc.getMBeanInfo(oname);
				if (mbI == null || ois == null) {
					System.out.println("Ignoring the MBean with object name " + oname + " as no MBean Info is being returned by Agent.");
					continue;
				}
				// Evaluated by the MBean server; NotificationEmitter extends
				// NotificationBroadcaster, so emitters pass too.
				if (mbsc.isInstanceOf(oname, "javax.management.NotificationBroadcaster")) {
					toReturn.add(oname);
					continue;
				}
				System.out.println("Ignoring the MBean with object name " + oname + " as no MBean Info is being returned by Agent.");
			}

		}
		catch (Throwable e) {
			e.printStackTrace();
			System.out.println("Exceptio " + e);
			return toReturn;
		}
		finally {
			if (connector != null) {
				connector.close();
				connector = null;
			}
		}
		return toReturn;
	}

	/**
	 * For each row of the profile with STATUS 1, it opens a connector, adds a new listener and
	 * stores both under the id; the connector stays open for the listener. A failure on one row is
	 * printed and the next row is tried, while a failing query propagates to the caller.
	 */
	public static void registerNewListenersForNotificationProfile(int notificationID) throws Exception {
		String query="select MBEANRESOURCEID,OBJECTNAME,STATUS from AM_JMXNOTIFICATION_PROFILES where ID="+notificationID;
		ResultSet rs=null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				int status = rs.getInt(3);
				JMXConnector connector = null;
				try
				{
					if(status == 1)
					{
	                   int agentid = rs.getInt(1);
	                   Map agentInfo = CAMDBUtil.getAMMOInfo(agentid);
					   connector = getConnector(agentInfo);
					   MBeanServerConnection mbsc = connector.getMBeanServerConnection();
					   JMXNotificationListener listener = new JMXNotificationListener();
					   // The handback is the profile id string, which JMX hands back to the
					   // listener with each notification.
					   mbsc.addNotificationListener(new ObjectName(rs.getString(2)),listener, null, notificationID+"");
					   // An earlier entry under the same id is overwritten in both maps.
					   idVsListener.put(notificationID+"",listener);
					   idVsConnector.put(notificationID+"",connector);
					}
				}
				catch(Exception ex)
				{
						ex.printStackTrace();
				}
			}
		}
		finally {
		    // Closes the result set even when the query loop throws.
		    AMConnectionPool.closeResultSet(rs);
		}
	}


	//THis will register the listeners after de-registering'm.
	public static void deRegisterAndRegisterListenersForNotificationProfile(int notificationID) {
		ResultSet rs=null;
		try {
		    String query="select MBEANRESOURCEID,OBJECTNAME,STATUS from AM_JMXNOTIFICATION_PROFILES where ID="+notificationID;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				JMXConnector connector = null;;
				int status = rs.getInt(3);
				int agentid = rs.getInt(1);
				Map agentInfo = CAMDBUtil.getAMMOInfo(agentid);
				connector = getConnector(agentInfo);
				MBeanServerConnection mbsc = connector.getMBeanServerConnection();
				String objectname = rs.getString(2);
				try
				{
				  // The stored listener instance identifies the registration to remove, even
				  // though it is removed over a new connection.
				  mbsc.removeNotificationListener(new ObjectName(objectname),(JMXNotificationListener)idVsListener.get(notificationID+""));
				}
				catch(ListenerNotFoundException nothing)
				{
				    AMLog.debug("JMXNOTIFICATION : Listener not found for notification with id "+ notificationID+" "+nothing.getMessage());
				}
				// The empty catch also absorbs the NullPointerException when no connector was
				// stored for the id.
				try
				{((JMXConnector)idVsConnector.remove(notificationID+"")).close();}
				catch(Exception e){}
				// STATUS 1 is the enabled state; the else branch handles the disabled one.
				if(status == 1)
				{
				  JMXNotificationListener listener = new JMXNotificationListener();
				  mbsc.addNotificationListener(new ObjectName(objectname),listener, null, notificationID+"");
			      idVsListener.put(notificationID+"",listener);
			      idVsConnector.put(notificationID+"",connector);
				}
				else
				{
				  // The new connection is not kept for a disabled profile
				  connector.close();
				}
			}
		}

		catch(Exception n)
		{n.printStackTrace();}
		finally
         {AMConnectionPool.closeResultSet(rs);}
	}



	/**
	 * For each row it opens a temporary connector to remove the stored listener, closes the stored
	 * connector, and always closes the temporary one. Exceptions, ListenerNotFoundException
	 * included, are caught outside the loop, so the first failure stops the remaining rows.
	 */
	public static void deRegisterListenersForNotificationProfile(int notificationID)
	{
		ResultSet rs=null;
		try
		{
			String query="select MBEANRESOURCEID,OBJECTNAME,STATUS from AM_JMXNOTIFICATION_PROFILES where ID="+notificationID;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				JMXConnector connector = null;
				int agentid = rs.getInt(1);
				Map agentInfo = CAMDBUtil.getAMMOInfo(agentid);
				connector = getConnector(agentInfo);
				try {
					MBeanServerConnection mbsc = connector.getMBeanServerConnection();
					// If removal throws, the stored connector is neither closed nor removed from
					// idVsConnector.
					mbsc.removeNotificationListener(new ObjectName(rs.getString(2)),(JMXNotificationListener)idVsListener.get(notificationID+""));
					try
					{((JMXConnector)idVsConnector.remove(notificationID+"")).close();}
					catch(Exception e){}
				} finally {if (connector != null) {connector.close();
					connector = null;
					   }
               
				}


			}

		}
		catch(ListenerNotFoundException nothing)
		{
		AMLog.debug("JMXNOTIFICATION : Listener may not have been created before deregistering notification with id "+ notificationID +" "+ nothing.getMessage());
		}
		catch(Exception n)
		{
		    n.printStackTrace();
		}
		finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
		// Runs after the try, whatever it caught, so a later deregistration finds no listener for
		// this id.
		idVsListener.remove(notificationID+"");
	}

	/**
	 * Registers listeners for every enabled profile at once, using the ID column as map key and
	 * handback, so the keys match those used by the per-profile methods.
	 */
	public static void registerAllNotificationListeners()
	{
		ResultSet rs=null;
		try
		{
			String query="select MBEANRESOURCEID,OBJECTNAME,STATUS,ID from AM_JMXNOTIFICATION_PROFILES";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				JMXConnector connector = null;
				try
				{
					int status = rs.getInt(3);
					int resourceID = rs.getInt(4);
					if(status == 1)
					{
                        int agentid = rs.getInt(1);
	                   Map agentInfo = CAMDBUtil.getAMMOInfo(agentid);
					   connector = getConnector(agentInfo);
					   MBeanServerConnection mbsc = connector.getMBeanServerConnection();
					   JMXNotificationListener listener = new JMXNotificationListener();
					   mbsc.addNotificationListener(new ObjectName(rs.getString(2)),listener, null, resourceID+"");
					   idVsListener.put(resourceID+"",listener);
					   idVsConnector.put(resourceID+"",connector);
					}
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
					// Reads OBJECTNAME again only to name the failing profile in the message.
					System.out.println("JMX: Problem in starting the listener "+rs.getString(2)+" due to the error : "+exp.getMessage());}
			}

		}
		catch(Exception n)
		{n.printStackTrace();}
		finally
        {AMConnectionPool.closeResultSet(rs);}
	}

	/**
	 * Only enabled profiles are handled: for each it opens a temporary connector, removes the
	 * stored listener, clears both map entries, closes the stored connector, and closes the
	 * temporary one. A row's failure is printed and the loop continues, but a getConnector failure
	 * is outside the inner try and ends the loop.
	 */
	public static void deRegisterAllNotificationListeners()
	{   int nResID=-1;

		ResultSet rs=null;
		try
		{
		    String query="select MBEANRESOURCEID,OBJECTNAME,STATUS,ID from AM_JMXNOTIFICATION_PROFILES";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				JMXConnector connector = null;
				int status = rs.getInt(3);
				nResID = rs.getInt(4);
				if(status == 1){
                   int agentid = rs.getInt(1);
                   Map agentInfo = CAMDBUtil.getAMMOInfo(agentid);
				   connector = getConnector(agentInfo);
				   try
				   {
					   MBeanServerConnection mbsc = connector.getMBeanServerConnection();
					   mbsc.removeNotificationListener(new ObjectName(rs.getString(2)),(JMXNotificationListener)idVsListener.get(nResID+""));
					   // Map entries are cleared only after removal succeeds; on failure both
					   // stay.
					   idVsListener.remove(nResID+"");
					   try
						{((JMXConnector)idVsConnector.remove(nResID+"")).close();}
						catch(Exception e){}
				   }
				   catch(Exception ex)
					{ex.printStackTrace();}
					finally {if (connector != null) {connector.close();
						connector = null;
					}
               
					}



				}
			}

		}
	catch(Exception n)
		{n.printStackTrace();}
		finally
        {AMConnectionPool.closeResultSet(rs);}

	}

	/**
	 * For each id (a numeric string) it deregisters the listeners, looks up RESOURCEID and
	 * MBEANRESOURCEID, and queues seven deletes on one Statement. The batch runs once after the
	 * loop, followed by cache notification and deletion logging. It returns the MBEANRESOURCEID
	 * last read, or -1 if no lookup returned a row.
	 */
	public static int deleteJMXNotifications(ArrayList id) throws Exception
	{   ResultSet rs = null;
	    AMConnectionPool cp = AMConnectionPool.getInstance();
		AMConnectionPool acp = AMConnectionPool.getInstance();
		// One Statement collects every id's deletes, so they are sent together in a single
		// executeBatch.
		Statement todelete = acp.getConnection().createStatement();
		// 600-second limit for statement execution, the batch included.
		todelete.setQueryTimeout(600);
		String notifid ="";
		int resourceid = -1;
		int mbeanresid = -1;
          StringBuilder deleteMOprint = new StringBuilder("");
          List deletedResourceIds = new ArrayList();
          // Passed to the deletion log line; empty unless this is the admin server.
          String userName = EnterpriseUtil.isAdminServer ? "systemadmin_enterprise" : "";
		for(int i=0;i<id.size();i++){
		    notifid = (String)id.get(i);
			// A non-numeric id throws NumberFormatException out of the method before executeBatch,
			// so no queued delete runs for any id.
			Long notifId = Long.parseLong(notifid);
			deRegisterListenersForNotificationProfile(Integer.parseInt(notifid));
			String query ="select RESOURCEID,MBEANRESOURCEID from AM_JMXNOTIFICATION_PROFILES where ID="+notifId;
			try
			{
			rs=AMConnectionPool.executeQueryStmt(query);
			// resourceid and mbeanresid carry over between iterations and change only when the
			// lookup returns a row; with several rows the last one wins.
			while(rs.next())
			{resourceid = rs.getInt(1);
			mbeanresid = rs.getInt(2);}
			rs.close();
			}
			catch (Exception e){
				e.printStackTrace();
				rs = null;
			}
			query="delete from AM_JMXNOTIFICATION_PROFILES where ID="+notifId;
			todelete.addBatch(query);
			query="delete from AM_ManagedObject where RESOURCEID="+resourceid;
			todelete.addBatch(query);
			query="delete from AM_ATTRIBUTEACTIONMAPPER where ID="+notifId;
			todelete.addBatch(query);
			query="delete from Alert where SOURCE="+resourceid ;
			todelete.addBatch(query);
	       	query="delete from Event where SOURCE="+resourceid;
		    todelete.addBatch(query);
      	    query="delete from AM_PARENTCHILDMAPPER where CHILDID="+resourceid;
		    todelete.addBatch(query);
		    query="delete from AM_RCAMAPPER where CHILDRESOURCEID="+resourceid;
		    todelete.addBatch(query);
		    // The event cache is cleared here, before the batch has run.
		    FaultUtil.deleteEventFromCache(""+resourceid);
		    deletedResourceIds.add(Integer.valueOf(resourceid));
               if(deleteMOprint.length() > 0) {
                     deleteMOprint.append("\n");
               }
               deleteMOprint.append(DataCollectionControllerUtil.getInfoForLoggingMODeletion(String.valueOf(resourceid), userName, true));
		}
		try{
		   // If the batch throws, the catch prints the error and the method still returns
		   // mbeanresid, skipping the cache notifications and the log.
		   todelete.executeBatch();
		   todelete.clearBatch();
		   // Every resourceid in the loop is reported to the cache.
		   for (int k = 0; k < deletedResourceIds.size(); k++) {
			   MOCacheProvider.safeOnResourceDeleted(((Integer) deletedResourceIds.get(k)).intValue());
		   }
          	    if(deleteMOprint.length() > 0) {
                        AMLog.logDeleteMO(deleteMOprint);
                   }
		}catch (Exception e) {
			   todelete=null;
			   e.printStackTrace();
		}
        return mbeanresid;
	}




   /**
    * Each enabled profile of the agent gets its own connector, stored under its profile id, so
    * closing it through one id leaves the others open.
    */
   public static void registerAllNotificationListenersForResource(int resourceID)
   {
	JMXConnector connector = null;
    ResultSet rs = null;
    try
	{
		String query = "select OBJECTNAME,STATUS,ID from AM_JMXNOTIFICATION_PROFILES where MBEANRESOURCEID="+resourceID;
		rs = AMConnectionPool.executeQueryStmt(query);

        // Looked up once, since every selected profile belongs to this agent (MBEANRESOURCEID
        // matches resourceID).
        Map agentInfo =   CAMDBUtil.getAMMOInfo(resourceID);

		while(rs.next()){
			int status = rs.getInt(2);
			int resourceid = rs.getInt(3);
			try{
				if(status == 1)
				{
					// Each enabled profile gets a new connector; it is stored in the map before
					// the variable is reassigned on the next row.
					connector = getConnector(agentInfo);
					MBeanServerConnection mbsc = connector.getMBeanServerConnection();
					JMXNotificationListener listener = new JMXNotificationListener();
				    // The handback is the profile ID, matching the key used in both maps.
				    mbsc.addNotificationListener(new ObjectName(rs.getString(1)),listener, null, resourceid+"");
				    idVsListener.put(resourceid+"",listener);
				    idVsConnector.put(resourceid+"",connector);
				}
			}
			catch(Exception exp)
			{exp.printStackTrace();}
		}

	}
	catch(Exception n)
	{n.printStackTrace();}
	finally
    {AMConnectionPool.closeResultSet(rs);}
   }

  /**
   * Returns the connector kept for that profile's listener itself, not a new one, or null when
   * nothing is registered under the id.
   */
  public static JMXConnector getMBeanServerConnectionForNotificationID(String id)
  {
       if(idVsConnector.get(id)!=null)
       {
          return (JMXConnector)idVsConnector.get(id);
       }
       return null;
  }


}
