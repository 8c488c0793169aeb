package com.adventnet.appmanager.server.framework.ftp;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Data collector of the FTP monitor: FTPServiceMonitor connects, logs in and, as configured,
 * downloads and uploads a test file; this class decides which transfers are small enough and
 * converts the sizes.
 */
public class FTPMonitorDataCollector implements CustomDCInf {

	// Files above this size are not transferred by a poll.
	static final long TRANSFER_LIMIT_BYTES = 10L * 1024 * 1024;

	public String callMain(Properties p) {
		return new FTPServiceMonitor(this).getFtpData(p);
	}

	/**
	 * Connects and logs in ("User Name", or anonymous without one); the result holds
	 * "authentication" (passed or failed) and, on failure, "error".
	 */
	public Properties CheckAuthentication(Properties p) {
		Properties result = new Properties();
		FTPClient client = new FTPClient();
		try {
			int timeout = Integer.parseInt(String.valueOf(p.get("Timeout")).trim());
			client.setConnectTimeout(Math.min(timeout, 900) * 1000);
			client.setDefaultTimeout(Math.min(timeout, 900) * 1000);
			client.connect((String) p.get("Target Address"), Integer.parseInt((String) p.get("Port No")));
			String user = (String) p.get("User Name");
			String password = (String) p.get("Password");
			if (user == null || user.equals("null") || user.trim().equals("")) {
				user = "anonymous"; //No I18N
			}
			if (password == null || password.equals("null") || password.trim().equals("")) {
				password = " ";
			}
			if (client.login(user, password)) {
				result.setProperty("authentication", "passed");
			} else {
				result.setProperty("authentication", "failed");
				result.setProperty("error", FormatUtil.getString("am.ftp.authentication.failed"));
			}
		} catch (Exception e) {
			AMLog.debug("FTPMonitorDataCollector.CheckAuthentication() : " + e.getMessage()); //No I18N
			result.setProperty("authentication", "failed");
			result.setProperty("error", String.valueOf(e.getMessage()));
		} finally {
			try {
				if (client.isConnected()) {
					client.disconnect();
				}
			} catch (Exception e) {
				// already closed
			}
		}
		return result;
	}

	public boolean isWithinTransferLimit(long sizeInBytes) {
		return sizeInBytes <= TRANSFER_LIMIT_BYTES;
	}

	/**
	 * The folder of the given file (local or remote path); "." for a bare file name.
	 */
	public String getFilePath(String fileName) {
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		if (slash < 0) {
			return ".";
		}
		return slash == 0 ? fileName.substring(0, 1) : fileName.substring(0, slash);
	}

	public double getSizeInKB(long sizeInBytes) {
		return Math.round(sizeInBytes / 1024.0 * 100) / 100.0;
	}

	public double getSizeInMB(long sizeInBytes) {
		return Math.round(sizeInBytes / (1024.0 * 1024.0) * 100) / 100.0;
	}
}
