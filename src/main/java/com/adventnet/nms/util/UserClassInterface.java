package com.adventnet.nms.util;

/**
 * Custom code that NmsUtil.invokeClass loads by class name and runs with the given arguments.
 */
public interface UserClassInterface
{
	/** Runs the custom code and returns its result as a string. */
	public String getResultString(String[] args) throws Exception;
}
