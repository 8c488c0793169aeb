/*
 * Command-line check run during installation that validates SQL Server connection details and
 * creates the product database. It reports its outcome only through the process exit code and a
 * log file at logs/changedbserver.log under the working directory. It reads seven or eight
 * positional arguments and builds a JDBC URL plus driver properties for SQL or Windows (NTLM)
 * authentication. For a default instance it first probes the host and port with a plain socket. It
 * then connects to master and creates the named database unless sys.databases already lists it.
 * Windows accounts ending in "$" with an empty password are instead verified through
 * DBServersCommonUtil using PsExec. getTimeStamp prefixes every log line.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;

public class ChangeDBServer
{
	public static void main(String[] args)
	{
		Connection con = null;
		Driver d = null;
		Statement stmt = null;
		String hostname = "localhost", databasename = "MESQLDBM", username = "sa", userWithDomainName = "sa", password = "", authentication = "sql",
				instancename = "";
		String url = "";
		String forceEncryption = null;

		int portno = 1433;
		Properties p = new Properties();
		PrintWriter log = null;
		try
		{
			String logfile = System.getProperty("user.dir") + File.separator + "logs" + File.separator + "changedbserver.log";
			log = new PrintWriter(new FileOutputStream(logfile), true);
			log.println(getTimeStamp() + "Calling from Install Shield");
			log.println(getTimeStamp() + "Arguments Provided :");
			for (int i = 0; i < args.length; i++)
			{
				// The fifth argument (index 4) is the password, so it is masked in the log.
				log.println(getTimeStamp() + "args " + (i + 1) + " " + ((i == 4) ? "*****" : args[i]));
			}

			// Fewer than seven arguments exits with 1; an eighth argument is optional.
			if (args.length < 7)
			{
				log.println(getTimeStamp() + "Incorrect number of arguements passed");
				System.exit(1);
			}

			hostname = args[0];
			try
			{
				// A non-numeric port is only printed, and the default 1433 stays in use.
				portno = Integer.parseInt(args[1]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			databasename = args[2];
			username = args[3];
			userWithDomainName = args[3];
			password = args[4];
			authentication = args[5]; // If its windowsAuthentication. the username must be provided with DomainName\\UserName
			// Only a case-insensitive "true" enables encryption; any other value leaves
			// forceEncryption null, which later adds encrypt=false.
			forceEncryption = Boolean.valueOf(args[6]) ? "request" : null; // true if forceencryption is enabled in db server

			// With exactly eight arguments, the "--Named Instance--" placeholder means the default
			// instance and any other value is a named instance.
			if (args.length == 8 && !args[7].trim().equals("--Named Instance--"))
			{
				instancename = args[7];
			}
			else if (args.length == 8 && args[7].trim().equals("--Named Instance--"))
			{
				log.println(getTimeStamp() + "Default Instance Name ");
			}

			if (authentication.equalsIgnoreCase("Windows"))
			{
				String domainName = "";
				if (username.indexOf("\\") != -1)
				{
					int beginIndex = userWithDomainName.indexOf("\\");
					username = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
					domainName = userWithDomainName.substring(0, beginIndex);

					//gMSA support
					String osName = System.getProperty("os.name");
					boolean isWindows = osName.startsWith("Windows") || osName.startsWith("windows");
					// Every branch of this account path ends the process: 12 when PsExec is
					// missing, 14 when DBServersCommonUtil reports exitCode 0, and 13 otherwise.
					// No URL is built or connection made here.
					if(isWindows && username.endsWith("$") && password.trim().isEmpty())
					{
						//gMSA account authentication
						Path path = Paths.get("." + File.separator + "PSTools" + File.separator + "PsExec.exe");

						if(Files.notExists(path))
						{
							log.println(getTimeStamp() + "To verify SQL connectivity using the provided gMSA account, PsExec.exe from the PSTools suite is required. \nDownload the PSTools package and place it in the installation folder as instructed in the following KB. Once this step is completed, proceed with the installation to validate the connection.\n https://support.example/kb/gmsa-account-authentication");
							System.exit(12);
						}
						else
						{
							HashMap<String, String> resultMap = DBServersCommonUtil.testGMSAAccount(hostname, instancename, userWithDomainName, log, "fromInstallation", path);
							int exitCode = Integer.valueOf(resultMap.get("exitCode"));
							if(exitCode==0)
							{
								System.exit(14);
							}
							else
							{
								System.exit(13);
							}
						}
					}
					else
					{
						// Windows authentication
						p.put("useNTLMv2", "true");
						// Other domain accounts use integrated NTLMv2; the username and password
						// are still added to the properties below.
						p.put("integratedSecurity", "true");
						p.put("authenticationScheme", "NTLM");
					}
				}
				else
				{
					log.println(getTimeStamp() + "For Windows based authentication for SQL server, you have to provide the username as DomainName\\UserName");
					// A Windows username without a backslash exits with 2.
					System.exit(2);
				}

				if (args.length == 8 && !args[7].trim().equals("--Named Instance--"))
				{
					// A named-instance URL carries no port, while the default form uses host:port;
					// both append the domain.
					url = "jdbc:sqlserver://" + hostname + ";instanceName=" + instancename + ";domain=" + domainName;
				}
				else
				{
					url = "jdbc:sqlserver://" + hostname + ":" + portno + ";domain=" + domainName;
				}
			}
			else
			{
				if (args.length == 8 && !args[7].trim().equals("--Named Instance--"))
				{
					url = "jdbc:sqlserver://" + hostname + ";instanceName=" + instancename;
				}
				else
				{
					url = "jdbc:sqlserver://" + hostname + ":" + portno;
				}
				p.put("integratedSecurity", "false");
			}

			if (forceEncryption != null)
			{
				url += ";encrypt=true";
			}
			else
			{
				url += ";encrypt=false";   
			}

			// Appended for every connection, whether or not encryption was requested.
			url += ";trustServerCertificate=true";

			// The socket probe runs only when the placeholder was passed, not with seven
			// arguments. It maps unknown host to 3, no route to 3, refused port to 4 and anything
			// else to 5.
			if (args.length == 8 && args[7].trim().equals("--Named Instance--"))
			{
				try
				{
					/**
					 * For default instance, The checking for host, port combination is required.
					 */
					new Socket(hostname, portno);
					log.println(getTimeStamp() + "Socket Test : Connected with host " + hostname + " in port " + portno);
				}
				catch (UnknownHostException uhe)
				{
					log.println(getTimeStamp() +"Socket Test : The SQL Server Hostname/Ip provided : " + hostname + " is wrong");
					log.println(uhe);
					System.exit(3);
				}
				catch (NoRouteToHostException nrhe)
				{
					log.println(getTimeStamp() +"Socket Test : Unable to reach the SQL Server Host " + hostname);
					log.println(nrhe);
					System.exit(3);
				}
				catch (ConnectException ce)
				{
					log.println(getTimeStamp() +"Socket Test : Unable to connect to the port " + portno + " in server " + hostname);
					log.println(ce);
					System.exit(4);
				}
				catch (Exception e)
				{
					log.println(getTimeStamp() +"Socket Test : Unable to connect to the SQL Server. Check the details provided. Error : " + e.getMessage());
					log.println(e);
					System.exit(5);
				}
			}
			try
			{
				// The driver is loaded reflectively; if the class cannot be found or built, the
				// process exits with 1.
				d = (Driver)Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
			}
			catch (Exception e)
			{
				log.println(getTimeStamp() + "The class path for MsSQL jars are not properly set");
				System.exit(1);
			}
			p.put("user", username);
			p.put("password", password);
			// Connects to master because the target database may not exist yet.
			p.put("databaseName", "master");
			// socketTimeout is in milliseconds (300000 = 5 minutes) and loginTimeout is in
			// seconds.
			p.setProperty("socketTimeout", "300000");       //No I18N
			p.setProperty("loginTimeout", "30");			//No I18N
			p.setProperty("applicationName", "ApplicationsManager");
			p.setProperty("sendStringParametersAsUnicode", "false");
			if(forceEncryption != null)
			{
				p.setProperty("sslProtocol","TLSv1.2"); //No I18N
			}
			try
			{
				DriverManager.setLoginTimeout(30);
				con = d.connect(url, p);
			}
			catch (Exception e)
			{
				log.println(e);
				String error = e.getMessage();
				// Messages are matched in order and the first substring found picks the exit code.
				// A null message is treated like a server-closed connection (11).
				if (error == null || error.indexOf("I/O Error: DB server closed connection") != -1)
				{
					log.println(getTimeStamp() +"JDBC : Unable to connect to the SQL Server, Please verify force encryption option. Error : " + error);
					System.exit(11);
				}
				else if (error.indexOf("Network error IOException") != -1)
				{
					log.println(getTimeStamp() +"JDBC : Unable to connect to the port " + portno + " in server " + hostname);
					System.exit(4);
				}
				else if (error.indexOf("Unknown server") != -1)
				{
					log.println(getTimeStamp() +"JDBC : The SQL Server Hostname/Ip provided : " + hostname + " is wrong");
					System.exit(3);
				}
				else if (error.indexOf("Login failed") != -1)
				{
					log.println(getTimeStamp() +"JDBC : The given Username or Password is wrong. Please configure with correct values");
					System.exit(6);
				}
				else if (error.indexOf("no instance named") != -1)
				{
					log.println(getTimeStamp() +"JDBC : The instance name provided : " + instancename + " is wrong. Please configure with correct values");
					System.exit(7);
				}
				else
				{
					log.println(getTimeStamp() +"JDBC : Unable to connect to the SQL Server. Check the configurations provided. Error : " + error);
					System.exit(5);
				}
			}

			// Doubling "]" lets the name sit inside [ ] in the CREATE statement; e.g. a]b becomes
			// [a]]b].
			databasename = databasename.replace("]", "]]");
			if(doesDBExists(con, databasename))
			{
				log.println(getTimeStamp() +"The database : " + databasename + " already exists.");
				// An existing database exits with 9 without creating anything.
				System.exit(9);
			}
			else
			{
				try
				{
				stmt = con.createStatement();
				stmt.executeUpdate("create database [" + databasename + "]");
				}
				catch(Exception e)
				{
					log.println(e);
					String error = e.getMessage();
					// Failure text picks the exit code: "permission denied" gives 8, "already
					// exists" gives 9, and anything else gives 10.
					if (error.indexOf("permission denied") != -1)
					{
						log.println(getTimeStamp() +"JDBC : Unable to create database : " + databasename + ". The user " + username + " does not have privileges for creating a database");
						System.exit(8);
					}
					else if(error.indexOf("already exists")!=-1)
					{
						log.println(getTimeStamp() + "The database : " + databasename + " already exists. So using the same database name");
						System.exit(9);
					}
					else
					{
						log.println(getTimeStamp() +"JDBC : Unable to create database : " + databasename + " Error : " + error);
						System.exit(10);
					}
				}
				finally
				{
					try
					{
						if (stmt != null)
						{
							stmt.close();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception exp)
		{
			// Any exception not handled above is logged and exits with 1.
			exp.printStackTrace();
			log.println(getTimeStamp()+"Error occured in program");
			log.println(exp);
			System.exit(1);
		}
		finally
		{
			try
			{
				// System.exit does not run finally blocks, so this close happens only when flow
				// reaches the end normally.
				if (con != null)
				{
					con.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// Reaching here means the database was created.
		System.exit(0);
	}

	/**
	 * Builds "day Mon year hour:minute:second:millis " with no zero padding, so seven minutes
	 * prints as 7. Calendar.MONTH is zero-based, which matches the index into Months.
	 */
	public static String getTimeStamp()
	{
		String[] Months =
			{
				"Jan",
				"Feb",
				"Mar",
				"Apr",
				"May",
				"Jun",
				"Jul",
				"Aug",
				"Sep",
				"Oct",
				"Nov",
				"Dec"
			};
		Calendar rightNow = Calendar.getInstance();
		String timeStr = rightNow.get(Calendar.DAY_OF_MONTH) + " " + Months[rightNow.get(Calendar.MONTH)] + " " + rightNow.get(Calendar.YEAR) + " " + rightNow.get(Calendar.HOUR_OF_DAY) +":"+ rightNow.get(Calendar.MINUTE) + ":" +rightNow.get(Calendar.SECOND) + ":" + rightNow.get(Calendar.MILLISECOND)+" ";
		return timeStr;
	}

	/**
	 * Method used to check the availability of a database
	 */
	private static boolean doesDBExists(Connection con, String databasename) {
		// Returns true only when sys.databases has a row with this name. Any error is printed and
		// yields false, so the caller then tries to create the database.
		boolean isFound = false;
		PreparedStatement stmt1 = null;
		ResultSet rs = null;
		try {
			// Query to check if the database exists
			String query = "SELECT name FROM sys.databases WHERE name = ?";
			stmt1 = con.prepareStatement(query);
			stmt1.setString(1, databasename);
			rs = stmt1.executeQuery();

			if (rs.next()) {
				// If result set is not empty, database exists
				isFound = true;
			}
		} catch (Exception e) {
			// Handle any exceptions
			e.printStackTrace();
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt1 != null) {
					stmt1.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isFound;
	}
}
