package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process monitoring (am.logRunningState in AMServer.properties): every record interval
 * (seconds) appends one line with the time, the heap in use, committed and maximum, the live
 * threads and the system load to the given file, comma separated when the format is "csv",
 * tab separated otherwise.
 */
public class RunningStateRecorder {

	private static RunningStateRecorder instance = null;

	private final File file;
	private String fileFormat = "txt"; //No I18N
	private int recordInterval = 60;
	private Timer timer = null;

	public RunningStateRecorder(File file) {
		this.file = file;
	}

	/**
	 * The recorder of the server, created for the given file on first call.
	 */
	public static synchronized RunningStateRecorder getInstance(File file) {
		// Only the first call's file is used. Later calls return the same recorder whatever file
		// they pass.
		if (instance == null) {
			instance = new RunningStateRecorder(file);
		}
		return instance;
	}

	public void setfileFormat(String format) {
		if (format != null) {
			fileFormat = format.trim();
		}
	}

	public void setRecordInterval(int seconds) {
		recordInterval = seconds;
	}

	public synchronized void start() {
		// A second start does nothing. After stop(), start() builds a new timer with the interval
		// set at that time.
		if (timer != null) {
			return;
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// A daemon timer, so it never keeps the JVM from exiting.
		timer = new Timer("RunningStateRecorder", true); //No I18N
		// Intervals below one second are raised to one, and 60 gives a period of 60000 ms. The
		// delay of 0 writes the first line at once.
		long period = Math.max(1, recordInterval) * 1000L;
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				record();
			}
		}, 0, period);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	void record() {
		// The format is read on every record, so setfileFormat takes effect on the next line.
		// "CSV" in any case gives commas.
		String sep = "csv".equalsIgnoreCase(fileFormat) ? "," : "\t"; //No I18N
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		StringBuilder line = new StringBuilder();
		line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(sep); //No I18N
		// Values are in bytes. The maximum is -1 when the heap has no defined limit.
		line.append(heap.getUsed()).append(sep).append(heap.getCommitted()).append(sep).append(heap.getMax()).append(sep);
		line.append(ManagementFactory.getThreadMXBean().getThreadCount()).append(sep);
		// Negative where the platform cannot report a load average.
		line.append(ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage());
		// The file is opened in append mode and closed for each line. A failed write is only
		// logged, and the next tick tries again.
		try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
			out.println(line);
		} catch (Exception e) {
			AMLog.debug("RunningStateRecorder : unable to write " + file + " : " + e.getMessage());
		}
	}
}
