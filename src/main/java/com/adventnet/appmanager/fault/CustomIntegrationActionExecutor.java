/*
 * Runs custom helpdesk integration actions in two forms: a test run of a template's create webhook
 * for an action ID, and a live trigger of a notification profile for an alert. Both fill the
 * caller's result Hashtable with status and message keys and then write one audit row. The audit
 * row's destination details come from the webhook response map, or from a TPIException's audit
 * context when the trigger throws. Audit writes go through one shared bounded daemon pool, which a
 * JVM shutdown hook drains. Proxy settings are read again on every call.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.WebhookConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.WebhookService;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.apm.tpiservice.CustomIntegrationWebhookServiceHandler;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomIntegrationActionExecutor {

	/*
	 * Audit operations are performed on a dedicated daemon pool.
	 * Bounded queue + CallerRunsPolicy provides back-pressure without
	 * rejecting events.
	 */
	private static final ThreadFactory AUDIT_THREAD_FACTORY = new ThreadFactory() {
		// Starts at 1, so pool threads are named apm-cit-audit-1, apm-cit-audit-2 and so on.
		private final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "apm-cit-audit-" + counter.getAndIncrement());
			// Daemon threads do not keep the JVM alive at exit; the shutdown hook below is what
			// gives queued audits time to finish.
			t.setDaemon(true);
			return t;
		}
	};

	/**
	 * Two core threads serve tasks while the 500-slot queue absorbs bursts. Threads three to five
	 * start only once the queue is full, and idle extra threads are reclaimed after 60 seconds.
	 * With 5 busy threads and 500 queued tasks, the next audit runs on the submitting thread.
	 */
	private static final ExecutorService AUDIT_EXECUTOR = new ThreadPoolExecutor(
			2,
			5,
			60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(500),
			AUDIT_THREAD_FACTORY,
			new ThreadPoolExecutor.CallerRunsPolicy()
	);

	static {
		// At JVM exit the pool stops taking work, waits up to 10 seconds for queued audits, then
		// interrupts whatever is still running.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			AUDIT_EXECUTOR.shutdown();
			try {
				if (!AUDIT_EXECUTOR.awaitTermination(10, TimeUnit.SECONDS)) {
					AUDIT_EXECUTOR.shutdownNow();
				}
			} catch (InterruptedException ie) {
				AUDIT_EXECUTOR.shutdownNow();
				// Restores the interrupt flag that awaitTermination cleared, so the hook thread
				// still reports the interrupt.
				Thread.currentThread().interrupt();
			}
		}));
	}

	/**
	 * Proxy use counts as on whenever TPIService turns the product proxy properties into a
	 * non-null ProxyProps.
	 */
	private static boolean resolveProxyEnabled() {
		Properties apmProxyProps = ProxyUtil.getProxyProps(true);
		ProxyProps proxyProps = TPIService.propsToProxyprops(apmProxyProps);
		boolean isProxyEnabled = false;
		if(proxyProps != null) {
			isProxyEnabled = true;
			// Writes a shared static that later webhook calls read; when no proxy is configured,
			// the previous excluded-hosts value is left untouched.
			TPIConstants.proxyExcludedHosts = proxyProps.getExcludedHosts();	
		}
		return isProxyEnabled;
	}


	/*
	 * Runs the template's "create" webhook as a test action via
	 * CustomIntegrationWebhookServiceHandler. Always records an audit row via
	 * auditTestAction, including on validation and exception paths.
	 */
	public static Hashtable executeCustomIntegrationTestAction(int actionID, Hashtable result) {
		// Stays -1 until a template is found, so audits from the early failure paths carry no
		// template.
		long templateId = -1;
		// Audit context for runs that never reach the webhook; populateDestinationAuditProps reads
		// operationType and, once set, templateId from it.
		Map<String, Object> auditSeed = new HashMap<>();
		auditSeed.put("operationType", "CREATE");

		try {
			Map<String, Object> template = ActionsUtil.getCITHelpDeskTemplateForProfile(actionID);

			if (template == null) {
				result.put("success", "false");
				result.put("status", "failure");
				result.put("message", "This action is not mapped to a configured helpdesk integration.");
				auditTestAction(actionID, templateId, false, (String) result.get("message"), result, auditSeed);
				return result;
			}

			// Unboxing a missing or non-Long templateId throws, and the catch block below then
			// reports and audits the failure.
			templateId = (Long) template.get("templateId");
			String templateName = (String) template.get("templateName");
			String templateType = (String) template.get("templateType");
			auditSeed.put("templateId", templateId);
			auditSeed.put("integrationName", templateName);
			auditSeed.put("templateType", templateType);

			Object addWebhookIdObj = template.get("addWebhookId");
			if (addWebhookIdObj == null) {
				result.put("success", "false");
				result.put("status", "failure");
				result.put("message", "The integration is not fully configured - no create webhook is defined for this template.");
				auditTestAction(actionID, templateId, false, (String) result.get("message"), result, auditSeed);
				return result;
			}

			long addWebhookId = (Long) addWebhookIdObj;
			boolean isProxyEnabled = resolveProxyEnabled();

			Map<String, Object> response = CustomIntegrationWebhookServiceHandler.getInstance()
					.triggerCITInternalTestAction(templateId, templateName, templateType, addWebhookId, actionID, isProxyEnabled);

			// A missing triggerSuccess key counts as failure, the same as an explicit false.
			boolean success = response.get("triggerSuccess") != null && (Boolean) response.get("triggerSuccess");
			result.put("success", success ? "true" : "false");
			result.put("status", success ? "success" : "failure");
			if (success) {
				result.put("message", "Test action executed successfully. actionID: " + actionID);
			} else {
				String errorMessage = response.get("errorMessage") != null ? String.valueOf(response.get("errorMessage")) : "";
				// The trim drops the trailing space when there is no error text. For example,
				// actionID 7 with an empty error gives "Test action execution failed. actionID:
				// 7".
				result.put("message", ("Test action execution failed. actionID: " + actionID + " " + errorMessage).trim());
			}

			AMLog.logAddOnIntegration("CustomIntegrationAction :: executeCustomIntegrationTestAction | Response: " + response + " | result: " + result);
			// The handler's response map is audited here instead of auditSeed, so webhook request
			// and response details reach the audit row.
			auditTestAction(actionID, templateId, success, (String) result.get("message"), result, response);

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logAddOnIntegration("CustomIntegrationAction :: executeCustomIntegrationTestAction | Exception: " + e.getMessage());
			result.put("success", "false");
			result.put("status", "failure");
			result.put("message", "Test action execution failed. actionID: " + actionID);
			// auditSeed may already hold the template fields if the exception came after they were
			// set at the top of the try.
			auditTestAction(actionID, templateId, false, (String) result.get("message"), result, auditSeed);
		}
		return result;
	}

	/*
	 * Records an audit row for a Test Action run.
	 *
	 * Always called from both success and failure paths of executeCustomIntegrationTestAction.
	 */
	private static void auditTestAction(int actionID, long templateId, boolean success, String message,
			Hashtable result, Map<String, Object> response) {
		Properties auditProps = new Properties();
		// Only name and actiontype are copied, and only when the caller put them into result.
		if (result.get("name") != null) auditProps.setProperty("name", String.valueOf(result.get("name")));
		if (result.get("actiontype") != null) auditProps.setProperty("actiontype", String.valueOf(result.get("actiontype")));
		long resolvedTemplateId = populateDestinationAuditProps(auditProps, response);
		// A test run is tied to no alert, so resource, attribute and severity are -1. The
		// templateId found in the response or seed wins over the parameter; the parameter is used
		// when that lookup yields -1.
		runAsyncAudit(-1, -1, actionID, -1, (resolvedTemplateId >= 0 ? resolvedTemplateId : templateId), success, message, auditProps);
	}

	/**
	 * Triggers the notification-profile webhook for a real alert and writes the outcome into
	 * result. The audit row is written on both success and failure, but not on the Free Edition
	 * early return.
	 */
	public static Hashtable executeCustomIntegrationAction(int actionID, String severity, String entity, Hashtable result, long resID, Properties actionExecutionDetails) {
		Map<String, Object> response = null;
		try {
			if (FreeEditionCheckUtil.isFreeEdition()) {
				AMLog.logAddOnIntegration("CustomIntegrationActionExecutor.executeCustomIntegrationAction() skipped: Free Edition build does not support custom integration actions.");
				// Returns before the audit block, so Free Edition runs leave no audit row and
				// result is unchanged.
				return result;
			}
			WebhookService customIntegrationActionService = (WebhookService) CustomIntegrationWebhookServiceHandler.getInstance().getService();
			AMLog.logAddOnIntegration("CustomActionExecutor :: executeCustomAction | actionID: "+actionID+" | severity: "+severity+" | resID: "+resID);

			Map<String, Properties> dynamicVariables = new HashMap<>();
			Properties alertProp= new Properties();
			//Copy the alert's replacement values into the alert properties passed to the template
			if (result.get("replacevalues") != null) {
				HashMap<String, String> replaceValues = (HashMap<String, String>) result.get("replacevalues");
				for (Map.Entry<String, String> entry : replaceValues.entrySet()) {
					// Properties is a Hashtable and would throw on a null key or value, so such
					// entries are skipped.
					if (entry.getKey() != null && entry.getValue() != null) {
						alertProp.put(entry.getKey(), entry.getValue());
					}
				}
			}
			
			// Put after the copy, so it replaces any stringseverity value that came from
			// replacevalues.
			alertProp.put("stringseverity", severity);
			dynamicVariables.put("alertProperties", alertProp);
			//The outcome is read from the triggerSuccess key of the returned map.
			boolean isProxyEnabled = resolveProxyEnabled();
			response = customIntegrationActionService.triggerCITemplateProfile("Notification Profile", 
					String.valueOf(actionID), severity, entity, dynamicVariables, null, isProxyEnabled);
			// The same success rule as the test path: a missing key means failure.
			if(response.get("triggerSuccess") != null && (Boolean) response.get("triggerSuccess")) {
				result.put("status", "success");
				result.put("message", "Custom action executed successfully. actionID: "+actionID+" | entity: "+entity+" | severity: "+severity);
				AMLog.logActionInfo("CustomIntegrationAction :: executeCustomIntegrationAction | Response: " +response+" | CustomActionExecutor :: executeCustomAction | result: "+result);
			} else {
				result.put("status", "failure");
				result.put("message", "Custom action execution failed. actionID: "+actionID+" | entity: "+entity+" | severity: "+severity);
				AMLog.logActionInfo("CustomIntegrationAction :: executeCustomIntegrationAction | Response: " +response+" | CustomActionExecutor :: executeCustomAction | result: "+result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logAddOnIntegration("CustomIntegrationAction :: executeCustomIntegrationAction | Exception: " +e.getMessage());
			result.put("status", "failure");
			result.put("message", "Custom action execution failed. actionID: "+actionID+" | entity: "+entity+" | severity: "+severity);
			if (e instanceof TPIException) {
				// The TPIException's audit context lets the audit row still show which webhook was
				// tried. For other exceptions, response keeps whatever it held, which is null if
				// the trigger never returned.
				response = ((TPIException) e).getAuditContext();
			}
		}
		// A separate try, so an audit failure is only logged and never changes the result returned
		// to the caller.
		try {
			auditCustomIntegrationAction(actionID, result, resID, actionExecutionDetails, response);
		} catch (Exception auditEx) {
			AMLog.logActionInfo("CustomIntegrationActionExecutor :: executeCustomIntegrationAction :: audit failed for actionID: " + actionID + " : " + auditEx.getMessage());
		}
		return result;
	}

	/*
	 * Records an audit row for a custom integration profile run.
	 *
	 * operationMatched=false is audited as a failure with the "no webhook
	 * matched" message key instead of the RCA message.
	 */
	private static void auditCustomIntegrationAction(int actionID, Hashtable result, long resID, Properties actionExecutionDetails, Map<String, Object> response) {
		// Only an explicit Boolean.FALSE marks the run as unmatched. A null response or a missing
		// key counts as matched.
		boolean operationMatched = response == null || !Boolean.FALSE.equals(response.get("operationMatched"));

		int attrId = -1;
		int severityNum = -1;
		String rcaMessage = "-";
		// The instanceof check also guards against a null or non-map replacevalues entry.
		if (result.get("replacevalues") instanceof HashMap) {
			HashMap<String, String> rv = (HashMap<String, String>) result.get("replacevalues");
			try {
				// A missing or non-numeric value leaves -1. For example, "abc" fails to parse and
				// attrId stays -1.
				attrId = Integer.parseInt(rv.getOrDefault("attributeID", "-1"));
			} catch (Exception ignore) {
				//No-op
			}
			try {
				severityNum = Integer.parseInt(rv.getOrDefault("SEVERITYASNUMBER", "-1"));
			} catch (Exception ignore) {
				//No-op
			}
			if (rv.get("RCAMSG_PLAINTEXT") != null) {
				rcaMessage = String.valueOf(rv.get("RCAMSG_PLAINTEXT"));
			}
		}

		// When no webhook matched, the row is a failure even if result says success.
		boolean execStatus = operationMatched && "success".equals(result.get("status"));
		String execMessage = operationMatched
				? rcaMessage
				: "am.webclient.actionView.customintegration.nowebhookmatched";

		Properties auditProps = new Properties();
		if (result.get("name") != null) auditProps.setProperty("name", String.valueOf(result.get("name")));
		if (result.get("actiontype") != null) auditProps.setProperty("actiontype", String.valueOf(result.get("actiontype")));
		if (actionExecutionDetails != null && actionExecutionDetails.getProperty("MAPPINGID") != null) {
			auditProps.setProperty("MAPPINGID", actionExecutionDetails.getProperty("MAPPINGID"));
		}
		// The template ID here comes only from the response, so it is -1 when response is null.
		long templateId = populateDestinationAuditProps(auditProps, response);

		runAsyncAudit(resID, attrId, actionID, severityNum, templateId, execStatus, execMessage, auditProps);
	}

	/*
	 * Copies integration/webhook context out of the {@link TPIException#getAuditContext()}
	 * snapshot (or the success response map) into the audit {@link Properties}.
	 * Returns the templateId, or -1 when it is missing or not a number.
	 */
	private static long populateDestinationAuditProps(Properties auditProps, Map<String, Object> response) {
		long templateId = -1;
		if (response == null) {
			return templateId;
		}
		if (response.get("templateId") != null) {
			try {
				// String.valueOf accepts both a Long and a numeric string. For example, "42" gives
				// 42, while "x" leaves -1.
				templateId = Long.parseLong(String.valueOf(response.get("templateId")));
			} catch (Exception ignore) {
				//No-op
			}
		}
		if (response.get("integrationName") != null) {
			String rawName = String.valueOf(response.get("integrationName"));
			// Known product names are replaced by their display names; unknown names are stored as
			// they are.
			auditProps.setProperty("integrationName", WebhookConstants.PRODUCTNAME_VS_DISPLAYNAME.getOrDefault(rawName, rawName));
		}
		// The response's templateType is stored under the audit key integrationType.
		if (response.get("templateType") != null) auditProps.setProperty("integrationType", String.valueOf(response.get("templateType")));
		if (response.get("operationType") != null) auditProps.setProperty("operationType", String.valueOf(response.get("operationType")));
		if (response.get("requestUrl") != null) auditProps.setProperty("requestUrl", String.valueOf(response.get("requestUrl")));
		if (response.get("httpMethod") != null) auditProps.setProperty("httpMethod", String.valueOf(response.get("httpMethod")));
		if (response.get("requestPayload") != null) auditProps.setProperty("requestPayload", String.valueOf(response.get("requestPayload")));
		if (response.get("responseCode") != null) auditProps.setProperty("responseCode", String.valueOf(response.get("responseCode")));
		if (response.get("responseBody") != null) auditProps.setProperty("responseBody", String.valueOf(response.get("responseBody")));
		return templateId;
	}

	/*
	 * Submits the audit write to the audit pool; it runs on the caller's thread only
	 * when the pool's queue is full. Failures are logged but never propagated.
	 */
	public static void runAsyncAudit(long resID, int attrID, long actionID, int severity, long templateId, boolean status, String message, Properties actionProps) {
		// Under CallerRunsPolicy, a task submitted after the pool has been shut down is discarded
		// without running.
		AUDIT_EXECUTOR.execute(() -> {
			try {
				// A new ActionsUtil is created for every audit write; any exception it throws is
				// logged and never reaches the submitter.
				new ActionsUtil().addCustomIntegrationActionAudit(resID, attrID, actionID, severity, templateId, status, message, actionProps);
			} catch (Exception e) {
				AMLog.logActionInfo("CustomIntegrationActionExecutor :: runAsyncAudit :: Exception in addCustomIntegrationActionAudit: " + e.getMessage());
			}
		});
	}
}
