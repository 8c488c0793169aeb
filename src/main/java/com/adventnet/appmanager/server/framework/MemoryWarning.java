/*
 * Watches heap usage through JMX. The constructor picks the first heap memory pool that supports
 * usage thresholds, sets its threshold to 75% of that pool's maximum, and registers a listener on
 * the platform memory MXBean. When a threshold-exceeded notification arrives, the handler raises
 * the percentage by 0.05 and hands the pool's current used and max bytes to every registered
 * MemListener. Callers get the single instance through getMemoryWarning and register listeners
 * with addListener.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.Constants;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.ArrayList;
import java.util.Collection;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

public class MemoryWarning {

	private final Collection<MemListener> listeners;
	private static MemoryWarning memWarning  = null;
        double thresholdmemory = 0.75;
        /** getMemoryWarning
         * Returns the object of this class, which is a singleton.
         */
	public static MemoryWarning getMemoryWarning(){
		if (memWarning == null) {
			memWarning = new MemoryWarning();
		}
		return memWarning;
	}

	private MemoryWarning()
	{
            super();
            listeners = new ArrayList<MemListener>();
            // This must run before setPercentageUsageThreshold below, which reads the static
            // tenuredGenPool and would throw NullPointerException while it is still null.
            tenuredGenPool = findTenuredGenPool();
            MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();

            setPercentageUsageThreshold(thresholdmemory);
            
            NotificationEmitter emitter = (NotificationEmitter) mbean;

            // With a null filter and handback, every notification from the MXBean reaches the
            // handler, which ignores any type other than MEMORY_THRESHOLD_EXCEEDED.
            emitter.addNotificationListener(
                        new NotificationListener() {
                                public void handleNotification(Notification n, Object hb) {
                                    if (n.getType().equals(MemoryNotificationInfo.
                                            MEMORY_THRESHOLD_EXCEEDED)) {
                                         
                                            long maxMemory = tenuredGenPool.getUsage().getMax();
		                            long usedMemory = tenuredGenPool.getUsage().getUsed();
		                            // The step applies only while the value is below 0.95 at the
		                            // check: 0.75 becomes 0.80, then 0.85 and so on, so each
		                            // crossing moves the next warning higher.
		                            if(thresholdmemory < 0.95 )
		                            setPercentageUsageThreshold(thresholdmemory += 0.05);
                                            
		                            for (MemListener listener : listeners) {
		                                    listener.memoryUsageLow(usedMemory, maxMemory);
		                            }
                                        
                                    }
			}
	        }, null, null);
		
	}


	public boolean addListener(MemListener listener) {
		return listeners.add(listener);
	}

	public boolean removeListener(MemListener listener) {
		return listeners.remove(listener);
	}

	private static MemoryPoolMXBean tenuredGenPool = null;

	/** setPercentageUsageThreshold
         *
         * Tuning Constant for Tenured Generation Memory Pool
         */
	public static void setPercentageUsageThreshold(double percentage) {
		if (percentage <= 0.0 || percentage > 1.0) { 
			throw new IllegalArgumentException("Percentage not in range"); 
		} 
		long maxMemory = tenuredGenPool.getUsage().getMax(); 
                Constants.logDiagnosticInfo("Maximum memory "+ maxMemory+" ThresholdPercentage "+ percentage);
		// For example, a pool max of 1,000,000,000 bytes at 0.75 gives a threshold of 750,000,000
		// bytes.
		long warningThreshold = (long) (maxMemory * percentage); 
		tenuredGenPool.setUsageThreshold(warningThreshold); 
	}

    /** findTenuredGenPool
     * Returns the memory pool mbean instance.
     */
    private static MemoryPoolMXBean findTenuredGenPool() {
		// Returns the first matching pool in the order the platform lists them; if there is none,
		// construction fails with AssertionError.
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
			if (pool.getType() == MemoryType.HEAP && pool.isUsageThresholdSupported()) {
				return pool; 
			}
		}
		throw new AssertionError("Could not find tenured space"); 
	}

}
