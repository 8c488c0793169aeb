package com.me.apm.server.mqseries.exception;

/**
 * 
 * Exception to be thrown, when a class is not found
 *
 */
public class CMPClassNotFoundException extends Exception {

}
