/*
 * Wraps a DOM element that holds connection settings as plain attributes: handle name, context
 * type, URL, driver name, persist policy, user name, password and timeout. Every getter reads one
 * attribute from the element returned by getElement(). Every setter writes one back to that same
 * element, so edits land directly in the surrounding DOM tree. Initialization.getContexts builds
 * one of these for each Context element it finds.
 */
package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;

import org.w3c.dom.Element;

/**
 * This class represents the Context element.
 */
public class Context extends BaseElement {

    /**
     * An InvalidTemplateException from the base constructor propagates; Initialization.getContexts
     * catches it and leaves that element out of its result.
     */
    public Context(Element elem) throws InvalidTemplateException {
        super(elem);
    }

    public String getHandleName() {
        return getElement().getAttribute("handleName");
    }
    public String getContextType() {
        return getElement().getAttribute("contextType");
    }
    public String getURL() {
        return getElement().getAttribute("URL");
    }
    public String getDriverName() {
        return getElement().getAttribute("driverName");
    }
    public String getPersistPolicy() {
        return getElement().getAttribute("persistPolicy");
    }
    public String getUserName() {
        return getElement().getAttribute("userName");
    }
    public String getPassword() {
        return getElement().getAttribute("password");
    }
    /**
     * Returned as raw text with no parsing or range check; when the attribute is absent, the DOM
     * gives an empty string, not null.
     */
    public String getTimeout() {
        return getElement().getAttribute("timeout");
    }
    public void setHandleName(String handleName) {
        getElement().setAttribute("handleName", handleName);
    }
    public void setContextType(String contextType) {
        getElement().setAttribute("contextType", contextType);
    }
    public void setURL(String URL) {
        getElement().setAttribute("URL", URL);
    }
    public void setDriverName(String driverName) {
        getElement().setAttribute("driverName", driverName);
    }
    public void setPersistPolicy(String persistPolicy) {
        getElement().setAttribute("persistPolicy", persistPolicy);
    }
    public void setUserName(String userName) {
        getElement().setAttribute("userName", userName);
    }
    public void setPassword(String password) {
        getElement().setAttribute("password", password);
    }
    public void setTimeout(String timeoutval) {
        getElement().setAttribute("timeout", timeoutval);
    }
}
