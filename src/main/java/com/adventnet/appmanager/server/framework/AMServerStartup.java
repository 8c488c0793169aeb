/*
 * Runs the server's pre-launch checks and settles its license state before the rest of the server
 * starts. The main(String[], int) entry point runs these steps in a fixed order: OS and
 * file-permission probes, a display probe on non-Windows hosts, port adjustment, keystore cleanup,
 * a 32-bit heap limit, native library checks, license validation, a database-port sanity check and
 * finally directory creation. License handling in initFreeEdition can call itself again after
 * restoring backup files or applying a plugin license. Two static flags limit each of those
 * retries to once per run. Keystore cleanup reads SSL settings from the Tomcat server.xml copy
 * under conf/backup, hands the keystore to an expiry handler, and strips keyAlias values that the
 * keystore does not contain. Shared state lives in static fields, several of them public, and
 * fatal conditions end the JVM through System.exit with status 0, 1 or 51.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.server.startup.KeyStoreExpiryHandler;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;
import com.adventnet.utilities.file.FileUtils;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.tanukisoftware.wrapper.WrapperManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AMServerStartup {

    /**
     * Defaults to true and is only corrected when checkwindows runs, so code that reads it before
     * main(String[], int) sees the Windows value.
     */
    public static boolean isWindows = true;
    /**
     * Set by isService() once the am.server.service property reads "true"; it is public so other
     * startup code can read the flag.
     */
    public static boolean isService = false;
    /**
     * Decimal megabyte of 1,000,000 bytes; 200 of these give the 200,000,000-byte probe size in
     * checkspaceforwindows.
     */
    private static final long MB = 1000000;
    /**
     * Passed as is to AMAutomaticPortChanger.checkNChange during startup; it starts out null.
     */
    public static File presentlogs = null;
    /**
     * Closed in the finally block at the end of main(String[], int); a close failure there,
     * including a null writer, is ignored.
     */
    private static FileWriter logswriter = null;
    public static String ipaddress;
    /**
     * Set to true by linuxdisplaycheck when rendering the probe chart fails; startup goes on
     * regardless.
     */
    public static boolean warn_display = false;
    public static boolean warn_space = false;
    /**
     * Set to true by main when filepermissions returns false; this only records the problem and
     * does not stop startup.
     */
    public static boolean warn_file_permission = false;
    /**
     * Recorded from the type argument of main(String[], int) and read back through getStartType.
     */
    private static int startType = 0;
    /**
     * Limits replaceBackupAndReInitiate to one restore-and-revalidate cycle per run; once it is
     * true, a failed validation in initFreeEdition takes the free-license branch instead.
     */
    private static boolean backuptried = false;
    /**
     * Set on entry to retryPluginLicense, so the plugin license is tried only once even though a
     * success makes initFreeEdition call itself again.
     */
    private static boolean pluginLicenseRetried = false;

    static {
        // Runs once when the class loads, so the address is known before any startup method runs.
        // A failed lookup falls back to the loopback address, and either value is copied into
        // Constants.ipAddress.
        try {
            InetAddress ia = InetAddress.getLocalHost();
            ipaddress = ia.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
            ipaddress = "127.0.0.1";
        }
        Constants.ipAddress = ipaddress;
    }

    /**
     * Checks free space by creating test.tmp in the working directory and sizing it to 200,000,000
     * bytes. An IOException while doing so counts as too little space: it prints a warning and
     * returns false. The probe file always lands in the working directory, whatever path is
     * passed. Other exceptions fall through to return true. The finally block deletes the file in
     * every outcome, so the probe never stays behind.
     */
    public static boolean checkspaceforwindows(String path) {
        File tempfile = new File("test.tmp");
        try {
            System.out.println("checking whether the desired space is available");
            RandomAccessFile raf = new RandomAccessFile("test.tmp", "rw");
            raf.setLength(200000000);
            raf.close();
            tempfile.delete();
            return true;
        } catch (IOException ioe) {
            StartUtil.printStr("Warning: diskspace below 200 MB!");
            tempfile.delete();
            return false;
        } catch (Exception e) {
        } finally {
            if (tempfile.exists()) {
                tempfile.delete();
            }
        }
        return true;
    }

    /**
     * Renders a small 3D bar chart to ./am.jpeg only to find out whether the graphics stack works
     * on this host. Any Error or Exception along the way sets warn_display and prints a banner,
     * but never stops startup. The image is deleted afterwards in a separate try, so cleanup runs
     * whether or not rendering succeeded.
     */
    public static void linuxdisplaycheck() {
        try {

            DefaultCategoryDataset dataset = new DefaultCategoryDataset();
            dataset.addValue(new Integer(20), "dtrd", "Bar1");
            dataset.addValue(new Integer(23), "", "Bar2");
            // The copy loop shortens column keys longer than 10 characters to their first 9
            // characters plus "..". For example, "ABCDEFGHIJKL" becomes "ABCDEFGHI..". Both sample
            // keys here, "Bar1" and "Bar2", have 4 characters and are copied unchanged.
            if (dataset != null && (dataset instanceof DefaultCategoryDataset)) {
                List columnkeys = dataset.getColumnKeys();
                List rowkeys = dataset.getRowKeys();
                DefaultCategoryDataset newdataset = new DefaultCategoryDataset();
                for (int i = 0; i < columnkeys.size(); i++) {
                    String key = (String) columnkeys.get(i);
                    for (int j = 0; j < rowkeys.size(); j++) {
                        if (key.length() > 10) {
                            String rowkey = (String) rowkeys.get(j);
                            Number value = dataset.getValue(rowkey, key);
                            newdataset.addValue(value, rowkey, key.substring(0, 9) + "..");
                        } else {
                            String rowkey = (String) rowkeys.get(j);
                            Number value = dataset.getValue(rowkey, key);
                            newdataset.addValue(value, rowkey, key);
                        }
                    }
                }
                dataset = newdataset;
            }
            // Stores the chart in the static chart field. The legend flag comes from comparing the
            // legend field with "true", so it is true here. Writing the 100x100 JPEG forces the
            // imaging code to load, which is the point of the probe.
            chart = ChartFactory.createBarChart3D("xwin", "xaxis", "yaxis", dataset, PlotOrientation.VERTICAL, legend.equals("true"), false, false);
            chart.setBackgroundPaint(Color.white);
            ChartUtilities.saveChartAsJPEG(new File("./am.jpeg"), chart, 100, 100);

        } catch (Error xwinerror) {
            warn_display = true;
            System.out.println("*********************************************************************");
            System.out.println("WARNING! IT SEEMS THAT THE DISPLAY VARIABLE HAD NOT BEEN SET PROPERLY");
            System.out.println("*********************************************************************");
            System.out.println("");
        } catch (Exception ee) {
            warn_display = true;
            System.out.println("****************************************************************");
            System.out.println("WARNING! It seems that the display is not proper in your system.");
            System.out.println("****************************************************************");
            System.out.println("");
        }
        try {
            File f = new File("am.jpeg");
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
        }
    }   //end of linuxdisplaycheck()

    /**
     * Derives isWindows from the prefix of os.name, accepting "Windows" or "windows"; a name such
     * as "Linux" or "Mac OS X" gives false.
     */
    public static void checkwindows() {
        String osName = System.getProperty("os.name");
        isWindows = osName.startsWith("Windows") || osName.startsWith("windows");
    }

    /**
     * Tests whether the working directory is writable by opening adtappmanager.txt in read-write
     * mode, which creates the file, and then deleting it. A FileNotFoundException (the file cannot
     * be created, or a directory of that name exists) or any other failure to open returns false.
     * A failure during the delete still returns true, because the write itself worked.
     */
    public static boolean filepermissions() {
        try {
            RandomAccessFile permision_test = new RandomAccessFile("adtappmanager.txt", "rw");
        } catch (FileNotFoundException fileexc) {
            System.out.println("the file either couldnot be created with the desired permissions or the given" +
                    "name already exists in the form of a  directory");
            fileexc.printStackTrace();
            return false;
        } catch (Exception e) {
            return false;
        }
        try {
            File testfileperm = new File("adtappmanager.txt");
            testfileperm.delete();
            return true;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true only if dirpath is an existing directory in which temp.txt can be opened
     * read-write. The file is deleted before the handle is closed, and a failed delete is printed
     * but does not change the result. Any exception from opening or closing is logged together
     * with the path and yields false.
     */
    public static boolean isReadWritePermissible(String dirpath) {
        try {
            File file = new File(dirpath);
            if (!file.isDirectory()) {
                return false;
            }
            final RandomAccessFile raf = new RandomAccessFile(file.getAbsolutePath()+File.separator+"temp.txt", "rw");
            try {
                File testfileperm = new File(file.getAbsolutePath()+File.separator+"temp.txt");
                testfileperm.delete();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            raf.close();
            return true;
        } catch (Exception e) {
            StartUtil.printStr("AMServerStartup : isReadWritePermissible : Exception wile checking permission for "+ dirpath + " => "+e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Single-argument entry point that runs only the license check. args[0] must be present or the
     * indexing throws, and any value other than "checkLicenseStatus" does nothing.
     */
    public static void main(String args[]) {
        String arg1 = args[0];
        if (arg1 != null && arg1.equals("checkLicenseStatus")) {
            initFreeEdition();
        }
    }

    /**
     * Full startup sequence. args[0] is the base path for createDirs, args[1] the database params
     * file for sanityCheck, args[2] a "true"/"false" flag and args[3] an integer, both for the
     * port changer. Each step has its own try, so a failure in one check is printed and the next
     * step still runs. Only the explicit System.exit calls stop startup.
     */
    public static void main(String args[], int type) {
        checkwindows();
        // From here on, AWOLF_ROOTDIR points at the working directory for the rest of the run.
        System.setProperty("AWOLF_ROOTDIR", ".");

        setStartType(type);
        // A permission failure only records warn_file_permission, and startup continues.
        if (!filepermissions()) {
            System.out.println("WARNING! IT SEEMS THAT U DO NOT HAVE THE DESIRED PERMISSIONS FOR FUNCTIONING");
            warn_file_permission = true;
        }
        if (!isWindows) {
            linuxdisplaycheck();
        }
        try {
            // callfirst runs before checkNChange, and updateHostDetails runs last. A missing
            // args[2] or args[3], or a non-numeric args[3], throws inside this try and skips the
            // remaining port steps, but not the rest of startup.
            AMAutomaticPortChanger.callfirst();
            AMAutomaticPortChanger.checkNChange(args[2].equals("true"), Integer.parseInt(args[3]), presentlogs);
            AMAutomaticPortChanger.updateHostDetails();
        } catch (Exception eee) {
            eee.printStackTrace();
        }

        try {
            // Keystore cleanup runs before the license check. Anything that escapes
            // removeExpiredCertFromKeyStore is reported here and does not stop startup.
            removeExpiredCertFromKeyStore();
        }
        catch (Exception e) {
            StartUtil.printErrStr("RepairFatalErrors : problem while removing  expired certificate from appmanager.keystore .\n StackTrace : " + e.getMessage());
            e.printStackTrace();
        }

        try {
            // A JVM that does not report a 64-bit data model is treated as 32-bit. If its maximum
            // heap exceeds 1.5 * 1024^3 = 1,610,612,736 bytes, the message goes to the log, the
            // console stream, the startup action and details files and the error page, and the JVM
            // exits with status 0. For example, -Xmx2g gives about 2,147,483,648 bytes and exits,
            // while -Xmx1g passes.
            if (!isApm64bit()) {
                double max_heap = (1.5 * 1024 * 1024 * 1024); // 1.5 GB as maximum HeapSize for JVM x86.
                if (Runtime.getRuntime().maxMemory() > max_heap) {
                	String message = "Recommended maximum heap size for 32-bit installation is 1.5GB";
                    StartUtil.printStr(message);
                    StartUtil.printStr("Exiting apm due to invalid heap size");
                    System.setOut(StartUtil.CONSOLE);
                    StartUtil.printStr(message);
                    AMErrorPage.writeStartupAction(message);
                    AMErrorPage.updateAPMStartupDetailsFile(message);
                    AMErrorPage.openPage("Insufficient heap size", message, "");
                    System.exit(0);
                }
                StartUtil.printStr("Jvm architecture type check completed");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // On non-Windows hosts the lib directory under webnms.rootdir must be readable and
            // writable and must contain both native libraries. A missing library exits with status
            // 1; an unusable directory exits with status 0.
            if(!isWindows) {
                final String dirpath = System.getProperty("webnms.rootdir") + File.separator + "lib";
                if(isReadWritePermissible(dirpath)) {
                    List<String> libfiles = new ArrayList<String>();
                    libfiles.add(File.separator+"lib"+File.separator+"libDiscSpace.so");
                    libfiles.add(File.separator+"lib"+File.separator+"libws2ping.so");
                    String notfound = "";
                    File f = null;
                    for (int i = 0; i < libfiles.size(); i++) {
                        try {
                            f = new File(System.getProperty("webnms.rootdir") + libfiles.get(i));
                            if (!f.exists()) {
                                // Each missing path gets "<wbr>" after every separator so long
                                // paths can wrap on the HTML error page, and is followed by ", ".
                                notfound += (f.getCanonicalPath().replace(File.separator, File.separator+"<wbr>") + ", ");
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!notfound.isEmpty()) {
                    	// The substring drops the trailing ", ", so a single missing file "X, "
                    	// becomes "X". The same text is split on ", " back into entries for the
                    	// troubleshooting list.
                    	String consoleMessage = "AMServerStartup:: Startup Checks : " + notfound.substring(0, notfound.length() - 2) + " files are required to start Applications Manager.";
                        AMErrorPage.writeStartupAction(consoleMessage);
                        consolePrintStr(consoleMessage);
                        List<String> list= new ArrayList<String>();
                        list = Arrays.asList(notfound.split(", "));
                        AMErrorPage.openPage("The following files are missing", AMErrorPage.constructTroubleshootSection(list), "Please confirm that these files are in the correct location and try again.");
                        AMErrorPage.updateAPMStartupDetailsFile(consoleMessage.replace("AMServerStartup:: Startup Checks : ",""));
                        System.exit(1);
                    }
                }
                else {
                    final String consoleMessage = "AMServerStartup :: Startup Checks : Read/write premissions required to access "+dirpath+" directory";
                    AMErrorPage.writeStartupAction(consoleMessage);
                    consolePrintStr(consoleMessage);
                    final String message = "Read/write permissions required to access "+dirpath+" directory";
                    // The path in the page text gets the same "<wbr>" wrapping hints, while the
                    // details file receives the unwrapped message.
                    AMErrorPage.openPage("Insufficient permission for lib directory", message.replace(File.separator, File.separator+"<wbr>"), "");
                    AMErrorPage.updateAPMStartupDetailsFile(message);
                    StartUtil.printStr("Exiting due to folder permission restrictions");
                    System.exit(0);
                }
                StartUtil.printStr("Linux library files checks completed");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            System.out.println("Checking for the license");
            // License validation runs before the database-port check. An exception from either
            // step is caught here, and startup continues to directory creation.
            initFreeEdition();
            StartUtil.printStr("License check finished");
            sanityCheck(args);
            System.out.println("Sanity check gets over");
        } catch (Exception e) {
            echo("Startup : Error in writing to setEnv.sh/bat file", e);
        }

        try {
            System.out.println("About to create the directories needed");
            // The images directory is resolved relative to the parent of args[0]. For example,
            // "home/bin" gives "home/bin/../working/webclient/temp/images".
            createDirs(args[0] + "/..");
        } catch (Exception e) {
            System.out.println(" got some proble m in creating the logs...");
            echo("Error ocurred creating required directories. Please ensure you have appropriate permissions.", e);
        } finally {
            try {
                logswriter.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the JDBC URL from the given params file, takes HOST and PORT from the parsed URL
     * (defaulting to localhost and 3306) and tries a plain TCP connection. A successful connection
     * means something is already listening there, so it reports the conflict and returns 1. A
     * refused or failed connection returns 0. An unparseable URL also returns 1, and a non-numeric
     * PORT throws NumberFormatException to the caller.
     */
    public static int mysqlPortCheck(String FileName) throws Exception {
        DBParamsParser dbpp = DBParamsParser.getInstance(new File(FileName));
        String driverurl = dbpp.getURL();
        System.out.println(driverurl);
        Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
        if (prop == null) {
            echo("Unable to get database name. Please check url statement in database_params.conf " + driverurl);
            return 1;
        }
        int mysqlPort = 3306;
        String dbServerName = "localhost";
        String tempProp = prop.getProperty("PORT");
        if (tempProp != null) {
            mysqlPort = Integer.parseInt(tempProp);
        }
        tempProp = prop.getProperty("HOST");
        if (tempProp != null) {
            dbServerName = tempProp;
        }
        Socket socket = null;
        try {
            socket = new Socket(dbServerName, mysqlPort);
        } catch (Exception ex) {
        }
        // Only reachability matters, so the socket is closed at once before the conflict is
        // reported.
        if (socket != null) {
            socket.close();
            System.out.println("Port : " + mysqlPort + " is used by some other application. Please free up the port and restart Applications Manager");
            echo("Port : " + mysqlPort + " is used by some other application. Please free up the port and restart Applications Manager");
            return 1;
        }
        return 0;
    }

    /**
     * mkdirs creates every missing parent and returns false without throwing when it cannot, so a
     * failure to create the directory does not surface as an IOException here.
     */
    public static void createDirs(String home) throws IOException {
        File dirForImages = new File(home + "/working/webclient/temp/images");
        dirForImages.mkdirs();
    }   //end of createDirs(String)

    /**
     * Runs the port probe only on non-Windows hosts whose database check status is "true" in any
     * case, using args[1] as the params file; otherwise it returns 0. A result of 1 means the port
     * is taken or the URL could not be parsed.
     */
    public static int sanityCheck(String[] args) throws Exception {
        int status = 0;
        if (!isWindows) {
            if ("true".equalsIgnoreCase(AMAutomaticPortChanger.getdbcheckstatus())) {
                status = mysqlPortCheck(args[1]);
            }
        }
        return status;
    }
    
    /**
     * Sets the shared isService flag when am.server.service is exactly "true". This method never
     * clears the flag, so once it is true it stays true even if the property later changes.
     */
    private static boolean isService(){
    	String service = System.getProperty("am.server.service");
    	if("true".equals(service)){
    		isService = true;
    	}
    	return isService;
    }
    
    /**
     * Reports how close the license is to expiry, based on the Wield user type and its remaining
     * evaluation days; it only prints or logs and never changes the license. The cases are checked
     * in order. First, "R" with days <= 0 and an expiry other than "never" gets an expired
     * message. Second, "T" or "R" with 1 to 7 days left gets a warning printed at once. Third, "F"
     * with days <= 0 and an expiry other than "never" gets a trial-ended message. The isIT360 flag
     * and OEM mode choose the contact text.
     */
    private static void licenseExpiryDaysCheck(Wield wield){
    	String usertype = wield.getUserType();
    	String message = null;
    	String productName = OEMUtil.getOEMString("product.name");
    	String isIT360SysProp = System.getProperty("isIT360Script");
    	boolean isIT360 = productName.equalsIgnoreCase("IT360") || isIT360SysProp != null && isIT360SysProp.trim().equalsIgnoreCase("true");
    	DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy"); 
    	if(wield.getEvaluationDays() <= 0 && usertype != null && usertype.equals("R") && !("never".equalsIgnoreCase(wield.getEvaluationExpiryDate()))){
    		if(isIT360) {
    			message = "License period has expired. Kindly contact sales@vendor.example to renew the license.";
    		} else if(OEMUtil.isOEM()){
    			message = "License period has expired, hence automatically shifting to Free License. Kindly contact "+ OEMUtil.getOEMString("product.sales.mailid") +" for details.";
    		}else {
    			message = "License period has expired, hence automatically shifting to Free License. Kindly contact support@vendor.example for details.";
    		}
    	}else if(usertype != null && (usertype.equalsIgnoreCase("T") || usertype.equalsIgnoreCase("R")) && wield.getEvaluationDays() <= 7 && wield.getEvaluationDays() > 0) {
    		String msgTrial = "";
    		String msgProduct = "";
    		// The expiry value is split on spaces into year, month and day. Calendar months are
    		// zero-based, so the month is reduced by 1, and the day is also reduced by 1. For
    		// example, stored month 3, day 10 prints as "Mar 9". A stored day 1 becomes 0, which
    		// the lenient Calendar rolls back to the last day of the previous month. A value that
    		// is not three space-separated integers throws here.
    		String[] dateVals = wield.getEvaluationExpiryDate().split(" ");
			Calendar cal = Calendar.getInstance();
			cal.set(Integer.parseInt(dateVals[0]), Integer.parseInt(dateVals[1]) - 1, Integer.parseInt(dateVals[2]) - 1);
    		if(usertype.equalsIgnoreCase("T")) {
    			msgTrial = "Trial period is about to be expired in the next " + wield.getEvaluationDays() + " day(s) on " + dateFormat.format(cal.getTime()) + ". ";
    		} else if(usertype.equalsIgnoreCase("R")) {
    			msgTrial = "License period is about to be expired in the next " + wield.getEvaluationDays() + " day(s) on " + dateFormat.format(cal.getTime()) + ". ";
    		}
    		if(isIT360) {
    			if(usertype.equalsIgnoreCase("T")) {
        			msgProduct = "Kindly contact sales@vendor.example to extend the license period";
    			} else if(usertype.equalsIgnoreCase("R")) {
    				msgProduct = "Kindly contact sales@vendor.example to renew the license period";
    			}
    		} else if(OEMUtil.isOEM()){
    			msgProduct = "Kindly contact " + OEMUtil.getOEMString("product.sales.mailid") +" for details.";
    		} else {
    			msgProduct = "Kindly contact support@vendor.example for details.";
    		}
    		// When running as a service, the advance warning goes to the wrapper log at WARN level
    		// instead of the console.
    		if(isService()) {
              	 WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_WARN, msgTrial + msgProduct);
               } else {
            	   consolePrintStr(msgTrial + msgProduct);
               }
    	}
    	else if(!("never".equalsIgnoreCase(wield.getEvaluationExpiryDate()) ) && wield.getEvaluationDays() <= 0 && usertype != null && usertype.equalsIgnoreCase("F") ){
    		if(isIT360){
    			message =  "Trial period has expired. Kindly contact sales@vendor.example to extend the license period.";
    		}else if(message == null){
    			if(OEMUtil.isOEM()){
    				message = "The trial period has expired.This software is hence shifting to Free Edition Mode.\n To get maximum benefit of the software , buy a Registered License Now!\n Kindly contact "+OEMUtil.getOEMString("product.sales.mailid")+" for details.";
    			}else{
    				message = "The trial period has expired.This software is hence shifting to Free Edition Mode.\n To get maximum benefit of the software , buy a Registered License Now!\n Checkout our online store\n https://store.vendor.example or contact sales@vendor.example ";
    			}
    		}
    	}
      // Expiry messages go to the wrapper log at ERROR level when running as a service, and to the
      // console in every case, with newlines removed and a help line appended.
      if(message != null){
      if(isService()) {
         WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_ERROR, message);
         }
    	  consolePrintStr(message.replaceAll("\n", "")+"\nHelp link to apply purchased license : https://www.vendor.example/help/licensing.html");
      }
    }
    
 

    /**
     * Delegates with a null exception.
     */
    public static void echo(String message) {
        echo(message, null);
    }

    public static void echo(String message, Exception e) {
    }

    /**
     * Validates the installed license. When validation fails, it falls back to the free license or
     * exits with status 51. It reads language, country and server type from
     * ../conf/AMServer.properties. It then picks one of three paths by which files exist under
     * classes: StandardEvaluation.xml, Evaluation.xml together with Free.xml, or a default path.
     * On the default path, a 519 error code or any other failure can lead to retries by recursion,
     * bounded by backuptried and pluginLicenseRetried. Unless it exits or returns after a plugin
     * retry, it ends by deleting Evaluation.xml for trial users, backing up the license files and
     * calling EnterpriseUtil.
     */
    public static void initFreeEdition() {
        try {
            Wield wield = Wield.getInstance();
            // homedir is the canonical working directory and serves as the home argument for every
            // Validation call below.
            String workingdir = (new File(".")).getCanonicalPath();
            String homedir = (new File(workingdir)).getCanonicalPath();
            // Free.xml matters only together with Evaluation.xml, which selects the second path.
            boolean freexmlexists = new File("." + File.separator + "classes" + File.separator + "Free.xml").exists();
            File evaluationXmlFile = new File("." + File.separator + "classes" + File.separator + "Evaluation.xml");
            File stardardevalXmlFile = new File("." + File.separator + "classes" + File.separator + "StandardEvaluation.xml");
            File cloudEvalXmlFile = new File("." + File.separator + "classes" + File.separator + "CloudEvaluation.xml");
            File freeXmlFile = new File("." + File.separator + "classes" + File.separator + "FreeLicense.xml");
            boolean freexmlLicenseexists = freeXmlFile.exists();

            // get LocaleName. For e.g "LicenseManager_en_US"
            Properties props = new Properties();
            FileInputStream fis = null;
            // A missing AMServer.properties throws here and lands in the outer catch, which shows
            // a "License file might be missing" dialog without exiting.
            fis = new FileInputStream(new File("." + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties"));
            props.load(fis);
            String language = props.getProperty("am.server.language");
            String country = props.getProperty("am.server.country");
            String serverType = props.getProperty("am.server.type");
            // For example, language "en" and country "US" give the bundle LicenseManager_en_US and
            // the search path ./../html/en, while country "JP" gives ./../html/jp. A missing
            // country property throws NullPointerException at the equals call below.
            String licenseprop = "LicenseManager_" + language + "_" + country;
            String dirpath = country;
            if (country.equals("US")) {
                dirpath = "EN";
            }
            String licensepath = "." + File.separator + ".." + File.separator + "html" + File.separator + dirpath.toLowerCase();
            // to check whether system property is set or not
            String isIT360SysProp = System.getProperty("isIT360Script");
            boolean isIT360 = OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360") || isIT360SysProp != null && isIT360SysProp.trim().equalsIgnoreCase("true");

            boolean evaluationexists = false;
            boolean standardevalexists = false;
            if (evaluationXmlFile != null) {
                evaluationexists = evaluationXmlFile.exists();
            }
            if (stardardevalXmlFile != null) {
                standardevalexists = stardardevalXmlFile.exists();
            }
            // First path. When the server type is CLOUD in any case and CloudEvaluation.xml
            // exists, that file overwrites StandardEvaluation.xml first, so the cloud file's
            // content is what gets validated.
            if (stardardevalXmlFile.exists()) {
                if (serverType.equalsIgnoreCase("CLOUD") && cloudEvalXmlFile.exists()) {
                    FileUtils.copyFile(cloudEvalXmlFile, stardardevalXmlFile);
                }
                LUtil.setISMP(true);
                System.setProperty("IsWeb", "true");
                wield.setLocale(language, country);
                wield.setBundleName(licenseprop);
                wield.setSearchPath(licensepath);
                wield.validateInvoke("License Agreement Title", ".", false, "classes", true);
                String usertype = wield.getUserType();
                licenseExpiryDaysCheck(wield);
                // When isBare() is false after validateInvoke, StandardEvaluation.xml is validated
                // for "Evaluation User" and copied into place. For a trial user the file is then
                // deleted; standardevalexists and usertype were both captured earlier.
                if (!wield.isBare()) {
                    Validation valid = Validation.getInstance();
                    boolean success = valid.doValidation(homedir, "Evaluation User", "./classes/StandardEvaluation.xml", false, false);
                    if (success) {
                        try {
                            valid.copyLicenseFile(homedir, "./classes/StandardEvaluation.xml");
                            if (standardevalexists && usertype.equals("T")) {
                                stardardevalXmlFile.delete();
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                }
            } else if (evaluationexists && freexmlexists) {
                wield.setLocale(language, country);
                wield.setBundleName(licenseprop);
                wield.setSearchPath(licensepath);
                wield.validateInvoke("AdventNet CalvoDex Applications Manager", ".", true, "classes", false);

            } else {
                LUtil.setISMP(true);
                System.setProperty("IsWeb", "true");
                wield.setLocale(language, country);
                // The directory name comes from the country: "us" in any case maps to "en", and
                // others are lowercased, so "DE" becomes "de".
                String langtofile = country;
                if (country.equalsIgnoreCase("us")) {
                    langtofile = "en";
                } else {
                    langtofile = country.toLowerCase();
                }

                // get LocaleName.Properties path. For e.g "home/html/en/LicenseManager_en_US.properties"
                String setSearchPath = "";
                String licenseFilePath = homedir + File.separator + "html" + File.separator + langtofile + File.separator + "LicenseManager_" + language + "_" + country + ".properties";
                // If the localized properties file is absent, the bundle falls back to
                // LicenseManager_en_US under html/en. licenseFile still names the localized file,
                // so newPropsFlm stays empty below and the property lookups later return null.
                File licenseFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.HTML_DIRECTORY, licenseFilePath, true);
                if (licenseFile.exists()) {
                    setSearchPath = homedir + File.separator + "html" + File.separator + langtofile;
                } else {
                    licenseprop = "LicenseManager_en_US";
                    setSearchPath = homedir + File.separator + "html" + File.separator + "en";
                }
                wield.setBundleName(licenseprop);
                wield.setSearchPath(setSearchPath);
                wield.validateInvoke("License Agreement Title", ".", false, "classes", true);
                String usertype = wield.getUserType();
                FileInputStream flm = null;
                Properties newPropsFlm = new Properties();
                try {
                    if (licenseFile.exists()) {
                        flm = new FileInputStream(licenseFile);
                        newPropsFlm.load(flm);
                    }
                    // licenseExpiryDaysCheck runs inside this try, so an exception from it is
                    // printed and the fallback handling below still runs.
                    licenseExpiryDaysCheck(wield);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!wield.isBare()) {
                    // With isIT360 set and an error code containing "519", it logs the error codes
                    // and switches to FreeLicense.xml. A missing FreeLicense.xml, or any exception
                    // in this block, exits with status 51.
                    if (isIT360 && (LUtil.getErrorCode().indexOf("519") != -1)) { // check for trial license completed
                        try {
                            String message1 = (new StringBuffer("[LICENSE WARNING]ErrorCode:").append(LUtil.getErrorCode()).append("::Error Message:").append(LUtil.getErrorMessage()).append("Detailed Error Message:").append(LUtil.getDetailedErrorMessage())).toString();
                            String message = "[LICENSE WARNING]License expired.Hence trying to start the server with freelicense.xml";
                            if(isService()) {
                            	WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_ERROR, message1);
                            	WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_ERROR, message);
                            } else {
                               consolePrintStr(message1+"\n"+message);
                            }
                            if (freeXmlFile.exists()) {
                                Validation valid = Validation.getInstance();
                                boolean success = valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false, false);
                                if (success) {
                                    try {
                                        valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");
                                        if (evaluationexists && usertype.equals("T")) {
                                            evaluationXmlFile.delete();
                                        }
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }
                                }
                            } else {
                               if(isService()) {
                               WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_ERROR, "The FreeLicense.xml file does not exists and hence Exiting");
                                } else {
                                  consolePrintStr("The FreeLicense.xml file does not exists and hence Exiting");   
                                }
                              System.exit(51);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.exit(51);
                        }
                    } else if (LUtil.getErrorCode() != null && LUtil.getErrorCode().indexOf("519") != -1) {	// check for trial license completed
                        if (PluginUtil.isPlugin() && !pluginLicenseRetried) {
                            if (retryPluginLicense()) {
                                initFreeEdition();
                                return;
                            }
                        }
                        // OEM builds for which OEMUtil.isRemove("am.freelicense.enable") is false
                        // do not fall back. FreeLicense.xml is deleted, a shutdown message is
                        // shown (as a dialog on Windows, on the console elsewhere), and the JVM
                        // exits with status 51.
                        if (OEMUtil.isOEM() && !OEMUtil.isRemove("am.freelicense.enable")) {
                            if (freexmlLicenseexists) {
                                freeXmlFile.delete();
                            }
                            String productName = OEMUtil.getOEMString("product.name");
                            String message = null;
                            try {
                                message = newPropsFlm.getProperty("am.trialperiodexpired.shutdown.text") + productName;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (message == null) {
                                message = "Trial Period has expired.Shutting down " + productName;
                            }
                            if (isWindows) {
                                JOptionPane.showMessageDialog(null, message, "Applications Manager", JOptionPane.ERROR_MESSAGE);
                            } else {
                                System.out.println(message);
                                consolePrintStr(message);
                            }
                            AMErrorPage.writeStartupAction(message);
                            AMErrorPage.updateAPMStartupDetailsFile(message);
                            System.exit(51);
                        }

                        // The heading and message are chosen here: isIT360 gets a renewal text,
                        // and other cases get the trial-expired text from the properties file with
                        // its first sentence removed, since the heading already says it.
                        String message = null;
                        String heading = "";
                        if (isIT360) {
                            heading = "License period has expired";
                            message = "Kindly contact sales@vendor.example to renew the license period"; 
                        } else {
	                        heading = "Trial period has expired";
                            // When the property is missing, message is null and replace throws
                            // NullPointerException. The catch prints it, and the null check below
                            // then supplies the built-in text.
                            try {
                                message = newPropsFlm.getProperty("am.webclient.trialperiodexpired.text");
                                message = message.replace("The trial period has expired.", "");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (message == null) {
                                if (OEMUtil.isOEM()) {
                                    message = "This software is hence shifting to Free Edition Mode.\n To get maximum benefit of the software , buy a Registered License Now!\n For more details,Kindly contact " + OEMUtil.getOEMString("product.sales.mailid");
                                } else {
                                    message = "This software is hence shifting to Free Edition Mode.\n To get maximum benefit of the software , buy a Registered License Now!\n Checkout our online store\n https://store.vendor.example or contact sales@vendor.example ";
                                }
                            }
                        }
                        // A registered user overrides both heading and message whatever was chosen
                        // above, so "R" users always see the license-period wording.
                        if (usertype.equals("R")) {
                            heading =  "License period has expired";
                            if(isIT360) {
                                message = "Kindly contact sales@vendor.example to renew the license period";
                            }else if (OEMUtil.isOEM()) {
                                message = "Hence automatically shifting to Free License. Kindly contact " + OEMUtil.getOEMString("product.sales.mailid") + " for details.";
                            } else {
                                message = "Hence automatically shifting to Free License. Kindly contact support@vendor.example for details.";
                            }
                        }

                        // Joined as "heading. message". On Windows the output depends on the mode:
                        // a dialog for isIT360, the console for OEM, and otherwise the log plus
                        // either the wrapper log (as a service) or the HTML error page. Other
                        // systems print to the log and the console.
                        String msgWithHeading = (heading + ". " + message);
                        if (isWindows) {
                            if(isIT360) {
                                JOptionPane.showMessageDialog(null, msgWithHeading, "CalvoDex IT360", JOptionPane.ERROR_MESSAGE);
                            }
                            else{
                                if(OEMUtil.isOEM()){
                                    consolePrintStr(msgWithHeading);
                                }
                                else {
                                   StartUtil.printStr(msgWithHeading);
                                   if(isService()) {
                                      WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_ERROR, msgWithHeading);
                                   } else {
                                      AMErrorPage.openPage(heading, message, "");
                                   }
                                }
                            }
                        } else {
                        	StartUtil.printStr(msgWithHeading);
                            consolePrintStr(msgWithHeading);
                        }
                      // Without FreeLicense.xml the run cannot continue and exits with status 51.
                      // An existing file that fails validation leaves the license as it is, and
                      // startup continues.
                      if (freeXmlFile.exists()) {
                            Validation valid = Validation.getInstance();
                            boolean success = valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false, false);
                            if (success) {
                                try {
                                    valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");
                                    if (evaluationexists && usertype.equals("T")) {
                                        evaluationXmlFile.delete();
                                    }
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                            }
                        } else {
                            System.out.println("The FreeLicense.xml file does not exists and hence Exiting");
                            consolePrintStr("The FreeLicense.xml file does not exists and hence Exiting");
                            System.exit(51);
                        }
                    } else {
                        // Any other failure. The first time, the license files are restored from
                        // backup and this method runs again through replaceBackupAndReInitiate.
                        // When that call returns, this invocation continues to the trailing delete
                        // and backup steps, so those steps run a second time.
                        if (!backuptried) {
                        	
                            wrapperinfolog("Taking license from backup due to unsucessful validation");
                            StartUtil.printStr("Taking license from backup due to unsucessful validation");
                        	replaceBackupAndReInitiate();
                        }
                        else {
                            // This combined text is shown only on the isIT360 path below.
                            String message = new StringBuffer().append(LUtil.getErrorCode()).append("::").append(LUtil.getErrorMessage()).append("\n").append(LUtil.getDetailedErrorMessage()).toString();
                            consolePrintStr("AMServerStartup : Error occured while checking License. License Error Code : "+LUtil.getErrorCode()+", Error Message : "+LUtil.getErrorMessage()+" and detailed error message : "+LUtil.getDetailedErrorMessage());
                            consolePrintStr("AMServerStartup : Going to convert to Free License");
                            String errcode = "-1";
                            try {
                            	  // The numeric code is the part after " : " in the error code
                            	  // text, so "Code : 7" gives "7". Without that separator, or with
                            	  // a null code, the split throws, the catch prints it, and
                            	  // errcode stays "-1". A non-numeric part makes parseInt throw to
                            	  // the outer catch.
                            	  errcode = LUtil.getErrorCode().split(" : ")[1];
                            } catch(Exception e) {
                            	  e.printStackTrace();
                            }
                            String fixMsg=AMServerStartupFileChecks.getSolutionForLicenseCode(Integer.parseInt(errcode)); 
                            wrapperinfolog("AMServerStartup : Error occured while checking License. " + "License Error Code : " + LUtil.getErrorCode() + ", Error Message : " + LUtil.getErrorMessage());
                            if (fixMsg != null) {
                            	wrapperinfolog("Fix to try : " + fixMsg);
                            	StartUtil.printStr("Fix to try : " + fixMsg);
                            }
                            // Without isIT360, it validates FreeLicense.xml. If that fails, it
                            // copies the backup FreeLicense.xml into classes and validates once
                            // more. success stays false when the file is missing, so that case
                            // also reaches the exit below.
                            if (!isIT360) {
                            	boolean success = false;
                                if (freeXmlFile.exists()) {
                                    Validation valid = Validation.getInstance();
                                    success = valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false, false);
                                    if (success) {
                                        try {
                                            valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");
                                            if (evaluationexists && usertype.equals("T")) {
                                                evaluationXmlFile.delete();
                                            }
                                        } catch (Exception exc) {
                                            exc.printStackTrace();
                                        }
                                    } else {
      	                              // Applying backup FreeLicense.xml
      	                              String licBkpDir = System.getProperty("webnms.rootdir") + File.separator + "backup" + File.separator + "configfiles";
      	                              String licDir = System.getProperty("webnms.rootdir") + File.separator + "classes";
      	                              File bkpFreeXML = new File(licBkpDir + File.separator + "FreeLicense.xml");
      	                              // An exception from this copy propagates to the outer catch
      	                              // of initFreeEdition.
      	                              FileUtils.copyFile(bkpFreeXML , new File(licDir + File.separator + "FreeLicense.xml"));
      	                              wrapperinfolog("FreeLicence.xml taken from backup due to unsucessful validation");
      	                              StartUtil.printStr("FreeLicence.xml taken from backup due to unsucessful validation");
      	                              success = valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false, false);
      	                              if (success) {
      	                                  valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");
      	                                  if (evaluationexists && usertype.equals("T")) {
      	                                      evaluationXmlFile.delete();
      	                                  }
      	                              }
      	                              else {
      	                                 consolePrintStr("AMServerStartup : Unable to apply FreeLicense.xml");
      	                              }
                                    }
                                } else {
                                    consolePrintStr("AMServerStartup : The FreeLicense.xml file does not exists and hence Exiting");
                                }
                                
                                if (!success) {
                                	consolePrintStr("AMServerStartup : An error occured while validating the License. Please contact technical support if this condition still persists");
                                	AMErrorPage.openPage("An error occured while validating the License", "Please contact technical support if this condition still persists", "");
                                	System.exit(51);
                                }
                            } 
                            else {
                                // With isIT360, it shows the combined error (as a dialog on
                                // Windows, on the console elsewhere), opens the error page and
                                // exits with status 51.
                                if (isWindows) {
                                    JOptionPane.showMessageDialog(null, message, "CalvoDex IT360", JOptionPane.ERROR_MESSAGE);
                                } else {
                                    System.out.println(message);
                                    consolePrintStr(message);
                                }
                                AMErrorPage.openPage("Error occured while validating the License", "Please contact support@vendor.example", "");
                                System.exit(51);
                            }
                        }
                    }
                }
            }
            // Reached by every path that neither exited nor returned. The backup is taken after
            // validation, so it copies the license files as they stand at that point.
            if (evaluationexists && wield.getUserType().equals("T")) {
                evaluationXmlFile.delete();
            }
            backupLicenseFiles();
            EnterpriseUtil.performUpdateLicenseTasks();
        } catch (Exception ee) {
            System.out.println(ee);
            ee.printStackTrace();
            JOptionPane.showMessageDialog(null, "License file might be missing", "Attention", JOptionPane.ERROR_MESSAGE);
        } catch (Error err) {
            err.printStackTrace();
        }
    }   //end of initFreeEdition()

    /**
     * Copies the license XML, petinfo.dat and product.dat from backup/configfiles back into
     * classes, skipping any backup that does not exist, and then calls initFreeEdition again.
     * backuptried is set after the copy attempt, even if the copy threw, so a second validation
     * failure takes the free-license branch instead of recursing again.
     */
    private static void replaceBackupAndReInitiate() {
        try {
        	  String licBkpDir = System.getProperty("webnms.rootdir") + File.separator + "backup" + File.separator + "configfiles";
            String licDir = System.getProperty("webnms.rootdir") + File.separator + "classes";
            
            // Licence files backups
            File bkpLicenseXML = new File(licBkpDir + File.separator + "AdventNetLicense.xml");
            File bkpPetinfodat = new File(licBkpDir + File.separator + "petinfo.dat");
            File bkpProductdat = new File(licBkpDir + File.separator + "product.dat");
            
            if(bkpLicenseXML.exists()) {
            	FileUtils.copyFile(bkpLicenseXML , new File(licDir + File.separator + "AdventNetLicense.xml"));
            }
            if(bkpPetinfodat.exists()) {
            	FileUtils.copyFile(bkpPetinfodat , new File(licDir + File.separator + "petinfo.dat"));
            }
            if(bkpProductdat.exists()) {
            	FileUtils.copyFile(bkpProductdat , new File(licDir + File.separator + "product.dat"));
            }
            wrapperinfolog("Recalling initate free edition due to error while license check");
            StartUtil.printStr("Recalling initate free edition due to error while license check");
        }
        catch(Exception e) {
        	   wrapperinfolog("AMServerStartup : replaceBackupAndReInitiate() : Exception occured => " + e.getMessage());
        	   StartUtil.printStr("AMServerStartup : replaceBackupAndReInitiate() : Exception occured => " + e.getMessage());
        }
        backuptried = true;
        initFreeEdition();
	}

	/**
	 * Copies the license XML, petinfo.dat, product.dat and FreeLicense.xml from classes into
	 * backup/configfiles, in that order. All four copies share one try, so the first failed copy
	 * (for example a missing source) stops the rest and is only logged. replaceBackupAndReInitiate
	 * and the FreeLicense fallback restore from these copies.
	 */
	private static void backupLicenseFiles() {
		try {
			String licBkpDir = System.getProperty("webnms.rootdir") + File.separator + "backup" + File.separator + "configfiles";
			String licDir = System.getProperty("webnms.rootdir") + File.separator + "classes";
			
			// Licence files backups
			File bkpLicenseXML = new File(licBkpDir + File.separator + "AdventNetLicense.xml");
			File bkpPetinfodat = new File(licBkpDir + File.separator + "petinfo.dat");
			File bkpProductdat = new File(licBkpDir + File.separator + "product.dat");
			File bkpFreeXML = new File(licBkpDir + File.separator + "FreeLicense.xml");

			FileUtils.copyFile(new File(licDir + File.separator + "AdventNetLicense.xml"), bkpLicenseXML);
			FileUtils.copyFile(new File(licDir + File.separator + "petinfo.dat"), bkpPetinfodat);
			FileUtils.copyFile(new File(licDir + File.separator + "product.dat"), bkpProductdat);
			FileUtils.copyFile(new File(licDir + File.separator + "FreeLicense.xml"), bkpFreeXML);
			  wrapperinfolog("AMServerStartup : backupLicenseFiles() : backup done.");
		    StartUtil.printStr("AMServerStartup : backupLicenseFiles() : backup done.");
		}
		catch(Exception e) {
		        wrapperinfolog("AMServerStartup : backupLicenseFiles() : Exception occured => " + e.getMessage());
		        StartUtil.printStr("AMServerStartup : backupLicenseFiles() : Exception occured => " + e.getMessage());
		}
	}

	/**
	 * @return the startType
	 */
	public static int getStartType() {
		return startType;
	}

	/**
	 * @param startType the startType to set
	 */
	public static void setStartType(int startType) {
		AMServerStartup.startType = startType;
	}
	
    /**
     * Writes to the wrapper log at INFO level only when running as a service; otherwise the
     * message is dropped. Any exception from logging is swallowed. Callers pair it with
     * StartUtil.printStr for the regular log.
     */
    public static void wrapperinfolog(String msg) {
    	try {
    		if (isService()) {
                WrapperManager.log(WrapperManager.WRAPPER_LOG_LEVEL_INFO, msg);
            }
    	}
    	catch(Exception e) {
    		
    	}
    }
    /**
     * Holds the probe chart built by linuxdisplaycheck.
     */
    private static JFreeChart chart = null;
    /**
     * Compared with "true" to set the legend flag of the probe chart.
     */
    private static String legend = "true";
    protected static String msFont = "ARIAL-PLAIN-11";
    private static boolean onedimention = true;


    /**
     * True only when sun.arch.data.model is present and exactly "64". A JVM that does not set it
     * counts as 32-bit, which triggers the heap limit check in main.
     */
    public static boolean isApm64bit(){
    	return (System.getProperty("sun.arch.data.model") != null && System.getProperty("sun.arch.data.model").equals("64"));
    }
    
    /**
     * Records a shutdown reason through AMErrorPage, then asks the server shutdown API to stop. An
     * exception from either call is printed, not rethrown.
     */
    public static void shutdownApm(){
        try {
            AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through shutdownApm, possible reason could be dbauthfailure, keystore-validation.");
            ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current System.out and switches it to StartUtil.CONSOLE. The finally block
     * restores the saved stream and then passes the text, prefixed with "CONSOLE LOG : ", to
     * StartUtil.printStr.
     */
    public static void consolePrintStr(String str) {
        PrintStream pr = System.out;
        try {
            System.setOut(StartUtil.CONSOLE);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            System.setOut(pr);
            StartUtil.printStr("CONSOLE LOG : "+str);
        }
    }
    
    /**
     * Tries the plugin license file in classes under user.dir. It skips the attempt when the file
     * is missing or PluginUtil reports an edition mismatch. Otherwise it validates the license
     * with the first user listed in the file and installs it on success. It returns true only when
     * validation succeeded; a missing file, an empty user list or any exception gives false.
     */
    private static boolean retryPluginLicense() {
        pluginLicenseRetried = true;				  // so that it will not come here again
        boolean licResult = false;
        consolePrintStr("AMServerStartup.retryPluginLicense() : Going to try with ApmPlugin_AdventNetLicense.xml file once");
        try {
            String pluginLicFilePath = System.getProperty("user.dir") + File.separator + "classes" + File.separator + "ApmPlugin_AdventNetLicense.xml";
            File pluginLicFile = new File(pluginLicFilePath);
            if(pluginLicFile.exists()){
                consolePrintStr("AMServerStartup.retryPluginLicense() : Applying Plugin License..");
                if (!PluginUtil.isEditionCompatibleLicense(pluginLicFilePath)) {
                    consolePrintStr("AMServerStartup.retryPluginLicense() : " +
                            "Edition mismatch in ApmPlugin_AdventNetLicense.xml \u2014 skipping license apply. " +
                            "Please apply a license matching the current APM edition.");
                } else {
                    CMDClass cmd = new CMDClass();
                    Vector users = cmd.getUserList(pluginLicFilePath);
                    if (users != null && users.size() > 0) {
                        String user = (String) users.elementAt(0);
                        consolePrintStr("AMServerStartup.retryPluginLicense() : Registering license using user:" + user);
                        String workingdir = (new File(".")).getCanonicalPath();
                        String homedir = (new File(workingdir)).getCanonicalPath();
                        Validation valid = Validation.getInstance();
                        licResult = valid.doValidation(homedir, user , "./classes/ApmPlugin_AdventNetLicense.xml" , false, false);
                        if (licResult) {
                            valid.copyLicenseFile(homedir, "./classes/ApmPlugin_AdventNetLicense.xml");
                            consolePrintStr("AMServerStartup.retryPluginLicense() : Successfully registered License using file ApmPlugin_AdventNetLicense.xml");
                        } else {
                            consolePrintStr("AMServerStartup.retryPluginLicense() : Failed to register License using file ApmPlugin_AdventNetLicense.xml");
                        }
                    } else {
                        consolePrintStr("AMServerStartup.retryPluginLicense() : Inside else of  Users is null or Users size is 0");
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        consolePrintStr("Result of registering ApmPlugin_AdventNetLicense.xml : " + licResult);
        return licResult;
    }

    /**
     * Takes the SSL connector details from getSSLDetailsFromServerXML and returns early when no
     * keystore file is configured. For an existing keystore with root directory, password and type
     * all known, it passes the keystore and a destination file to KeyStoreExpiryHandler.
     * validateAndFixTomcatKeyAlias then loads the keystore as the handler left it.
     */
    public static void removeExpiredCertFromKeyStore() {
        final String rootDir = System.getProperty("webnms.rootdir");
        final Map<String , String> sslDetails = getSSLDetailsFromServerXML();
        final String sourceFileName = sslDetails.get("fileName");
        final String password = sslDetails.get("password");
        final String keyStoreType = sslDetails.get("type");
        if(sourceFileName == null){
            StartUtil.printStr("AMServerStartup :: removeExpiredCertFromKeyStore() : The sourceFileName is null and unable to peform the certificate expiry check in keystore.");
            return;
        }
        final File srcFile = new File(sourceFileName);
        final String keystoreFileName = srcFile.getName();
        if(srcFile.exists()){
            if(rootDir != null && password != null && keyStoreType != null){
                final int dotIndex = keystoreFileName.lastIndexOf('.');
                // The destination is the base name before the last dot plus "_expired.keystore",
                // placed in apache/tomcat under the root. For example, "server.jks" gives
                // "server_expired.keystore" and "a.b.p12" gives "a.b_expired.keystore". A name
                // without a dot uses a fixed default base.
                final String nameWithoutExtension = (dotIndex ==-1 ) ? "appmanager" : keystoreFileName.substring(0, dotIndex);
                final File destinationFile = new File(rootDir + File.separator+"apache"+File.separator+"tomcat"+File.separator+nameWithoutExtension+"_expired.keystore");
                KeyStoreExpiryHandler keyStoreExpiryHandler = new KeyStoreExpiryHandler(srcFile,destinationFile,password, keyStoreType);
                keyStoreExpiryHandler.removeExpiredCertificate();
                validateAndFixTomcatKeyAlias(srcFile,password,keyStoreType,rootDir);
            } else {
                StartUtil.printStr("AMServerStartup :: removeExpiredCertFromKeyStore() : The removal of expired certificate from the keystore is not initiated because one or more required property values are null. rootDir is null? " + "\t" +(rootDir == null ? 1 : 0) + " :: password is null?" + (password == null ? 1 : 0) );
            }
        }else {
        	StartUtil.printStr("AMServerStartup :: removeExpiredCertFromKeyStore() :  The keystore file :: " + keystoreFileName + "  is not found. Migth be fresh build or file was deleted.");
        }
    }

    /**
     * Tries AES-CBC decryption with the application key first, then the older decrypt format. If
     * both throw, it logs the failure and returns the input unchanged, or a fixed default when the
     * input is null. A value that neither format accepts is therefore used as the password as it
     * stands.
     */
    public static String decryptKeystorePass(String encrypted) {
        try {
            return AMEncryption.decrypt_AES_CBC_withKey(AMEncryption.getAMCryptKey(), encrypted);
        } catch (Exception aesEx) {
            try {
                return AMEncryption.decrypt(encrypted);
            } catch (Exception legacyEx) {
                StartUtil.printStr("[AMServerStartup][decryptKeystorePass] Failed to decrypt encryptedKeystorePass in both old and new formats. Error: " + legacyEx.getMessage());
                return encrypted == null ? "appmanager" : encrypted;
            }
        }
    }

    /**
     * Builds a map with the keys "fileName", "password" and "type" from the first Connector in
     * apache/tomcat/conf/backup/server.xml whose SSLEnabled is "true" in any case and that has a
     * keystoreFile. The map comes back empty when webnms.rootdir is unset, the file is missing, no
     * parser can be built, no connector qualifies or parsing throws. "password" is absent when the
     * connector has neither password attribute.
     */
    private static  Map<String,String> getSSLDetailsFromServerXML() {
        Map<String, String> sslDetails = new HashMap<>();
        String rootDir = System.getProperty("webnms.rootdir");
        if (rootDir == null) {
            return sslDetails;
        }
        try {
            File serverXml = AMSecurityUtil.getSecureFile(rootDir, "apache"+ File.separator +"tomcat"+ File.separator + "conf" + File.separator + "backup" + File.separator + "server.xml", false);
            if (!serverXml.exists()) {
                return sslDetails;
            }
            DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, false, true, false);
            if (builder == null) {
                StartUtil.printStr("[AMServerStartup][getSSLDetailsFromServerXML] Failed to create secure DocumentBuilder.");
                return sslDetails;
            }
            Document document = builder.parse(serverXml);
            NodeList connectors = document.getElementsByTagName("Connector");
            // Connectors without SSL or without a keystore file are skipped; the method returns at
            // the first match, so later connectors are ignored.
            sslDetails : for (int i = 0; i < connectors.getLength(); i++) {
                Element connector = (Element) connectors.item(i);
                if (!connector.hasAttribute("SSLEnabled") || !"true".equalsIgnoreCase(connector.getAttribute("SSLEnabled")) || !connector.hasAttribute("keystoreFile")) {
                    continue sslDetails;
                }
                String keystoreFileName = connector.getAttribute("keystoreFile");
                // The placeholder value is replaced with the default keystore file in
                // apache/tomcat under the root directory.
                if ("KEYSTORE_FILE".equals(keystoreFileName)) {
                    keystoreFileName = rootDir+File.separator+"apache"+File.separator+"tomcat"+File.separator+"appmanager.keystore";
                }
                AMSecurityUtil.getSecureFile(rootDir, keystoreFileName, true);
                sslDetails.put("fileName", keystoreFileName);
                if(connector.hasAttribute("keystorePass")){
                    sslDetails.put("password", connector.getAttribute("keystorePass"));
                }else if(connector.hasAttribute("encryptedKeystorePass")){
                    String encrypted = connector.getAttribute("encryptedKeystorePass");
                    sslDetails.put("password", decryptKeystorePass(encrypted));
                }
                // The keystore type defaults to FIPSUtil.getKeyStoreType(), and a keystoreType
                // attribute on the connector overrides it.
                String keyStoreType = FIPSUtil.getKeyStoreType();
                if(connector.hasAttribute("keystoreType")){
                    keyStoreType = connector.getAttribute("keystoreType");
                }
                sslDetails.put("type", keyStoreType);
                return sslDetails;
            }
        } catch (Exception e) {
            StartUtil.printStr("[AMServerStartup][getSSLDetailsFromServerXML] Exception while parsing server.xml. Error: " + e.getMessage());
            e.printStackTrace();
        }
        return sslDetails;
    }

    /**
     * Loads the keystore and collects its aliases in lower case. It then removes keyAlias from
     * every SSL-enabled Connector in the backup server.xml whose alias is not in the keystore,
     * comparing without regard to case, so "Tomcat" matches a stored "tomcat". The file is written
     * only when at least one attribute was removed. Any failure is logged, and startup keeps
     * running.
     */
    private static void validateAndFixTomcatKeyAlias(File keystoreFile, String password, String keyStoreType, String rootDir) {
        try {
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            try (FileInputStream fis = new FileInputStream(keystoreFile)) {
                // password must be non-null here; removeExpiredCertFromKeyStore calls this method
                // only after checking it.
                keyStore.load(fis, password.toCharArray());
            }
            Set<String> aliasSet = new HashSet<>();
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                aliasSet.add(aliases.nextElement().toLowerCase());
            }
            File serverXml = AMSecurityUtil.getSecureFile(rootDir, "apache" + File.separator + "tomcat" + File.separator + "conf" + File.separator + "backup" + File.separator + "server.xml", false);
            if (!serverXml.exists()) {
                StartUtil.printStr("[AMServerStartup][validateAndFixTomcatKeyAlias] server.xml not found. Skipping keyAlias validation.");
                return;
            }
            DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, false, true, false);
            if (builder == null) {
                StartUtil.printStr("[AMServerStartup][validateAndFixTomcatKeyAlias] Failed to create secure DocumentBuilder.");
                return;
            }
            Document document = builder.parse(serverXml);
            NodeList connectors = document.getElementsByTagName("Connector");
            boolean modified = false;
            loop : for (int i = 0; i < connectors.getLength(); i++) {
                Element connector = (Element) connectors.item(i);
                if (!connector.hasAttribute("SSLEnabled") || !"true".equalsIgnoreCase(connector.getAttribute("SSLEnabled")) || !connector.hasAttribute("keyAlias")) {
                    continue loop;
                }
                String configuredAlias = connector.getAttribute("keyAlias");
                if (!aliasSet.contains(configuredAlias.toLowerCase())) {
                    StartUtil.printStr("[AMServerStartup][validateAndFixTomcatKeyAlias] Removing invalid keyAlias: " + configuredAlias + " from server.xml");
                    connector.removeAttribute("keyAlias");
                    modified = true;
                }
            }
            // When no alias was removed, nothing is written and no .bak copy is made.
            if (!modified) {
                return;
            }
            File backupFile = new File(serverXml.getAbsolutePath() + ".bak");
            // The unmodified file is copied to server.xml.bak, replacing any earlier backup,
            // before anything is written.
            Files.copy(serverXml.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            StartUtil.printStr("[AMServerStartup] Backup created for server.xml at " + backupFile.getName());
            Transformer transformer = AMSecurityUtil.getSecureTransformer();
            if (transformer != null) {
                // The DOM is written to a temporary file in the same directory and then moved over
                // server.xml, so server.xml is replaced only by a complete document. A failed
                // write leaves the original in place and removes the temporary file.
                File tempXml = new File(serverXml.getParent(), "server_tmp.xml");
                try {
                    transformer.transform(new DOMSource(document), new StreamResult(tempXml));
                    try {
                        Files.move(tempXml.toPath(), serverXml.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                    } catch (AtomicMoveNotSupportedException amex) {
                        StartUtil.printStr("[AMServerStartup][validateAndFixTomcatKeyAlias] ATOMIC_MOVE not supported on this file system; falling back to non-atomic move. Error: " + amex.getMessage());
                        Files.move(tempXml.toPath(), serverXml.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    StartUtil.printStr("[AMServerStartup] server.xml updated successfully after keyAlias validation.");
                } catch (Exception ex) {
                    StartUtil.printErrStr("[AMServerStartup][validateAndFixTomcatKeyAlias] Failed to write updated server.xml. Error: " + ex.getMessage());
                    if (tempXml.exists() && !tempXml.delete()) {
                        StartUtil.printErrStr("[AMServerStartup][validateAndFixTomcatKeyAlias] Failed to delete temporary file: " + tempXml.getAbsolutePath());
                    }
                }
            } else {
                StartUtil.printStr("[AMServerStartup][validateAndFixTomcatKeyAlias] Failed to create secure Transformer. Aborting write.");
            }
        } catch (Exception e) {
            StartUtil.printErrStr("[AMServerStartup][validateAndFixTomcatKeyAlias] Exception while validating keyAlias. " + e.getMessage());
            e.printStackTrace();
        }
    }
}
