package com.adventnet.appmanager.fault;

/**
 * Invokes an operation of an MBean of a monitored JMX application (the MBean operation action);
 * one implementation for each JMX client the product supports.
 */
public interface CAMJMXUtilInterface {

	/** Invokes methodName, with the params of the signature's types, on the MBean obNameStr of the monitor. */
	Object invokeMBeansOperations(int resourceID, String obNameStr, String methodName, Object[] params, String[] signature) throws Exception;
}
