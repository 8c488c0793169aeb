/*
 * Startup entry point that prepares system properties and an argument array and then hands control
 * to NmsMainBE.main. It sets the root directory and the port properties from
 * AMAutomaticPortChanger, and works out the locale. It then builds name/value pairs for ROOT_DIR,
 * COUNTRY, LANGUAGE and, when am.server.service is true, SERVICE. Before the hand-off it closes
 * the log writer, restores the console stream and prints disk and display warnings.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.startnms.NmsMainBE;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;
import java.util.Properties;

public class Nmsstarter {
	/**
	 * Starts as true and is corrected by checkwindows, which main calls first.
	 */
	public static boolean isWindows = true;
	public static File logsfile =null;
	/**
	 * Closed just before the hand-off. If it was never assigned, close throws, and the empty catch
	 * swallows the error.
	 */
	public static FileWriter logwriter = null;
	
	public static void checkwindows(){
		String osName = System.getProperty("os.name");
		// Only an os.name that starts with "Windows" or "windows" counts as Windows.
		isWindows = osName.startsWith("Windows") || osName.startsWith("windows");
	}

	public static void main(String args[]){
		new Properties();
		int length = args.length;
		checkwindows();		
		// The code reads the home (argument 0) as the system property webnms.rootdir; a value given
		// on the command line stays.
		System.setProperty("webnms.rootdir", System.getProperty("webnms.rootdir", args[0]));
		System.out.println("Got inside the nmsstarter class");
		try {
			// If any call in this block throws, the properties after it stay unset and only two
			// messages are printed.
			System.setProperty("webserver.port", AMAutomaticPortChanger.getwebserverport());
			System.setProperty("ssl.port", AMAutomaticPortChanger.getsslport());
			System.setProperty("tomcatshutdown.port", AMAutomaticPortChanger.tomcatshutdownport());
			System.setProperty("webcontainer.port", AMAutomaticPortChanger.getwebcontainerport());
			// the settings folder (CONFIG_ROOT_DIR/../conf), the trap port and the database type of AMServer.properties
			System.setProperty("CONFIG_ROOT_DIR", System.getProperty("webnms.rootdir"));
			// A traplistener.port given on the command line wins. If the key is missing,
			// String.valueOf turns the null into the text "null".
			System.setProperty("traplistener.port", System.getProperty("traplistener.port", String.valueOf(AMAutomaticPortChanger.props.getProperty("am.traplistener.port"))));
			// A missing am.dbserver.type makes setProperty throw, which lands in the catch below.
			System.setProperty("am.dbserver.type", AMAutomaticPortChanger.props.getProperty("am.dbserver.type"));
			System.out.println("System properties has been set");
		} catch (Exception e) {
			System.out.println("methods call to return the ports for setting the properties had failed!!!!");
			System.out.println("Some problem in setting the ports");
		}
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String language = locale.getLanguage();
		if(System.getProperty("locale")!= null){
			// The locale value must have at least three characters after trimming. For "en_US" the
			// language is "en", from the first two characters, and the country is "US", from the
			// fourth character on.
			language = System.getProperty("locale").trim().substring(0,2);
			country = System.getProperty("locale").trim().substring(3);
		}else{
			country = locale.getCountry();
			language = locale.getLanguage();
		}
		// The array has seven more slots than the command-line arguments, or nine when run as a
		// service for the SERVICE pair. Example: three arguments give 10 slots, and slots the code
		// does not fill stay null.
		String[] argsfornmsmainbe = new String[(length+3+4)];
		if( System.getProperty("am.server.service")!=null && System.getProperty("am.server.service").equalsIgnoreCase("true") ){
			argsfornmsmainbe = new String[(length+3+6)];
		}
		argsfornmsmainbe[0] = "NMS_BE_PORT";
		argsfornmsmainbe[1] = AMAutomaticPortChanger.getshutdownport();
		argsfornmsmainbe[2] = "ROOT_DIR";
		argsfornmsmainbe[3] = args[0];
		if(isWindows){
			
			// The native ping branch passes args[1] and args[2] through as they are, so it needs
			// at least three arguments. It shifts COUNTRY, LANGUAGE and SERVICE up by two slots.
			if( PingTestConstants.NATIVEPING_TESTS_ENABLED ){
				argsfornmsmainbe[4] = args[1];
				argsfornmsmainbe[5] = args[2];
				argsfornmsmainbe[6] = "COUNTRY";
				argsfornmsmainbe[7] = country;
				argsfornmsmainbe[8] = "LANGUAGE";
				argsfornmsmainbe[9] = language;
				System.out.println("The extra arguements(NATIVE_PING  and true) has been set for windows");
				if( System.getProperty("am.server.service")!=null && System.getProperty("am.server.service").equalsIgnoreCase("true") ){
					argsfornmsmainbe[10] = "SERVICE";
					argsfornmsmainbe[11] = "true";
					System.out.println("The extra arguements(SERVICE  and true) has been set for windows");
				}
			}else{
				argsfornmsmainbe[4] =  "COUNTRY";
				argsfornmsmainbe[5] =  country;
				argsfornmsmainbe[6] =  "LANGUAGE";
				argsfornmsmainbe[7] =  language;
				if( System.getProperty("am.server.service")!=null && System.getProperty("am.server.service").equalsIgnoreCase("true") ){
					argsfornmsmainbe[8] = "SERVICE";
					argsfornmsmainbe[9] = "true";
					System.out.println("The extra arguements(SERVICE  and true) has been set for windows");
				}
			}
		}else {
			argsfornmsmainbe[4] = "COUNTRY";
			argsfornmsmainbe[5] = country;
			argsfornmsmainbe[6] = "LANGUAGE";
			argsfornmsmainbe[7] = language;
			if( System.getProperty("am.server.service")!=null && System.getProperty("am.server.service").equalsIgnoreCase("true") ){
				argsfornmsmainbe[8] = "SERVICE";
				argsfornmsmainbe[9] = "true";
			}
		}
	      
		System.out.println("nms had been called finally");
		
        try{
        	logwriter.close();
        }catch(Exception e){}
		
        // The console stream is put back before the warnings, so they reach StartUtil.CONSOLE
        // instead of the log output.
        System.setOut(StartUtil.CONSOLE);
		StartUtil.closeErrorStream();
        
        if(AMServerStartup.warn_display){
        	System.out.println("*****************************************");
        	System.out.println("WARNING : It seems that the DISPLAY variable has not been set properly");
        	System.out.println("*****************************************");
        }

	    if(AMServerStartup.warn_file_permission){
	    }

	    // The disk-space warning needs both the startup flag and the enable flag.
	    if(AMServerStartup.warn_space && AMAutomaticPortChanger.warn_space_enable){
	    	System.out.println("*****************************************");
	    	System.out.println("WARNING : There is insufficient hard disk space for proper functioning of"+FormatUtil.getString("product.name")+".");
	    	System.out.println("*****************************************");
	    }
	    // Control passes to NmsMainBE with the built array; nothing after this runs in this
	    // method.
	    NmsMainBE.main(argsfornmsmainbe);
	}
}
