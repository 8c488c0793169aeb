/*
 * Checks and collects an ADMP monitor over JMX, optionally adding database data.
 * CheckAuthentication and callMain both pass the caller's properties through setProperties, which
 * fills the shared jmxprops and dbprops fields. CheckAuthentication opens and closes a JMX
 * connection through the EUM collector and records pass or fail in the same properties. callMain
 * runs the EUM collection, may put PostgreSQL or MS SQL data first, and appends the formatted
 * result with its response time. setProperties reads the monitorPGSQLDB and dbtype fields, so they
 * must be set before it runs.
 */
package com.adventnet.appmanager.server.framework.ADMPMonitor;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import com.calvodex.appmanager.pgsql.PgSQLUtil;
import com.calvodex.eum.ADMPMonitor.datacollection.ADMPEUMDataCollector;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Data Collector class used to fetch ADMP monitor details over JMX and,
 * optionally, from its PostgreSQL or MS SQL database.
 */
public class ADMPDataCollector implements CustomDCInf
{
    /**
     * Replaced by a new collector on every CheckAuthentication and callMain call; the finally
     * block of CheckAuthentication reads its jmxcon field.
     */
    ADMPEUMDataCollector dcInf=null;
    /**
     * Start timestamp in milliseconds, set at the start of callMain and used to compute the
     * response time.
     */
    long collectionTime=-1;
    
    /**
     * Filled key by key in setProperties; on a later call keys are overwritten, not cleared, so a
     * value set earlier stays until replaced.
     */
    Properties jmxprops=new Properties();
    Properties dbprops=new Properties();

    /**
     * Compared case-insensitively against Yes and True; any other value, including null, leaves
     * database monitoring off. callMain overwrites it from MonitorPGSQLDB, while
     * CheckAuthentication uses whatever value the field already holds.
     */
    public String monitorPGSQLDB="false";
    /**
     * In callMain only pgsql selects the PostgreSQL path; every other value, including null, goes
     * to MS SQL.
     */
    public String dbtype="pgsql";
    /**
     * Stays -1 when the properties carry no resourceid.
     */
    public long resourceid = -1;
    
    String availability="0";
    
    long maxCollectionTime=-1;
    
    PgSQLUtil pgSQLUtil =  new PgSQLUtil();
    MSSQLUtil msSQLUtil =  new MSSQLUtil();
     
    @Override
    public Properties CheckAuthentication(Properties props)
    {
        try
           {
            try
            {
                dcInf = new ADMPEUMDataCollector();
            	try{
            	  // A missing port also reaches the catch, because parsing null throws
            	  // NumberFormatException; execution then continues past the catch.
            	  Integer.parseInt((String) props.get("port"));
            	}
            	catch( NumberFormatException exc){
            	  exc.printStackTrace();
              	  props.put("authentication","failed");
                  props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String [] {(String) props.get("port")}));
             
            	}      	
                setProperties(props);
                // Opening the connection is the check itself; reaching the next line is what marks
                // success.
                dcInf.getMBeanServerConnection(jmxprops);
                props.put("authentication","passed");
           }
           catch(ConnectException exc)
           {
              // java.rmi.ConnectException is caught before the general handler so that a refused
              // RMI connection gets its own message.
              exc.printStackTrace();
              props.put("authentication","failed");
              props.put("error", FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
           }
           catch(Exception exc)
           {
              exc.printStackTrace();
              props.put("authentication","failed");
              props.put("error", exc.getMessage());
                // The raw message is stored first and then replaced by a localized one, matched on
                // text in the exception message: missing JNDI stub, login failure, certificate
                // path failure, or else a generic message naming host and port.
                if (exc.getMessage() != null && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException")) {
                    props.put("error", FormatUtil.getString("am.webclient.discovery.jndierror.message"));
                } else if (exc.getMessage() != null && exc.getMessage().indexOf("LoginException") != -1) {
                    props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
                } else if (exc.getMessage() != null && exc.getMessage().indexOf("PKIX path building failed") != -1) {
                    props.put("error", FormatUtil.getString("am.webclient.discovery.host.importCertificate.text"));
                } else {
                    props.put("error", FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[] {(String) props.get("hostname"), (String) props.get("port")}));
                }
             }
            }
            finally
            {
                try
                {
                    // Closes any connection the check opened; failures while closing are swallowed
                    // so they cannot change the result already in props.
                    if(dcInf.jmxcon!=null)
                    {
                        try
                        {
                            dcInf.jmxcon.close();
                        }
                        catch(Exception ex)
                        {
                        }
                    }
                }
                catch(Exception exc)
                {
                }
            }
        return props;
    }
    /**
     * Method to collect performance data.
     * 
     * @param props 
     *          Properties which needed for monitoring.
     */
    @Override
    public String callMain(Properties props)
    {
        StringBuffer opmData = new StringBuffer();
        String finalDBData= "";
        
        collectionTime=System.currentTimeMillis();
        // Long.valueOf throws on a non-numeric resourceid; for example "12" gives 12.
        resourceid=props.containsKey("resourceid")?Long.valueOf(props.getProperty("resourceid")).longValue():-1;
        // Both assignments must come before setProperties, which decides from them whether and how
        // to fill dbprops.
        monitorPGSQLDB = props.getProperty("MonitorPGSQLDB");
        dbtype= props.getProperty("dbtype");
        setProperties(props);
        
        dcInf = new ADMPEUMDataCollector();
		HashMap hm = dcInf.startDatacollection(props);
		if("" + hm.get("script_availability") != "1")
		{
	        // Database data is added only when monitoring is enabled; otherwise finalDBData stays
	        // empty and the append below adds nothing.
	        if("Yes".equalsIgnoreCase(monitorPGSQLDB) || "True".equalsIgnoreCase(monitorPGSQLDB))
	        {
	        	if("pgsql".equalsIgnoreCase(dbtype))
	        	{
	        		finalDBData  =  pgSQLUtil.getPGSQLData(resourceid,dbprops);
	        	}
	        	else
	        	{
	        		finalDBData  =  msSQLUtil.getMSSQLData(resourceid,dbprops);
	        	}
	        }
			opmData.append(finalDBData);
		}
		/*
         * collection time calculation
         */
		long respTime =System.currentTimeMillis() - collectionTime;
		hm.put("script_responsetime",respTime+"");
		String tableData = AgentUtil.getInstance().getResultString(hm);
		// Database data, when present, comes before the formatted EUM table in the returned
		// string.
		opmData.append(tableData);
  	    AMLog.debug("ADMPDataCollector : Datacollection started @ :"+collectionTime+" and completed @ "+System.currentTimeMillis()+".Time taken for the resourceid : "+resourceid+" is "+respTime);
        return opmData.toString();
    }
    
    /**
     * 	Method to build the JMX connection properties and, when database monitoring is enabled,
     *  the database connection properties.
     * @param props,properties object contains details of the server to be collected.
     */
    public void setProperties(Properties props)
    {
        jmxprops.setProperty("HostName", props.getProperty("hostname")) ;
        jmxprops.setProperty("Port",props.getProperty("port"));        
        
        // Missing credentials default to empty strings and the JNDI path defaults to /jmxrmi.
        jmxprops.setProperty("UserName", props.getProperty("username",""));
        jmxprops.setProperty("Password", props.getProperty("password","")) ;
        jmxprops.setProperty("JNDIPath", props.getProperty("JNDIPath","/jmxrmi"));
        
        if("Yes".equalsIgnoreCase(monitorPGSQLDB) || "True".equalsIgnoreCase(monitorPGSQLDB))
        {
	        // instance is copied only for MS SQL, and only when namedInstance is Yes or True,
	        // case-insensitively.
	        if("mssql".equalsIgnoreCase(dbtype) && ("Yes".equalsIgnoreCase(props.getProperty("namedInstance")) || "True".equalsIgnoreCase(props.getProperty("namedInstance"))))
	        {
	        	dbprops.setProperty("instance",props.getProperty("instance"));
	        }
	        if(props.containsKey("DCComponents")){
	        	Properties DCComponents = (Properties)props.get("DCComponents");
	        	dbprops.put("DCComponents", DCComponents);
	        }
	        
	        // Only the exact lowercase string true enables SSL; TRUE, yes or a missing value all
	        // become "false".
	        String isSSLEnabled ="true".equals(props.getProperty("SSLEnabled")) ? "true":"false";
	        dbprops.setProperty("SSLEnabled", isSSLEnabled );
	        dbprops.setProperty("HostName", props.getProperty("hostname")) ;
	        dbprops.setProperty("DBHost",props.getProperty("DBHost"));
	        dbprops.setProperty("DBname", props.getProperty("DBName"));
	        dbprops.setProperty("Port",props.getProperty("DBPort"));        
	        dbprops.setProperty("UserName", props.getProperty("DBUserName"));
	        // Defaults to an empty string because Properties.setProperty rejects a null value.
	        String dbpwd = props.getProperty("DBPassword") != null ? props.getProperty("DBPassword") : "";
	        dbprops.setProperty("Password", dbpwd) ;
        }
    }
}
