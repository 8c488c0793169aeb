/*
 * Reacts to status events from the delta patch agent. It updates shared state in
 * APMDeltaAgentConstants, writes audit entries and settings, and sends notifications through
 * APMDeltaAgentUtil. onMessage casts each message to PatchStatus, stores it and refreshes the last
 * synced time for most codes, then runs every if block whose code matches. Static volatile flags
 * record hotswap outcomes, and a counter tracks unreachable reports until a later UP_TO_DATE or
 * SHORTEST_PATH resets it. Any exception is logged and not rethrown.
 */
package com.adventnet.appmanager.delta;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.mfw.message.MessageListener;
import com.zoho.delta.agent.DeltaAgentStatusCode;
import com.zoho.delta.agent.PatchInfo;
import com.zoho.delta.agent.PatchStatus;

import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class APMDeltaAgentMessageListener implements MessageListener
{
	private static final Logger LOGGER = Logger.getLogger("DeltaAgent");

	/**
	 * Set when a hotswap fails for any reason other than validation denial; nothing in this class
	 * clears it.
	 */
	public static volatile boolean hotswapFailed = false;
	public static volatile boolean hotswapSuccess = false;
	/**
	 * Set instead of hotswapFailed when the failure message contains the validation-denied text.
	 */
	public static volatile boolean hotswapDisabled = false;
	/**
	 * Counts RESOURCE_NOT_REACHABLE events since the last reset; only UP_TO_DATE and SHORTEST_PATH
	 * set it back to 0.
	 */
	private static volatile int notReachableCount = 0;

	public void onMessage(Object message)
	{
		try
		{
			// A message that is not a PatchStatus throws ClassCastException, which the catch below
			// logs, so none of the handlers run.
			PatchStatus ps = (PatchStatus) message;
			// Stored before any handling, so the latest status stays visible even if a later step
			// throws.
			APMDeltaAgentConstants.patchStatus = ps;
			LOGGER.log(Level.INFO, "Code from delta agent :: {0} Message from delta agent :: {1}", new Object[]
			{ ps.getCode(), ps.getMessage() });

			// The last synced time is refreshed for every code except these three, so pre-start,
			// unreachable and timer pre-init events leave it unchanged.
			if (!ps.getCode().equals(DeltaAgentStatusCode.DELTA_AGENT_PRE_START_EVENT.get()) && !ps.getCode().equals(DeltaAgentStatusCode.RESOURCE_NOT_REACHABLE.get()) && !ps.getCode().equals(DeltaAgentStatusCode.TIMERTASK_PRE_INIT_EVENT.get()))
			{
				APMDeltaAgentUtil.updateLastSyncedTime();
			}

			if (ps.getCode().equals(DeltaAgentStatusCode.DELTA_AGENT_PRE_START_EVENT.get()))
			{
				LOGGER.log(Level.INFO, "#### DELTA_AGENT_PRE_START_EVENT ####");

				String httpPort = System.getProperty("webserver.port");
				String httpsPort = System.getProperty("ssl.port");
				// Each port is copied only when present and non-empty; otherwise the target
				// property keeps whatever value it had.
				if (httpPort != null && !httpPort.isEmpty())
				{
					System.setProperty("http.port", httpPort);
					LOGGER.log(Level.INFO, "APMDeltaAgentMessageListener.onMessage() :: Set http.port system property to {0}", httpPort);
				}

				if (httpsPort != null && !httpsPort.isEmpty())
				{
					System.setProperty("https.port", httpsPort);
					LOGGER.log(Level.INFO, "APMDeltaAgentMessageListener.onMessage() :: Set https.port system property to {0}", httpsPort);
				}

				APMDeltaAgentUtil.syncEnableEmergencyPatchingFromFile();
				APMDeltaAgentUtil.updateNotificationMessage();
				// Startup data is loaded only when checkAndHaltAgent returns false.
				if (!APMDeltaAgentUtil.checkAndHaltAgent())
				{
					APMDeltaAgentUtil.checkAndLoadDeltaStartupData();
				}
			}

			if (ps.getCode().equals(DeltaAgentStatusCode.PENDING_PATCH_INSTALLATION.get()))
			{
				LOGGER.log(Level.INFO, "#### PENDING_PATCH_INSTALLATION ####");

				APMDeltaAgentUtil.checkAndLoadDeltaStartupData();
				APMDeltaAgentUtil.checkAndSendPendingMail();
			}

			if (ps.getCode().equals(DeltaAgentStatusCode.UP_TO_DATE.get()))
			{
				LOGGER.log(Level.INFO, "#### UP_TO_DATE ####");

				// The count and the isOnline setting are touched only after earlier unreachable
				// reports. For example, after three RESOURCE_NOT_REACHABLE events the count is 3,
				// and this event sets it to 0 and isOnline to "true".
				if (getNotReachCount() > 0)
				{
					setNotReachCount(0); // Resetting because, Patch server is reachable now.
					APMDeltaAgentUtil.updateSettings("isOnline", "true");
				}

				APMDeltaAgentUtil.addEntryToAuditTable(null, "Check For Patch Updates", FormatUtil.getString("am.webclient.emergencypatch.response.no.patch"));
				APMDeltaAgentUtil.checkAndSendPendingMail();

			}

			if (ps.getCode().equals(DeltaAgentStatusCode.SHORTEST_PATH.get()))
			{
				LOGGER.log(Level.INFO, "#### SHORTEST_PATH ####");

				if (getNotReachCount() > 0)
				{
					setNotReachCount(0); // Resetting because, Patch server is reachable now.
					APMDeltaAgentUtil.updateSettings("isOnline", "true");
				}

				// The status's patch list is loaded before the availability flag is set.
				APMDeltaAgentUtil.loadPatchData(ps.getPatchInfoList());
				APMDeltaAgentConstants.isEmergencyPatchAvailable = true;
			}

			if (ps.getCode().equals(DeltaAgentStatusCode.PATCH_DOWNLOADED.get()))
			{
				LOGGER.log(Level.INFO, "#### PATCH_DOWNLOADED ####");

				// Audit entry and DB status both use patchIDTobeApplied, which this listener reads
				// but never sets.
				APMDeltaAgentUtil.addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Patch Download", "Patch file is downloaded successfully.");
				APMDeltaAgentUtil.updateValueInDB(APMDeltaAgentConstants.patchIDTobeApplied, "STATUS", "Downloaded");
				APMDeltaAgentUtil.updateNotificationMessage();
			}

			if (ps.getCode().equals(DeltaAgentStatusCode.PATCH_INTEGRITY_VERIFIED.get()))
			{
				LOGGER.log(Level.INFO, "#### PATCH_INTEGRITY_VERIFIED ####");
				APMDeltaAgentUtil.initiatePatchUpgradeProcess();
			}

			if (ps.getCode().equals(DeltaAgentStatusCode.PATCH_HOTSWAP_ATTEMPT_SKIPPED.get()))
			{
				LOGGER.log(Level.INFO, "#### PATCH_HOTSWAP_ATTEMPT_SKIPPED ####");

				APMDeltaAgentUtil.addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Patch Hotswap", "Hotswap attempt was skipped for the patch.");
				APMDeltaAgentUtil.deleteExtractedClasspathConf();
			}

			if (ps.getCode().equals(DeltaAgentStatusCode.PATCH_INSTALLATION_ABORTED.get()))
			{
				LOGGER.log(Level.SEVERE, "#### PATCH_INSTALLATION_ABORTED ####");
				APMDeltaAgentUtil.doDisassociatedPatchActions(APMDeltaAgentConstants.patchIDTobeApplied);
			}

			if (ps.getCode().equals(DeltaAgentStatusCode.RESOURCE_NOT_REACHABLE.get()))
			{
				LOGGER.log(Level.INFO, "#### RESOURCE_NOT_REACHABLE ####");

				APMDeltaAgentUtil.updateSettings("isOnline", "false");
				// isOnline is written as "false" on every such event, and the count grows by one
				// each time, so the third event in a row logs 3.
				notReachableCount++;
				LOGGER.log(Level.INFO, "APMDeltaAgentMessageListener.onMessage() :: Patch Server is not reachable for last {0} tries.", notReachableCount);
			}

			if (ps.getCode().equals(DeltaAgentStatusCode.PATCH_HOTSWAP_FAILED.get()))
			{
				LOGGER.log(Level.INFO, "#### PATCH_HOTSWAP_FAILED ####");
				// The message text alone decides the branch. In both branches the extracted
				// classpath conf is deleted and the non-hotswap notification actions run
				// afterwards.
				if (ps.getMessage().contains("Patch Validation denied "))
				{
					hotswapDisabled = true;
					APMDeltaAgentUtil.addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Patch Hotswap", "Hotswap is disabled for the patch. Patch will be applied normally.");
				}
				else
				{
					hotswapFailed = true;
					APMDeltaAgentUtil.addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Patch Hotswap", "Hotswap of the patch has failed.");
				}

				APMDeltaAgentUtil.deleteExtractedClasspathConf();
				APMDeltaAgentUtil.performNonHotswappableNotificationActions();
			}

			if (ps.getCode().equals(DeltaAgentStatusCode.PATCH_HOTSWAP_SUCCESS.get()))
			{
				LOGGER.log(Level.INFO, "#### PATCH_HOTSWAP_SUCCESS ####");
				hotswapSuccess = true;
				APMDeltaAgentConstants.isHotswapDone = true;
				APMDeltaAgentConstants.isEmergencyPatchAvailable = true;
				LOGGER.log(Level.INFO, "Patch Hotswapped successfully. isHotswapDoneOnStartup :: {0}", APMDeltaAgentConstants.isHotswapDoneOnStartup);
				APMDeltaAgentUtil.deleteExtractedClasspathConf();
				// For a hotswap done at startup, only the flags are set and the conf is deleted;
				// audit, notifications, mail and meta info are skipped.
				if (!APMDeltaAgentConstants.isHotswapDoneOnStartup)
				{
					APMDeltaAgentUtil.addEntryToAuditTable(APMDeltaAgentConstants.patchIDTobeApplied, "Patch Hotswap", "The patch has been hotswapped successfully.");
					// A fresh single-thread scheduler is assigned before the push notification is
					// scheduled, and the mail count is reset before the mail is sent.
					APMDeltaAgentUtil.scheduler = Executors.newScheduledThreadPool(1);
					APMDeltaAgentUtil.scheduleEmergencyPatchPushNotification("am.emergencypatch.mail.subject.hotswap.success", FormatUtil.getString("am.emergencypatch.patch.hotswap.success"));
					APMDeltaAgentUtil.resetMailCount();
					APMDeltaAgentUtil.sendAndNoteMail(FormatUtil.getString("am.emergencypatch.mail.subject.hotswap.success"), FormatUtil.getString("am.emergencypatch.mail.content.hotswap.success"), true, "Upgrade Completed");
					APMDeltaAgentUtil.storePatchMetaInfo();
				}
			}
			if (ps.getCode().equals(DeltaAgentStatusCode.POST_HOTSWAP.get()))
			{
				LOGGER.log(Level.INFO, "#### POST_HOTSWAP ####");
				// Only the first PatchInfo's hot-swapped classes are kept; an empty list throws
				// IndexOutOfBoundsException, which the catch logs.
				APMDeltaAgentConstants.hotswappedClasses = ps.getPatchInfoList().get(0).getHotSwappedClasses();
			}
		}
		catch (Exception e)
		{
			// Logged at SEVERE and not rethrown, so the caller never sees a failure from any
			// handler.
			LOGGER.log(Level.SEVERE, "APMDeltaAgentMessageListener.onMessage() :: Exception in message listener. ", e);
		}
	}

	private static int getNotReachCount()
	{
		return notReachableCount;
	}

	private static void setNotReachCount(int cnt)
	{
		notReachableCount = cnt;
	}

}
