// Stand-in for the maker's SNMP/JMX agent library (com.adventnet.agent.utilities.common): a failed agent operation with its SNMP error status.
package com.adventnet.agent.utilities.common;

public class AgentException extends Exception {

    private final byte errorStatus;

    public AgentException(Exception cause) {
        super(cause);
        this.errorStatus = 5;
    }

    /** @param errorStatus the SNMP error status to answer with (5 genErr, 20 ...) */
    public AgentException(String message, byte errorStatus) {
        super(message);
        this.errorStatus = errorStatus;
    }

    public byte getErrorStatus() {
        return errorStatus;
    }
}
