/*
 * Checks credentials and collects data for an Oracle VM server monitor, and passes the server's
 * current VM list to migration handling. discover simply runs CheckAuthentication, which builds a
 * connection table from the HOSTNAME, PORT, USERNAME, PASSWORD and TIMEOUT properties plus proxy
 * and log settings, logs in through OracleVMConnectionHandler, and then validates any discovery
 * filter regex. callMain validates the regex again, runs the server EUM collector and parses its
 * xmlResponse into a DOM. From the child-resource table it builds a UUID-to-VM-name map for
 * handleVMMigration, then turns the result map into the returned string, filtered by the regex
 * when one is given.
 */
package com.calvodex.appmanager.vservers.oracleVM;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.vserver.VMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.oraclevm.datacollector.OVMServerEUMDataCollector;
import com.calvodex.eum.oraclevm.datacollector.OracleVMConnectionHandler;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OVMServerDataCollector implements CustomDCInf, DiscoveryInterface
{
	/**
	 * Column position of the VM UUID in each table row, kept as a string: getUUIDvmNameMap reads
	 * the UUID from Value item 0 and the name from Value item 1, and callMain passes the same
	 * string to the result filter as the column index.
	 */
	private static final String UUID_INDEX_IN_XML_OUTPUT = "1";

	@Override
	public Properties discover(Properties props) {
		return this.CheckAuthentication(props);
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		OracleVMConnectionHandler eumConnHandler = new OracleVMConnectionHandler();
		Properties prop = new Properties();
		boolean isAuthPassed = false;
		Hashtable dcProps = new Hashtable();
		// HOSTNAME is cast directly, while PORT and TIMEOUT go through String.valueOf, so a
		// missing port or timeout reaches the handler as the text "null"; Hashtable does not
		// accept null values, so a missing USERNAME or PASSWORD makes put throw
		// NullPointerException.
		String hostName = (String) props.get("HOSTNAME");
		String discoveryRegPattern = props.getProperty("DiscoveryFilterRegex", "");
		dcProps.put("HostName", hostName);
		dcProps.put("Port", String.valueOf(props.get("PORT")));
		dcProps.put("UserName", props.get("USERNAME"));
		dcProps.put("Password", props.get("PASSWORD"));
		dcProps.put("TIMEOUT", String.valueOf(props.get("TIMEOUT")));
		//Proxy
		boolean isProxyRequired = ProxyUtil.isProxyRequired(hostName);
		if(isProxyRequired){
			Properties proxyProps = ProxyUtil.getProxyProps();
			dcProps.put("proxyUsername", proxyProps.get("username"));
			dcProps.put("proxyPassword", proxyProps.get("password"));
			dcProps.put("proxyHost", proxyProps.get("host"));
			dcProps.put("proxyPort", proxyProps.get("port"));
		}
		// The flag is stored whether or not a proxy is needed; the four proxy entries above exist
		// only when it is true.
		dcProps.put("isProxyRequired", isProxyRequired);
		//Proxy
		if(AMLog.getLogLevel() == 4){
			dcProps.put("log", "1");
		}else{
			dcProps.put("log", "0");
		}
		Hashtable result = eumConnHandler.connectToOVMManager(dcProps);
		// The handler's result must hold a Boolean under AUTHPASSED, because the value is cast and
		// unboxed here.
		isAuthPassed = (Boolean) result.get("AUTHPASSED");
		if(isAuthPassed){
			prop.setProperty("authentication", "passed");
			// The regex is checked only after a successful login, and a blank or whitespace-only
			// pattern is skipped; an invalid pattern turns "passed" into "failed" and puts the
			// validator's ErrorMessage under "error".
			if(!discoveryRegPattern.trim().isEmpty()) {
				DiscoveryFilters filter = new DiscoveryFilters(discoveryRegPattern, Arrays.asList(VMUtil.OVMVM_FILTER_ARGS));
				Properties regexStatus = filter.isValidRegexPattern();
				String status = regexStatus.getProperty("Status");
				AMLog.debug("OVMHostDataCollector :: CheckAuthentication :: Discovery filter regex pattern validation result: " + regexStatus);
				if ("failed".equalsIgnoreCase(status)) {
					prop.setProperty("authentication", "failed");
					prop.setProperty("error", regexStatus.getProperty("ErrorMessage"));
				}	
			}
		}else{
			prop.setProperty("authentication", "failed");
		}
		return prop;
	}

	@Override
	public String callMain(Properties props) {
		DiscoveryFilters filter = null;
		String toRet = null;
		OVMServerEUMDataCollector eumDcObj = null;
		Map<String, String> uuidVMNameMap = new HashMap<>();
		try {
			String discoveryRegPattern = props.getProperty("DiscoveryFilterRegex", "");
			if (!discoveryRegPattern.isEmpty()) {
				filter = new DiscoveryFilters(discoveryRegPattern, Arrays.asList(VMUtil.OVMVM_FILTER_ARGS));
				Properties prop = filter.isValidRegexPattern();
				String status = prop.getProperty("Status");
				// An invalid pattern stops collection: the caller receives only the two key=value
				// lines custom_dc_error_message and custom_dc_error_code=error.
				if ("failed".equalsIgnoreCase(status)) {
					AMLog.debug("OVMServerHostDataCollector :: callMain :: Discovery filter regex pattern validation result: " + prop);
					StringBuffer toReturn = new StringBuffer();
					toReturn.append("custom_dc_error_message="+prop.getProperty("ErrorMessage")+"\n");
					toReturn.append("custom_dc_error_code=error\n");
					return toReturn.toString();
				}				
			}

			//Proxy
			ProxyUtil.setProxyDetails(props);
			//Proxy
			if(AMLog.getLogLevel() == 4){
				// The log flag is written into props because the collector reads its settings from
				// the same Properties object.
				props.put("log", "1");
			}else{
				props.put("log", "0");
			}
			eumDcObj = new OVMServerEUMDataCollector();
			HashMap<String, String> resultMap = eumDcObj.startDatacollection(props);
			// A null or empty result map leaves toRet null, so callMain returns null.
			if (resultMap != null && !resultMap.isEmpty()) {
				String xmlStr = resultMap.get("xmlResponse");
				if (xmlStr != null) {
					Document doc = convertStringToDocument(xmlStr);
					// Migration runs only when the XML parses, and it has its own catch, so a
					// migration failure still lets the result string be built below.
					if (doc != null) {	// For VM migration purpose
						uuidVMNameMap = getVMDetailsFromDC(doc);
						try
						{
							VMMonitorDBUtil util = new VMMonitorDBUtil();
							HashMap<String, String> resourceDetails = new HashMap<>();
							resourceDetails.put("PARENTTYPE", "OracleVM Server");
							resourceDetails.put("CHILDTYPE", "OVMVirtualMachine");
							resourceDetails.put("PARENT_HEALTH_ID", "5502");
							resourceDetails.put("CHILD_HEALTH_ID", "5802");
							util.handleVMMigration((String)props.get("resourceid"), uuidVMNameMap, resourceDetails);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				
				//filter result before processing
				if (discoveryRegPattern.trim().isEmpty()) {
					toRet = AgentUtil.getInstance().getResultString(resultMap);
				} else {
					HashMap<String, String> filterProps = new HashMap<String, String>();
					filterProps.put("OVMVirtualMachine_Filter_Type", "VIRTUALMACHINE");
					filterProps.put("OVMVirtualMachine_Filter_Attributes", String.join(",", VMUtil.OVMVM_FILTER_ARGS));
					filterProps.put("OVMVirtualMachine_Filter_Column_Index", UUID_INDEX_IN_XML_OUTPUT);

					toRet = AgentUtil.getInstance().getResultString(resultMap, filter, filterProps);
				}
			}
		} catch (Exception e) {
			// Any exception returns toRet as it was when the exception occurred, which is null
			// unless the result string had already been built.
			e.printStackTrace();
		}
		return toRet;
	}

	/**
	 * Looks only at direct children of the root element and returns the map of the first TABULAR
	 * child that has any attribute whose value equals ChildResource, ignoring case; if there is no
	 * such child, an empty map is returned.
	 */
	private Map<String, String> getVMDetailsFromDC(Document doc)
	{
		Map<String, String> toRet = new HashMap<String, String>();
		Element rootElement = doc.getDocumentElement();
		NodeList nodeList = rootElement.getChildNodes();
		if(nodeList == null)
		{
			return toRet;
		}
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			if (node!=null && (((Element)node)).getTagName().equals("TABULAR"))
			{
				NamedNodeMap attributes = node.getAttributes();
				if(attributes != null)
				{
					for (int j = 0; j < attributes.getLength(); j++)
					{
						// Attribute values are compared, not attribute names, so any attribute
						// holding ChildResource marks the table.
						if ("ChildResource".equalsIgnoreCase(attributes.item(j).getNodeValue())) {
							toRet = getUUIDvmNameMap((Element) node);
							return toRet;
						}
					}
					
				}
			}
		}
		return toRet;
	}

	/**
	 * getUUIDvmNameMap(Element node) :
	 * This method returns UUID of VM's as key and VM names as value in map.
	 * @param node
	 * @return uuidVMNameMap
	 */
	private Map<String, String> getUUIDvmNameMap(Element node)
	{
		Map<String, String> uuidVMNameMap = new HashMap<String, String>();
		try
		{
			// getElementsByTagName counts every Row descendant, and the loop starts at 1, so the
			// first Row is never read; for example, 3 Row elements give entries from rows 1 and 2
			// only.
			int vmCount = node.getElementsByTagName("Row").getLength();
			for(int i = 1; i < vmCount; i++)
			{
				Element rowEle  = (Element)(node.getElementsByTagName("Row").item(i));
				String uuid =  (rowEle.getElementsByTagName("Value").item(Integer.parseInt(UUID_INDEX_IN_XML_OUTPUT)-1)).getTextContent();
				String vmName =  (rowEle.getElementsByTagName("Value").item(Integer.parseInt(UUID_INDEX_IN_XML_OUTPUT))).getTextContent();
				// A repeated UUID overwrites the earlier name, and an exception in any row ends
				// the loop, returning the entries collected so far.
				uuidVMNameMap.put(uuid,vmName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return uuidVMNameMap;
	}

	private static Document convertStringToDocument(String xmlStr) {
		try {
			// The builder comes from SecurityUtil; any parse error is printed and turns into null,
			// which makes callMain skip migration handling.
			DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(xmlStr)));
			return doc;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

}
