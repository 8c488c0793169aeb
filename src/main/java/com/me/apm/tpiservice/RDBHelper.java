package com.me.apm.tpiservice;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ElementCategory;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMModule;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMRelationshipType;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;
import com.me.apm.rdb.ElementUtil;
import com.me.apm.rdb.RelationshipUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import static com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMApplication.APM;
import static com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMElementType.APM_MONITORS;
import static com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMModule.ITOM_APM_APMINSIGHT_SERVICE_MAP;

/**
 * Builds ITOM elements and relationships from raw parent-to-child ID maps.
 */
public class RDBHelper {
    private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");

    /**
     * Converts a map of module-relationship mappings into a map of module-ITOMRelationship mappings.
     *
     * This method processes a nested map where each module is associated with another map containing
     * parent-child relationships. It retrieves element details for each relationship and constructs
     * ITOMRelationship objects representing these relationships. The resulting map associates each module
     * with a list of its ITOMRelationship objects.
     *
     * @param relationships A map where each key is an ITOMModule and each value is another map. The inner
     *                      map's keys are parent element IDs, and its values are lists of child element IDs.
     * @return A map where each key is an ITOMModule and each value is a list of ITOMRelationship objects
     *         representing the relationships within that module.
     */
    public static Map<ITOMModule, List<ITOMRelationship>> convertRelationships(Map<ITOMModule, Map<Long, List<Long>>> relationships) {
        // Map to store module-wise relationships
        Map<ITOMModule, List<ITOMRelationship>> moduleVsRelationships = new HashMap<>();
        // Retrieve the element repository containing details of each element
        Map<Long, ITOMElement> elementRepository = getElementRepository(relationships);

        // Every module gets an entry, even one whose relationships were all skipped, so it maps to
        // an empty list.
        for (Map.Entry<ITOMModule, Map<Long, List<Long>>> entry : relationships.entrySet()) {
            ITOMModule module = entry.getKey();
            Map<Long, List<Long>> relationshipMap = entry.getValue();
            // Get relationships for the current module using element IDs
            List<Map<String, String>> relationshipData = RelationshipUtil.getRelationships(relationshipMap, module);
            List<ITOMRelationship> itomRelationships = new ArrayList<>();
            for (Map<String, String> relationship : relationshipData) {
                try {
                    // Parse the source and target IDs
                    Long source = Long.parseLong(relationship.get("source"));
                    Long target = Long.parseLong(relationship.get("target"));
                    // Retrieve the parent and child elements from the element repository
                    ITOMElement parentElement = elementRepository.get(source);
                    ITOMElement childElement = elementRepository.get(target);
                    // Skip the relationship if either element is missing
                    if (parentElement == null || childElement == null) {
                        // Elements whose details could not be fetched or built are missing from
                        // the repository, so their relationships are dropped.
                        continue;
                    }
                    ITOMRelationshipType relationshipType = ITOMRelationshipType.fromDisplayName(relationship.get("relationship"));
                    // Create an ITOMRelationship object and add it to the list
                    ITOMRelationship itomRelationship = new ITOMRelationship(parentElement, childElement, relationshipType);
                    itomRelationships.add(itomRelationship);
                } catch (Exception e) {
                    // Log error in converting relationship
                    RDBLOGERR.log(Level.SEVERE, "RDBHelper.convertRelationships() | Exception occurred while converting relationships: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Store the list of ITOMRelationship objects for the current module
            moduleVsRelationships.put(module, itomRelationships);
        }

        return moduleVsRelationships;
    }

    /**
     * Constructs a repository of ITOMElement objects from a map of module vs relationships.
     *
     * This method processes a map where keys are ITOMModule instances and values are maps
     * with relationships between Long IDs. It collects all unique resource IDs and creates
     * ITOMElement instances representing each resource, storing them in a repository map.
     *
     * @param moduleVsRelationships A map of module vs relationships where the keys are ITOMModule
     *                              instances representing different modules, and the values are maps
     *                              with Long IDs representing each relationship within a module.
     * @return A map of Long resource IDs vs corresponding ITOMElement instances. Each ITOMElement
     *         represents a resource in the given modules, with properties initialized from the
     *         fetched element details.
     */
    public static Map<Long, ITOMElement> getElementRepository(Map<ITOMModule, Map<Long, List<Long>>> moduleVsRelationships) {
        // Initialize a map to store the element repository
        Map<Long, ITOMElement> elementRepository = new HashMap<>();
        // Set to store unique resource IDs
        Set<Long> resIds = new HashSet<>();
        // Set to store unique APM insight component IDs
        Set<Long> apmInsightComponentIds = new HashSet<>();

        // Iterate through each module and its relationships
        for (Map.Entry<ITOMModule, Map<Long, List<Long>>> entry : moduleVsRelationships.entrySet()) {
            // Get the map of relationships for the current module
            Map<Long, List<Long>> relationshipMap = entry.getValue();
            // Add all keys (parent resource IDs) to the resource IDs set
            resIds.addAll(relationshipMap.keySet());

            // Check if the current module is the APM InSight Service Map module
            if (entry.getKey() == ITOM_APM_APMINSIGHT_SERVICE_MAP) {
                // Add all values (child component IDs) for APM InSight components
                for(List<Long> childElementIds : relationshipMap.values()) {
                    // Children in the service-map module are component IDs, so they are looked up
                    // through a separate detail query; their parents are still resource IDs.
                    apmInsightComponentIds.addAll(childElementIds);
                }
            } else {
                // Add all values (child element IDs) for other modules
                for (List<Long> childElementIds : relationshipMap.values()) {
                    // For every other module, children are looked up as resources, the same as
                    // parents.
                    resIds.addAll(childElementIds);
                }
            }
        }

        // Convert the set of resource IDs to a list
        List<Long> resIdsList = new ArrayList<>(resIds);
        // Fetch element details for the resource IDs
        Map<Long, Map<String, String>> elementDetails = ElementUtil.getElementDetails(resIdsList);
        // Fetch element details for the APM InSight component IDs and add them to the map
        elementDetails.putAll(ElementUtil.getAPMInsightComponentDetails(new ArrayList<>(apmInsightComponentIds)));

        // Iterate through the fetched element details
        for (Map.Entry<Long, Map<String, String>> entry : elementDetails.entrySet()) {
            // One bad row, such as a missing name or an unknown category, is skipped without
            // stopping the rest.
            try{
                // Get the resource ID and its details
                Long resourceId = entry.getKey();
                Map<String, String> details = entry.getValue();
                String tableName = details.get("table_name");
                // Split the name if it contains multiple parts
                String[] elementNames = details.get("name").split("_nxt_");
                ITOMElement element = null;
                // Create an ITOMElement object for the resource
                if (elementNames.length > 1) {
                    Set<String> elementNamesSet = new HashSet<>(Arrays.asList(elementNames));
                    element = new ITOMElement(elementNamesSet, APM_MONITORS, "", details.get("resource_id"), ElementCategory.valueOf(details.get("category")), APM, tableName);
                } else {
                    element = new ITOMElement(details.get("name"), APM_MONITORS, "", details.get("resource_id"), ElementCategory.valueOf(details.get("category")), APM, tableName);
                }
                // Add the ITOMElement to the element repository
                elementRepository.put(resourceId, element);
            } catch (Exception e) {
                // Log error in creating ITOMElement object
                RDBLOGERR.log(Level.SEVERE, "RDBHelper.getElementRepository() | Exception occurred while creating element repository: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Return the constructed element repository
        return elementRepository;
    }
}
