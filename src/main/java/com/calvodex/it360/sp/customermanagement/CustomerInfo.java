/*
 * Holds a customer's id, name, contacts and login URL together with its sites, as an
 * AMManagedObject. Sites are kept in two parallel vectors, one of SiteInfo objects and one of site
 * names. The three-argument addSite builds a SiteInfo and fills both vectors.
 */
package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.server.dao.AMManagedObject;

import java.util.Vector;

public class CustomerInfo extends AMManagedObject {
	private static final long serialVersionUID = 1L;
	
	private int customerID;
	private String customerName;
	private String contactPerson;
	private String contactEmail;
	private String loginUrl;
	
	/**
	 * The getters return these vectors themselves, so changes a caller makes to them show up in
	 * this object.
	 */
	private Vector<SiteInfo> siteInfoObjects = new Vector<SiteInfo>();
	private Vector<String>	siteNames = new Vector<String>();

	public void setCustomerID(int customerId) {
		this.customerID = customerId;
	}
	
	public void setCustomerName (String custName) {
		this.customerName = custName;
	}
	
	public void setContactPerson (String contPerson) {
		this.contactPerson = contPerson;
	}

	public void setContactEmail (String conatctMail) {
		this.contactEmail = conatctMail;
	}
	
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	
	public int getCustomerID() {
		return customerID;
	}
	
	public String getCustomerName() {
		return customerName;
	}
	
	public String getContactPerson() {
		return contactPerson;
	}

	public String getContactEmail() {
		return contactEmail;
	}
	
	public String getLoginUrl() {
		return loginUrl;
	}
	
	public Vector<SiteInfo> getSites() {
		return this.siteInfoObjects;
	}
	
	public void addSite (SiteInfo siteObj) {
		this.siteInfoObjects.add(siteObj);
	}
	
	public Vector<String> getSiteNames() {
		return this.siteNames;
	}

	public void addSiteName (String siteName) {
		this.siteNames.add(siteName);
	}
	
	/**
	 * Null arguments leave the matching SiteInfo fields unset. A null siteName still adds the site
	 * object but no name, so the two vectors can differ in length. The new site's customerID is
	 * not set here.
	 */
	public void addSite (String siteName, String contactPerson, String contactEmail) {
		SiteInfo siteObject = new SiteInfo();
		
		if (siteName != null)  {
			siteObject.setSiteName(siteName);
			addSiteName(siteName);
		}
		
		if (contactPerson != null)
			siteObject.setContactPerson(contactPerson);
		
		if (contactEmail != null)
			siteObject.setContactEmail(contactEmail);
		
		addSite(siteObject);
	}
}
