/*
 * Opens a JMX connection to a monitored agent described by a map of string settings, making at
 * most two attempts. The first attempt uses an explicit service:jmx: URL if one is given,
 * otherwise a JNDI RMI URL built from the host, port and JNDI path. If that attempt fails, the
 * exception message decides what changes before the second attempt: a rebuilt URL with the host
 * resolved to an IP address, a different context class loader, or an SSL RMI socket factory. A
 * host name containing an underscore is first replaced by the address stored in the CollectData
 * table.
 */
package com.adventnet.appmanager.jmx;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.JarLoaderUtil;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.rmi.ssl.SslRMIClientSocketFactory;

/**
 * Builds JMX connectors for monitored agents, retrying with an alternative URL,
 * class loader or socket factory when the first attempt fails.
 */
public final class JMXUtil{

	/**
	 * Delegates with glassfish false, so a retry after a connection-type failure puts the server
	 * host and any RMI port into the URL.
	 */
	public static JMXConnector getConnector(Map agentInfo) throws Exception{
		return getConnector(agentInfo,false);
	}

    /**
     * TARGETNAME must be non-null and PORTNO must be a numeric string; otherwise the method throws
     * before any connection attempt. It returns the connector from the first or second attempt, or
     * rethrows the second attempt's exception.
     */
    public static JMXConnector getConnector(Map agentInfo, boolean glassfish) throws Exception
    {
		String impl = (String)agentInfo.get("TYPE");
		String namingHost = (String)agentInfo.get("TARGETNAME");
		int namingPort = Integer.parseInt((String)agentInfo.get("PORTNO"));
		String jndiPath = (String)agentInfo.get("JNDIPATH");
		String jmxurl = (String)agentInfo.get("JMXURL");
		String username = (String)agentInfo.get("USERNAME");
		String password = (String)agentInfo.get("PASSWORD");
        ResultSet rs=null;
        PreparedStatement ps=null;
        // A name containing an underscore is treated as a resource name and swapped for its
        // TARGETADDRESS; if no row matches, the name is used as the host unchanged.
        if(namingHost.indexOf("_")!=-1){
            ps=AMConnectionPool.getConnection().prepareStatement("select TARGETADDRESS from CollectData where RESOURCENAME= ?");
            String query = "select TARGETADDRESS from CollectData where RESOURCENAME='"+namingHost+"'"; //No I18N
            ps.setString(1, namingHost);
            rs=AMConnectionPool.executeQuery(ps);
            if (rs.next()) namingHost = rs.getString("TARGETADDRESS");
        }
		
		String serverProtocol = "rmi"; //No i18N
		String serverHost = namingHost;
		
	    String rmiport = System.getProperty("monitor.jmx.rmi.port"); //No I18N
		// Gives a suffix such as ":9999" for the retry URL when the monitor.jmx.rmi.port property
		// is set and non-blank, and an empty string otherwise.
		String rmiportid = (rmiport != null && !rmiport.trim().equals("")) ? ":"+rmiport : "";										//No I18N
	JMXServiceURL url = null;
	// IPv6 addresses are bracketed for use in the service URL
	namingHost = serverHost = (namingHost.indexOf(":") != -1 ? "["+namingHost+"]" : namingHost);
	if(jmxurl != null &&  jmxurl.startsWith("service:jmx:")){
		url = new JMXServiceURL(jmxurl.trim());
	}else{
		url = new JMXServiceURL("service:jmx:"+serverProtocol+":///jndi/"+"rmi://"+namingHost+":"+namingPort+jndiPath); //No I18N
	}

	Map env = new HashMap();
	env.put("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
	// Disable the periodic client connection check
	env.put("jmx.remote.x.client.connection.check.period",0L);
	AMLog.debug("JMXUtil::: Set the value jmx.remote.x.client.connection.check.period as 0 ");
	
	// Credentials are sent only when both the username and the password are present.
	if(username != null && password != null) {
			String[] credentials = new String[] { username,password };
			env.put("jmx.remote.credentials", credentials);
	}

	JMXConnector connector = null;
	try{
		connector = JMXConnectorFactory.connect(url,env);
		AMLog.debug("JMXUtil: Got the connector for URL: "+url+", connector : "+connector);
		return connector;
	}catch(Exception e){	  	
		
		 if (connector != null) {
			   try {										
					   connector.close();
					 }catch(Exception e1){
						 e1.printStackTrace();
					 }
					   connector= null;
				   }

		AMLog.debug("JMXUtil: Error when using the url:"+url+" Exception is:"+e.getMessage());
		e.printStackTrace();

		// For connection-type failures, the retry URL resolves the host to an IP address; unless
		// glassfish is set, the server host and optional RMI port also go into the URL authority.
		// Any other message keeps the first URL for the retry.
		if (e.getMessage() != null && (e.getMessage().contains("java.rmi.ConnectException") || e.getMessage().contains("Connection refused to host") || e.getMessage().contains("com.sun.enterprise.security.LoginException") || e.getMessage().contains("java.rmi.UnmarshalException"))){
			if (!glassfish){
				url = new JMXServiceURL("service:jmx:"+serverProtocol+"://"+serverHost+rmiportid+"/jndi/"+"rmi://"+InetAddress.getByName(namingHost).getHostAddress()+":"+namingPort+jndiPath);
			}else{
				url = new JMXServiceURL("service:jmx:"+serverProtocol+":///jndi/"+"rmi://"+InetAddress.getByName(namingHost).getHostAddress()+":"+namingPort+jndiPath); //No I18N
			}
		}
		
		
		// These checks are independent, so a single message can trigger more than one change
		// before the retry.
		if(e.getMessage() != null && e.getMessage().contains("Unsupported protocol: remoting-jmx")){
			// The new context class loader stays on the calling thread after this method returns.
			Thread.currentThread().setContextClassLoader(JarLoaderUtil.getJarLoader("JBOSS_HTTP7")); //For JBoss 7 support
		}
		
		if(e.getMessage() != null && e.getMessage().contains("javax.naming.CommunicationException")){
			// When the JNDI lookup failed with a communication error, the retry goes through an
			// SSL RMI socket factory.
			env.put("com.sun.jndi.rmi.factory.socket", new SslRMIClientSocketFactory());
		}
		
		AMLog.debug("JMXUtil: (2)Trying to connect using the url:"+url);
		// Only one retry is made; its failure propagates to the caller.
		try{
			connector = JMXConnectorFactory.connect(url,env);	
			AMLog.debug("JMXUtil: Got the connector(2) : "+connector);
		}catch(Exception exe){
			AMLog.debug("JMXUtil: (2)Error when using the url:"+url+" Exception is:"+exe.getMessage());
			exe.printStackTrace();
			if (connector!=null){
				try{
					connector.close();
				}
				catch(Exception e1){
					e1.printStackTrace();
				}
			}
			throw exe;
			}
	}finally{
		// Runs on every exit path, including the rethrow, so the lookup resources are released
		// whether the connection succeeded or not.
		AMConnectionPool.closeStatement(rs);
		AMConnectionPool.closePreparedStatement(ps);
       }
	return connector;
 }
}
