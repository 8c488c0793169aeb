// Stand-in for the maker's flow-analysis utilities (com.adventnet.netflow.utils): firewall rule values.
package com.adventnet.netflow.utils;

public class FirewallConstants {

    public enum Protocol { TCP, UDP }

    public enum Action { Allow, Block }

    public enum ConnectionDirection { IN, OUT }
}
