package com.adventnet.nms.alertdb.corba;

/**
 *	Generated from IDL interface "AlertObserver_CI"
 */

public interface AlertObserver_CI
	extends org.omg.CORBA.Object,org.omg.CORBA.portable.IDLEntity
{
	/**
	 * Operation update
	 */
	public void update(com.adventnet.nms.alertdb.corba.Alert_CI alt);

	/**
	 * Operation updateWithName
	 */
	public void updateWithName(com.adventnet.nms.alertdb.corba.Alert_CI[] alt);

}
