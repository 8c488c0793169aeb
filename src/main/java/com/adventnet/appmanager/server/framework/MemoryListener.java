package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.ThreadDumpBean;

class MemoryListener implements MemListener {
	
	/**
	 * Static, so the limit of ten thread dumps is shared by every instance for the life of the
	 * JVM.
	 */
	private static int count = 0;

	public MemoryListener()
	{
		super();
	}
        
    /**
     *
     * This method is called when the memory usage reaches certain threshold
     * @param usedMemory Memory used by the application
     * @param maxMemory  Total Heap Memory available to the application
     */
        public void memoryUsageLow(long usedMemory, long maxMemory) {
        try{
	        Constants.logDiagnosticInfo("Memory usage low!!!");
	        
	        // Divides in double, so the value is a fraction such as 0.8 rather than a percentage.
	        double percentageUsed = ((double) usedMemory) / maxMemory;
	        Constants.logDiagnosticInfo("usedMemory = "+usedMemory+"maxMemory "+maxMemory+" percentageUsed = "+percentageUsed);
	
                // Post-increment: dumps are printed on the first ten calls only, then only
                // System.gc() runs.
                if(count++ < 10) {
		  ThreadDumpBean tdb = new ThreadDumpBean();
		  tdb.printStackTrace();
                }

                System.gc();
        }
        catch(Exception exc){
           exc.printStackTrace();
        }
	}

}
