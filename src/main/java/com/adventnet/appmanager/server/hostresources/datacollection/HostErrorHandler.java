/*
 * Detects shell-level failures in server data-collection output and records them so the UI can
 * show why a metric group has no data. At class load, each OS's category-id-to-command properties
 * are turned into a map from ServerAttributeGroups to category id, and a list of short command
 * names is built. During a poll, checkForErrorInEntitiesAndPersist decides per resource whether to
 * check at all and calls checkErrorForSsh. checkErrorForSsh looks at each command's captured
 * output, classifies short outputs by case-insensitive substring match into an error code, and
 * stores that code against the group's attribute ids through ErrorMessageApi. For display,
 * getErrorMessageToDisplayInUI goes the other way: group to attribute ids and command, then stored
 * code to a message key filled with the short command name.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.errorframework.ErrorApiException;
import com.adventnet.appmanager.errorframework.ErrorMessageApi;
import com.adventnet.appmanager.errorframework.ErrorMessageDbUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class HostErrorHandler {
	/**
	 * Maps an exact OS name, as listed in the static block, to its group-to-category-id map;
	 * lookups are case-sensitive, so "linux" finds nothing where "Linux" does.
	 */
	private static Map<String, HashMap<ServerAttributeGroups,String>> osVsGroupVsCategoryId = new HashMap<>();
	/**
	 * Ordered command names searched by getKeyCommand; the order decides which name wins when
	 * several occur in one command line.
	 */
	private static List<String> keyCommands = new ArrayList<>();
	/**
	 * Category ids are upper-cased before being compared with these values in both switches, so
	 * each value must be upper case to ever match.
	 */
	public static final String  MEMORY_UTILIZATION="MEMORY UTILIZATION";
	public static final String MEMORY_UTILIZATION_MB="MEMORY UTILIZATION-MB";
	public static final String NETWORK_INTERFACE_LINUX_JSON="NETWORK INTERFACE LINUX JSON";
	public static final String NETWORK_INTERFACE_LINUX_TEXT="NETWORK INTERFACE LINUX TEXT";
	public static final String  MEMORY_UTILIZATION_EXTENDED="MEMORY UTILIZATION EXTENDED";
	public static final String  NTP_STATUS="NTP STATUS";
    public static final String  NTP_STATUS_CHRONY="NTP STATUS-CHRONY";
    public static final String  NTP_SOURCES_CHRONY="NTP SOURCES-CHRONY";
    public static final String  GPU_STATS="GPU STATS";
	public static final String  CURRENT_DATETIME="CURRENT DATETIME";
	public static final String  NETWORK_STATE="NETWORK STATE";
	public static final String  KERNEL_STATISTICS="KERNEL STATISTICS";
	public static final String  THREADCOUNT="THREADCOUNT";
	public static final String  DISK_UTILIZATION="DISK UTILIZATION";
	public static final String  DISK_IO_STATS="DISK IO STATS";
	public static final String  INODE_USAGE="INODE USAGE";
	public static final String  SYSTEM_LOAD="SYSTEM LOAD";
	public static final String  CPU_UTILIZATION="CPU UTILIZATION";
	public static final String  CPU_CORE_UTILIZATION="CPU CORE UTILIZATION";
	public static final String  SYSTEM_UPTIME="SYSTEM UPTIME";
	public static final String  LINUXPROCESSCOUNT="LINUXPROCESSCOUNT";
	public static final String  LINUXZOMBIEPROCESSCOUNT="LINUXZOMBIEPROCESSCOUNT";
	public static final String  CPU_CORE_COUNT="CPU CORE COUNT";
	public static final String  NETWORK_INTERFACE_UTILIZATION="NETWORK INTERFACE UTILIZATION";
	public static final String  VIRTUAL_MACHINE_STATS="VIRTUAL MACHINE STATS";
	public static final String CPU_ENTITLEMENT_USAGE="CPU ENTITLEMENT USAGE";
	public static final  String PAGE_SPACE="PAGE SPACE";
	public static final String LPAR="LPAR";
	/**
	 * Output with more than this many lines is treated as normal command data and is never checked
	 * for an error message.
	 */
	public static final int NO_OF_OUTPUT_LINES=6;
	public static final String FIBRE_CHANNEL_STATUS = "FIBRE CHANNEL STATUS";
	public static final String DISK_ERRORS = "DISK ERRORS";
	public static final String IP_ADDRESS_STATUS = "IP ADDRESS STATUS";
	public static final String IPMP_GROUP_STATUS = "IPMP GROUP STATUS";
	public static final String HBA_PORT_STATUS = "HBA PORT STATUS";
	public static final String MULTIPATHING_STATUS = "MULTIPATHING STATUS";
	public static final String ZPOOL_STATUS = "ZPOOL STATUS";
	public static final String SERVICE_FAULT_STATUS = "SERVICE FAULT STATUS";
	public static final String SYSTEM_FAULT_STATUS = "SYSTEM FAULT STATUS";
	public static final String CHASSIS_STATUS = "CHASSIS STATUS";
	public static final String SENSOR_STATUS = "SENSOR STATUS";
	public static final String MAIL_QUEUE="MAILQ LENGTH";
	/**
	 * Per-resource check state, created on a resource's first poll by
	 * checkForErrorInEntitiesAndPersist and read again by insertIntoErrorResponseTableIfError to
	 * flag an error.
	 */
	public static Map<Long, ServerErrorStateChecker> resourceIdVsServerProps = new HashMap<Long, ServerErrorStateChecker>();

	static {
		// Runs once at class load and fills the group map for these six OS names; an OS name not
		// in this array gets no map, so its group lookups return null.
		HostResourceUtil hrUtil = HostResourceUtil.getInstance();
		String[] osTypes = { "Linux", "AIX", "HP-UX", "SUN", "FreeBSD", "Mac OS" };

		for (String osType : osTypes) {
			Properties allCatVsCmd = hrUtil.getCategoryIdVsCmdForOs(osType);
			loadGroupVsCategoryId(osType, allCatVsCmd);
		}
	    
		// Add multiple values to the list using .add()
		loadKeyCommandsList();

		AMLog.serverOut("After initialising :: keyCommands :: "+keyCommands);
		AMLog.serverOut("After initialising groupVsCategoryId :: groupVsCategoryId :: "+osVsGroupVsCategoryId);}
	/**
	 * Appends without clearing, so a second call would duplicate every entry; "ipmitool" is placed
	 * before "ip" so a command line containing ipmitool resolves to the longer name.
	 */
	private static void loadKeyCommandsList() {
		keyCommands.add("uptime");
		keyCommands.add("mpstat");
		keyCommands.add("ntpstat");
		keyCommands.add("prstat");
		keyCommands.add("vmstat");
		keyCommands.add("date");
		keyCommands.add("iostat");
		keyCommands.add("lparstat");
		keyCommands.add("netstat");
		keyCommands.add("meminfo");
		keyCommands.add("free");
		keyCommands.add("svmon");
		keyCommands.add("swap");
		keyCommands.add("syslog.log");
		keyCommands.add("chronyc");
		keyCommands.add("cpuinfo");
		keyCommands.add("kctune");
		keyCommands.add("kmtune");
		keyCommands.add("lsps");
		keyCommands.add("lssrc");
		keyCommands.add("machinfo");
		keyCommands.add("top");
		keyCommands.add("sar");
		keyCommands.add("df");
		keyCommands.add("ipmitool");
		keyCommands.add("ip");
		keyCommands.add("ps");
		keyCommands.add("lsdev");
		keyCommands.add("dladm");
		keyCommands.add("ipadm");
		keyCommands.add("ipmpstat");
		keyCommands.add("fcinfo");
		keyCommands.add("mpathadm");
		keyCommands.add("zpool");
		keyCommands.add("svcs");
		keyCommands.add("fmadm");
		keyCommands.add("prtdiag");
		keyCommands.add("mailq");
	}
	  
	/**
	 * Builds one OS's group-to-category-id map from the keys of catIdVsCmd, matching on the
	 * upper-case form but storing the category id in its original case. Keys with no case are
	 * dropped. Several category ids feed one group (NTP STATUS and NTP STATUS-CHRONY both give
	 * NTP_STATUS; THREADCOUNT, LINUXPROCESSCOUNT and LINUXZOMBIEPROCESSCOUNT all give
	 * LINUXPROCESSCOUNT), and when more than one is present the key visited last in keySet order
	 * is kept. The finished map replaces any earlier map for the same OS.
	 */
	public static void loadGroupVsCategoryId(String osType, Properties catIdVsCmd) {
		    HashMap<ServerAttributeGroups, String> groupVsCategoryMap = new HashMap<>();
			for(Object categoryIdObj:catIdVsCmd.keySet()) {
				String categoryId = (String) categoryIdObj;
				switch( categoryId.toUpperCase() ) {
					case MEMORY_UTILIZATION:
						groupVsCategoryMap.put(ServerAttributeGroups.MEMORY_UTILIZATION_PERCENT, categoryId);
						break;
					case MEMORY_UTILIZATION_MB:
						groupVsCategoryMap.put(ServerAttributeGroups.MEMORY_UTILIZATION_MB, categoryId);
						break;
					case NETWORK_INTERFACE_LINUX_JSON:
					case NETWORK_INTERFACE_LINUX_TEXT:
						groupVsCategoryMap.put(ServerAttributeGroups.NETWORK_INTERFACE_LINUX, categoryId);
						break;
					case NETWORK_INTERFACE_UTILIZATION:
						// Only "SUN", ignoring case, picks the SUN attribute group; every other
						// OS, Linux included, gets the AIX group for this category.
						if("SUN".equalsIgnoreCase(osType)) {
							groupVsCategoryMap.put(ServerAttributeGroups.NETWORK_INTERFACE_UTILIZATION_SUN, categoryId);
						}else {
							groupVsCategoryMap.put(ServerAttributeGroups.NETWORK_INTERFACE_UTILIZATION_AIX, categoryId);
						}
						break;
					case MEMORY_UTILIZATION_EXTENDED:
						groupVsCategoryMap.put(ServerAttributeGroups.MEMORY_UTILIZATION_EXTENDED, categoryId);
						break;
					case NTP_STATUS:
                        groupVsCategoryMap.put(ServerAttributeGroups.NTP_STATUS, categoryId);
						break;
                    case NTP_STATUS_CHRONY:
                        groupVsCategoryMap.put(ServerAttributeGroups.NTP_STATUS, categoryId);
                        break;
                    case NTP_SOURCES_CHRONY:
                        groupVsCategoryMap.put(ServerAttributeGroups.NTP_SOURCES, categoryId);
                        break;
                    case GPU_STATS:
                        groupVsCategoryMap.put(ServerAttributeGroups.GPU_STATS, categoryId);
                        break;
					case NETWORK_STATE:
						groupVsCategoryMap.put(ServerAttributeGroups.NETWORK_STATE, categoryId);
                        break;
					case KERNEL_STATISTICS:
						groupVsCategoryMap.put(ServerAttributeGroups.KERNEL_STATISTICS, categoryId);
						break;
					case THREADCOUNT:
						groupVsCategoryMap.put(ServerAttributeGroups.LINUXPROCESSCOUNT, categoryId);
						break;
					case DISK_UTILIZATION:
						groupVsCategoryMap.put(ServerAttributeGroups.DISK_UTILIZATION, categoryId);
						break;
					case DISK_IO_STATS:
						groupVsCategoryMap.put(ServerAttributeGroups.DISK_IO_STATS, categoryId);
						break;
					case INODE_USAGE:
						groupVsCategoryMap.put(ServerAttributeGroups.INODE_USAGE, categoryId);
						break;
					case SYSTEM_LOAD:
						groupVsCategoryMap.put(ServerAttributeGroups.SYSTEM_LOAD, categoryId);
						break;
					case CPU_UTILIZATION:
						groupVsCategoryMap.put(ServerAttributeGroups.CPU_UTILIZATION, categoryId);
						break;
					case CPU_CORE_UTILIZATION:
						groupVsCategoryMap.put(ServerAttributeGroups.CPU_CORE_UTILIZATION, categoryId);
						break;
					case SYSTEM_UPTIME:
						groupVsCategoryMap.put(ServerAttributeGroups.SYSTEM_UPTIME, categoryId);
						break;
					case LINUXPROCESSCOUNT:
					case LINUXZOMBIEPROCESSCOUNT:
						groupVsCategoryMap.put(ServerAttributeGroups.LINUXPROCESSCOUNT, categoryId);
						break;
					case CPU_CORE_COUNT:
						groupVsCategoryMap.put(ServerAttributeGroups.CPU_CORE_COUNT, categoryId);
						break;
					case VIRTUAL_MACHINE_STATS:
						groupVsCategoryMap.put(ServerAttributeGroups.VIRTUAL_MACHINE_STATS, categoryId);
						break;
					case CPU_ENTITLEMENT_USAGE:
						groupVsCategoryMap.put(ServerAttributeGroups.CPU_ENTITLEMENT_USAGE, categoryId);
						break;
					case PAGE_SPACE:
						groupVsCategoryMap.put(ServerAttributeGroups.PAGE_SPACE, categoryId);
						break;
					case FIBRE_CHANNEL_STATUS:
						groupVsCategoryMap.put(ServerAttributeGroups.FIBRE_CHANNEL_STATUS, categoryId);
						break;
					case DISK_ERRORS:
						groupVsCategoryMap.put(ServerAttributeGroups.DISK_ERRORS, categoryId);
						break;
					case IP_ADDRESS_STATUS:
						groupVsCategoryMap.put(ServerAttributeGroups.IP_ADDRESS_STATUS, categoryId);
						break;
					case IPMP_GROUP_STATUS:
						groupVsCategoryMap.put(ServerAttributeGroups.IPMP_GROUP_STATUS, categoryId);
						break;
					case HBA_PORT_STATUS:
						groupVsCategoryMap.put(ServerAttributeGroups.HBA_PORT_STATUS, categoryId);
						break;
					case MULTIPATHING_STATUS:
						groupVsCategoryMap.put(ServerAttributeGroups.MULTIPATHING_STATUS, categoryId);
						break;
					case ZPOOL_STATUS:
						groupVsCategoryMap.put(ServerAttributeGroups.ZPOOL_STATUS, categoryId);
						break;
					case SERVICE_FAULT_STATUS:
						groupVsCategoryMap.put(ServerAttributeGroups.SERVICE_FAULT_STATUS, categoryId);
						break;
					case SYSTEM_FAULT_STATUS:
						groupVsCategoryMap.put(ServerAttributeGroups.SYSTEM_FAULT_STATUS, categoryId);
						break;
					case CHASSIS_STATUS:
						groupVsCategoryMap.put(ServerAttributeGroups.CHASSIS_STATUS, categoryId);
						break;
					case SENSOR_STATUS:
						groupVsCategoryMap.put(ServerAttributeGroups.SENSOR_STATUS, categoryId);
						break;
					case MAIL_QUEUE:
						groupVsCategoryMap.put(ServerAttributeGroups.MAILQ_LENGTH, categoryId);
						break;
					default:
						break;
				}
			}
			osVsGroupVsCategoryId.put(osType, groupVsCategoryMap);
		}
	/**
	 * Returns the category id stored for this group on this OS, or null when the OS has no map or
	 * the group had no matching category. Example: for NTP_STATUS on "Linux" it returns whichever
	 * NTP category id loadGroupVsCategoryId stored last.
	 */
	public static String getCategoryIdFromGroupVsCategoryIdMap(ServerAttributeGroups attributeGroup, String osType) {
		String categoryId = null;	
		AMLog.serverOut("HostErrorHandler :: getCategoryIdFromGroupVsCategoryIdMap :: attributeGroup :: "
				+ attributeGroup + " , osType :: " + osType);
		HashMap<ServerAttributeGroups, String> groupVsCategoryId = osVsGroupVsCategoryId.get(osType);
		if (groupVsCategoryId != null)
			categoryId = groupVsCategoryId.get(attributeGroup);

		return categoryId;
	}
	
	
	
	
	/**
	 * For each category in catIdVsCmd, finds that command's captured lines in outputs, which is
	 * keyed by the command text itself. It joins the lines with no separator when there are at
	 * most NO_OF_OUTPUT_LINES and passes the text, with the matching group's attribute names, to
	 * insertIntoErrorResponseTableIfError. The childMoType argument is osType for most groups but
	 * a fixed type name for entity-level groups such as network interfaces, disk IO or CPU cores,
	 * because attribute ids are resolved per child type. Categories with no case here, such as GPU
	 * STATS, are never checked.
	 */
	public static void checkErrorForSsh(long  resourceId,String osType,Map catIdVsCmd,Hashtable outputs,Properties configProps,String mode ) {
	
		for(Object en:catIdVsCmd.keySet()) {
			String categoryId = (String) en;
			//outputs cmd is the key get output for a cmd
			String cmd=(String)catIdVsCmd.get(categoryId);
		    // A command with no entry in outputs yields null, and the category is skipped.
		    Vector outputForCmd = (Vector) outputs.get(cmd);
			String errorMessage="";
			//check for output size only if the error sent is at most 6 lines echoed by terminal
		   if(outputForCmd!=null && outputForCmd.size()<=NO_OF_OUTPUT_LINES) {
			   // Example: the lines "sh: foo:" and " not found" become "sh: foo: not found"; a
			   // seven-line output is never joined, so errorMessage stays empty.
			   for(int i=0;i<outputForCmd.size();i++) {
				   errorMessage=errorMessage+(String) outputForCmd.get(i);
			   }
			}	
		if(errorMessage!="") {
		   AMLog.serverOut("ResourceId :: "+resourceId+" getting into error check for command ===> "+cmd+" and output is "+errorMessage);

		// Upper-cased again because category ids keep their original case in catIdVsCmd.
		switch( categoryId.toUpperCase() ) {
		    case MEMORY_UTILIZATION:
		    	insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.MEMORY_UTILIZATION_PERCENT.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
		    	break;
		    case MEMORY_UTILIZATION_MB:	    	
		    	insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.MEMORY_UTILIZATION_MB.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
		    	break;
		    case MEMORY_UTILIZATION_EXTENDED:
		    	insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.MEMORY_UTILIZATION_EXTENDED.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
		    	break;
		    	case NTP_STATUS:
		    		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.NTP_STATUS.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
		    		break;
                case NTP_STATUS_CHRONY:
                    insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.NTP_STATUS.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
		    		break;
                case NTP_SOURCES_CHRONY:
                    insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.NTP_SOURCES.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
                    break;
		    		case NETWORK_STATE:
		    			insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.NETWORK_STATE.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
		    			break;
		    		case KERNEL_STATISTICS:
		    			insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.KERNEL_STATISTICS.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
		    			break;
		    		case THREADCOUNT:
		    			insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.LINUXPROCESSCOUNT.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
		    			break;
		    			case DISK_UTILIZATION:
		    				insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.DISK_UTILIZATION.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
		    				break;
		    				case INODE_USAGE:
		    					insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.INODE_USAGE.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
		    					break;
		    					case SYSTEM_LOAD:
		    						String [] sysLoad=ServerAttributeGroups.SYSTEM_LOAD.getAttributeNames();
		    						// Other OS types record the error only for the SYSTEM_LOAD
		    						// attributes; AIX and Linux also mark the AVERAGE_LOAD
		    						// attributes with the same command and error.
		    						if(!"AIX".equalsIgnoreCase(osType) && !"Linux".equalsIgnoreCase(osType)) {
		    							insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,sysLoad,cmd,configProps,mode,osType,categoryId);
		    							
		    						}else {
		        						
		    							// The two groups' names are copied back to back into one
		    							// six-slot array, SYSTEM_LOAD first, so a single insert
		    							// covers both groups.
		    							String [] combinedArray=new String[6];
		    							String[] avgLoad = ServerAttributeGroups.AVERAGE_LOAD.getAttributeNames();
										int count = 0;
										for (String i : sysLoad) {
											combinedArray[count++] = i;
										}
										for (String i : avgLoad) {
											combinedArray[count++] = i;
										}
		    							
		    							insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,combinedArray,cmd,configProps,mode,osType,categoryId);

		    						}	    	
		    						break;
		    						case CPU_UTILIZATION:
		    							insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.CPU_UTILIZATION.getAttributeNames(),cmd,configProps,mode,osType,categoryId);
		    							break;
		    							case LINUXPROCESSCOUNT:
		    							case LINUXZOMBIEPROCESSCOUNT:
		    								insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.LINUXPROCESSCOUNT.getAttributeNames(),cmd,configProps,mode,osType,categoryId);break;	
		    								case CPU_CORE_COUNT:
		    									insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.CPU_CORE_COUNT.getAttributeNames(),cmd,configProps,mode,osType,categoryId);break;	
		    									case VIRTUAL_MACHINE_STATS:
		    										insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.VIRTUAL_MACHINE_STATS.getAttributeNames(),cmd,configProps,mode,osType,categoryId);break;
		    										case CPU_ENTITLEMENT_USAGE:
		    											insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.CPU_ENTITLEMENT_USAGE.getAttributeNames(),cmd,configProps,mode,osType,categoryId);break;
		    											case NETWORK_INTERFACE_LINUX_JSON:
		    											case NETWORK_INTERFACE_LINUX_TEXT:
		    												// From here on, several groups pass a fixed child
		    												// type instead of osType, so AMAttributesCache
		    												// resolves their attribute ids under that type.
		    												insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.NETWORK_INTERFACE_LINUX.getAttributeNames(),cmd,configProps,mode,"NetInterface",categoryId);break;
		    												case DISK_IO_STATS:
		    													insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.DISK_IO_STATS.getAttributeNames(),cmd,configProps,mode,"Disk IO Stats",categoryId);break;
		    														case CPU_CORE_UTILIZATION:
		    															insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.CPU_CORE_UTILIZATION.getAttributeNames(),cmd,configProps,mode,"CPU Core",categoryId);break;
		    															case SYSTEM_UPTIME:
		    																insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.SYSTEM_UPTIME.getAttributeNames(),cmd,configProps,mode,"HOST_CONF",categoryId);break;
		    																case NETWORK_INTERFACE_UTILIZATION:	
		    																	// Same split as in loadGroupVsCategoryId: only SUN
		    																	// uses the SUN group.
		    																	if("SUN".equalsIgnoreCase(osType)) {
		    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.NETWORK_INTERFACE_UTILIZATION_SUN.getAttributeNames(),cmd,configProps,mode,"NetInterface",categoryId);
		    																	}else {
		    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.NETWORK_INTERFACE_UTILIZATION_AIX.getAttributeNames(),cmd,configProps,mode,"NetInterface",categoryId);
		    																	}break;
					
		    																	case PAGE_SPACE:
		    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.PAGE_SPACE.getAttributeNames(),cmd,configProps,mode,"Page Space",categoryId);break;
		    																		case FIBRE_CHANNEL_STATUS:
				    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.FIBRE_CHANNEL_STATUS.getAttributeNames(),cmd,configProps,mode,"NetAdapter",categoryId);break;
		    																		case DISK_ERRORS:
				    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.DISK_ERRORS.getAttributeNames(),cmd,configProps,mode,"Disk Error",categoryId);break;
		    																		case IP_ADDRESS_STATUS:
			    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.IP_ADDRESS_STATUS.getAttributeNames(),cmd,configProps,mode,"NetIpAddress",categoryId);break;
			    																	case IPMP_GROUP_STATUS:
			    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.IPMP_GROUP_STATUS.getAttributeNames(),cmd,configProps,mode,"IPMP Group",categoryId);break;
		    																		case HBA_PORT_STATUS:
				    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.HBA_PORT_STATUS.getAttributeNames(),cmd,configProps,mode,"HBA Port",categoryId);break;
		    																		case MULTIPATHING_STATUS:
					    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.MULTIPATHING_STATUS.getAttributeNames(),cmd,configProps,mode,"Multipath",categoryId);break;
		    																		case ZPOOL_STATUS:
					    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.ZPOOL_STATUS.getAttributeNames(),cmd,configProps,mode,"Zpool",categoryId);break;
		    																		case SERVICE_FAULT_STATUS:
						    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.SERVICE_FAULT_STATUS.getAttributeNames(),cmd,configProps,mode,osType,categoryId);break;
		    																		case SYSTEM_FAULT_STATUS:
						    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.SYSTEM_FAULT_STATUS.getAttributeNames(),cmd,configProps,mode,osType,categoryId);break;
		    																		case CHASSIS_STATUS:
						    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.CHASSIS_STATUS.getAttributeNames(),cmd,configProps,mode,osType,categoryId);break;
		    																		case SENSOR_STATUS:
						    																		insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.SENSOR_STATUS.getAttributeNames(),cmd,configProps,mode,osType,categoryId);break;
		    																		case MAIL_QUEUE:
                                                                                        insertIntoErrorResponseTableIfError(resourceId,osType,errorMessage,ServerAttributeGroups.MAILQ_LENGTH.getAttributeNames(),cmd,configProps,mode,osType,categoryId);break;
		    																		default:
						    																		break;
		    																			
		}	
		  }
		}
	}
	
	/**
	 * Entry point for a poll, and it does nothing when the global key am.servers.error.check is
	 * false. A resource seen before is skipped when it has no recorded command error and the
	 * poll's dcTime is still below its stored next-check time. Otherwise, for SSH or TELNET only,
	 * its outputs are checked and the next-check time is set. Example: a first poll at dcTime
	 * 1,000,000 with no error stores 87,400,000; a poll at 2,000,000 returns early, and one at
	 * 87,400,000 checks again. Any other mode leaves the state untouched.
	 */
	public static void checkForErrorInEntitiesAndPersist(long resourceId,String osType,String mode, Map catIdVsCmd,Hashtable outputs,Properties configProps) {
		long localTime=System.currentTimeMillis();
		ServerErrorStateChecker prop = null;
		// dcTime defaults to -1 when configProps has no "dcTime" entry; a non-numeric value throws
		// NumberFormatException here.
		long dcTime=Long.valueOf(configProps.getProperty("dcTime", "-1"));
		AMLog.serverOut("Global key  am.servers.error.check ===> "+DBUtil.getGlobalConfigValueasBoolean("am.servers.error.check"));
		if(!DBUtil.getGlobalConfigValueasBoolean("am.servers.error.check")) {
			return;
		}
		Long resourceidLong=Long.valueOf(resourceId);
		// The state object must exist before checkErrorForSsh runs, because
		// insertIntoErrorResponseTableIfError sets the error flag on the object it reads from this
		// map.
		boolean isFirstPoll = resourceIdVsServerProps.get(resourceidLong) == null;
		if(!isFirstPoll) {
			prop = resourceIdVsServerProps.get(resourceidLong);
			boolean isCmdErrorExists=prop.isCmdErrorExists();
			if (!isCmdErrorExists && dcTime < prop.getDcTime()) {
			      AMLog.serverOut("Will be returned here since no error and dcTime is less than 24 hour for resource id. Checks only once in 24 hour ===> "+ resourceId);
			      return;             			
			}
		}else {
			prop = new ServerErrorStateChecker();
			resourceIdVsServerProps.put(resourceidLong, prop);
		}					
		switch(mode.toUpperCase()) {
			case "SSH":
			case "TELNET":
				checkErrorForSsh(resourceId,osType,catIdVsCmd,outputs,configProps,mode);
				// The deferral is 24*60*60*1000L = 86,400,000 ms; after an error the stored -1
				// lies below any non-negative dcTime, so the time test never skips the resource.
				if(!prop.isCmdErrorExists()){
					prop.setDcTime(dcTime+24*60*60*1000L);
				}
				else{
					prop.setDcTime(-1L);
				}
				AMLog.serverOut("After getting into checkErrorForSsh dctime setting for resourceid -> "+resourceId+"==== prop "+prop);
				break;

		}	
		
		long endTime = System.currentTimeMillis();
		
	}
	/**
	 * Resolves the attribute names to ids under childMoType, skipping names the cache does not
	 * know, and classifies errorMessage. When that yields a non-zero code, it stores the code for
	 * those ids with the poll's dcTime and marks the resource's state as having a command error.
	 * Text that matches no known error records nothing. An ErrorApiException from the store is
	 * logged and not rethrown, so the flag stays unset and the caller moves on to the next
	 * category.
	 */
	public static void insertIntoErrorResponseTableIfError(long resourceId ,String osType,String errorMessage ,String[] attributeNames,String cmd,Properties configProps,String mode,String childMoType,String categoryId) {
		long dcTime=Long.parseLong(configProps.getProperty("dcTime", "-1"));
		List<Long> attributeIdsList=new ArrayList<>();
		for(String attributeName:attributeNames) {
			String attributeId = AMAttributesCache.getAttributeId(attributeName, childMoType);
			if (attributeId != null) {
				attributeIdsList.add(Long.parseLong(attributeId));
			}
		}
		AMLog.serverOut(categoryId+" :: attributeIds for "+osType+" :: "+attributeIdsList);
		ServerErrorRegexMatcher serverErrorRegexMatcher = getMatchingRegex(errorMessage);
		// Precondition: checkForErrorInEntitiesAndPersist must already have put this resource's
		// state in the map; the long id is boxed to Long for the lookup.
		ServerErrorStateChecker prop = resourceIdVsServerProps.get(resourceId);
		try {		
			if(serverErrorRegexMatcher != null) {
				// The Integer from getErrorMsg is unboxed here; 0 means the matched text has no
				// stored code.
				int errorCode = getErrorMsg(serverErrorRegexMatcher, cmd);
				if (errorCode != 0) {
					AMLog.serverOut("Error returned for resourceid " + resourceId);
					ErrorMessageApi.insertIntoErrorResponseTable(resourceId, errorCode, osType, attributeIdsList,
							dcTime, mode);
					// Setting this flag makes checkForErrorInEntitiesAndPersist keep checking the
					// resource on every poll instead of deferring for 24 hours.
					prop.setCmdErrorExists(true);
				}
			}
		} catch (ErrorApiException e) {
			e.printStackTrace();
			AMLog.serverErr("Error while insertIntoErrorResponseTableIfError :: " + e.getErrorMessage());
		}

	}
	
	
	/**
	 * Turns the classified text into a numeric code from ServerErrorConstants, and several
	 * patterns share one code. Both missing-path patterns give the no-such-file code, and
	 * not-root, insufficient-privilege and additional-auth all give the root-privileges code. Any
	 * enum value without a case returns 0, which the caller treats as no error. The map is rebuilt
	 * on every call and only links each case to its constant.
	 */
	public static Integer getErrorMsg(ServerErrorRegexMatcher code,String cmd) {
		Integer errorCode = 0;
		Map<String, Integer> errorCodeMap = new HashMap<String, Integer>();
		errorCodeMap.put("Command not found", ServerErrorConstants.SERVER_ERROR_CODE_COMMAND_NOT_FOUND);
		errorCodeMap.put("Permission denied", ServerErrorConstants.SERVER_ERROR_CODE_PERMISSION_DENIED);
		errorCodeMap.put("No such file or directory", ServerErrorConstants.SERVER_ERROR_CODE_NO_SUCH_FILE);
		errorCodeMap.put("User dont have root privileges", ServerErrorConstants.SERVER_ERROR_CODE_NO_ROOT_PRIVILEGES);
		errorCodeMap.put("NTP daemon is not running. Enable NTP daemon",ServerErrorConstants.NTP_DAEMON_NOT_RUNNING);
		errorCodeMap.put("Could not open bmc device",ServerErrorConstants.NOT_CONNECT_TO_BMC);
		
		switch (code) {
		case COMMAND_NOT_FOUND:
			errorCode = errorCodeMap.get("Command not found");
			break;
		case PERMISSION_DENIED:
			errorCode = errorCodeMap.get("Permission denied");
			break;
		case NO_SUCH_FILE_OR_DIRECTORY:
		case FILE_DIRECTORY_PATH_NOT_EXISTS:
			errorCode = errorCodeMap.get("No such file or directory");
			break;
		case NOT_ROOT:
		case INSUFFICIENT_PRIVILEGE:
		case ADDITIONAL_AUTH_REQUIRED:
			errorCode = errorCodeMap.get("User dont have root privileges");
			break;
		case NTP_DAEMON_NOT_RUNNING:
			errorCode=errorCodeMap.get("NTP daemon is not running. Enable NTP daemon");
			break;
		case NOT_CONNECT_TO_BMC:
			errorCode=errorCodeMap.get("Could not open bmc device");
			break;
		default:
			break;
		}
		AMLog.serverOut("getErrorMsg Code :: " + errorCode);
		return errorCode;
	}

	/**
	 * Classifies by plain case-insensitive substring tests in the fixed order below, and the first
	 * hit wins, so text containing two known messages is classified by the earlier one.
	 * ADDITIONAL_AUTH_REQUIRED and INSUFFICIENT_PRIVILEGE are tested last. Returns null when
	 * nothing matches, which the caller checks before calling getErrorMsg.
	 */
	public static ServerErrorRegexMatcher getMatchingRegex(String errorMessageToMatch) {
		ServerErrorRegexMatcher output = null;

		if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.COMMAND_NOT_FOUND.getErrorMessage())) {
			output = ServerErrorRegexMatcher.COMMAND_NOT_FOUND;
		} else if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.PERMISSION_DENIED.getErrorMessage())) {
			output = ServerErrorRegexMatcher.PERMISSION_DENIED;
		} else if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.NO_SUCH_FILE_OR_DIRECTORY.getErrorMessage())) {
			output = ServerErrorRegexMatcher.NO_SUCH_FILE_OR_DIRECTORY;
		} else if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.FILE_DIRECTORY_PATH_NOT_EXISTS.getErrorMessage())) {
			output = ServerErrorRegexMatcher.FILE_DIRECTORY_PATH_NOT_EXISTS;
		} else if (isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.NOT_ROOT.getErrorMessage())) {
			output = ServerErrorRegexMatcher.NOT_ROOT;
		}else if(isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.NTP_DAEMON_NOT_RUNNING.getErrorMessage())) {
			output=ServerErrorRegexMatcher.NTP_DAEMON_NOT_RUNNING;
		}else if(isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.NOT_CONNECT_TO_BMC.getErrorMessage())) {
			output=ServerErrorRegexMatcher.NOT_CONNECT_TO_BMC;
		}else if(isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.ADDITIONAL_AUTH_REQUIRED.getErrorMessage())) {
			output=ServerErrorRegexMatcher.ADDITIONAL_AUTH_REQUIRED;
		}else if(isPatternMatched(errorMessageToMatch, ServerErrorRegexMatcher.INSUFFICIENT_PRIVILEGE.getErrorMessage())) {
			output=ServerErrorRegexMatcher.INSUFFICIENT_PRIVILEGE;
		}

		AMLog.serverOut(errorMessageToMatch+"  matched with  " + output);
		
		return output;
	}

	/**
	 * Plain containment, not a regular expression, with both sides lower-cased: "Permission
	 * denied" is found in "sh: /x: PERMISSION DENIED". Characters such as '.' or '*' in the
	 * pattern are matched literally, and a null stringToCheck throws NullPointerException.
	 */
	public static boolean isPatternMatched(String stringToCheck, String pattern) {
		return stringToCheck.toLowerCase().contains(pattern.toLowerCase());
	}

	/**
	 * Looks up a stored error for the given attribute ids in two steps. ErrorMessageApi first maps
	 * attribute ids, osType and mode to a group id, then maps the resource and group to an error
	 * code, and the code is appended to a fixed resource-key prefix. Example: code 3 gives
	 * "am.webclient.hostResource.servers.error.code.3". Returns null when either lookup reports
	 * NO_DATA_AVAILABLE; ErrorApiException propagates to the caller.
	 */
	public static String checkInAttributeErrorResponseTable(long resourceid, String mode, String osType,List<Long> attributeIds)
			throws ErrorApiException {
		String errorMessage = null;
		ErrorMessageApi errorMessageApi = new ErrorMessageApi();
		if((Constants.serverTypes).contains(osType)) {
			// For server OS types, TELNET is folded into SSH, so both modes use the SSH group
			// lookup.
			if(mode.equalsIgnoreCase("SSH") || mode.equalsIgnoreCase("TELNET")) {
				mode= "SSH";
			}
		}
		long groupId = errorMessageApi.getGroupId(attributeIds, osType, mode);

		if (groupId != ErrorMessageDbUtil.NO_DATA_AVAILABLE.longValue()) {
			int errorMsgCode = errorMessageApi.getErrorMessageCode(resourceid, groupId);
			if (errorMsgCode != ErrorMessageDbUtil.NO_DATA_AVAILABLE.longValue()) {
				errorMessage = "am.webclient.hostResource.servers.error.code." + errorMsgCode;
			}

		}
		AMLog.serverOut("checkInAttributeErrorResponseTable :: errorMessage template :: " + errorMessage);
		return errorMessage;

	}
	
	/**
	 * Returns the first keyCommands entry found as a substring of command, or "" when none is.
	 * Example: "cat /proc/meminfo" passes the nine earlier entries without a hit and returns
	 * "meminfo". Matching is case-sensitive, and a null command throws NullPointerException.
	 */
	public static String getKeyCommand(String command) {
		String key="";
        for (String i : keyCommands) {
            if (command.contains(i)) {
            	key=i;
            	break;
            }
        }
        return key;
	}
	/**
	 * Reverses the static mapping: group to category id for this OS, then category id to command
	 * from a fresh call to HostResourceUtil. Returns "" when the group has no category for the OS,
	 * and null if the category id has no command.
	 */
	public static String getCommandFromOsTypeAndCategoryId(String osType,ServerAttributeGroups attrGroup) {
		String command="";
		Properties catIdVsCmd=HostResourceUtil.getInstance().getCategoryIdVsCmdForOs(osType);
		String categoryId = getCategoryIdFromGroupVsCategoryIdMap(attrGroup, osType);
		if(categoryId != null) {
			command=(String) catIdVsCmd.get(categoryId);
		}
		return command;
	}
	
	/**
	 * Builds the text shown for a group whose data failed. It gathers the attribute ids under
	 * childMoType, the command's short name from getKeyCommand and the stored message key, which
	 * FormatUtil fills with that short name as its only argument. Returns "" when nothing is
	 * stored or the lookup throws ErrorApiException. The ids are resolved the same way as in
	 * insertIntoErrorResponseTableIfError, so the same childMoType is needed to find what was
	 * stored.
	 */
	public static String getErrorMessageToDisplayInUI(Long resourceId,String mode, String osType,String childMoType,ServerAttributeGroups attrGroup) {
		List<Long> attributeId=getAttributeIdsFromAttributeGroups(childMoType,attrGroup);
		String command=getCommandFromOsTypeAndCategoryId(osType,attrGroup);
		String keyCommand=getKeyCommand(command);
		String errorMsg = "";
		try {
			String errorTemplate=checkInAttributeErrorResponseTable(resourceId,mode,osType,attributeId);
			if(errorTemplate != null) {
				errorMsg=FormatUtil.getString(errorTemplate,new Object[]{keyCommand});
			}
		} catch (ErrorApiException e) {
			e.printStackTrace();
			AMLog.serverOut("Error at getErrorMessageToDisplayInUI :: " + e.getErrorMessage());
		}
		return errorMsg;	
	}
	/**
	 * Resolves each attribute name of the group to an id under childMoType, in the group's order,
	 * and skips names the cache does not know. The list is empty when none resolve, and a
	 * non-numeric id throws NumberFormatException.
	 */
	public static List<Long> getAttributeIdsFromAttributeGroups(String childMoType,ServerAttributeGroups attrGroup){
		List<Long> list=new ArrayList<>();
		String[] attributeNames = attrGroup.getAttributeNames();
		for(String  attributeName: attributeNames) {
			String attributeId=AMAttributesCache.getAttributeId(attributeName, childMoType);
			if(attributeId!=null) {
				list.add(Long.parseLong(attributeId));
			}	
		}
		return list;
	}
	
}
