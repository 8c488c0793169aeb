/*
 * Checks whether the remote service set up in ServiceNowIntegConfig can be reached with the stored
 * URL and credentials, optionally through the global proxy. When a check fails, it sets a shared
 * failure flag, sends a status-change mail by reflection and starts one static timer that retries
 * every 30 seconds. When a retry succeeds, serviceNowUpDetected clears the flag, stops the timer
 * and mailer, and sends the recovery mail. The flag, task and timer are static, so every instance
 * shares them.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.ServiceNowService;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.joor.Reflect;

public class ServiceNowConnectivityHandler {

	ServiceNowService service = null;
	TPIServiceFactoryModel model = new TPIServiceFactoryModel();
	/**
	 * Static, so only one retry task exists at a time, whichever instance started it.
	 */
	static TimerTask snowMonitoringTask = null;
	private static Timer connectionCheckTimer = null;
	/**
	 * Volatile because the timer thread and request threads read and write it.
	 */
	private static volatile boolean connectivityFailed = false;

	public static boolean isConnectivityFailed() {
		return connectivityFailed;
	}

	public static void setConnectivityFailed(boolean connectivityFailed) {
		ServiceNowConnectivityHandler.connectivityFailed = connectivityFailed;
	}

	public ServiceNowConnectivityHandler() {
		model.setTpilogerr(Logger.getLogger(getClass().getName()));
		String url = ServiceNowIntegConfig.getInstance().getServiceNowUrl();
		// The settings are attached only when a URL is configured; the config Properties must then
		// be non-null.
		if (url != null) {
			Properties creds = ServiceNowIntegConfig.getInstance().getServiceNowConfig();
			String userName = creds.getProperty("username");
			String password = creds.getProperty("password");
			TPISettings settings = new TPISettings("SERVICENOW");
			settings.setServerURL(url);
			settings.setUserName(userName);
			settings.setPassword(password);
			model.setTpiSettings(settings);
		}
		service = new ServiceNowService(model);
		boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
		if (isProxyRequired) {
			Properties proxyData = ProxyUtil.getProxyProps(true);
			ProxyProps proxyProps = new ProxyProps(proxyData.getProperty("host"),
					Integer.parseInt(proxyData.getProperty("port")), proxyData.getProperty("username"),
					proxyData.getProperty("password"));

			// For example, "a.local;b.local" becomes two hosts that bypass the proxy.
			if (proxyData.getProperty("dontProxyList") != null
					&& !proxyData.getProperty("dontProxyList").isEmpty()) {
				List<String> excludeHost = Arrays.asList(proxyData.getProperty("dontProxyList").split(";"));
				proxyProps.setExcludedHosts(excludeHost);
			}
			// The port must parse as an integer, otherwise construction fails with
			// NumberFormatException.
			service.initializeHTTPClient(proxyProps);
		}
	}

	public void checkAndNotifyConnectivityFailure() {
		boolean isConnected = false;
		// Check connectivity
		try {
			TPISettings settings = service.getTpiSettings();
			AMLog.logAddOnIntegration(
					"ServiceNowConnectivityHandler.checkAndNotifyConnectivityFailure() | Proceeding to check the connectivity status of ServiceNow | URL : "
							+ settings.getServerURL());
			isConnected = service.canConnectToServiceNow(settings.getServerURL(), settings.getUserName(),
					settings.getPassword());
		} catch (TPIException tpie) {
			isConnected = false;
		}
		AMLog.logAddOnIntegration(
				"ServiceNowConnectivityHandler.checkAndNotifyConnectivityFailure() | isConnected : " + isConnected);
		// If connectivity works do nothing
		if (isConnected) {
			return;
		}
		// The flag is set before the alert, so a retry that succeeds can clear it and send the
		// recovery mail.
		connectivityFailed = true;
		// Else raise alarm
		try {
			Class cls = Class.forName("com.me.apm.cmdb.APMHelpDeskUtil");
			Reflect.on(cls).call("sendMailForHdStatusChange",
					new Object[] { AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, true });
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		startTimerTask();
	}

	public void startTimerTask() {
		// Repeated failures while a task exists do not start a second timer.
		if (snowMonitoringTask == null) {
			snowMonitoringTask = new TimerTask() {
				@Override
				public void run() {
					boolean isConnected = false;
					try {
						// The anonymous task captures this instance's service, so retries use the
						// settings in place when it was created.
						TPISettings settings = service.getTpiSettings();
						isConnected = service.canConnectToServiceNow(settings.getServerURL(),
								settings.getUserName(), settings.getPassword());
					} catch (TPIException tpie) {
						isConnected = false;
					}
					AMLog.logAddOnIntegration(
							"ServiceNowConnectivityHandler | Connection check performed from TimerTask | isConnected : "
									+ isConnected);
					if (isConnected) {
						serviceNowUpDetected();
					}
				}
			};

			connectionCheckTimer = new Timer("SERVICENOW_CONNECTION_CHECK");
			// The first retry runs after 30,000 ms and then every 30,000 ms.
			connectionCheckTimer.scheduleAtFixedRate(snowMonitoringTask, 30 * 1000,
					30 * 1000);
		}
	}

	/**
	 * Synchronized and guarded by the flag, so concurrent detections stop the timer and send the
	 * recovery mail only once per failure.
	 */
	public static synchronized void serviceNowUpDetected() {
		if (connectivityFailed) {
			connectivityFailed = false;
			stopTimerTask();
			try {
				Class cls = Class.forName("com.me.apm.cmdb.APMHelpDeskUtil");
				Reflect.on(cls).call("stopMailerTask");
				Reflect.on(cls).call("sendMailForHdStatusChange",
						new Object[] { AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, false });
			} catch (ClassNotFoundException e) {
				e.printStackTrace();

			}
		}
	}

	public static void stopTimerTask() {
		if (snowMonitoringTask != null) {
			// Cancelling the task stops its runs; the Timer thread is cancelled as well.
			snowMonitoringTask.cancel();
			snowMonitoringTask = null;
			if (connectionCheckTimer != null) {
				connectionCheckTimer.cancel();
				connectionCheckTimer = null;
			}
		}
	}
}
