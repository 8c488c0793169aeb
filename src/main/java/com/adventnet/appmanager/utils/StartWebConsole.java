/*
 * Opens the application's web console in a browser: main works out the port and protocol, builds a
 * URL from the local host name and hands it to displayURL. Port values come first from
 * AMAutomaticPortChanger, configured with args[0]. When a value is missing, they fall back to
 * conf/AMServer.properties one level above args[0]. displayURL launches the platform's URL handler
 * through ProcessBuilderUtil.
 */
package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.ProcessBuilderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class StartWebConsole {
    /**
     * Defaults to true. checkwindows overwrites it, and main calls checkwindows before each
     * properties-file read to choose between backslash and slash paths.
     */
    public static boolean isWindows = true ;

    private StartWebConsole() {
    }

    private static final String WIN_ID = "Windows";

    private static final String WIN_PATH = "rundll32";

    private static final String WIN_FLAG = "url.dll,FileProtocolHandler";

    private static final String UNIX_PATH = "netscape";

    private static final String UNIX_FLAG = "-remote openURL";

    public static boolean displayURL(String url)
        {
                // On Windows, true is returned once the launch runs, without inspecting its exit
                // value. On other systems, true comes back only when a launch exits with 0. Any
                // exception while building or running a process yields false.
                boolean windows = isWindowsPlatform();
                String Path = null;
                List<String> scriptArgs = new ArrayList<String>();
                try 
                {
                    if (windows)
                    {
                        Path = "rundll32.exe";
                        if(url.startsWith("file"))
                        {
                            String curl = "file://"+url.substring(6);
                            url = curl;
                        }
                        scriptArgs.add(WIN_FLAG);
                        scriptArgs.add(url);
                        ProcessBuilderUtil pbu = new ProcessBuilderUtil(Path, scriptArgs, null, 300);
			pbu.setAddWindowsPath(true);
                        pbu.runProcess();
                        return true;
                    }
           
                    else
                    {
                        Path = "/bin/sh";
                        // Builds one string of the form UNIX_PATH -remote openURL(url), passed as
                        // the single argument to /bin/sh.
                        String cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
                        scriptArgs.add(cmd);
                        ProcessBuilderUtil pbu = new ProcessBuilderUtil(Path, scriptArgs, null, 300);
                        pbu.runProcess();
                        // Cleared so the retry below is built from a list holding only the
                        // fallback command.
                        scriptArgs.clear();
                        int exitCode = pbu.getExitValue();
                        if (exitCode == 0) {
                            return true;
                        } else {
                            // Second attempt after a non-zero exit: the same program with the URL
                            // as a plain argument, and its exit code decides the result.
                            cmd = UNIX_PATH + " " + url;
                            scriptArgs.add(cmd);
                            ProcessBuilderUtil pbu1 = new ProcessBuilderUtil(Path, scriptArgs, null, 300);
                            pbu1.runProcess();
                            exitCode = pbu1.getExitValue();
                            if (exitCode == 0) {
                                return true;
                            }else {
                            return false;
                            }           
                        }
                    }
                }
            
                catch (Exception x) 
                {
                    return false;
                }

        }
         public static boolean isWindowsPlatform()
        {
		 // A null os.name counts as non-Windows; only names starting with "Windows" match.
		 String os = System.getProperty("os.name");
		 if ( os != null && os.startsWith(WIN_ID))
		    return true;
		 else
		    return false;
        }
        public static void checkwindows(){
             String name=System.getProperty("os.name");
             // Unlike isWindowsPlatform, this also accepts a lowercase "windows" prefix.
             isWindows = name.startsWith("Windows") || name.startsWith("windows");
         }

        public static  void main(String args[]) 
        {   
            // args[0] is required. It configures AMAutomaticPortChanger and is also the base of
            // every fallback properties path below.
            AMAutomaticPortChanger.setproperties(args[0]);                        
            String webserverport = AMAutomaticPortChanger.getwebserverport();
            String sslport = AMAutomaticPortChanger.getsslport();
            // A null or "0" HTTP port is replaced by am.webserver.port from the properties file.
            // If that read fails, the earlier value is kept.
            if(webserverport == null || webserverport.equals("0")){   
                      checkwindows();
                      Properties p = new Properties();
                      try{
                               if(isWindows){
                                       p.load(new FileInputStream(new File(args[0]+"\\..\\conf\\AMServer.properties")));
                               }
                               else{
                                        p.load(new FileInputStream(new File(args[0]+"/../conf/AMServer.properties")));
                               }
                               webserverport = p.getProperty("am.webserver.port");                      
                      }
                      catch(Exception e)
                      {
                                e.printStackTrace();
                      }
            }
            // The SSL port falls back to the file only when null, so a value of "0" is kept, and
            // it later rules out https.
            if(sslport == null){
                    checkwindows();
                    Properties p = new Properties();
		    try{
		         if(isWindows){
                       		p.load(new FileInputStream(new File(args[0]+"\\..\\conf\\AMServer.properties")));
		         }
                         else{
				p.load(new FileInputStream(new File(args[0]+"/../conf/AMServer.properties")));
			 }
                         sslport = p.getProperty("am.ssl.port");
                    }
                    catch(Exception e)
                    {
                                e.printStackTrace();
                    }
            }

            // An am.webserverport.check system property that is already set takes precedence.
            // Otherwise, a file value of "false" sets it to false, and any other value, including
            // a missing one, sets it to true. A failed file read leaves it unset, which later
            // behaves like true.
            if(System.getProperty("am.webserverport.check") == null ){
                           checkwindows();
                           Properties p = new Properties();
                           try{
                                    if(isWindows){
                                        p.load(new FileInputStream(new File(args[0]+"\\..\\conf\\AMServer.properties")));
                                    }
                                    else{
                                        p.load(new FileInputStream(new File(args[0]+"/../conf/AMServer.properties")));
                                    }
                                    String webserver_check = p.getProperty("am.webserverport.check");
                                    if( webserver_check != null && webserver_check.equals("true")){
                                            System.setProperty("am.webserverport.check","true");
                                    }
				   else if( webserver_check != null && webserver_check.equals("false")){
					   System.setProperty("am.webserverport.check","false");
					}	
                                   else{
                                           System.setProperty("am.webserverport.check","true");
                                    }
                           }
                            catch(Exception e)
                           {
                                 e.printStackTrace();
                           }
            }
            String hostName = "localhost";
            try{
            	// Keeps "localhost" when the local host name cannot be resolved.
            	hostName = InetAddress.getLocalHost().getHostName();
            }catch(UnknownHostException exx) {
                    exx.printStackTrace();
            }
            System.out.println("webserverport="+webserverport);
            String strProtocol = "http"; 
            // A check value of "false" switches to https on the SSL port regardless of the HTTP
            // port.
            if(System.getProperty("am.webserverport.check") != null && System.getProperty("am.webserverport.check").equals("false")){
				strProtocol = "https";		
				webserverport = sslport;
            }
            if ( (webserverport == null || webserverport.trim().equals("") || webserverport.equals("0")) && sslport!=null && !sslport.equals("0")) {
                                    strProtocol = "https";
                                    webserverport = sslport;          
            }
            // The result of displayURL is ignored, so main ends the same way whether or not a
            // browser opened.
            displayURL(strProtocol+"://"+hostName+":"+webserverport+"/");    
                     
         }
}
