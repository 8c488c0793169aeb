// Stand-in for the maker's help-desk connector library (com.me.helpdesk): one record of a help-desk reply.
package com.me.helpdesk.response.record;

import java.util.LinkedHashMap;
import java.util.Map;

public class Record {

    private final boolean recordSuccess;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public Record(boolean recordSuccess) {
        this.recordSuccess = recordSuccess;
    }

    public boolean isRecordSuccess() {
        return recordSuccess;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return (recordSuccess ? "success" : "failure") + attributes;
    }
}
