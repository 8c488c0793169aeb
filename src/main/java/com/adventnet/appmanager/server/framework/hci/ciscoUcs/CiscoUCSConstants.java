/*
 * String and int constants for the UCS XML data collector. They cover request templates with
 * $-delimited placeholders, XML class ids of the managed objects, names of count keys, fault
 * severities, and tab-and-pipe header rows for tabular output. Being protected, they are meant for
 * this package and subclasses.
 */
package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

public class CiscoUCSConstants {

	protected static final String DEFAULT_ERROR = "am.cisco.ucs.error.device.unreachable";
	/**
	 * The login, refresh and logout templates use placeholders like $USERNAME and $COOKIE with no
	 * closing $, while the resolve templates below use $COOKIE$. Substitution must match each
	 * template's exact token.
	 */
	protected static final String REQUEST_LOGIN = "<aaaLogin inName=\"$USERNAME\" inPassword=\"$PASSWORD\" />";
	protected static final String REQUEST_REFRESH = "<aaaRefresh inName=\"$USERNAME\" inPassword=\"$PASSWORD\" inCookie=\"$COOKIE\" />";
	protected static final String REQUEST_LOGOUT = "<aaaLogout inCookie=\"$COOKIE\" />";
	protected static final String UCS_URL_SUFFIX = "/nuova";

	/**
	 * Fetches every object of the class put in $CLASSID$; $INHIERARCHICAL$ decides whether child
	 * objects are returned with each one.
	 */
	protected static final String REQUEST_COLLECT_DATA = "<configResolveClass classId=\"$CLASSID$\" cookie=\"$COOKIE$\" inHierarchical=\"$INHIERARCHICAL$\" />";
	/**
	 * The filter keeps faults whose severity is one of the four levels and whose id is greater
	 * than $ID$. With $ID$ set to 500, only faults 501 and above come back, so passing the last id
	 * seen returns only newer faults. Hierarchy is fixed to false.
	 */
	protected static final String REQUEST_FAULT_DATA = "<configResolveClass classId=\"$CLASSID$\" cookie=\"$COOKIE$\" inHierarchical=\"false\">"
			+"<inFilter><and><or><eq class=\"faultInst\" property=\"severity\" value=\"critical\" />"
			+"<eq class=\"faultInst\" property=\"severity\" value=\"major\" />"
			+"<eq class=\"faultInst\" property=\"severity\" value=\"minor\" />"
			+"<eq class=\"faultInst\" property=\"severity\" value=\"warning\" /></or><gt class=\"faultInst\" property=\"id\" value=\"$ID$\"/></and></inFilter>"+
			" </configResolveClass>";
	protected static final String FAULT_ID_ATTRIBUTE_ID = "12434";

	protected static final int MAX_POLL_FAULT_COUNT = 200;
	protected static final int MAX_ALL_FAULT_COUNT = 1000;
	/**
	 * The trailing space lets a suffix be appended directly, e.g. "Fabric Interconnect A".
	 */
	protected static final String FABRIC_INTERCONNECT = "Fabric Interconnect ";

	protected static final String SERVER_TYPE_CHASSIS = "chassis";
	protected static final String SERVER_TYPE_RACK = "rack";

	protected static final String PORT_TYPE_ETHERNET = "ethernet";
	protected static final String PORT_TYPE_FABRIC = "fabric";
	protected static final String PORT_TYPE_BACKPLANE = "backplane";

	protected static final String FAULT_CRITICAL = "critical";
	protected static final String FAULT_MAJOR = "major";
	protected static final String FAULT_MINOR = "minor";
	protected static final String FAULT_WARNING = "warning";

	/**
	 * XML class ids for the $CLASSID$ placeholder, one per kind of managed object.
	 */
	protected static final String UCS_XML_FI="networkElement";
	protected static final String UCS_XML_FEX="equipmentFex";
	protected static final String UCS_XML_RACK="computeRackUnit";
	protected static final String UCS_XML_CHASSIS="equipmentChassis";
	protected static final String UCS_XML_FAULTS= "faultInst";
	protected static final String UCS_XML_SYSTEM_STATS = "swSystemStats";
	protected static final String UCS_XML_PSU = "equipmentPsu";
	protected static final String UCS_XML_FAN_MODULE = "equipmentFanModule";
	protected static final String UCS_XML_FAN = "equipmentFan";
	protected static final String UCS_XML_SWITCH_CARD= "equipmentSwitchCard";

	/**
	 * Class ids of statistics objects, which are queried separately from the equipment they
	 * describe.
	 */
	protected static final String UCS_XML_PSU_STATUS = "equipmentPsuInputStats";
	protected static final String UCS_XML_FAN_STATUS = "equipmentNetworkElementFanStats";

	protected static final String UCS_XML_PORT_GROUP = "portGroup";

	protected static final String UCS_XML_BOARD= "computeBoard";
	protected static final String UCS_XML_BOARD_POWER_STATS= "computeMbPowerStats";
	protected static final String UCS_XML_BOARD_RACK_TEMP_STATS= "computeRackUnitMbTempStats";
	protected static final String UCS_XML_BOARD_CHASSIS_TEMP_STATS= "computeMbTempStats";

	protected static final String UCS_XML_PROCESSOR="processorUnit";
	protected static final String UCS_XML_PROCESSOR_STATUS="processorEnvStats";

	protected static final String UCS_XML_BLADE_SERVER="computeBlade";
	protected static final String UCS_XML_IO_CARD="equipmentIOCard";
	protected static final String UCS_XML_SYS_IO_CONTROLLER="equipmentSystemIOController";
	protected static final String UCS_XML_SHARED_IO="equipmentSharedIOModule";
	protected static final String UCS_XML_SWITCH_IO="equipmentSwitchIOCard";
	
	protected static final String UCS_XML_FABRIC_PORT="etherSwitchIntFIo";
	protected static final String UCS_XML_BACKPLANE_PORT="etherServerIntFIo";

	/**
	 * Key names under which the count of each kind of component is reported.
	 */
	protected static final String CHASSIS_SERVER_COUNT= "ChassisServerCount";
	protected static final String RACK_SERVER_COUNT= "RackServerCount";
	protected static final String ETHERNET_PORT_COUNT = "EthernetPortCount";
	protected static final String FEX_COUNT = "FEXCount";
	protected static final String FINTERCONNECT_COUNT = "FInterconnectCount";
	protected static final String PROCESSOR_COUNT ="ProcessorUnitCount";
	protected static final String ADAPTOR_COUNT ="AdaptorUnitCount";
	protected static final String IOMODULE_COUNT ="IOModuleCount";


	/**
	 * Keys for per-severity fault counts, one for each FAULT_ severity value above.
	 */
	protected static final String CRITICAL_FAULT_COUNT = "CriticalFaultsCount";
	protected static final String MAJOR_FAULT_COUNT = "MajorFaultsCount";
	protected static final String MINOR_FAULT_COUNT = "MinorFaultsCount";
	protected static final String WARNING_FAULT_COUNT = "WarningFaultsCount";

	/**
	 * Each header row lists column names separated by a tab and a pipe and ends in a newline. Data
	 * rows must follow the same order and count; COL_CHASSIS, for example, has six columns.
	 */
	protected static final String COL_CHASSIS = "Name\t|ServerCount\t|ChassisIOModuleCount\t|ChassisFanCount\t|ChassisPSUCount\t|OperationalStatus\n";

	/**
	 * Chassis server rows carry ChassisName and Key to link each blade to its chassis and end in
	 * four chassis temperatures. Rack server rows drop those links and end in ambient and hub
	 * temperatures. The rack header also names UtilisedMemoryPercentage where the chassis header
	 * has UtilisedPercentage.
	 */
	protected static final String COL_CHASSIS_SERVER="Name\t|ChassisName\t|Key\t|Model\t|Operability\t|Power\t|Core\t|CoreEnabled\t|AvailableMemory\t|TotalMemory\t|AvailMemoryPercentage\t|UtilisedPercentage\t|Adaptors\t|NIC\t|CPU\t|Thread\t|ConsumedPower\t|MaxConsumedPower\t|MinConsumedPower\t|InputCurrent\t|MaxInputCurrent\t|MinInputCurrent\t|InputVoltage\t|MaxInputVoltage\t|MinInputVoltage\t|FrontTemperature\t|RearTemperature\t|RearLeftTemperature\t|RearRightTemperature\n";
	protected static final String COL_RACKMOUNT_SERVER="Name\t|Model\t|Operability\t|Power\t|Core\t|CoreEnabled\t|AvailableMemory\t|TotalMemory\t|AvailMemoryPercentage\t|UtilisedMemoryPercentage\t|Adaptors\t|NIC\t|CPU\t|Thread\t|ConsumedPower\t|MaxConsumedPower\t|MinConsumedPower\t|InputCurrent\t|MaxInputCurrent\t|MinInputCurrent\t|InputVoltage\t|MaxInputVoltage\t|MinInputVoltage\t|FrontTemperature\t|RearTemperature\t|AmbientTemperature\t|Hub1Temperature\t|Hub2Temperature\n";
	protected static final String COL_FABRIC_INTECONNECT = "Name\t|FanCount\t|PSUCount\n";
	protected static final String COL_FI_SW_SYSTEM= "Name\t|AvailableMemory\t|TotalMemory\t|CachedMemory\t|AvailMemoryPercentage\t|Load\n";
	/**
	 * PSU rows link to their fabric interconnect through FIName and report current, maximum and
	 * minimum for power, current and voltage.
	 */
	protected static final String COL_FI_PSU = "Name\t|FIName\t|Key\t|ConsumedPower\t|MaxConsumedPower\t|MinConsumedPower\t|InputCurrent\t|MaxInputCurrent\t|MinInputCurrent\t|InputVoltage\t|MaxInputVoltage\t|MinInputVoltage\n";	
	protected static final String COL_FEX="Name\t|FanCount\t|IOModuleCount\t|PSUCount\n";
	protected static final String COL_PROCESSOR="Name\t|Equipment\t|Key\t|Model\t|Speed\t|Core\t|CoreEnabled\t|Thread\t|CPUTemperature\t|CPUInputCurrent\n";
	protected static final String COL_FAN_MODULES = "Name\t|Equipment\t|Key\t|Temperature\t|Power\t|Operability\t|Fans\n";
	protected static final String COL_FANS="Name\t|Equipment\t|Key\t|FanModuleName\t|Model\t|Temperature\t|Power\t|Operability\t|DrivePercentage\t|Speed\t|MaxSpeed\t|MinSpeed\n";
	protected static final String COL_IO_MODULE = "Name\t|Equipment\t|Key\t|Model\t|Temperature\t|Operability\n";
	/**
	 * Ethernet port rows have one more column than backplane and fabric rows, OperationalSpeed;
	 * the other two headers are identical.
	 */
	protected static final String COL_ETHERNET_PORTS = "Name\t|Equipment\t|MacAddress\t|IfRole\t|IfType\t|OverallStatus\t|AdminState\t|SlotID\t|OperationalSpeed\n";
	protected static final String COL_BACKPLANE_PORTS = "Name\t|Equipment\t|MacAddress\t|IfRole\t|IfType\t|OverallStatus\t|AdminState\t|SlotID\n";
	protected static final String COL_FABRIC_PORTS = "Name\t|Equipment\t|MacAddress\t|IfRole\t|IfType\t|OverallStatus\t|AdminState\t|SlotID\n";
	/**
	 * Fault rows carry the fault code and id together with the affected object, cause and both
	 * timestamps.
	 */
	protected static final String COL_FAULTS = "Code\t|Id\t|Type\t|AffectedObject\t|Cause\t|Created\t|LastTransition\t|Description\n";
}
