/*
 * Maps raw memory readings, keyed by source field name, onto a fixed set of memory attributes,
 * converts them to numbers, and passes most of them to threshold evaluation. Each constant carries
 * a table index, the key looked up in the raw map, and the attribute name used to resolve an
 * attribute id for a resource type. associateValues builds the enum-keyed map that applyThreshold
 * then reads, so callers run them in that order on the same map.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;

public enum HostMemoryAttributes {
    ACTIVEMEMORY(2, "Active", "Active memory"),
    ACTIVEMEMORYANON(3, "Active(anon)", "Active anonymous memory"),
    ACTIVEFILESMEM(4, "Active(file)", "Active files memory"),
    ANONHUGEPAGESMEM(5, "AnonHugePages", "Anonymous huge pages memory"),
    ANONPAGESMEM(6, "AnonPages", "Anonymous pages memory"),
    CACHEDMEM(7, "Cached", "Cached memory"),
    COMMITLIMITMEM(8, "CommitLimit", "Commit limit memory"),
    COMMITTEDMEM(9, "Committed_AS", "Committed memory"),
    FREESWAPMEM(10, "SwapFree", "Free swap memory"),
    UNEVICTABLEMEM(12, "Unevictable", "Unevictable memory"),
    UNRECLAIMABLEMEM(13, "SUnreclaim", "Unreclaimable memory"),
    BUFFEREDMEM(14, "Buffers", "Buffered memory"),
    FREERAM(15,"MemFree","Free RAM"),
    BUFFERCACHEMEM(17,"buffercache","Buffer/Cache Mem"),
    USEDMEMORY(0,"usedmemory", "Used Memory"),
    USEDSWAPMEM(0,"usedswapmemory", "Used Swap Memory"),
    TOTALSWAPMEM(0,"totalSwapMemory", "Total Swap Memory"),
    TOTALPHYMEMORY(0,"totalPhysicalMemory", "Total Physical Memory")
    ;
    /**
     * These fields are not final and have setters, and each enum constant is a single shared
     * instance, so a setter call changes the value every caller in the JVM sees.
     */
    int tableIndex;
    String commandName;
    String attributeName;

    public int getTableIndex() {
        return tableIndex;
    }

    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    HostMemoryAttributes(int tableIndex, String commandName, String attributeName) {
        this.tableIndex = tableIndex;
        this.commandName = commandName;
        this.attributeName = attributeName;
    }

    /**
     * Divisor for values that are not from the agent; integer division drops the remainder, so
     * 2048000 becomes 2000 and 1500 becomes 1.
     */
    private static Long oneMBValue = 1024L;

    /**
     * The result has one entry per constant whose value parsed. A missing key yields -1, while a
     * value that fails to parse is logged and left out, so the map can have fewer entries than
     * there are constants.
     */
    public static HashMap<HostMemoryAttributes, Long> associateValues(HashMap<String, String> map, String dataSource) {
        HashMap<HostMemoryAttributes, Long> memEnumMap = new HashMap<>();
        int tableID = 0;
        for (HostMemoryAttributes memEnum : HostMemoryAttributes.values()) {
            try {
                tableID = memEnum.getTableIndex();
                // Agent values and derived attributes are taken as is; the rest are divided by 1024
                if (tableID == 0 || tableID == 17 || (dataSource != null && dataSource.equalsIgnoreCase("fromAgent"))) {
                    // Missing keys default to "-1", which parses to -1, and the value is trimmed
                    // before parsing.
                    String valueStr = (map.getOrDefault(memEnum.getCommandName(), "-1")).trim();
                    memEnumMap.put(memEnum, Long.parseLong(valueStr));
                } else {
                    // This branch does not trim the raw string, so surrounding whitespace makes
                    // parseLong throw and the constant is left out of the map.
                    String valueStr = map.get(memEnum.getCommandName());
                    memEnumMap.put(memEnum, valueStr != null ? Long.parseLong(valueStr)/oneMBValue : -1L);
                }
            } catch (Exception e) {
                AMLog.debug("HostMemoryAttributes | associateValues | Exception occured while processing Enum | Enum : " + memEnum.getAttributeName() + " | " + e.getMessage());
                e.printStackTrace();
            }
        }
        return memEnumMap;
    }

    /**
     * Evaluates thresholds for every constant except the five listed in the switch. Each uses its
     * value from memEnumMap and the attribute id resolved from its attribute name and
     * resourceType.
     */
    public static void applyThreshold(int resourceId, HashMap<HostMemoryAttributes, Long> memEnumMap, String resourceType, Long collectionTime) {
        Long value = -1L;
        AMThresholdApplier apply = new AMThresholdApplier();
        for (HostMemoryAttributes memEnum : HostMemoryAttributes.values()) {
            // A constant absent from the map gives null here. Unboxing it in the default branch
            // then throws, the catch logs it, and the loop moves on to the next constant.
            value = memEnumMap.get(memEnum);
            try {
                switch (memEnum) {
                    case USEDMEMORY:
                    case USEDSWAPMEM:
                    case TOTALSWAPMEM:
                    case TOTALPHYMEMORY:
                    case BUFFERCACHEMEM:
                        break;

                    default:
                        // The attribute id comes back as a string and must parse as an int; if it
                        // does not, the exception is caught and logged in the same way.
                        apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId(memEnum.getAttributeName(), resourceType)), value.longValue(), collectionTime.longValue());
                        break;
                }
            }catch (Exception ex){
                AMLog.debug("HostMemoryAttributes | applyThreshold | ResourceType : "+resourceType+" | Name : "+memEnum.getAttributeName());
            }
        }
    }

}
