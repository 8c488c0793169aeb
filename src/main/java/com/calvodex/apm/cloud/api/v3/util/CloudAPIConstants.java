/*
 * Holds the fixed strings the cloud account API code shares: the VPC resource type name, a
 * service-list file name, map keys for provider entries, a URL template and two SQL templates. The
 * URL and the SQL carry numbered {n} placeholders that must be filled in before use. The SQL also
 * has a single ? bind parameter for a parent resource id.
 */
package com.calvodex.apm.cloud.api.v3.util;

public class CloudAPIConstants {
	
	public static final String AMAZON_VPC_TYPE = "AmazonVPC";
    public static final String CLOUD_SERVICES_FILE = "supported-cloud-services.json";
    
    public static final String PROVIDER_KEY = "key";
    
    public static final String PROVIDER_MONITOR_TYPE = "monitorType";
    public static final String PROVIDER_DISPLAY_NAME = "displayName";
    /**
     * The {0} placeholder receives the network value, and the other query parameters fix the view
     * to cloud monitors with their child monitors.
     */
    public static final String CLOUD_PROVIDER_BULK_VIEW_URL = "/showresource.do?method=showResourceTypesAll&detailspage=true&network={0}&viewmontype=CLD&cloudtab=true&includechildmonitors=true";
    
    /**
     * Starts from mapper rows whose parent is the bound id and keeps only AmazonVPC children,
     * taking the region from the per-type args table {0}. Left joins keep VPCs with no subnets and
     * subnets with no ENIs as rows with nulls. {1}/{2} name the subnet table and {3}/{4} the ENI
     * table, and each match is limited to its latest collectiontime. The doubled quotes become
     * single quotes only once the text is formatted MessageFormat-style.
     */
    public static final String AWS_ACCOUNT_HIERARCHY_QUERY = 
	    "SELECT args.\"REGION\" AS region, vpc.resourcename AS vpcid, vpc.displayname AS vpcname, vpc.resourceid AS vpcresourceid, subnet.\"SubnetID\" AS subnetid, subnet.\"SubnetName\" AS subnetname, eni.\"ENIID\" AS eniid, eni.\"ENIName\" AS eniname "
	  + "FROM AM_PARENTCHILDMAPPER p1 "
	  + "JOIN AM_MANAGEDOBJECT vpc ON vpc.resourceid = p1.childid AND vpc.type = ''AmazonVPC'' "
	  + "JOIN AM_ARGS_{0} args ON args.resourceid = vpc.resourceid "
	  + "LEFT JOIN AM_PARENTCHILDMAPPER p2 ON p2.parentid = vpc.resourceid "
	  + "LEFT JOIN {1} subnet ON subnet.resourceid = p2.childid AND subnet.collectiontime = (SELECT MAX(s2.collectiontime) FROM {2} s2 WHERE s2.resourceid = subnet.resourceid) "
	  + "LEFT JOIN {3} eni ON eni.\"ENISubnetID\" = subnet.\"SubnetID\" AND eni.collectiontime = (SELECT MAX(e2.collectiontime) FROM {4} e2 WHERE e2.resourceid = eni.resourceid) "
	  + "WHERE p1.parentid = ? "
	  + "ORDER BY region, vpcid, vpcname, subnetid, subnetname, eniid, eniname";
    /**
     * The same subnet and ENI joins as above, but rooted at the children of the single parent
     * bound to ?.
     */
    public static final String VPC_HIERARCHY_QUERY = 
    	"SELECT subnet.\"SubnetID\" AS subnetid, subnet.\"SubnetName\" AS subnetname, eni.\"ENIID\" AS eniid, eni.\"ENIName\" AS eniname "
    	+ "FROM AM_PARENTCHILDMAPPER p "
    	+ "LEFT JOIN {0} subnet ON subnet.resourceid = p.childid AND subnet.collectiontime = (SELECT MAX(s2.collectiontime) FROM {1} s2 WHERE s2.resourceid = subnet.resourceid) "
    	+ "LEFT JOIN {2} eni ON eni.\"ENISubnetID\" = subnet.\"SubnetID\" AND eni.collectiontime = (SELECT MAX(e2.collectiontime) FROM {3} e2 WHERE e2.resourceid = eni.resourceid) "
    	+ "WHERE p.parentid = ? "
    	+ "ORDER BY subnetname, eniname";
	
}
