/*
 * Builds a JMX MLet text file that lists MBeans to load, and returns the URL it can be fetched
 * from along with its local path. Callers first set up state through setVersionProps,
 * setMletProps, setDeployMBeans and setUseHost, then call createMLetUrl, which turns the stored
 * MLet entries into the file. As a side step, each createMLetUrlWithProps call rebuilds
 * localAddrList from the local host's name and addresses, which getLocalAddrList then exposes.
 * deleteMLetFile removes a written file by its local path.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Properties;

public class MBeanServerLookUp {        
    /**
     * Maps a version ID to its thin jar location; filled by setVersionProps and read by
     * getThinJarLocation.
     */
    private Properties versionThinJarMap ;
    private boolean deployMBeans;
    /**
     * One Properties per MBean entry, written out by createMLetUrl in the order they were added;
     * duplicates are kept.
     */
    private ArrayList mletProps;
    /**
     * Null until createMLetUrlWithProps runs, then replaced on each call that gets past the
     * address lookup.
     */
    private ArrayList localAddrList;
    /**
     * When true, the CODEBASE host is the canonical host name even if a non-loopback IP address
     * was found.
     */
    private boolean useHost = false;

	public MBeanServerLookUp() {
		versionThinJarMap = new Properties();
		mletProps = new ArrayList();
	}

     
    /**
     * Reads the ID and JAR-LOCATION keys; a later call with the same ID overwrites the earlier jar
     * location.
     */
    public void setVersionProps(Properties props) {
        versionThinJarMap.setProperty(props.getProperty("ID"),props.getProperty("JAR-LOCATION"));
    }

    public String getThinJarLocation(String version) {
        return versionThinJarMap.getProperty(version);
    }

    public boolean needToDeployMBeans() {
        return deployMBeans;
    }

    public void setDeployMBeans(boolean flag) {
        deployMBeans = flag;
    }

	public void setMletProps(Properties props) {
		mletProps.add(props);
	}

    public void setUseHost(boolean flag){
        useHost = flag;
    }

	public String[] createMLetUrl(String clientType){
		return createMLetUrlWithProps(mletProps, clientType);
	}

	public String[] createMLetUrlWithProps(ArrayList mletProps, String clientType){
		StringBuffer sb = new StringBuffer();
		int size = mletProps.size();
		String host = null;
		try{
			host = InetAddress.getLocalHost().getHostAddress();
			InetAddress[] allAddr = InetAddress.getAllByName(host);
			localAddrList = new ArrayList();
			for(int i=0; i<allAddr.length; i++){
				try{
					// The canonical host name is added once per address, so with two addresses the
					// list holds it twice.
					String hostname = InetAddress.getLocalHost().getCanonicalHostName();
					localAddrList.add(hostname);
					String ipalias =  allAddr[i].getHostAddress();
					if(!host.equals(ipalias)){
						localAddrList.add(ipalias);
					}
				}catch(Exception exc){
					AMLog.debug("MBeanServerLookup: Unable to get ip address for host "+host);
				}
			}
		}catch(Exception e){}
		if(host == null || host.startsWith("127.") || useHost)	{
			try	{
				host = InetAddress.getLocalHost().getCanonicalHostName();
			}catch(Exception exc){
				exc.printStackTrace();
			}
		}
		String port = System.getProperty("webserver.port");
        String protocol = "http://";
        // Only in It360 mode can the protocol become https; then server.secure "true" also
        // switches the port from webserver.port to ssl.port.
        if( Constants.isIt360 )
        {
        	if("true".equals( System.getProperty( "server.secure" ) ) )
            {
                protocol = "https://";  
            }            
            else
            {
            	protocol = "http://";
            }
        	if(protocol.contains("https"))
        	{
        		port = System.getProperty("ssl.port");
        	}
        }
		for(int i=0; i<size; i++){
			Properties props = (Properties) mletProps.get(i);
			String code = props.getProperty("CODE");

			// For client types WLS_9_0, WLS_10_0 and WLS_12_0 the collector class is swapped for
			// the variant ending in 9.
			if(code.equals("com.adventnet.appmanager.server.wlogic.mbeans.WLSDataCollector") && clientType != null && (clientType.equals("WLS_9_0") || clientType.equals(
					"WLS_10_0") || clientType.equals("WLS_12_0")))
				code = "com.adventnet.appmanager.server.wlogic.mbeans.WLSDataCollector9";

			String archive = props.getProperty("ARCHIVE");
			String archivedir = props.getProperty("ARCHIVEDIR");
			String objectName = props.getProperty("OBJECTNAME");
            
			sb.append("<MLET \n\t");
			sb.append("CODE = " + code + " \n\t");
			sb.append("CODEBASE = "+protocol+host+":"+port+"/resources \n\t");
			sb.append("ARCHIVE = \""+archive + "\"\n\t");
			sb.append("NAME = "+objectName+"> \n\t");
			sb.append("</MLET>");
		}
        
        // A random double in the name, e.g. 0.4213DeployMBeans.txt, keeps separate calls from
        // writing the same file; the disk path uses File.separator while the URL always uses a
        // slash.
        SecureRandom  secureRrandom =  new SecureRandom();        
        double random1 = secureRrandom.nextDouble();
        String fileName = "resources"+File.separator+random1+"DeployMBeans.txt";
        String fileNameforUrl = "resources/"+random1+"DeployMBeans.txt";
        BufferedWriter writer = null;
        try{
            // The path is relative to the working directory, so the resources folder must exist
            // there.
            writer = new BufferedWriter(new FileWriter(new File(fileName)));         
           
            writer.write(sb.toString());
            writer.flush();
            AMLog.debug("DataCollection : Writing the mlet file "+fileName);
        }catch(Exception exp){
            exp.printStackTrace();
            AMLog.fatal("DataCollection : Exception while writing the MLET file ",exp);
            // After a failed write the returned local path is null, though the URL is still built.
            fileName = null;
        }finally{
            try{
                writer.close();
            }catch(Exception exp){
                exp.printStackTrace();
            }
            
        }
        // Element 0 is the URL handed to the MBean server, element 1 the local path to pass to
        // deleteMLetFile.
        String[] toReturn = {protocol+host+":"+port+"/"+fileNameforUrl,fileName};
         AMLog.debug("[WebLogicDC] URL formed:: "+protocol+host+":"+port+"/"+fileNameforUrl+" ====filename ::"+fileName);
        return toReturn;
	}
    
	public ArrayList getLocalAddrList(){
		return localAddrList;
	}
    /**
     * Expects the local path returned as element 1 by createMLetUrlWithProps; a missing file is
     * ignored.
     */
    public void deleteMLetFile(String fileName){
        try{
            File f = new File(fileName);
            if(f.exists()){
                f.delete();
            }
        }catch(Exception exc){
            System.out.println("MLET Exception:Exception in deleting the MLET file-"+exc.getMessage());
        }
    }
}
