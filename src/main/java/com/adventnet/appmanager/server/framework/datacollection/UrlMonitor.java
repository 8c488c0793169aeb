package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlData;
import com.adventnet.appmanager.server.dao.UrlDataDao;
import com.adventnet.appmanager.server.urlmonitor.UrlDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Hashtable;

/**
 * The data collection of one URL monitor (the "UrlMonitor" type): a task on the "URLMonitor"
 * scheduler that, every poll interval, checks the URL through UrlDataCollector, stores the result
 * (AM_URLData through UrlDataDao), applies the thresholds of availability, response time, content
 * length and the timing parts, and schedules itself again. UrlSequence extends it for the URLs of
 * a sequence, which it schedules itself.
 */
public class UrlMonitor extends UrlConfiguration implements Runnable
{
	/**
	 * Shared by every URL monitor; while it is null, constructors register monitors but schedule
	 * nothing, and runs do not reschedule.
	 */
	protected static Scheduler schedular = null;
	// urlid -> the monitor scheduled for it
	private static Hashtable monitors = new Hashtable();

	/** The poll interval in milliseconds. */
	protected long pollinterval;
	/** When the next collection is due. */
	protected long datacollectiontime;
	/**
	 * The single URL constructor leaves it at -1; only the sequence constructor sets it.
	 */
	protected int urlseqid = -1;
	/**
	 * Volatile because stopMonitoring sets it from another thread, while the running task reads it
	 * in its finally before scheduling again.
	 */
	private volatile boolean enabled = true;

	/**
	 * A URL of a sequence; the sequence schedules it.
	 */
	public UrlMonitor(int urlseqid, int urlid, String url, String userid, String password, String querystring, String method, String availabilitystring, int pollinterval, String customHeaders)
	{
		// Unlike the other constructor, this one neither registers the monitor in monitors nor
		// schedules it, and datacollectiontime stays 0.
		super(urlid, url, userid, password, querystring, method, availabilitystring, pollinterval, customHeaders);
		this.urlseqid = urlseqid;
		this.pollinterval = pollinterval;
	}

	/**
	 * A URL monitor, polled every pollIntervalMillis and scheduled at once: the first poll is now,
	 * or, when the monitors are started with the server (isStartup), at a random point of the
	 * first interval so that they do not all poll together. A monitor already scheduled for the
	 * URL id is stopped.
	 */
	public UrlMonitor(int urlid, String url, String userid, String password, String querystring, String method, String availabilitystring, long pollIntervalMillis, boolean isStartup)
	{
		// The configuration takes whole seconds, truncated: 90500 ms gives 90.
		super(urlid, url, userid, password, querystring, method, availabilitystring, (int) (pollIntervalMillis / 1000));
		this.pollinterval = pollIntervalMillis;
		// The startup delay is random in [0, min(interval, 5 min)): a 10 minute interval spreads
		// first polls over 5 minutes, a 2 minute interval over 2.
		long delay = isStartup ? (long) (Math.random() * Math.min(pollIntervalMillis, 5 * 60 * 1000L)) : 0L;
		datacollectiontime = System.currentTimeMillis() + delay;
		// Must come before the put, otherwise stopMonitoring would remove and disable this new
		// monitor; it keeps one chain of polls per URL id.
		stopMonitoring(urlid);
		monitors.put(String.valueOf(urlid), this);
		if (schedular != null) {
			schedular.scheduleTask(this, datacollectiontime);
		}
	}

	public static void setSchedular(Scheduler scheduler)
	{
		schedular = scheduler;
	}

	public static UrlMonitor getUrlMonitor(int urlid)
	{
		return (UrlMonitor) monitors.get(String.valueOf(urlid));
	}

	/**
	 * Stops the polls of the URL id: its pending task is removed and a running one does not
	 * schedule itself again.
	 */
	public static void stopMonitoring(int urlid)
	{
		UrlMonitor monitor = (UrlMonitor) monitors.remove(String.valueOf(urlid));
		if (monitor != null) {
			// Set before removeTask, so a run already in progress sees it in its finally and does
			// not schedule itself again.
			monitor.enabled = false;
			if (schedular != null) {
				schedular.removeTask(monitor);
			}
		}
	}

	public void run()
	{
		collectStatistics();
	}

	public void collectStatistics()
	{
		// This return is outside the try, so a disabled monitor never reaches the finally and is
		// not rescheduled.
		if (!enabled) {
			return;
		}
		int urlid = getURLID();
		long collectiontime = System.currentTimeMillis();
		try {
			// 409 is the same attribute id that applyThreshold passes to the RCA.
			if (DataCollectionControllerUtil.underMaintenance(urlid, 409, collectiontime)) {
				Constants.updateErrors(urlid, "information", "am.datacollection.maintenance", collectiontime, collectiontime + pollinterval, -1, collectiontime);
				// Returning here still runs the finally, so a monitor under maintenance or
				// unmanaged keeps polling each interval.
				return;
			}
			if (DataCollectionControllerUtil.isUnManaged(String.valueOf(urlid))) {
				Constants.updateErrors(urlid, "information", "am.datacollection.unmanaged", collectiontime, collectiontime + pollinterval, -1, collectiontime);
				return;
			}
			UrlData urldata = UrlDataCollector.getUrlData(this);
			urldata.setCOLLECTIONTIME(String.valueOf(collectiontime));
			String reason = urldata.getReason();
			// A result without a reason reports the response code, as the localized label followed
			// by " - 404".
			if (reason == null) {
				reason = FormatUtil.getString("ResponseCode") + " - " + urldata.getResponseCode();
			}
			// A negative response time leaves nothing stored or thresholded, yet the run is still
			// recorded as a success below.
			if (urldata.getRESPONSETIME() >= 0) {
				int health = applyThreshold(urlid, urldata.getAVAILABILITY(), urldata.getRESPONSETIME(), urldata.getCOLLECTIONTIME(), reason, urldata.getLength(), urldata.getChangeinlength(), urldata.getDNSTIME(), urldata.getCONNECTIONTIME(), urldata.getFIRSTBYTETIME(), urldata.getLASTBYTETIME(), urldata.getMessage());
				// -1 from the RCA leaves the health that UrlDataCollector set.
				if (health != -1) {
					urldata.setHealth(health);
				}
				// Only an available URL's row updates the latest data.
				UrlDataDao.getUrlDataDao().create(urldata, urldata.getAVAILABILITY() == 1);
			}
			long now = System.currentTimeMillis();
			AMLog.debug("URL MONITOR : DataCollection for URLID " + urlid + " took " + (now - collectiontime) + " ms"); //No I18N
			Constants.updateErrors(urlid, "information", "am.datacollection.success", collectiontime, now + pollinterval, -1, collectiontime);
		} catch (Exception e) {
			AMLog.debug("URL MONITOR : DataCollection for URLID " + urlid + " failed : " + e.getMessage()); //No I18N
			Constants.updateErrors(urlid, "error", "am.datacollection.failure", collectiontime, System.currentTimeMillis() + pollinterval, -1, collectiontime);
		} finally {
			if (enabled && schedular != null) {
				// The next poll counts from the end of this one: a 60 s interval with a 5 s check
				// puts polls 65 s apart.
				datacollectiontime = System.currentTimeMillis() + pollinterval;
				schedular.scheduleTask(this, datacollectiontime);
			}
		}
	}

	/**
	 * Applies the availability (408) threshold and, for an available URL, those of the response
	 * time (410), content change (415), content length (414) and the DNS, connection, first byte
	 * and last byte times (53001-53004); returns the health the RCA gives (409).
	 */
	public int applyThreshold(int urlid, int availability, long responsetime, String collectiontime, String reason, long length, long changeinlength, long dnstime, long connectiontime, long firstbytetime, long lastbytetime, String message)
	{
		AMThresholdApplier threshold = new AMThresholdApplier();
		// Needs a decimal millisecond string; collectStatistics passes the value it set from
		// currentTimeMillis.
		long time = Long.parseLong(collectiontime);
		threshold.applyThreshold(urlid, 408, availability, time, reason);
		// An unavailable URL gets only the availability threshold; its timings and length are not
		// checked.
		if (availability == 1) {
			threshold.applyThreshold(urlid, 410, responsetime, time);
			threshold.applyThreshold(urlid, 415, changeinlength, time, message);
			threshold.applyThreshold(urlid, 414, length, time);
			threshold.applyThreshold(urlid, 53001, dnstime, time);
			threshold.applyThreshold(urlid, 53002, connectiontime, time);
			threshold.applyThreshold(urlid, 53003, firstbytetime, time);
			threshold.applyThreshold(urlid, 53004, lastbytetime, time);
		}
		// The RCA runs on every call, whether the URL is available or not.
		return new AMRCAnalyser().applyRCA(urlid, 409, time);
	}
}
