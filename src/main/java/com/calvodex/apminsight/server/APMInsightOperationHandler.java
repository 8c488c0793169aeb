package com.calvodex.apminsight.server;

import com.calvodex.apminsight.collector.operation.OperationContext;
import com.calvodex.apminsight.collector.operation.OperationHandler;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.io.File;
import java.util.logging.Level;

import org.json.simple.JSONValue;

/** Handles the operations data an agent reports to the APM Insight server in the product (profiled threads, ...). */
public class APMInsightOperationHandler implements OperationHandler {

	/**
	 * Stores the profiled thread tree an agent reported for the window of the context: the tree goes into the
	 * instance's thread profile file (threadprofile/&lt;instance&gt;/&lt;start time&gt;.json), which the thread profile
	 * row of that time then names.
	 */
	@Override
	public void handleProfilerData(Object profileData, OperationContext context, int dataIndex) {
		// Null data stores nothing and logs nothing.
		if (profileData == null) {
			return;
		}
		Long instanceId = context.getInstanceId();
		long collectionTime = context.getStartTime();
		try {
			Long applicationId = APMInsightDBUtil.getAppIdForInsId(instanceId);
			// E.g. instance 7 and start time 1000 give threadprofile/7/1000.json, so two reports
			// of an instance with the same start time share one file.
			String fileName = "threadprofile" + File.separator + instanceId + File.separator + collectionTime + ".json";
			InsightUtilApi.getInsightUtil().updateThreadProfileDetails(applicationId, instanceId, 0L, collectionTime, fileName,
					JSONValue.toJSONString(profileData), "");
		} catch (Exception e) {
			// Failures are logged, not rethrown; dataIndex only names the item in the log.
			APMInsightLogger.getLogger().log(Level.SEVERE, "[APMInsightOperationHandler] Unable to store the profiled data (item " + dataIndex
					+ ") of instance " + instanceId, e);
		}
	}
}
