// Stand-in for the framework's example managed objects (top-level package test): a switch, an SNMP node with its spanning-tree root and port count.
package test;

import java.util.Properties;

public class SwitchObject extends com.adventnet.nms.topodb.SnmpNode {

    private int rootPort;
    private int rootCost;
    private int numPorts;

    @Override
    public Properties getProperties() {
        Properties prop = super.getProperties();
        prop.put("rootPort", String.valueOf(rootPort));
        prop.put("rootCost", String.valueOf(rootCost));
        prop.put("numPorts", String.valueOf(numPorts));
        return prop;
    }

    /** Takes this class's properties out of prop (whole numbers must parse) and hands the rest to the parent. */
    @Override
    public void setProperties(Properties prop) {
        if (prop == null) {
            return;
        }
        String str;
        if ((str = prop.getProperty("rootPort")) != null) {
            rootPort = Integer.parseInt(str.trim());
            prop.remove("rootPort");
        }
        if ((str = prop.getProperty("rootCost")) != null) {
            rootCost = Integer.parseInt(str.trim());
            prop.remove("rootCost");
        }
        if ((str = prop.getProperty("numPorts")) != null) {
            numPorts = Integer.parseInt(str.trim());
            prop.remove("numPorts");
        }
        super.setProperties(prop);
    }
}
