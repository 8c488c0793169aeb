package com.adventnet.nms.alertdb;

import java.io.Serializable;
import java.util.Vector;

/**
 * Carries an alert, or a list of alerts, together with information
 * about the operation performed on it.
 *
 */

public class AlertActionInformer implements Serializable {

    /**
     * Stays 0 unless a constructor or a positive value through setOperation sets it.
     */
    private int operation;
    private String userName;
    private Alert alert;
    private String notes;
    private Vector alertList;
	private boolean batchUpdate;

    /**
     * Constructs an empty <code>AlertActionInformer</code> object.
     */
public AlertActionInformer()
    {
    }

    /**
     * Constructs an <code>AlertActionInformer</code> object with the
     * specified arguments.
     *
     * @param operation the operation performed on an alert
     * @param  user  name of the user
     * @param  alert the alert on which the operation is performed
     */
    public AlertActionInformer(int operation, String user,
				 Alert alert) 
    {
	// Only the single alert is set; the alert list stays null, so readers must check which of the
	// two is filled.
	this.userName = user;
	this.operation = operation;
	this.alert = alert;
    }

    /**
     * Constructs an <code>AlertActionInformer</code> object with the
     * specified arguments.
     *
     * @param operation  the operation performed on an alert
     * @param user  name of the user
     * @param list  the vector which contains list of alerts
     */
    public AlertActionInformer(int operation, String user,
				Vector list) 
    {
	// Only the list is set and the single alert stays null; notes also stay null.
	this.userName = user;
	this.operation = operation;
	this.alertList = list;
    }

    /**
     * Constructs an <code>AlertActionInformer</code> object with the
     * specified arguments.
     *
     * @param operation the operation performed on an alert
     * @param user  name of the user
     * @param notes Text of the note added to the alert
     * @param alert the alert on which the operation is performed
     */
    public AlertActionInformer(int operation, String user,
				 String notes, Alert alert) 
    {
	// Notes travel with the single alert; the alert list stays null.
	this.userName = user;
	this.operation = operation;
	this.notes = notes;
	this.alert = alert;
    }

	
    /**
     * Sets whether batch updates are used.
     * @param batchUpdateFlag the batch update flag
     */

    public void setBatchUpdate(boolean batchUpdateFlag)
    {
	    // The flag is only stored here; this class never reads it except through isBatchUpdate.
	    this.batchUpdate = batchUpdateFlag;
    }
    /**
     * Returns true if batch updates are used.
     * @return boolean
     */
    public boolean isBatchUpdate()
    {
	    return batchUpdate;
    }    

    /**
     * Gets the operation performed on an alert.
     *
     * @return operation the operation performed on an alert
     */
    public int getOperation() 
    {
	return operation;
    }

    /**
     * Sets the operation performed on an alert. Values that are not
     * positive are ignored.
     *
     * @param operation  the operation performed on an alert
     */

    public void setOperation(int operation) 
    {
	// Zero and negative values leave the current operation unchanged, so the default of 0 from the
	// empty constructor can only be replaced by a positive code.
	if (operation > 0) {
	    this.operation = operation;
	}
    }

    /**
     * Gets the name of the user performing the operation on the alert.
     *
     * @return userName name of the user
     */

    public String getUserName() 
    {
	return userName;
    }
    /**
     * Sets the name of the user performing operation on the alert.
     *
     * @param user name of the user
     */
    public void setUserName(String user) 
    {
	this.userName = user;
    }

    /**
     * Gets the alert on which the operation is performed.
     *
     * @return alert the alert on which the operation is performed
     * @see com.adventnet.nms.alertdb.Alert
     */

    public Alert getAlert() 
    {	
	return alert;
    }

    /**
     * Sets the alert on which the operation is performed.
     *
     * @param alert the alert on which the operation is performed
     * @see com.adventnet.nms.alertdb.Alert
     */

    public void setAlert(Alert alert) {	
	this.alert = alert;
    }

    /**
     * Gets the list of alerts received.
     *
     * @return <code>Vector</code> list of the alerts received
     * @see com.adventnet.nms.alertdb.Alert
     */

    public Vector getAlertList() 
    {	
	// The same Vector passed in is returned, so changes made through it by the caller are seen
	// here.
	return alertList;
    }


    /**
     * Sets the list of alerts.
     *
     * @param list  list of alerts
     * @see com.adventnet.nms.alertdb.Alert
     */

    public void setAlertList(Vector list) {	
	this.alertList = list;
    }
    
    /**
     * Gets the text of the note added to the alert.
     *
     * @return notes text of the note added to the alert
     */

    public String getNotes()
    {	
	return notes;
    }
    
    /**
     * Sets the text of the note added to the alert.
     *
     * @param notes Text of the notes added to the alert 
     */

    public void setNotes(String notes) {	
	this.notes = notes;
    }
}
