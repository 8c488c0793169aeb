// Stand-in for the framework's example managed objects (top-level package test): a switch port and its interface.
package test;

import java.util.Properties;

public class PortObject extends com.adventnet.nms.topodb.ManagedObject {

    private int portIfIndex;
    private String portIfDescr;
    private String portState;
    private int portIfSpeed;

    @Override
    public Properties getProperties() {
        Properties prop = super.getProperties();
        prop.put("portIfIndex", String.valueOf(portIfIndex));
        prop.put("portIfDescr", portIfDescr != null ? portIfDescr : "null");
        prop.put("portState", portState != null ? portState : "null");
        prop.put("portIfSpeed", String.valueOf(portIfSpeed));
        return prop;
    }

    /** Takes this class's properties out of prop (whole numbers must parse) and hands the rest to the parent. */
    @Override
    public void setProperties(Properties prop) {
        if (prop == null) {
            return;
        }
        String str;
        if ((str = prop.getProperty("portIfIndex")) != null) {
            portIfIndex = Integer.parseInt(str.trim());
            prop.remove("portIfIndex");
        }
        if ((str = prop.getProperty("portIfDescr")) != null) {
            portIfDescr = str;
            prop.remove("portIfDescr");
        }
        if ((str = prop.getProperty("portState")) != null) {
            portState = str;
            prop.remove("portState");
        }
        if ((str = prop.getProperty("portIfSpeed")) != null) {
            portIfSpeed = Integer.parseInt(str.trim());
            prop.remove("portIfSpeed");
        }
        super.setProperties(prop);
    }
}
