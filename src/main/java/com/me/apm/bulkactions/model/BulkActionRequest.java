package com.me.apm.bulkactions.model;

import java.util.Set;

/**
 * A bulk action as requested: its type, operation, the entity ids, the handler's params and, on a
 * probe, the id of the central server's action.
 */
public class BulkActionRequest {

    private String actionType;
    private String operation;
    /**
     * A set, so duplicate entity ids in the request collapse into one.
     */
    private Set<Long> entityIds;
    /**
     * Typed as Object; its real shape depends on the action type and is read by the handler.
     */
    private Object params;
    /**
     * Primitive, so 0 whenever no central action id was given.
     */
    private long centralActionId;

    public String getActionType() { return actionType; }
    public void setActionType(String actionType) { this.actionType = actionType; }
    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
    public Set<Long> getEntityIds() { return entityIds; }
    public void setEntityIds(Set<Long> entityIds) { this.entityIds = entityIds; }
    public Object getParams() { return params; }
    public void setParams(Object params) { this.params = params; }
    public long getCentralActionId() { return centralActionId; }
    public void setCentralActionId(long centralActionId) { this.centralActionId = centralActionId; }
}
