/*
 * Starts the NMS back end together with its web server and servlet container. The launching thread
 * stores the arguments in a static field, starts a worker thread, and polls every 100 ms until the
 * back-end API instance exists and reports it is ready for connections. The worker reads
 * keyword/value argument pairs, restores the web configuration files from their backup copies, and
 * hands the restored files to the web server initializer. It then publishes directories and ports
 * as system properties, saves ipconfig output on Windows, and passes the remaining pairs to the
 * back-end main method.
 */
package com.adventnet.launcher.nms;

import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.appmanager.server.startup.InitWebSvr;
import com.adventnet.appmanager.server.wsm.util.FileUtil;

import java.io.File;
import java.io.InputStream;

public class StartNmsJdbc implements Runnable{

	/**
	 * Static so run() on the worker thread sees the array that the constructor stores before
	 * starting it.
	 */
	static String[] args = null;
	String osname;
	public StartNmsJdbc(String []argsb) {
		args  = argsb;
		Thread thread = new Thread(this);
		thread.start();
		// Any exception while polling is swallowed, so the constructor returns early without
		// signalling anything.
		try {
			GenericBEAPI gBEAPI = null;
			while(gBEAPI == null) {
				gBEAPI = GenericBEAPIImpl.getInstance();
				Thread.sleep(100);
			}
			while(!gBEAPI.isReadyForConnection()) {
				Thread.sleep(100);
			}
		} catch (Exception ex) {
		}
	} 

	public void run() {
		// Eight entries are four keyword/value pairs; the loops below read args[i+1], so they
		// assume an even count.
		if(args.length < 8) {
			System.out.println("Usage : StartNmsJdbc [APACHE_DIR apache_dir] [WEBSERVER_PORT webserver_port] [WEBCONTAINER_PORT webcontainer_port] [TOMCAT_SHUTDOWNPORT] tomcat_shutdown_port [TOMCAT_DIR tomcat_dir]");
			System.exit(1);
		}
		String apacheDir = "";
		String webserverPort = "";
		String webcontainerPort = "";
		String tomcatDir = "";
		String rootDir = "";
		String shutdownPort = null;
		String[] commandArgs = null;
		for(int i = 0 ; i < args.length; i+=2 ) {
			if(args[i].equals("TOMCAT_SHUTDOWNPORT"))
			{
				shutdownPort = args[i+1];
			}
		}
		// Space left for pairs passed through to the back end. Example: twelve arguments including
		// a shutdown port leave two slots, enough for one extra pair such as ROOT_DIR.
		if(shutdownPort == null) {
			commandArgs = new String[args.length-8];
			shutdownPort = "8005";
		} 
		else {
			commandArgs = new String[args.length-10];
		}
		int count = 0;
		for(int i = 0 ; i < args.length; i+=2 ) {
			if(args[i].equals("APACHE_DIR"))
				apacheDir = args[i+1];
			else if(args[i].equals("WEBSERVER_PORT"))
				webserverPort = args[i+1];
			else if(args[i].equals("WEBCONTAINER_PORT"))
				webcontainerPort = args[i+1];
			else if(args[i].equals("TOMCAT_DIR"))
				tomcatDir = args[i+1];
			else if(args[i].equals("TOMCAT_SHUTDOWNPORT"))
				shutdownPort = args[i+1];
			else {
				if( args[i].equals("ROOT_DIR"))
					rootDir = args[i+1];
				// Stops with the usage text when more unknown pairs arrive than the array can
				// hold.
				if(commandArgs.length == count) {
					System.out.println("Usage : StartNmsJdbc [APACHE_DIR apache_dir] [WEBSERVER_PORT webserver_port] [WEBCONTAINER_PORT webcontainer_port] [TOMCAT_SHUTDOWNPORT] tomcat_shutdown_port [TOMCAT_DIR tomcat_dir]");
					System.exit(1);
				}
				commandArgs[count] = args[i];
				count ++;
				commandArgs[count] = args[i+1];
				count ++;
			}
		}
		// Each live configuration file is overwritten from its conf/backup copy before the
		// initializer updates it.
		String source =apacheDir+File.separator+"conf/backup/httpd.conf";
		String destination =apacheDir+File.separator+"conf/httpd.conf";
		FileUtil.doFileCopy(source,destination);
		source =tomcatDir+File.separator+"conf/backup/server.xml";
		destination =tomcatDir+File.separator+"conf/server.xml";
		FileUtil.doFileCopy(source,destination);
		source =tomcatDir+File.separator+"conf/backup/workers.properties";
		destination =tomcatDir+File.separator+"conf/workers.properties";
		FileUtil.doFileCopy(source,destination);
		source =tomcatDir+File.separator+"conf/backup/mod_jk.conf-auto";
		destination =tomcatDir+File.separator+"conf/mod_jk.conf-nms";
		FileUtil.doFileCopy(source,destination);
		File fileName = new File(apacheDir+File.separator+"bin/backup/apachectl");
		if(fileName.exists()) {
			source =apacheDir+File.separator+"bin/backup/apachectl";
			destination = apacheDir+File.separator+"bin/apachectl";
			FileUtil.doFileCopy(source,destination);

		}
		// The apachectl script is restored and passed on only when its backup exists, which makes
		// the array one entry longer.
		String[] httpArgs = null;
		//Updates httpdCofigs..
		if(fileName.exists()) {
			httpArgs = new String[5];
		}
		else {
			httpArgs = new String[4];
		}
		httpArgs[0] = apacheDir+File.separator+"conf/httpd.conf";
		httpArgs[1] = tomcatDir+File.separator+"conf/server.xml";
		httpArgs[2] = tomcatDir+File.separator+"conf/mod_jk.conf-nms";
		httpArgs[3] = tomcatDir+File.separator+"conf/workers.properties";

		if(fileName.exists()) {
			httpArgs[4] = apacheDir+File.separator+"bin/apachectl";
		}
		System.getProperties().put("webnms.rootdir",rootDir);
		System.getProperties().put("webserver.rootdir",apacheDir);
		System.getProperties().put("webserver.port",webserverPort);
		System.getProperties().put("webcontainer.port",webcontainerPort);
		System.getProperties().put("webcontainer.home",tomcatDir);
		System.getProperties().put("tomcat.home",tomcatDir);
		System.getProperties().put("catalina.home",tomcatDir);
        System.getProperties().put("tomcatshutdown.port",shutdownPort);
		String codeBase = System.getProperty("java.rmi.server.codebase");
		// Replaces every "9090" in the RMI codebase with the configured port, for example ":9090/"
		// becomes ":8080/" for port 8080. The next search starts four characters after the match.
		if(!webserverPort.equals("9090")) {
			int index = codeBase.indexOf("9090");
			while(index != -1) {
				codeBase = codeBase.substring(0,index)+webserverPort+codeBase.substring(index+4);
				index = codeBase.indexOf("9090",index+4);
			}

		}
		System.getProperties().put("java.rmi.server.codebase",codeBase);

		InitWebSvr.main(httpArgs);
		osname = System.getProperty("os.name");
		System.out.println(osname);


		// On Windows the ipconfig output is saved to ipconfig.txt before the back end starts.
		if (osname.startsWith("Windows"))
		{
			Runtime r = Runtime.getRuntime();
			Process p = null;
			byte[]  b = new byte[1000];
			InputStream input = null;
			StringBuffer buffer = new StringBuffer();

			try {
				p = r.exec("ipconfig");
				input =  p.getInputStream();
			} catch (Exception e)
			{
				System.out.println("error "+e);
			}


			try
			{
				int n;
				// Reads in 1000-byte chunks and trims each chunk, so whitespace at chunk edges is
				// dropped from the saved text.
				while((n = input.read(b))!=-1)
				{
					String s = new String(b, 0, n);
					buffer.append(s.trim());

				}
				p.waitFor();
			}
			catch(Exception e)
			{
				System.out.println("error "+e);
			}

			FileUtil.storeDataToFile(buffer.toString(),"ipconfig.txt");
		}
		// Receives only the pairs that weren't web server or container settings, ROOT_DIR
		// included.
		NmsMainBE.main(commandArgs);	

	}

	public static void main(String[] args) { 

		StartNmsJdbc startnms = new StartNmsJdbc(args);

	}

}
