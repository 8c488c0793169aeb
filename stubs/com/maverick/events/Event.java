// Stand-in for a vendor SSH library (com.maverick): its algorithm settings applied to JSch, which does the SSH work here.
package com.maverick.events;

import java.util.HashMap;
import java.util.Map;

/** Something that happened in an SSH connection: its source, id and named attributes. */
public class Event extends java.util.EventObject {

    private final int id;
    private final Map<String, Object> attributes = new HashMap<>();

    public Event(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getId() { return id; }

    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Map<String, Object> getAllAttributes() {
        return attributes;
    }
}
