package com.adventnet.management;

/**
 * Told when a request of the ManagementServer fails with an exception.
 */
public interface ExceptionListener
{
	/**
	 * property belongs to the failed request; exception is what it failed with.
	 */
	public void processException(Property property, Exception exception);
}
