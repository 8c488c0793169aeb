package com.adventnet.nms.util;

import com.adventnet.snmp.beans.SnmpTarget;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Server-side settings and helpers of the back end: the database parameters read from the
 * home's conf/database_params.conf, the flags that hold writers while a backup runs, the
 * shut-down observers, and the backing up of conf files before they are rewritten.
 */
public class PureServerUtils
{
	/** true when the processes run in the server's JVM (set by the start) */
	public static boolean smallNet = false;
	/** true when the stores persist through JDBC (set by the start) */
	public static boolean useJDBC = false;

	public static String url = null;
	public static String driverName = null;
	public static String userName = null;
	public static String password = null;
	public static int transactionalConnections = 0;
	public static int nonTransactionalConnections = 0;

	/** module (TopoDB, MapDB, AlertDB, EventDB, PollDB, PolicyDB, USERSTORAGEDB) to its database */
	public static Hashtable urlTable = new Hashtable();
	public static Hashtable driverNameTable = new Hashtable();
	public static Hashtable userNameTable = new Hashtable();
	public static Hashtable passwordTable = new Hashtable();

	private static final String[] MODULES = { "TopoDB", "MapDB", "AlertDB", "EventDB", "PollDB", "PolicyDB", "USERSTORAGEDB" };

	/** set while a backup (or the rebuilding of the connections) runs: writers wait */
	public static volatile boolean backUpInProcess = false;
	/** set while a backup starts: sessions wait */
	public static volatile boolean backUpInProcess_Session = false;

	private static final Vector shutDownObservers = new Vector();
	private static final Set backedUpFiles = Collections.synchronizedSet(new HashSet());

	/** Waits while a backup runs. */
	public static void backUpInProcess()
	{
		// Polls every 500 ms until the backup clears the flag, with no time limit; it returns at
		// once when no backup runs.
		while (backUpInProcess)
		{
			sleep();
		}
	}

	/** Waits while a backup holds the sessions. */
	public static void backUpInProcess_Session()
	{
		while (backUpInProcess_Session)
		{
			sleep();
		}
	}

	private static void sleep()
	{
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			// Sets the interrupt status again so that the caller can still see it after the wait.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Reads conf/database_params.conf of the home into the static fields; every store module
	 * uses the one database it names.
	 */
	public static void getDatabaseParams() throws IOException
	{
		// rootDir ends with a separator, so the path is joined without adding one.
		DBParamsParser parser = DBParamsParser.getInstance(new File(PureUtils.rootDir + "conf/database_params.conf"));
		url = parser.getURL();
		driverName = parser.getDriverName();
		userName = parser.getUserName();
		password = parser.getPassword();
		transactionalConnections = parser.getNumberOfTransactionalConnections();
		nonTransactionalConnections = parser.getNumberOfNonTransactionalConnections();
		// Every module gets the same database. A null parameter leaves that module's earlier entry
		// in the table.
		for (int i = 0; i < MODULES.length; i++)
		{
			putIfSet(urlTable, MODULES[i], url);
			putIfSet(driverNameTable, MODULES[i], driverName);
			putIfSet(userNameTable, MODULES[i], userName);
			putIfSet(passwordTable, MODULES[i], password);
		}
	}

	private static void putIfSet(Hashtable table, String key, String value)
	{
		if (value != null)
		{
			table.put(key, value);
		}
	}

	/**
	 * The database product of the configured URL (jdbc:&lt;product&gt;:...), for example
	 * "postgresql" or "mysql"; reads the parameters first when they are not yet read.
	 */
	public static String getDatabaseName()
	{
		// The first call reads the file. If the read fails, url stays null and the result is "".
		if (url == null)
		{
			try
			{
				getDatabaseParams();
			}
			catch (IOException e)
			{
				System.err.println("PureServerUtils: cannot read database_params.conf : " + e);
			}
		}
		if (url == null || !url.startsWith("jdbc:"))
		{
			return "";
		}
		// Drops "jdbc:" and keeps the text up to the next colon: "jdbc:postgresql:nms" gives
		// "postgresql", and "jdbc:odbc" with no further colon gives "odbc".
		String rest = url.substring(5);
		int colon = rest.indexOf(':');
		return colon == -1 ? rest : rest.substring(0, colon);
	}

	/**
	 * Copies the file into the backup folder before it is rewritten; isEveryThingOk tells
	 * whether the copy succeeded.
	 */
	public static void backupFile(File source, File backupDir)
	{
		if (source == null || backupDir == null)
		{
			return;
		}
		String key = source.getAbsolutePath();
		// Cleared first, so a skipped or failed copy makes isEveryThingOk false rather than
		// leaving the answer of an earlier copy.
		backedUpFiles.remove(key);
		try
		{
			if (!source.exists())
			{
				// A missing source counts as not backed up.
				return;
			}
			backupDir.mkdirs();
			// Only the file name is kept, so two sources with the same name in one backup folder
			// overwrite each other.
			Files.copy(source.toPath(), new File(backupDir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			backedUpFiles.add(key);
		}
		catch (IOException e)
		{
			System.err.println("PureServerUtils: cannot back up " + source + " : " + e);
		}
	}

	/** true when the last backupFile of this file succeeded, so it may be rewritten. */
	public static boolean isEveryThingOk(File file)
	{
		return file != null && backedUpFiles.contains(file.getAbsolutePath());
	}

	/** Copies the file; a failure is printed to the error stream. */
	public static void copyFile(File source, File destination)
	{
		try
		{
			// A bare file name has no parent folder. source and destination must not be null,
			// because only IOException is caught.
			if (destination.getParentFile() != null)
			{
				destination.getParentFile().mkdirs();
			}
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			System.err.println("PureServerUtils: cannot copy " + source + " to " + destination + " : " + e);
		}
	}

	private static SnmpTarget snmpTarget = null;

	/** The server's own SNMP target, shared for MIB look-ups; released when the server stops. */
	public static synchronized SnmpTarget getSnmpTarget()
	{
		// Synchronized, so every caller gets the same single target.
		if (snmpTarget == null)
		{
			snmpTarget = new SnmpTarget();
		}
		return snmpTarget;
	}

	/**
	 * The value of key in a conf file of "key value" (or "key=value") lines, '#' starting a
	 * comment; null when the file lacks the key.
	 */
	public static String getValue(File file, String key)
	{
		if (file == null || key == null || !file.exists())
		{
			return null;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				// startsWith also matches longer keys, for example "RMI_REG_PORT2" for
				// "RMI_REG_PORT". The separator check below skips those lines.
				if (line.length() == 0 || line.startsWith("#") || !line.startsWith(key))
				{
					continue;
				}
				String rest = line.substring(key.length());
				if (rest.length() == 0)
				{
					// A line holding only the key gives "", not null.
					return "";
				}
				char sep = rest.charAt(0);
				if (sep == '=' || Character.isWhitespace(sep))
				{
					rest = rest.trim();
					// "key value", "key=value" and "key = value" all give "value".
					if (rest.startsWith("="))
					{
						rest = rest.substring(1).trim();
					}
					return rest;
				}
			}
		}
		catch (IOException e)
		{
			System.err.println("PureServerUtils: cannot read " + file + " : " + e);
		}
		return null;
	}

	/** The RMI URL of a bound name on this host, on RMI_REG_PORT of serverparameters.conf. */
	public static String getRMIURL(String name)
	{
		// The default port is used when the entry is missing or is not a number. "RMI_REG_PORT
		// 1100" with name "X" gives "//localhost:1100/X".
		int port = 1099;
		String value = getValue(new File(PureUtils.rootDir + "conf/serverparameters.conf"), "RMI_REG_PORT");
		if (value != null)
		{
			try
			{
				port = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				// the default port stays
			}
		}
		return "//localhost:" + port + "/" + name;
	}

	/** Adds an object whose shutDown() the server calls when it stops. */
	public static void registerForShutDown(Object observer)
	{
		// contains compares with equals, so an observer registered twice is kept once.
		if (observer != null && !shutDownObservers.contains(observer))
		{
			shutDownObservers.addElement(observer);
		}
	}

	public static Vector getAllShutDownObservers()
	{
		// A shallow copy, so callers can loop over it while others register.
		return (Vector) shutDownObservers.clone();
	}

	/**
	 * Runs "netstat -an" once and drops its output: a server started as a service runs it
	 * so that the network stack is up before the ports are opened.
	 */
	public static void executeNetstatCommand()
	{
		try
		{
			Process p = new ProcessBuilder("netstat", "-an").redirectErrorStream(true).start();
			// The output is read to its end so that netstat never blocks on a full pipe. The
			// method returns without waiting for the command to end.
			Thread drain = new Thread(() -> {
				try (InputStream in = p.getInputStream())
				{
					byte[] buf = new byte[4096];
					while (in.read(buf) != -1)
					{
						// dropped
					}
				}
				catch (IOException e)
				{
					// the command's output is not needed
				}
			}, "netstat");
			// A daemon thread, so a netstat that keeps running does not keep the JVM alive.
			drain.setDaemon(true);
			drain.start();
		}
		catch (IOException e)
		{
			System.err.println("PureServerUtils: cannot run netstat : " + e);
		}
	}
}
