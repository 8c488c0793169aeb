/*
 * Holds the integer message-type codes shared by the event classes, numbered 4 through 28 without
 * gaps. EventCommand writes one of these as the leading int of each reply frame. Each value
 * identifies a message kind, so the values must stay distinct and unchanged on both sides.
 */
package com.adventnet.nms.eventdb;

public interface EventConstants
{

	public static final int EAS_CLOSE = 4;
	public static final int EAS_SAVE = 5;
	public static final int EAS_ERROR = 6;
	public static final int EAS_APPEND = 7;
	public static final int EAS_UPDATE = 8;
	public static final int EAS_UPDATES = 9;
	public static final int EAS_OK = 10;
	public static final int EAS_CMD = 11;
	public static final int EAS_STOP = 12; 
	/**
	 * EventCommand tags command output with this code and error text with the next one.
	 */
	public static final int EAS_STDOUT = 13;
	public static final int EAS_STDERR = 14;
	public static final int EAS_FILE = 15;
	public static final int EAS_FILTER = 16;
	public static final int EAS_DONE = 17;
	public static final int EAS_GET_TI = 18;
	public static final int EAS_TI = 19;
	public static final int EAS_PUT_FI = 20;
	public static final int EAS_AUTH = 21;
	public static final int EAS_PRINT = 22;
	public static final int EAS_GET_PARSERS = 23;
	public static final int EAS_GET_FILTERS = 24;
	public static final int EAS_PUT_PARSERS = 25;
	public static final int EAS_PUT_FILTERS = 26;
	public static final int EAS_PARSERS = 27;
	public static final int EAS_FILTERS = 28;
	
}
