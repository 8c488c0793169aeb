/*
 * Adds the control node, playbook, argument string and action name of an Ansible run to the shared
 * AMActionDTO fields. Each value is stored and returned unchanged.
 */
package com.me.apm.actions.api.v3.model;

public class AMAnsibleActionDTO extends AMActionDTO {

    private String controlNode;
    private String playbook;
    private String arguments;
    /**
     * AMActionDTO has no action name of its own, so each subtype declares one.
     */
    private String actionName;


    public String getControlNode() {
        return controlNode;
    }

    public void setControlNode(String controlNode) {
        this.controlNode = controlNode;
    }

    public String getPlaybook() {
        return playbook;
    }

    public void setPlaybook(String playbook) {
        this.playbook = playbook;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }


    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
