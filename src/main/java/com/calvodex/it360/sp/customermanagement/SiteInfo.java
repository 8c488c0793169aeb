/*
 * Holds a site's id, name, owning customer id and contact details as an AMManagedObject. The int
 * fields stay 0 and the strings stay null until they are set.
 */
package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.server.dao.AMManagedObject;

public class SiteInfo extends AMManagedObject {
	private static final long serialVersionUID = 1L;
	
	private int siteID;
	private String siteName;
	/**
	 * Links the site to a CustomerInfo's customerID. CustomerInfo.addSite does not fill it, so it
	 * stays 0 unless setCustomerID is called.
	 */
	private int customerID;
	private String contactPerson;
	private String contactEmail;

	public void setSiteID(int sId) {
		this.siteID = sId;
	}
	
	public void setCustomerID(int customerId) {
		this.customerID = customerId;
	}
	
	public void setSiteName (String sName) {
		this.siteName = sName;
	}
	
	public void setContactPerson (String contPerson) {
		this.contactPerson = contPerson;
	}

	public void setContactEmail (String conatctMail) {
		this.contactEmail = conatctMail;
	}

	public int getSiteID() {
		return siteID;
	}

	public int getCustomerID() {
		return customerID;
	}
	
	public String getSiteName () {
		return siteName;
	}
	
	public String getContactPerson () {
		return contactPerson;
	}
	
	public String contactEmail () {
		return contactEmail;
	}
}
