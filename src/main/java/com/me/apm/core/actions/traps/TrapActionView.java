/*
 * Two empty nested classes, Extended being a subclass of Global.
 */
package com.me.apm.core.actions.traps;

public class TrapActionView {

	public static class Global{}
	
	public static class Extended extends Global{}
}
