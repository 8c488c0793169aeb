/*
 * Serializable pair of a view name and that view's Properties.
 */
package com.adventnet.security.authorization;

import java.io.Serializable;
import java.util.Properties;

public class AuthorizedViewObject implements Serializable
{
    String  authorizedViewName; 
    Properties viewProperties;

    public String getAuthorizedViewName() {
        return authorizedViewName;
    }

    public void setAuthorizedViewName(String authorizedViewName) {
        this.authorizedViewName = authorizedViewName;
    }

    public Properties getViewProperties() {
        return viewProperties;
    }

    public void setViewProperties(Properties viewProperties) {
        if(viewProperties != null) {
            // Stores a shallow clone, so later puts on the caller's Properties do not change this
            // object; the getter returns the stored copy itself rather than a new clone.
            this.viewProperties =(Properties ) viewProperties.clone();
        } else {
            this.viewProperties = null;
        }
    }

}
