package com.adventnet.appmanager.dbprocesses;

/**
 * This class is used to handle exceptions
 * */
public class DBException extends Exception {

    /**
     * Holds the same text passed to the superclass; getExitMessage returns it without going
     * through getMessage.
     */
    public String errorMessage = "";

    public DBException(String message) {
        super(message);
        this.errorMessage = message;
    }

    /**
     * This returns exit message
     * @return String
     * */
    public String getExitMessage() {
        return this.errorMessage;
    }
}
