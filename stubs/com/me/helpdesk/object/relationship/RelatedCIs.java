// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the CIs of one type on the other end of a relationship.
package com.me.helpdesk.object.relationship;

import java.util.LinkedHashMap;
import java.util.Map;

public class RelatedCIs {

    private final String ciType;
    private final Map<String, Map<String, String>> relatedCIs = new LinkedHashMap<>();

    public RelatedCIs(String ciType) {
        this.ciType = ciType;
    }

    public String getCiType() {
        return ciType;
    }

    public void addRelatedCI(String ciName, Map<String, String> attributes) {
        relatedCIs.put(ciName, attributes);
    }

    public Map<String, Map<String, String>> getRelatedCIs() {
        return relatedCIs;
    }

    @Override
    public String toString() {
        return ciType + relatedCIs;
    }
}
