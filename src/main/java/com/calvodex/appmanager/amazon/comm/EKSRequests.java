/*
 * Converts raw EKS values into display or numeric forms: a UTC timestamp into a day-month-year
 * string, byte counts into KB, MB or GB, CPU quantities into a number and memory quantities into
 * bytes. Each static method catches its own parse errors, logs them and returns a fallback of
 * null, 0.0 or -1 instead of throwing.
 */
package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.logging.AMLog;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class EKSRequests {
	
	/**
	 * Binary multiples of 1024^3, 1024^2 and 1024 bytes, divided by in memoryConvertion and
	 * multiplied by in convertingToByte.
	 */
	private static final long TO_GB_VALUE= 1024l*1024*1024;
	private static final long TO_MB_VALUE= 1024l*1024;
	private static final long TO_KB_VALUE= 1024l;
	
	public static String dateFormat(String date) {
	    
	    try {
	        if (!StringUtils.isNotBlank(date)) {
	            return null;
	        }
	        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); 
	        // Input is read as UTC, but the output formatter keeps the JVM default zone, so the
	        // printed hour and even the day can differ from the input.
	        df.setTimeZone(TimeZone.getTimeZone("UTC"));
	        Date myDate = df.parse(date);
	        DateFormat formatter = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
	        return formatter.format(myDate);
	    }
	    catch(Exception e) {
	        AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::dateFormat()::Error formatting date. Error - " + e.getMessage());
	        e.printStackTrace();
	    }
	    return null;
	}
	
	/**
	 * type 1 gives KB, 2 gives MB and any other value GB; e.g. type 1 with size 1536 gives
	 * 1536/1024 = 1.5.
	 */
	public static double memoryConvertion(int type, long size) {
		
		// Locale.ROOT keeps '.' as the decimal separator and grouping is off, so the text rounded
		// to two decimals parses back into a double; 1000000 bytes as MB (0.9536...) becomes 0.95.
		NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
		nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        Double byteValue = 00.00;
        try {
            if (type == 1) {
                byteValue = Double.parseDouble(nf.format((double)size / TO_KB_VALUE));
            } 
            else if (type == 2) {
                byteValue = Double.parseDouble(nf.format((double)size / TO_MB_VALUE));
            } 
            else {
                byteValue = Double.parseDouble(nf.format((double)size / TO_GB_VALUE));
            }
            
        }
        catch(Exception e) {
            
            AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::memoryConvertion()::Error converting memory. Error - " + e.getMessage());
            e.printStackTrace();
        }
        
        return byteValue;
	}
	
	/**
	 * An "m" suffix yields millicores ("250m" gives 250) while plain input is parsed as it is ("2"
	 * gives 2), so the two forms differ in scale; unparsable text returns -1.
	 */
	public static long cpuProcessorDetails(String cpuProcessor) {
	    
	    long toReturn = -1;
	    String cpuProcessorValue = cpuProcessor.toLowerCase();
	    try {
	        int index = 0;
	        if (cpuProcessorValue.contains("m")) {
	            index = cpuProcessorValue.indexOf("m");
	            toReturn = Long.parseLong(cpuProcessorValue.substring(0,index));
	        }
	        else {
	            toReturn = Long.parseLong(cpuProcessor);
	        }
	    }
	    catch(Exception e) {
	        
	        AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::cpuProcessorDetails()::Error processing CPU value. Error - " + e.getMessage());
            e.printStackTrace();
	    }
	    
	    return toReturn;
	}
	
	/**
	 * Only the Ki, Mi and Gi suffixes are scaled, e.g. "512Ki" gives 512*1024 = 524288; other
	 * input must be a plain integer, else -1, and a null argument throws before the try.
	 */
	public static long convertingToByte(String memory) {
	    
	    long toReturn = -1;
	    String memoryValue = memory.toLowerCase();
	    try {
	        int index = 0;
	        if(memoryValue.contains("ki")) {
	            // The number is everything before the first 'k', so no other letter may come ahead
	            // of the suffix.
	            index = memoryValue.indexOf("k");
	            toReturn = Long.parseLong(memoryValue.substring(0, index));
	            toReturn = toReturn * TO_KB_VALUE;
	        }
	        else if(memoryValue.contains("mi")) {
	            index = memoryValue.indexOf("m");
                toReturn = Long.parseLong(memoryValue.substring(0, index));
                toReturn = toReturn * TO_MB_VALUE;
	        }
	        else if (memoryValue.contains("gi")) {
	            index = memoryValue.indexOf("g");
                toReturn = Long.parseLong(memoryValue.substring(0, index));
                toReturn = toReturn * TO_GB_VALUE;
	        }
	        else {
	            toReturn = Long.parseLong(memory);
	        }
	       
	    }
	    catch(Exception e) {
	        AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::convertingToByte()::Error converting to bytes. Error - " + e.getMessage());
            e.printStackTrace();
	    }
	    
	    return toReturn;
    }

}
