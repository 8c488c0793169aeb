package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class ExtConnectorUtil {
	private static String opmConnFilePath = System.getProperty("webnms.rootdir") +
                                                File.separator + ".." + File.separator +
                                                "conf" + File.separator + "OPMConnector.properties";
	private static String sdpConnFilePath = System.getProperty("webnms.rootdir") +
                                                File.separator + ".." + File.separator +
                                                "conf" + File.separator + "SDPConnector.properties";
	/**
	 * Both connector files load into this one instance, so a key present in both takes the value
	 * from the file loaded last.
	 */
	public static Properties connProps = new Properties();
	public static Properties faultProps = new Properties();
	public static HashMap<String, String> prodNameVsStatus = new HashMap<String, String>();
	public static String prodStatusUp = "up";
	public static String prodStatusDown = "down";
	public static boolean enableOPMSync = true;
	public static boolean isPushEnabled = false;
	public static long lastModTime = System.currentTimeMillis();

    /**
     * OPM is handled before SDP, and both feed connProps before the Fault.properties check runs.
     */
    public static void initConnectorProps () {
		// Load OPMConnector.properties and SDPConnector.properties,
		// writing the defaults if a file is not present

		Properties opmProps = new Properties();
		opmProps.setProperty("opmConnector.enable.push.integ", "false");

		Properties sdpProps = new Properties();
		sdpProps.setProperty("sdpConnector.send.bs.info", "false");

		handlePropertyFile(opmConnFilePath, opmProps, false);
		handlePropertyFile(sdpConnFilePath, sdpProps, false);
		AMLog.debug("connProps:" + connProps);

        updateOPMQueueProps();
    }

	// Load the file into connProps; write the default properties to it
	// when the file is not present or modifyProps is set
	public static void handlePropertyFile (String fileName, Properties defaultProps, boolean modifyProps) {
		// Check the connector properties content
		loadProperties(fileName, defaultProps);
		File connFile = new File(fileName);
		if (!connFile.exists() || modifyProps) {
			storeProperties(fileName, defaultProps);
		}
	}

	// Read file content into a property file
	public static void loadProperties (String fileName, Properties defaultProps) {
		FileInputStream fin = null;
        try {
            File connFile = new File(fileName);
            if (connFile.exists()) {
				fin = new FileInputStream(connFile);
                // load adds on top of the current entries. Keys absent from the file keep their
                // earlier values.
                connProps.load(fin);
            } else {
                connProps.putAll(defaultProps);
           }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			if (fin != null) {
				try {
    				fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Merge the given properties into connProps and into the properties stored in the file
	public static void storeProperties (String fileName, Properties modProps) {
		FileInputStream fin = null;
		FileOutputStream fout = null;
        try {
			File connFile = new File(fileName);

			// We are anyway going to store content from modProps
			// That has to be eventually present in the static connProps instance
			// If instance does not we will never be able to read from it
			connProps.putAll(modProps);	

			// Create file if it does not exist
			if (!connFile.exists()){
    			connFile.createNewFile();
			}

			// Read from file (if there are any properties)
			// Load them to local fileProps -- to be in sync with file
			fin = new FileInputStream(connFile);
            Properties fileProps = new Properties();
            fileProps.load(fin);

			// Add props we were intended to modify/store
			fileProps.putAll(modProps);	

			// Close input stream
			try {
				fin.close();
            } catch (IOException e) {
				e.printStackTrace();
			}

			// Write the merged property list back to the file
			fout = new FileOutputStream(connFile);
			AMLog.debug("storeProperties connProps:" + connProps);
			AMLog.debug("storeProperties fileProps:" + fileProps);
    		fileProps.store(fout,"");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
        } finally {
			if (fout != null) {
				try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
			}
		}

	}

	// Get a property from local in memory instance
	public static String getConnectorProperty (String key) {
		String prop = connProps.getProperty(key);
		if (prop != null) {
			return prop;
		} else {
			return null;
    	}
	}

	// Get a property from local in memory instance
	public static boolean getConnectorPropertyAsBoolean (String key) {
		String prop = connProps.getProperty(key);
		// Only the exact string "true" counts. "TRUE", "yes" or a missing key all give false.
		if (prop != null && prop.equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	// Set a property in file - corresponding in memory instance will be automatically updated
	public static void setConnectorProperty (String key, String value, String prodName) {
		Properties props = new Properties();
		props.setProperty(key, value);
		// A null or unrecognised product name stores nothing, and connProps is left unchanged.
		if (prodName != null && prodName.equals("OpManager")) { 
			storeProperties(opmConnFilePath, props);
		} else if (prodName != null && prodName.equals("ServiceDesk")) {
			storeProperties(sdpConnFilePath, props);
		}
	}

	// Adding Queue Size and Thread Count to OPMConnector's Fault.properties
	private static void updateOPMQueueProps() {
		// Check if these props exist
		faultProps = Constants.getFaultProperties();
		boolean queueSizePresent = faultProps.containsKey("opmconnector.event.queueSize");
		boolean threadCountPresent = faultProps.containsKey("opmconnector.event.threadCount");

		// The file is written only when at least one key is missing. Missing keys get queueSize
		// 500 and threadCount 2.
		if (queueSizePresent && threadCountPresent) {
			AMLog.debug("Both queueSize and threadCount are present -- not modifying file");
			return;
		}

		// Fill in default values for the missing properties and write them to the file
		if (!queueSizePresent) {
			faultProps.setProperty("opmconnector.event.queueSize","500");
		}
		if(!threadCountPresent) {
			faultProps.setProperty("opmconnector.event.threadCount","2");
		}
		FileOutputStream fos = null;
		String faultPropsFile = System.getProperty("webnms.rootdir") +
                                                File.separator + ".." + File.separator +
                                                "conf" + File.separator + "Fault.properties";
		try {
			// Fault.properties is rewritten entirely from faultProps, so any entry not held there
			// is dropped from the file.
			fos = new FileOutputStream(new File(faultPropsFile));
			faultProps.store(fos,"");
			AMLog.debug("faultProps:" + faultProps);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }	
}
