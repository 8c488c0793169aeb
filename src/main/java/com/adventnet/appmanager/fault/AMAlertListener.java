package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.util.XMLNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the actions of an alert whose severity changed (AMActionExecuter.executeAction), once the
 * event handler (AMEventRelationHandler) has stored it: the alert id, its modification time, the
 * attribute value and the collection time that the event carried. The actions run one change
 * after the other on a thread of their own, so that a slow mail server does not hold the events.
 * An alert of an event whose raiser runs the actions itself (a notification: the event has no
 * earlier state, previousSeverity -1; a trap listener's alarm, attribute 3200, whose actions
 * TrapReceiver runs for every trap), a clear alert that is new, or an alert whose severity stayed
 * the same runs nothing here.
 */
public class AMAlertListener implements AlertListener
{
	private static final String TRAP_ATTRIBUTE = "3200";

	/**
	 * A single thread runs the actions one at a time, in the order listenAlert submitted them. As
	 * a daemon it does not keep the JVM alive, so queued actions can be lost at exit.
	 */
	private static final ExecutorService actionRunner = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AMAlertListener");
		t.setDaemon(true);
		return t;
	});

	public void update(XMLNode node)
	{
	}

	public void listenAlert(AlertActionInformer informer)
	{
		// The single alert goes before the list's alerts, and this order decides which alert
		// counts as another's previous one.
		List<Alert> alerts = new ArrayList<Alert>();
		if (informer.getAlert() != null)
		{
			alerts.add(informer.getAlert());
		}
		if (informer.getAlertList() != null)
		{
			for (Object alert : informer.getAlertList())
			{
				alerts.add((Alert) alert);
			}
		}
		// This map is keyed by entity. If a batch holds X at severity 1 and then at 4, the second
		// alert is compared with 1, not with its own previousSeverity.
		Map<String, Integer> severities = new HashMap<String, Integer>();
		for (Alert alert : alerts)
		{
			// an earlier alert of the same entity in the list (one batch of events) is this one's previous severity
			Integer previousSeverity = severities.put(alert.getEntity(), alert.getSeverity());
			// The map is updated before this check, so an alert that is skipped still serves as
			// the previous severity for the next alert of its entity.
			if (alert.getSeverity() != (previousSeverity != null ? previousSeverity : alert.getPreviousSeverity()) && alert.getUserProperty("isAlertNewlyCreated") == null
					&& !"-1".equals(alert.getUserProperty("previousSeverity")) && !TRAP_ATTRIBUTE.equals(alert.getCategory()))
			{
				actionRunner.execute(() -> runActions(alert));
			}
		}
	}

	private static void runActions(Alert alert)
	{
		try
		{
			// A non-numeric source or category ends up in the NumberFormatException branch, which
			// logs at debug and runs no actions.
			long resourceId = Long.parseLong(alert.getSource());
			int attributeId = Integer.parseInt(alert.getCategory());
			Properties configData = new Properties();
			// collectionTime is set only when the alert carries DC_TIME.
			if (alert.getUserProperty("DC_TIME") != null)
			{
				configData.setProperty("collectionTime", alert.getUserProperty("DC_TIME"));
			}
			AMActionExecuter.executeAction(resourceId, attributeId, alert.getSeverity(), alert.getMessage(), alert.getModTime(), null, alert.getId(), false,
					alert.getUserProperty("CURRENT_ATTRIBUTE_VALUE"), configData);
		}
		catch (NumberFormatException e)
		{
			AMLog.debug("AMAlertListener : no actions for the alert of " + alert.getEntity() + " (source " + alert.getSource() + ", category " + alert.getCategory() + ")");
		}
		catch (Exception e)
		{
			AMLog.logActionInfo("AMAlertListener : actions of " + alert.getEntity() + " at severity " + alert.getSeverity() + " : " + e);
			e.printStackTrace();
		}
	}
}
