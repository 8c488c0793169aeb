package com.adventnet.adaptors.clients;

/**
 * A failure inside the agent that a client call reached, carrying the agent's exception.
 */
public class ClientRuntimeException extends RuntimeException {

    public ClientRuntimeException(String message) {
        super(message);
    }

    public ClientRuntimeException(Throwable target, String message) {
        super(message, target);
    }

    /**
     * The cause passed to the two-argument constructor; null after the message-only one.
     */
    public Throwable getTargetException() {
        return getCause();
    }
}
