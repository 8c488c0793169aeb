package com.me.apm.dashboard.server.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One widget category of a dashboard with its widget types.
 */
public class DashboardWidgetModel {

    private String name;
    /**
     * Starts empty, so getWidgets returns an empty list rather than null unless setWidgets(null)
     * is called. setWidgets stores the given list, not a copy.
     */
    private List<Widget> widgets = new ArrayList<>();

    /** One widget type: its name, type id and whether the dashboard holds it. */
    public static class Widget {
        private String name;
        private int typeID;
        private boolean associated;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getTypeID() { return typeID; }
        public void setTypeID(int typeID) { this.typeID = typeID; }
        public boolean isAssociated() { return associated; }
        public void setAssociated(boolean associated) { this.associated = associated; }
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<Widget> getWidgets() { return widgets; }
    public void setWidgets(List<Widget> widgets) { this.widgets = widgets; }
}
