/*
 * Creates the default monitor group and the default monitors for the local machine at startup, and
 * keeps their settings in line with the current ports and database credentials on later starts.
 * Each created monitor's resource id is stored in AM_GLOBALCONFIG under an am.diagnostics.* key,
 * where -1 means no monitor. addBAandMonitors seeds the missing keys, decides from a BACREATED row
 * or the localhost key whether creation already happened, and then either waits for
 * Constants.queries_inserted and calls the add* helpers once, or refreshes stored ports, the URL
 * monitor's address and PostgreSQL arguments. After creation, and on the refresh path, the non -1
 * ids become Constants' native id list, and on a managed server the ones still present are
 * counted. The helpers link each new monitor under the group through insertParentChild and share
 * the static pool, discovery handler and ports read when the class loads.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlConfigurationDao;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMServicePackFixes15;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.URI;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AMDefaultBACreator
{
	/**
	 * Shared by every static method, including checkDefaultMonitors, setDiskIOStats and
	 * addLocalHostMonitoring, which have no local pool.
	 */
	private static AMConnectionPool pool = AMConnectionPool.getInstance();
	private static HostDiscoveryHandler handler = new HostDiscoveryHandler();
	/**
	 * webserver.port and ssl.port must hold integers before this class loads, since a missing or
	 * non-numeric value makes parseInt throw during static initialization; setPort may later
	 * replace port from the environment script.
	 */
	private static int port = Integer.parseInt(System.getProperty("webserver.port"));
	private static int sslPort = Integer.parseInt(System.getProperty("ssl.port"));
	/**
	 * Passed unchanged to createMo and addTomcatServerMonitoring for monitors created by this
	 * class.
	 */
	private static int resourceIdRange = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());

	/**
	 * Overrides the static port with the WEBSERVER_PORT value from the setEnv script in the root
	 * directory, picking the .bat file when os.name starts with Windows or windows and the .sh
	 * file otherwise.
	 */
	private static void setPort()
	{
		File f = null;
		if( !(System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")))
		{
			f = new File(PureUtils.rootDir+"/setEnv.sh");
		}
		else
		{
			f = new File(PureUtils.rootDir+"\\setEnv.bat");
		}
		if(f != null)
		{
			try
			{
				// Any failure, such as a missing file or a non-numeric value, lands in the empty
				// catch and leaves port at the system property value.
				BufferedReader envreader = new BufferedReader(new FileReader(f));
				String line = null;
				while( (line = envreader.readLine()) != null )
				{
					// Only the first line containing WEBSERVER_PORT is used, and it must start
					// exactly with the prefix whose length is cut off: "set WEBSERVER_PORT=9090"
					// on Windows gives 9090, while a line with any other leading text leaves a
					// non-numeric rest, parseInt throws, and port stays unchanged.
					if(line.indexOf("WEBSERVER_PORT") != -1)
					{
						if(System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows"))
						{
							port = Integer.parseInt(line.substring("set WEBSERVER_PORT=".length()));
						}
						else
						{
							port = Integer.parseInt(line.substring("WEBSERVER_PORT=".length()));
						}
						break;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	/**
	 * Inserts name with value '-1' into AM_GLOBALCONFIG only when query returns no row, so an
	 * existing value, such as a stored monitor id, is never overwritten and repeated startups add
	 * nothing. name is placed straight into the SQL text, so callers pass fixed key names.
	 */
	public static void insertGlobalConfigDiagnoseValues(String query,String name)
	{
		AMConnectionPool pool = AMConnectionPool.getInstance();
		ResultSet rst = null;
		try
		{
			rst = pool.executeQueryStmt(query);
			if(!rst.next())
			{
				pool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('"+name+"','-1')");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(rst != null)
				{
					// Releases the statement behind the result set even when the insert failed.
					pool.closeStatement(rst);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Function to update native monitor count in case the native monitors get deleted by the user.
	 * This code will be called only once.
	 */
	public static void updateNativeCount()
	{
		ResultSet rs = null;
		try
		{
			if(!DBUtil.hasGlobalConfigValue("update.native.monitors.count"))
			{
				rs = AMConnectionPool.executeQueryStmt("select NAME , VALUE from AM_GLOBALCONFIG where NAME like 'am.diagnostics.%'  and VALUE != '-1'");
				while(rs.next())
				{
					String name = rs.getString("NAME");
					String value = rs.getString("VALUE");
					PreparedStatement ps = null;
					ResultSet rs1 = null;
					try
					{
						ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCEID = ?");
						ps.setLong(1, Long.parseLong(value));
						rs1 = AMConnectionPool.executeQuery(ps);
						if(!rs1.next())
						{
							DBUtil.updateGlobalConfigValue(name, "-1");
						}
					}
					finally
					{
						// Closed per row inside the loop, so each lookup releases its statement
						// before the next row is read.
						AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
					}
				}
				DBUtil.insertOrUpdateGlobalConfigValue("update.native.monitors.count", "true");
			}
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes16 :: Error while updating NATIVECOUNT");
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	/**
	 * Startup entry point that seeds the diagnostic keys, then either creates the group and
	 * default monitors once or refreshes existing ones, and finally publishes the native monitor
	 * ids. Errors are logged and swallowed step by step, so one failing monitor does not stop the
	 * rest.
	 */
	public static void addBAandMonitors()
	{
		boolean added=false;
		// Must run before any monitor is added or refreshed, because the static port it updates
		// feeds addWebServerMonitoring and the tomcat and service port updates below.
		setPort();
		ResultSet alreadyadded = null;
		AMConnectionPool pool = AMConnectionPool.getInstance();
		// LIKE without wildcards here behaves as an equality match on the key name.
		String tomcat_query="select value from AM_GLOBALCONFIG where name like 'am.diagnostics.tomcat'";
		String mysql_query="select value from AM_GLOBALCONFIG where name like 'am.diagnostics.mysql'";
		String localhost_query="select value from AM_GLOBALCONFIG where name like 'am.diagnostics.localhost'";
		String webserver_query="select value from AM_GLOBALCONFIG where name like 'am.diagnostics.webserver'";
		String service_query="select value from AM_GLOBALCONFIG where name like 'am.diagnostics.service'";
		String url_query="select value from AM_GLOBALCONFIG where name like 'am.diagnostics.url'";
		String wtm_query="select value from AM_GLOBALCONFIG where name like 'am.diagnostics.wtm'";
		String mssql_query="select value from AM_GLOBALCONFIG where name like 'am.diagnostics.mssql'";
		String pgsql_query="select value from AM_GLOBALCONFIG where name like 'am.diagnostics.pgsql'";
		String apminsightQuery = "select value from AM_GLOBALCONFIG where name like 'am.diagnostics.apminsight'";
		try
		{
			// The webserver and wtm keys are not seeded here, so their queries below can return no
			// row and then contribute nothing to native_ids.
			insertGlobalConfigDiagnoseValues(tomcat_query,"am.diagnostics.tomcat");
			insertGlobalConfigDiagnoseValues(mysql_query,"am.diagnostics.mysql");
			insertGlobalConfigDiagnoseValues(localhost_query,"am.diagnostics.localhost");
			insertGlobalConfigDiagnoseValues(service_query,"am.diagnostics.service");
			insertGlobalConfigDiagnoseValues(url_query,"am.diagnostics.url");
			insertGlobalConfigDiagnoseValues(mssql_query,"am.diagnostics.mssql");
			insertGlobalConfigDiagnoseValues(pgsql_query,"am.diagnostics.pgsql");
			insertGlobalConfigDiagnoseValues(apminsightQuery,"am.diagnostics.apminsight");
			updateNativeCount();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		ArrayList native_ids=new ArrayList();
		String ifname = null;
		boolean isWindows = System.getProperty("os.name").startsWith("windows") || System.getProperty("os.name").startsWith("Windows") ? true :false;
		System.out.println("Calling method to add Default Monitors & Monitor group");

		// When this check passes, creation status comes from the BACREATED row; otherwise it comes
		// from whether the localhost key holds a real id.
		if ( OEMUtil.isRemove("am.defaultmonitorgroup.add"))
		{
			try
			{
				alreadyadded = pool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where AM_GLOBALCONFIG.NAME='BACREATED'");
				// Any BACREATED row counts as created; its value is never read.
				if(alreadyadded.next())
				{
					added=true;
				}
				System.out.println("Default monitor group already created : "+added);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				added=false;
			}
			finally
			{
				try
				{
					pool.closeStatement(alreadyadded);
				}
				catch (Exception nullexc)
				{
					nullexc.printStackTrace();
				}
			}
		}
		else
		{
			try
			{
				alreadyadded = pool.executeQueryStmt(localhost_query);
				if(alreadyadded.next())
				{
					// A stored value of -1 means the local server monitor was never added, so
					// creation still runs.
					if(!alreadyadded.getString(1).equals("-1"))
					{
						added=true;
					}
				}
				System.out.println("Default server monitor already created : "+added);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				added=false;
			}
			finally
			{
				try
				{
					pool.closeStatement(alreadyadded);
				}
				catch (Exception nullexc)
				{
					nullexc.printStackTrace();
				}
			}
		}

		// -1 stands for no group; it is passed as the parent id to every helper when createBA is
		// skipped.
		int resourceid = -1;

		// Creation runs only when the isDataPrePopulationStart system property isn't "true" and no
		// earlier creation was detected.
		if( !Boolean.getBoolean("isDataPrePopulationStart") && !added)
		{
			TopoAPI tapi = null;
			// Retries without any delay until the topology API becomes available, blocking the
			// rest of startup until it does.
			while(tapi==null)
			{
				try
				{
					tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			try
			{
				Thread.sleep(15*1000);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			String localhost=null;
			String canonicalhostname=null;
			String ip=null;
			try
			{
				// If the local lookups fail, ip, localhost and canonicalhostname stay null and are
				// passed on as null to the helpers below.
				localhost = InetAddress.getLocalHost().getHostName();
				ip = InetAddress.getLocalHost().getHostAddress();
				canonicalhostname = InetAddress.getLocalHost().getCanonicalHostName();
				Thread.sleep(15*1000);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			int counter=0;
			String dbType = null;

			// Polls once per second for Constants.queries_inserted for at most 100 rounds; as soon
			// as it is set, creation runs once and the method returns. If it never becomes true
			// within those rounds, the loop breaks and no monitors are created and native ids are
			// not published.
			while(true)
			{
				counter++;

				if(Constants.queries_inserted)
				{
					resourceid = -1;
					if ( OEMUtil.isRemove("am.defaultmonitorgroup.add") && AMAutomaticPortChanger.isDefaultDiscoveryEnabled())
					{
						// The BACREATED row is inserted after createBA whatever id it returned, so
						// the next start takes the group as already created.
						resourceid=createBA();
						AppManagerUtil.logMonitorAdditon(String.valueOf(resourceid),"System Operation");
						try
						{
							pool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('BACREATED','true')");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					String checkalreadyexists = null;
					com.adventnet.nms.topodb.IpAddress interfacename = null;
					ifname = null;
					if( OEMUtil.isRemove("am.defaultmonitors.add") && AMAutomaticPortChanger.isDefaultDiscoveryEnabled() ) // No I18N
					{
						try
						{
							// A null node name means the local IP is not yet in the topology, so a
							// node is added and awaited; otherwise the existing interface is
							// reused.
							checkalreadyexists = tapi.getNodeNameByIP(ip);
							DBUtil.insertSla(1L,(long)resourceid);
							if(checkalreadyexists == null)
							{
								com.adventnet.nms.topodb.Node node = new com.adventnet.nms.topodb.Node(ip,"255.255.255.0");
								String result = "";
								try
								{
									// A NullPointerException from addNode ends addBAandMonitors at
									// once, so no further monitors are created and native ids are
									// not published for this start.
									result = tapi.addNode(node, false, true, false);
									StartUtil.printStr("########### AMDefaultBACreator : addBAandMonitors : result =========>"+result);
									AppManagerUtil.logMonitorAdditon(DBUtil.getResourceIdForResourceName(node.getName()),"System Operation");

								}
								catch (NullPointerException npe)
								{
									npe.printStackTrace();
									return;
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
		// After adding the node, it takes sometime for NMS to create IP and netinterface objects for that IP
		// So check until interface object for the IP is not null
		// doing for 2min
								Thread.sleep(1500);
								// Each round sleeps 30 seconds after its lookup, so even a quick
								// match waits 30 seconds, and the loop stops after the first round
								// ending more than 120 seconds from start, roughly four to five
								// lookups.
								long start = System.currentTimeMillis();
								while(checkalreadyexists == null)
								{
									checkalreadyexists = tapi.getNodeNameByIP(ip);
									Thread.sleep(30000);
									if(System.currentTimeMillis()-start > 120000)
									{
										StartUtil.printStr("########### AMDefaultBACreator : addBAandMonitors : checkalreadyexists:"+checkalreadyexists+" ip::"+ip);
										break;
									}
								}
								// Without an interface object the name falls back to "IF-" plus
								// the canonical host name, so "srv01.corp" gives "IF-srv01.corp".
								interfacename = tapi.getInterface(ip);
								if(interfacename != null)
								{
									ifname = interfacename.getName();
								}
								else
								{
									ifname = "IF-"+canonicalhostname;
								}
							}
							else
							{
								// This branch expects an interface for an already known node; if
								// getInterface returns null, the exception is caught below and
								// ifname stays null for the database and tomcat helpers.
								interfacename = tapi.getInterface(ip);
								ifname = interfacename.getName();

							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						try
						{
							Thread.sleep(10000);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						System.out.println("Going to add local server monitor with ip : "+ip+", ifname : "+ifname+" & canonicalhostname : "+canonicalhostname);
						// Called whenever this block runs, even when node creation or interface
						// lookup failed above.
						addLocalHostMonitoring(ip,resourceid);
					}
					System.out.println("Local server monitor with ip : "+ip+", ifname : "+ifname+" & canonicalhostname : "+canonicalhostname+" added");
					// Chooses the database monitor: "pgsql" and "mssql" are matched ignoring case,
					// and any other value, including an unset property, falls through to MySQL.
					dbType = System.getProperty("am.dbserver.type");
					System.out.println("Going to add database monitor of type : "+System.getProperty("am.dbserver.type"));

					if( OEMUtil.isRemove("am.defaultmonitors.add") && AMAutomaticPortChanger.isDefaultDiscoveryEnabled())
					{
						if(dbType != null && dbType.equalsIgnoreCase("pgsql"))
						{
							addPGSQLMonitoring(ip,ifname, resourceid, canonicalhostname);
						}
						else if(dbType != null && dbType.equalsIgnoreCase("mssql"))
						{
							addMSSqlMonitoring(ip,ifname,resourceid, canonicalhostname);
						}
						else
						{
							addMySqlMonitoring(ip,ifname,resourceid, canonicalhostname);				
						}

					}
					// Service and URL monitors are not created on an admin server;
					// addWTMMonitoring is also skipped for the LAMP and DATABASE category types.
					if(!EnterpriseUtil.isAdminServer() && OEMUtil.isRemove("am.defaultmonitors.add") && AMAutomaticPortChanger.isDefaultDiscoveryEnabled() )
					{
						addServiceMonitoring(localhost,resourceid);
						addURLMonitoring(localhost,resourceid);
						if(! (Constants.getCategorytype().equals("LAMP") || Constants.getCategorytype().equals("DATABASE")))
						{
							addWTMMonitoring(ip,resourceid);
						}

					}

					// The tomcat monitor needs a category other than LAMP or DATABASE and a server
					// that isn't an admin server, and receives sslPort and resourceIdRange from
					// the static fields.
					if( (!(Constants.getCategorytype().equals("LAMP")) && !Constants.getCategorytype().equals("DATABASE")) && OEMUtil.isRemove("am.defaultmonitors.add"))
					{
						if(!EnterpriseUtil.isAdminServer() && OEMUtil.isRemove("am.defaultmonitors.add") && AMAutomaticPortChanger.isDefaultDiscoveryEnabled() )
						{
							AMServicePackFixes15.addTomcatServerMonitoring(ip,ifname, resourceid, sslPort,resourceIdRange);
						}
					}
					
					// on admin server delete the monitors on this host other than the host itself and the default MySQL monitor
					if(EnterpriseUtil.isAdminServer()) 
					{
						PreparedStatement ps = null;
						ResultSet rs1 = null;
						ResultSet rs2 = null;
						try
						{
							String types = Constants.resourceTypes;
							ArrayList typeids = new ArrayList();
							String hostTargetName = null;
							try
							{
								// Starts from the local host name and is replaced below by the
								// resource name of the HOST entry recorded for this IP, when one
								// exists.
								hostTargetName = InetAddress.getLocalHost().getHostName();
							}
							catch(Exception e){
								//Ignore
							}
							String typeQuery = "select CollectData.RESOURCENAME from CollectData , AM_ManagedObject where CollectData.TARGETADDRESS='"+ip+"' and CollectData.COMPONENTNAME='HOST' and CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME and CollectData.RESOURCETYPE=AM_ManagedObject.TYPE";
							rs1 = pool.executeQueryStmt(typeQuery);
							if (rs1.next())
							{
								hostTargetName = rs1.getString(1);
							}
							// Lists monitors whose service interface belongs to hostTargetName and
							// whose type appears in Constants.resourceTypes, which is spliced into
							// the SQL as an already formed IN list.
							ps = pool.getPreparedStatement("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE as TYPE  from " +
									" InetService,  AM_ManagedObjectData, AM_ManagedObject , IpAddress"+
									" where InetService.INTERFACENAME=IpAddress.NAME and IpAddress.PARENTNODE =?"+
									" AND   AM_ManagedObject.Type in "+types+""+
									" AND AM_ManagedObject.RESOURCEID = AM_ManagedObjectData.RESID and InetService.NAME=AM_ManagedObject.RESOURCENAME");
							ps.setString(1, hostTargetName);
							rs2 = pool.executeQuery(ps);
							Properties p = new Properties();
							String mySqlResId = DataCollectionDBUtil.getGlobalConfigValue("am.diagnostics.mysql");
							// One-slot array handed to deleteMonitor; each row overwrites slot 0,
							// so each call deletes one resource.
							String[] resourceidToDelete = new String[1];
							while(rs2.next())
							{
								int i = 0;
								resourceidToDelete[i] = rs2.getString("RESOURCEID");
								String type = rs2.getString("TYPE");
								// Host and operating system types are kept, as is the MySQL server
								// monitor whose id matches am.diagnostics.mysql; every other
								// listed type is deleted.
								if(type.indexOf("Windows") == -1 && type.indexOf("SUN") == -1 && !(type.equals("Node")) && !(type.equals("snmp-node")) && !(type.equals("Linux")) && !(type.equals("Sun Solaris")) && !(type.equals("AIX")) && !(type.equals("HP-UX")) && !(type.equals("FreeBSD")))
								{
									if(!(type.equals("MYSQL-DB-server") && mySqlResId.equals(resourceidToDelete[i])))
									{
										DataCollectionDBUtil.deleteMonitor(resourceidToDelete, p, type);
									}
								}
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							pool.closeResultSetandPrepStmt(rs2, ps);
							pool.closeResultSet(rs1);
						}
					}
				
				try
				{
					// Collects the stored ids in the order tomcat, mysql, localhost, webserver,
					// service, url, wtm, mssql, pgsql, skipping -1 and absent keys; unlike the
					// refresh path, the apminsight key is not read here.
					ResultSet rs1 = pool.executeQueryStmt(tomcat_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(mysql_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(localhost_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(webserver_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(service_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(url_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(wtm_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(mssql_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(pgsql_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}

				ArrayList currentNativeIds = Constants.getNative_ids();
				// Merges only when the list sizes differ: existing [10,11,12] and new [11,13] give
				// [10,11,12,13], with distinct keeping the first of equal elements. With equal
				// sizes the new list simply replaces the old one.
				if( currentNativeIds != null && currentNativeIds.size() != native_ids.size() )
				{
					List resultList = (List)Stream.concat(currentNativeIds.stream(), native_ids.stream()).distinct().collect(Collectors.toList());
					native_ids = new ArrayList(resultList) ; 
				}

				Constants.setNative_ids(native_ids);
				if(EnterpriseUtil.isManagedServer())
				{
					// On a managed server this refreshes how many of these ids still exist as
					// monitors.
					checkDefaultMonitors( native_ids );
				}
				// Creation is a single pass; the loop never repeats after queries_inserted was
				// seen.
				return;
				}
				try
				{
					Thread.sleep(1000);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				if(counter>=100)
				break;
			}
		} 
		else
		{
			// Refresh path for a system whose defaults already exist; it also does nothing when
			// data prepopulation is running.
			if( !Boolean.getBoolean("isDataPrePopulationStart") )
			{
				try
				{
					ResultSet rs1 = pool.executeQueryStmt(tomcat_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(mysql_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(localhost_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(webserver_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(service_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(url_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(wtm_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(mssql_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					rs1 = pool.executeQueryStmt(pgsql_query);
					if(rs1.next())
					{
						if(!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
					// This path also reads the apminsight key, so that id can join the native
					// list.
					rs1 = pool.executeQueryStmt(apminsightQuery);
					if (rs1.next())
					{
						if (!rs1.getString(1).equals("-1"))
						{
							native_ids.add(rs1.getString(1));
						}
					}
					pool.closeStatement(rs1);
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
		
				ArrayList currentNativeIds = Constants.getNative_ids();
				if( currentNativeIds != null && currentNativeIds.size() != native_ids.size() )
				{
					List resultList = (List)Stream.concat(currentNativeIds.stream(), native_ids.stream()).distinct().collect(Collectors.toList());
					native_ids = new ArrayList(resultList) ; 
				}
		
				Constants.setNative_ids(native_ids);
				if(EnterpriseUtil.isManagedServer())
				{	
					checkDefaultMonitors( native_ids );
				}


			try
			{
				// The tomcat and service monitors store the web server port, so both named updates
				// are run with the port from setPort and each stored id.
				ResultSet ids = pool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME in ('am.diagnostics.tomcat','am.diagnostics.service')");
				try
				{
					while(ids.next())
					{
						Long id = AMSecurityUtil.parseLong(ids.getString(2));
						DBQueryUtil.executeUpdateStmt("am.bacollect.update",new String[]{""+port,""+id});
						DBQueryUtil.executeUpdateStmt("am.bainetservice.update",new String[]{""+port,""+id});
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				finally{
					pool.closeStatement(ids);
				}
				// The MSSQL monitor's port comes from the JDBC URL in database_params.conf. A
				// failure here reaches the outer catch and also skips the URL and PostgreSQL
				// refresh that follow.
				ids = pool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME in ('am.diagnostics.mssql')");
				while(ids.next())
				{
					Long id = AMSecurityUtil.parseLong(ids.getString(2));
					String mysqlhome = System.getProperty("webnms.rootdir")+"/conf/database_params.conf";
					DBParamsParser dbpp = DBParamsParser.getInstance(new File(mysqlhome));
					String driverurl = dbpp.getURL();
					Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
					String mssqlport = prop.getProperty("PORT");
					System.out.println(driverurl+"driverurl");


					DBQueryUtil.executeUpdateStmt("am.bacollect.update",new String[]{""+mssqlport,""+id});
					DBQueryUtil.executeUpdateStmt("am.bainetservice.update",new String[]{""+mssqlport,""+id});

				}
				pool.closeStatement(ids);
				// Rewrites the default URL monitor's address to the local host and to the scheme
				// and port now set in AMServer.properties.
				ids = pool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME in ('am.diagnostics.url')");
				while(ids.next())
				{
					String id = ids.getString(2);
					ResultSet set = null;
					PreparedStatement stmt = null;
					// A blank key value skips the row; a value that is not a long is caught per
					// row, so other rows still run.
					if( (id != null) && (id.trim().length() > 0) )
					{
						try
						{
							long urlid = Long.parseLong(id);
							String query = "SELECT URL FROM AM_URL WHERE URLID="+urlid;
							set = AMConnectionPool.executeQueryStmt(query);
							String url = "";
							if(set.next())
							{
								url = set.getString("URL");
							}
							if( (url != null) && (url.trim().length() > 0) )
							{
								URI uri = new URI(url);
								String scheme = uri.getScheme();
								String host = uri.getHost();
								// This local port shadows the static field, so only the URL being
								// rebuilt is affected.
								int port = uri.getPort();
								String filePath = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";
								Properties amServerProps = new Properties();
								amServerProps.load(new FileInputStream(new File(filePath)));
								boolean changePresent = false;
								// Any stored host other than the local host name or address is
								// replaced by the local host name.
								if( !(  host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName())  ||  host.equalsIgnoreCase( InetAddress.getLocalHost().getHostAddress() )  ) )
								{
									host = InetAddress.getLocalHost().getHostName();
									changePresent = true;
								}
								// For an http URL, the web server port is used when HTTP is
								// enabled and above 1023; otherwise the URL switches to https on
								// the SSL port when that is above 1023. Example: http on 9090 with
								// am.enablehttp.port=false and am.ssl.port=8443 becomes https on
								// 8443.
								if( "http".equalsIgnoreCase(scheme))
								{
									int tempPortVar = Integer.parseInt(amServerProps.getProperty("am.webserver.port"));
									//checking whether http is enabled and whether the HttpPort not a privileged one and new port differs from present port
									if( Boolean.valueOf(amServerProps.getProperty( "am.enablehttp.port", "true")) && tempPortVar > 1023 )
									{
										if(port != tempPortVar )
										{
											port = tempPortVar;
											changePresent = true;
										}
									}
									else  //if http is not enabled switch to https.
									{
										tempPortVar = Integer.parseInt(amServerProps.getProperty("am.ssl.port"));
										if(tempPortVar > 1023 )
										{
											scheme = "https";
											port = tempPortVar;
											changePresent = true;
										}
									}
								}
								// Runs also for a URL switched to https just above; with HTTP
								// disabled and port 8443 already set, nothing more changes. An
								// https URL while HTTP is enabled switches back to http on the web
								// server port. Ports of 1023 or lower are never chosen.
								if( "https".equalsIgnoreCase(scheme))
								{
									int tempPortVar = Integer.parseInt(amServerProps.getProperty("am.ssl.port"));
									if( !Boolean.valueOf(amServerProps.getProperty( "am.enablehttp.port", "true")) && tempPortVar > 1023 )
									{
										if(port != tempPortVar )
										{
											port = tempPortVar;
											changePresent = true;
										}
									}
									else
									{
										tempPortVar = Integer.parseInt(amServerProps.getProperty("am.webserver.port"));
										if(tempPortVar > 1023 )
										{
											scheme = "http";
											port = tempPortVar;
											changePresent = true;
										}
									}
								}
								if(changePresent)
								{
									String updatedURL = scheme + "://" + host + ":" + port;
									String updateQuery = "UPDATE AM_URL SET URL=? WHERE URLID=?";
									stmt = AMConnectionPool.getPreparedStatement(updateQuery);
									stmt.setString(1, updatedURL);
									stmt.setLong(2, urlid);
									stmt.executeUpdate();
								}
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							AMConnectionPool.closeResultSet(set);
							AMConnectionPool.closePreparedStatement(stmt);
						}
					}
				}
				pool.closeStatement(ids);

				//for PostgreSQL refresh port and password if they have been changed.
				String pgsqlid = DBUtil.getGlobalConfigValue("am.diagnostics.pgsql");
				pool.closeStatement(ids);
				// Applies only when a default PostgreSQL monitor exists and the server itself runs
				// on PostgreSQL.
				if(pgsqlid != null && !"-1".equals(pgsqlid) && DBQueryUtil.isPgsql())
				{
					String old_pgsqlport = AMAutomaticPortChanger.getOLD_DBPORT();
					String pgsqlport = AMAutomaticPortChanger.getdbport();
					ResultSet rs = null;
					try
					{
						String dbParamsFile = System.getProperty("webnms.rootdir") + "/conf/database_params.conf";

						DBParamsParser dbpp = DBParamsParser.getInstance(new File(dbParamsFile));
						String pass = dbpp.getPassword();
						// Nothing is updated unless the database port changed since the last start
						// or the bundled password flag is set.
						if(!pgsqlport.equals(old_pgsqlport) || Constants.isBundledDBPassUpdated())
						{
							rs = pool.executeQueryStmt("select TYPEID from AM_Monitor_Types where TYPENAME='PostgreSQL'");
							if(rs.next())
							{
								int typeID = rs.getInt("TYPEID");
								// The argument table is named AM_ARGS_ followed by the type id and
								// is used only when matchTableNamePattern accepts the name.
								String tableName = AMSecurityUtil.matchTableNamePattern("AM_ARGS_" + typeID );
								if(tableName != null)
								{
									PreparedStatement ps = null;
									ResultSet userNameRs = null;
									PreparedStatement ps1 = null;
									try
									{
										userNameRs = pool.executeQueryStmt("select \"UserName\" from "+tableName+" where RESOURCEID="+AMSecurityUtil.parseLong(pgsqlid));
										String UserName = null;
										if(userNameRs.next())
										{
											UserName = userNameRs.getString("UserName");
											// A stored user name of "postgres" is changed to
											// "dbuser"; any other name is left unchanged.
											if("postgres".equals(UserName))
											{
												StartUtil.printStr("AMDefaultBACreator :: addBAandMonitors :: Updating default pgsql monitor UserName to dbuser. Resource id :"+AMSecurityUtil.parseLong(pgsqlid));

												ps1 = pool.getPreparedStatement("update "+tableName+" set \"UserName\" = ? where RESOURCEID=?");
												ps1.setString(1, "dbuser");
												ps1.setLong(2, AMSecurityUtil.parseLong(pgsqlid));
												ps1.executeUpdate();
											}
										}
										StartUtil.printStr("AMDefaultBACreator :: addBAandMonitors :: Updating BundledDB's Port? "+!pgsqlport.equals(old_pgsqlport)+" and Password? "+Constants.isBundledDBPassUpdated());
										// Port changed and password flag set updates both columns;
										// only the flag set updates the password; otherwise,
										// meaning only the port changed, updates the port. The
										// password passes through DBQueryUtil.encode on its
										// placeholder.
										if(!pgsqlport.equals(old_pgsqlport) && Constants.isBundledDBPassUpdated())
										{
											ps = pool.getPreparedStatement("update "+tableName+" set \"Port\" = ? , \"Password\" = "+DBQueryUtil.encode("?")+" where RESOURCEID=?");
											ps.setLong(1, AMSecurityUtil.parseLong(pgsqlport));
											ps.setString(2, pass);
											ps.setLong(3, AMSecurityUtil.parseLong(pgsqlid));
										}
										else if(Constants.isBundledDBPassUpdated())
										{
											ps = pool.getPreparedStatement("update "+tableName+" set \"Password\" = "+DBQueryUtil.encode("?")+" where RESOURCEID=?");
											ps.setString(1, pass);
											ps.setLong(2, AMSecurityUtil.parseLong(pgsqlid));
										}
										else
										{
											ps = pool.getPreparedStatement("update "+tableName+" set \"Port\" = ? where RESOURCEID=?");
											ps.setLong(1, AMSecurityUtil.parseLong(pgsqlport));
											ps.setLong(2, AMSecurityUtil.parseLong(pgsqlid));
										}

										ps.executeUpdate();
									}
									catch(Exception ex)
									{
										ex.printStackTrace();
									}
									finally
									{
										pool.closePreparedStatement(ps);
										pool.closePreparedStatement(ps1);
										pool.closeStatement(userNameRs);
									}

									// A managed server also queues the port change through
									// addUpdateQueryToFile so it reaches the admin server.
									if(EnterpriseUtil.isManagedServer() && !pgsqlport.equals(old_pgsqlport))
									{
										StartUtil.printStr("AMDefaultBACreator :: addBAandMonitors :: Updating Managed Server's BundledDB's Port to the Admin Server ");

										String query = "update "+ tableName+" set \"Port\" = ? where RESOURCEID= ? " ;
										EnterpriseUtil.addUpdateQueryToFile(query, new String[] { String.valueOf(pgsqlport), String.valueOf(pgsqlid) }, new String[] {"long", "long"} );
									}
									// Clearing the flag keeps the password from being rewritten on
									// the next start unless it changes again.
									if(Constants.isBundledDBPassUpdated())
									{
										Constants.setBundledDBPassUpdated(false);
									}
								}
							}
						}
					}
					catch(Exception ee)
					{
						ee.printStackTrace();
					}
					finally
					{
						pool.closeStatement(rs);
					}
				}
				//for postgresql end
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		}
	}
	/**
	 * Counts how many of the given ids still exist in AM_ManagedObject and stores the count
	 * through Constants.setCurrentNativeMonitors; an empty list does nothing. Each id passes
	 * through AMSecurityUtil.parseLong, and an id that fails is logged and left out, so
	 * [101,"x",205] queries with (101,205).
	 */
	private static void checkDefaultMonitors(ArrayList arr) {
		int nativeSize = arr.size(); 
		if( nativeSize > 0 )
		{
			StringBuilder resids = new StringBuilder();
			resids.append("(");
			for(int i = 0 ; i < nativeSize ; i++)
			{
				try {
					resids.append(AMSecurityUtil.parseLong(String.valueOf(arr.get(i)))).append(",");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Removes the trailing comma left by the loop before the closing parenthesis.
			resids = resids.deleteCharAt(resids.length()-1);
			resids.append(")");
			ResultSet rs = null;
			try
			{
				rs = pool.executeQueryStmt("select count(*) as monitorcount from AM_ManagedObject where RESOURCEID in "+resids.toString() );
				if(rs.next())
				{
					Constants.setCurrentNativeMonitors( rs.getInt("monitorcount") );
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally {
				if(rs != null)
				{
					pool.closeStatement(rs);
				}
			}
		}
	}
	
	
	/**
	 * Loads every AM_GLOBAL_DISABLECOLLECTION row into a table keyed by the first two columns
	 * joined with "#", holding the third column, and hands it to EnterpriseUtil. Values "a", "b",
	 * "c" give key "a#b" with value "c"; a later row with the same key overwrites the earlier one,
	 * and a null third column makes Hashtable throw, so no table is set.
	 */
	public static void setDiskIOStats()
	{
		try{
			Hashtable table = new Hashtable();
			ResultSet rs = pool.executeQueryStmt("select * from AM_GLOBAL_DISABLECOLLECTION");
			while(rs.next()){
				String key = rs.getString(1) + "#" + rs.getString(2);
				String value = rs.getString(3);
				table.put(key, value);
			}
			pool.closeStatement(rs);
			EnterpriseUtil.setDisableTable(table);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	
	
	
	/**
	 * Creates the default URL monitor for https on the given host and sslPort, links it under the
	 * group haid and records its id under am.diagnostics.url.
	 */
	public static void addURLMonitoring(String host,int haid)
	{
		try
		{
			String url = "https://"+host+":"+sslPort;
			String searchString = "applications";
			String nameofurl = null;
			// In OEM mode the display name comes from the OEM product name, and with
			// Constants.isIt360 set the page is expected to contain that name instead of
			// "applications".
			if(OEMUtil.isOEM())
			{
				nameofurl = OEMUtil.getOEMString("product.name")+" "+FormatUtil.getString("Home Page");
				if(Constants.isIt360)
				{
					searchString=OEMUtil.getOEMString("product.name");
				}
			}
			else
			{
				nameofurl = "AppManager Home Page";
			}
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(url);
			ammo.setType("UrlMonitor");
			ammo.setDISPLAYNAME(nameofurl);
			ammo.setDESCRIPTION("Default Monitor. URL Monitor for "+url);
			dao.create(ammo);
			// The resource id is read after dao.create, which assigns it, so the configuration and
			// every later step depend on that create succeeding.
			UrlConfiguration urlmonitor = new UrlConfiguration(ammo.getRESOURCEID(),url,"","","","G",searchString,600000);
			UrlConfigurationDao urldao = UrlConfigurationDao.getUrlConfigurationDao();
			urlmonitor.setUnAvailabilityString("Error");
			urlmonitor.setTimeout(3000);
			urlmonitor.setVerifyerror(true);
			urlmonitor.setCaseSensitive(true);
			urlmonitor.setRegEx(false);
			urlmonitor.setUserAgent("");
			urlmonitor.setPayloadType("T");
			urlmonitor.setSslVersion("Auto");
			urlmonitor.setHttpVersion("H1.1");
			urlmonitor.setClientCertEnabled(Boolean.FALSE);
			urlmonitor.setClientCertName("");
			urlmonitor.setClientCertPassword("");
			urldao.create(urlmonitor);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addInterDependentAttributes(ammo.getRESOURCEID());
			insertParentChild(String.valueOf(haid),String.valueOf(ammo.getRESOURCEID()));
			try
			{
				AppManagerUtil.logMonitorAdditon(String.valueOf(ammo.getRESOURCEID()),"System Operation");
				// A failure in logging or recording the id is caught here, so the dependent
				// attributes below are still added.
				DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.url", String.valueOf(ammo.getRESOURCEID()));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			adder.addDependentAttributes(5, ammo.getRESOURCEID());
			UrlMonitor monitor = new UrlMonitor(ammo.getRESOURCEID(),url,"","","","G",searchString,600000L,false);
			monitor.setUnAvailabilityString("Error");
			monitor.setTimeout(3000);
			monitor.setVerifyerror(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Creates a Port-Test script monitor through CreateNewMo, loaded by reflection, that sends
	 * "GET / HTTP1.0" to hostname on sslPort with a 10-second timeout every 600 seconds, linked
	 * under haid.
	 */
	public static void addServiceMonitoring(String hostname,int haid)
	{
		try
		{
			ConfCreateMoInf inf=(ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
			String displayname = hostname;
			String montype = "Port-Test";
			int poll_interval = 600;
			int baseid = Integer.parseInt(DBUtil.getBaseId("Port-Test"));
			String basetype = "Script Monitor";
			// A monitor type without configuration makes props null, and the exception is caught
			// by the outer handler so no monitor is created.
			Properties props = NewMonitorUtil.getClass(montype);
			String amcreated = props.getProperty("amcreated");
			String dcclass = props.getProperty("dcclass");
			String dctype = props.getProperty("dctype");
			ArrayList args = NewMonitorUtil.getArgsforConfMon(montype);
			Properties argsprops = new Properties();
			argsprops.setProperty("host",hostname);
			argsprops.setProperty("port",String.valueOf(sslPort));
			argsprops.setProperty("timeout","10");
			argsprops.setProperty("command","GET / HTTP1.0");
			argsprops.setProperty("search","");
			argsprops.setProperty("pollinterval",String.valueOf(poll_interval));
			argsprops.setProperty("DISPLAYNAME",hostname);
			CustomDCInf amdc = (CustomDCInf)Class.forName(dcclass).newInstance();
			Properties authresult = amdc.CheckAuthentication(argsprops);
			// The probe's outcome is overwritten with a passed result, so createMo creates the
			// monitor even if the port did not answer.
			authresult.setProperty("authentication","passed");
			authresult.setProperty("error","Authentication Details are correct");
			boolean dcsucess = true;
			int resourceid = inf.createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argsprops, authresult,"true",String.valueOf(haid),args, false,-1,resourceIdRange);
			// createMo returns -1 on failure, in which case nothing is logged or recorded.
			if(resourceid !=-1)
			{
				try
				{
					AppManagerUtil.logMonitorAdditon(String.valueOf(resourceid),"System Operation");
					DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.service", String.valueOf(resourceid));
					DBQueryUtil.updateDescriptionForDefaultMonitor(Long.valueOf(resourceid));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}

	public static void addWebServerMonitoring(String ip,String ifname,int haid)
	{
		Hashtable disc = new Hashtable();
		Hashtable hostconfig = new Hashtable();
		Properties p = new Properties();
		p.setProperty("HOST_IP",ip);
		p.setProperty("SERVER_TYPE","Web");
		p.setProperty("SUBNET_MASK","255.255.255.0");
		p.setProperty("PORT",String.valueOf(port));
		hostconfig.put(ip+":"+String.valueOf(port),p);
		disc.put("HOST_CONFIG",hostconfig);
		Properties dcprop = new Properties();
		dcprop.setProperty("HOST",ip);
		dcprop.setProperty("PORT",String.valueOf(port));
		dcprop.setProperty("pollinterval","600");
		boolean success = handler.discoverHost(disc , dcprop);
		if(success)
		{
			insertParentChild(String.valueOf(haid),dcprop.getProperty("id"));
			try
			{
				DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.webserver", dcprop.getProperty("id"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Registers the server's own MySQL database by discovery, with the password from
	 * database_params.conf and the port from AMAutomaticPortChanger, then links the monitor under
	 * haid and records it under am.diagnostics.mysql.
	 */
	public static void addMySqlMonitoring(String ip,String ifname,int haid, String hostname)
	{
		String pass = "";
		try
		{
			String mysqlhome = System.getProperty("webnms.rootdir")+"/conf/database_params.conf";
			DBParamsParser dbpp = DBParamsParser.getInstance(new File(mysqlhome));
			String driverurl = dbpp.getURL();
			pass = dbpp.getPassword();
			// A missing password, or any failure reading the file, leaves the password empty
			// rather than null.
			if( pass == null )
			pass = "";
			Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
			String mysqlportthru = prop.getProperty("PORT");
		}
		catch(Exception e)
		{
			System.out.println("Exception in the first try");
		}
		String Windows = System.getProperty("os.name");
		boolean isWindows = Windows.startsWith("windows") || Windows.startsWith("Windows") ? true:false;
		try
		{
			// Loads the port settings from CONFIG_ROOT_DIR so that getdbport below returns the
			// current database port; a failure is only logged.
			AMAutomaticPortChanger.setproperties(System.getProperty("CONFIG_ROOT_DIR"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Properties props = new Properties();
		String mysqlport = AMAutomaticPortChanger.getdbport();
		Hashtable disc = new Hashtable();
		Hashtable hostconfig = new Hashtable();
		Properties p = new Properties();
		p.setProperty("HOST_IP",ip);
		p.setProperty("SERVER_TYPE","MYSQLDB");
		p.setProperty("SUBNET_MASK","255.255.255.0");
		p.setProperty("PORT",mysqlport);
		hostconfig.put(ip+":"+mysqlport,p);
		disc.put("HOST_CONFIG",hostconfig);
		Properties dcprop = new Properties();
		dcprop.setProperty("HOST",ip);
		dcprop.setProperty("PORT",mysqlport);
		dcprop.setProperty("username","root");
		dcprop.setProperty("password",pass);
		dcprop.setProperty("instance","AMDB");
		dcprop.setProperty("pollinterval","600");
		// Discovery fills dcprop with the new monitor's "id" on success; that id links the monitor
		// and records it.
		boolean success = handler.discoverHost(disc , dcprop);
		if(success)
		{
			insertParentChild(String.valueOf(haid),dcprop.getProperty("id"));
			try
			{
				DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.mysql", dcprop.getProperty("id"));
				DBQueryUtil.updateDescriptionForDefaultMonitor(Long.valueOf(dcprop.getProperty("id")));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void addWTMMonitoring(String ip,int haid)
	{
		// no WTM monitor is added by default
	}


	/**
	 * Adds a host monitor for the local machine, but only when CollectData already holds a HOST
	 * entry for ip that matches a managed object; without one, nothing is scheduled. On a passed
	 * authentication check it schedules collection, links the host under haid, and records its id
	 * under am.diagnostics.localhost.
	 */
	public static void addLocalHostMonitoring(String ip,int haid)
	{
		String typequery = "select CollectData.RESOURCENAME , CollectData.RESOURCETYPE , AM_ManagedObject.RESOURCEID from CollectData , AM_ManagedObject where CollectData.TARGETADDRESS='"+ip+"' and CollectData.COMPONENTNAME='HOST' and CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME and CollectData.RESOURCETYPE=AM_ManagedObject.TYPE";
		ResultSet rs=null;
		String type = null;
		Properties p = new Properties();
		// Default connection settings; MODE may change to WMI below.
		p.setProperty("MODE","TELNET");
		p.setProperty("SNMPPORT","161");
		p.setProperty("SNMPCOMMUNITY","public");
		p.setProperty("TELNETPORT","23");
		boolean added=false;
		String displayname = null;

		try
		{
			rs = pool.executeQueryStmt(typequery);
			if(rs.next())
			{
				p.setProperty("HOST",rs.getString(1));
				p.setProperty("pollinterval","600");
				// The existing managed object's id is reused, so the monitor is scheduled for that
				// resource.
				p.setProperty("id",""+rs.getInt(3));
				p.setProperty("name",rs.getString(1));
				if( rs.getString(2).equals("Node") && rs.getString(2).equals("snmp-node") )
				{
					type = rs.getString(2);
				}
				else
				{
					type = "Unknown";
				}
				added=true;
			}
			else
			{
				type = "Unknown";
			}

			if(!type.equals("Unknown") && added)
			{
				if(type.indexOf("2000") != -1 || type.indexOf("95") != -1 || type.indexOf("98") != -1)
				{
					p.setProperty("os","Windows 2000");
					p.setProperty("MODE","WMI");
				}
				else
				{
					if(type.indexOf("WindowsNT") != -1)
					{
						p.setProperty("os","WindowsNT");
						p.setProperty("MODE","WMI");
					}
					else
					{
						p.setProperty("os",type);
					}
				}
			}
			else if(added)
			{
				// The os value comes from this JVM's os.name: Windows gives WMI mode with a 180
				// timeout, Linux and SunOS set their own names, and any other system leaves os
				// unset and MODE at TELNET.
				String os = System.getProperty("os.name");
				if(os.startsWith("Windows") || os.startsWith("windows"))
				{
					p.setProperty("os","Windows");
					p.setProperty("TIMEOUT","180");
					p.setProperty("MODE","WMI");
				}
				else if(os.startsWith("Linux"))
				{
					p.setProperty("os","Linux");
				}
				else if(os.startsWith("SunOS"))
				{
					p.setProperty("os","SUN");
				}
			}
			p.setProperty("username","guest");
			p.setProperty("password","guest");
			Properties result=null;
			Scanner s = null;
			String tempHost = null;
			if(added)
			{
				// Loaded by reflection; collection is scheduled only if the returned properties
				// have "authentication" equal to "passed", and a result without that key throws
				// and is caught below.
				AMDCInf checkauthentication = (AMDCInf)Class.forName("com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection").newInstance();
				result = checkauthentication.CheckAuthentication(p);
				if(p.getProperty("HOST") != null )
				{
					try 
					{
						// The display name is the first dot-separated label of the host plus an OS
						// suffix. For example, "srv01.corp" gives "srv01_<suffix>". A numeric
						// first label, as in an IP address, uses the full host as the display name.
						s = new Scanner(p.getProperty("HOST")).useDelimiter("[.]");
						if(s.hasNext() && !s.hasNextInt())  
						{
							tempHost = s.next();
							displayname = tempHost;
							displayname = displayname + "_" + DBUtil.getDisplaynameForResourcetype(p.getProperty("os"));
						}
						s.close();
					}
					catch (Exception exp) 
					{
						exp.printStackTrace();
					}
					// Used when the first label is numeric, as in an IP address, or when the
					// suffix lookup threw.
					if(displayname == null)
					{
						displayname = p.getProperty("HOST");
					}
					p.setProperty("DISPLAYNAME",displayname);
				}
				if(result.getProperty("authentication").equals("passed"))
				{
					p.setProperty("fromBACreator","true");
					checkauthentication.ScheduleDataCollection(p);
					// The host joins the group unless the category type is LAMP on a system that
					// isn't Linux.
					if( !Constants.getCategorytype().equals("LAMP") || System.getProperty("os.name").startsWith("Linux") )
					{
						insertParentChild(String.valueOf(haid),p.getProperty("id"));
					}
					AppManagerUtil.logMonitorAdditon(p.getProperty("id"),"System Operation");
					DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.localhost", p.getProperty("id"));
					DBQueryUtil.updateDescriptionForDefaultMonitor(Long.valueOf(p.getProperty("id")));
					DBUtil.insertSla(2L,AMSecurityUtil.parseLong(p.getProperty("id"))); 
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				pool.closeStatement(rs);
			}
			catch(Exception e)
			{

			}
		}
	}

	/**
	 * Creates the default monitor group as a managed object of type HAI named after the product,
	 * then inserts its AM_HOLISTICAPPLICATION row owned by root, a min/max data row, a country
	 * relation and default rules. Returns -1 only if dao.create fails; a failure after create
	 * still returns the created id, with the later rows possibly missing.
	 */
	public static int createBA()
	{
		int id = -1;
		AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
		AMManagedObject ammo = new AMManagedObject();
		String name = OEMUtil.getOEMString("product.name");
		ammo.setRESOURCENAME(name);
		ammo.setType("HAI");
		ammo.setDISPLAYNAME(name);
		ammo.setDESCRIPTION(FormatUtil.getString("am.default.mg.description", new String[] { name }));
		String createdstring = new Date(System.currentTimeMillis()).toString();
		try
		{
			dao.create(ammo);
			id = ammo.getRESOURCEID();
			// With Constants.sqlManager set, the GROUPTYPE column is also filled.
			if(Constants.sqlManager)
			{
				pool.executeUpdateStmt("insert into AM_HOLISTICAPPLICATION(HAID,OWNER,CREATIONDATE,MODIFIEDDATE,GROUPTYPE) values ("+id+",'root',"+System.currentTimeMillis()+","+System.currentTimeMillis()+",1004)");
			}
			else
			{
				pool.executeUpdateStmt("insert into AM_HOLISTICAPPLICATION(HAID,OWNER,CREATIONDATE,MODIFIEDDATE) values ("+id+",'root',"+System.currentTimeMillis()+","+System.currentTimeMillis()+")");
			}
			pool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('"+System.currentTimeMillis()+"', '"+id+"', '-1','17','0','0','0','1')");
			// The locale system property "zh_CN" selects a different location id; any other or
			// unset locale keeps the default.
			String locationid = "96";
			if(System.getProperty("locale")!=null){
				if(System.getProperty("locale").equals("zh_CN")){
					locationid = "22";
				}
			}
			pool.executeUpdateStmt("insert into AM_GMapCountryResourceRel values("+id+","+locationid+")");
			RuleAnalyser.insertDefaultRules(id, false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Registers the server's own SQL Server database by discovery, with connection details from
	 * database_params.conf, then links it under haid, records it under am.diagnostics.mssql and
	 * caches its encryption, driver and authentication settings by resource id.
	 */
	public static void addMSSqlMonitoring(String ip,String ifname,int haid, String hostname)
	{
		String pass = "";
		String user = "";
		String instance = "";
		String host = "";
		String hostIp= "";
		String mssqlportthru = null;
		String authType = null;

		String encryption = "false";
		String driverType = "microsoftjdbcdriver";

		try
		{
			String mysqlhome = System.getProperty("webnms.rootdir")+"/conf/database_params.conf";
			DBParamsParser dbpp = DBParamsParser.getInstance(new File(mysqlhome));
			String driverurl = dbpp.getURL(); 
			System.out.println(driverurl+"driverurl");
			pass = dbpp.getPassword();
			user = dbpp.getUserName();
			// Any driver class other than the Microsoft one selects the jtds driver type.
			if( !"com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(dbpp.getDriverName())  )
			{
				driverType = "jtdsjdbcdriver";
			}
			if( pass == null )
			pass = "";

			// Encryption is on only when the forceencryption system property is exactly "request".
			if("request".equals(System.getProperty("forceencryption")) )
				encryption = "true";
		
		    // Explicit authenticationScheme text in the URL wins, checked in the order native,
		    // NTLM, Kerberos; only when none matches are the parsed URL flags tried. For example,
		    // useNTLMv2=true gives NTLM, and a URL with none of these gives SQL.
		    if(driverurl.indexOf("authenticationScheme=NativeAuthentication") != -1 )
			{
				authType = "NativeAuthentication";
			}
			else if(driverurl.indexOf("authenticationScheme=NTLM") != -1 )
			{
				authType = "NTLM";
			}
			else if(driverurl.indexOf("authenticationScheme=JavaKerberos") != -1 )
			{
				authType = "Kerberos";
			}
			
			Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
			if( authType == null )
			{
				if( prop != null && ( "true".equalsIgnoreCase( prop.getProperty("useKerberos") ) || "JavaKerberos".equalsIgnoreCase(prop.getProperty("authenticationScheme"))) )
				{	
					authType = "Kerberos";
				}
				else if( prop != null && ( "true".equalsIgnoreCase( prop.getProperty("useNTLMv2") ) || "NTLM".equalsIgnoreCase(prop.getProperty("authenticationScheme"))) )
				{	
					authType = "NTLM";
				}		
				else if( prop != null &&  ("true".equalsIgnoreCase( prop.getProperty("useJtdsSSO") ) || "NativeAuthentication".equalsIgnoreCase( prop.getProperty("authenticationScheme") )  ))
				{	
					authType = "NativeAuthentication";
				}
				else
				{
					authType = "SQL";
				}
			}
			System.out.println("props is mssql"+prop);
			// Database name, port and host come from the parsed URL, or from
			// AMAutomaticPortChanger when parsing gave nothing; the host is then resolved to its
			// IP address by DNS.
			instance = prop != null ? prop.getProperty("DBNAME")  : AMAutomaticPortChanger.getDatabaseName();
			mssqlportthru = prop != null ? prop.getProperty("PORT"): AMAutomaticPortChanger.getDBPort();
			host = prop != null ? prop.getProperty("HOST") : AMAutomaticPortChanger.getHostName();
			hostIp =  InetAddress.getByName(host).getHostAddress();

			System.out.println("config root dir"+System.getProperty("CONFIG_ROOT_DIR"));
			String Windows = System.getProperty("os.name");
			boolean isWindows = Windows.startsWith("windows") || Windows.startsWith("Windows") ? true:false;
		}
		catch(Exception e)
		{
			System.out.println("Exception in the first try");
			e.printStackTrace();
		}
		Properties props = new Properties();

		Hashtable disc = new Hashtable();
		Hashtable hostconfig = new Hashtable();
		Properties p = new Properties();
		p.setProperty("HOST_IP",hostIp);
		p.setProperty("SERVER_TYPE","MSSQLDB");
		p.setProperty("SUBNET_MASK","255.255.255.0");
		p.setProperty("PORT",mssqlportthru);
		hostconfig.put(hostIp+":"+mssqlportthru,p);
		disc.put("HOST_CONFIG",hostconfig);
		Properties dcprop = new Properties();
		dcprop.setProperty("HOST",host);
		dcprop.setProperty("PORT",mssqlportthru);
	        	
            // Windows authentication, from mssqlauth=windows or native authentication, prefixes
            // the user with the msdomain property and a backslash, so domain CORP and user svc
            // give "CORP\svc".
            if( ( System.getProperty("mssqlauth") != null && System.getProperty("mssqlauth").equals("windows")) || "NativeAuthentication".equals(authType))
	        {
	        	user = System.getProperty("msdomain")+"\\"+user;
	        }
		dcprop.setProperty("username",user);
		dcprop.setProperty("password",pass);
		dcprop.setProperty("encryption", encryption);
		dcprop.setProperty("authType", authType);
		dcprop.setProperty("instance","");
		// A named instance is used only when msinstance is set and isn't the "--Named Instance--"
		// placeholder; otherwise the instance stays empty.
		if(System.getProperty("msinstance") != null && !System.getProperty("msinstance").equals("--Named Instance--") )
		{
			dcprop.setProperty("instance",System.getProperty("msinstance"));
		}
			
			if("NativeAuthentication".equals(authType))
			{
				dcprop.setProperty("addgivenname", "true");
			}
  
		dcprop.setProperty("driverType", driverType);
		dcprop.setProperty("pollinterval","600");
		dcprop.setProperty("pollinterval","600");
		boolean success = handler.discoverHost(disc , dcprop);
		
		// Logs the addition of the host resource named after the database IP, when discovery
		// created or already had one.
		String tempResID = DBUtil.getResourceIdForResourceName(hostIp);
		
		if(tempResID != null)
		{
			AppManagerUtil.logMonitorAdditon(tempResID,"System Operation");
		}
		if(success)
		{
			insertParentChild(String.valueOf(haid),dcprop.getProperty("id"));
			try
			{
				AppManagerUtil.logMonitorAdditon(dcprop.getProperty("id"),"System Operation");
				DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.mssql", dcprop.getProperty("id"));
				DBQueryUtil.updateDescriptionForDefaultMonitor(Long.valueOf(dcprop.getProperty("id")));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Per-resource caches for the new id: encryption follows forceencryption, and the
			// driver name follows Constants.useMSJdbcDriver rather than the driverType computed
			// above.
			if(dcprop.getProperty("id") !=null && !dcprop.getProperty("id").equals("-1")){
				if("request".equals(System.getProperty("forceencryption")) )
					AMResourceConfigUtil.sslEncryptionVsResID.put(Long.valueOf(dcprop.getProperty("id")), "true");
				else
					AMResourceConfigUtil.sslEncryptionVsResID.put(Long.valueOf(dcprop.getProperty("id")), "false");

				if(Constants.useMSJdbcDriver)
					AMResourceConfigUtil.driverForDBConnectionVsResID.put(Long.valueOf(dcprop.getProperty("id")),"microsoftjdbcdriver");
				else
					AMResourceConfigUtil.driverForDBConnectionVsResID.put(Long.valueOf(dcprop.getProperty("id")),"jtdsjdbcdriver");
			}
			if(dcprop.getProperty("id") !=null && !dcprop.getProperty("id").equals("-1")){
				AMResourceConfigUtil.authTypeVsResID.put(Long.valueOf(dcprop.getProperty("id")),  authType);
			}

		}
	}

	/**
	 * Links childid under parentid: DBUtil.insertParentChildMapper stores the relationship, the
	 * matching delete statement is queued through EnterpriseUtil.addUpdateQueryToFile, and
	 * dependent attributes are added. Both ids must be integer strings; the parsing on the first
	 * line runs outside the try, so a bad id throws to the caller.
	 */
	public static void insertParentChild(String parentid,String childid)
	{
		long nextID = DBUtil.insertParentChildMapper( Integer.parseInt(parentid) ,  Integer.parseInt(childid) );
		String insertQuery = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values("+nextID+", '"+parentid+"','"+childid+"' )";//NO I18N
		String delQuery = "delete from AM_PARENTCHILDMAPPER where PARENTID="+parentid+" and CHILDID="+childid ;
		try
		{
			EnterpriseUtil.addUpdateQueryToFile(delQuery);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addDependentAttributes(Integer.parseInt(parentid),Integer.parseInt(childid));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}



    /**
     * Creates the default PostgreSQL monitor for the server's own database through CreateNewMo,
     * named ip plus "_PGSQL" and polled every 300 seconds, links it under haid and records it
     * under am.diagnostics.pgsql.
     */
    public static void addPGSQLMonitoring(String ip,String ifname,int haid, String hostname) {
        try
        {
			ResultSet rs = null;
			AMConnectionPool pool = AMConnectionPool.getInstance();
            ConfCreateMoInf inf=(ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
            String displayname = ip+"_PGSQL";
            int poll_interval = 300;
            String montype = "PostgreSQL";
            String basetype = "Script Monitor";
            Properties props = NewMonitorUtil.getClass(montype);
            // When no configuration exists for the type, fixed defaults for the collector class
            // and type are used instead.
            String amcreated = props != null ? props.getProperty("amcreated") : "YES";
            String dcclass = props != null ? props.getProperty("dcclass") : "com.adventnet.appmanager.server.framework.Postgres.PostgresDataCollector";
            String dctype = props != null ? props.getProperty("dctype") : "JAVACLASS";
            int baseid  = -1;
            ArrayList args = NewMonitorUtil.getArgsforConfMon(montype);
            Properties argsprops = getValuesforPGSQLArgs();
			
			try
			{
				// The base id is the resource type id of PostgreSQL and stays -1 when that type is
				// not found.
				String qry1="select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE='"+montype+"'";
			    rs = pool.executeQueryStmt(qry1);
				if(rs.next())
				{
					baseid=rs.getInt(1);
				}
			}catch(Exception exc){
				exc.printStackTrace();				
			}finally {
				pool.closeStatement(rs);
			}			
			
            CustomDCInf amdc = (CustomDCInf)Class.forName(dcclass).newInstance();
            Properties authresult,creds;
            // authresult and creds refer to the same object; the probe's outcome is overwritten
            // with a passed result, so createMo proceeds regardless.
            authresult = creds = amdc.CheckAuthentication(argsprops);
            authresult.setProperty("authentication","passed");
            authresult.setProperty("error","Authentication Details are correct");
            boolean dcsucess = true;
            int resourceid = inf.createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argsprops, authresult,"true",String.valueOf(haid),args, false,-1,resourceIdRange);
            if(resourceid !=-1)
            {
                AppManagerUtil.logMonitorAdditon(String.valueOf(resourceid),"System Operation");
                try
                {
                    DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.pgsql", String.valueOf(resourceid));
                    DBQueryUtil.updateDescriptionForDefaultMonitor(Long.valueOf(resourceid));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

	 /**
	  * Builds the PostgreSQL monitor arguments from database_params.conf: host, port and database
	  * name from the parsed JDBC URL, user and password from the parser, and MonitorDatabase
	  * "true". On any failure, including a null value, which Properties rejects, the entries added
	  * before it are returned, possibly none.
	  */
	 private static Properties getValuesforPGSQLArgs()
    {

        DBParamsParser dbpp  = new DBParamsParser();
        Properties retProps =  new Properties();
        String databaseparamasconf = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"database_params.conf";

        try
        {
            dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
            String driverurl = dbpp.getURL();
            Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
            String dbname = prop.getProperty("DBNAME");
            String port = prop.getProperty("PORT");
            String host = prop.getProperty("HOST");
            retProps.put("HostName",host);
            retProps.put("Port",port);
            retProps.put("UserName",dbpp.getUserName());
            retProps.put("Password",dbpp.getPassword());
            retProps.put("DBname",dbname);
            retProps.put("MonitorDatabase","true");
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return retProps;
    }
}
