/*
 * Shared string constants for the service-provider customer views, some used as identifiers and
 * others as SQL. The holistic-application queries select customers, sites and BSGs from
 * AM_ManagedObject by their APP_TYPE in AM_HOLISTICAPPLICATION_EXT. The remaining queries read the
 * CUSTOMERINFO, SITEINFO and RESELLERINFO tables. Some entries are fragments meant to be appended
 * to these queries.
 */
package com.calvodex.it360.sp.util;

public interface It360SPConstants {

	String ALLCUST ="allcustomers";
	String ALLBSG ="allbsgs";
	String SELECTEDCUST = "selectedcustomer";
	String CUSTLIST ="customerlist";
	/**
	 * Returns one row per BSG0 or BSG1 parent for each mapped child, in seven columns ordered by
	 * parent id. The child columns are null when a parent has no children, and the last column is
	 * BSG1 only when the child is itself BSG1.
	 */
	String BSG_QUERY = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('BSG0', 'BSG1') left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID left join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='BSG1' where parent.RESOURCEID=ha.HAID order by parent.RESOURCEID";
	/**
	 * BSG_LIST0 lists only BSG0 objects, while BSG_LIST below lists both BSG0 and BSG1.
	 */
	String BSG_LIST0 = "select ammo.RESOURCEID, ammo.DISPLAYNAME from AM_ManagedObject ammo join AM_HOLISTICAPPLICATION_EXT ext on ext.RESOURCEID=ammo.RESOURCEID and APP_TYPE='BSG0'";
	String BSG_LIST = "select ammo.RESOURCEID, ammo.DISPLAYNAME from AM_ManagedObject ammo join AM_HOLISTICAPPLICATION_EXT ext on ext.RESOURCEID=ammo.RESOURCEID and APP_TYPE in ('BSG0', 'BSG1')";
	/**
	 * Returns the same seven columns as BSG_QUERY, but ext2 is an inner join on SITE, so only rows
	 * whose child is a site survive. It has no ordering, and CUST_ORDERBY can be appended for one.
	 */
	String CUST_QUERY = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha left join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('CUSTOMER', 'SITE') left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='SITE' where parent.RESOURCEID=ha.HAID";
	/**
	 * The text ends with an opening quote, so the caller must append the resource id followed by a
	 * closing quote.
	 */
	String SEL_CUST = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha left join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('CUSTOMER', 'SITE') left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='SITE' where parent.RESOURCEID=ha.HAID and parent.RESOURCEID='";
	String CUST_LIST = "select ammo.RESOURCEID, ammo.DISPLAYNAME from AM_ManagedObject ammo join AM_HOLISTICAPPLICATION_EXT haext on haext.RESOURCEID=ammo.RESOURCEID and haext.APP_TYPE='CUSTOMER'";
	String SITE_LIST = "select ammo.RESOURCEID, ammo.DISPLAYNAME from AM_ManagedObject ammo join AM_HOLISTICAPPLICATION_EXT haext on haext.RESOURCEID=ammo.RESOURCEID and haext.APP_TYPE='SITE'";
	/**
	 * Both fragments start with a space so they can be appended directly. CUST_CONSTRAIN compares
	 * the id without quotes, unlike SEL_CUST.
	 */
	String CUST_ORDERBY = " order by parent.RESOURCEID";
	String CUST_CONSTRAIN = " and parent.RESOURCEID=";
	
	String NFABVIDS ="nfabvids";
	String OPMBVNAMES ="opmbvnames";
	String BSGUSER ="bsguser";
	String CUSTUSER = "custuser";
	String GETREBRANDINFO = "getRebrandInfo";
	String GETREBRANDINFOFORLOGINURL = "getRebrandInfoForLoginurl";
	String IS_USER_ASSOCIATED_WITH_LOGINURL = "isUserAssociatedWithLoginURL";
	
	String SELECTEDRESELLER ="selectedreseller";
	String ALLRESELLER ="allresellers";
	String DIRECTCUSTOMER ="directcustomer";
	String RESELLERCUSTOMER ="resellercustomer";
	String DIRECTCUSTLIST ="directcustomerlist";
	String RESELLERCUSTLIST ="resellercustomerlist";
	String RESELLERLIST ="resellerlist";
	
	/**
	 * Direct customers are those with no reseller mapping and at least one row in SITEINFO.
	 */
	String DIRECT_CUST_LIST="select CUSTOMERID,CUSTOMERNAME from CUSTOMERINFO where CUSTOMERID NOT IN(select CUSTOMERID from CUSTOMERTORESELLERMAPPING) AND CUSTOMERID IN (SELECT CUSTOMERID FROM SITEINFO)";
	/**
	 * Lists only resellers that have at least one mapped customer.
	 */
	String RESELLER_LIST = "select RESELLERID,RESELLERNAME from RESELLERINFO WHERE RESELLERID IN(SELECT RESELLERID FROM CUSTOMERTORESELLERMAPPING)";
	/**
	 * Lists customers that have a reseller mapping and at least one site.
	 */
	String RESELLER_CUST_LIST ="select CUSTOMERID,CUSTOMERNAME from CUSTOMERINFO where CUSTOMERID IN(select CUSTOMERID from CUSTOMERTORESELLERMAPPING) AND CUSTOMERID IN (SELECT CUSTOMERID FROM SITEINFO)";
}
