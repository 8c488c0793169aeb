package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Port and OS scans of a discovered device through the nmap command of the server's host.
 */
public class NMapUtil
{
    private static final String NMAP = "nmap";//No I18N
    private static final long TIMEOUT_MINUTES = 5;
    /**
     * Group 1 is the port number. Only tcp lines reporting open match; closed and filtered lines
     * do not.
     */
    private static final Pattern OPEN_PORT = Pattern.compile("^(\\d+)/tcp\\s+open\\b");//No I18N

    /**
     * portDetails maps a resource type to the comma separated ports configured for it. Scans those
     * ports on the device and returns, for each type, only the ports found open (types with none
     * are dropped). When nmap cannot be run the details are returned unchanged.
     */
    public static Properties doNmapScanningForUserConfiguredPorts(String ipAddress, Properties portDetails)
    {
        if (portDetails == null || portDetails.isEmpty())
        {
            return portDetails;
        }
        // A port set for several types is scanned once. Insertion order keeps the -p list stable.
        Set<String> allPorts = new LinkedHashSet<String>();
        Enumeration e = portDetails.propertyNames();
        while (e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            for (String port : splitPorts(portDetails.getProperty(key)))
            {
                allPorts.add(port);
            }
        }
        // No numeric port configured, so there is nothing to scan and the details are returned as
        // given.
        if (allPorts.isEmpty())
        {
            return portDetails;
        }
        List<String> command = new ArrayList<String>();
        command.add(NMAP);
        // -Pn skips the ping check, so hosts that drop ICMP are still port-scanned.
        command.add("-Pn");//No I18N
        command.add("-p");//No I18N
        command.add(String.join(",", allPorts));
        command.add(ipAddress);
        String output = runCommand(command);
        // Keeping every port when the scan fails avoids dropping all types just because nmap is
        // absent or failed.
        if (output == null)
        {
            AMLog.logDiscoveryInfo("NMapUtil : nmap could not be run for " + ipAddress + "; all configured ports are kept");//No I18N
            return portDetails;
        }
        Set<String> openPorts = new HashSet<String>();
        for (String line : output.split("\\r?\\n"))
        {
            // Trimmed first because the pattern is anchored at the line start.
            Matcher m = OPEN_PORT.matcher(line.trim());
            if (m.find())
            {
                openPorts.add(m.group(1));
            }
        }
        Properties filtered = new Properties();
        e = portDetails.propertyNames();
        while (e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            StringBuilder ports = new StringBuilder();
            for (String port : splitPorts(portDetails.getProperty(key)))
            {
                if (openPorts.contains(port))
                {
                    if (ports.length() > 0)
                    {
                        ports.append(',');
                    }
                    ports.append(port);
                }
            }
            // Types left with no open port are left out. The result may be empty, and it is then
            // not the input.
            if (ports.length() > 0)
            {
                filtered.setProperty(key, ports.toString());
            }
        }
        AMLog.logDiscoveryInfo("NMapUtil : " + ipAddress + " open ports " + openPorts + " ; port details after nmap : " + filtered);//No I18N
        return filtered;
    }

    /**
     * Output of an OS detection scan of the device ("" when nmap cannot be run).
     */
    public static String performNMapOsScanForGivenIp(String ipAddress)
    {
        List<String> command = new ArrayList<String>();
        command.add(NMAP);
        command.add("-O");//No I18N
        command.add(ipAddress);
        String output = runCommand(command);
        // "" makes convertCommandOutputToOsType answer "unknown".
        return output == null ? "" : output;
    }

    /**
     * Reads the OS family from an OS scan's output: "Windows", "Linux" or "unknown".
     */
    public static String convertCommandOutputToOsType(String nmapOutput)
    {
        if (nmapOutput != null)
        {
            for (String line : nmapOutput.split("\\r?\\n"))
            {
                String l = line.trim();
                // Only nmap's OS summary lines are checked. The first of them naming a family
                // decides, and within one line Windows wins over Linux.
                if (l.startsWith("Running") || l.startsWith("OS details") || l.startsWith("Aggressive OS guesses") || l.startsWith("OS CPE"))//No I18N
                {
                    String lower = l.toLowerCase();
                    if (lower.contains("windows"))//No I18N
                    {
                        return "Windows";//No I18N
                    }
                    if (lower.contains("linux"))//No I18N
                    {
                        return "Linux";//No I18N
                    }
                }
            }
        }
        return "unknown";//No I18N
    }

    private static List<String> splitPorts(String value)
    {
        List<String> ports = new ArrayList<String>();
        if (value == null)
        {
            return ports;
        }
        for (String p : value.split(","))
        {
            // Quotes are stripped and anything not all digits is dropped, e.g. ' "8080" ' gives
            // 8080 but "1-100" is ignored.
            String port = p.trim().replace("\"", "");
            if (port.matches("\\d+"))//No I18N
            {
                ports.add(port);
            }
        }
        return ports;
    }

    private static String runCommand(List<String> command)
    {
        Process process = null;
        try
        {
            ProcessBuilder pb = new ProcessBuilder(command);
            // stderr is merged into stdout so one reader drains both and the child cannot block on
            // a full error pipe.
            pb.redirectErrorStream(true);
            process = pb.start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    out.append(line).append('\n');
                }
            }
            // The timeout starts only once the output has been read to its end.
            if (!process.waitFor(TIMEOUT_MINUTES, TimeUnit.MINUTES))
            {
                return null;
            }
            // A non-zero exit counts as failure even when output was produced.
            return process.exitValue() == 0 ? out.toString() : null;
        }
        catch (Exception e)
        {
            AMLog.logDiscoveryInfo("NMapUtil : " + command + " failed : " + e.getMessage());//No I18N
            return null;
        }
        finally
        {
            if (process != null)
            {
                // Ends a process still running after the timeout; this has no effect on one that
                // has finished.
                process.destroy();
            }
        }
    }
}
