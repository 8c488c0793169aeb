package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.actions.api.v3.model.MSTeamsAction;
import com.me.apm.integrations.api.v3.dao.MSTeamsDAO;
import com.me.apm.integrations.api.v3.response.MSTeamsErrorCodesImpl;
import com.me.apm.integrations.api.v3.service.MSTeamsAPIClient;
import com.me.apm.integrations.api.v3.service.MSTeamsIntegrationServiceImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Executes the configured Microsoft Teams notification action: renders the title/detail messages,
 * uploads report files to the channel's files folder and posts the message through the Microsoft
 * Graph API. Success and failure are recorded back into the result Hashtable.
 */
public class MSTeamsHandler {	
	
	public static final String INFO_TITLE_MESSAGE = "titleMessage";
	public static final String INFO_DETAIL_MESSAGE = "detailMessage";
	// Optional raw HTML block posted along with the message.
	public static final String INFO_EXTRA_HTML = "extraHtml";
	// Optional follow-up text posted as a separate channel message after the alert. Only sent when
	// no report files were requested or at least one of them was attached.
	public static final String INFO_FOLLOWUP_MESSAGE = "followupMessage";
	// Intro line appended to the alert's extra HTML when the follow-up message is posted.
	public static final String INFO_FOLLOWUP_PREAMBLE = "followupPreamble";

	private final MSTeamsIntegrationServiceImpl integrationService = new MSTeamsIntegrationServiceImpl();
	private final MSTeamsAPIClient apiClient = new MSTeamsAPIClient();

	/**
	 * Executes the action without attaching report files.
	 */
	public Hashtable executeAction(long actionId, Hashtable result, Hashtable additionalInfo) {
		return executeAction(actionId, result, additionalInfo, null);
	}

	/**
	 * @param actionId       id of the MSTeams action
	 * @param result         result hash; may carry the fault "replacevalues" and receives the outcome
	 * @param additionalInfo optional pre-rendered messages (INFO_TITLE_MESSAGE / INFO_DETAIL_MESSAGE /
	 *                       INFO_EXTRA_HTML / INFO_FOLLOWUP_MESSAGE / INFO_FOLLOWUP_PREAMBLE)
	 * @param filePaths      report files to upload and reference in the message; null/empty posts
	 *                       the alert alone. Files whose upload fails are skipped and reported as a
	 *                       warning on the result.
	 */
	public Hashtable executeAction(long actionId, Hashtable result, Hashtable additionalInfo, List<String> filePaths) {
		// Success is written first so that every path below only has to overwrite it on failure.
		result.put("resultValue", FormatUtil.getString("Success"));

		// Teams action is not supported in Free Edition
		if (FreeEditionCheckUtil.isFreeEdition()) {
			String message = FormatUtil.getString("am.webclient.integrations.freeedition.unsupported");
			result.put("success", "false");
			result.put("message", message);
			result.put("resultValue", FormatUtil.getString("Failure"));
			AMLog.logActionInfo("MSTeamsHandler :: executeAction() - Action skipped: not supported in the Free Edition. Action id is : "+actionId);
			return result;
		}

		try {
			MSTeamsAction action = MSTeamsDAO.getActionById(actionId);
			if (action == null) {
				throw new Exception("MSTeams action not found: " + actionId);
			}

			long integrationId = MSTeamsDAO.getIntegrationIdByProductName();
			// A non-positive id counts as "no integration"; the action stops here before any token
			// or Graph call.
			if (integrationId <= 0L) {
				throw new Exception("No MSTeams integration configured in AM_INTEGRATEDPRODUCTS");
			}
			action.setIntegrationId(integrationId);

			String titleMessage;
			String detailMessage;
			// Caller-supplied messages are used only when a title is present; a detail without a
			// title falls back to the action's templates.
			if (additionalInfo != null && additionalInfo.get(INFO_TITLE_MESSAGE) != null) {
				// Pre-rendered by the caller (title/detail message configuration)
				titleMessage = (String) additionalInfo.get(INFO_TITLE_MESSAGE);
				detailMessage = additionalInfo.get(INFO_DETAIL_MESSAGE) != null ? (String) additionalInfo.get(INFO_DETAIL_MESSAGE) : "";
			} else {
				// Fall back to the action's own templates + fault replace values
				titleMessage = action.getTitleMessage();
				detailMessage = action.getDetailMessage();

				HashMap<String, String> replacevalues = (HashMap) result.get("replacevalues");
				// Without replace values the templates are posted with their dollar tags left
				// unexpanded.
				if (replacevalues != null) {
					titleMessage = FaultUtil.replaceAllDollarTags(titleMessage, replacevalues);
					detailMessage = FaultUtil.replaceAllDollarTags(detailMessage, replacevalues);
					// The detail text uses line breaks instead of <br>
					if (detailMessage != null) {
						detailMessage = detailMessage.replace("<br>", "\n");
					}
					titleMessage = AMActionExecuter.parseRootCauseMsg(titleMessage);
					detailMessage = AMActionExecuter.parseRootCauseMsg(detailMessage);
				}
			}
			String extraHtml = additionalInfo != null ? (String) additionalInfo.get(INFO_EXTRA_HTML) : null;

			String accessToken = integrationService.getAccessTokenForPosting(integrationId);

			// The upload may refresh the token; keep posting with the latest one.
			UploadResult upload = null;
			if (filePaths != null && !filePaths.isEmpty()) {
				upload = uploadReportFiles(accessToken, integrationId, action, filePaths);
				// This must be taken before posting, or a token refreshed during upload would be
				// thrown away and the post would fail with 401 again.
				accessToken = upload.accessToken;
			}

			// The follow-up is posted only when no report files were requested or at least one
			// of them was attached.
			String followupMessage = additionalInfo != null ? (String) additionalInfo.get(INFO_FOLLOWUP_MESSAGE) : null;
			// An empty list still creates an upload, so upload != null alone does not mean
			// anything was attached.
			boolean hasAttachedReports = upload != null && !upload.attachments.isEmpty();
			// A null or empty list counts as no report files requested, so the follow-up is sent.
			boolean sendFollowup = followupMessage != null && !followupMessage.trim().isEmpty()
					&& (filePaths == null || filePaths.isEmpty() || hasAttachedReports);

			// Add the preamble to the alert's extra HTML when the follow-up will be posted.
			if (sendFollowup) {
				String preamble = additionalInfo != null ? (String) additionalInfo.get(INFO_FOLLOWUP_PREAMBLE) : null;
				if (preamble != null && !preamble.trim().isEmpty()) {
					extraHtml = (extraHtml == null) ? preamble : extraHtml + preamble;
				}
			}

			// postMessageInBatches splits the attachments across multiple messages when they
			// exceed the per-message attachment cap.
			JSONObject posted = postMessageInBatches(accessToken, integrationId, action, titleMessage, detailMessage, extraHtml,
					upload == null ? null : upload.attachments);

			// Whatever was attached still posts; missed files are reported once on the result.
			result.put("success", "true");
			if (upload != null && !upload.failures.isEmpty()) {
				String warning = buildUploadFailureMessage(upload);
				result.put("message", warning);
				// The alert itself was posted, but with no report at all the result still counts
				// as a failure.
				if (upload.attachments.isEmpty()) {
					// Nothing was delivered at all.
					result.put("success", "false");
					result.put("resultValue", FormatUtil.getString("Failure"));
				}
				AMLog.logActionInfo("MSTeamsHandler :: executeAction() - Attachment issues for action " + actionId + " : " + warning);
			}

			// Send the follow-up last, after the alert + report. postWithTokenRetry
			// refreshes the token once on a 401 like the messages above.
			if (sendFollowup) {
				try {
					// The same token is reused; this call does its own single refresh on a 401.
					postWithTokenRetry(accessToken, integrationId, action, null, null, followupMessage, null);
				} catch (Exception fe) {
					// The alert/report already went out, so a failed follow-up only gets a log
					// note plus a localized tag on the result message.
					AMLog.logActionInfo("MSTeamsHandler :: executeAction() - Failed to post follow-up message for action " + actionId + " : " + fe.getMessage());
					appendResultMessage(result, FormatUtil.getString("am.msteams.report.followup.failed"));
				}
			}
			AMLog.logActionInfo("MSTeamsHandler :: executeAction() - Posted message id=" + posted.optString("id")
					+ " to team=" + action.getTeamName() + " channel=" + action.getChannelName()
					+ (upload == null ? "" : " with " + upload.attachments.size() + " of " + filePaths.size() + " attachment(s)"));

		} catch (Exception e) {
			// Any failure before or during the main post lands here, including a missing action, a
			// missing integration or a token failure.
			result.put("success", "false");
			result.put("message", e.getMessage() == null ? "Error" : e.getMessage());
			result.put("resultValue", FormatUtil.getString("Failure"));
			AMLog.logActionInfo("MSTeamsHandler :: executeAction() - Error executing action " + actionId + " : " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	// --- Post/token-retry plumbing ---

	/**
	 * Splits outgoing attachments across multiple channel posts when they exceed the per-message
	 * cap. The detail text and extra HTML ride only on the first batch; later titles get a
	 * " (batch/total)" suffix. Returns the response of the first post (or of the only post when no
	 * batching is needed).
	 */
	private JSONObject postMessageInBatches(String accessToken, long integrationId, MSTeamsAction action, String titleMessage, String detailMessage, String extraHtml, List<JSONObject> attachments) throws Exception {

		// Batching applies only above 10 attachments; with 10 or fewer, or none, the single post
		// below carries everything.
		if (attachments != null && attachments.size() > MAX_ATTACHMENTS_PER_MESSAGE) {
			JSONObject firstPost = null;
			// Ceiling division; for example, 23 attachments give (23 + 9) / 10 = 3 posts of 10, 10
			// and 3.
			int totalMessages = (attachments.size() + MAX_ATTACHMENTS_PER_MESSAGE - 1) / MAX_ATTACHMENTS_PER_MESSAGE;
			int postNumber = 1;
			// start and postNumber advance together, so postNumber is always start / 10 + 1.
			for (int start = 0; start < attachments.size(); start += MAX_ATTACHMENTS_PER_MESSAGE, postNumber++) {
				// The last batch may be shorter; Math.min keeps subList inside the list's bounds.
				List<JSONObject> batch = attachments.subList(start, Math.min(start + MAX_ATTACHMENTS_PER_MESSAGE, attachments.size()));
				String batchTitle = (postNumber == 1) ? titleMessage : titleMessage + " (" + postNumber + "/" + totalMessages + ")";
				// Every batch starts from the same token, so a 401 refresh in one batch does not
				// carry over to the next.
				JSONObject posted = postWithTokenRetry(accessToken, integrationId, action, batchTitle, postNumber == 1 ? detailMessage : "", postNumber == 1 ? extraHtml : null, batch);
				if (firstPost == null) {
					firstPost = posted;
				}
			}
			// The later posts' responses are dropped; the caller logs only the first message id.
			return firstPost;
		}

		return postWithTokenRetry(accessToken, integrationId, action, titleMessage, detailMessage, extraHtml, attachments);
	}

	/**
	 * Posts the channel message, refreshing the access token once and retrying when Graph responds
	 * 401. Other failures propagate unchanged.
	 */
	private JSONObject postWithTokenRetry(String accessToken, long integrationId, MSTeamsAction action, String titleMessage, String detailMessage, String extraHtml, List<JSONObject> attachments) throws Exception {

		try {
			// A 401 is retried once with a fresh token; a second 401 propagates to the caller.
			return apiClient.postChannelMessageWithAttachment(accessToken, action.getTeamId(), action.getChannelId(), titleMessage, detailMessage, extraHtml, attachments);
		} catch (IOException e) {
			if (!isHttpStatus(e, 401)) {
				throw e;
			}
			String refreshedToken = integrationService.refreshAndGetAccessToken(integrationId);
			return apiClient.postChannelMessageWithAttachment(refreshedToken, action.getTeamId(), action.getChannelId(), titleMessage, detailMessage, extraHtml, attachments);
		}
	}

	// --- File upload helpers (OneDrive/SharePoint via Microsoft Graph) ---

	/** Outcome of the report uploads of one action, including the possibly refreshed token. */
	private static final class UploadResult {
		private final List<JSONObject> attachments = new ArrayList<>();
		private final List<String> failures = new ArrayList<>();
		private String accessToken;
		/**
		 * reauthRequired takes precedence over accessDenied in the warning text; markForbidden
		 * sets only one of them per call.
		 */
		private boolean reauthRequired = false;
		private boolean accessDenied = false;
		/**
		 * This flag is shared by the folder lookup and every file upload, so at most one refresh
		 * happens per action.
		 */
		private boolean tokenRefreshed = false;
	}

	/**
	 * Resolves the channel's files folder once, then uploads each report and keeps a reference
	 * attachment for the message. Failures (missing file, oversized, permission, folder unavailable)
	 * are collected rather than thrown so the message still goes out. A 403 or an unexpected error
	 * stops further uploads.
	 */
	private UploadResult uploadReportFiles(String accessToken, long integrationId, MSTeamsAction action, List<String> filePaths) throws Exception {
		UploadResult upload = new UploadResult();
		upload.accessToken = accessToken;
		JSONObject folder;
		try {
			folder = apiClient.getChannelFilesFolder(upload.accessToken, action.getTeamId(), action.getChannelId());
		} catch (IOException fe) {
			if (isHttpStatus(fe, 401)) {
				// The cached token may be rejected; force one fresh token and retry the lookup once
				// instead of dropping all attachments.
				try {
					// The flag is set before the refresh, so a later file-level 401 does not
					// refresh again after this attempt.
					upload.tokenRefreshed = true;
					upload.accessToken = integrationService.refreshAndGetAccessToken(integrationId);
					folder = apiClient.getChannelFilesFolder(upload.accessToken, action.getTeamId(), action.getChannelId());
				} catch (Exception refreshFail) {
					AMLog.logActionInfo("MSTeamsHandler :: uploadReportFiles() - Token refresh/retry failed: " + refreshFail.getMessage());
					// A refresh failure that is not a 403 still drops every file, but without the
					// reauth or access-denied tag.
					if (refreshFail instanceof IOException && isHttpStatus((IOException) refreshFail, 403)) {
						markForbidden(upload, integrationId);
					}
					upload.failures.addAll(reportFileNames(filePaths));
					return upload;
				}
			} else if (isHttpStatus(fe, 403)) {
				markForbidden(upload, integrationId);
				upload.failures.addAll(reportFileNames(filePaths));
				return upload;
			} else {
				AMLog.logActionInfo("MSTeamsHandler :: uploadReportFiles() - filesFolder lookup failed for channel " + action.getChannelName() + " : " + fe.getMessage());
				upload.failures.addAll(reportFileNames(filePaths));
				return upload;
			}
		}
		JSONObject parentReference = folder.optJSONObject("parentReference");
		// An empty driveId or item id means the upload target cannot be addressed, so every file
		// is marked failed.
		String driveId = parentReference == null ? "" : parentReference.optString("driveId");
		String folderItemId = folder.optString("id");
		if (driveId.isEmpty() || folderItemId.isEmpty()) {
			AMLog.logActionInfo("MSTeamsHandler :: uploadReportFiles() - Unable to resolve the SharePoint folder of channel " + action.getChannelName() + " (driveId/itemId missing in filesFolder response)");
			upload.failures.addAll(reportFileNames(filePaths));
			return upload;
		}
		long maxUploadBytes = getUploadMaxBytes();
		for (int reportFilePos = 0; reportFilePos < filePaths.size(); reportFilePos++) {
			String reportPath = filePaths.get(reportFilePos);
			File reportFile = new File(reportPath);
			// Missing paths and directories are recorded and skipped without calling Graph.
			if (!reportFile.isFile()) {
				upload.failures.add(reportFile.getName() + " (file not found)");
				continue;
			}
			if (reportFile.length() > maxUploadBytes) {
				// The size limit is shown in whole MB; for example, 26214400 / 1048576 = 25.
				upload.failures.add(reportFile.getName() + " (" + FormatUtil.getString(MSTeamsErrorCodesImpl.ATTACHMENT_SIZE_EXCEEDED.getI18nErrorMessage(), new String[]{String.valueOf(maxUploadBytes / (1024 * 1024))}) + ")");
				AMLog.logActionInfo("MSTeamsHandler :: uploadReportFiles() - Skipping oversized report file " + reportFile.getName() + " (" + reportFile.length() + " bytes)");
				continue;
			}
			try {
				JSONObject driveItem = uploadWithRetry(upload, integrationId, driveId, folderItemId, reportFile);
				JSONObject referenceAttachment = MSTeamsAPIClient.buildReferenceAttachment(driveItem);
				if (referenceAttachment != null) {
					upload.attachments.add(referenceAttachment);
				} else {
					upload.failures.add(reportFile.getName());
					AMLog.logActionInfo("MSTeamsHandler :: uploadReportFiles() - Upload of " + reportFile.getName() + " returned a driveItem without eTag/webUrl; cannot reference it");
				}
			} catch (Exception ue) {
				upload.failures.add(reportFile.getName());
				AMLog.logActionInfo("MSTeamsHandler :: uploadReportFiles() - Failed to upload " + reportFile.getName() + " : " + ue.getMessage());
				// A 403 or a non-IO error stops the loop; other IO errors skip only the current
				// file.
				boolean forbidden = ue instanceof IOException && isHttpStatus((IOException) ue, 403);
				if (forbidden) {
					markForbidden(upload, integrationId);
				}
				if (forbidden || !(ue instanceof IOException)) {
					// The remaining files are added to failures so the warning lists every file
					// that was not attached.
					upload.failures.addAll(reportFileNames(filePaths.subList(reportFilePos + 1, filePaths.size())));
					break;
				}
			}
		}
		return upload;
	}

	/**
	 * Uploads one file. A 401 gets a single token refresh, shared across every file of the action
	 * because the refreshed token is written back into the holder; 429 throttling waits out the
	 * server's hint (capped) and retries up to MAX_THROTTLE_RETRIES times. Anything else propagates.
	 */
	private JSONObject uploadWithRetry(UploadResult upload, long integrationId, String driveId, String folderItemId, File file) throws Exception {
		int throttleRetries = 0;
		while (true) {
			try {
				return apiClient.uploadFileToDrive(upload.accessToken, driveId, folderItemId, file, file.getName());
			} catch (IOException e) {
				// A second 401 after the shared refresh is not retried and propagates.
				if (isHttpStatus(e, 401) && !upload.tokenRefreshed) {
					// Refresh once for the whole action and retry with the new token.
					upload.tokenRefreshed = true;
					AMLog.logActionInfo("MSTeamsHandler :: uploadWithRetry() - Token rejected while uploading " + file.getName() + "; refreshing once and retrying");
					upload.accessToken = integrationService.refreshAndGetAccessToken(integrationId);
					continue;
				}
				// There are at most 2 throttle retries per file, so a file gets at most 3
				// attempts, plus one more if a refresh happened.
				if (isHttpStatus(e, 429) && throttleRetries < MAX_THROTTLE_RETRIES) {
					throttleRetries++;
					long waitMillis = retryAfterMillis(e);
					AMLog.logActionInfo("MSTeamsHandler :: uploadWithRetry() - Graph throttled the upload of " + file.getName() + "; waiting " + (waitMillis / 1000) + "s before retry " + throttleRetries + "/" + MAX_THROTTLE_RETRIES);
					// This blocks the action thread for up to 60 s per retry.
					Thread.sleep(waitMillis);
					continue;
				}
				throw e;
			}
		}
	}

	/**
	 * Wait before retrying a throttled upload: the server's Retry-After hint when present (bounded
	 * by MAX_THROTTLE_WAIT_MILLIS), otherwise a fixed fallback.
	 */
	private static long retryAfterMillis(IOException e) {
		if (e instanceof MSTeamsAPIClient.GraphApiException) {
			long seconds = ((MSTeamsAPIClient.GraphApiException) e).getRetryAfterSeconds();
			if (seconds > 0) {
				// For example, Retry-After 120 s gives min(120000, 60000) = 60000 ms; a value of 0
				// or less uses the 5 s fallback.
				return Math.min(seconds * 1000L, MAX_THROTTLE_WAIT_MILLIS);
			}
		}
		return DEFAULT_THROTTLE_WAIT_MILLIS;
	}

	/**
	 * Records that Graph denied channel file access: access denied when the provider scope already
	 * grants file access, otherwise a re-authorization is required.
	 */
	private void markForbidden(UploadResult upload, long integrationId) {
		if (integrationService.providerScopeGrantsFileAccess(integrationId)) {
			upload.accessDenied = true;
		} else {
			upload.reauthRequired = true;
		}
	}

	/**
	 * File names of the given report paths, used to mark a whole list (or the remaining part of it)
	 * as failed.
	 */
	private static java.util.Collection<String> reportFileNames(List<String> reportFiles) {
		java.util.List<String> names = new ArrayList<String>();
		for (String reportPath : reportFiles) {
			names.add(new File(reportPath).getName());
		}
		return names;
	}

	/**
	 * Builds the warning posted on the result when attachments were skipped or denied: a localized
	 * tag ({@link MSTeamsErrorCodesImpl#REAUTH_REQUIRED_FOR_ATTACHMENTS} when re-authorization is
	 * required, {@link MSTeamsErrorCodesImpl#ATTACHMENT_ACCESS_DENIED} when access was denied,
	 * {@link MSTeamsErrorCodesImpl#ATTACHMENT_UPLOAD_FAILED} otherwise) plus the affected file names.
	 */
	private static String buildUploadFailureMessage(UploadResult upload) {
		String tagKey;
		if (upload.reauthRequired) {
			tagKey = MSTeamsErrorCodesImpl.REAUTH_REQUIRED_FOR_ATTACHMENTS.getI18nErrorMessage();
		} else if (upload.accessDenied) {
			tagKey = MSTeamsErrorCodesImpl.ATTACHMENT_ACCESS_DENIED.getI18nErrorMessage();
		} else {
			tagKey = MSTeamsErrorCodesImpl.ATTACHMENT_UPLOAD_FAILED.getI18nErrorMessage();
		}
		return FormatUtil.getString(tagKey) + " [" + String.join(", ", upload.failures) + "]";
	}

	/**
	 * Appends a note to the result's message, joining onto any existing text.
	 */
	private static void appendResultMessage(Hashtable result, String note) {
		Object existing = result.get("message");
		// Notes are joined with " | "; an existing non-string value is turned into text by
		// concatenation.
		result.put("message", existing == null ? note : existing + " | " + note);
	}

	/**
	 * True when the IOException carries the given HTTP status: the status code of a GraphApiException,
	 * otherwise an "HTTP <status>" marker in the message.
	 */
	private static boolean isHttpStatus(IOException e, int status) {
		if (e instanceof MSTeamsAPIClient.GraphApiException) {
			return ((MSTeamsAPIClient.GraphApiException) e).getStatusCode() == status;
		}
		// For exceptions that are not GraphApiException, the status is matched by text; for
		// example, status 401 matches "HTTP 401" anywhere in the message.
		return e.getMessage() != null && e.getMessage().contains("HTTP " + status);
	}

	private static final int MAX_ATTACHMENTS_PER_MESSAGE = 10;

	private static final int MAX_THROTTLE_RETRIES = 2;

	private static final long DEFAULT_THROTTLE_WAIT_MILLIS = 5000L;

	/** Upper bound on Retry-After-driven waits. */
	private static final long MAX_THROTTLE_WAIT_MILLIS = 60000L;

	/**
	 * Resolves the largest report file size (bytes) the upload loop accepts, from the
	 * {@code am.msteams.report.attachment.size.mb} server global. Values within 1..250 MB are used
	 * as is; larger values are capped at 250 MB; unset, invalid or non-positive values fall back to
	 * 25 MB.
	 */
	private static long getUploadMaxBytes() {
		try {
			long configuredMb = Long.parseLong(DBUtil.getGlobalConfigValue("am.msteams.report.attachment.size.mb"));
			if (configuredMb > 0 && configuredMb <= 250) {
				return configuredMb * 1024L * 1024L;
			}
			// For example, 300 gives 262144000 (250 MB), while 0 or -5 gives 26214400 (25 MB). A
			// missing or non-numeric value throws and also gives 25 MB.
			return configuredMb > 250 ? 262144000L : 26214400L;
		} catch (Exception e) {
			return 26214400L;
		}
	}
}
