/*
 * Opens a JDBC connection on a worker thread so that the caller waits no longer than a fixed time.
 * connect copies the URL, user, password and driver name from the properties into fields, starts
 * the inner thread and joins it. It then reads the shared con field, which the thread sets to
 * either the Connection or the Exception it hit.
 */
package com.calvodex.appmanager.oraclecloud.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

public class AutonomousDBSocketConnection {

	String urlName = null;
	String userName = null;
	String passWord = null;
	String driverName = null;
	int connectTimeout = 5;
	Object con = null;

	public java.sql.Connection connect(Properties connectProp) throws SQLException {
		// With socketTimeOut 10, the join waits 40000 ms, and the worker uses loginTimeout 40 and
		// ReadTimeout 200000.
		int timeout = Constants.socketTimeOut * 4 * 1000;
		urlName = connectProp.getProperty("url");
		userName = connectProp.getProperty("userName");
		passWord = connectProp.getProperty("passWord");
		driverName = connectProp.getProperty("driverName");
		connectTimeout = timeout;
		AutonomousDBSoketThread thread = new AutonomousDBSoketThread();
		thread.setName("AutonomousDBSocketConnection -" + urlName + "-Time-" + new Date().toString());
		thread.start();
		try {
			thread.join(timeout, 1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if (thread.isAlive()) {
				AMLog.logCloudMonitorDebug("AutonomousDBSocketConnection interrupting the thread which is alive more than " + timeout + " ms. for urlname:" + urlName + " with userName::" + userName);
				thread.interrupt();
				// Overwriting con with a SQLException makes the timeout reach the caller as a
				// thrown exception.
				con = new SQLException("Login timed out");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (con != null) {
			if (con instanceof SQLException) {
				throw (SQLException) con;
			} else {
				// Any other Exception, such as one from loading the driver class, ends as null,
				// and so does a null from Driver.connect when the driver does not accept the URL.
				return (con instanceof Connection) ? (Connection) con : null;
			}
		} else {
			return null;
		}
	}

	class AutonomousDBSoketThread extends Thread {
		public void run() {
			Driver d = null;
			try {
				d = (Driver) Class.forName(driverName).newInstance();
			} catch (Exception e) {
				con = e;
				e.printStackTrace();
				return;
			}
			Properties p1 = new Properties();
			p1.put("user", userName);
			// The literal string NULL stands for an empty password.
			if (passWord.equals("NULL")) {
				p1.put("password", "");
			} else {
				p1.put("password", passWord);
			}
			p1.put("loginTimeout", 4 * Constants.socketTimeOut);
			p1.put("oracle.jdbc.ReadTimeout", String.valueOf(5 * (4 * Constants.socketTimeOut) * 1000));
			try {
				con = d.connect(urlName, p1);
			} catch (Exception e) {
				con = e;
			}
		}
	}
}
