/*
 * Checked exception that carries only a message string to Exception.
 */
package com.me.apm.server.mqseries.exception;

public class BrokerDownException extends Exception {
    
    public BrokerDownException(String message)
    {
        super(message);
    }

}
