// Stand-in for the maker's SNMP/JMX agent library (com.adventnet.agent.utilities.common): shared helpers of agent tables.
package com.adventnet.agent.utilities.common;

public class CommonUtils {
}
