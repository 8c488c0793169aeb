// Stand-in for the maker's SNMP library (com.adventnet.snmp.sas): the applet relay server (SAS), which is not rebuilt; it only notes its settings.
package com.adventnet.snmp.sas;

/** The server that relayed applets' SNMP traffic. Applets talk to agents directly here, so it relays nothing. */
public class SAServer {

    private static String[] jdbcParams;

    public static void initJdbcParams(String driver, String url, String user, String password) {
        jdbcParams = new String[] {driver, url, user, password};
    }

    public static void main(String[] args) {
        System.err.println("SAServer: no applet relay is run; applets reach the agents directly");
    }
}
