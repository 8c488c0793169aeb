/*
 * Mutable transfer object describing one maintenance task: identity, status and audit strings,
 * time settings, several kinds of schedule rows and the resources the task covers. The nested
 * classes each hold one schedule row or one resource, and the task keeps them in lists. Every
 * value is stored as given; times and statuses are plain strings with no parsing or validation,
 * and nothing here ties the schedule fields to the frequency or method fields.
 */
package com.me.apm.maintenance.server.model;

import java.util.List;

public class MaintenanceTaskDTO {

	/**
	 * Boxed, so it is null until assigned, unlike the two primitive flags below.
	 */
	private Long taskId;
	private String taskName;
	private String taskDescription;
	private String taskStatus;
	private String taskMethod;
	private String dataCollectionType;
	private String timezone;
	private String currentStatus;
	private String selectedType;
	private String syncStatus;
	private String createdUsername;
	/**
	 * Created and modified times are strings in whatever format the caller supplies.
	 */
	private String createdTime;
	private String modifiedUsername;
	private String modifiedTime;
	/**
	 * Primitive, so these default to false when unset rather than null.
	 */
	private boolean isTaskOwner;
	private boolean isTaskEditable;
	private String taskUserGroup;

	/**
	 * Start, end and effective-from times are strings; nothing here checks that the end falls
	 * after the start.
	 */
	private String taskStartTime;
	private String taskEndTime;
	private String taskEffectFrom;

	/**
	 * Lists are stored by reference: each getter returns the very list its setter received, so
	 * changes made through either show up in this object, and an unset list is null rather than
	 * empty.
	 */
	private List<WeeklyScheduleDTO> weeklySchedules;

	private String frequency;
	private String dateOrWeekWise;
	private String months;
	/**
	 * Kept apart from taskEffectFrom; nothing copies one into the other.
	 */
	private String taskEffectFromMonthly;
	private List<MonthlyScheduleDTO> monthlySchedules;

	private List<CustomScheduleDTO> customSchedules;

	private List<ResourceDTO> resources;

	private Long actionId;

	/**
	 * One weekly row; its day fields are primitive ints that default to 0 when never set, so an
	 * unset day cannot be told from a day stored as 0.
	 */
	public static class WeeklyScheduleDTO {
		private int startDay;
		private String startTime;
		private int endDay;
		private String endTime;

		public int getStartDay() {
			return startDay;
		}

		public void setStartDay(int startDay) {
			this.startDay = startDay;
		}

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public int getEndDay() {
			return endDay;
		}

		public void setEndDay(int endDay) {
			this.endDay = endDay;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
	}

	/**
	 * One monthly row; unlike the weekly row, its numeric fields are boxed and may be null. It
	 * carries both start and end date numbers and the startOn, startDay, endAfter and last fields,
	 * and this class sets no rule on which of them are filled.
	 */
	public static class MonthlyScheduleDTO {
		private Integer startDate;
		private Integer endDate;
		private String startTime;
		private String endTime;
		private String startOn;
		private Integer startDay;
		private Integer endAfter;
		private String last;

		public Integer getStartDate() {
			return startDate;
		}

		public void setStartDate(Integer startDate) {
			this.startDate = startDate;
		}

		public Integer getEndDate() {
			return endDate;
		}

		public void setEndDate(Integer endDate) {
			this.endDate = endDate;
		}

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public String getStartOn() {
			return startOn;
		}

		public void setStartOn(String startOn) {
			this.startOn = startOn;
		}

		public Integer getStartDay() {
			return startDay;
		}

		public void setStartDay(Integer startDay) {
			this.startDay = startDay;
		}

		public Integer getEndAfter() {
			return endAfter;
		}

		public void setEndAfter(Integer endAfter) {
			this.endAfter = endAfter;
		}

		public String getLast() {
			return last;
		}

		public void setLast(String last) {
			this.last = last;
		}

	}

	/**
	 * One custom row holding only start and end time strings.
	 */
	public static class CustomScheduleDTO {
		private String startTime;
		private String endTime;

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
	}

	/**
	 * One covered resource; resourceId is boxed and may be null.
	 */
	public static class ResourceDTO {

		private Long resourceId;
		private String displayName;
		private String resourceType;

		public Long getResourceId() {
			return resourceId;
		}

		public void setResourceId(Long resourceId) {
			this.resourceId = resourceId;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getResourceType() {
			return resourceType;
		}

		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getTaskMethod() {
		return taskMethod;
	}

	public void setTaskMethod(String taskMethod) {
		this.taskMethod = taskMethod;
	}

	public String getDataCollectionType() {
		return dataCollectionType;
	}

	public void setDataCollectionType(String dataCollectionType) {
		this.dataCollectionType = dataCollectionType;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(String currentStatus) {
		this.currentStatus = currentStatus;
	}

	public String getSelectedType() {
		return selectedType;
	}

	public void setSelectedType(String selectedType) {
		this.selectedType = selectedType;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}

	public String getCreatedUsername() {
		return createdUsername;
	}

	public void setCreatedUsername(String createdUsername) {
		this.createdUsername = createdUsername;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getModifiedUsername() {
		return modifiedUsername;
	}

	public void setModifiedUsername(String modifiedUsername) {
		this.modifiedUsername = modifiedUsername;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	/**
	 * The getter and setter drop the is prefix, so under JavaBeans naming the property is
	 * taskOwner, not isTaskOwner; the same holds for taskEditable.
	 */
	public boolean isTaskOwner() {
		return isTaskOwner;
	}

	public void setTaskOwner(boolean isTaskOwner) {
		this.isTaskOwner = isTaskOwner;
	}

	public boolean isTaskEditable() {
		return isTaskEditable;
	}

	public void setTaskEditable(boolean isTaskEditable) {
		this.isTaskEditable = isTaskEditable;
	}

	public String getTaskUserGroup() {
		return taskUserGroup;
	}

	public void setTaskUserGroup(String taskUserGroup) {
		this.taskUserGroup = taskUserGroup;
	}

	public String getTaskStartTime() {
		return taskStartTime;
	}

	public void setTaskStartTime(String taskStartTime) {
		this.taskStartTime = taskStartTime;
	}

	public String getTaskEndTime() {
		return taskEndTime;
	}

	public void setTaskEndTime(String taskEndTime) {
		this.taskEndTime = taskEndTime;
	}

	public String getTaskEffectFrom() {
		return taskEffectFrom;
	}

	public void setTaskEffectFrom(String taskEffectFrom) {
		this.taskEffectFrom = taskEffectFrom;
	}

	public List<WeeklyScheduleDTO> getWeeklySchedules() {
		return weeklySchedules;
	}

	public void setWeeklySchedules(List<WeeklyScheduleDTO> weeklySchedules) {
		this.weeklySchedules = weeklySchedules;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getDateOrWeekWise() {
		return dateOrWeekWise;
	}

	public void setDateOrWeekWise(String dateOrWeekWise) {
		this.dateOrWeekWise = dateOrWeekWise;
	}

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public String getTaskEffectFromMonthly() {
		return taskEffectFromMonthly;
	}

	public void setTaskEffectFromMonthly(String taskEffectFromMonthly) {
		this.taskEffectFromMonthly = taskEffectFromMonthly;
	}

	public List<MonthlyScheduleDTO> getMonthlySchedules() {
		return monthlySchedules;
	}

	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public void setMonthlySchedules(List<MonthlyScheduleDTO> monthlySchedules) {
		this.monthlySchedules = monthlySchedules;
	}

	public List<CustomScheduleDTO> getCustomSchedules() {
		return customSchedules;
	}

	public void setCustomSchedules(List<CustomScheduleDTO> customSchedules) {
		this.customSchedules = customSchedules;
	}

	public List<ResourceDTO> getResources() {
		return resources;
	}

	public void setResources(List<ResourceDTO> resources) {
		this.resources = resources;
	}

	/**
	 * Null until set.
	 */
	public Long getActionId() {
		return actionId;
	}

	public void setActionId(Long actionId) {
		this.actionId = actionId;
	}

}
