package com.calvodex.apm.anomaly;

import com.zlabs.ml.wrapper.api.Storage;

import java.io.File;

/**
 * <code>ZLabsAnomalyConstants</code> class contains the zlabs integration related properties as constants
 */
public class ZLabsAnomalyConstants {

	public static final boolean DEEP_EXPLAIN = true;
	/**
	 * Storage mode passed to every train and query call in ZLabsAnomalyHandler.
	 */
	public static final Storage TRAINING_MODE = Storage.STRATUS;

	//ML_PATH
	public static final String ML_PATH = System.getProperty("webnms.rootdir");
	/**
	 * Sits beside the webnms.rootdir folder, in ../conf; if that property is missing at class load
	 * the path starts with "null".
	 */
	public static final String ML_CONFIGURATION_PATH = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "configuration.properties";

	// ML DATA STORage FOLDER
	public static final String ML_DATA_FOLDER = System.getProperty("webnms.rootdir") + File.separator + "mldata" + File.separator + "models";

}
