/*
 * Holds one diagnostic's configuration as a bean whose defaults come from field initializers and
 * whose values can be overwritten from a Properties object. The constructor passes the Properties
 * to setProperties. That method reflects over the class's declared fields and, for each field
 * whose lowercased name is a key, calls every public setter whose lowercased name is "set" plus
 * that name. The other setters are plain assignments, except setPollInterval and
 * setDiagonisticProp, which reject out-of-range or invalid input with DiagnosticsException.
 * toString prints every field and is embedded in those exception messages.
 */
package com.calvodex.appmanager.diagnostics.conf;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.util.ValidationUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * JavaBean Class for Diagonistics Configuration
 */
public class DiagnosticsConf {

	private String diagonisticName;
	private String diagonisticTool;
	private String solution;
	private String description;
	private String mmessage;
	private String category;
	private String notification = "ENABLED";

	private String thresholdType = "NUMERIC";
	private String criticalValue;
	private String warningValue;
	private String clearValue;
	private String units;
	private int consecutivePollCount = 1;
	private int tempPollCount = 0;
	private int editable = 1;
	private long initialDelay = DiagnosticsConstants.DEFAULT_DELAY;
	private long pollInterval = DiagnosticsConstants.DEFAULT_DELAY;
	/**
	 * Starts as an empty HashMap. getDiagnosticProps hands out this same map, and
	 * setDiagnosticProps swaps in the caller's map, so later setDiagonisticProp calls write into
	 * whichever map is held.
	 */
	private Map<String,String> diagnosticProps = new HashMap<String,String>();
	private List<String> serverTypes = new ArrayList<String>();
	private List<String> dbTypes = new ArrayList<String>();
	/**
	 * The lowercased field names isfaultenabled and ismanaged match setIsFaultEnabled and
	 * setIsManaged, not setFaultEnabled, so reflection calls those Object setters.
	 */
	private boolean isFaultEnabled =true;
	private String diagnosticFaultHandler =DiagnosticsConstants.DEFAULT_FAULT_HANDLER;
	private boolean isManaged = false;
	private boolean offlineAllowed =false;

	/**
	 * Any exception raised by reflection while applying properties propagates out of the
	 * constructor, so a half-applied object is never returned to the caller.
	 */
	public DiagnosticsConf(Properties diagProps) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		AMLog.debug("DIAGPROPS From DB"+diagProps);

		setProperties(diagProps);
	}

	private void setProperties(Properties diagProps) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{



		// A null Properties leaves every field at its initializer value.
		if (diagProps == null) {

			AMLog.debug("Given DiagProps Obj is null. Hence this diag obj default props will not be overwritten");
			return;
		}

		// getClass gives the runtime class, so for a subclass only the subclass's own declared
		// fields are scanned, while getMethods still includes inherited public setters.
		Class<? extends DiagnosticsConf> diagConfClass = getClass();

		Field[] fields = diagConfClass.getDeclaredFields();

		for (Field field : fields) {

			String fieldName = field.getName().toLowerCase();

			// The lookup key is the field name lowercased: field pollInterval reads property
			// "pollinterval", and a key written in any other case is not found.
			Object propVal = diagProps.get(fieldName);

			if (propVal != null) {

				Method[] methods = diagConfClass.getMethods();

				// match the setter named "set" + field name, ignoring case
				for (Method method : methods) {
					String methodName = method.getName().toLowerCase();

					// The length check pins the match to exactly "set" plus the field name. For
					// example, field mmessage (8 chars) matches setMMessage, whose lowercased name
					// "setmmessage" has 11 chars. Every overload that fits is invoked.
					if (methodName.startsWith("set") && methodName.length() == fieldName.length()+3 && methodName.endsWith(fieldName)) {

						// The property value is passed unconverted. If its type doesn't fit the
						// setter's parameter, such as a String for setPollInterval(long), invoke
						// throws IllegalArgumentException and construction fails. A
						// DiagnosticsException thrown by a setter arrives wrapped in
						// InvocationTargetException.
						method.invoke(this, new Object[]{ propVal});
					}
				}

			}

		}
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDiagonisticName() {
		return diagonisticName;
	}

    public void setDiagonisticName(String diagonisticName) {
		this.diagonisticName = diagonisticName;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getSolution() {
		return solution;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setMMessage(String message) {
		this.mmessage = message;
	}

	public String getMMessage() {
		return mmessage;
	}

	public void setThresholdType(String thresholdType) {
		this.thresholdType = thresholdType;
	}

	public String getThresholdType() {
		return thresholdType;
	}

	public void setCriticalValue(String criticalValue) {
		this.criticalValue = criticalValue;
	}

	public String getCriticalValue() {
		return criticalValue;
	}

	public void setWarningValue(String warningValue) {
		this.warningValue = warningValue;
	}

	public String getWarningValue() {
		return warningValue;
	}

	public void setClearValue(String clearValue) {
		this.clearValue = clearValue;
	}

	public String getClearValue() {
		return clearValue;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public void setConsecutivePollCount(int consecutivePollCount) {
		this.consecutivePollCount = consecutivePollCount;
	}

	public int getConsecutivePollCount() {
		return consecutivePollCount;
	}

	public void setTempPollCount(int tempPollCount) {
		this.tempPollCount = tempPollCount;
	}

	public int getTempPollCount() {
		return tempPollCount;
	}

	public int getEditable() {
		return editable;
	}

	public void setEditable(int editable) {
		this.editable = editable;
	}

    public boolean isManaged() {
        return isManaged;
    }

    /**
     * Casts the value to String: null gives false, "true" in any case gives true, and a non-String
     * value throws ClassCastException.
     */
    public void setIsManaged(Object val) {
        this.isManaged = Boolean.valueOf((String)val);
    }

    public boolean isOfflineAllowed() {
        return offlineAllowed;
    }

    public void setOfflineAllowed(boolean isOfflineAllowed) {
        this.offlineAllowed = isOfflineAllowed;
    }

	public String getDiagonisticTool() {
		return diagonisticTool;
	}

	public void setDiagonisticTool(String diagonisticTool) {
		this.diagonisticTool = diagonisticTool;
	}

	public Map<String,String> getDiagnosticProps() {
		return diagnosticProps;
	}

	public String getDiagonisticProp(String key)
	{

		return diagnosticProps.get(key);
	}

	public void setDiagonisticProp(String key ,String value) throws Exception
	{
		// Stores the pair only when ValidationUtil.isValid accepts both key and value. Otherwise
		// the exception message names both of them along with this object's toString.
		if(ValidationUtil.isValid(key)&&ValidationUtil.isValid(value))
		{
			diagnosticProps.put(key, value);
		}
		else
		{

			throw new DiagnosticsException(new StringBuffer("trying to set an improper key value in diagProps where key = ").append(key).append(" ,value=").append(value).append(" diagconf obj=").append(this.toString()).toString());
		}
	}

	public void setDiagnosticProps(Map<String,String> diagonisticProps) {
		this.diagnosticProps = diagonisticProps;
	}

	public long getPollInterval() {
		return pollInterval;
	}
	
	/**
	 * Rejects values below DEFAULT_DELAY (5): 4 throws DiagnosticsException and keeps the old
	 * interval, while 5 or more is stored. The message words the limit in minutes.
	 */
	public void setPollInterval(long pollInterval) throws DiagnosticsException {
		if (pollInterval < DiagnosticsConstants.DEFAULT_DELAY) {
			throw new DiagnosticsException(
			                               new StringBuffer("Poll Interval should be greater than or equal to ").append(DiagnosticsConstants.DEFAULT_DELAY)
			                                                                                                    .append(" minutes but given poll interval is ")
			                                                                                                    .append(pollInterval)
			                                                                                                    .append(" diagconf obj = ").append(this.toString())
			                                                                                                    .toString());
		}
		this.pollInterval = pollInterval;
	}

	public boolean isFaultEnabled() {
		return isFaultEnabled;
	}

	public void setFaultEnabled(boolean isFaultEnabled) {
		this.isFaultEnabled = isFaultEnabled;
	}

	/**
	 * Takes Object so that a value from Properties can be passed through reflection; any text
	 * other than "true" in any case gives false.
	 */
	public void setIsFaultEnabled(Object val) {
		this.isFaultEnabled = Boolean.valueOf(String.valueOf(val));
	}

	public List<String> getServerTypes() {
		return serverTypes;
	}

	public void setServerTypes(List<String> serverTypes) {
		this.serverTypes =serverTypes;
	}

	public long getInitialDelay() {
		return initialDelay;
	}

	public void setInitialDelay(long initialDelay) {
		this.initialDelay = initialDelay;
	}

	public String getDiagnosticFaultHandler() {
		return diagnosticFaultHandler;
	}

	public void setDiagnosticFaultHandler(String diagnosticFaultHandler) {
		this.diagnosticFaultHandler = diagnosticFaultHandler;
	}

	public List<String> getDbTypes() {
		return dbTypes;
	}

	/**
	 * Stores the list reference as given, so later changes to the caller's list show through
	 * getDbTypes. setServerTypes behaves the same way.
	 */
	public void setDBTypes(List<String> supportedDbTypes) {
		this.dbTypes = supportedDbTypes;
	}


	@Override
	public String toString() {
		// Lists every field. setPollInterval and setDiagonisticProp put this text into their
		// exception messages, so it should stay free of side effects.
		return "[IT360-DIAGNOSTICS] DiagnosticsConf [diagonisticName=" + diagonisticName + ", isManaged=" + isManaged + ", offlineAllowed=" + offlineAllowed + ", diagonisticTool=" + diagonisticTool + ", diagnosticFaultHandler=" + diagnosticFaultHandler + ", initialDelay=" + initialDelay + ", diagnosticProps=" + diagnosticProps + ", pollInterval=" + pollInterval + ", category=" + category + ", isFaultEnabled=" + isFaultEnabled + ", supportedServerTypes=" + serverTypes + ", supportedDataBaseTypes=" + dbTypes + ", solution=" + solution + ", description=" + description + ", message=" + mmessage + ", thresholdType=" + thresholdType + ", criticalValue=" + criticalValue + ", warningValue=" + warningValue + ", clearValue=" + clearValue + ", units=" + units + ", consecutivePollCount=" + consecutivePollCount + ", editable=" + editable + ", tempPollCount=" + tempPollCount + "]";
	}



}
