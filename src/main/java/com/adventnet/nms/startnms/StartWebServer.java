package com.adventnet.nms.startnms;

import com.adventnet.nms.fe.common.NmsTreeAPIImpl;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * The front end in the back end's JVM (NmsMainFE.singleJVM): once the other processes of
 * NmsProcessesBE.conf are initialized, registers the users' view trees (TreeAPI), starts the
 * front-end modules of conf/NmsProcessesFE.conf and the web server, an embedded Tomcat on
 * webserver.port that serves the web client from the NMS home (its WEB-INF: web.xml,
 * struts-config.xml); Tomcat's own folders are under webserver.rootdir/tomcat.
 */
public class StartWebServer implements RunProcessInterface
{
	/**
	 * Static, so all instances share one flag and one Tomcat.
	 */
	private static boolean isInitialized = false;

	private static Tomcat tomcat = null;

	public void callMain(String[] args)
	{
		try
		{
			// Polls every 500 ms with no time limit. If another process never initializes, this
			// thread waits for good.
			while(!backEndInitialized())
			{
				Thread.sleep(500);
			}
			// the users' view trees, which the modules' custom views are nodes of
			NmsUtil.setAPI("TreeAPI", new NmsTreeAPIImpl()); //NO I18N
			new BeginSmallProcess("NmsProcessesFE.conf"); //NO I18N
			// No separator is added, so PureUtils.rootDir must end with one. For example,
			// "/opt/nms/" gives "/opt/nms/apache".
			String webDir = System.getProperty("webserver.rootdir", PureUtils.rootDir + "apache"); //NO I18N
			tomcat = new Tomcat();
			tomcat.setBaseDir(new File(webDir, "tomcat").getAbsolutePath()); //NO I18N
			// webserver.port must be set and numeric. Otherwise parseInt throws, the catch logs
			// it, and isInitialized stays false.
			tomcat.setPort(Integer.parseInt(System.getProperty("webserver.port"))); //NO I18N
			// Creates the default connector on the port set above; without this call, Tomcat would
			// start with no connector.
			tomcat.getConnector();
			// The empty context path serves the web client at the root of the port.
			Context context = tomcat.addWebapp("", new File(PureUtils.rootDir).getAbsolutePath()); //NO I18N
			// the pages use no tag library of the class path's jars: they are not scanned
			((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
			tomcat.start();
			// start can return while the connector is not listening, for instance when the port is
			// taken, so its state is checked.
			if(tomcat.getConnector().getState() != LifecycleState.STARTED)
			{
				throw new IOException("The web server can't listen on port " + System.getProperty("webserver.port")); //NO I18N
			}
			isInitialized = true;
			NmsLogMgr.MISCUSER.log("Web server started on port " + System.getProperty("webserver.port"), 1); //NO I18N
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail("Unable to start the web server", e); //NO I18N
		}
	}

	/** True when the back end's processes (all but this one) are started and initialized. */
	private boolean backEndInitialized()
	{
		if(!NmsUtil.webNMSModulesStarted)
		{
			return false;
		}
		for(Enumeration e = NmsUtil.runProcessModules.elements(); e.hasMoreElements();)
		{
			RunProcessInterface process = (RunProcessInterface) e.nextElement();
			// This process is skipped because it is not initialized until callMain ends.
			if(process != this && !process.isInitialized())
			{
				return false;
			}
		}
		return true;
	}

	public boolean isInitialized()
	{
		return isInitialized;
	}

	public void shutDown()
	{
		// Cleared first, so the server counts as down even if stopping it fails.
		isInitialized = false;
		try
		{
			if(tomcat != null)
			{
				tomcat.stop();
				tomcat.destroy();
			}
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail("Unable to stop the web server", e); //NO I18N
		}
	}
}
