// Stand-in for the maker's server-agent library (com.site24x7.plus.server.util): the OS families of server agents.
package com.site24x7.plus.server.util.enums;

public enum AgentOSType { WINDOWS_AGENT, LINUX_AGENT }
