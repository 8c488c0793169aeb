/*
 * Holds one cluster's settings (address, load algorithm, multicast address, port and buffer size),
 * its runtime counters and its member servers. WeblogicClusterDC fills configuration beans from
 * Cluster MBeans and separate counter-only beans from ClusterRuntime MBeans, setting the cluster
 * name on both. Fields it does not read stay at their Java defaults, 0 or null.
 */
package com.adventnet.appmanager.server.framework.datacollection.weblogic;

import java.util.ArrayList;
import java.util.List;

public class WeblogicClusterBean {
	//clusters
	private long id;
	private String clusterName;
	private String clusterAddress;
	private String loadAlgorithm;
	private String multicastAddress;
	private int multicastPort;
	private long bufferSize;
	
	/**
	 * These five counters are parsed from the runtime attributes named beside them, and each stays
	 * 0 when its attribute is not returned.
	 */
	private long ffDropped;//ForeignFragmentsDroppedCount
	private long ffReceived;//FragmentsReceivedCount
	private long ffSent;//FragmentsSentCount
	private long mcmLost;//MulticastMessagesLostCount
	private long reqResend;//ResendRequestsCount
	/**
	 * Starts true; only setPerfMetricsPresent changes it.
	 */
	private boolean perfMetricsPresent=true; 
	/**
	 * Stays null until the first getServers call creates it.
	 */
	private List<WeblogicServerBean> servers;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public String getClusterName() {
		return clusterName;
	}
	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}
	public String getClusterAddress() {
		return clusterAddress;
	}
	public void setClusterAddress(String clusterAddress) {
		this.clusterAddress = clusterAddress;
	}
	public String getLoadAlgorithm() {
		return loadAlgorithm;
	}
	public void setLoadAlgorithm(String loadAlgorithm) {
		this.loadAlgorithm = loadAlgorithm;
	}
	
	public String getMulticastAddress() {
		return multicastAddress;
	}
	public void setMulticastAddress(String multicastAddress) {
		this.multicastAddress = multicastAddress;
	}
	public int getMulticastPort() {
		return multicastPort;
	}
	public void setMulticastPort(int multicastPort) {
		this.multicastPort = multicastPort;
	}
	
	public long getBufferSize() {
		return bufferSize;
	}
	public void setBufferSize(long bufferSize) {
		this.bufferSize = bufferSize;
	}
	public long getFfDropped() {
		return ffDropped;
	}
	public void setFfDropped(long ffDropped) {
		this.ffDropped = ffDropped;
	}
	public long getFfReceived() {
		return ffReceived;
	}
	public void setFfReceived(long ffReceived) {
		this.ffReceived = ffReceived;
	}
	public long getFfSent() {
		return ffSent;
	}
	public void setFfSent(long ffSent) {
		this.ffSent = ffSent;
	}
	public long getMcmLost() {
		return mcmLost;
	}
	public void setMcmLost(long mcmLost) {
		this.mcmLost = mcmLost;
	}
	public long getReqResend() {
		return reqResend;
	}
	public void setReqResend(long reqResend) {
		this.reqResend = reqResend;
	}
	
	/**
	 * Callers add members through the returned list, so it is the live field and not a copy; the
	 * first call creates it empty.
	 */
	public List<WeblogicServerBean> getServers(){
		if(servers == null)
			servers = new ArrayList<>();
		
		return servers;
	}

	public boolean getPerfMetricsPresent() {
		return perfMetricsPresent;
	}
	public void setPerfMetricsPresent(boolean isPerfMetricsPresent) {
		this.perfMetricsPresent = isPerfMetricsPresent;
	}
}
