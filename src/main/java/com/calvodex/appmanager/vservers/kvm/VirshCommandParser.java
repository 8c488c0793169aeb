/*
 * Shared string constants: the separators used to build key=value output, the closing echo marker
 * prefix that wraps each command, and binary size unit suffixes.
 */
package com.calvodex.appmanager.vservers.kvm;

public class VirshCommandParser {

public static final String COLON_SEPARATOR = ":";
public static final String EQUALTO_SEPARATOR = "=";
public static final String WHITESPACE_SEPARATOR = " ";
public static final String ECHO_CMD_END = ";echo KVM_";
public static final String TB = "TiB";
public static final String GB = "GiB";
public static final String MB = "MiB";
public static final String KB = "KiB";
public static final String BYTES = "B";
	
}
