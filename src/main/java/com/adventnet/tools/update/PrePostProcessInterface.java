package com.adventnet.tools.update;

import java.util.Properties;

/**
 * A step that the patch installer runs before or after it applies (install) or takes back (revert)
 * a patch. install and revert return a status code; getErrorMsg tells why a step failed.
 */
public interface PrePostProcessInterface
{
	public int install(Properties properties);

	public int revert(Properties properties);

	/**
	 * The reason for the last install or revert that failed.
	 */
	public String getErrorMsg();

	/**
	 * The files the step changes, which the installer backs up first when isFilesToBeBackedUp.
	 */
	public Object[] getFilesToModify();

	public boolean isFilesToBeBackedUp();
}
