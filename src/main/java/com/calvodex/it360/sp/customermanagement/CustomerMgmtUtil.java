/*
 * Defines the operation names and numeric result codes for customer and site management.
 * getMessage maps each code to a localized message through FormatUtil resource keys.
 * isValidContextOperation decides which operations the current server role may run.
 */
package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

public class CustomerMgmtUtil {
	/**
	 * These operation names are the only ones isValidContextOperation accepts.
	 */
	public static final String ADDCUSTOMER = "AddCustomer";
	public static final String ADDSITE = "AddSite";
	public static final String ASSO_MONITOR_2_SITE = "AssociateMonitor";
	public static final String GET_SITEINFO = "GetSiteInfo";

	/**
	 * Codes 10000 to 10012 report failures, and codes 10050 to 10052 below report successes.
	 */
	public static final int CUSTOMER_EXISTS = 10000;
	public static final int EMPTY_CUSTOMERNAME = 10001;
	public static final int PROBLEM_CUST_ADDITION = 10002;
	public static final int EMPTY_OPERATION = 10003;
	public static final int GENERAL_ERROR = 10004;
	public static final int INVALID_OPERATION = 10005;
	public static final int CUSTOMER_NOT_AVAILABLE = 10006;
	public static final int EMPTY_SITENAME = 10007;
	public static final int SITE_EXISTS = 10008;
	public static final int EMPTY_RESID = 10009;
	public static final int RESID_NOT_AVAILABLE = 10010;
	public static final int INVALID_RESID = 10011;
	public static final int SITE_NOT_AVAILABLE = 10012;	
	public static final int CUSTOMER_ADDED = 10050;
	public static final int SITE_ADDED = 10051;
	public static final int RESRC_ASSOCIATED = 10052;

	/**
	 * Each known code maps to exactly one resource key. For an unknown code, the code is appended
	 * after a space to the invalidcode key, so 99 looks up "it360.sp.customermgmt.invalidcode 99".
	 */
	public static String getMessage(int returnCode) {
		switch (returnCode) {
		case CUSTOMER_EXISTS:
			return FormatUtil.getString("it360.sp.customermgmt.customerexists");
		case EMPTY_CUSTOMERNAME:
			return FormatUtil.getString("it360.sp.customermgmt.emptycustomer");
		case PROBLEM_CUST_ADDITION:
			return FormatUtil.getString("it360.sp.customermgmt.problemaddcustomer");
		case EMPTY_OPERATION:
			return FormatUtil.getString("it360.sp.customermgmt.emptyoperation");
		case GENERAL_ERROR:
			return FormatUtil.getString("it360.sp.customermgmt.generalerror");
		case INVALID_OPERATION:
			return FormatUtil.getString("it360.sp.customermgmt.invalidoperation");
		case CUSTOMER_NOT_AVAILABLE:
			return FormatUtil.getString("it360.sp.customermgmt.nocustomer");
		case EMPTY_SITENAME:
			return FormatUtil.getString("it360.sp.customermgmt.emptysite");
		case SITE_EXISTS:
			return FormatUtil.getString("it360.sp.customermgmt.siteexists");
		case EMPTY_RESID:
			return FormatUtil.getString("it360.sp.customermgmt.emptyresrcid");
		case RESID_NOT_AVAILABLE:
			return FormatUtil.getString("it360.sp.customermgmt.noresrcid");
		case INVALID_RESID:
			return FormatUtil.getString("it360.sp.customermgmt.invalidresrcid");
		case SITE_NOT_AVAILABLE:
			return FormatUtil.getString("it360.sp.customermgmt.nosite");	
		case CUSTOMER_ADDED:
			return FormatUtil.getString("it360.sp.customermgmt.customeradded");
		case SITE_ADDED:
			return FormatUtil.getString("it360.sp.customermgmt.siteadded");
		case RESRC_ASSOCIATED:
			return FormatUtil.getString("it360.sp.customermgmt.monitorassociated2site");			
		default:
			return FormatUtil.getString("it360.sp.customermgmt.invalidcode "+returnCode);
		}
	}
	
	/**
	 * The admin server role is checked first. An admin server accepts AddCustomer, AddSite and
	 * GetSiteInfo, and a managed server accepts AssociateMonitor and GetSiteInfo. Any other role,
	 * or a null operation, gives false, and so does AssociateMonitor on an admin server.
	 */
	public static boolean isValidContextOperation (String operation) {
		if (EnterpriseUtil.isIt360MSPAdminServer()) {
			if (ADDCUSTOMER.equals(operation) || ADDSITE.equals(operation) || GET_SITEINFO.equals(operation))
				return true;
		} else if (EnterpriseUtil.isIt360MSPManagedServer()) {
			if (ASSO_MONITOR_2_SITE.equals(operation) || GET_SITEINFO.equals(operation))
				return true;			
		}
		return false;
	}
}
