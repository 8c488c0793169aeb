package com.adventnet.nms.util;

import com.adventnet.management.log.LogUser;

import org.omg.CORBA.ORB;

/**
 * This class is a Helper class for Common Util .
 * Used to pass CORB orb reference .
 * Also used to pass Log instances.
 *
 */

public class CommonUtilHelper{
	//Orb reference
	protected static ORB c_orb_ref=null;
	//Status LogUser
	protected static LogUser c_log = null;
	//Error LogUser
	protected static LogUser c_errlog = null;

	/*Static method to set ORB Reference */
	/**
	 * set Orb refernce 
	 */
	public static void setOrb(ORB p_orb){
		// Static, so one ORB serves the whole process; getOrb returns null until this is called.
		c_orb_ref=p_orb;
	}

	/*Method to get  ORB reference*/

	/**
	 * get Orb refernce 
	 */
	public static ORB getOrb(){
		return c_orb_ref;
	}


	/*Static method to set status Logger reference */
	/**
	 * set Status Logger refernce 
	 */
	public static void setLog(LogUser p_log){
		// getLog returns null until this is called.
		c_log=p_log;
	}

	/*Method to get Status Logger reference*/

	/**
	 * get Status Logger refernce 
	 */
	public static LogUser getLog(){
		return c_log;
	}


	/*Static method to set Error Logger reference */
	/**
	 * set Error Logger refernce 
	 */
	public static void setErrLog(LogUser p_log){
		// getErrLog returns null until this is called.
		c_errlog=p_log;
	}

	/*Method to get Error Logger reference*/

	/**
	 * get Error Logger refernce 
	 */
	public static LogUser getErrLog(){
		return c_errlog;
	}
}
