/*
 * Holds the settings of one checkpoint handler (its name, dependent class names, properties and
 * three flags) and turns them into a DOM element. Setters fill the fields, and toXmlElement reads
 * them back through the getters, so it should run after the setters. The element is created from
 * the caller's Document but is not attached to it, so the caller must append it.
 */
package com.adventnet.tools.update;

import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CheckpointHandler {
    private String handler;
    /**
     * Stored by reference, so later changes to the caller's set show up in the toXmlElement
     * output.
     */
    private Set<String> dependentClasses;
    private Properties properties;
    private boolean loadClassPath;
    private boolean isSkipRestore;
    private boolean isRetainCheckpoint;

    public String getHandlerName() {
        return handler;
    }

    public void setHandlerName(String handler) {
        this.handler = handler;
    }

    public Set<String> getDependentClasses() {
        return dependentClasses;
    }

    public void setDependentClasses(Set<String> dependentClasses) {
        this.dependentClasses = dependentClasses;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public boolean isLoadClassPath() {
        return this.loadClassPath;
    }

    /**
     * Reads the same flag that toXmlElement writes as the isSkipRestore attribute.
     */
    public boolean isSkipValidationOnRestore() {
        return this.isSkipRestore;
    }

    public void setSkipRestore(final boolean skipRestore) {
        this.isSkipRestore = skipRestore;
    }

    public void setLoadClassPath(final boolean loadClassPath) {
        this.loadClassPath = loadClassPath;
    }

    public Element toXmlElement(final Document document) {
        final Element checkpointElement = document.createElement("checkpoint");
        checkpointElement.setAttribute("handler", this.getHandlerName());
        // Flags are written only when true, so a missing attribute means false.
        if (this.loadClassPath) {
            checkpointElement.setAttribute("loadClassPath", "true");
        }
        if (this.isSkipRestore) {
            checkpointElement.setAttribute("isSkipRestore", "true");
        }
        // Created up front but appended only when at least one dependency exists, so a null or
        // empty set produces no dependentClasses child.
        final Element dependenciesElement = document.createElement("dependentClasses");
        final Set<String> dependencies = this.getDependentClasses();
        if (dependencies != null && !dependencies.isEmpty()) {
            for (final String dependency : dependencies) {
                final Element dependencyElement = document.createElement("dependentClassName");
                dependencyElement.setAttribute("name", dependency);
                dependenciesElement.appendChild(dependencyElement);
            }
            checkpointElement.appendChild(dependenciesElement);
        }
        final Properties checkpointProps = this.getProperties();
        if (checkpointProps != null && !checkpointProps.isEmpty()) {
            final Element props = document.createElement("properties");
            // stringPropertyNames includes defaults and skips entries whose key or value is not a
            // String, and the output order follows the returned set.
            for (final String key : checkpointProps.stringPropertyNames()) {
                final Element propertyElement = document.createElement("property");
                propertyElement.setAttribute("name", key);
                propertyElement.setAttribute("value", checkpointProps.getProperty(key));
                props.appendChild(propertyElement);
            }
            checkpointElement.appendChild(props);
        }
        return checkpointElement;
    }

    public void setRetainCheckpoint(boolean isRetainCheckpoint) {
        this.isRetainCheckpoint = isRetainCheckpoint;
    }

    public boolean isRetainCheckpoint() {
        return isRetainCheckpoint;
    }
}
