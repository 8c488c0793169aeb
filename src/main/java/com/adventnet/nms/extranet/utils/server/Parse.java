package com.adventnet.nms.extranet.utils.server;

import java.util.Properties;

/**
 * Command-line parser of the test tools' main methods: "-name value" pairs become properties (a "-name"
 * followed by another option or by nothing becomes "true"). "-?" or "-help", or an argument that is no
 * option, prints the usage message and gives null.
 */
public class Parse {
    private String message = "";

    public void setMessage(String message) {
        this.message = message;
    }

    public Properties parseCmdLineArgs(String[] args) {
        Properties prop = new Properties();
        for (int i = 0; args != null && i < args.length; i++) {
            String arg = args[i];
            // A lone "-" or an argument without a dash prints the usage and stops parsing. "-help"
            // matches in any case.
            if ("-?".equals(arg) || "-help".equalsIgnoreCase(arg) || !arg.startsWith("-") || arg.length() < 2) {
                System.out.println(message);
                return null;
            }
            // A repeated option keeps its last value.
            String name = arg.substring(1);
            // The value is the next argument unless it starts with "-". So "-n -5" gives n=true
            // and 5=true.
            if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
                prop.setProperty(name, args[++i]);
            } else {
                prop.setProperty(name, "true");
            }
        }
        return prop;
    }
}
