/*
 * Adapts an external JMX data collector to the framework's collection and discovery interfaces.
 * discover delegates to PortDataCollector. callMain and CheckAuthentication each store a new
 * collector in the tcInf field before using it, and CheckAuthentication writes its outcome as
 * 'authentication' and 'error' keys in the caller's Properties.
 */
package com.adventnet.appmanager.server.jdk15.vfabrictc;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.calvodex.eum.vfabrictcserver.datacollection.VFabricTCServerDataCollector;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Properties;

public class VFabricImpl implements CustomDCInf, DiscoveryInterface {
   VFabricTCServerDataCollector tcInf;

   public Properties discover(Properties config) {

       HashMap discoveryResult = new PortDataCollector().discover(config);
       Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
       return toreturn;

   }

   public String callMain(Properties props) {
	   tcInf = new VFabricTCServerDataCollector();
       HashMap hm = tcInf.startDatacollection(props);
       String tableData = AgentUtil.getInstance().getResultString(hm);
       return tableData;

   }

   public Properties CheckAuthentication(Properties props) {	  		
       try{
		  tcInf = new VFabricTCServerDataCollector();
		  try {
		      // A non-numeric port only records failure; the connection attempt below still runs,
		      // and its outcome overwrites 'authentication'.
		      Integer.parseInt((String) props.get("Port"));  //use integer parse to check if it is a number 
		  } catch (NumberFormatException exc) {
		      exc.printStackTrace();
		      props.put("authentication", "failed");
		      props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[] {(String) props.get("Port")}));
		  }
		  	tcInf.getMBeanServerConnection(props);		    
		    props.put("authentication", "passed");

		} catch (ConnectException exc) {
		  exc.printStackTrace();
		  props.put("authentication", "failed");
		  props.put("error", FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
		} catch (Exception exc) {
		  exc.printStackTrace();
		  props.put("authentication", "failed");
		  // The raw message is stored first and replaced by a localized text when it matches a
		  // known pattern. For example, a 'PKIX path building failed' message becomes the
		  // certificate-import hint with the help link, and a null message falls through to the
		  // generic host/port text.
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
				// The connection is read through the shared field. The outer try also absorbs a
				// NullPointerException if tcInf was never assigned, so a failed cleanup does not
				// replace the returned Properties.
				if(tcInf.jmxcon != null){
					try{
		        		tcInf.jmxcon.close();
		        	}catch(Exception e){
		        		
		        	}
		        }	 
		} catch (Exception e) {		
			
		}						  				
      }
       
    return props;
   }

	
}
