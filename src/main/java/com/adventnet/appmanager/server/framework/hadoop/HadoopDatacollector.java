/*
 * Adapts the Hadoop collector from the eum library to the framework's data-collection and
 * discovery interfaces. callMain runs collection, turns error codes held in attributes of the
 * returned XML's root element into localized text, and hands the map to AgentUtil to build the
 * result string. CheckAuthentication checks how the job tracker host and ports are paired. It adds
 * truststore details when needed and, for add, edit or bulk-import calls, Kerberos settings. It
 * then delegates the check and restores the earlier Kerberos state on failure. discover probes a
 * port and fills default connection settings when availability is "1".
 */
package com.adventnet.appmanager.server.framework.hadoop;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.google.common.collect.Multimap;
import com.calvodex.appmanager.util.Krb5Config;
import com.calvodex.eum.hadoop.datacollection.HadoopEUMDataCollector;
import com.calvodex.eum.hadoop.datacollection.HadoopUtil;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HadoopDatacollector implements CustomDCInf, DiscoveryInterface
{
	/**
	 * Replaced by each callMain call and shared by every call on the same instance.
	 */
	HashMap result = new HashMap();
	public String callMain(Properties args) 
	{
		HadoopEUMDataCollector hdc = new HadoopEUMDataCollector();
		result = hdc.startDatacollection(args);
		String xmlDoc=(String)result.get("xmlResponse");
		try{
			DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
			Document doc;
				// A null xmlResponse or bad XML throws here and lands in the catch below.
				doc = docBuilder.parse(new ByteArrayInputStream(xmlDoc.getBytes()));
			Node root = doc.getFirstChild();
			NamedNodeMap attr = root.getAttributes();
			Node nodeAttr = attr.getNamedItem("custom_dc_error_message");
			// Only when the error attribute exists are both attributes rewritten and the document
			// serialized back into the map, so the localized text replaces the codes.
			if(nodeAttr != null){
				nodeAttr.setNodeValue(getMessageForErrorCode(nodeAttr.getNodeValue()));
				Node rcaMsgNode = attr.getNamedItem("script_message");
				rcaMsgNode.setNodeValue(getMessageForErrorCode(rcaMsgNode.getNodeValue()));
				result.put("xmlResponse", HadoopUtil.getDocumentInXml(doc));
			}
		}catch(Exception e)
		{
			// Failures are only printed, and the map is still converted below with its unmodified
			// xmlResponse.
			e.printStackTrace();
		}
		String tableData = AgentUtil.getInstance().getResultString(result);
		AMLog.info("Hadoop Conf Response:"+tableData);
		return tableData;
	}

	public Properties CheckAuthentication(Properties p) 
	{
		Properties prop = new Properties();
		// A job tracker host with both ports empty fails. A null property is not equal to "", so a
		// missing host counts as given here.
		if(!"".equals(p.getProperty("JobTrackerHost")) && "".equals(p.getProperty("JobTrackerWebPort")) && "".equals(p.getProperty("JobTrackerJMXPort"))){	
			prop.put("authentication", "failed");
			prop.put("error", FormatUtil.getString("am.webclient.hadoop.jobtrackerport"));
			return prop;
		}
		else if(!("".equals(p.getProperty("JobTrackerWebPort")) && "".equals(p.getProperty("JobTrackerJMXPort"))) && "".equals(p.getProperty("JobTrackerHost")))
		{
			prop.put("authentication", "failed");
			prop.put("error", FormatUtil.getString("am.webclient.hadoop.jobtrackerhost"));
			return prop;
		}
		else {
			if("yes".equals((String)p.get("NameNodeSSLEnabled")))
			{
				getKeystoreDetails(p);
			}	
			boolean updateKrb5File = false;
			String callFrom = p.getProperty("Call");
			HashMap<String, Krb5Config.Realm> domainRealm_temp = null;
			Multimap<String, String> realmKdcMap_temp=null;
			// Because && binds tighter than ||, the bulk-import flag alone enables the Kerberos
			// update even when Call is null.
			if (callFrom != null && callFrom.matches("addmonitor|editmonitor") || "true".equalsIgnoreCase(p.getProperty("isFromBulkImport"))) {
				String nnAuthType = p.getProperty("NameNodeWebAuthType");
				String jtAuthType = p.getProperty("JobTrackerWebAuthType");
				if ("kerberosAuth".equalsIgnoreCase(nnAuthType) || "kerberosAuth".equalsIgnoreCase(jtAuthType)) {
					updateKrb5File = true;
				}
			}
			if (updateKrb5File) {
				// The current Kerberos maps are captured before they may be changed, so
				// restoreKrb5File can receive them on either failure path.
				domainRealm_temp = Krb5Config.domainRealm;
				realmKdcMap_temp = DBUtil.realmKdcMap;
				checkAndUpdateKerberosConfig(p, prop);
				// An empty prop means the Kerberos step recorded no result, so the check goes on.
				if (!prop.isEmpty() && prop.getProperty("authentication").equals("failed")) {
					Krb5Config.restoreKrb5File(prop, domainRealm_temp, realmKdcMap_temp);
					return prop;
				}
			}
			HadoopEUMDataCollector hdc = new HadoopEUMDataCollector();
			prop=hdc.checkAuthentication(p);
			// A null error code becomes an empty string through getMessageForErrorCode.
			prop.put("error",getMessageForErrorCode(prop.getProperty("error")));
			if (updateKrb5File) {
				if (prop.getProperty("authentication").equals("failed")) {
					Krb5Config.restoreKrb5File(prop, domainRealm_temp, realmKdcMap_temp);
				} else {
					// On success the KDC list for the name node principal's realm is joined with
					// ", " and written into the input properties, not into the returned ones.
					String realm = Krb5Config.getRealmFromPrincipalName(p.getProperty("NameNodeSPN"));
					p.setProperty("kdc", String.join(", ", DBUtil.realmKdcMap.get(realm)));
				}
			}	
			return prop;
		}
	}

	/**
	 * Puts the APM truststore path and password into the caller's properties. It is called here
	 * only when NameNodeSSLEnabled is "yes".
	 */
	public void getKeystoreDetails(Properties props){
		props.put("keystorelocation", Constants.APM_TRUSTSTORE_PATH);
           props.put("keystorepassword", AMSecurityUtil.getAPMTrustStorePassword());
	}

	/**
	 * Splits a comma-separated code list and joins the localized messages with no separator. For
	 * example, "3,7" gives the text for eum.dc.errorcode.3 followed by eum.dc.errorcode.7, and
	 * null gives "".
	 */
	private String getMessageForErrorCode(String key)
	{
		StringBuilder msg = new StringBuilder();
		if (key != null){
			String[] codeArr = key.split(",");
			for(String code : codeArr){
				msg.append(FormatUtil.getString("eum.dc.errorcode."+code));
			}
		}
		return msg.toString();
	}
	@Override
	public Properties discover(Properties config) 
	{
		PortDataCollector discoverObj = new PortDataCollector();
		HashMap discoveryResult = discoverObj.discover(config);
		Properties toreturn=AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		// The defaults describe 1.x REST API monitoring with simple authentication, no SSL and
		// /jmxrmi paths, using the probed host and port for the name node.
		if(toreturn.getProperty("availability").equals("1"))
		{
			if(config.containsKey("host"))
				toreturn.setProperty("NameNodeHost", config.getProperty("host"));
			if(config.containsKey("port"))
				toreturn.setProperty("NameNodeWebPort", config.getProperty("port"));
			toreturn.setProperty("ModeOfMonitoring", "RESTAPI");
			toreturn.setProperty("Version", "1.x");
			toreturn.setProperty("NameNodeSSLEnabled", "no");
			toreturn.setProperty("NameNodeWebAuthType", "SimpleAuth");
			toreturn.setProperty("NameNodeJNDIPath", "/jmxrmi");
			toreturn.setProperty("JobTrackerSSLEnabled", "no");
			toreturn.setProperty("JobTrackerWebAuthType", "SimpleAuth");
			toreturn.setProperty("JNDIPath", "/jmxrmi");
		}
			
		return toreturn;
	}

	/**
	 * Each daemon's auth type is checked on its own, and both use the same kdc property. A
	 * rejected name node keytab returns at once, so the job tracker is then not checked.
	 */
	private void checkAndUpdateKerberosConfig(Properties p, Properties prop) {
		if ("kerberosAuth".equalsIgnoreCase(p.getProperty("NameNodeWebAuthType"))) {
			if (!Krb5Config.validateKeytabPath(p.getProperty("NameNodeKeyTabPath"),
					"am.webclient.hadoop.namenode.keytabpath.notexists",
					"am.webclient.hadoop.namenode.keytablocation.invalid", prop)) {
				return;
			}
			Krb5Config.checkAndAddKrbConf(p.getProperty("NameNodeHost"), p.getProperty("NameNodeSPN"),
					p.getProperty("kdc"), prop);
		}
		if ("kerberosAuth".equalsIgnoreCase(p.getProperty("JobTrackerWebAuthType"))) {
			if (!Krb5Config.validateKeytabPath(p.getProperty("JobTrackerKeyTabPath"),
					"am.webclient.hadoop.jobtracker.keytabpath.notexists",
					"am.webclient.hadoop.jobtracker.keytablocation.invalid", prop)) {
				return;
			}
			Krb5Config.checkAndAddKrbConf(p.getProperty("JobTrackerHost"), p.getProperty("JobTrackerSPN"),
					p.getProperty("kdc"), prop);
		}
	}
}
