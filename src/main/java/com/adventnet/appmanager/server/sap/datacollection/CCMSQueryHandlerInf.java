/*
 * Declares the operations a CCMS query handler offers: session methods with boolean results,
 * retrieval methods returning raw or generically typed maps and lists, and an int code plus a
 * message for reporting errors. Many methods declare Exception, so callers must catch it; the
 * background job, monitor listing, work-process and close methods declare none.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface CCMSQueryHandlerInf {
	
	int getError();
	String getErrorMessage();
	void connect() throws Exception;
	boolean logon() throws Exception;
	boolean logoff() throws Exception;
	public boolean logonXBP() throws Exception;
	public boolean logoffXBP() throws Exception;
	/**
	 * getPerfValue, getStatus and getPerfValuePerTab share one parameter shape: a tab name, a
	 * resource id and an array of metric names.
	 */
	HashMap getPerfValue(String tabName,String resourceId,String[] metricName) throws Exception;
	HashMap getStatus(String tabName,String resourceId,String[] metricName) throws Exception;
	List getCCMSBackgroundJobList() throws Exception;
	List<String> getBackgroundJobList(int JobType);
	HashMap<String, HashMap> getBackgroundJobData(int Jobtype);
	List getErrorLog(String hourFilter,String mnno) throws Exception;
	/**
	 * Takes the attributes as an array; the overload below takes them as a list and adds a list of
	 * custom fields.
	 */
	ArrayList getAlerts(String monitorset,String monitor,String[] attributes) throws Exception;
	ArrayList getAlerts(String monitorset,String monitor,List<String> attributes,List<String> customfields) throws Exception;
	List searchBgJob(int hourFilter,String jobName,String jobStatus)throws Exception;
	ArrayList completeAlerts(ArrayList alertsList)throws Exception;
	List<String> getCCMSMonitors();
	List<String> getCCMSMonitorSets() ;
	ArrayList getWorkProcessesInfo();
	HashMap getUpdateAttrValues();
	public void setSystemId();
	/**
	 * The cache maps an integer status identifier to a String-to-Integer map, the same inner type
	 * that getWorkProcessCache returns for one identifier.
	 */
	public Map<Integer,Map<String,Integer>> initializeWorkProcessCache();
	/**
	 * The count arrives as a String even though the cache stores Integer values.
	 */
	public void setCountForWPStatus(int statusIdentifier, String count);
	public void classifyWPForTypes(ArrayList curJob);
	Map<String,Integer> getWorkProcessCache(int statusIdentifier);
	public Map<String, List<String>> getValidFilters(Long tabId, String[] filterNameFromConstants, String[] filterAttributesFromConstants, boolean permissionRequired) throws Exception;
	public HashMap getPerfValuePerTab(String tabName,String resourceId,String[] metricName) throws Exception;
	double getValueforMteElement(String MteIdentifier,String metricName, String filterName );
	public void allTabs();
	public Map getCCMSMonitorTreeElements(String tabName, String window);
	List<Map<String,String>> getCustomPerfValue(String tabName,Map<String,Map<String,String>> monNameAttributesMap) throws Exception;
	/**
	 * Each of these queue, scheduler and process chain methods returns a String-keyed map of raw
	 * HashMap values.
	 */
	public HashMap<String, HashMap> getTRFCData(String applnServer) throws Exception;
	public HashMap<String, HashMap> getQoutScheduler() throws Exception;
	public HashMap<String, HashMap> getQoutData() throws Exception;
	public HashMap<String, HashMap> getQinScheduler() throws Exception;
	public HashMap<String, HashMap> getQinData() throws Exception;
	/**
	 * previousDays is passed as a String, while the record cap is an int.
	 */
	public HashMap<String, HashMap> getProcessChainsData(String previousDays, int maxRecordCount) throws Exception;
	public HashMap getlockEntries() throws Exception;
	void close();
}
