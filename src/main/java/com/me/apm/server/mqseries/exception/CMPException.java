/*
 * Checked exception whose only state is the message given to Exception.
 */
package com.me.apm.server.mqseries.exception;

public class CMPException extends Exception {
    public CMPException(String message){
        super(message);
    }
}
