package com.adventnet.me.opmanager.service.tpiservice.constants;

import java.util.logging.Logger;

/**
 * Names of the relationship database (RDB): the ITOM applications, relationship modules,
 * relationship types, element types, categories and unique identifiers that the RDB tables
 * (ITOM_APPLICATIONS, RELATIONSHIP_MODULES, RELATIONSHIP_TYPE, ITOM_ELEMENT_TYPE,
 * ITOM_ELEMENT_CATEGORY, ITOM_ELEMENT_UNIQUEIDENTIFIER) hold rows for, by the same names.
 */
public class RDBConstants {

    /**
     * The loggers of the RDB service; RDBService sets them to its own when it starts.
     */
    public static Logger rdbLogOut;

    /**
     * Null until RDBService sets them at start, so logging through them earlier throws
     * NullPointerException.
     */
    public static Logger rdbLogErr;

    /**
     * A relationship between two elements, read from the parent's side; each type knows the type
     * read from the child's side.
     */
    public enum ITOMRelationshipType {
        /**
         * The inverse is given by constant name, because a constant cannot refer to a later one in
         * its own initializer; it is resolved on each call.
         */
        Contains("Contains", "ContainedBy"),
        ContainedBy("Contained by", "Contains"),
        DependsOn("Depends on", "DependedOnBy"),
        DependedOnBy("Depended on by", "DependsOn"),
        Clusters("Clusters", "ClusteredBy"),
        ClusteredBy("Clustered by", "Clusters"),
        /**
         * ConnectedTo and ExchangesDataWith are their own inverses, since both sides read the
         * same.
         */
        ConnectedTo("Connected to", "ConnectedTo"),
        ExchangesDataWith("Exchanges data with", "ExchangesDataWith"),
        Uses("Uses", "UsedBy"),
        UsedBy("Used by", "Uses"),
        HostedOn("Hosted on", "Hosts"),
        Hosts("Hosts", "HostedOn"),
        VirtualizedBy("Virtualized by", "Virtualizes"),
        Virtualizes("Virtualizes", "VirtualizedBy"),
        ManagedBy("Managed by", "Manages"),
        Manages("Manages", "ManagedBy"),
        RunsOn("Runs on", "Runs"),
        Runs("Runs", "RunsOn");

        private final String displayName;
        private final String inverseName;

        ITOMRelationshipType(String displayName, String inverseName) {
            this.displayName = displayName;
            this.inverseName = inverseName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public ITOMRelationshipType getInverseRelationship() {
            // valueOf throws IllegalArgumentException unless inverseName spells a constant name
            // exactly, such as "ContainedBy" and never "Contained by". Inverting twice gives back
            // the original type: Contains, then ContainedBy, then Contains.
            return valueOf(inverseName);
        }

        /**
         * The type stored under this name (its constant name, any case).
         */
        public static ITOMRelationshipType fromName(String name) {
            // equalsIgnoreCase is false for null, so a null name ends in IllegalArgumentException.
            for (ITOMRelationshipType type : values()) {
                // Unlike valueOf this ignores case, so "dependson" gives DependsOn.
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown relationship type : " + name);
        }

        /**
         * The type shown under this name (for example "Depends on"), any case.
         */
        public static ITOMRelationshipType fromDisplayName(String displayName) {
            for (ITOMRelationshipType type : values()) {
                // "depends on" gives DependsOn; display names must stay distinct ignoring case, or
                // the first declared wins.
                if (type.displayName.equalsIgnoreCase(displayName)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown relationship type : " + displayName);
        }
    }

    /**
     * The products that add elements and relationships to the RDB.
     */
    public enum ITOMApplication {
        /**
         * The constant names are the names stored in the RDB tables, so renaming one breaks its
         * match with existing rows.
         */
        OPM, OPU, APM
    }

    /**
     * The modules that build relationships; each keeps its own relationships.
     */
    public enum ITOMModule {
        ITOM_APM_DEPENDENT_DEVICES, ITOM_APM_APMINSIGHT_SERVICE_MAP
    }

    /**
     * The kinds of element an application adds.
     */
    public enum ITOMElementType {
        APM_MONITORS
    }

    /**
     * The ITOM category of an element, as the RDB type mapping names it.
     */
    public enum ElementCategory {
        Server, Application, Database, WebServer, ApplicationServer, Middleware, Virtualization,
        VirtualMachine, Cloud, Container, NetworkDevice, Storage, Service, Website, Transaction, Unknown
    }

    /**
     * What identifies an element across applications.
     */
    public enum UniqueIdentifier {
        IP_ADDRESS, DNS_NAME, MAC_ADDRESS, SERIAL_NUMBER, NAME
    }
}
