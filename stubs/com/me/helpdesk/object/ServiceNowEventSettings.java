// Stand-in for the maker's help-desk connector library (com.me.helpdesk): whether alarms are pushed to ServiceNow as events.
package com.me.helpdesk.object;

public class ServiceNowEventSettings {

    private boolean eventPushEnabled;

    public boolean isEventPushEnabled() {
        return eventPushEnabled;
    }

    public void setEventPushEnabled(boolean eventPushEnabled) {
        this.eventPushEnabled = eventPushEnabled;
    }
}
