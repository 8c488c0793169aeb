/*
 * Declares an empty data type with no fields or methods.
 */
package com.me.apm.server.siebel.datacollection;

public class SiebelDataObject {}
