/*
 * Holds four optional string attributes of a switch port, filled only through setters, and adds
 * them to the JSON built by ServiceNowAssetModel; its properties view is the inherited one,
 * unchanged.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowFCSwitchPort extends ServiceNowAssetModel {
	
	private String speed;
	private String portType;
	private String wwnn;
	private String computerSysId;
	
	public String getComputerSysId() {
		return computerSysId;
	}
	public void setComputerSysId(String computerSysId) {
		this.computerSysId = computerSysId;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public String getPortType() {
		return portType;
	}
	public void setPortType(String portType) {
		this.portType = portType;
	}
	public String getWWNN() {
		return wwnn;
	}
	public void setWWNN(String wwnn) {
		this.wwnn = wwnn;
	}

	/**
	 * Starts from the superclass object and adds a key only when its field is non-null and
	 * non-empty, so a speed of "" leaves no "speed" key. computerSysId goes out under "computer".
	 */
	public JSONObject toJSONObject() {

		JSONObject object = super.toJSONObject();

		if (speed != null && !speed.isEmpty()) {
			object.put("speed", speed);
		}
		if (portType != null && !portType.isEmpty()) {
			object.put("port_type", portType);
		}
		if (wwnn != null && !wwnn.isEmpty()) {
			object.put("wwnn", wwnn);
		}
		if (computerSysId != null && !computerSysId.isEmpty()) {
			object.put("computer", computerSysId);
		}

		return object;
	}
	
	public Properties getAllProps(){

		Properties retProps = super.getAllProps();

		return retProps;
	}

}
