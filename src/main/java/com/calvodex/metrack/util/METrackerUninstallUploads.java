/*
 * Command-line step that posts the contents of METrackUninstall.properties, plus an
 * UninstalledDate, to METrack as an APMUninstallDetails record, then deletes that file and ends
 * the JVM. main must run init before processUninstallUpload because the file paths come from the
 * static fields init sets. getProxyProps and convertToMETrackerTimestamp are also called from the
 * startup error uploader, and getProxyProps reads the confDir set here.
 */
package com.calvodex.metrack.util;

import com.adventnet.security.authorization.Coding;
import com.me.tools.zcutil.ApplicationData;
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class METrackerUninstallUploads {
    private	static String productHome	=	"";
    private	static String confDir	=	"";
    private	static String classDir	=	"";

    /**
     * Exits with status 1 when no working directory is given; arguments after the first are
     * ignored.
     */
    public static void main(String args[]) throws Exception{
        try{
            if (args.length < 1) {
                System.out.println("\n*******************************************************************************************");
                System.out.println("Minimum of One Argument as to be passed.");
                System.out.println("Usage : com.calvodex.metrack.util.METrackerUninstallUploads <APM_Working_Dir>");
                System.out.println("*******************************************************************************************");
                System.exit(1);
            } else {
                init(args[0]);
                processUninstallUpload();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private	static void init(String rootdDir) {
        productHome	= rootdDir;
        classDir = productHome + File.separator + "classes";
        confDir = productHome + File.separator + "conf";
    }

    public synchronized static void processUninstallUpload(){
        FileInputStream fs = null;
        Properties uploadProps = new Properties();
        File uninstallUploadFile = new File(confDir + File.separator + "METrackUninstall.properties");
        try{
            if(uninstallUploadFile.exists()){
                fs = new FileInputStream(uninstallUploadFile);
                uploadProps.load(fs);
                String domainName = InetAddress.getLocalHost().getCanonicalHostName();
                boolean isValidDomain= domainName!= null &&  !domainName.toLowerCase().contains("corp-internal.example");
                boolean isInternalValidation = "Yes".equalsIgnoreCase(uploadProps.getProperty("IsInternalValidation", "No"));
                boolean dataPushEnabled = "true".equalsIgnoreCase(uploadProps.getProperty("enabled", "false"));
                // Same rule as the startup uploader when the file is present: enabled must be
                // true, and either the host lacks the internal domain text or IsInternalValidation
                // is Yes.
                if((isValidDomain || isInternalValidation) && dataPushEnabled){
                    Properties	proxyProps	=	getProxyProps();
                    new METrack(confDir,productHome,null,null,classDir,false,proxyProps,null);
                    uploadProps.setProperty("UninstalledDate",
                            convertToMETrackerTimestamp(System.currentTimeMillis()));
                    ApplicationData appData = new ApplicationData();
                    appData.addRecord("APMUninstallDetails", uploadProps);
                    METrack.updateMultiFormdData(appData, getProxyProps());
                }
            }
        }
        catch(Exception ex){
            // System.exit does not return, so the finally block below never runs on this path: the
            // properties file is kept and the exit status is 1.
            System.err.println("METrack  :: processUninstallUpload() :: post during uninstall failed.");
            ex.printStackTrace();
            System.exit(1);
        }
        finally{
            try{
                if(fs != null){
                    fs.close();
                }
                // Reached when no exception was thrown, including when the file is absent or the
                // upload is not permitted; the file is deleted and the process then exits with
                // status 0.
                if(uninstallUploadFile.exists()){
                    uninstallUploadFile.delete();
                }
                System.exit(0);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when METrackProxy.properties is missing or cannot be read; otherwise the loaded
     * properties with password replaced by the Coding.convertFromBase result.
     */
    public static Properties getProxyProps()	{
        Properties proxyProp	= new Properties();
        String	metractProxyFilename	=	confDir+File.separator+"METrackProxy.properties";
        try{
            File	proxyFile	=	new	File(metractProxyFilename);
            if(!proxyFile.exists()){ return	null; }
            try (FileInputStream proxyStream = new FileInputStream(proxyFile)) {
                proxyProp.load(proxyStream);
            }
            proxyProp.setProperty("password",	Coding.convertFromBase(proxyProp.getProperty("password")));
            return proxyProp;
        }
        catch (Exception e) { e.printStackTrace();}
        return null;
    }

    /**
     * Formats milliseconds as day, English month abbreviation and year in GMT, for example 0 gives
     * 01-Jan-1970 00:00:00; if formatting throws, the millisecond count is returned as a decimal
     * string instead.
     */
    public	static String convertToMETrackerTimestamp(long	timeInMilliSec) {
        String toReturn	= String.valueOf(timeInMilliSec);
        try {
            Date date	= new Date(timeInMilliSec);
            // yyyy is the calendar year; YYYY would be the week-based year, which differs from it for
            // dates near the turn of a year.
            SimpleDateFormat TRACKER_TIME_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",Locale.ENGLISH);
            TRACKER_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            toReturn = TRACKER_TIME_FORMAT.format(date).toString();
        }
        catch	(Exception ex)	{
            ex.printStackTrace();
        }
        return toReturn;
    }
}
