package com.calvodex.apminsight.server.dataprocessor;

import com.calvodex.apminsight.common.logging.APMInsightLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.json.simple.JSONObject;

/**
 * Reads a thread dump file an agent uploaded and sums it up (threads in all and per state) into the meta
 * parameters of its trace row.
 */
public class ThreadDumpFileProcessor implements Runnable {

	private static final String STATE_PREFIX = "java.lang.Thread.State:";

	private final Long applicationId;
	private final Long instanceId;
	private final File threadDumpFile;
	private final String actionId;
	private final Long collectionTime;
	private final String reason;
	private int threadCount;
	private final Map<String, Integer> threadStates = new TreeMap<>();

	public ThreadDumpFileProcessor(Long applicationId, Long instanceId, File threadDumpFile, String actionId, Long collectionTime, String reason) {
		this.applicationId = applicationId;
		this.instanceId = instanceId;
		this.threadDumpFile = threadDumpFile;
		this.actionId = actionId;
		this.collectionTime = collectionTime;
		this.reason = reason;
	}

	@Override
	public void run() {
		// Counts are reset first, so running the same task again does not add to the previous
		// totals.
		threadCount = 0;
		threadStates.clear();
		try (BufferedReader reader = new BufferedReader(new FileReader(threadDumpFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// The name test uses the untrimmed line, so only a quote in the first column
				// starts a thread. The state test uses the trimmed line, so indented state lines
				// count.
				String trimmed = line.trim();
				// Each thread of a dump starts with its quoted name; its state follows on a later line.
				if (line.startsWith("\"")) {
					threadCount++;
				} else if (trimmed.startsWith(STATE_PREFIX)) {
					String state = trimmed.substring(STATE_PREFIX.length()).trim();
					int space = state.indexOf(' ');
					// Only the first word is kept, so "WAITING (on object monitor)" and "WAITING
					// (parking)" both count as WAITING.
					state = space > 0 ? state.substring(0, space) : state;
					threadStates.merge(state, 1, Integer::sum);
				}
			}
		} catch (Exception e) {
			// A read failure keeps whatever was counted before it, and getMetaParameters still
			// reports that partial summary.
			APMInsightLogger.getLogger().log(Level.WARNING, "[ThreadDumpFileProcessor] Unable to read the thread dump " + threadDumpFile + " of instance " + instanceId, e);
		}
	}

	/** The summary of the dump as the JSON text stored with its trace row. */
	@SuppressWarnings("unchecked")
	public String getMetaParameters() {
		// Reflects the last run; before any run thread_count is 0 and thread_states is empty.
		// States come out in name order because threadStates is a TreeMap.
		JSONObject meta = new JSONObject();
		meta.put("application_id", applicationId);
		meta.put("instance_id", instanceId);
		meta.put("action_id", actionId);
		meta.put("collection_time", collectionTime);
		meta.put("reason", reason == null ? "" : reason);
		meta.put("file_name", threadDumpFile == null ? "" : threadDumpFile.getName());
		meta.put("thread_count", threadCount);
		JSONObject states = new JSONObject();
		states.putAll(threadStates);
		meta.put("thread_states", states);
		return meta.toJSONString();
	}
}
