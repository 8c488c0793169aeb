/*
 * Command-line entry that stops a running server. It stores the shutdown time and removes the
 * virtual IP from the network adapter, and it exits at once when forced. Otherwise it reads
 * AMServer.properties from the conf directory next to the parent of args[0] and passes the host,
 * ports and credentials to StandAloneShutDown.main. args[1] is an optional host and args[2] is the
 * force flag.
 */
package com.adventnet.appmanager.server.shutdown;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.server.framework.APMStatus;
import com.adventnet.appmanager.util.IPHandler;
import com.adventnet.nms.util.StandAloneShutDown;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class AmShutdown {
	private static boolean isWindows = true ;

	public static void checkwindows()
	{
		String	name	= System.getProperty( "os.name" );
		isWindows = name.startsWith( "Windows" ) || name.startsWith( "windows" ) ;
	}

	public static void main(String[] args)
	{
		try{
			AMErrorPage.insertProperShutdownTime(System.currentTimeMillis());
			
			IPHandler.getInstance().removeVIPFromNetworkAdapter();
			if (isWindows) {
				// Force applies only with a third argument equal to YES in any case, and the
				// process then exits before any properties are read.
				if ((args.length >= 3) && (args[2] != null) && ("YES".equalsIgnoreCase(args[2]))) {
					AMErrorPage.writeShutdownInfoAction("Shuting Down Applications Manager called using force");
					System.exit(0);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// Sets isWindows from os.name, so the path separator used below matches the platform.
		checkwindows();
		Properties p = new Properties();
		try{
			if(isWindows)
				p.load( new FileInputStream( new File( args[0]+"\\..\\conf\\AMServer.properties" ) ) );
			else
				p.load( new FileInputStream( new File( args[0]+"/../conf/AMServer.properties" ) ) );
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// If either key is missing, string concatenation turns it into the text null, giving for
		// example null_null.
		System.setProperty("locale", p.getProperty ("am.server.language")+"_"+p.getProperty ("am.server.country") ); 
		// Ten slots hold five flag/value pairs. When args[1] is absent or null, the host falls
		// back to localhost.
		String[] argsfornmsshut=new String[10];
		argsfornmsshut[0]="-h";
		if(args.length==1)
			argsfornmsshut[1]="localhost";
		else if(args[1]!=null)
			argsfornmsshut[1]=args[1];
		else
			argsfornmsshut[1]="localhost";

		argsfornmsshut[2]="-wp";
		argsfornmsshut[3]= p.getProperty("am.webserver.port");
		argsfornmsshut[4]="-tp";
		argsfornmsshut[5]=p.getProperty("am.shutdown.port");
		argsfornmsshut[6]="-u";
		argsfornmsshut[7]=p.getProperty("am.shutdown.user");
		argsfornmsshut[8]="-p";
		argsfornmsshut[9]=p.getProperty("am.shutdown.password");
		StandAloneShutDown.main(argsfornmsshut);
		try
		{
			// The object is built only for what its constructor does with the status shutdown, and
			// the instance is not kept.
			APMStatus apm=new APMStatus("shutdown");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
