package com.calvodex.apminsight.server.mo;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.dao.TransactionInfo;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.json.simple.JSONObject;

/** Creation jobs over the product's manager of APM Insight monitors (see {@link ApmInsightAgentManagerAPI}). */
public class ApmInsightMOCreater {

	/** Creates a key transaction monitor under the application for each transaction id given. */
	public static void checkAndCreateKeyTransactionMonitor(List<Object> transactionIds, Long applicationId, HashMap<String, Object> inputParams) {
		// Each id is handled on its own. A missing transaction or a failure is logged, and the
		// loop goes on to the next id.
		for (Object transactionId : transactionIds) {
			try {
				TransactionInfo txnInfo = APMInsightDBUtil.getTxnInfoById(StringUtils.getAsLong(transactionId), applicationId);
				if (txnInfo == null) {
					APMInsightLogger.getLogger().log(Level.WARNING, "[ApmInsightMOCreater] No transaction {0} in application {1}", new Object[] { transactionId, applicationId });
					continue;
				}
				// Each monitor gets its own copy of inputParams, so changes made while creating
				// one do not reach the next. The copy is shallow.
				ApmInsightAgentManagerAPI.getManager().createTransactionMonitor(applicationId, txnInfo, new HashMap<>(inputParams));
			} catch (Exception e) {
				APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmInsightMOCreater] Unable to create the key transaction monitor of transaction " + transactionId, e);
			}
		}
	}

	/** The custom instrumentation stored for the monitor (with its instrumentation type), or null if none. */
	public static JSONObject readInstrumentedPackages(long applicationId) {
		return ApmInsightAgentManagerAPI.getManager().readInstrumentedPackages(applicationId);
	}
}
