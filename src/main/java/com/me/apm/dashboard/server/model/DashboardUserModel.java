package com.me.apm.dashboard.server.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One user group of a dashboard's sharing list with its users.
 */
public class DashboardUserModel {

    private String name;
    private String userGroup;
    /**
     * Group-level flag, kept apart from each User's own selected flag. Nothing here keeps the two
     * in step.
     */
    private boolean selected;
    /**
     * Starts empty, so getUsers returns null only after setUsers(null). setUsers replaces the list
     * reference rather than copying it.
     */
    private List<User> users = new ArrayList<>();

    /** One user: id, name, whether the dashboard is shared with the user and whether the user owns it. */
    public static class User {
        private int id;
        private String name;
        private boolean selected;
        private boolean owner;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
        public boolean isOwner() { return owner; }
        public void setOwner(boolean owner) { this.owner = owner; }
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUserGroup() { return userGroup; }
    public void setUserGroup(String userGroup) { this.userGroup = userGroup; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public List<User> getUsers() { return users; }
    public void setUsers(List<User> users) { this.users = users; }
}
