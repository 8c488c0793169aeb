/*
 * Creates and connects JMX adaptor clients for JBoss, WebLogic and WebSphere servers. The static
 * initializer runs once, when the class loads and before any getClient call. It maps each client
 * type key to a client class in ClientFactory and sets the JVM-wide SSL system properties.
 * getClient reads the caller's map (targetName, targetAddress, port, credentials, sslenabled,
 * jarLocation and others) and builds a connection table for the client type, holding jar paths,
 * naming settings or an MLet URL. It then connects. When a WebLogic connection fails, an error key
 * is written back into the caller's map and null is returned; other types get a ConnectException.
 * The other helpers collect jar paths, build the MLet URL and preload a classloader for WebLogic
 * 12, and main runs a command-line JBoss connection check.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.adaptors.clients.ClientFactory;
import com.adventnet.adaptors.clients.jboss.JBossConnectException;
import com.adventnet.appmanager.server.framework.datacollection.weblogic.WeblogicUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Holds only static members; the registrations and system properties set when it loads affect the
 * whole JVM.
 */
public class AMJMXConnectorFactory {

    static {
        // These are using the servlet version
        ClientFactory.addClient("JBOSS_HTTP", "com.adventnet.adaptors.clients.jboss.AMJBossClient");
        // getClient picks its branch with startsWith("JBOSS_HTTP"), so all six servlet keys share
        // one configuration path even though two of them map to a different client class.
        ClientFactory.addClient("JBOSS_HTTP40", "com.adventnet.adaptors.clients.jboss.AMJBossClient");
        ClientFactory.addClient("JBOSS_HTTP401", "com.adventnet.adaptors.clients.jboss.AMJBossClient");
        ClientFactory.addClient("JBOSS_HTTP402", "com.adventnet.adaptors.clients.jboss.AMJBossClient");
        ClientFactory.addClient("JBOSS_HTTP60", "com.adventnet.adaptors.clients.jboss.AMJBoss6Client");
        ClientFactory.addClient("JBOSS_HTTP7", "com.adventnet.adaptors.clients.jboss.AMJBoss6Client");
        // These are using the RMI version
        ClientFactory.addClient("JBOSS_3_0_x", "com.adventnet.adaptors.clients.jboss.JBossRmiClient");
        ClientFactory.addClient("JBOSS_3_2_1", "com.adventnet.adaptors.clients.jboss.JBossRmiClient");

        // WLS_9_0, WLS_10_0 and WLS_12_0 share one client class, but getClient gives each of them
        // its own library setup, so the key still matters after creation.
        ClientFactory.addClient("WLS_6_1", "com.adventnet.adaptors.clients.weblogic.WebLogic61Client");
        ClientFactory.addClient("WLS_7_0", "com.adventnet.adaptors.clients.weblogic.WebLogic70Client");
        ClientFactory.addClient("WLS_8_1", "com.adventnet.adaptors.clients.weblogic.WebLogic81Client");
        ClientFactory.addClient("WLS_9_0", "com.adventnet.adaptors.clients.weblogic.WebLogic90Client");
        ClientFactory.addClient("WLS_10_0", "com.adventnet.adaptors.clients.weblogic.WebLogic90Client");
        ClientFactory.addClient("WLS_12_0", "com.adventnet.adaptors.clients.weblogic.WebLogic90Client");
        // added for websphere 
        ClientFactory.addClient("5.1", "com.adventnet.appmanager.cam.AMWebSphereClient");
        ClientFactory.addClient("5.0", "com.adventnet.appmanager.cam.AMWebSphereClient");
        ClientFactory.addClient("6", "com.adventnet.appmanager.cam.AMWebSphereClient");
        // Runs after the registrations and only once per class load, because it sits in the static
        // initializer.
        initSSL();
    }

    /**
     * Requires targetName and a numeric port string in properties; Integer.parseInt throws
     * NumberFormatException on a missing or non-numeric port. Returns a connected client, or null
     * for a failed WebLogic connection, in which case the "exception" and "WLSstackTrace" keys are
     * added to the caller's map. For other types a failure is thrown as ConnectException. A key
     * with no matching branch connects with an empty table.
     */
    public static Client getClient(String clientType, Map properties) throws ConnectException {
        Client client = ClientFactory.createClient(clientType);

	String host = (String) properties.get("targetName");
        // Wraps an IPv6 literal in brackets so it is valid in a URL, for example "fe80::1" becomes
        // "[fe80::1]". Only the HTTP URL uses this; the jnp URL and connect() use the raw host.
        String hostStr = (host.indexOf(":") != -1) ? "[" + host + "]" : host;
        String address = (String)properties.get("targetAddress");
        int port = Integer.parseInt((String) properties.get("port"));

        // configuration objects here
        Map clientProps = new Hashtable();

        // Each branch that reads this flag sets it at most once, from a file-existence check.
        Boolean defaultJarPresent = false;

        if (clientType.startsWith("JBOSS_HTTP")) {
            Properties jndiprops = new Properties();
            //check for the servletUrl exist in the properties

        	String servletUrl = ((String)properties.get("servletUrl"));
        	// The default invoker path is used when the caller gives no servletUrl.
        	if(servletUrl==null){
        		servletUrl="/invoker/JNDIFactory";
        	}
        	
        	String sslenabled = (String) properties.get("sslenabled");
        	String providerurl="http://"+hostStr+":"+port+servletUrl;;
        	if ("true".equalsIgnoreCase(sslenabled)) {
        		providerurl="https://"+hostStr+":"+port+servletUrl; 
        	}else
          	providerurl="http://"+hostStr+":"+port+servletUrl; 
              
    	
            jndiprops.put("ClientType", clientType);
            jndiprops.put("java.naming.provider.url", providerurl);
            jndiprops.put("java.naming.factory.initial", "org.jboss.naming.HttpNamingContextFactory");
            // An empty userName adds no principal. A non-empty password alone is enough to add the
            // credentials and BASIC authentication.
            if(properties.get("userName")!=null && !properties.get("userName").equals(""))
                    jndiprops.put("java.naming.security.principal", properties.get("userName"));
            if(properties.get("password")!=null && !properties.get("password").equals("")){
                    jndiprops.put("java.naming.security.credentials", properties.get("password"));
                    jndiprops.put("java.naming.security.authentication", "BASIC");
            }
            String jbossdir= (String) properties.get("jarLocation");
            System.out.println("jarLocation============"+jbossdir);
            // Default jar folder for the servlet clients when no jarLocation is given.
            if(jbossdir==null){
                jbossdir="./classes/jboss";
            }
            // Always passes "JBOSS_3_2_1", so the "321" subfolder of jbossdir is added for every
            // servlet variant.
            clientProps.put("JBossLibraries", getJars(jbossdir, "JBOSS_3_2_1"));
	    clientProps.put("JndiProperties", jndiprops);
            clientProps.put("JBossVersion", clientType);
		} else if (clientType.equals("JBOSS_3_0_x") || clientType.equals("JBOSS_3_2_1")) {
            Properties jndiprops = new Properties();

            jndiprops.put("java.naming.provider.url", "jnp://" + host + ":" + port);
            jndiprops.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
            jndiprops.put("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
            String jbossdir= (String) properties.get("jarLocation");
            System.out.println("jbossdir======="+jbossdir);
            clientProps.put("JBossLibraries", getJars(jbossdir, clientType));
            clientProps.put("JndiProperties", jndiprops);
		} else if (clientType.equals("WLS_6_1")) {
            // Prefers the client jar in ./classes and falls back to the full weblogic.jar in the
            // version6 folder.
            if (new File("./classes/weblogicclient6_1.jar").exists()) {
                defaultJarPresent = true;
            }
            if (defaultJarPresent) {
                clientProps.put("WebLogicLibraries", "./classes/weblogicclient6_1.jar");
            } else {
                clientProps.put("WebLogicLibraries", "./classes/weblogic/version6/weblogic.jar");
            }
            // ServerName is the fixed value "localhome" in every WebLogic branch.
            clientProps.put("ServerName", "localhome");
            clientProps.put("UserName", properties.get("userName"));
            clientProps.put("Password", properties.get("password"));
		} else if (clientType.equals("WLS_7_0") || clientType.equals("WLS_8_1")) {
	        // The MLet URL points to a file served by this server, not by the WebLogic target.
	        clientProps.put("MLetLocation", createWLS7_0_MletFile());
	        if (clientType.equals("WLS_8_1")) {
	            if (new File("./classes/weblogicclient8_1_jmx.jar").exists()) {
	                defaultJarPresent = true;
	            }
	            if (defaultJarPresent) {
	                clientProps.put("WebLogicLibraries", "./classes/weblogicclient8_1_jmx.jar");
	            } else {
	                clientProps.put("WebLogicLibraries", "./classes/weblogic/version8/weblogic.jar");
	            }
	        } else {
	            // Only the jmx jar's presence is checked, but when it exists both the common and
	            // jmx jars are listed, separated by a semicolon.
	            if (new File("./classes/weblogicclient7_0_jmx.jar").exists()) {
	                defaultJarPresent = true;
	            }
	            if (defaultJarPresent) {
	                clientProps.put("WebLogicLibraries", "./classes/weblogicclient7_0_common.jar;./classes/weblogicclient7_0_jmx.jar");
	            } else {
	                clientProps.put("WebLogicLibraries", "./classes/weblogic/version7/weblogic.jar");
	            }
	        }
	        clientProps.put("ServerName", "localhome");
	        clientProps.put("UserName", properties.get("userName"));
	        clientProps.put("Password", properties.get("password"));
		} else if (clientType.equals("WLS_9_0")) {
            System.out.println("Loading the weblogic jars for WLS_9");
			clientProps.put("MLetLocation", createWLS7_0_MletFile());
			// WLS 9 uses the same default-jar check as WLS 10 below, against weblogicclient9.jar.
			if (new File("./classes/weblogicclient9.jar").exists()) {
			    defaultJarPresent = true;
			}
			if (defaultJarPresent) {
			    clientProps.put("WebLogicLibraries", "./classes/weblogicclient9.jar");
			} else {
			    clientProps.put("WebLogicLibraries", "./classes/weblogic/version9/weblogic.jar");
			}
			String sslenabled = (String) properties.get("sslenabled");
			// sslenabled is always passed as a string, "false" when the caller left it unset.
			if (sslenabled == null) {
				sslenabled = "false";
			}
			clientProps.put("sslenabled", sslenabled);
			clientProps.put("ServerName", "localhome");
			clientProps.put("UserName", properties.get("userName"));
			clientProps.put("Password", properties.get("password"));
			
		} else if (clientType.equals("WLS_10_0")) {
            System.out.println("Loading the weblogic jars for WLS_10");
			clientProps.put("MLetLocation", createWLS7_0_MletFile());
			if (new File("./classes/weblogicclient9.jar").exists()) {
			    defaultJarPresent = true;
			}
			if (defaultJarPresent) {
			    clientProps.put("WebLogicLibraries", "./classes/weblogicclient9.jar");
			} else {
			    // In the fallback, wlthint3client.jar is added to the three version10 jars only
			    // when that file exists.
			    if (new File("./classes/weblogic/version10/wlthint3client.jar").exists()) {
			        clientProps.put("WebLogicLibraries", 
			                        "./classes/weblogic/version10/wljmsclient.jar;./classes/weblogic/version10/wlclient.jar;./classes/weblogic/version10/weblogic.jar;./classes/weblogic/version10/wlthint3client.jar");
			    } else {
			        clientProps.put("WebLogicLibraries", 
			                        "./classes/weblogic/version10/wljmsclient.jar;./classes/weblogic/version10/wlclient.jar;./classes/weblogic/version10/weblogic.jar");
			    }
			}
			String sslenabled = (String) properties.get("sslenabled");
			if (sslenabled == null) {
				sslenabled = "false";
			}
			clientProps.put("sslenabled", sslenabled);
			clientProps.put("ServerName", "localhome");
			clientProps.put("UserName", properties.get("userName"));
			clientProps.put("Password", properties.get("password"));
			
		} else if (clientType.equals("WLS_12_0")) {
		    StartUtil.printStr("Loading the weblogic jars for WLS_12");
		    clientProps.put("MLetLocation", createWLS7_0_MletFile());
		    // No WebLogicLibraries is set for WLS 12; the jars go in through the client class's
		    // static loader instead, and that must happen before connect below.
		    initWLS12ClassLoader(client); // Preinitialize the client's weblogic classloader
		    String sslenabled = (String) properties.get("sslenabled");
		    if (sslenabled == null) {
		        sslenabled = "false";
		    }
		    clientProps.put("sslenabled", sslenabled);
		    clientProps.put("ServerName", "localhome");
		    clientProps.put("UserName", properties.get("userName"));
		    clientProps.put("Password", properties.get("password"));
		    // Only the WLS 12 branch passes clientType in the table.
		    clientProps.put("clientType", clientType);
		} else if (clientType.equals("5.1") || clientType.equals("5.0") || clientType.equals("6")) {
            // WebSphere clients receive only the connector type; host and port go through
            // connect().
            clientProps.put("ConnectorType", properties.get("ConnectorType"));
			}


        // This check always passes because clientProps is a Hashtable. Hashtable.clone is shallow,
        // so the nested JndiProperties is cloned on its own before credentials are removed.
        // Without that, removing them would also strip them from the table passed to connect().
        if (clientProps instanceof Hashtable) {
            Map temp = (Map) ((Hashtable) clientProps).clone();
            temp.remove("Password");
            Properties jndiProps = (Properties) temp.get("JndiProperties");
            if (jndiProps != null) {
                Properties tempJndiProps = (Properties) jndiProps.clone();
                temp.put("JndiProperties", tempJndiProps);
                tempJndiProps.remove("java.naming.security.credentials");
            }
            System.out.println("Connecting for " + temp);
        }
        try {
            // The first attempt uses targetName; targetAddress is used only in the WebLogic "Bad
            // host" retry.
            client.connect(host, port, clientProps);

            System.out.println("JBoss Discovery : Initialised successfully");
        } catch (Exception exc) {
            // The WebLogic path never throws: every failure ends in a return, either the client
            // from a successful retry or null.
            if (clientType.startsWith("WLS_")) {
	            System.out.print("##############################################################");
	            exc.printStackTrace();
	            System.out.println("Message from weblogic server=======>"+exc.getMessage());
	            // Stores the raw message, which may be null, before any mapping, so callers can
	            // show the original text.
	            properties.put("WLSstackTrace", exc.getMessage());
	            // On "Bad host" the connection is retried with the address. A failed retry returns
	            // null without setting the "exception" key.
	            if (exc.getMessage() != null && exc.getMessage().indexOf("Bad host") != -1) {
	                try {
				client.connect(address, port, clientProps);
	                        System.out.println("WEBLOGIC Discovery Using Ip is Initialised successfully");
	                        return client;
	                } catch (Exception exc1) {
	                    exc1.printStackTrace();
	                    return null;
	                }
	            }else{
            		// For WLS 12, WeblogicUtil maps the failure first. A non-null code is stored
            		// and returned at once; otherwise the general checks below run.
            		if(clientType.equals("WLS_12_0")){
                    	boolean sslEnabled = WeblogicUtil.isSslEnabled(properties);
                    	String errorCode = WeblogicUtil.getWLS12ConnectionError(exc, sslEnabled);
                    	if(errorCode != null) {
                    		properties.put("exception", errorCode);
                            return null;
                    	}
                    }
            		
	                // Checks run in order and the first match wins. For example, "failed to be
	                // authenticated" maps to "authentication failure" only for WLS_9_0, WLS_10_0
	                // and WLS_12_0; for WLS_7_0 it falls through to the later checks.
	                if (exc.getMessage() == null) {
	                    properties.put("exception", exc.toString());
	                } else if (exc.getMessage().indexOf("javax.naming.NoPermissionException") != -1 && exc.getMessage().indexOf("User <anonymous> does not have permission") != -1
	                		|| exc.getMessage().indexOf("org.omg.CORBA.NO_PERMISSION") != -1) {
	                    properties.put("exception", "anonymous_user");
	                } else if (clientType.equals("WLS_9_0") && exc.getMessage().indexOf("failed to be authenticated") != -1) {
	                    properties.put("exception", "authentication failure");
	                } else if ((clientType.equals("WLS_10_0") || clientType.equals("WLS_12_0"))&& exc.getMessage().indexOf("failed to be authenticated") != -1) {
	                    properties.put("exception", "authentication failure");
	                } else if (exc.getMessage().indexOf("Unsupported protocol: t3") != -1) {
	                    properties.put("exception", "Unsupported protocol: t3");
	                } else if (exc.getMessage().indexOf("Couldn't connect to any host") != -1  || exc.getMessage().indexOf("Couldn't resolve initial reference: NameService" )!= -1){
	                    properties.put("exception", "connection failure");
	                } else if (exc.toString().indexOf("java.net.ConnectException") != -1 && exc.getMessage().indexOf("java.io.IOException") != -1) {
	                    properties.put("exception", "connection failure");
	                }  else if ((exc.toString().indexOf("java.net.ConnectException") != -1) && (((exc.getMessage().indexOf("java.net.UnknownHostException") != -1) || (exc.getMessage().indexOf("Couldn't connect to the specified host") != -1)))) {
	                    properties.put("exception", "unknown host");
	                }  else if (exc.getMessage().indexOf("com.adventnet.adaptors.clients.ClientRuntimeException") != -1 && (exc.getMessage().indexOf("Unhandled exception in lookup") != -1 || exc.getMessage().indexOf("org.omg.CORBA.NO_PERMISSION") != -1)) {
	                	properties.put("exception","permission denied to deploy agent");
	                	// WLS 12 reports this case as an authentication failure and overwrites the
	                	// value set just above.
	                	if("WLS_12_0".equals(clientType)){
	                        properties.put("exception","authentication failure");
	                    }
	                } else {
	                    // Any unmatched message is stored as the exception's class name plus
	                    // message.
	                    properties.put("exception", exc.toString());
	                }
	            }
	            System.out.print("##############################################################");
	            return null;
			} else {
	            // Non-WebLogic callers only see ConnectException. An existing one is rethrown
	            // unchanged; anything else is wrapped, keeping its message and cause.
	            if (exc instanceof ConnectException) {
	                throw (java.net.ConnectException) exc;
	            }
	            ConnectException ce = new ConnectException(exc.getMessage());
	            ce.initCause(exc);
	            throw ce;
			}
        }

        return client;
    }
    private static String createWLS7_0_MletFile() {
        String host = null;
        try {
            host = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
		}
        String port =System.getProperty("webserver.port");
        String protocol="http://";
        if(Constants.isIt360){
        	protocol = "true".equals( System.getProperty("server.secure") )? "https://":"http://";
        	if(protocol.contains("https")){
        		port = System.getProperty("ssl.port");
        	}
        }
        	String fileurl = protocol + host + ":" + port + "/conf/weblogicclient7_0-mlet.txt";
        	return fileurl;
    	}

    /**
     * Preinitializes the static loader field of the client class with a classloader
     * over wlthint3client.jar and wlclient.jar, if both jars are present.
     */
    private static void initWLS12ClassLoader(Client client) {
        try {
            String fs = File.separator;
            // Paths are built with File.separator and resolved against the process working
            // directory.
            File wlthint3 = new File("."+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wlthint3client.jar");
            File wlclient = new File("."+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wlclient.jar");

            // Both jars must exist; otherwise nothing is changed and getClient still goes on to
            // connect.
            if (wlthint3.exists() && wlclient.exists()) {
                // Create classloader and pre-initialize the loader field in the client class
                URLClassLoader wls12Loader = new URLClassLoader(new URL[]{
                    wlthint3.toURI().toURL(),
                    wlclient.toURI().toURL()
                });

                // Set the static loader field of the client class, only if it is not set yet
                Field loaderField = client.getClass().getDeclaredField("loader");
                // getDeclaredField finds only a field declared on the client's own class, so a
                // missing field throws NoSuchFieldException, which the catch below handles.
                // get(null) and set(null, …) work only because the field is static.
                loaderField.setAccessible(true);

                // Only the first successful call sets the loader; later calls leave the existing
                // one in place.
                if (loaderField.get(null) == null) {
                    loaderField.set(null, wls12Loader);
                    StartUtil.printStr("WLS_12_0: Pre-initialized classloader with wlthint3client.jar");
                }
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so getClient continues to connect.
            StartUtil.printStr("WLS_12_0: Failed to pre-initialize classloader: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Loads dir + "/jndi.properties" into props. Any IOException, such as a missing file, is
     * ignored and props stays as it was.
     */
    private static void loadProperties(String dir, Properties props) {
        try {
            FileInputStream fis = new FileInputStream(dir + "/jndi.properties");
            props.load(fis);
        } catch (IOException ioe) {
        }
    }

    /**
     * Returns, as an Object holding a Vector of path strings, the jars from the common folder,
     * then dir, then the common folder again, then the version subfolder. Example: dir
     * "./classes/jboss" with "JBOSS_3_2_1" ends with the jars of "./classes/jboss/321". Other
     * version strings add no subfolder.
     */
    private static Object getJars(String dir, String version){
        Vector temp = new Vector();
        String dir1= "./classes/jboss/common";
        
	    temp.addAll( getJars(dir1) );

        temp.addAll( getJars(dir) );

        temp.addAll( getJars(dir1) );
        if(version.equals("JBOSS_3_0_x")){
            temp.addAll( getJars(dir+ File.separator +"306") );
        }else if(version.equals("JBOSS_3_2_1")){
           temp.addAll(getJars(dir+ File.separator +"321") );
        }
        return temp;
    }

    /**
     * Resolves dir through AMSecurityUtil under the working folder. A path that is not a directory
     * gives an empty list. Only names ending in ".jar" (case-sensitive) are kept, in listFiles
     * order, which is unspecified. On an exception the trace is printed and the jars gathered so
     * far are returned.
     */
    private static Vector getJars(String dir) {
        Vector toRet = new Vector();
        try {
            File f = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, dir, true);
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                String str = null;
                for (int i = 0; i < files.length; i++) {
                    str = files[i].getPath();
                    // Skip files that are not jars.
                    if (!str.endsWith(".jar")) {
                        continue;
                    }
                    toRet.add(str);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toRet;
    }

    /**
     * Queries every MBean name with the "*:*" pattern, fetches each MBean's info and walks its
     * attributes, skipping names whose info is null. Any exception stops the walk and is printed.
     */
    private static void printMBeans(Client client) {
        try {

            Set mbeans = client.queryNames(new ObjectName("*:*"), null);
            Object[] array = mbeans.toArray();
            int length = array.length;
            for (int i = 0; i < length; i++) {
                MBeanInfo mbinfo = client.getMBeanInfo((ObjectName) array[i]);
                if ( mbinfo == null ) {
                    continue;
                }
                MBeanAttributeInfo[] attrs = mbinfo.getAttributes();
                for (int k = 0; k < attrs.length; k++) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments are host, port, an optional version hint or jar folder, an optional "true" for
     * SSL, and a user and password. At least two arguments are needed, because args[0] and args[1]
     * are read at once.
     */
    public static void main(String[] args) {
		System.out.println("\n\nTrying to connect to jboss server : " + args[0] + " running at port :" + args[1] + "\n\n");

        Properties props = new Properties();
        
        String jarlocation=".//classes//jboss//401";
        String jbver="JBOSS_HTTP402";
        if(args.length >= 3) {
        	// A third argument containing "60" (such as "jboss60") selects the 402 jars and
        	// JBOSS_HTTP60; one containing "70" selects AS7. Any other value is used as the jar
        	// folder with the default JBOSS_HTTP402 client.
        	if(args[2] != null && args[2].contains("60")) {
        		jarlocation=".//classes//jboss//402";
        		jbver="JBOSS_HTTP60";
        	} else if(args[2] != null && args[2].contains("70")) {
        		jarlocation=".//classes//jboss//as7";
        		jbver="JBOSS_HTTP7";
        	} else {
        	 jarlocation=args[2];
        	}
        }
        
        props.put("targetName", args[0]);
        props.put("port", args[1]);
        props.put("sslenabled", "false");
        props.put("jarLocation", jarlocation);
        if(args.length > 3) {
	        if(args[3] != null && args[3].equalsIgnoreCase("true")) {
	        	props.put("sslenabled", "true");
	        }
        }

        // Credentials are read only when exactly six arguments are given; with five, the fifth is
        // ignored.
        if(args.length == 6) {
        	props.put("userName", args[4]);
        	props.put("password", args[5]);
        }
        
        // JBoss 7 skips getClient and is checked with a plain HTTP request instead.
        if("JBOSS_HTTP7".equals(jbver)) {
        	getJBoss7Connection(props);
        } else {
	        try {
	            Client c = getClient(jbver,props);
	            System.out.println("\n\nJboss Client => " + c);
	            System.out.println("Jboss default domain => " + c.getDefaultDomain());
	            System.out.println("\n\nSuccessfully connected to JBoss");
	        } catch (Exception e) {
	        	System.out.println("\n\nUnable to connect to jboss server\n\n");
	        	e.printStackTrace();
	        	System.out.println(""+e.getClass().getName());
	        	if(e instanceof JBossConnectException){
	        		System.out.println(((JBossConnectException)e).getTargetException());
	        		// Prints a hint about where the required client jar goes when the remoting-jmx
	        		// protocol is not supported.
	        		if(e.getMessage()!=null &&  e.getMessage().indexOf("Unsupported protocol: remoting-jmx") != -1){
	        			StartUtil.printStr("Error occurred while connecting due to unsupported protocol. Please copy the jboss-client.jar from <Jboss Home>;/bin/client/ and place it under <Application Manager Home>/working/classes/jboss/as7 directory.");
	        		}
	        	}
	        }
        }
    }
    
    /**
     * These system properties are JVM-wide. The JBoss HTTP invoker gets a custom socket factory
     * builder and skips the HTTPS host check. The WebLogic wildcard hostname verifier is set only
     * when the global config flag is true.
     */
    private static void initSSL(){
    	System.setProperty("org.jboss.security.httpInvoker.sslSocketFactoryBuilder", "com.adventnet.client.jb.AMSSLSocketFactoryBuilder");
    	System.setProperty("org.jboss.security.ignoreHttpsHost", "true");
        if(DBUtil.getGlobalConfigValueasBoolean("am.weblogic.ssl.hostnameVerifier.enabled")) {
        	System.setProperty("weblogic.security.SSL.hostnameVerifier","weblogic.security.utils.SSLWLSWildcardHostnameVerifier");
        }
    }
    
    /**
     * Sends one GET to the management endpoint using the given credentials for any auth scope, and
     * only logs the result. Status 200 and 401 print extra messages, other codes print only the
     * code, and exceptions are logged, not thrown.
     */
    private static void getJBoss7Connection(Properties props) {
    	String host = props.getProperty("targetName");
    	String port = props.getProperty("port");
    	String user = props.getProperty("userName");
    	String password = props.getProperty("password");
    	props.getProperty("sslenabled");
    	String url = "http://"+host+":"+port+"/management";
    	if("true".equals(props.getProperty("sslenabled"))) {
    		url = "https://"+host+":"+port+"/management";
    	}
        StartUtil.printStr("Connecting  "+url);
        try {
            CredentialsProvider provider = new BasicCredentialsProvider();
            UsernamePasswordCredentials credentials
                    = new UsernamePasswordCredentials(user, password);
            provider.setCredentials(AuthScope.ANY, credentials);

            HttpClient client = HttpClientBuilder.create()
                    .setDefaultCredentialsProvider(provider)
                    .build();

            HttpResponse response = client.execute(new HttpGet(url));
            int statusCode = response.getStatusLine().getStatusCode();
            if(statusCode==HttpURLConnection.HTTP_OK)
            {
            	StartUtil.printStr("Connected to "+url);
            }
            else if(statusCode==HttpURLConnection.HTTP_UNAUTHORIZED)
            {
            	StartUtil.printStr("Authentication error. Please check the username/password ");
            }
            StartUtil.printStr("StatusCode : " + statusCode);
            StartUtil.printStr("Response : " + response.toString());
        }
        catch(Exception ex) {
        	StartUtil.printStr("Exception occured while connecting to JBoss : "+ex.getMessage()); 
        	ex.printStackTrace();
        }
}
}
