/*
 * Uncaught-exception handler that counts OutOfMemoryErrors and restarts the server when a set
 * count is reached within a set number of minutes. The count and the first-error time are static,
 * so every thread using any instance shares them, and they are never reset.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.Constants;

/**
 * This class will do the required operation whenever a thread is encountered with OOM exception
 */
public class OOMExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static int oomErrorCount=0;
	private static long firstErrorOccuranceTime = 0;
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		e.printStackTrace();
		
		if ( (e instanceof OutOfMemoryError) ) {
			oomErrorCount++;	
			Constants.logDiagnosticInfo( "Caught OutOfMemoryError number: "+oomErrorCount +", first OOM time: " +firstErrorOccuranceTime
								         +", Max count: "+Constants.oomeCount +", Max duration: " +Constants.oomeDuration
								         +" with the following trace : "+e.getMessage());
						
			if ( firstErrorOccuranceTime == 0 ) {
				firstErrorOccuranceTime = System.currentTimeMillis(); // taking the initial start time
			}
			
			long currentTime = System.currentTimeMillis(); // current occurrence time
			// Integer division truncates, so 119 seconds counts as one minute.
			long diffInMinutes = (currentTime - firstErrorOccuranceTime)/(60*1000);
			
			// The count must equal oomeCount exactly. Example: with a count of 3 and a duration of
			// 10, a third error at minute 7 restarts. A third error at minute 12 does not, and
			// later errors never match again.
			if (diffInMinutes <= Constants.oomeDuration && oomErrorCount == Constants.oomeCount) {
				AppManagerStartUpUtil.getInstance().restartAppManagerServer();
			}
		}
	}
}
