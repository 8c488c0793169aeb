/*
 * Carries one sample of per-bean counters together with the bean's name, jar, ear and type. The
 * counters cover activations, passivations, cached, in-use and idle beans, cache accesses and
 * hits, timeouts, waiters and transaction outcomes. Values come in through the typed setters or
 * setProperties and go out through getProperties, which writes the same keys back, so a sample can
 * be stored as a Properties bag and rebuilt. Samples are keyed by resource name, component name,
 * collection time and bean name, so two beans in one component collected at the same moment stay
 * distinct.
 */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

public class WLSEJBData extends ApplnData {
	/**
	 * Fixed id returned by getAvailabilityId; nothing in the class changes it.
	 */
	private int availabilityId = 75904;

	/**
	 * Name, jar, ear and bean type default to null and are left out of getProperties until they
	 * are set.
	 */
	private String ejbName = null;

	public void setEJBName(String bean_name) {
		this.ejbName = bean_name;
	}

	public String getEJBName() {
		return this.ejbName;
	}

	private String ejbJar = null;

	public void setEJBJar(String jar_name) {
		this.ejbJar = jar_name;
	}

	public String getEJBJar() {
		return this.ejbJar;
	}

	private String ejbEar = null;

	public void setEJBEar(String ear_name) {
		this.ejbEar = ear_name;
	}

	public String getEJBEar() {
		return this.ejbEar;
	}

	/**
	 * The bean counters start at -1, while the long totals declared further down take Java's
	 * default of 0, so an unset total reads as 0 rather than -1.
	 */
	private long activation_count = -1L;

	public void setActivationCount(long activation_count) {
		this.activation_count = activation_count;
	}

	public long getActivationCount() {
		return this.activation_count;
	}

	private int cached_beans_current_count = -1;

	public void setCachedBeansCurrentCount(int cached_beans_current_count) {
		// Negative counts are clamped, so passing -3 stores 0; the initial -1 stays until this
		// setter or setProperties assigns a value.
		if (cached_beans_current_count < 0) {
			this.cached_beans_current_count = 0;
			return;
		}
		this.cached_beans_current_count = cached_beans_current_count;
	}

	public int getCachedBeansCurrentCount() {
		return this.cached_beans_current_count;
	}

	private long passivation_count = -1L;

	public void setPassivationCount(long passivation_count) {
		this.passivation_count = passivation_count;
	}

	public long getPassivationCount() {
		return this.passivation_count;
	}

	/**
	 * Tab-joins resource name, component name, collection time and bean name; with no bean name
	 * set, the last part is the text "null". getKeyName returns the same string.
	 */
	public String getKey() {
		return getResourceName() + "\t" + getComponentName() + "\t"
				+ getCollectionTime() + "\t" + getEJBName();
	}

	public String getKeyName() {
		return getResourceName() + "\t" + getComponentName() + "\t"
				+ getCollectionTime() + "\t" + getEJBName();
	}

	private String beanType = null;

	public void setBeanType(String beanType) {
		this.beanType = beanType;
	}

	public String getBeanType() {
		return this.beanType;
	}

	private int beans_in_use_count = -1;

	public void setBeansInUseCount(int beans_in_use_count) {
		this.beans_in_use_count = beans_in_use_count;
	}

	public int getBeansInUseCount() {
		return this.beans_in_use_count;
	}

	private int idle_beans_count = -1;

	private long transactionsRolledBackTotalCount;

	private long transactionsTimedOutTotalCount;

	private long transactionsCommittedTotalCount;

	/**
	 * The cache, timeout and waiter totals have no setters in this class; only setProperties fills
	 * them.
	 */
	private long cacheAccessCount;

	private long cacheHitCount;

	private long timeoutTotalCount;

	private long waiterTotalCount;

	public void setIdleBeansCount(int idle_beans_count) {
		this.idle_beans_count = idle_beans_count;
	}

	public int getIdleBeansCount() {
		return this.idle_beans_count;
	}

	public void setTransactionsRolledBackTotalCount(long rolledBack_count) {
		this.transactionsRolledBackTotalCount = rolledBack_count;
	}

	public long getTransactionsRolledBackTotalCount() {
		return this.transactionsRolledBackTotalCount;
	}

	public void setTransactionsTimedOutTotalCount(long timeout_count) {
		this.transactionsTimedOutTotalCount = timeout_count;
	}

	public long getTransactionsTimedOutTotalCount() {
		return this.transactionsTimedOutTotalCount;
	}

	public void setTransactionsCommittedTotalCount(long commited_count) {
		this.transactionsCommittedTotalCount = commited_count;
	}

	public long getTransactionsCommittedTotalCount() {
		return this.transactionsCommittedTotalCount;
	}

	public Properties getProperties() {
		Properties props = super.getProperties();

		// Properties is a Hashtable, and its setProperty throws NullPointerException on a null
		// value. The optional text fields are therefore written only once set, while every numeric
		// counter is always written.
		if (this.ejbName != null)
			props.setProperty("ejbName", this.ejbName);
		if (this.ejbJar != null)
			props.setProperty("ejbJar", this.ejbJar);
		if (this.ejbEar != null)
			props.setProperty("ejbEar", this.ejbEar);
		props.setProperty("activationCount", String
				.valueOf(this.activation_count));
		props.setProperty("cacheAccessCount", String
				.valueOf(this.cacheAccessCount));
		props.setProperty("cacheHitCount", String.valueOf(this.cacheHitCount));
		props.setProperty("timeoutTotalCount", String
				.valueOf(this.timeoutTotalCount));
		props.setProperty("waiterTotalCount", String
				.valueOf(this.waiterTotalCount));
		props.setProperty("cachedBeansCurrentCount", String
				.valueOf(this.cached_beans_current_count));
		props.setProperty("passivationCount", String
				.valueOf(this.passivation_count));
		props.setProperty("beansInUseCount", String
				.valueOf(this.beans_in_use_count));
		props
				.setProperty("idleBeansCount", String
						.valueOf(this.idle_beans_count));
		props.setProperty("transactionsRolledBackTotalCount", String
				.valueOf(this.transactionsRolledBackTotalCount));
		props.setProperty("transactionsTimedOutTotalCount", String
				.valueOf(this.transactionsTimedOutTotalCount));
		props.setProperty("transactionsCommittedTotalCount", String
				.valueOf(this.transactionsCommittedTotalCount));
		if (this.beanType != null)
			props.setProperty("beanType", this.beanType);
		return props;
	}

	public void setProperties(Properties props) {
		String temp = null;

		// Every key read is removed before the remainder reaches the superclass. A non-numeric
		// counter throws NumberFormatException, which leaves the fields parsed so far assigned and
		// skips the superclass call.
		if ((temp = (String) props.remove("ejbName")) != null)
			this.ejbName = temp;
		if ((temp = (String) props.remove("ejbJar")) != null)
			this.ejbJar = temp;
		if ((temp = (String) props.remove("ejbEar")) != null)
			this.ejbEar = temp;
		if ((temp = (String) props.remove("beanType")) != null)
			this.beanType = temp;
		if ((temp = (String) props.remove("activationCount")) != null)
			this.activation_count = Long.parseLong(temp);
		if ((temp = (String) props.remove("cacheAccessCount")) != null)
			this.cacheAccessCount = Long.parseLong(temp);
		if ((temp = (String) props.remove("cacheHitCount")) != null)
			this.cacheHitCount = Long.parseLong(temp);
		if ((temp = (String) props.remove("waiterTotalCount")) != null)
			this.waiterTotalCount = Long.parseLong(temp);
		if ((temp = (String) props.remove("timeoutTotalCount")) != null)
			this.timeoutTotalCount = Long.parseLong(temp);
		// Parsed straight into the field, so this path bypasses the clamp in
		// setCachedBeansCurrentCount and keeps a negative value as given.
		if ((temp = (String) props.remove("cachedBeansCurrentCount")) != null)
			this.cached_beans_current_count = Integer.parseInt(temp);
		if ((temp = (String) props.remove("passivationCount")) != null)
			this.passivation_count = Long.parseLong(temp);
		if ((temp = (String) props.remove("transactionsRolledBackTotalCount")) != null)
			this.transactionsRolledBackTotalCount = Long.parseLong(temp);
		if ((temp = (String) props.remove("transactionsTimedOutTotalCount")) != null)
			this.transactionsTimedOutTotalCount = Long.parseLong(temp);
		if ((temp = (String) props.remove("transactionsCommittedTotalCount")) != null)
			this.transactionsCommittedTotalCount = Long.parseLong(temp);
		if ((temp = (String) props.remove("beansInUseCount")) != null)
			this.beans_in_use_count = Integer.parseInt(temp);
		if ((temp = (String) props.remove("idleBeansCount")) != null)
			this.idle_beans_count = Integer.parseInt(temp);

		super.setProperties(props);
	}

	public int getAvailabilityId() {
		return this.availabilityId;
	}
}
