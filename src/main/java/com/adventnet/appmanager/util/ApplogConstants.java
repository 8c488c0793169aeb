package com.adventnet.appmanager.util;

/**
 * This class is to provide access to the constants Application logging.
 * All the accesses to this class has to be made through the function calls only.
 */
public class ApplogConstants
{
    /**
     * Buffer size at which the records are pushed to archive log file.
     */
    private static int archiveRecords = 300;

    /**
     * Maximum records after which the file is created.
     */
    private static int maximumArchiveRecords = 5000;

    /**
     * Buffer Size.
     * Default value of BUFSIZE is set to 8192 bytes (8 KB).
     */
    private static int archiveBufferSize = 8192;

    /**
     * Logging time in mills. This is used to calculate time of archiving.
     */
    private static long archiveLoggingTime = 800000L;

    /**
     * Time at which archive files are created. 
     * Time out of each of the archive files created.
     * Milli seonds. Default value is set to one day.
     */
    private static float archiveFileCreationTime = 1440 * 60 * 1000;

    /**
     * Time at which Zip files are created. 
     * Default is initialized to 1 Day. (24*60*60*1000)
     */
    private static float archiveZipCreationTime = 1440 * 60 * 1000;


    /**
     * First zip creation time in hours. Default value is 0
     */
    private static int firstArchiveZipCreationHour = 0;
    /**
     * First zip creation time in minutes. Defaults to 0.
     */
    private static int firstArchiveZipCreationMin = 0;

    /**
     * Time at which zipcreation has to be performed first time.
     */
    private static long selectedFirstZipTime = 0L;
    /**
     * Package-visible, so code in this package can change it without going through the setter.
     */
    static boolean newInitialCompressTime = false;

    /**
     * Time at which signature migration has to be performed
     */
    private static long signCryptMigTime = 0L;

    /**
     * Property which says whether archiving is to be enabled or not.
     */
    private static boolean enableArchiving = true;
    /**
     * Boolean value whether Archive files are to be encrypted or not.
     * Default is false.
     */
    private static boolean encryptionEnabled = false;
    /**
     * Time Stamping to be applied to the logs or not.
     * Default is set to false.
     */
    private static boolean timeStampingVal = false;


    public static void setNewInitialCompressTime(boolean temp){
        newInitialCompressTime = temp;
    }

    public static boolean getNewInitialCompressTime(){
        return newInitialCompressTime;
    }

    public static long getArchiveZipLong(){
        return (long)archiveZipCreationTime;
    }
    /**
     * Truncates to whole milliseconds but returns a float. For example, setting an interval of 1.5
     * hours gives 5400000.
     */
    public static float getArchiveFileLong(){
        return (long) archiveFileCreationTime;
    }
    public static long getFirstZipCreationTime(){
        return selectedFirstZipTime;
    }
    public static long getSignCryptMigTime(){
        return signCryptMigTime;
    }

    /**
     * Method to set the max number of archive records per log file.
     * @param size
     */
    public static void setMaximumArchiveRecords(int size){
        maximumArchiveRecords = size;
    }

    /**
     * Returns the max count of archive records to be written to a log file.
     */
    public static int getMaximumArchiveRecords(){
        return maximumArchiveRecords;
    }

    public static int getArchiveRecords(){
        return archiveRecords;
    }

    public static int getArchiveBufferSize(){
        return archiveBufferSize;
    }


    public static long getArchiveLoggingTime() {
        return archiveLoggingTime;
    }

    /**
     * Converts hours to milliseconds. For example, 24 hours gives 86400000 and 0.5 hours gives
     * 1800000.
     */
    public static void setArchiveFileInterval(float hours)
    {
        archiveFileCreationTime = hours * 60 * 60 * 1000;
    }

    /**
     * Sets the first zip creation time; a time already in the past is moved one day ahead.
     * @param newTime
     */
    public static void setFirstZipCreationTime(long newTime){
        selectedFirstZipTime = newTime;
        // Moves the time ahead by exactly one day only once. A time more than a day in the past is
        // still in the past afterwards.
        if((System.currentTimeMillis()) > selectedFirstZipTime){
            selectedFirstZipTime += ((24*60*60*1000));
        }	
    }

    public static void setFirstArchiveZipHour(int hour){
        firstArchiveZipCreationHour = hour;
    }

    public static void setFirstArchiveZipMin(int min){
        firstArchiveZipCreationMin = min;
    }

    public static boolean needToArchive(){
        return enableArchiving;
    }

    /**
     * Return whether archive files needs to be encrypted or not
     * @return boolean
     */
    public static boolean isEncryptionEnabled(){
        return encryptionEnabled;
    }

    /**
     * This method will be used to set whether Archive files are to be 
     * Encrypted or not.
     * @param temp true if needed to be encrypted
     */
    public static void enableEncryption(boolean temp){
        // Returns early on no change, so the config write happens only on a real toggle. The field
        // is updated after the write.
        if(encryptionEnabled == temp)return;//returns if already same.
        String configName = "archiveEncryption";
        String configValue = String.valueOf(temp);
        ApplogConstants.updateConfigValue(configName, configValue);
        encryptionEnabled = temp;
    }


    /**
     * @return boolean based on the time stamping facility chosen 
     */
    public static boolean isTimeStampingEnabled() {
        return timeStampingVal;
    }


    /**
     * Timestamping facility for production archiving data
     * Default is set to false.
     * @param temp - true if time stamping is allowed
     */
    public static void enableTimeStamping(boolean temp) {
        // Same pattern as enableEncryption: nothing is written when the value is unchanged.
        if (timeStampingVal == temp) return;//returns if already same.
        String configName = "timeStamping";
        String configValue = String.valueOf(temp);
        ApplogConstants.updateConfigValue(configName, configValue);
        timeStampingVal = temp;
    }

    // Does not persist anything.
    public static void updateConfigValue(String colName,String colValue){
    }

}
