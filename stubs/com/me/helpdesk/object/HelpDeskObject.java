// Stand-in for the maker's help-desk connector library (com.me.helpdesk): named attributes that travel with a help-desk object.
package com.me.helpdesk.object;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class HelpDeskObject {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
