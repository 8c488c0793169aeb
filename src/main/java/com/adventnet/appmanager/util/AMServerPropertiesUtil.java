package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * AMServerPropertiesUtil
 * This class utility for getting am server properties (server.properties file).
 */
public class AMServerPropertiesUtil {

    private static Properties amServerProps = null;

    private static long lastModifiedTime = -1;
    
    static {
        try{
            lastModifiedTime = new File(Constants.AMSERVER_PROPS_PATH).lastModified();
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }
    /**
     * get AM server props
     * Once read the file, that content is cached and used.
     * But if the file is changed (changed time is differed), that changes is updated.
     */
    public static Properties getAMServerProps() {
        // Reloads when the file time changes; a missing file gives 0, which still differs from an
        // earlier real time, and then the load returns empty properties.
        try{
            long modifiedTime = new File(Constants.AMSERVER_PROPS_PATH).lastModified();
            if(lastModifiedTime != modifiedTime || amServerProps==null){
                amServerProps = loadProperties();
                lastModifiedTime = modifiedTime;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return amServerProps;
    }

    /**
     * initiate properties from AM server.properties file
     */
    private static Properties loadProperties() {
        // Properties that failed to load part way are still returned and cached until the file
        // time changes.
        Properties props = null;
        try {
            props = new Properties();
            try (FileInputStream in = new FileInputStream(new File(Constants.AMSERVER_PROPS_PATH).getCanonicalPath())) {
                props.load(in);
            }
        } catch (Exception ex) {
            AMLog.debug("Unable to load properties file... " + Constants.AMSERVER_PROPS_PATH + ". File may be missing or corrupted");
            ex.printStackTrace();
        }
        return props;
    }
}
