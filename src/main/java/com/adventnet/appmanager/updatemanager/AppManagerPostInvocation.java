package com.adventnet.appmanager.updatemanager;

import com.adventnet.tools.update.PrePostProcessInterface;

import java.util.Properties;

/**
 * Post-processing hook for the update manager; performs no changes.
 */

public class AppManagerPostInvocation implements PrePostProcessInterface{

  /**
   * The return value is the same for every input, so install never reports failure; the keys set
   * by main are not read here.
   */
  public int install(Properties prop)
  {   
    return 1;
  } 

  public int revert(java.util.Properties status)
  {
    return 1;

  }
  
  public String getErrorMsg()
  {

    String errorMsg = "APP:Install Error";

    return errorMsg;
  }

	/**
	 * Specifies the added files to be moved to revert directory at any failure
	 * @return always null, no files are specified
	 */  
	public Object[] getFilesToModify()
	{
		return null;
	}
		
	/**
	 * Specified the option of backup
	 * if the existing files has to be backed up before moving to modified directory during install
	 * @return true if the existing file(s) (specified in getFilesToModify ) has to be backed up before modification
	 */		
	public boolean isFilesToBeBackedUp()
	{
		// Asks for a backup even though getFilesToModify names no files.
		return true;
	}
  
  /**
   * Manual test entry point; it discards install's result.
   */
  public static void main(String args[])
  {
    Properties p = new Properties();
    p.setProperty("patchversion","test");
    p.setProperty("home","./");
    AppManagerPostInvocation Obj = new AppManagerPostInvocation();
    Obj.install(p);
  }
}
