// Stand-in for the maker's WinRM library (com.adventnet.me.itom.winrm): the failure of a WMI query over WinRM.
package com.adventnet.me.itom.winrm;

/** A failed WinRM query; the error code is the hexadecimal WS-Management/WMI code, e.g. 80338012. */
public class WinRMDataException extends Exception {

    private final String errorCode;

    public WinRMDataException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
