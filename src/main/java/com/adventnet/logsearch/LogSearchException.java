/*
 * Checked exception for log search failures that can hold its own cause; each printStackTrace
 * overload prints that cause's trace first and then this exception's trace to the same
 * destination.
 */
package com.adventnet.logsearch;

import java.io.PrintStream;
import java.io.PrintWriter;

public class LogSearchException extends Exception{

    private Throwable cause=null;
    private String errMessage=null;

    public LogSearchException() {
        super();
    }

    public LogSearchException(String msg) {
        super(msg);
        errMessage=msg;
    }

    public LogSearchException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    public LogSearchException(Throwable cause) {
        super(cause);
    }

    @Override
    public Throwable getCause() {
        return this.cause;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    /**
     * The held cause is printed before this exception so its trace appears above this one; the
     * PrintStream and PrintWriter overloads below keep the same order.
     */
    @Override
    public void printStackTrace() {
        if(cause!=null) {
            cause.printStackTrace();
        }
        super.printStackTrace();
    }

    @Override
    public void printStackTrace(PrintStream ps) {
        if(cause!=null) {
            cause.printStackTrace(ps);
        }
        super.printStackTrace(ps);
    }

    @Override
    public void printStackTrace(PrintWriter pw) {
        if(cause!=null) {
            cause.printStackTrace(pw);
        }
        super.printStackTrace(pw);
    }

 }
