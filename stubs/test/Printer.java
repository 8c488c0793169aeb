// Stand-in for the framework's example managed objects (top-level package test): a printer, an SNMP node with its printer status.
package test;

import java.util.Properties;

public class Printer extends com.adventnet.nms.topodb.SnmpNode {

    private int deviceStatus;
    private int printerStatus;
    private int printerDetectedErrStatus;
    private String consoleDispBufferText;

    @Override
    public Properties getProperties() {
        Properties prop = super.getProperties();
        prop.put("deviceStatus", String.valueOf(deviceStatus));
        prop.put("printerStatus", String.valueOf(printerStatus));
        prop.put("printerDetectedErrStatus", String.valueOf(printerDetectedErrStatus));
        prop.put("consoleDispBufferText", consoleDispBufferText != null ? consoleDispBufferText : "null");
        return prop;
    }

    /** Takes this class's properties out of prop (whole numbers must parse) and hands the rest to the parent. */
    @Override
    public void setProperties(Properties prop) {
        if (prop == null) {
            return;
        }
        String str;
        if ((str = prop.getProperty("deviceStatus")) != null) {
            deviceStatus = Integer.parseInt(str.trim());
            prop.remove("deviceStatus");
        }
        if ((str = prop.getProperty("printerStatus")) != null) {
            printerStatus = Integer.parseInt(str.trim());
            prop.remove("printerStatus");
        }
        if ((str = prop.getProperty("printerDetectedErrStatus")) != null) {
            printerDetectedErrStatus = Integer.parseInt(str.trim());
            prop.remove("printerDetectedErrStatus");
        }
        if ((str = prop.getProperty("consoleDispBufferText")) != null) {
            consoleDispBufferText = str;
            prop.remove("consoleDispBufferText");
        }
        super.setProperties(prop);
    }
}
