/*
 * callMain creates an NMSCIServerBE, which registers itself for socket responses; isInitialized
 * reports the flag, and shutDown only resets it.
 */
package com.adventnet.nms.tl1;

import com.adventnet.nms.util.RunProcessInterface;

public class NMSTAServer implements RunProcessInterface
{
	private boolean initialize=false;

	public void callMain(String[] arg)
	{
		NMSCIServerBE nmscibe = new NMSCIServerBE();
		initialize=true;
	}

	public boolean isInitialized ()
	{
		return initialize;
	}

	public void shutDown()
	{
		initialize=false;
	}
}
