// Stand-in for the maker's SNMP library (com.adventnet.snmp): the applet stub that carries relay (SAS) settings.
package com.adventnet.snmp.snmp2;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Properties;

/** An applet stub whose parameters are set by code rather than read from a page. */
public class SASAppletStub implements AppletStub {

    private final Properties params = new Properties();

    public void setParameter(String name, String value) {
        params.setProperty(name, value);
    }

    public String getParameter(String name) {
        return params.getProperty(name);
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return null;
    }

    public URL getCodeBase() {
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
