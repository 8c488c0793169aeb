package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.sun.management.HotSpotDiagnosticMXBean;

/**
 * Writes a heap dump of the server (when its free memory runs low) to
 * ../logs/heapdump_<time>.hprof, through the JVM's diagnostic bean.
 */
public class HeapDumper
{
	/** Dumps the heap; with live, only the objects still reachable. Returns the file. */
	public static File dumpHeap(boolean live) throws Exception
	{
		// Relative to the process's working directory, not to this class or the install folder.
		File folder = new File(".." + File.separator + "logs");
		// mkdirs also returns false when the folder already exists, so its result is not checked.
		folder.mkdirs();
		// Names differ only to the second; two dumps in one second would target the same path.
		File file = new File(folder, "heapdump_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".hprof");
		HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
		bean.dumpHeap(file.getPath(), live);
		AMLog.info("HeapDumper :: heap dumped to " + file.getAbsolutePath());
		return file;
	}
}
