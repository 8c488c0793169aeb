package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import java.util.Objects;

/**
 * Where an application keeps an element: the element, the application and the application's
 * unique id of it (the key of an ITOM_ELEMENT_DETAILS row, per category).
 */
public class ElementDetailsKey {

    private final Long elementId;
    private final Long applicationId;
    private final String appUniqueId;

    public ElementDetailsKey(Long elementId, Long applicationId, String appUniqueId) {
        this.elementId = elementId;
        this.applicationId = applicationId;
        this.appUniqueId = appUniqueId;
    }

    public Long getElementId() {
        return elementId;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public String getAppUniqueId() {
        return appUniqueId;
    }

    /**
     * Keys are equal when all three parts are equal, with null equal to null. The application's
     * unique id is compared case-sensitively, so "Host1" and "host1" make two keys.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ElementDetailsKey)) {
            return false;
        }
        ElementDetailsKey other = (ElementDetailsKey) obj;
        return Objects.equals(elementId, other.elementId) && Objects.equals(applicationId, other.applicationId)
                && Objects.equals(appUniqueId, other.appUniqueId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three parts as equals, which map keys require.
        return Objects.hash(elementId, applicationId, appUniqueId);
    }

    @Override
    public String toString() {
        // Joins the parts with "_": element 5, application 2 and id "a" give "5_2_a".
        return elementId + "_" + applicationId + "_" + appUniqueId;
    }
}
