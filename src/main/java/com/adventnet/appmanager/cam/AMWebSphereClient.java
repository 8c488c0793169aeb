/*
 * Extends the WebSphere JMX client so that connecting first loads the WebSphere client jars from
 * the lib/was folder beside the working directory, then hands off to the parent connect. The
 * folder path also reaches the parent through the info map under WebSphereHome. A missing jar
 * stops the connection with a ConnectException whose message names the jar. registerMBean forwards
 * to the inherited mbeanserver.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.websphere.WebSphereClient;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.net.ConnectException;
import java.util.Map;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class AMWebSphereClient extends WebSphereClient
{
	public AMWebSphereClient()
	{
		super();
	}
	
	public void connect(String host, int port, Object info) throws ConnectException
	{
	    try 
	    {
	        // The home is the working directory's parent plus lib/was: run from /opt/am/bin, it
	        // becomes /opt/am/lib/was.
	        String currentPath = new File(".").getCanonicalPath();
	        File parentDir = new File(currentPath).getParentFile();
	        
	        String localWasHome = parentDir.getCanonicalPath()+File.separator+"lib"+File.separator+"was";
	        
	        // Only a Map info receives the path; any other info object goes to super.connect
	        // unchanged.
	        if(info instanceof Map)
	        {
	           ( (Map)info ).put("WebSphereHome",localWasHome);
	        }
	        Vector vec= getReqWSJarVect(localWasHome);
	        // Jars go into the parent's own loader, so they must be added before super.connect
	        // runs.
	        JarLoader classLoader = super.getClassLoader();
	        for(int i=0;i<vec.size();i++)
	          classLoader.addJar((String)vec.elementAt(i));
	    } catch(Exception e){
	         e.printStackTrace();
	         AMLog.fatal("WebSphere : Exception caught : Unable to connect to the server", e);
	         throw new ConnectException(e.getMessage()); 
	    }
	   super.connect(host, port, info);	    
	}
	
	
	public ObjectInstance registerMBean(Object o, ObjectName objectName) throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException
	{
		return mbeanserver.registerMBean(o, objectName);
	}
	
	/**
	 * Gets the WebSphere relavant jars.
	 * @param  wasHome
	 *
	 * @return  jarsVect
	 */
	private Vector getReqWSJarVect(String wasHome) throws Exception
	{
		// Now locate the webphere required jar location. The mandatory jars found under the 'was'
		// directory are validated first and then returned.
		Vector jarsVect = new Vector();
	
		// Backslashes become forward slashes; File.separator is then appended between the folder
		// and each jar name.
		wasHome = wasHome.replace('\\','/');
	
		// Mandatory jars
		validateAndAddJarLocation(wasHome,"pmi.jar", jarsVect);
		// Jars are checked in this order, and the first missing one throws, so later jars are
		// neither checked nor added.
		validateAndAddJarLocation(wasHome,"pmiclient.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"security.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"bootstrap.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"idl.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"iwsorb.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"j2ee.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"jmxc.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"admin.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"wasjmx.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"wsexception.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"log.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"jakarta.mail-2.0.4.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"ras.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"wssec.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"sas.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"soap.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"utils.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"ffdc.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"jmxx.jar", jarsVect);
		validateAndAddJarLocation(wasHome,"jflt.jar", jarsVect);
	
	
		// Reached only when every listed jar exists, so it holds all their full paths in the order
		// above.
		return jarsVect;
	}
	
	/**
	 * Adds the jar's path if the file exists, otherwise throws with a message that embeds an HTML
	 * help anchor, which ends up in the ConnectException message.
	 */
	private void validateAndAddJarLocation(String wasHome, String jarName, Vector jarsVect)throws Exception{
	                    String currLoc = wasHome + File.separator;
	      if (new File(currLoc + jarName).exists()){
	        jarsVect.addElement(wasHome + File.separator + jarName);
	      }else{
	        throw new Exception("The file "+jarName+" is not present under "+currLoc+" directory. <a href=help/managing-business-applications/j2ee-snmp-custom-application.html#websphere target='_blank'>More Help</a>");
	      }
	}
}
