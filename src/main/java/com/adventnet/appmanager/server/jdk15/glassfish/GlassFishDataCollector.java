/*
 * Adapts an external JMX-based data collector to the framework's collection and discovery
 * interfaces. discover hands port discovery to PortDataCollector and converts the result to
 * Properties. callMain and CheckAuthentication each build their own delegate through newDC, use
 * it, and close its connection in a finally block, so no connection outlives a call.
 * CheckAuthentication reports its outcome by writing 'authentication' and 'error' keys into the
 * caller's Properties; when 'isFromDiscovery' is true it also merges in JDBC pool details read
 * over the same open connection.
 */
package com.adventnet.appmanager.server.jdk15.glassfish;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.eum.glassfish.datacollection.GlassFishDCException;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class GlassFishDataCollector  implements CustomDCInf, DiscoveryInterface {
	String glsData;

	/**
	 * Each call gets a separate delegate, so every method that opens a connection must close that
	 * connection itself.
	 */
	private static com.calvodex.eum.glassfish.datacollection.GlassFishDataCollector newDC() {
		return new com.calvodex.eum.glassfish.datacollection.GlassFishDataCollector();
	}

	public Properties discover(Properties config) {

		HashMap discoveryResult = new PortDataCollector().discover(config);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;

	}

	/**
	 * Close failures are swallowed so they cannot replace the collected result or an exception
	 * thrown during collection.
	 */
	public String callMain(Properties props) {
		com.calvodex.eum.glassfish.datacollection.GlassFishDataCollector dc = newDC();
		try {
			HashMap hm = dc.startDatacollection(props);
			String tableData = AgentUtil.getInstance().getResultString(hm);
			return tableData;
		} finally {
			try {
				dc.closeConnection();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Returns the same Properties object it was given, with 'authentication' set to passed or
	 * failed and, on failure, a localized 'error'. The catch blocks go from most specific to
	 * least: RMI ConnectException, then the delegate's own exception, then any other exception.
	 */
	public Properties CheckAuthentication(Properties props) {	  		
		com.calvodex.eum.glassfish.datacollection.GlassFishDataCollector dc = newDC();
		try {
			try {
				// A bad port only records failure here; the connection attempt below still runs,
				// and its outcome overwrites 'authentication'.
				Integer.parseInt((String) props.get("Port"));  //use integer parse to check if it is a number 
			} catch (NumberFormatException exc) {
				exc.printStackTrace();
				props.put("authentication", "failed");
				props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[] {(String) props.get("Port")}));
			}
			dc.getMBeanServerConnection(props);
			if(props.containsKey("isFromDiscovery") && props.getProperty("isFromDiscovery").equalsIgnoreCase("true"))
			{
				// This must run before the finally block closes the delegate, because the pool
				// lookup reuses the delegate's live MBean server connection.
				props.putAll(findJdbcConnectionDetailsForADDM(dc));
			}
			props.put("authentication", "passed");

		} catch (ConnectException exc) {
			exc.printStackTrace();
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
		} catch(GlassFishDCException ex){
			ex.printStackTrace();
			props.put("authentication", "failed");
			// A non-empty key carried by the exception selects its own message; otherwise the
			// generic host/port message is used.
			String i18nKey = ex.getI18nKey();
			if(i18nKey != null && !i18nKey.isEmpty()){
				props.put("error",  FormatUtil.getString(i18nKey));					
			}else{
				props.put("error", FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[] {(String) props.get("HostName"), (String) props.get("Port")}));
			}
		} 
		catch (Exception exc) {
			exc.printStackTrace();
			props.put("authentication", "failed");
			// The raw message is stored first and then replaced when it matches a known pattern;
			// for example, a message containing 'LoginException' becomes the authentication error
			// text. A null message matches no pattern and reaches the final else.
			props.put("error", exc.getMessage());        	  
			if (exc.getMessage()!=null && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException")) {
				props.put("error", FormatUtil.getString("am.webclient.discovery.jndierror.message"));
			} else if (exc.getMessage()!=null && exc.getMessage().indexOf("LoginException")!=-1) {
				props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));	        		  
			}else if(exc.getMessage()!=null && exc.getMessage().indexOf("PKIX path building failed")!=-1){
				props.put("error", FormatUtil.getString("am.webclient.discovery.host.importCertificate.text", new String[]{DBUtil.getHelpLink()}));
			}
			else {	        
				props.put("error", FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[] {(String) props.get("HostName"), (String) props.get("Port")}));
			} 
		}finally{
			try {		   
				dc.closeConnection();	 
			} catch (Exception e) {		

			}						  				
		}
		return props;
	}

	/**
	 * Returns Properties holding 'DeepDiscoveryProps', a nested Properties whose
	 * 'JDBCConnectionDetails' is a list with one map per matching pool MBean. A pool whose
	 * attributes cannot be read is printed and skipped, while a failing query yields only an
	 * 'error' key.
	 */
	private Properties findJdbcConnectionDetailsForADDM(com.calvodex.eum.glassfish.datacollection.GlassFishDataCollector dc) {		
		Properties props=new Properties();
		MBeanServerConnection server;
		try {
			server = dc.getMBeanServer();
			Set st = server.queryMBeans(new ObjectName("amx:j2eeType=X-JDBCConnectionPoolConfig,*"), null);
			Iterator it = st.iterator();
			List<Map<String,String>> listOfCon= new ArrayList<>();
			while (it.hasNext()) {			
				try {
					ObjectInstance o = (ObjectInstance)it.next();
					ObjectName name = o.getObjectName();
					name.getKeyProperty("name");
					Map p =(Map) server.getAttribute(name,"Properties");
					String serverName= (String) p.get("serverName");
					String portNumber=(String) p.get("portNumber");
					String dbName=(String) p.get("databaseName");
					String dcName=(String) server.getAttribute(name,"DatasourceClassname");
					Map<String,String> jdbcMap=new HashMap<>();
					jdbcMap.put("destinationIp", serverName);
					jdbcMap.put("destinationPort", portNumber);
					jdbcMap.put("DATABASE", dbName);
					jdbcMap.put("DB_TYPE", dcName);
					listOfCon.add(jdbcMap);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			Properties deepDiscoveryProps=new Properties();
			deepDiscoveryProps.put("JDBCConnectionDetails", listOfCon);
			props.put("DeepDiscoveryProps", deepDiscoveryProps );
		}
		catch (Exception e) {		
			props.put("error", "Glassfish Deep Discovery from ADDM FAiled");
			e.printStackTrace();
		}
		return props;

	}

	public static void main(String[] args) {
		String namingHost = args[0];
		String namingPort = args[1];
		String jndiPath = args[2];
		String username = args[3];
		String password = args[4];

		String serverProtocol="rmi";
		try {
			JMXServiceURL url = null;
			url = new JMXServiceURL("service:jmx:"+serverProtocol+":///jndi/rmi://" + namingHost + ":"+ namingPort + jndiPath);
			java.util.Map env = new java.util.HashMap();
			// Uses the JDK's RMI registry context so the JNDI part of the URL is resolved against
			// an RMI registry.
			env.put("java.naming.factory.initial","com.sun.jndi.rmi.registry.RegistryContextFactory");		
			if (username!=null && password!=null) {	
				String[] credentials = new String[] { username, password };		 
				env.put("jmx.remote.credentials", credentials);
			}
			JMXConnectorFactory.connect(url, env);  
			StartUtil.printStr("GlassFish : MBean server connection established successfull for Host "+namingHost+" and Port "+namingPort);
		} catch (Exception exc) {
			StartUtil.printStr( "GlassFish : MBean server connection Failed for Host "+namingHost+" and Port "+namingPort);			 
			exc.printStackTrace();
		}		
	}	

}
