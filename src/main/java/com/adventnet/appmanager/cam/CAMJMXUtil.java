/*
 * Builds JMX clients from an agent-info map and uses them to read MBean metadata: the domains on a
 * server, the attributes of MBeans matching an object name (with column layouts for tabular
 * attributes), and the operations whose parameters are all simple types. It can also invoke one
 * such operation. Every query calls getClient first and disconnects in a finally block, so each
 * call opens and closes its own connection. Listings are capped by the am.cam.mbeanslistsize
 * system property, defaulting to 250 when it is missing or not an integer, and tabular column
 * types are coded "3" for numeric and "2" otherwise through isNumeric.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.CAMJMXUtilInterface;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMJMXConnectorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.jmx.openmbean.OpenMBeanParameterInfo;
import javax.jmx.openmbean.TabularData;
import javax.management.Descriptor;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanAttributeInfo;

public final class CAMJMXUtil implements CAMJMXUtilInterface{

    private static AMConnectionPool cp = AMConnectionPool.getInstance();
    /**
     * Joins a column name to its type in entries built by getModelMBeanColumnNamesAndTypes, e.g. a
     * column "count" of type "long" becomes "count|long".
     */
    private static final String NAME_TYPESEPARATOR = "|"; //No I18N

    public CAMJMXUtil(){};
    /**
     * Translates the agent-info keys TARGETNAME, PORTNO, PROTOCOLVERSION, USERNAME, PASSWORD and
     * sslenabled into the property map AMJMXConnectorFactory expects for the client type. PORTNO
     * must be a decimal string or parseInt throws, and a missing PROTOCOLVERSION makes the equals
     * calls below throw NullPointerException. The port is parsed and turned back into text, so
     * "08080" is passed on as "8080".
     */
    public static Client getClient(Map agentInfo) throws Exception{
        Map props = new HashMap();
        String hostName = (String)agentInfo.get("TARGETNAME");//No I18N
        int port = Integer.parseInt((String)agentInfo.get("PORTNO"));//No I18N
        String clientType = (String)agentInfo.get("PROTOCOLVERSION");//No I18N
        if(props == null)
            props = new HashMap();
        props.put("targetName",hostName);//No I18N
        props.put("port",String.valueOf(port));//No I18N
	// Credentials are copied here only when both are present; a lone user name or password is not
	// passed on at this step.
	if(agentInfo.get("PASSWORD") != null && agentInfo.get("USERNAME") != null)
        {
            props.put("userName",agentInfo.get("USERNAME"));//No I18N
            props.put("password",agentInfo.get("PASSWORD"));//No I18N
        }
	if( agentInfo.get("sslenabled")!= null )
        {
            props.put("sslenabled",agentInfo.get("sslenabled"));//No I18N
        }
        // For WebLogic 7.0, built-in default credentials are filled in only when neither
        // credential was supplied.
        if(clientType.equals("WLS_7_0")){//No I18N
            props.put("jarLocation","./classes/weblogicclient7_0.jar");//No I18N
            if(agentInfo.get("PASSWORD") == null && agentInfo.get("USERNAME") == null){
                props.put("userName","weblogic");//No I18N
                props.put("password","weblogic");//No I18N
            }
        }
        else if(clientType.equals("WLS_6_1")){//No I18N
            // WebLogic 6.1 copies both credentials unconditionally, so a missing one becomes a
            // null entry in props.
            props.put("jarLocation","./classes/weblogicclient6_1.jar");//No I18N
            props.put("userName",agentInfo.get("USERNAME"));//No I18N
            props.put("password",agentInfo.get("PASSWORD"));//No I18N
        }
	else if(clientType.equals("JBOSS_HTTP")){//No I18N
            // The JBoss HTTP variants differ only in the client jar directory; each puts
            // sslenabled again, which is null when the agent map lacks it.
            props.put("jarLocation","./classes/jboss");	//No I18N
            props.put("sslenabled",agentInfo.get("sslenabled")); //No I18N
        }
        else if(clientType.equals("JBOSS_HTTP40")){//No I18N
            props.put("jarLocation","./classes/jboss/40"); //No I18N
            props.put("sslenabled",agentInfo.get("sslenabled")); //No I18N
        }
        else if(clientType.equals("JBOSS_HTTP401")){//No I18N
            props.put("jarLocation","./classes/jboss/401"); //No I18N
            props.put("sslenabled",agentInfo.get("sslenabled")); //No I18N
        }
        else if(clientType.equals("JBOSS_HTTP402") || (clientType.equals("JBOSS_HTTP60"))){ //No I18N
            props.put("jarLocation","./classes/jboss/402"); //No I18N
            props.put("sslenabled",agentInfo.get("sslenabled")); //No I18N
        }
	else if(clientType.equals("JBOSS_HTTP7")){ //No I18N
        	props.put("jarLocation","./classes/jboss/as7"); //No I18N
            	props.put("sslenabled",agentInfo.get("sslenabled")); //No I18N
        }

	else if(clientType.equals("5.1") || clientType.equals("5.0") ||clientType.equals("6")){//No I18N
            // Version strings 5.1, 5.0 and 6 select a SOAP connector; the password is copied
            // whenever a user name exists, even if the password is null.
            props.put("ConnectorType","SOAP");//No I18N
		if(agentInfo.get("USERNAME") != null) {
                props.put("userName", agentInfo.get("USERNAME"));
                props.put("password", agentInfo.get("PASSWORD"));
		}
	}
	// Any other client type reaches the factory with only host, port and whatever credentials or
	// SSL flag were set above.
	Client cli = AMJMXConnectorFactory.getClient(clientType, props);
	return cli;
    }
    /**
     * Collects the distinct domain names of all MBeans on the server except the domain "weblogic";
     * the HashSet drops duplicates, so ten MBeans under two domains yield two entries.
     */
    public static Collection getDomains(Map agentInfo) throws Exception{
        Collection domains = new HashSet();
        Client client;
        client = getClient(agentInfo);
        Set mbeans;
        try {
            // A null name and null query match every registered MBean; the whole result set is
            // fetched before the client is disconnected.
            mbeans = client.queryMBeans(null,null);
        } finally {
            client.disconnect();
        }
        Iterator it = mbeans.iterator();
        ObjectName oname = null;
        ObjectInstance ois = null;
        String domain = "";
        
        while(it.hasNext()){
            ois = (ObjectInstance)it.next();
            domain = ois.getObjectName().getDomain();
            if(!"weblogic".equals(domain))//No I18N
                domains.add(domain);
        }
        return domains;
    }

    /**
     * Returns a map whose "mbeaninfo" entry maps each matched ObjectName to a list of
     * per-attribute maps (NAME, TYPE, MBEAN_CLASSNAME) and whose "tablecolsinfo" entry holds
     * column names and types of TabularData attributes. Those keys join object name, attribute
     * name and a suffix, e.g. MBean a:type=b with attribute T gives "a:type=b_T_columnnames" and
     * "a:type=b_T_columntypes". For ModelMBean attributes the column list goes into the attribute
     * map instead.
     */
    public static Map showMBeansOfDomain(Map agentInfo, ObjectName obName) throws Exception{
        Map map = new java.util.HashMap();
        Map colDetailsMap = new java.util.HashMap(); //Column details map Map<"name"> = Vector of column <colnames>, Map<"type"> = Vect of column types
        Client  client = getClient(agentInfo);
        try {
            Set   mbeans = client.queryMBeans(obName, null);
            Iterator it = mbeans.iterator();
            ObjectName oname = null;
            ObjectInstance ois = null;
            // A missing or non-numeric property makes parseInt throw, and the empty catch keeps
            // this default.
            int maxmbeansCount = 250;
            int mbeansCount = 0;
            try
            {
            	maxmbeansCount = Integer.parseInt(System.getProperty("am.cam.mbeanslistsize"));
            }
            catch(Exception e){}
        while(it.hasNext()){
            List mbeanInfoMap = new ArrayList();
            ois = (ObjectInstance)it.next();
            oname = ois.getObjectName();
            MBeanInfo mbI = client.getMBeanInfo(oname);
            // MBeans without MBeanInfo are skipped and do not count toward the limit.
            if(mbI == null || ois == null)
            {
                AMLog.debug("CAM : Ignoring the MBean with object name "+ oname +" as no MBean Info is being returned by WebLogic Server.");//No I18N
                continue;
            }
            MBeanAttributeInfo mbainfo[] = mbI.getAttributes();
          Map tmpMapForMBeanInfo = null;
          for(int i=0; i < mbainfo.length; i++)
          {
	      tmpMapForMBeanInfo = new HashMap();
	      MBeanAttributeInfo mInfo = mbainfo[i];
	      tmpMapForMBeanInfo.put("NAME",        mInfo.getName());//No I18N
	      tmpMapForMBeanInfo.put("TYPE",        mInfo.getType());//No I18N
	      tmpMapForMBeanInfo.put("MBEAN_CLASSNAME", mInfo.getClass().getName());//No I18N

	      // The type is matched as an exact string, so only attributes declared with this exact
	      // class name get column details.
	      if(mInfo.getType().equals("javax.jmx.openmbean.TabularData")){//No I18N
	      if( !(mInfo instanceof ModelMBeanAttributeInfo)) {
		  String tableName = mInfo.getName();
		  // The helper is called once per key, so the attribute value is read from the server
		  // twice for each tabular attribute.
		  colDetailsMap.put(oname+"_"+tableName+"_columnnames",getTabularDataColumnNamesAndTypes(client, oname, tableName).get("columnnames"));//No I18N
		  colDetailsMap.put(oname+"_"+tableName+"_columntypes",getTabularDataColumnNamesAndTypes(client, oname, tableName).get("columntypes"));//No I18N
	      }else {
		  List list = getModelMBeanColumnNamesAndTypes(mInfo);
		  tmpMapForMBeanInfo.put("ModelMBeanAttributeInfo_ExtraInfo",list);//No I18N
	      }
	  }
	      mbeanInfoMap.add(tmpMapForMBeanInfo);
          }
          map.put(oname, mbeanInfoMap);
          // The count is checked after the entry is stored, so with a limit of 250 exactly 250
          // MBeans are kept before the loop stops.
          if((++mbeansCount) >= maxmbeansCount)
          {
        	  AMLog.debug("CAM : Reached the limit for max mbeans. Ignoring the rest of the MBeans in this domain. Could go out of memory. am.cam.mbeanslistsize "+ maxmbeansCount);//No I18N
                  break;
          }
        }
        } finally {
        client.disconnect();
        }
        Map mapToReturn = new HashMap();
        mapToReturn.put("mbeaninfo", map);//No I18N
        mapToReturn.put("tablecolsinfo", colDetailsMap);//No I18N
        return mapToReturn;
    }

    /**
     * Tells whether the type of a column, as given by the MBeans, is numeric.
     *
     * @param type is a String what MBeans gives
     * @return true for the numeric types, false otherwise (also for null and TabularData)
     *
     */
    public static boolean isNumeric (String type){
        // Matching is by exact string: wrapper and primitive names for long, int and double count
        // as numeric, while names such as "java.lang.Float", "float" or "short" return false.
        if ( (type!= null && type.equals("javax.jmx.openmbean.TabularData")) || type == null) return false;//No I18N
        else if( ( type.equals("java.lang.Long")   ||		//No I18N
                type.equals("java.lang.Integer")             ||		//No I18N
                type.equals("java.lang.Double")   ||		//No I18N
                type.equals("double")           ||		//No I18N
                type.equals("long")              ||		//No I18N
                type.equals("int"))) return true; 		//No I18N
        else return false;
    }


        /**
         * Runs showMBeansOfDomain against one JBoss HTTP agent and one MBean name, then invokes
         * showAll on that MBean through a fixed resource ID; results are discarded and any
         * exception is printed.
         */
        public static void main(String[] args)
    {
            Object tableData = null;
            try{
                    Map info = new HashMap();
                    String host     = "jmx-test-host.example";            //No I18N
                    String port     = "38080";                              //No I18N
            String protoVer = "JBOSS_HTTP";                           //No I18N
		    String mBeanName       = "jboss:name=SystemProperties,type=Service";
                    info.put("TARGETNAME", host);//No I18N
                    info.put("PORTNO", port);//No I18N
                    info.put("PROTOCOLVERSION", protoVer);//No I18N
		    showMBeansOfDomain(info,new ObjectName(mBeanName));
		    new CAMJMXUtil().invokeMBeansOperations(12, mBeanName , "showAll", new Object[] { null }, new String[] { null });
            }catch(Exception exx){
                exx.printStackTrace();
            }
    }


    /**
     *
     * @param client is the JMXClient obtained after a successfull connection to a Mbean Server.
     * @param mBeanName is the object name of the Mbean, for which tabular info needs to be obtained
     * @param tableName is the name of the tabular data attribute.
     *
     * The returned map holds "columnnames" -> Vector of column names
     * and "columntypes" -> Vector of column types.
     * 
     */
    private static Map getTabularDataColumnNamesAndTypes(Client client, ObjectName mBeanName, String tableName) throws Exception{
        // Filled in step with colTypes, so index i of both vectors describes the same column.
        Vector     colNames     = new Vector();
        Vector     colTypes     = new Vector();// "3" for numeric columns, "2" for non numeric ones
        Object     tableData    = null;
        try{
            // A failure reading the attribute is printed and rethrown, which aborts the caller's
            // whole listing.
            tableData = client.getAttribute(mBeanName,tableName);
        }catch(Exception exx){
            exx.printStackTrace();
            throw exx;
        }
        // A null attribute value yields two empty vectors rather than an error.
        if(tableData != null){
            TabularData tabularData = (TabularData)tableData;
            // Columns are taken in the order the tabular parameter info reports them.
            OpenMBeanParameterInfo[] indexArr = tabularData.getTabularParameterInfo().getParameterInfo();
            for(int i=0; i<indexArr.length; i++){
                OpenMBeanParameterInfo oneColInfo = indexArr[i];
                String colName = oneColInfo.getName();
                if(isNumeric(oneColInfo.getType())){
                	colTypes.add("3");//No I18N
                	colNames.add(colName);
    	    	}else{
                	colTypes.add("2");//No I18N
                	colNames.add(colName);
                }
            }
        }
		Map toReturn = new HashMap();
		toReturn.put("columnnames",colNames);//No I18N
		toReturn.put("columntypes",colTypes);//No I18N
		return toReturn;
    }

    /**
     * Scans the attribute's descriptor for fields whose names start with "columnattribute" and
     * turns each nested descriptor's name and type fields into one "name|type" string. The
     * argument must be a ModelMBeanAttributeInfo or the cast throws ClassCastException;
     * showMBeansOfDomain calls it only after that instanceof check.
     */
    public static List getModelMBeanColumnNamesAndTypes(MBeanAttributeInfo mbeanAttributeInfo)
    {
		ArrayList columns = new ArrayList();
    	String ATTRIBUTE_COLUMN = "columnAttribute";
    	ModelMBeanAttributeInfo modelinfo = (ModelMBeanAttributeInfo)mbeanAttributeInfo;
        Descriptor desc = modelinfo.getDescriptor();
		String[] columndesc = desc.getFieldNames();
		for(int k=0; k<columndesc.length; k++)
		{
	    	// startsWith is case-sensitive, so a field name matches only if it begins with the
	    	// lower-cased prefix exactly.
	    	if(columndesc[k].startsWith(ATTRIBUTE_COLUMN.toLowerCase()))
	    	{
				Descriptor columndescriptor = (Descriptor)desc.getFieldValue(columndesc[k]);
				String columnname = (String)columndescriptor.getFieldValue("name");
				// A missing type field is concatenated as "null", e.g. "count|null".
				columns.add(columnname+NAME_TYPESEPARATOR+columndescriptor.getFieldValue("type"));
	    	}
		}
		return columns;
    }

	// returns a Map with the operation info for the mbeans
	public static Map showMBeansOperations(Map agentInfo, ObjectName obName)
		throws Exception {
			// Maps each matched ObjectName to a list of maps describing operations whose
			// parameters are all String, boolean, int, long, double or float, wrapper or
			// primitive. Each map has operationname, numberofparams, operationdisplayname and,
			// when there are parameters, paramtypelist; MBeans with no qualifying operation get no
			// entry.
			Map map            = new java.util.HashMap();
			Client  client     = getClient(agentInfo);
			try {
			Set   mbeans       = client.queryMBeans(obName, null);
			Iterator it        = mbeans.iterator();
			ObjectName oname   = null;
			ObjectInstance ois = null;
			int maxmbeansCount = 250;
			int mbeansCount    = 0;
			try {
				maxmbeansCount = Integer.parseInt(System.getProperty("am.cam.mbeanslistsize"));
			} catch(Exception e) { }
			while(it.hasNext()) {
				List mbeanInfoList = new ArrayList();
		ois = (ObjectInstance)it.next();
		oname = ois.getObjectName();
		MBeanInfo mbI = client.getMBeanInfo( oname );

		if ((mbI != null) && (ois != null)) {
			MBeanOperationInfo[] mBeanOpInfoArr = mbI.getOperations();
			int numberOfOperations = mBeanOpInfoArr.length;
			boolean hasOperations = numberOfOperations > 0 ? true : false;

			if(hasOperations) {
				for(int i = 0; i < numberOfOperations; i++) {
					boolean isSupported = false;
					Map operationDetailsMap = new HashMap();
					MBeanOperationInfo mBeanOpInfo = mBeanOpInfoArr[i];
					String opernName = mBeanOpInfo.getName();
					String returnType = mBeanOpInfo.getReturnType();
					MBeanParameterInfo[] mBeanOperParameterInfoArr = mBeanOpInfo.getSignature();
					int numberOfParameters = mBeanOperParameterInfoArr.length;
					// A no-argument operation qualifies outright; otherwise the loop below stops
					// at the first unsupported parameter type and leaves isSupported false.
					if(numberOfParameters == 0) {
					isSupported = true;
					}
					String argsDisplay = "";
					ArrayList typeList = new ArrayList(numberOfParameters);
					for(int j = 0; j < numberOfParameters; j++) {
					MBeanParameterInfo mBeanOperParameterInfo = mBeanOperParameterInfoArr[j];
					String operParamType = mBeanOperParameterInfo.getType();
					isSupported = ((operParamType.equals("java.lang.String")) || (operParamType.equals("java.lang.Boolean")) || (operParamType.equals("boolean")) || (operParamType.equals("java.lang.Integer")) || (operParamType.equals("int")) || (operParamType.equals("java.lang.Long")) || (operParamType.equals("long")) || (operParamType.equals("java.lang.Double")) || (operParamType.equals("double")) || (operParamType.equals("java.lang.Float")) || (operParamType.equals("float"))); //No I18N
					if(!isSupported) {
						break;
					}
					typeList.add(operParamType);
					argsDisplay += operParamType + " " + mBeanOperParameterInfo.getName() + ","; // Will always end with ","
					}
					if(isSupported) {
					if(numberOfParameters > 0) {
						// Drops the trailing comma; e.g. parameters int x and String y with return
						// type void give the display "void op (int x,java.lang.String y)".
						argsDisplay = argsDisplay.substring(0, argsDisplay.length() - 1);
						operationDetailsMap.put("paramtypelist", typeList); //No I18N
					}
					operationDetailsMap.put("operationdisplayname", returnType + " " + opernName + " (" + argsDisplay + ")" );  //No I18N
					// The count is stored as text, e.g. "2".
					operationDetailsMap.put("numberofparams", "" + numberOfParameters); //No I18N
					operationDetailsMap.put("operationname",opernName); //No I18N
					mbeanInfoList.add(operationDetailsMap);
					// The same list object is put again for each qualifying operation, so an MBean
					// gets an entry only once one of its operations qualifies.
					map.put(oname, mbeanInfoList);
					}
				}
			}
		}
		// Unlike showMBeansOfDomain, every MBean counts toward the limit here, including those
		// without MBeanInfo.
		if((++mbeansCount) >= maxmbeansCount)
		{
		    AMLog.debug("FAULT ACTION : Reached the limit for max mbeans. Ignoring the rest of the MBeans in this domain. Could go out of memory. am.cam.mbeanslistsize "+ maxmbeansCount);//No I18N
		    break;
		}
		AMLog.debug("FAULT ACTIOn: Ignoring the MBean with object name "+ oname +" as no MBean Info is being returned by WebLogic Server.");//No I18N
			} // end of mobject level while
			} finally {
		client.disconnect();
			}
		return map;
	}


	// invoke operation for the mbean with the supplied parameters and return the value
	@Override
	public Object invokeMBeansOperations(int resourceID, String obNameStr, String methodName, Object[] params, String[] signature) throws Exception {
		// Looks up the agent info for resourceID through CAMDBUtil.getAMMOInfo, connects, and
		// invokes methodName on the named MBean with params and signature, returning the
		// operation's result.
		Object toReturn = null;
		Client client   = null;
		try {
		    client          = getClient(CAMDBUtil.getAMMOInfo(resourceID));
		    ObjectName obName = new ObjectName(obNameStr);
		    toReturn          = client.invoke(obName, methodName, params, signature);	
		} catch(Throwable e) {
		    e.printStackTrace();
		    throw new Exception("Error occured when invoking the operation " + methodName + ". Reason : " + e.getMessage());//No I18N
		} finally {
		    // client stays null when getClient itself fails, so disconnect is attempted only for a
		    // client that was created.
		    if(client != null) {
		        client.disconnect();
		    }
		}
		return toReturn;
	}

}
