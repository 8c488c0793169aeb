/*
 * Holds the names, type codes, attribute ids and insert statements used for Hyper-V cluster data
 * collection, plus one lookup table filled once in a static block when the class loads.
 * clusterMoResTypesToAttributeTypeMap maps a resource or scalar kind to a map from attribute group
 * (config, data table, RCA-enabled) to rows of column name, type code and attribute id, all as
 * strings. The class has no methods, so callers read these values directly.
 */
package com.calvodex.appmanager.vservers.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class HyperVConstants {
	
	
	//Script file related constants
	public static final String SCRIPTFILE = "HyperVClusterDC.vbs";
	
	
	//DC types related constants
	public static final String GETALLDATA="0";
	public static final String GET_CLUSTERCONFIGURATION_DATA="1";
	
	//Cluster related constants
	public static final String HYPERV_CLUSTERTYPE="HyperVCluster";  //cluster type
	/**
	 * Also the last entry of ALL_CLUSTER_RESOURCETYPES; it has no entry in the attribute table, so
	 * looking it up there returns null.
	 */
	public static final String HYPERV_RESOURCETYPE="Hyper-V-Server";
	
	//other constants
	public static final String HYPERVARGS_HOSTNAME="HostName";
	
	//Attribute type related constants
	public static final String SCALAR_TYPE="Scalar";
	/**
	 * SCALAR_TYPE and the four cluster child types serve as top-level keys of the attribute table,
	 * while CONFIG_ATTRIBUTES, DATATABLE_ATTRIBUTES and RCA_ENABLED_ATTRIBUTES are the
	 * second-level group keys.
	 */
	public static final String CLUSTER_CONFIGURATION_DETAILS="ClusterDetails";
	public static final String CLUSTER_NODES="ClusterNodes";
	public static final String CLUSTER_DISK_TYPE="ClusterSharedVolume";
	public static final String CLUSTER_NETWORK_TYPE="ClusterNetwork";
	public static final String CLUSTER_NETWORK_MSG_TYPE="ClusterNetMsg";
	/**
	 * CLUSTER_VM_TYPE keys the attribute table, while HYPERV_VMTYPE is the one listed in
	 * ALL_CLUSTER_RESOURCETYPES; the strings differ, so neither can stand in for the other.
	 */
	public static final String CLUSTER_VM_TYPE="ClusterVM";
	public static final String HYPERV_VMTYPE="HyperVVirtualMachine";
	public static final String CONFIG_ATTRIBUTES="ConfigAttributes";
	public static final String DATATABLE_ATTRIBUTES="DataTableAttributes";
	public static final String RCA_ENABLED_ATTRIBUTES="RCAEnabledAttributes";
	
	//Primary column related constants
	public static final String CLUSTER_DISK_PRIMARYCOLUMN="VolumeID";
	public static final String CLUSTER_NETWORK_PRIMARYCOLUMN="NetworkName";
	public static final String CLUSTER_NETWORK_MSG_PRIMARYCOLUMN="NetworkMsgName";
	public static final String CLUSTERVM_PRIMARYCOLUMN="ResourceName";
	
	//Cluster data insertion related constants 
	public static final String CLUSTER_DISK_INSERTQUERY="INSERT INTO AM_HYPERVCLUSTER_CSV_METRICS(RESOURCEID,DISKNAME,DISKSIZE,DISKUSED,DISKFREE,DISKUSEDPERCENTAGE,DISKFREEPERCENTAGE,COLLECTIONTIME) VALUES(?,?,?,?,?,?,?,?)";
	/**
	 * Each statement binds RESOURCEID first and COLLECTIONTIME last around that type's data-table
	 * columns in row order: disk has six columns for 8 placeholders, network has Address and Role
	 * for 4, and network messages have four counters for 6.
	 */
	public static final String CLUSTER_NETWORK_INSERTQUERY="INSERT INTO AM_HYPERVCLUSTER_NETWORKS_METRICS(RESOURCEID,ADDRESS,ROLE,COLLECTIONTIME) VALUES(?,?,?,?)";
	public static final String CLUSTER_NETWORK_MSG_INSERTQUERY="INSERT INTO AM_HYPERVCLUSTER_NETWORKMESSAGES_METRICS(RESOURCEID,BYTESRECEIVED,BYTESSENT,MESSAGESRECEIVED,MESSAGESSENT,COLLECTIONTIME) VALUES(?,?,?,?,?,?)";
	
	//attribute data type related constants
	public static final String INTEGER_ATTRIBUTETYPE="1";
	/**
	 * These codes match the middle element of each attribute row; no row below uses BIGINT "2", so
	 * disk sizes and byte counters are all tagged with the integer code "1".
	 */
	public static final String STRING_ATTRIBUTETYPE="0";
	public static final String BIGINT_ATTRIBUTETYPE="2";
	
	
	//AtrributeID related constants
	
	public static final Integer CLUSTER_DISK_HEALTHID=81407;
	/**
	 * Each child type has a health id and an availability id just below its own attribute ids:
	 * disk 81407/81408, network 81420/81421, network messages 81425/81426. The VM type has only a
	 * health id, outside that numbering.
	 */
	public static final Integer CLUSTER_NETWORK_HEALTHID=81420;
	public static final Integer CLUSTER_NETWORK_MSG_HEALTHID=81425;
	public static final Integer CLUSTER_VM_HEALTHID=4215;
	public static final Integer CLUSTER_DISK_AVAILABILITYID=81408;
	public static final Integer CLUSTER_NETWORK_AVAILABILITYID=81421;
	public static final Integer CLUSTER_NETWORK_MSG_AVAILABILITYID=81426;
	
	/**
	 * Here 0 is down and 1 is up, the reverse of the availability_up/availability_down fields in
	 * the RHEV VM collector, so values from the two must not be mixed.
	 */
	public static final Integer AVAILABILITY_DOWN=0;
	public static final Integer AVAILABILITY_UP=1;
	public static final Integer MONITOR_AVAILABILITYID=17;
	public static final Integer MONITOR_HEALTHID=18;
	/**
	 * Shares the value 0 with AVAILABILITY_DOWN, so only the constant used, not the number, tells
	 * which meaning is intended.
	 */
	public static final Integer HEALTH_UNKNOWN=0;
	
	/**
	 * Holds the disk, network-message and network child types plus the VM and server types;
	 * ClusterVM is not in it, and each value equals one of the string constants above.
	 */
	public static final String[] ALL_CLUSTER_RESOURCETYPES={"ClusterSharedVolume","ClusterNetMsg","ClusterNetwork","HyperVVirtualMachine","Hyper-V-Server"};
    
	//attribute list for various resource type
	public static HashMap<String,HashMap<String,List<List<String>>>> clusterMoResTypesToAttributeTypeMap=new HashMap<String,HashMap<String,List<List<String>>>>();
	
	/**
	 * Runs once at class load; each block assigns fresh list and map instances to the reused local
	 * variables, so no group list or row is shared between resource kinds.
	 */
	static
	{
		
		//-------Start scalars ArrayList ---------------//
		//each row in the list have columnanme,its type(0-String,1-Integer,2- Long ), attribute id
		List<List<String>> configAttributesList=new ArrayList<List<String>>();
		// Rows are fixed-size lists from Arrays.asList, so an element can be replaced but adding
		// or removing one throws UnsupportedOperationException; change the array literal to extend
		// a row.
		configAttributesList.add(Arrays.asList(new String[]{"QuorumPath",STRING_ATTRIBUTETYPE,"81400"}));
		configAttributesList.add(Arrays.asList(new String[]{"QuorumType",STRING_ATTRIBUTETYPE,"81401"}));
		configAttributesList.add(Arrays.asList(new String[]{"MaxNoOfNodes",INTEGER_ATTRIBUTETYPE,"81402"}));
		configAttributesList.add(Arrays.asList(new String[]{"NoOfNodesAvailable",INTEGER_ATTRIBUTETYPE,"81403"}));
		configAttributesList.add(Arrays.asList(new String[]{"NoOfNetworksAvailable",INTEGER_ATTRIBUTETYPE,"81404"}));
		configAttributesList.add(Arrays.asList(new String[]{"NoOfDisks",INTEGER_ATTRIBUTETYPE,"81405"}));
		configAttributesList.add(Arrays.asList(new String[]{"QuorumOwnerNode",STRING_ATTRIBUTETYPE,"81406"}));
		
		HashMap<String,List<List<String>>> attributeTypeToAttributeDetailsMap=new  HashMap<String,List<List<String>>>();
		attributeTypeToAttributeDetailsMap.put(CONFIG_ATTRIBUTES, configAttributesList);
		// Scalars sit under SCALAR_TYPE with only a config group, ids 81400 to 81406.
		clusterMoResTypesToAttributeTypeMap.put(SCALAR_TYPE, attributeTypeToAttributeDetailsMap);
		//-------End scalars ArrayList ---------------//
		
		//-------Start ClusterSharedVolume(Disk) ArrayList ---------------//
		configAttributesList=new ArrayList<List<String>>();
		configAttributesList.add(Arrays.asList(new String[]{"MountPoints",STRING_ATTRIBUTETYPE,"81410"}));
		configAttributesList.add(Arrays.asList(new String[]{"DiskState",STRING_ATTRIBUTETYPE,"81411"}));
		configAttributesList.add(Arrays.asList(new String[]{"OwnerNode",STRING_ATTRIBUTETYPE,"81412"}));
		configAttributesList.add(Arrays.asList(new String[]{"DiskPath",STRING_ATTRIBUTETYPE,"81413"}));
		configAttributesList.add(Arrays.asList(new String[]{"VolumeLabel",STRING_ATTRIBUTETYPE,"81414"}));
		
		List<List<String>> dataTableAttributesList=new  ArrayList<List<String>>();
		// Disk data-table ids are 81409 and then 81415 to 81419, so the config ids 81410 to 81414
		// fall between them.
		dataTableAttributesList.add(Arrays.asList(new String[]{"DiskName",STRING_ATTRIBUTETYPE,"81409"}));
		dataTableAttributesList.add(Arrays.asList(new String[]{"DiskSize",INTEGER_ATTRIBUTETYPE,"81415"}));
		dataTableAttributesList.add(Arrays.asList(new String[]{"DiskUsed",INTEGER_ATTRIBUTETYPE,"81416"}));
		dataTableAttributesList.add(Arrays.asList(new String[]{"DiskFree",INTEGER_ATTRIBUTETYPE,"81417"}));
		dataTableAttributesList.add(Arrays.asList(new String[]{"DiskUsedPercentage",INTEGER_ATTRIBUTETYPE,"81418"}));
		dataTableAttributesList.add(Arrays.asList(new String[]{"DiskFreePercentage",INTEGER_ATTRIBUTETYPE,"81419"}));
		
		List<List<String>> rcaEnabledAttributesList=new  ArrayList<List<String>>();
		// RCA-enabled rows repeat, with the same ids, DiskState and OwnerNode from config and the
		// five numeric data-table columns; DiskName, MountPoints, DiskPath and VolumeLabel are
		// left out. Only the disk type has this group.
		rcaEnabledAttributesList.add(Arrays.asList(new String[]{"DiskState",STRING_ATTRIBUTETYPE,"81411"}));
		rcaEnabledAttributesList.add(Arrays.asList(new String[]{"OwnerNode",STRING_ATTRIBUTETYPE,"81412"}));
		rcaEnabledAttributesList.add(Arrays.asList(new String[]{"DiskSize",INTEGER_ATTRIBUTETYPE,"81415"}));
		rcaEnabledAttributesList.add(Arrays.asList(new String[]{"DiskUsed",INTEGER_ATTRIBUTETYPE,"81416"}));
		rcaEnabledAttributesList.add(Arrays.asList(new String[]{"DiskFree",INTEGER_ATTRIBUTETYPE,"81417"}));
		rcaEnabledAttributesList.add(Arrays.asList(new String[]{"DiskUsedPercentage",INTEGER_ATTRIBUTETYPE,"81418"}));
		rcaEnabledAttributesList.add(Arrays.asList(new String[]{"DiskFreePercentage",INTEGER_ATTRIBUTETYPE,"81419"}));
		
		attributeTypeToAttributeDetailsMap=new  HashMap<String,List<List<String>>>();
		attributeTypeToAttributeDetailsMap.put(CONFIG_ATTRIBUTES, configAttributesList);
		attributeTypeToAttributeDetailsMap.put(DATATABLE_ATTRIBUTES, dataTableAttributesList);
		attributeTypeToAttributeDetailsMap.put(RCA_ENABLED_ATTRIBUTES, rcaEnabledAttributesList);
		clusterMoResTypesToAttributeTypeMap.put(CLUSTER_DISK_TYPE, attributeTypeToAttributeDetailsMap);
		//-------End ClusterSharedVolume(Disk) ArrayList ---------------//
		
		//-------Start ClusterNetwork (Network) ArrayList ---------------//
		configAttributesList=new ArrayList<List<String>>();
		// Network has a config group and a data-table group but no RCA group, so looking up
		// RCA_ENABLED_ATTRIBUTES for it returns null.
		configAttributesList.add(Arrays.asList(new String[]{"State",STRING_ATTRIBUTETYPE,"81424"}));
		
		dataTableAttributesList=new  ArrayList<List<String>>();
		dataTableAttributesList.add(Arrays.asList(new String[]{"Address",STRING_ATTRIBUTETYPE,"81422"}));
		dataTableAttributesList.add(Arrays.asList(new String[]{"Role",STRING_ATTRIBUTETYPE,"81423"}));
		
		attributeTypeToAttributeDetailsMap=new  HashMap<String,List<List<String>>>();
		attributeTypeToAttributeDetailsMap.put(CONFIG_ATTRIBUTES, configAttributesList);
		attributeTypeToAttributeDetailsMap.put(DATATABLE_ATTRIBUTES, dataTableAttributesList);
		clusterMoResTypesToAttributeTypeMap.put(CLUSTER_NETWORK_TYPE, attributeTypeToAttributeDetailsMap);
		//-------End ClusterNetwork (Network) ArrayList ---------------//
		
		//-------Start ClusterNetMsg (Network Messages) ArrayList ---------------//
		
		dataTableAttributesList=new  ArrayList<List<String>>();
		// Network messages have only a data-table group, so a CONFIG_ATTRIBUTES lookup for this
		// type returns null.
		dataTableAttributesList.add(Arrays.asList(new String[]{"BytesReceived",INTEGER_ATTRIBUTETYPE,"81427"}));
		dataTableAttributesList.add(Arrays.asList(new String[]{"BytesSent",INTEGER_ATTRIBUTETYPE,"81428"}));
		dataTableAttributesList.add(Arrays.asList(new String[]{"MessagesReceived",INTEGER_ATTRIBUTETYPE,"81429"}));
		dataTableAttributesList.add(Arrays.asList(new String[]{"MessagesSent",INTEGER_ATTRIBUTETYPE,"81430"}));
		
		attributeTypeToAttributeDetailsMap=new  HashMap<String,List<List<String>>>();
		attributeTypeToAttributeDetailsMap.put(DATATABLE_ATTRIBUTES, dataTableAttributesList);
		clusterMoResTypesToAttributeTypeMap.put(CLUSTER_NETWORK_MSG_TYPE, attributeTypeToAttributeDetailsMap);
		//-------End ClusterNetMsg (Network Messages) ArrayList ---------------//
		
		//-------Start ClusterVM (VM) ArrayList ---------------//
		configAttributesList=new ArrayList<List<String>>();
		// The VM OwnerNode id 81431 differs from the disk OwnerNode id 81412 despite the same
		// column name, so ids, not names, identify an attribute.
		configAttributesList.add(Arrays.asList(new String[]{"OwnerNode",STRING_ATTRIBUTETYPE,"81431"}));
		
		attributeTypeToAttributeDetailsMap=new  HashMap<String,List<List<String>>>();
		attributeTypeToAttributeDetailsMap.put(CONFIG_ATTRIBUTES, configAttributesList);
		clusterMoResTypesToAttributeTypeMap.put(CLUSTER_VM_TYPE, attributeTypeToAttributeDetailsMap);
		//-------End ClusterVM (VM) ArrayList ---------------//
		

		
	}
	
	
	/**
	 * These two codes are Integers, unlike the string DC type codes near the top of the class.
	 */
	public static final Integer DC_ALLOWED = 2;
	public static final Integer DC_NOT_ALLOWED = 1;
}
