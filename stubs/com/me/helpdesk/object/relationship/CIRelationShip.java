// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the relationships of one CI to others.
package com.me.helpdesk.object.relationship;

import java.util.LinkedHashMap;
import java.util.Map;

import com.me.helpdesk.constants.HelpDeskConstants.Operation;

public class CIRelationShip {

    private final String ciName;
    private String relationShiptype;
    private final Operation operation;
    private String ciID;
    private Long resourceID;
    private final Map<String, RelatedCIs> relatedCIsMap = new LinkedHashMap<>();
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public CIRelationShip(String ciName, String relationShiptype, Operation operation) {
        this.ciName = ciName;
        this.relationShiptype = relationShiptype;
        this.operation = operation;
    }

    public String getCiName() {
        return ciName;
    }

    public Operation getOperation() {
        return operation;
    }

    public String getRelationShiptype() {
        return relationShiptype;
    }

    public void setRelationShiptype(String relationShiptype) {
        this.relationShiptype = relationShiptype;
    }

    public String getCiID() {
        return ciID;
    }

    public void setCiID(String ciID) {
        this.ciID = ciID;
    }

    public Long getResourceID() {
        return resourceID;
    }

    public void setResourceID(Long resourceID) {
        this.resourceID = resourceID;
    }

    public void setRelatedCIs(String ciType, RelatedCIs relatedCIs) {
        relatedCIsMap.put(ciType, relatedCIs);
    }

    public RelatedCIs getRelatedCIs(String ciType) {
        return relatedCIsMap.get(ciType);
    }

    public Map<String, RelatedCIs> getRelatedCIsMap() {
        return relatedCIsMap;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    @Override
    public String toString() {
        return "CIRelationShip[" + ciName + ", " + relationShiptype + ", " + operation + ", ciID=" + ciID + ", " + relatedCIsMap + "]";
    }
}
