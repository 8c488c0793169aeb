// Stand-in for the maker's flow-analysis utilities (com.adventnet.netflow.utils): opening ports in the Windows firewall (netsh advfirewall); other systems have no handler.
package com.adventnet.netflow.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PortCheckApiHandler {

    private static final PortCheckApiHandler INSTANCE = new PortCheckApiHandler();

    /** The handler on Windows; null elsewhere. */
    public static PortCheckApiHandler getInstance() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows") ? INSTANCE : null;
    }

    /**
     * Replaces the firewall rules named ruleName: the rule of the replaced action is deleted, then a rule with the
     * new action is added for the local ports (comma-separated) in the given direction and rule group.
     *
     * @return true when netsh added the rule
     */
    public boolean addFireWallPort(String ruleName, String ports, String group, String protocol, String replacedAction,
            String action, String direction, boolean edgeTraversal) throws IOException, InterruptedException {
        List<String> delete = netsh("delete", ruleName);
        delete.add("dir=" + direction.toLowerCase(Locale.ROOT));
        delete.add("action=" + replacedAction.toLowerCase(Locale.ROOT));
        run(delete);
        List<String> add = netsh("add", ruleName);
        add.add("dir=" + direction.toLowerCase(Locale.ROOT));
        add.add("action=" + action.toLowerCase(Locale.ROOT));
        add.add("protocol=" + protocol);
        add.add("localport=" + ports);
        add.add("edge=" + (edgeTraversal ? "yes" : "no"));
        add.add("description=" + group);
        return run(add) == 0;
    }

    private static List<String> netsh(String verb, String ruleName) {
        List<String> command = new ArrayList<>(List.of("netsh", "advfirewall", "firewall", verb, "rule"));
        command.add("name=" + ruleName);
        return command;
    }

    private static int run(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        return process.waitFor();
    }
}
