package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Properties;

/**
 * One category (component) of an AMAdvancedResourceConfig: the MBean to call, how (an "operation"
 * is invoked, anything else is read as attributes), the method name and its parameters.
 */
public class ComponentConfig {

    private String componentName = null;
    private String objectName = null;
    private String invokeType = null;
    private String methodName = null;
    /**
     * Every field starts null, and nothing here checks that it has been set.
     */
    private Properties mbeanParams = null;

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String name) {
        componentName = name;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String name) {
        objectName = name;
    }

    public String getInvokeType() {
        return invokeType;
    }

    public void setInvokeType(String type) {
        invokeType = type;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String name) {
        methodName = name;
    }

    public Properties getMBeanParams() {
        return mbeanParams;
    }

    /**
     * The given Properties is kept as is, not copied, so later changes to it show through.
     */
    public void setMBeanParams(Properties params) {
        mbeanParams = params;
    }
}
