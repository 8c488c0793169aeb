/*
 * Uploads the tail of a startup error log to METrack as an inputStandaloneErrorDetails record with
 * the current GMT time and the build number. The static block fixes the server type once per class
 * load; the constructor sets the shared static conf and classes paths, which the upload and
 * isUpload then read. uploadsToMetracker checks the server type, the file, the message text and
 * isUpload in that order, and isUpload also sets isInternalValidation, which then decides whether
 * the response is printed. All failures are printed and swallowed.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.tools.zcutil.ApplicationData;
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

public class METrackerStartupErrorUploads {


    /**
     * Static, so shared by all instances; each constructor call sets it to the same value derived
     * from PRODUCT_HOME.
     */
    private static String confDir = "";
    private static String classDir = "";
    /**
     * Largest number of trailing log lines sent.
     */
    private static int data_push_max_lines = 10;
    private boolean isInternalValidation = false;
    private static final String PRODUCT_HOME = System.getProperty("webnms.rootdir", ".");
    private static String serverType= "";

    static {
        try {
            Properties serverProps = new Properties();
            File serverPropertiesFile = new File(PRODUCT_HOME + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties");
            if (serverPropertiesFile.exists()) {
                serverProps.load(new FileInputStream(serverPropertiesFile));
            }
            // serverType keeps its initial empty value when the file is missing or has no entries;
            // it falls back to NORM only when the file has entries but no am.server.type key.
            if (serverProps != null && !serverProps.isEmpty()) {
                serverType = serverProps.getProperty("am.server.type", "NORM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public METrackerStartupErrorUploads() {
        classDir = PRODUCT_HOME + File.separator + "classes";
        confDir = PRODUCT_HOME + File.separator + "conf";
    }

    public synchronized void uploadsToMetracker(String fileName)  {
        FileInputStream fs = null;
        File errorsLogFile = new File(fileName);
        try {
            // A MAS server type never uploads.
            Boolean isValidBuildType = SecurityUtil.isValid(serverType) && !serverType.equals("MAS");
            if (isValidBuildType && errorsLogFile.exists()) {
                String errorMessage = getErrorMessageFromStartupFile(errorsLogFile);
                if (errorMessage != null && !errorMessage.isEmpty() && SecurityUtil.isValid(errorMessage)) {
                    if (isUpload()) {
                        Properties uploadProps = new Properties();
                        Properties proxyProp = METrackerUninstallUploads.getProxyProps();
                        // 3 when isPgsql is true, 2 when isMssql is true, otherwise 1; the value
                        // is passed straight to the METrack constructor.
                        int databaseType = DBQueryUtil.isPgsql() ? 3 : DBQueryUtil.isMssql() ? 2 : 1;
                        METrack	tracker	=	new	METrack(confDir, PRODUCT_HOME, null, null,classDir,false,proxyProp,null,databaseType);
                        tracker.appStart();
                        METrack.updateUserDetails(proxyProp);
                        uploadProps.setProperty("StartupDBErrorOccurredTime",
                                METrackerUninstallUploads.convertToMETrackerTimestamp(System.currentTimeMillis()));
                        uploadProps.setProperty("StartupDBErrorMessage", errorMessage);
                        uploadProps.setProperty("BuildNumber", AppManagerUtil.getAPMBuildNumber());
                        ApplicationData appData = new ApplicationData();
                        appData.addRecord("inputStandaloneErrorDetails", uploadProps);
                        String response = METrack.updateMultiFormdData(appData, proxyProp);
                        // Set by the isUpload call above, so it reflects the uninstall properties
                        // read during this upload.
                        if (isInternalValidation) {
                            StartUtil.printStr("MetrackerUploadsForStartup :: uploadsToMetracker response "+ response);
                        }
                    }
                } else {
                    StartUtil.printStr("return invalid errorMessage "+ errorMessage );
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no uninstall properties file it allows uploads only when the host name lacks the
     * internal domain text; with the file it needs enabled=true and either that host condition or
     * IsInternalValidation=Yes, both compared case-insensitively. Example: an internal host with
     * the file, enabled=true and IsInternalValidation=no is refused.
     */
    private boolean isUpload() {
        try {
            Properties uninstallProps = getPropsFromUninstallProperties();
            String domainName = InetAddress.getLocalHost().getCanonicalHostName();
            boolean isValidDomain = domainName!= null && !domainName.toLowerCase().contains("corp-internal.example");
            if (isValidDomain && uninstallProps == null) {
                return true;
            }
            if (uninstallProps == null) {
                return false;
            }
            // Updates the instance field read later by uploadsToMetracker; when the file is absent
            // the method returns first and the field keeps its previous value.
            isInternalValidation = "Yes".equalsIgnoreCase(uninstallProps.getProperty("IsInternalValidation", "No"));
            boolean dataPushEnabled = "true".equalsIgnoreCase(uninstallProps.getProperty("enabled", "false"));
            if ((isValidDomain || isInternalValidation) && dataPushEnabled) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the file does not exist; if loading fails part-way it returns the
     * Properties object created before the load, which may hold some or no entries.
     */
    private Properties getPropsFromUninstallProperties() {
        Properties uninstallProps = null;
        FileInputStream fs = null;
        try {
            File uninstallUploadFile = new File(confDir + File.separator + "METrackUninstall.properties");
            if (uninstallUploadFile.exists()) {
                uninstallProps = new Properties();
                fs = new FileInputStream(uninstallUploadFile);
                uninstallProps.load(fs);
            }
            return uninstallProps;
        } catch (Exception e) {
            e.printStackTrace();
            return uninstallProps;
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String getErrorMessageFromStartupFile(File errorLogs){
        String errorMessage = null;
        StringBuffer stringBuffer = new StringBuffer();
        Stream<String> lines = null;
        try{
            long totalLines;
            try (Stream<String> countLines = Files.lines(Paths.get(errorLogs.getPath()))) {
                totalLines = countLines.count();
            }
            lines = Files.lines(Paths.get(errorLogs.getPath()));
            if(totalLines < data_push_max_lines){
                lines.forEach(line -> stringBuffer.append(line).append("\n"));
            }
            else{
                lines.skip(totalLines - data_push_max_lines).forEach(line -> stringBuffer.append(line).append("\n"));
            }
            errorMessage = stringBuffer.toString();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            if(lines!=null) lines.close();
        }
        return errorMessage;

    }
}
