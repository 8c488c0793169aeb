package com.adventnet.nms.appln.hostresource.datacollection.common.model;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * One entity of a category in HostResource.xml: where its values stand in the command output
 * (parse names with their line and token, -1 when not given), which parse name is the entity's
 * name, and how the value is stored, thresholded and compared.
 */
public class EntityObject {
	private String entityId = null;
	private String categoryId = null;
	private boolean parseAll = false;
	/**
	 * Output lines skipped before parsing; 0 skips none.
	 */
	private int linesToSkip = 0;
	private String storeValue = null;
	private String units = null;
	private String thresholdName = null;
	private String applyThresholdOver = null;
	/**
	 * -1 means no severity was given.
	 */
	private int severity = -1;
	private boolean comparePreValue = false;
	private boolean storeHistory = false;
	private String description = null;
	private String entityName = null;
	/**
	 * -1 until setEntityToken names the token that holds the entity's name.
	 */
	private int entityToken = -1;
	private Vector parseNames = new Vector();
	private Vector lines = new Vector();
	private Vector tokens = new Vector();
	private Hashtable parseOptions = new Hashtable();

	public EntityObject(String entityId, String categoryId, boolean parseAll) {
		this.entityId = entityId;
		this.categoryId = categoryId;
		this.parseAll = parseAll;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setLinesToSkip(int linesToSkip) {
		this.linesToSkip = linesToSkip;
	}

	public void setStoreValue(String storeValue) {
		this.storeValue = storeValue;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getUnits() {
		return units;
	}

	public void setThresholdName(String thresholdName) {
		this.thresholdName = thresholdName;
	}

	public void setApplyThresholdOver(String applyThresholdOver) {
		this.applyThresholdOver = applyThresholdOver;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public void setComparePreValue(boolean comparePreValue) {
		this.comparePreValue = comparePreValue;
	}

	public void setStoreHistory(boolean storeHistory) {
		this.storeHistory = storeHistory;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public void setEntityToken(int entityToken) {
		this.entityToken = entityToken;
	}

	/**
	 * Adds one parse element: the three lists stay index-aligned, one entry per parse name.
	 */
	public void addToAllLists(String parseName, int line, int token) {
		// The three lists must always grow together, since a parse name's line and token are found
		// at its index; a repeated parse name gets a separate entry.
		parseNames.add(parseName);
		lines.add(Integer.valueOf(line));
		tokens.add(Integer.valueOf(token));
	}

	/**
	 * Keeps an option ("expression", "ignoreCharsFrom") of a parse name.
	 */
	public void setParseOption(String parseName, String option, String value) {
		// Options are grouped per parse name; setting an option again overwrites the earlier
		// value. Properties holds no null, so value must not be null.
		Properties options = (Properties) parseOptions.get(parseName);
		if (options == null) {
			options = new Properties();
			parseOptions.put(parseName, options);
		}
		options.setProperty(option, value);
	}
}
