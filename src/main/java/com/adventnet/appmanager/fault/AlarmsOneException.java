/*
 * Checked exception for AlarmsOne failures that carries a numeric error code and a display message
 * chosen from that code.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.util.FormatUtil;

public class AlarmsOneException extends Exception{
    
    String i18nMsg;
    int errorCode;
    
    public AlarmsOneException(String message, int errorCode) {
        super(message);
        setI18nMessageOnErrorCode(errorCode, message);
    }

    /**
     * Already-integrated maps to a localized string looked up by key, request and authentication
     * failures reuse the given message, and any other code leaves the display message null.
     */
    private void setI18nMessageOnErrorCode(int errorCode, String message) {
        this.errorCode = errorCode;
        switch (errorCode) {
            case AlarmsOneConstant.ALREADY_INTEGRATED:
                i18nMsg = FormatUtil.getString("am.alarmsone.alreadyIntegrated");
                break;
            case AlarmsOneConstant.REQUEST_FAILED:
                i18nMsg = message;
                break;
            case AlarmsOneConstant.AUTHENTICATION_FAILED:
                i18nMsg = message;
                break;
            default:
                break;
        }
    }
    
    /**
     * Sets no code, so getErrorCode returns 0 and getI18nMessage returns null.
     */
    public AlarmsOneException(String message, Throwable e) {
        super(message, e);
    }


    public String getI18nMessage() {
        return i18nMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
