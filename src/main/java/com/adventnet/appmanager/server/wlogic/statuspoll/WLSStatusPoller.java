/*
 * Checks whether a WebLogic server answers over JMX and turns the outcome into a TestResult.
 * setProperties must run first so test() knows which resource, type and port to probe. test()
 * reuses an MBeanServer cached per resource name, looks one up when none is cached, and times a
 * call on it. On failure it drops the cached reference and marks the server DOWN in the database.
 */
package com.adventnet.appmanager.server.wlogic.statuspoll;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMMBeanServerCacheHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.statuspoll.server.TestData;
import com.adventnet.nms.applnfw.statuspoll.server.TestResult;

import java.sql.PreparedStatement;
import java.util.Properties;

import javax.management.MBeanServer;

public class WLSStatusPoller extends TestData {

	private int portNo;

	private String resourceName;

	private String resourceType;

	/**
	 * Only keys present in props overwrite the fields, so earlier values survive a partial update;
	 * a non-numeric portNo makes Integer.parseInt throw before super.setProperties runs.
	 */
	@Override
	public void setProperties(Properties props) {
		String temp = null;

		if ((temp = props.getProperty("resourceName")) != null) {
			resourceName = temp;
		}
		if ((temp = props.getProperty("resourceType")) != null) {
			resourceType = temp;
		}
		if ((temp = props.getProperty("portNo")) != null) {
			portNo = Integer.parseInt(temp);
		}

		super.setProperties(props);
	}

	@Override
	public TestResult test() {
		TestResult result = new TestResult();
		AMMBeanServerCacheHandler handler = AMMBeanServerCacheHandler.getInstance();
		MBeanServer server = handler.getMBeanServerForResource(resourceName);
		if (server == null) {
			CollectData c = new CollectData();
			c.setResourceName(resourceName);
			c.setResourceType(resourceType);
			c.setApplnDiscPort(portNo);
			try {
				long dcTime = System.currentTimeMillis();
				// The next poll time is 1000 * 60 * 5 = 300000 ms, five minutes after dcTime.
				long nextpoll = dcTime + (1000 * 60 * 5);
				server = AMDataCollector.lookupMBeanServerAndDeployAgent(c, dcTime, nextpoll);
			} catch (Exception ex) {
				result.setMessageToMgr("Weblogic status poll testing failed");
				result.setTestSeverity(4);
				result.setTestSucceded(false);
				ex.printStackTrace();
			}
		}
		try {
			if (server != null) {
				long time = System.currentTimeMillis();
				// Any remote call would do; its elapsed time becomes the response time, and an
				// exception here is treated as the server being down.
				server.getDefaultDomain();
				long responseTime = (System.currentTimeMillis() - time);
				result.setResponseTime((int) responseTime);
				result.setMessageToMgr("Weblogic Server is Up and Running");
				result.setTestSeverity(5);
				result.setTestSucceded(true);
			}
		} catch (Exception ex) {
			// Dropping the cached reference makes the next poll look the server up again instead
			// of reusing this one.
			handler.removeMBeanReference(resourceName);
			AMConnectionPool.getInstance();
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(
						"update AM_WLS_ServerDetails,AM_ManagedObject set STATE='DOWN' where AM_WLS_ServerDetails.RESID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=?");
				ps.setString(1, resourceName);
				AMConnectionPool.executeUpdateStmt(ps);
			} catch (Exception exp) {
				exp.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
			result.setMessageToMgr("Weblogic Server is down");
			result.setTestSeverity(1);
			result.setTestSucceded(false);
		}
		return result;

	}

}
