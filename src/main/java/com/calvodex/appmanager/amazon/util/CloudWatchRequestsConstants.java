/*
 * Holds fixed lists of metric names, grouped by category (memory, disk, ENA, netstat, network
 * interface), with one Linux array and one Windows array per category. Linux names are lowercase
 * underscore identifiers. Windows names are space-separated strings that combine an object name
 * with a counter name. The last array gathers every group into a single list.
 */
package com.calvodex.appmanager.amazon.util;

public class CloudWatchRequestsConstants {
    /**
     * Each field is a public, static, non-final array. Any caller can replace the reference or
     * overwrite entries, and every other user of the class then sees that change.
     */
    public static String[] cloudLinuxMemoryMetrics = new String[]{"mem_total", "mem_used", "swap_used_percent"};
    public static String[] cloudLinuxDiskMetrics = new String[]{"disk_total", "disk_used"};
    public static String[] cloudWindowsMemoryMetrics = new String[]{"Memory Available MBytes", "Memory % Committed Bytes In Use"};
    public static String[] cloudWindowsDiskMetrics = new String[]{"LogicalDisk % Free Space", "LogicalDisk Free Megabytes"};

    /**
     * Both ENA arrays hold six names in the same category order: inbound bandwidth, outbound
     * bandwidth, connection tracking available, connection tracking exceeded, link-local, then
     * packets per second.
     */
    public static String[] cloudLinuxENAMetrics = new String[]{"ethtool_bw_in_allowance_exceeded","ethtool_bw_out_allowance_exceeded","ethtool_conntrack_allowance_available","ethtool_conntrack_allowance_exceeded","ethtool_linklocal_allowance_exceeded","ethtool_pps_allowance_exceeded"};
    public static String[] cloudWindowsENAMetrics = new String[]{"ENA Packets Shaping Aggregate inbound BW allowance exceeded","ENA Packets Shaping Aggregate outbound BW allowance exceeded","ENA Packets Shaping Available connection tracking allowance","ENA Packets Shaping Connection tracking allowance exceeded","ENA Packets Shaping Link local packet rate allowance exceeded","ENA Packets Shaping PPS allowance exceeded"};

    /**
     * The Linux and Windows arrays are not matched by index. Here Linux has six names and Windows
     * has four, so code must not pair entries by position.
     */
    public static String[] cloudLinuxNetstatMetrics = new String[]{"netstat_tcp_established","netstat_tcp_listen","netstat_tcp_syn_sent","netstat_udp_socket","netstat_tcp_time_wait","netstat_tcp_close_wait"};
    public static String[] cloudWindowsNetstatMetrics = new String[]{"TCPv4 Connections Established","TCPv4 Connections Passive","TCPv4 Connections Active","UDPv4 Datagrams/sec"};

    /**
     * Both arrays list eight names in matching order: bytes received and sent, packets received
     * and sent, receive and send errors, then receive and send drops.
     */
    public static String[] cloudLinuxNetInterfaceMetrics = new String[]{"net_bytes_recv","net_bytes_sent","net_packets_recv","net_packets_sent","net_err_in","net_err_out","net_drop_in","net_drop_out"};
    public static String[] cloudWindowsNetInterfaceMetrics = new String[]{"Network Interface Bytes Received/sec","Network Interface Bytes Sent/sec","Network Interface Packets Received/sec","Network Interface Packets Sent/sec","Network Interface Packets Received Errors","Network Interface Packets Outbound Errors","Network Interface Packets Received Discarded","Network Interface Packets Outbound Discarded"};

    /**
     * Holds all 47 names from the ten group arrays (3+2+2+2+6+6+6+4+8+8). The order is Linux
     * memory and disk, then Windows memory and disk, then for ENA, netstat and network interface
     * the Linux names followed by the Windows names. The names are written out rather than built
     * from the group arrays, so a change to a group needs the same edit here.
     */
    public static String[] cloudwatchAgentMetrics = new String[]{"mem_total","mem_used","swap_used_percent","disk_total","disk_used","Memory Available MBytes","Memory % Committed Bytes In Use","LogicalDisk % Free Space","LogicalDisk Free Megabytes","ethtool_bw_in_allowance_exceeded","ethtool_bw_out_allowance_exceeded","ethtool_conntrack_allowance_available","ethtool_conntrack_allowance_exceeded","ethtool_linklocal_allowance_exceeded","ethtool_pps_allowance_exceeded","ENA Packets Shaping Aggregate inbound BW allowance exceeded","ENA Packets Shaping Aggregate outbound BW allowance exceeded","ENA Packets Shaping Available connection tracking allowance","ENA Packets Shaping Connection tracking allowance exceeded","ENA Packets Shaping Link local packet rate allowance exceeded","ENA Packets Shaping PPS allowance exceeded","netstat_tcp_established","netstat_tcp_listen","netstat_tcp_syn_sent","netstat_udp_socket","netstat_tcp_time_wait","netstat_tcp_close_wait","TCPv4 Connections Established","TCPv4 Connections Passive","TCPv4 Connections Active","UDPv4 Datagrams/sec","net_bytes_recv","net_bytes_sent","net_packets_recv","net_packets_sent","net_err_in","net_err_out","net_drop_in","net_drop_out","Network Interface Bytes Received/sec","Network Interface Bytes Sent/sec","Network Interface Packets Received/sec","Network Interface Packets Sent/sec","Network Interface Packets Received Errors","Network Interface Packets Outbound Errors","Network Interface Packets Received Discarded","Network Interface Packets Outbound Discarded"};
}
