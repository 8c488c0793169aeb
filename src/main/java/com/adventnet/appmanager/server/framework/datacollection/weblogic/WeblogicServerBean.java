package com.adventnet.appmanager.server.framework.datacollection.weblogic;

import java.util.ArrayList;
import java.util.List;

/**
 * One WebLogic server of a domain as the cluster discovery sees it: its name and its plain and
 * SSL listen addresses and ports. The address lists are never null; callers add to them.
 */
public class WeblogicServerBean {
	private String name;
	/**
	 * There is no setter for the address lists; callers add to the list the getter returns.
	 */
	private List<String> listenAddress = new ArrayList<String>();
	/**
	 * Ports default to 0 and the enabled flags to false until they are set.
	 */
	private int listenPort;
	private boolean listenPortEnabled;
	private List<String> sslListenAddress = new ArrayList<String>();
	private int sslListenPort;
	private boolean sslListenPortEnabled;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<String> getListenAddress() {
		return listenAddress;
	}
	public int getListenPort() {
		return listenPort;
	}
	public void setListenPort(int listenPort) {
		this.listenPort = listenPort;
	}
	public boolean isListenPortEnabled() {
		return listenPortEnabled;
	}
	public void setListenPortEnabled(boolean listenPortEnabled) {
		this.listenPortEnabled = listenPortEnabled;
	}
	public List<String> getSslListenAddress() {
		return sslListenAddress;
	}
	public int getSslListenPort() {
		return sslListenPort;
	}
	public void setSslListenPort(int sslListenPort) {
		this.sslListenPort = sslListenPort;
	}
	public boolean isSslListenPortEnabled() {
		return sslListenPortEnabled;
	}
	public void setSslListenPortEnabled(boolean sslListenPortEnabled) {
		this.sslListenPortEnabled = sslListenPortEnabled;
	}
}
