/*
 * Startup entry point whose main rewrites configuration files in place. It loads port settings
 * from the file named by the last argument and reads database settings from
 * conf/database_params.conf. From these it works out directory paths, the host name, the session
 * cookie name, TLS protocols and ciphers. It then replaces every placeholder token in each
 * argument file with those values, and in server.xml may comment out the HTTP or server agent
 * connector line. Before rewriting, it copies the backup web.xml into WEB-INF.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.SDPIntegUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;

/**
 *
 * Replaces the placeholders in the configuration files given as arguments
 * with the database, port and directory settings of the web server.
 * The last argument is also used to load the port properties.
 *
 */
public class InitWebSvr {

    /**
     * Defaults to true and changes only when checkwindows runs; an OS name starting with Windows
     * or windows keeps it true.
     */
    public static boolean isWindows = true;

    public static File logsfile = null;
    public static FileWriter logwriter = null;
    public static void checkwindows() {//No I18N
        String osName = System.getProperty("os.name");//No I18N
       isWindows = osName.startsWith("Windows") || osName.startsWith("windows");//No I18N
    }

    /**
     * Returns true only for an existing regular file that is readable and writable, since main
     * reads it and then overwrites it; a directory returns false without a message, while the
     * other failures print to stderr.
     */
    public static boolean isEveryThingOk(File file)
    {
        if(!file.exists())
        {
            System.err.println("The File: "+file+" does not exist");//No I18N
            return false;
        }
        else if(!file.isFile())
        {
            return false;
        }
        if(!file.canRead())
        {
            System.err.println("The File: "+file+" does not have read permission");//No I18N
            return false;
        }
        if(!file.canWrite())
        {
            System.err.println("The File: "+file+" does not have write permission");//No I18N
            return false;
        }
        return true;
    }

    public static void main(String argv[]) {

        StringBuffer dbstring = new StringBuffer();
        // If the parsing block below throws partway through, these defaults remain only for the
        // fields not yet assigned.
        String dburl = "jdbc:postgresql://localhost:15432/amdb";
        String dbusername = "postgres";
        String dbpassword = "<db-password>";
		String jdbcdrivername = "";
        int length = argv.length;
        InitWebSvr.checkwindows();
        // With no arguments the index is -1, so the exception is caught and printed here, and the
        // file loop below runs zero times.
        try{ AMAutomaticPortChanger.setproperties(argv[length-1]);}
        catch(Exception e){
            System.out.println("Problem in loading the AMServer.properties file.Please check the startup script whether any arguemnets had been changed and also check whether the AMServer.properties file is present");//No I18N
            e.printStackTrace();
        }
        try{
            // System.setProperty throws on a null value, so a getter returning null skips the
            // remaining ports, which then fall back to the hard-coded defaults further down.
            System.setProperty("webserver.port",AMAutomaticPortChanger.getwebserverport());
            System.setProperty("ssl.port",AMAutomaticPortChanger.getsslport());
            System.setProperty("tomcatshutdown.port",AMAutomaticPortChanger.tomcatshutdownport());
            System.setProperty("webcontainer.port",AMAutomaticPortChanger.getwebcontainerport());
            System.out.println("System properties has been set");//No I18N
        }catch(Exception e){
            System.out.println("check out the AMServer.properties file ");//No I18N
            System.out.println("Some problem in setting the ports");//No I18N
        }
        try{
  String databaseparamasconf  = System.getProperty("user.dir")+File.separator+ "conf"+  File.separator +"database_params.conf";
          DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
          dburl= dbpp.getURL();
          StringTokenizer dburl_temp = new StringTokenizer(dburl,"&");//No I18N
            if(dburl_temp.hasMoreTokens())
            {
              dburl = dburl_temp.nextToken();
            }
            dbusername = dbpp.getUserName();
            dbpassword = dbpp.getPassword();
            if(dbusername==null)
            {
                dbusername = "";//No I18N
            }
            if(dbpassword==null)
            {
                dbpassword="";//No I18N
            }
            // A non-empty password is encrypted before it is written into the files, and an empty
            // one is written as empty.
            if(!"".equals(dbpassword))
            {
                dbpassword = AMEncryption.encryptUsingAMCryptKey(dbpassword);
            }
			jdbcdrivername = dbpp.getDriverName();
        }
           catch(Exception e){
            System.out.println("Error in processing the file");//No I18N
            e.printStackTrace();
        }
        dbstring.append(dburl);
        String webServerPort = System.getProperty("webserver.port");
        if(webServerPort == null) {
            webServerPort = "9090";
        }
        String SslPort = System.getProperty("ssl.port");
        if(SslPort == null) {
            SslPort = "8443";
        }
          String webContainerPort = System.getProperty("webcontainer.port");
        if(webContainerPort == null) {
            webContainerPort = "8009";
        }
        String tomcatShutdownPort = System.getProperty("tomcatshutdown.port");
        if(tomcatShutdownPort == null) {
            tomcatShutdownPort = "8005";
        }
        // When the property is absent, user.dir is used as is, without conversion to an absolute
        // path or to forward slashes.
        String rootDir = System.getProperty("webnms.rootdir");
        if(rootDir == null) {
            rootDir = System.getProperty("user.dir");
        }
        else {
            // A root of ., ./ or .\ becomes the empty string, which getAbsolutePath resolves to
            // the working directory; backslashes are then changed to forward slashes.
            if(
                (rootDir.equals(".")) ||//No I18N
                (rootDir.equals("./")) ||//No I18N
                (rootDir.equals(".\\"))//No I18N
            )
            {
                rootDir = "";//No I18N
            }
            File f = new File(rootDir);
            rootDir = f.getAbsolutePath();
            rootDir = rootDir.replace('\\','/');//No I18N
        }
        File[] inputFiles = new File[argv.length];
        String apacherootval = System.getProperty("webserver.rootdir");
        // Unlike the absolute roots above, these paths stay relative to user.dir with .. segments
        // and the platform separator.
        String appmanager_help = System.getProperty("user.dir")+File.separator+".."+File.separator+"help";
        String appmanager_reports = System.getProperty("user.dir")+File.separator+".."+File.separator+"Reports";
        String appmanager_support = System.getProperty("user.dir")+File.separator+".."+File.separator+"support";
        String opm_webclientfiles = System.getProperty("user.dir")+File.separator+".."+File.separator+ ".."+  File.separator + "networks"+File.separator+"webclient";
        String opm_ancillaryfiles = System.getProperty("user.dir")+File.separator+".."+File.separator+ ".."+  File.separator + "networks"+File.separator+"ancillary";
        String opm_tempfiles = System.getProperty("user.dir")+File.separator+".."+File.separator+ ".."+  File.separator + "networks"+File.separator+"temp";
        String opm_default = System.getProperty("user.dir")+File.separator+".."+File.separator+ ".."+  File.separator + "networks"+File.separator+"default";
        String opm_it360temp = System.getProperty("user.dir")+File.separator+".."+File.separator+ ".."+  File.separator + "networks"+File.separator+"it360temp";
        String nfa_tempfiles = System.getProperty("user.dir")+File.separator+".."+File.separator+ ".."+  File.separator + "traffic"+File.separator+"temp";
        String nfa_default = System.getProperty("user.dir")+File.separator+".."+File.separator+ ".."+  File.separator + "traffic"+File.separator+"default";
        String nfa_it360temp = System.getProperty("user.dir")+File.separator+".."+File.separator+ ".."+  File.separator + "traffic"+File.separator+"it360temp";

        if(apacherootval==null)
        {
            apacherootval=System.getProperty("user.dir")+File.separator+"apache";
        }
        else
        {
            // A value starting with a dot loses everything up to and including its first slash, so
            // ./apache and ../apache both become apache; with no slash the value is kept whole.
            // The result is then made absolute against the working directory.
            if(apacherootval.startsWith("."))
            {
                apacherootval = apacherootval.replace('\\','/');
                int index = apacherootval.indexOf("/");
                apacherootval = apacherootval.substring(index+1);
            }
            File f1 = new File(apacherootval);
            apacherootval = f1.getAbsolutePath();
            apacherootval = apacherootval.replace('\\','/');
        }
        String tomcatRootDir = System.getProperty("webcontainer.home");
        if(tomcatRootDir==null)
        {
            tomcatRootDir = System.getProperty("user.dir")+File.separator+"apache"+File.separator+"tomcat";
        }
        else
        {
            // Same rule as the Apache root: a leading-dot value is cut after its first slash, then
            // made absolute with forward slashes.
            if(tomcatRootDir.startsWith("."))
            {
                tomcatRootDir = tomcatRootDir.replace('\\','/');
                int index = tomcatRootDir.indexOf("/");
                tomcatRootDir = tomcatRootDir.substring(index+1);
            }
            File f1 = new File(tomcatRootDir);
            tomcatRootDir = f1.getAbsolutePath();
            tomcatRootDir = tomcatRootDir.replace('\\','/');
        }




        String apacheServerName = null;
        try {
            apacheServerName = InetAddress.getLocalHost().getHostName();
        }
        catch(Exception e) {//No I18N
        }
        // The message is printed both when the lookup throws and when the local host name really
        // is localhost.
        if(apacheServerName == null) {
            apacheServerName = "localhost";//No I18N
        }
        if(apacheServerName.equals("localhost")) {//No I18N

            System.out.println("Cannot resolve hostname. Using localhost by default");//No I18N
        }
        try {
            // An IOException here is printed and startup goes on to rewrite the files anyway.
            copyBackupWebXML();
        } catch (IOException io) {
            io.printStackTrace();
        }
        System.out.println("copying the backup server.xml into the main one");//No I18N
        // tomcatRootDir already uses forward slashes, so on Windows this path mixes both
        // separators.
        String keystore_file = tomcatRootDir+File.separator+"appmanager.keystore";
        String managerbase = tomcatRootDir+"/webapps/manager";
    
        String jSessionID = "JSESSIONID_APM";//No I18N
        if(PluginUtil.isPlugin()) {
        	jSessionID = "JSESSIONID_APMPLUGIN";//No I18N
        }
    	// The port is appended to the cookie name, for example JSESSIONID_APM_9090, or
    	// JSESSIONID_APMPLUGIN_9090 in plugin mode, so instances on different web server ports use
    	// different cookie names.
    	jSessionID = jSessionID+"_"+webServerPort;
        
        final String weakCiphers = "TLS_AES_256_GCM_SHA384,TLS_AES_128_GCM_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_256_GCM_SHA384,TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384";
        final String strongCiphers = "TLS_AES_256_GCM_SHA384,TLS_CHACHA20_POLY1305_SHA256,TLS_AES_128_GCM_SHA256,TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
        
        AMAutomaticPortChanger.setJsessionCookieName(jSessionID);
        String valueChangeArr[][] = null;
        // Each row is a placeholder token and its value. Rows are applied in order to every line,
        // so a token that appears inside an earlier row's value is replaced as well. When weak
        // ciphers are enabled, the two cipher lists are joined with a comma, weak list first.
        String defaultValueChanges[][] =
           {
                {"DB_PORT_DIR",dbstring.toString()},//No I18N
                {"WEBNMS_ROOT_DIR",rootDir},//No I18N
                {"APACHE_SERVER_NAME",apacheServerName},//No I18N
                {"APACHE_ROOT_DIR",apacherootval},//No I18N
                {"TOMCAT_ROOT_DIR",tomcatRootDir},//No I18N
                {"WEBSERVER_PORT",webServerPort},//No I18N
                {"SSL_PORT",SslPort},//No I18N
                {"WEBCONTAINER_PORT",webContainerPort},//No I18N
                {"TOMCAT_SHUTDOWNPORT",tomcatShutdownPort},//No I18N
                {"DB_USERNAME",dbusername},//No I18N
				{"JDBC_DRIVER",jdbcdrivername},//No I18N
                {"DB_PASSWORD",dbpassword},//No I18N
                {"KEYSTORE_FILE",keystore_file},//No I18N
                {"MANAGER_DIR",managerbase},//No I18N
                {"APPMANAGER_HELP",appmanager_help},//No I18N
                {"APPMANAGER_REPORTS",appmanager_reports},//No I18N
                {"APPMANAGER_SUPPORT",appmanager_support},//No I18N
                {"APPMANAGER_JSESSIONID",jSessionID},//No I18N
                {"SSL_ENABLED_PROTOCOLS", AMAutomaticPortChanger.isEnableTlsv1()? "TLSv1.3+TLSv1.2+TLSv1.1+TLSv1": "TLSv1.3+TLSv1.2"},//No I18N
                {"SERVER_AGENT_PORT",AMAutomaticPortChanger.getServerAgentPort()},//No I18N
                {"TOMCAT_CIPHERS", AMAutomaticPortChanger.isEnableWeakCiphers()? String.join(",", weakCiphers, strongCiphers) : strongCiphers},//No I18N
              };
           valueChangeArr = defaultValueChanges;
        // Each argument file is handled on its own; a file that fails isEveryThingOk is skipped,
        // and an exception while reading or writing one file is printed without stopping the loop.
        for(int i=0; i<argv.length; i++) {

            inputFiles[i] = new File(argv[i]);
            if (isEveryThingOk(inputFiles[i]))
            {
                try
                {
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(CommonUtil.openFile(inputFiles[i])));
                    StringBuffer buffer1 = new StringBuffer();
                    String line;
                    while((line = bufferedreader.readLine()) !=null)
                    {
                       // The match needs the token with a space on each side. In server.xml the
                       // HTTP connector line is wrapped in an XML comment when HTTP is disabled,
                       // unless the backup server.xml already has it commented. In plugin mode,
                       // when RequestUtil reports HTTPS is not enabled, HTTP is instead forced
                       // back on and saved.
                       if(line.indexOf(" port=\"WEBSERVER_PORT\" ")!=-1) //No I18N
                        {
                              if(inputFiles[i].getName().equals("server.xml"))//No I18N
                             {
									if (!AMAutomaticPortChanger.isHttpPortCommentedinbackupXML()) {
										boolean enablehttpProp = AMAutomaticPortChanger.getEnableHttp();
										if (!enablehttpProp) {
											if (PluginUtil.isPlugin() && !RequestUtil.isOpManHttpsEnabled()) {
												StartUtil.printStr("InitWebSvr::main : https not enabled in OpManager."
														+ "Hence skipping disabling http in APM plugin..");
												enablehttpProp = true;
												AMAutomaticPortChanger.setEnableHttp(enablehttpProp);
											} else {
												line = "<!--" + line + "-->";
											}
										}
										StartUtil.printStr("InitWebSvr::main am.enablehttp.port: " + enablehttpProp + "\n" + line);
									}									
                             }
                        }
						// The server agent connector line in server.xml is commented out when the
						// disable flag is set; tokens on a commented line are still replaced
						// below.
						if (line.indexOf(" port=\"SERVER_AGENT_PORT\" ") != -1) {//No I18N
							if (inputFiles[i].getName().equals("server.xml")) {
								boolean isDisableAgentPort = AMAutomaticPortChanger.isDisableServerAgentPort();
								if (isDisableAgentPort) {
									line = "<!--" + line + "-->";
								}
								StartUtil.printStr("InitWebSvr::main am.disable.server.agent.port: "
										+ isDisableAgentPort + "\n" + line);
							}
						}
                       String finalval = null;
                       for(int m=0 ; m<valueChangeArr.length;m++)
                       {
                         String pattern = valueChangeArr[m][0];
                         String tobeReplaced = valueChangeArr[m][1];
                         // Password values pass through replaceXMLSpecialChars before insertion,
                         // and this runs again for every line read.
                         if(pattern.equals("MYSQL_PASSWORD") || pattern.equals("DB_PASSWORD")){    //No I18N
                       	    tobeReplaced=SDPIntegUtil.replaceXMLSpecialChars(tobeReplaced);
                          }
                         if(line.indexOf(pattern)!=-1)
                         {
                            // Every occurrence on the line is replaced, so a line holding SSL_PORT
                            // twice gets 8443 in both places when SslPort is 8443.
                            while(line.indexOf(pattern)!=-1)
                            {
                              line = line.substring(0,line.indexOf(pattern))+tobeReplaced+line.substring(line.indexOf(pattern)+pattern.length(),line.length());
                            }
                          finalval = line;
                         }
                       }
                       // finalval is set only when some token matched; otherwise the line is kept
                       // as read, including any comment markers added above.
                       if(finalval==null)
                       {
                         finalval = line;
                       }
                        buffer1.append(finalval);
                        buffer1.append("\n");//No I18N
                    }
                    bufferedreader.close();
                    // The file is overwritten only after it has been fully read into buffer1;
                    // println then adds a line separator after the buffer's final newline.
                    PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(inputFiles[i])));
                    pw.println(buffer1.toString());
                    pw.flush();
                    pw.close();
                }
                catch(Exception exception)
                {
                    System.err.println("Exception while replacing strings"+exception);//No I18N
                }
            }
        }

    }

    /**
     * True only when both lock files exist one directory above the working directory; if only one
     * exists, or neither does, it returns false.
     */
    public static boolean isBundledWithIT360(){

       String file = System.getProperty("user.dir")+File.separator+".."+File.separator+"IT360Configured.lock";//No I18N
       String file1 = System.getProperty("user.dir")+File.separator+".."+File.separator+"IT360Bundle.lock";//No I18N

       File isIT360ConfiguredLock = new File(file);
       File isIT360BundledLock = new File(file1);

       if(isIT360ConfiguredLock.exists()&&isIT360BundledLock.exists())
       {
         return true;
       }

       else
       {
         return false;
       } 
    }
    
	/**
	 * Copies WEB-INF/backup/web.xml under webnms.rootdir over WEB-INF/web.xml, replacing any
	 * existing file; a missing backup file makes the copy throw IOException, which main prints.
	 */
	private static void copyBackupWebXML() throws IOException {
		StartUtil.printStr("Started Copying web.xml from /backup directory"); // No I18N
		String webInfDir = System.getProperty("webnms.rootdir") + File.separator + "WEB-INF"; // No I18N
		String backUpFileDir = webInfDir + File.separator + "backup" + File.separator + "web.xml"; // No I18N
		File backUpDDFile = new File(backUpFileDir);
		FileUtils.copyFileToDirectory(backUpDDFile, new File(webInfDir));
		StartUtil.printStr("Copying web.xml from /backup directory is success"); // No I18N
	}
}
