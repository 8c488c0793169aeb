/*
 * Declares an empty class in the startup package with no fields or methods.
 */
package com.adventnet.appmanager.server.startup;

public class AMUtilsTrayIcon {
}
