package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.Objects;

/**
 * One name of an element: the value of a unique identifier and the identifier's type (a row of
 * ITOM_ELEMENT_NAMES).
 */
public class ElementInfo {

    private final String uniqueIdentifierValue;
    private final RDBConstants.UniqueIdentifier uniqueIdentifierType;

    public ElementInfo(String uniqueIdentifierValue, RDBConstants.UniqueIdentifier uniqueIdentifierType) {
        this.uniqueIdentifierValue = uniqueIdentifierValue;
        this.uniqueIdentifierType = uniqueIdentifierType;
    }

    public String getUniqueIdentifierValue() {
        return uniqueIdentifierValue;
    }

    public RDBConstants.UniqueIdentifier getUniqueIdentifierType() {
        return uniqueIdentifierType;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ElementInfo)) {
            return false;
        }
        ElementInfo other = (ElementInfo) obj;
        // The value is compared case-sensitively, so "Host1" and "host1" are two names. The same
        // value under two identifier types is also two names.
        return Objects.equals(uniqueIdentifierValue, other.uniqueIdentifierValue) && uniqueIdentifierType == other.uniqueIdentifierType;
    }

    @Override
    public int hashCode() {
        // Matches equals, so the class works as a map key.
        return Objects.hash(uniqueIdentifierValue, uniqueIdentifierType);
    }

    @Override
    public String toString() {
        // Prints as type:value.
        return uniqueIdentifierType + ":" + uniqueIdentifierValue;
    }
}
