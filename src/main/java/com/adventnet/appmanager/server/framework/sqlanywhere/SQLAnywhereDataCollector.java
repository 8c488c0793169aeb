/*
 * Collects monitoring data for a SQL Anywhere resource, discovers it through a generic port check,
 * and offers a command-line connection test. callMain first calls CheckAuthentication, which
 * merges the caller's properties into the result of SQLAnywhereUtil.checkConnection. Data is
 * collected only when that merged result has a "Connection" entry and its authentication is not
 * "failed"; otherwise the "sqlanywhereData" property is returned as it stands. discover turns the
 * PortDataCollector result into Properties. main connects by hostname and by IP over a Sybase TDS
 * JDBC URL, then times a version query.
 */
package com.adventnet.appmanager.server.framework.sqlanywhere;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

public class SQLAnywhereDataCollector implements CustomDCInf, DiscoveryInterface{

	/**
	 * resourceID and sqlanywhereData are instance fields, so successive calls on one collector
	 * share them.
	 */
	SQLAnywhereUtil sqlAnywhereUtil = new SQLAnywhereUtil();
	String sqlanywhereData="";
	long resourceID = -1;
	@Override
	public String callMain(Properties props) {
		// Long.valueOf throws NumberFormatException when "resourceid" is missing or not numeric,
		// before any connection is tried.
		resourceID = Long.valueOf(props.getProperty("resourceid"));
		Properties postProp=new Properties();
		postProp = CheckAuthentication(props);
		String authResult=null;
		boolean toProceed=false;
		// A "Connection" entry is the only sign that checkConnection succeeded; without it
		// toProceed stays false.
		if(postProp.get("Connection")!=null){
			try{
				authResult=(String)postProp.get("authentication");
				toProceed=true;
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		try{
		// For example, with authentication "failed" the result is the "sqlanywhereData" property,
		// which is null if neither checkConnection nor the caller set it.
		if("failed".equalsIgnoreCase(authResult)||!toProceed){
			return postProp.getProperty("sqlanywhereData");
		}else{
			// The result is kept in a field, which is cleared if collection throws, so data from
			// an earlier call is not returned.
			sqlanywhereData =  sqlAnywhereUtil.getSQLAnywhereData(resourceID, postProp);
		}
		}catch(Exception e){
			sqlanywhereData = "";
			AMLog.debug("Not able to make connection to the Postgres Server as connection is null for SQL Anywhere ResourceID :"+resourceID);
			e.printStackTrace();
		}
		return sqlanywhereData;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties authentication=sqlAnywhereUtil.checkConnection(props);
		// Caller properties are copied over the check result, so on a duplicate key the caller's
		// value wins.
		authentication.putAll(props);
		return authentication;
	}

	
	public static void main(String[] args)
	{
		try
		{
			
			// Fewer than four arguments print the usage and exit; any extra arguments are ignored.
			if( args.length < 4 )
			{
				System.out.println("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Username  Password \n");
				System.exit(0);
			}
	
			String hostname = args[0];
			String ip = args[0];
			String portno = args[1];
			String username = args[2];
			String password = args[3];
			
			Properties p = new Properties();
			p.put("user", username); 
			p.put("password", password);

			Connection con = null;
			ResultSet rs = null;
			Statement stmt = null;
			
			boolean method_hostname = false;
			boolean method_hostip = false;
			
			try
			{
				// If resolution fails, hostname keeps the value typed on the command line.
				hostname = InetAddress.getByName(args[0]).getCanonicalHostName();
			}
			catch(Exception e)
			{
				System.out.println("\n Problem in getting the fully qualified hostname name for host "+hostname+" \n");
				e.printStackTrace();
			}
			
			try
			{
				// The IP is resolved from the canonical name; on failure ip keeps the raw first
				// argument.
				ip = InetAddress.getByName(hostname).getHostAddress();
			}
			catch(Exception e)
			{
				System.out.println("\n Problem in getting ip address for the host "+ip+" \n");
				e.printStackTrace();
			}
			
			try
			{
				// Loading the driver class registers it with DriverManager; without it on the
				// classpath the tool exits.
				Class.forName("com.sybase.jdbc4.jdbc.SybDriver").newInstance();
			}
			catch(Exception e)
			{
				System.out.println("\n The class path for SQLAnywhere jars are not properly set \n");
				System.exit(0);
			}
			
			String url_hostname = "jdbc:sybase:Tds:"+hostname+":"+portno;
			String url_ip = "jdbc:sybase:Tds:"+ip+":"+portno;
			
			try
			{
				// The timeout is in seconds, so each attempt waits up to 150 s.
				DriverManager.setLoginTimeout(150);
				long t1 = System.currentTimeMillis();
				con = DriverManager.getConnection( url_hostname, p);
				long t2 = System.currentTimeMillis();
				method_hostname = true;
				System.out.println("\n Connection successfully established while using the url-> "+url_hostname+" and user "+username+" after "+(t2-t1)+" ms \n");
			}
			catch(Exception e)
			{
				System.out.println("\n Unable to connect to db2 server while using the url-> "+url_hostname+" and user "+username+" \n");
				e.printStackTrace();
			}
			
			try
			{
				// This attempt runs whether or not the hostname attempt worked, so con ends up
				// holding the most recent successful connection.
				DriverManager.setLoginTimeout(150);
				long t1 = System.currentTimeMillis();
				con = DriverManager.getConnection( url_ip, p);
				long t2 = System.currentTimeMillis();
				method_hostip = true;
				System.out.println("\n Connection successfully established while using the url-> "+url_ip+" and user "+username+" after "+(t2-t1)+" ms \n");
			}
			catch(Exception e)
			{
				System.out.println("\n Unable to connect to db2 server while using the url-> "+url_ip+" and user "+username+" \n");
				e.printStackTrace();
			}
			
			// The query runs only if at least one connection attempt succeeded.
			if( ( method_hostname ) || ( method_hostip ) )
			{
				try
				{
					stmt = con.createStatement();
					long t1 = System.currentTimeMillis();
					rs = stmt.executeQuery("select @@version");
					long t2 = System.currentTimeMillis();
					// The timing covers only executeQuery and is printed only when a row comes
					// back.
					if(rs.next())
					{
						System.out.println("\n Query successfully executed after "+(t2-t1)+" ms \n");   
					}
				}
				catch(Exception e)
				{
					rs = null;
					stmt = null;
					System.out.println("\n Unable to execute query \n");
					e.printStackTrace();
				}
				finally
				{
					// Resources close in reverse order of creation, each only if set.
					try
					{
						if(rs!=null)
							rs.close();
						if(stmt!=null)
							stmt.close();
						if(con!=null)
							con.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch(Exception exp)
		{
			System.out.println("\n Error occured while connecting to the database \n");
			exp.printStackTrace();
		}
	}
	
	@Override
	public Properties discover(Properties config) {
		// Reuses the generic port-based discovery
		HashMap discoveryResult = new PortDataCollector().discover(config);
		// AgentUtil converts the discovery map into the Properties form the caller expects.
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;
	}

}
