/*
 * Holds the JSON request fields for creating a program action, all in flat form: ids as
 * comma-separated strings and the target mode as a string. Jackson fills it through the
 * JsonProperty names, and Bean Validation checks the nested business-hour config. A second
 * constructor rebuilds a request from a stored ProgramActionDTO. It reverses the DTO's list
 * parsing, so a saved action can be sent again as a create request. Two static tables list field
 * names, one of them keyed by field and value.
 */
package com.me.apm.actions.program.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.apm.actions.api.v3.model.ActionBHConfigRequestParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

public class ProgramActionRequestParams {
    /**
     * These names match the JsonProperty names below; targetHosts, hostId, monitorGroupId and
     * businessHourConfig are not among them.
     */
    public static final List<String> MANDATORY_FIELDS = Arrays.asList("displayName",
            "scriptLocation", "command", "directory", "timeout");
    /**
     * Each key joins a field name and a value with a colon and maps to another field name. The
     * entries follow the branches of the DTO constructor, where remote scripts read targetHosts,
     * and "custom" or "monitorgroup" read hostId or monitorGroupId.
     */
    public static final Map<String, String> CONDITIONAL_MANDATORY_FIELDS = new HashMap<>();

    @JsonProperty("adminActionId")
    private long adminActionId;

    @JsonProperty("displayName")
    private String displayName;

    @JsonProperty("scriptLocation")
    private String scriptLocation="local";

    /**
     * The "auto" default holds only for requests that omit the field. The DTO-based constructor
     * overwrites it, with null for local actions, because the DTO leaves targetHosts null there.
     */
    @JsonProperty("targetHosts")
    private String targetHosts="auto";

    /**
     * This is a comma-separated id string such as "12,7". The DTO constructor parses it only when
     * targetHosts is "custom", and monitorGroupId only for "monitorgroup".
     */
    @JsonProperty("hostId")
    private String hostId;

    @JsonProperty("monitorGroupId")
    private String monitorGroupId;

    @JsonProperty("command")
    private String command;

    @JsonProperty("directory")
    private String directory;

    @JsonProperty("successNotificationId")
    private Long successNotificationId;

    @JsonProperty("failureNotificationId")
    private Long failureNotificationId;

    /**
     * This is a primitive, so it is 0 unless set, and the DTO constructor copies it as is,
     * replacing the DTO's default of 30.
     */
    @JsonProperty("timeout")
    private int timeout;

    /**
     * When false, the DTO constructor ignores businessHourConfig entirely, including the default
     * instance below.
     */
    @JsonProperty("useBH")
    private boolean useBH;

    /**
     * Validation requires this object even when useBH is false, so it starts as a default config.
     */
    @JsonProperty
    @NotNull
    @Valid
    private ActionBHConfigRequestParams businessHourConfig = new ActionBHConfigRequestParams();

    static {
        // This block runs once at class initialization, so the map is filled before any code can
        // read it; being a plain HashMap, it can still be changed later.
        CONDITIONAL_MANDATORY_FIELDS.put("scriptLocation:remote", "targetHosts");
        CONDITIONAL_MANDATORY_FIELDS.put("targetHosts:custom", "hostId");
        CONDITIONAL_MANDATORY_FIELDS.put("targetHosts:monitorgroup", "monitorGroupId");
    }

    public ProgramActionRequestParams() {
    }

    /**
     * Maps a stored DTO back into request form for ProgramActionUtil.syncProgramActions. The DTO's
     * action id becomes adminActionId.
     */
    public ProgramActionRequestParams(ProgramActionDTO dto) {
        this.setAdminActionId(dto.getActionId());
        this.setDisplayName(dto.getDisplayName());
        this.setScriptLocation(dto.getScriptLocation());
        this.setTargetHosts(dto.getTargetHosts());
        // Example: [12, 7] becomes "12,7"; a null list stays null and an empty list becomes an
        // empty string.
        this.setHostId(dto.getHostId() != null ? dto.getHostId().stream()
                .map(String::valueOf)
                .collect(Collectors.joining(",")) : null);
        this.setMonitorGroupId(dto.getMonitorGroupId() != null ? dto.getMonitorGroupId().stream()
                .map(String::valueOf)
                .collect(Collectors.joining(",")) : null);
        this.setCommand(dto.getCommand());
        this.setDirectory(dto.getDirectory());
        this.setSuccessNotificationId(dto.getSuccessNotificationId());
        this.setFailureNotificationId(dto.getFailureNotificationId());
        this.setTimeout(dto.getTimeout());
        this.setUseBH(dto.isUseBH());
        // Unlike the DTO constructor, this tolerates a missing config when useBH is true and
        // keeps the default config.
        if (dto.isUseBH() && dto.getBusinessHourConfig() != null) {
            ActionBHConfigRequestParams bhConfigParams = new ActionBHConfigRequestParams();
            bhConfigParams.setExecuteWhen(dto.getBusinessHourConfig().getExecuteWhen());
            bhConfigParams.setBusinessHourId(dto.getBusinessHourConfig().getBusinessHourId());
            this.setBusinessHourConfig(bhConfigParams);
        }
    }

    public long getAdminActionId() {
        return this.adminActionId;
    }

    public void setAdminActionId(final long adminActionId) {
        this.adminActionId = adminActionId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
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

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getMonitorGroupId() {
        return monitorGroupId;
    }

    public void setMonitorGroupId(String monitorGroupId) {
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

    public boolean isUseBH() {
        return useBH;
    }

    public void setUseBH(final boolean useBH) {
        this.useBH = useBH;
    }

    public ActionBHConfigRequestParams getBusinessHourConfig() {
        return businessHourConfig;
    }

    public void setBusinessHourConfig(final ActionBHConfigRequestParams businessHourConfig) {
        this.businessHourConfig = businessHourConfig;
    }
}
