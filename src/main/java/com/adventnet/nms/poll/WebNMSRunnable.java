/*
 * Extends Runnable with two initialize overloads, taking a user name or a Vector.
 */
package com.adventnet.nms.poll;

import java.util.Vector;

interface WebNMSRunnable extends Runnable{
	public void run();
	public void initialize(String user);
	public void initialize(Vector data);
}
