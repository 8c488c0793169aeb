/*
 * Builds a program-action model, mostly from ProgramActionRequestParams, and carries it as JSON.
 * The params constructor turns comma-separated host and monitor-group ids into lists and decodes
 * the command. It rejects blacklisted commands and copies the business-hour settings. The
 * target-host mode is kept as a string, with an int form read and written by getTargetHostsAsInt
 * and setTargetHosts(int). ProgramActionRequestParams has a constructor that reverses this
 * conversion.
 */
package com.me.apm.actions.program.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.fault.actions.util.ActionsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.htmlparser.util.Translate;

/**
 * NON_NULL drops null fields from the JSON, such as unset notification ids, host lists of local
 * actions, or a missing business-hour config.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProgramActionDTO extends AMActionDTO {
    /**
     * Both setTargetHosts(int) and getTargetHostsAsInt read this field, so it must be set before
     * either is called.
     */
    private String scriptLocation="local";
    private String targetHosts;
    private List<Long> hostId;
    private List<Long> monitorGroupId;
    private String command;
    private String directory;
    private Long successNotificationId=null;
    private Long failureNotificationId=null;
    /**
     * The default of 30 lasts only for the no-arg constructor; the params constructor always
     * overwrites it with the request value, even when that value is 0.
     */
    private int timeout = 30;
    @JsonProperty
    private ActionBHConfig businessHourConfig;

    public ProgramActionDTO(){
        setType(3);
    }

    public ProgramActionDTO(ProgramActionRequestParams params) throws Exception {
        setType(3);
        setDisplayName(params.getDisplayName());
        setScriptLocation(params.getScriptLocation());
        // Host fields are filled only for remote scripts, so for local ones targetHosts, hostId
        // and monitorGroupId stay null.
        if("remote".equalsIgnoreCase(scriptLocation)){
            setTargetHosts(params.getTargetHosts());
            if ("custom".equalsIgnoreCase(params.getTargetHosts())){
                // Example: "12, 7" becomes [12, 7] and a missing value gives an empty list, while
                // an empty or non-numeric entry makes Long.parseLong throw NumberFormatException
                // out of the constructor.
                setHostId(params.getHostId() != null ? Arrays.stream(params.getHostId().split(","))
                        .map(String::trim).map(Long::parseLong).collect(Collectors.toList()) : new ArrayList<>());
            }
            else if ("monitorgroup".equalsIgnoreCase(params.getTargetHosts())) {
                setMonitorGroupId(params.getMonitorGroupId() != null ? Arrays.stream(params.getMonitorGroupId().split(","))
                        .map(String::trim).map(Long::parseLong).collect(Collectors.toList()) : new ArrayList<>());
            }
        }
        // HTML character entities are decoded before the blacklist check, so the check sees the
        // same text that is stored as the command. scriptLocation must already be set here because
        // the check takes it as an argument.
        String program = Translate.decode(params.getCommand());

        if(ActionsUtil.isBlacklistedCommand(program, scriptLocation)){
            throw new IllegalArgumentException("Given Command is BlackListed!");
        }
        setCommand(Translate.decode(params.getCommand()));
        setDirectory(params.getDirectory());
        setSuccessNotificationId(params.getSuccessNotificationId());
        setFailureNotificationId(params.getFailureNotificationId());
        setTimeout(params.getTimeout());
        setBHEnabled(params.isUseBH());
        // The config is copied field by field into a new ActionBHConfig only when useBH is true;
        // otherwise it stays null and is left out of the JSON.
        if(params.isUseBH()) {
            ActionBHConfig bhConfig = new ActionBHConfig();
            bhConfig.setExecuteWhen(params.getBusinessHourConfig().getExecuteWhen());
            bhConfig.setBusinessHourId(params.getBusinessHourConfig().getBusinessHourId());
            setBusinessHourConfig(bhConfig);
        }
    }

    public String getScriptLocation() {
        return this.scriptLocation;
    }

    public void setScriptLocation(final String scriptLocation) {
        this.scriptLocation = scriptLocation;
    }


    public String getTargetHosts() {
        return this.targetHosts;
    }

    public void setTargetHosts(final String targetHosts) {
        this.targetHosts = targetHosts;
    }

    /**
     * For local scripts this leaves targetHosts unchanged. Otherwise 2 gives "custom", 3 gives
     * "monitorgroup" and any other number gives "auto".
     */
    public void setTargetHosts(final int targetHosts) {
        if (!"local".equalsIgnoreCase(scriptLocation)) {
            switch (targetHosts) {
                case 2:
                    this.targetHosts = "custom";
                    break;
                case 3:
                    this.targetHosts = "monitorgroup";
                    break;
                default:
                    this.targetHosts = "auto";
                    break;
            }
        }
    }

    /**
     * The value is derived and kept out of the JSON. Local always gives 0; otherwise the switch
     * matches case-sensitively, so "custom" gives 2, "monitorgroup" gives 3 and anything else
     * gives 1. Round trips through setTargetHosts(int) return the same string, e.g. "auto" to 1 to
     * "auto".
     */
    @JsonIgnore
    public int getTargetHostsAsInt() {
        if ("local".equalsIgnoreCase(scriptLocation)) {
            return 0;
        }
        switch (targetHosts) {
            case "custom":
                return 2;
            case "monitorgroup":
                return 3;
            default:
                return 1;
        }
    }

    public List<Long> getHostId() {
        return hostId;
    }

    public void setHostId(List<Long> hostId) {
        this.hostId = hostId;
    }

    public List<Long> getMonitorGroupId() {
        return monitorGroupId;
    }

    public void setMonitorGroupId(List<Long> monitorGroupId) {
        this.monitorGroupId = monitorGroupId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public java.lang.Long getSuccessNotificationId() {
        return this.successNotificationId;
    }

    public void setSuccessNotificationId(final java.lang.Long successNotificationId) {
        this.successNotificationId = successNotificationId;
    }

    public java.lang.Long getFailureNotificationId() {
        return this.failureNotificationId;
    }

    public void setFailureNotificationId(final java.lang.Long failureNotificationId) {
        this.failureNotificationId = failureNotificationId;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    public ActionBHConfig getBusinessHourConfig() {
        return businessHourConfig;
    }

    public void setBusinessHourConfig(ActionBHConfig businessHourConfig) {
        this.businessHourConfig = businessHourConfig;
    }
}
