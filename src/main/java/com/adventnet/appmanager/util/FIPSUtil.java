/*
 * Reads and caches the FIPS flags from the server properties file, and chooses the matching
 * keystore type and truststore. The three flag getters share one lazy load: whichever runs first
 * reads the file, sets both flags and derives BCFKS (enabled) or JKS (disabled). A null
 * keyStoreType marks "not yet loaded". The other helpers build derived file names and swap a
 * regenerated keystore into place while keeping one timestamped backup per keystore type.
 */
package com.adventnet.appmanager.util;

import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class FIPSUtil {
   
    /**
     * Both flags stay false until the first load, and also remain false if that load fails.
     */
    private static boolean isFIPSEnabled = false;
    private static boolean isFirstStartup = false;
    /**
     * Once set it is never cleared, so the properties file is read at most once per class load.
     */
    private static String keyStoreType; //JKS or BCFKS
    public static final String JKS_KEYSTORE_TYPE = "JKS";
    public static final String BCFKS_KEYSTORE_TYPE = "BCFKS";
    public static final String AM_FIPS_ISENABLED_KEY = "am.fips.isEnabled";
    public static final String AM_FIPS_ISFIRSTSTARTUP_KEY = "am.fips.isFirstStartup";
    /**
     * Built from user.dir when the class loads.
     */
    public static final String CACERTS_FILE_PATH = System.getProperty("user.dir", ".") + File.separator + "jre" + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";
    public static final String CACERTS_FILE_TEMP_PATH = System.getProperty("user.dir", ".") + File.separator + "jre" + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts_temp";
    public static final String CACERTS_PASSWORD = "changeit";
    public static final String APPMANAGER_KEYSTORE_PASSWORD = "appmanager";
    public static final String APPMANAGER_KEYSTORE_PATH = System.getProperty("user.dir", ".") + File.separator + "apache" + File.separator + "tomcat" + File.separator + "appmanager.keystore";
    
    /**
     * If the properties file cannot be read, the error is printed and the defaults apply: both
     * flags false, type JKS. That result is cached, so the load is not retried. Boolean.valueOf
     * accepts "true" in any letter case; any other value counts as false.
     */
    public static Boolean isFIPSEnabled() {
        if (keyStoreType == null) {
            Properties props = new Properties();
            try {
                props.load(new FileInputStream(Constants.AMSERVER_PROPS_PATH));
            } catch (Exception e) {
                e.printStackTrace();
            }
            isFIPSEnabled = Boolean.valueOf(props.getProperty(AM_FIPS_ISENABLED_KEY,"false"));
            isFirstStartup = Boolean.valueOf(props.getProperty(AM_FIPS_ISFIRSTSTARTUP_KEY, "false"));
            keyStoreType = isFIPSEnabled ? BCFKS_KEYSTORE_TYPE : JKS_KEYSTORE_TYPE;
        }
        return isFIPSEnabled;
    }
    
    /**
     * Same lazy load as isFIPSEnabled; returns BCFKS when FIPS is enabled, otherwise JKS.
     */
    public static String getKeyStoreType() {
        if (keyStoreType == null) {
            Properties props = new Properties();
            try {
                props.load(new FileInputStream(Constants.AMSERVER_PROPS_PATH));
            } catch (Exception e) {
                e.printStackTrace();
            }
            isFIPSEnabled = Boolean.valueOf(props.getProperty(AM_FIPS_ISENABLED_KEY,"false"));
            isFirstStartup = Boolean.valueOf(props.getProperty(AM_FIPS_ISFIRSTSTARTUP_KEY, "false"));
            keyStoreType = isFIPSEnabled ? BCFKS_KEYSTORE_TYPE : JKS_KEYSTORE_TYPE;
        }
        return keyStoreType;
    }
    
    /**
     * Same lazy load; the first-startup flag is only read here and never written back.
     */
    public static Boolean isFIPSFirstStartup() {
        if (keyStoreType == null) {
            Properties props = new Properties();
            try {
                props.load(new FileInputStream(Constants.AMSERVER_PROPS_PATH));
            } catch (Exception e) {
                e.printStackTrace();
            }
            isFIPSEnabled = Boolean.valueOf(props.getProperty(AM_FIPS_ISENABLED_KEY,"false"));
            isFirstStartup = Boolean.valueOf(props.getProperty(AM_FIPS_ISFIRSTSTARTUP_KEY, "false"));
            keyStoreType = isFIPSEnabled ? BCFKS_KEYSTORE_TYPE : JKS_KEYSTORE_TYPE;
        }
        return isFirstStartup;
    }
    
    /**
     * In plugin mode the plugin's truststore and the appmanager password are used; otherwise the
     * JRE cacerts and its password.
     */
    public static String getJVMsTruststorePath() {
        if (PluginUtil.isPlugin()) {
            return Constants.PLUGIN_TRUSTSTORE_PATH;
        }
        return CACERTS_FILE_PATH;
    }
    
    public static String getJVMsTruststorePassword() {
        if (PluginUtil.isPlugin()) {
            return APPMANAGER_KEYSTORE_PASSWORD;
        }
        return CACERTS_PASSWORD;
    }
    
    /**
     * Inserts the suffix before the last dot in the whole path, directories included. Example:
     * "/a/keystore.jks" with "_temp" gives "/a/keystore_temp.jks". With no dot at all, the suffix
     * is simply appended.
     */
    public static String getFilePathWithStringAppended(String filePath,String stringToAppend) {
        String tempFilePath = "";
        if (filePath.lastIndexOf(".") != -1) {
            tempFilePath = filePath.substring(0, filePath.lastIndexOf(".")) + stringToAppend + filePath.substring(filePath.lastIndexOf("."));
        } else {
            tempFilePath = filePath + stringToAppend;
        }
        return tempFilePath;
    }
    
    /**
     * Moves the existing keystore aside under a name with "_" + existingKeyStoreType +
     * "_yyyy_MM_dd_HH_mm_ss" before the extension, then renames the temp file into its place. For
     * example, appmanager.keystore with JKS becomes appmanager_JKS_<timestamp>.keystore.
     */
    public static void takeBackupAndRenameFiles(String existingFilePath,String tempFilePath,String existingKeyStoreType,String backupKeyStoreType) {
        File existingKeyStoreFile = new File(existingFilePath);
        SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss");
        String formattedDate = dateFormat.format(new Date());
        String backupFilePath = "";
        if (existingFilePath.lastIndexOf(".") != -1) {
            backupFilePath = existingFilePath.substring(0, existingFilePath.lastIndexOf(".")) + "_" +existingKeyStoreType + formattedDate + existingFilePath.substring(existingFilePath.lastIndexOf("."));
        } else {
            backupFilePath = existingFilePath + "_" +existingKeyStoreType + formattedDate;
        }
        
       

        //Delete any older timeDate stamped backups of the same keyStoreType
        try{
            // Removes earlier backups whose names start with the base name (the text before the
            // first dot) + "_" + backupKeyStoreType + "_". This runs before the swap and whether
            // or not the swap happens. A path with no parent directory throws here and is only
            // logged.
            File parentDir = new File(existingKeyStoreFile.getParent());
            File[] oldBackups = parentDir.listFiles(
                (dir,name) -> name.startsWith(existingKeyStoreFile.getName().split("\\.")[0] + "_" + backupKeyStoreType + "_")
            );

            if(oldBackups != null) {
                for(File old : oldBackups) {
                    boolean deleted = old.delete();
                    if(deleted) {
                        StartUtil.printStr("FIPSUtil :: Deleted old timestamped backup: " + old.getName());
                    }
                }
            }
        } catch(Exception e) {
            StartUtil.printStr("FIPSUtil :: Failed to clean old timestamped backups for " + existingKeyStoreFile.getName() + " : " + e.getMessage());
        }

        File backupFileWithTimeStamp = new File(backupFilePath);
        File tempKeyStoreFile = new File(tempFilePath);
        // Renames happen only when both files exist. The existing file is moved first so that its
        // name is free for the temp file; neither rename result is checked.
        if (existingKeyStoreFile.exists() && tempKeyStoreFile.exists()) {
            existingKeyStoreFile.renameTo(backupFileWithTimeStamp);
            tempKeyStoreFile.renameTo(existingKeyStoreFile);
        }
    }
}
