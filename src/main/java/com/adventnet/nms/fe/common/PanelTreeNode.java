/*
 * Holds the description of one node in a panel tree. The id is fixed when the node is built. The
 * rest is its type, position index, owning user and module, parent and previous-node references
 * kept as plain strings, and two property sets for panel and view. It is a plain Serializable
 * holder with no logic of its own: each setter overwrites one field and each getter returns it
 * unchanged.
 */
package com.adventnet.nms.fe.common;

import java.io.Serializable;
import java.util.Properties;

public class PanelTreeNode implements Serializable {
    private String userName = null;
    private String nodeId = null;
    private String nodeType = null;
    private String parent = null;
    private String moduleName = null;
    private String previousNode = null;
    /**
     * -1 means no index has been assigned; the constructor sets the same value again.
     */
    private int nodeIndex = -1;
    private Properties panelProperties = null;
    private Properties viewProperties = null;

    /**
     * The id can only be set here because it has no setter. User defaults to "All" and module to
     * "Default", while type, parent, previous node and both property sets stay null until set.
     */
    public PanelTreeNode(String id) {
        super();
        nodeId = id;
        moduleName = "Default";
        nodeIndex = -1;
        userName = "All";
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getNodeType() {
        return this.nodeType;
    }

    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    public int getNodeIndex() {
        return this.nodeIndex;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getParent() {
        return this.parent;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setPreviousNode(String previousNode) {
        this.previousNode = previousNode;
    }

    public String getPreviousNode() {
        return this.previousNode;
    }

    public Properties getPanelProperties() {
        return panelProperties;
    }

    /**
     * Stores the caller's Properties object itself, so later changes made through that object show
     * up in getPanelProperties.
     */
    public void setPanelProperties(Properties panelProperties) {
        this.panelProperties = panelProperties;
    }

    public Properties getViewProperties() {
        return viewProperties;
    }

    public void setViewProperties(Properties viewProperties) {
        this.viewProperties = viewProperties;
    }
}
