package com.adventnet.nms.admin;

/**
 * The flags with which ShutDownServer and the shut-down requests tell how the server goes down.
 */
public class ShutDownHook
{
	/** Set once the orderly shut down (ShutDownServer.shutDownNMSServer) has begun. */
	public static boolean properShutDown = false;

	/** Whether the orderly shut down ends the JVM even with exit code 0. */
	public static boolean exitJVM = true;
}
