/*
 * Holds one queue manager connection and at most one PCF message agent for a single monitored
 * resource. The connection is borrowed from the shared object pool under a key that pairs the
 * resource's Properties with an MQConnectionFactory. getQmanagerConnection and getPCFConnection
 * reuse the cached objects after a liveness probe and rebuild them when it fails, and the PCF
 * agent runs on the cached queue manager. Callers finish with returnConnection to hand the manager
 * back to the pool, or with closeConnection to discard it; both clear the cached field, so the
 * next get borrows again.
 */
package com.me.apm.server.mqseries.connection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFMessageAgent;
import com.me.apm.server.mqseries.constants.MQConstants;
import com.me.apm.server.pool.AMObjectKey;
import com.me.apm.server.pool.AMObjectPoolFactoryImpl;

import java.util.Properties;

public class MQConnectionHandler {
	/**
	 * Connected on top of qmanagerConnection, so it is disconnected before that connection is
	 * returned or discarded.
	 */
	private PCFMessageAgent pcfMessageAgent = null;
	private AMObjectKey poolableKey = null;
	private MQQueueManager qmanagerConnection = null;
	/**
	 * Used only in log messages; stays -1 when the properties carry no resourceid.
	 */
	private int resourceId = -1;

	public MQConnectionHandler(Properties props) throws Exception {
		try {
			// The value may be an Integer or a String, so it goes through String.valueOf before
			// parsing; a non-numeric value throws and is rethrown after logging.
			resourceId = Integer.parseInt(String.valueOf(props.getOrDefault("resourceid", -1)));
			MQConnectionFactory factory = new MQConnectionFactory();
			poolableKey = new AMObjectKey(props, factory);
		} catch (Exception e) {
			AMLog.debug("MQConnectionHandler :: MQConnectionHandler() :: " + "An exception occured while trying to create Connection Handler :: Error info - "
					+ e.getMessage() + " :: ResourceID - " + resourceId);
			e.printStackTrace();
			throw e;
		}
	}

	public MQQueueManager getQmanagerConnection() throws MQException, Exception {
		try {
			// Validate cached object before returning
			if (qmanagerConnection != null) {
				boolean isValid = true;
				try {
					// Minimal validation to check if connection is still active
					qmanagerConnection.getCommandInputQueueName();
				} catch (Exception e) {
					isValid = false;
					AMLog.debug("MQConnectionHandler :: getQmanagerConnection() :: Cached connection is no longer valid (validation query failed). Closing and creating a new connection :: Error info - " + e.getMessage() + " :: ResourceID - " + resourceId);
				}
				if (!isValid) {
					// The PCF agent is bound to the dead manager, so it is dropped before
					// closeConnection discards the manager itself.
					if (pcfMessageAgent != null) {
						try {
							pcfMessageAgent.disconnect();
						} catch (Exception ex) {
							AMLog.debug("MQConnectionHandler :: getQmanagerConnection() :: Error while disconnecting PCF agent of invalid connection :: Error info - " + ex.getMessage() + " :: ResourceID - " + resourceId);
						}
						pcfMessageAgent = null;
					}
					// closeConnection destroys the object through the pool instead of returning
					// it, so the broken connection is not lent out again.
					closeConnection();
				}
			}
			// Now create connection if not already cached
			if (qmanagerConnection == null) {
				// A borrow failure is logged and rethrown, and the field stays null, so the next
				// call tries again.
				qmanagerConnection = (MQQueueManager) AMObjectPoolFactoryImpl.getFactory().createObjectPool().borrowObject(poolableKey);
			}
		} catch (Exception exception) {
			AMLog.debug("MQConnectionHandler :: getQmanagerConnection() :: " + "An exception occured while trying to get Queue Manager Connection :: Error info - "
					+ exception.getMessage() + " :: ResourceID - " + resourceId);
			exception.printStackTrace();
			throw exception;
		}
		return qmanagerConnection;
	}

	public void returnConnection() {
		try {
			// The PCF agent is disconnected first so it does not outlive the manager that goes
			// back to the pool.
			if (pcfMessageAgent != null) {
				try {
					pcfMessageAgent.disconnect();
				} catch (Exception ex) {
					AMLog.debug("MQConnectionHandler :: returnMQConnection :: Error Occured while disconnecting PCF agent : Message = " + ex.getMessage() + " :: ResourceID - " + resourceId);
				}
				pcfMessageAgent = null;
			}
			if (qmanagerConnection != null) {
				// Clearing the field makes a later get borrow again instead of reusing an object
				// now held by the pool.
				AMObjectPoolFactoryImpl.getFactory().createObjectPool().returnObject(poolableKey, qmanagerConnection);
				qmanagerConnection = null;
			}
		} catch (Exception e) {
			// Failures are only logged; callers never see an exception from returning.
			AMLog.debug("MQConnectionHandler :: returnMQConnection :: Error Occured while returning connection to the pool : Message = " + e.getMessage() + " :: ResourceID - " + resourceId);
			e.printStackTrace();
		}
	}

	public void closeConnection() {
		try {
			if (qmanagerConnection != null) {
				AMObjectPoolFactoryImpl.getFactory().createObjectPool().closeObject(poolableKey, qmanagerConnection);
			}
			// Cleared on both paths, so even a failed close leaves the handler ready to borrow a
			// new connection. The PCF agent is not touched here; callers drop it themselves.
			qmanagerConnection = null;
		} catch (Exception e) {
			qmanagerConnection = null;
			AMLog.debug("MQConnectionHandler :: closeConnection :: Error Occured while closing connection : Message = " + e.getMessage() + " :: ResourceID - " + resourceId);
			e.printStackTrace();
		}
	}

	public PCFMessageAgent getPCFConnection() throws MQException, Exception {
		try {
			// Validate existing PCF connection before reuse
			if (pcfMessageAgent != null) {
				boolean isValid = true;
				try {
					// If underlying queue manager is invalid, PCF connection is invalid
					qmanagerConnection.getCommandInputQueueName();
				} catch (Exception e) {
					isValid = false;
					AMLog.debug("MQConnectionHandler :: getPCFConnection() :: Cached PCF connection is no longer valid (validation query failed). Disconnecting and creating a new connection :: Error info - " + e.getMessage() + " :: ResourceID - " + resourceId);
				}
				if (!isValid) {
					try {
						pcfMessageAgent.disconnect();
					} catch (Exception ex) {
						AMLog.debug("MQConnectionHandler :: getPCFConnection() :: Error while disconnecting invalid PCF agent :: Error info - " + ex.getMessage() + " :: ResourceID - " + resourceId);
					}
					pcfMessageAgent = null;
					// Also close qmanager connection associated with invalid PCF
					closeConnection();
				}
			}
			// Create new PCF if none cached
			if (pcfMessageAgent == null) {
				pcfMessageAgent = new PCFMessageAgent();
				// Same CCSID precedence as MQConnectionFactory.createObject: the pool-key value,
				// then Constants.mqccsid unless "-1"; 0 keeps the agent's default character set.
				int ccsid = 0;
				if (poolableKey.getProps().getProperty(MQConstants.CCSID_PROPERTY) != null
						&& !"".equals(poolableKey.getProps().getProperty(MQConstants.CCSID_PROPERTY))) {
					ccsid = Integer.parseInt(poolableKey.getProps().getProperty(MQConstants.CCSID_PROPERTY));
				} else if (Constants.mqccsid != null && !Constants.mqccsid.equals("-1")) {
					ccsid = Integer.parseInt(Constants.mqccsid);
				}
				if (ccsid != 0) {
					pcfMessageAgent.setCharacterSet(ccsid);
				}
				// getQmanagerConnection reuses the cached manager or borrows one, so the agent and
				// the handler share the same connection.
				pcfMessageAgent.connect(this.getQmanagerConnection());
			}
		} catch (Exception exception) {
			AMLog.debug("MQConnectionHandler :: getPCFConnection() :: " + "An Fatal error occured while trying to get PCF Connection - Error info " + exception.getMessage() + " :: ResourceID - " + resourceId);
			exception.printStackTrace();
			throw exception;
		}
		return pcfMessageAgent;
	}
}
