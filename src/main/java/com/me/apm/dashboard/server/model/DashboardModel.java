/*
 * Base dashboard state shared with subclasses through protected fields, exposed by plain getters
 * and setters. Most list fields start as empty ArrayLists, while selectedWidgets and userDetails
 * start null, so callers must check those two before iterating. Getters return the stored lists
 * directly and setters swap the reference, so a list passed in or read out stays shared with the
 * model.
 */
package com.me.apm.dashboard.server.model;

import java.util.ArrayList;
import java.util.List;

public class DashboardModel {
	protected int id;
	protected String name;
	protected String description;
	/**
	 * Left null here; ApplicationDashboardModel sets it to "application" in its constructor.
	 */
	protected String type;
	/**
	 * No initializer, so this stays null until setSelectedWidgets is called.
	 */
	protected List<Integer> selectedWidgets;
	protected List<DashboardUserModel> users = new ArrayList<>();
	protected List<DashboardWidgetModel> widgets = new ArrayList<>();
	protected List<WidgetModel> widgetProfiles = new ArrayList<>();
	protected long userID;
	protected int userSelectionType;
	/**
	 * Also null by default, unlike users, which holds the same element type but starts empty.
	 */
	protected List<DashboardUserModel> userDetails;
	protected List<String> selectedUserGroups = new ArrayList<>();
	protected List<Long> selectedUsers = new ArrayList<>();

	public List<WidgetModel> getWidgetProfiles() {
		return widgetProfiles;
	}

	public List<DashboardWidgetModel> getWidgets() {
		return widgets;
	}

	public void setWidgetProfiles(List<WidgetModel> widgetProfiles) {
		this.widgetProfiles = widgetProfiles;
	}

	/**
	 * Accepts null, which replaces the empty default; later getWidgets calls then return null.
	 */
	public void setWidgets(List<DashboardWidgetModel> widgets) {
		this.widgets = widgets;
	}

	public List<String> getSelectedUserGroups() {
		return selectedUserGroups;
	}

	public void setSelectedUserGroups(List<String> selectedUserGroups) {
		this.selectedUserGroups = selectedUserGroups;
	}

	public List<Long> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(List<Long> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	public List<DashboardUserModel> getUserDetails() {
		return userDetails;
	}

	public void setUserDetails(List<DashboardUserModel> userDetails) {
		this.userDetails = userDetails;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Integer> getSelectedWidgets() {
		return selectedWidgets;
	}

	public void setSelectedWidgets(List<Integer> selectedWidgets) {
		this.selectedWidgets = selectedWidgets;
	}

	public List<DashboardUserModel> getUsers() {
		return users;
	}

	public void setUsers(List<DashboardUserModel> users) {
		this.users = users;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public int getUserSelectionType() {
		return userSelectionType;
	}

	public void setUserSelectionType(int userSelectionType) {
		this.userSelectionType = userSelectionType;
	}
}
