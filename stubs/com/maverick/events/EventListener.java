// Stand-in for a vendor SSH library (com.maverick): its algorithm settings applied to JSch, which does the SSH work here.
package com.maverick.events;

/** Told of the events of SSH connections. */
public interface EventListener extends java.util.EventListener {

    void processEvent(Event event);
}
