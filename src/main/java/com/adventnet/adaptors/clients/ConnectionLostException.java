package com.adventnet.adaptors.clients;

/**
 * The connection to the agent was lost during a call.
 */
public class ConnectionLostException extends ClientRuntimeException {

    /**
     * Carries no cause, only the message.
     */
    public ConnectionLostException(String message) {
        super(message);
    }
}
