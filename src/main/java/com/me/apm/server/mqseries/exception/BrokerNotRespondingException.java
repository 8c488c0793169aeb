/*
 * Checked exception holding only the message passed to Exception.
 */
package com.me.apm.server.mqseries.exception;

public class BrokerNotRespondingException extends Exception {
    
    public BrokerNotRespondingException(String message)
    {
        super(message);
    }

}
