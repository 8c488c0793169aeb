package com.adventnet.nms.alertdb.corba;

/**
 *	Generated from IDL interface "AlertAPI_CI"
 */

public interface AlertAPI_CI
	extends org.omg.CORBA.Object,org.omg.CORBA.portable.IDLEntity,com.adventnet.nms.common.corba.CommonAPI_CI
{
	/**
	 * Operation clearAlert_CT
	 */
	public void clearAlert_CT(com.adventnet.nms.alertdb.corba.Alert_CI alert);

	/**
	 * Operation deleteAlert_CT
	 */
	public void deleteAlert_CT(com.adventnet.nms.alertdb.corba.Alert_CI alert);

	/**
	 * Operation getAlert_CT
	 */
	public com.adventnet.nms.alertdb.corba.Alert_CI getAlert_CT(String key);

	/**
	 * Operation getAlerts_CT
	 */
	public com.adventnet.nms.alertdb.corba.Alert_CI[] getAlerts_CT(com.adventnet.nms.alertdb.corba.Alert_CI matching,com.adventnet.nms.alertdb.corba.Alert_CI notmatching);

	/**
	 * Operation getClearAlertsCount
	 */
	public int getClearAlertsCount();

	/**
	 * Operation getAnnotationNotes
	 */
	public String getAnnotationNotes(String where);

	/**
	 * Operation getCriticalAlertsCount
	 */
	public int getCriticalAlertsCount();

	/**
	 * Operation getMajorAlertsCount
	 */
	public int getMajorAlertsCount();

	/**
	 * Operation getMaxSeverityOfAlerts
	 */
	public int getMaxSeverityOfAlerts();

	/**
	 * Operation getMinorAlertsCount
	 */
	public int getMinorAlertsCount();

	/**
	 * Operation getWarningAlertsCount
	 */
	public int getWarningAlertsCount();

	/**
	 * Operation getTotalAlertCount
	 */
	public int getTotalAlertCount();

	/**
	 * Operation getAlertQueueSize
	 */
	public int getAlertQueueSize();

	/**
	 * Operation pickUpAlert_CT
	 */
	public void pickUpAlert_CT(com.adventnet.nms.alertdb.corba.Alert_CI alert,String roleName);

	/**
	 * Operation registerForAlerts_CT
	 */
	public boolean registerForAlerts_CT(com.adventnet.nms.alertdb.corba.AlertObserver_CI alertObserver);

	/**
	 * Operation deRegisterForAlerts_CT
	 */
	public boolean deRegisterForAlerts_CT(com.adventnet.nms.alertdb.corba.AlertObserver_CI ao);

	/**
	 * Operation saveAlertState
	 */
	public void saveAlertState();

	/**
	 * Operation setAutoCommit
	 */
	public boolean setAutoCommit(boolean transactional);

	/**
	 * Operation updateNotes_CT
	 */
	public void updateNotes_CT(com.adventnet.nms.alertdb.corba.Alert_CI alert,String data);

	/**
	 * Operation updateNotesForUser_CT
	 */
	public void updateNotesForUser_CT(com.adventnet.nms.alertdb.corba.Alert_CI alert,String user,String operation);

}
