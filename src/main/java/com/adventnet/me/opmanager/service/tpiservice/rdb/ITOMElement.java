package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An element an application hands to the relationship database: its names (the values of its
 * category's unique identifier), its type and category, and where the application keeps it (the
 * application, its id there and the table). The element id is set once the element is found in,
 * or added to, the store.
 */
public class ITOMElement {

    private final Set<String> elementNames;
    private final RDBConstants.ITOMElementType elementType;
    private final String additionalInfo;
    private final String resourceID;
    private final RDBConstants.ElementCategory elementCategory;
    private final RDBConstants.ITOMApplication applicationName;
    private final String tableName;
    private Long elementID;

    public ITOMElement(String elementName, RDBConstants.ITOMElementType elementType, String additionalInfo, String resourceID,
                       RDBConstants.ElementCategory elementCategory, RDBConstants.ITOMApplication applicationName, String tableName) {
        // A null name is kept: the set then holds one null entry.
        this(Collections.singleton(elementName), elementType, additionalInfo, resourceID, elementCategory, applicationName, tableName);
    }

    public ITOMElement(Set<String> elementNames, RDBConstants.ITOMElementType elementType, String additionalInfo, String resourceID,
                       RDBConstants.ElementCategory elementCategory, RDBConstants.ITOMApplication applicationName, String tableName) {
        // The names are copied, so later changes to the caller's set do not reach this element,
        // and they keep the order they were given in.
        this.elementNames = new LinkedHashSet<>(elementNames);
        this.elementType = elementType;
        this.additionalInfo = additionalInfo;
        this.resourceID = resourceID;
        this.elementCategory = elementCategory;
        this.applicationName = applicationName;
        this.tableName = tableName;
    }

    /**
     * Returns the element's own set, so changes made through it change the element's names.
     */
    public Set<String> getElementNames() {
        return elementNames;
    }

    public RDBConstants.ITOMElementType getElementType() {
        return elementType;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * The element's id in its application (the application's unique id of it).
     */
    public String getResourceID() {
        return resourceID;
    }

    public RDBConstants.ElementCategory getElementCategory() {
        return elementCategory;
    }

    public RDBConstants.ITOMApplication getApplicationName() {
        return applicationName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Null until the element is found in, or added to, the store.
     */
    public Long getElementID() {
        return elementID;
    }

    public void setElementID(Long elementID) {
        this.elementID = elementID;
    }

    @Override
    public String toString() {
        // Leaves out the type, the table and the additional information.
        return "ITOMElement{names=" + elementNames + ", category=" + elementCategory + ", application=" + applicationName
                + ", resourceID=" + resourceID + ", elementID=" + elementID + '}';
    }
}
